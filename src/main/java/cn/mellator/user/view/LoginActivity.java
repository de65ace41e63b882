/*
 * Hosts a full-screen login page whose body is a region-specific login view. Static start methods
 * record the requested login type in a static field and launch the activity in a new task.
 * initView builds the overseas or mainland view, falls back to that region's default type when
 * none was requested, and shows it. Pause, resume and destroy are forwarded to that view, and the
 * back button finishes the activity.
 */
package cn.mellator.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.mellator.user.account.client.LoginType;
import cn.mellator.user.model.ILifecycle;
import cn.mellator.user.util.RegionUtils;
import cn.mellator.user.util.ScreenParameter;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.user.R;

public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private ILifecycle mLoginView;

    /**
     * Static, so the value survives across launches: -1 means no type was requested. This class
     * never resets it, so a later launch without a start method reuses the last type.
     */
    private static int mCurrentLoginType = -1;


    public static void startByWeChatLogin(Context context) {
        mCurrentLoginType = LoginType.WE_CHAT_LOGIN;
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startByAppLogin(Context context) {
        mCurrentLoginType = LoginType.DO_FUN_APP_LOGIN;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startByCarMateLogin(Context context) {
        mCurrentLoginType = LoginType.CAR_MATE_LOGIN;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startByEmail(Context context) {
        mCurrentLoginType = LoginType.EMAIL_LOGIN;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DFLog.d(TAG, "onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenParameter.getInstance().adapt(this);
        setContentView(R.layout.account_activity_login);
        initView();
    }

    private void initView() {
        final FrameLayout loginViewContainer = findViewById(R.id.login_view_container);
        BaseLoginView loginView;
        int currentLoginType;
        // Overseas regions default to CAR_MATE_LOGIN and the mainland to DO_FUN_APP_LOGIN. A
        // requested type overrides the default: startByEmail on a mainland device still shows the
        // mainland view, set to EMAIL_LOGIN.
        boolean isOverseasRegion = RegionUtils.isOverseasRegion(this);
        if (isOverseasRegion) {
            loginView = new OverseasLoginView(this);
            currentLoginType = LoginType.CAR_MATE_LOGIN;
        } else {
            loginView = new MainlandLoginView(this);
            currentLoginType = LoginType.DO_FUN_APP_LOGIN;
        }
        if (mCurrentLoginType < 0) {
            mCurrentLoginType = currentLoginType;
        }
        // The type is applied before the view is attached to the container.
        loginView.showLoginView(mCurrentLoginType);
        mLoginView = loginView;
        loginViewContainer.addView(loginView);
        findViewById(R.id.account_back).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DFLog.e(TAG, "onDestroy");
        // mLoginView is assigned during onCreate, so it is set by the time pause, resume or
        // destroy arrive. Only these three callbacks reach the login view's model.
        mLoginView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_back) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DFLog.d(TAG, "onPause");
        mLoginView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DFLog.d(TAG, "onResume");
        mLoginView.onResume();
    }
}
