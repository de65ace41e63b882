/*
 * Presents a full-screen logout confirmation whose explanatory text depends on the region. The
 * logout button first checks the network and a three-second click guard, then asks LogoutModel to
 * log out. The model reports back through onLogoutSuccess or onLogoutFailure. Success shows a
 * countdown dialog that finishes the activity when it closes, and failure shows a toast with the
 * message. The back and cancel buttons simply finish the activity.
 */
package cn.mellator.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.mellator.user.account.client.LogoutModel;
import cn.mellator.user.model.ILogoutView;
import cn.mellator.user.util.RegionUtils;
import cn.mellator.user.util.ScreenParameter;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;
import com.quamedex.bases.utils.ToastUtil;
import com.quamedex.bases.utils.ViewUtil;
import com.quamedex.user.R;

public class LogoutActivity extends Activity implements View.OnClickListener, ILogoutView {
    private static final String TAG = "LogoutActivity";
    private LogoutModel mLogoutModel;

    private BaseDialog mLogoutSuccessDialog;

    /**
     * Time of the last accepted logout request in milliseconds. It starts at 0, so the first click
     * always passes the guard.
     */
    private long lastClickTime;


    public static void start(Context context) {
        Intent intent = new Intent(context, LogoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenParameter.getInstance().adapt(this);
        mLogoutModel = new LogoutModel();
        // The model is given this activity as its view before any click can start a logout, so its
        // results have a receiver.
        mLogoutModel.setView(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.account_activity_logout);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DFLog.d(TAG, "onDestroy");
        // dismiss runs the dialog's dismiss listener, which cancels its pending countdown ticks.
        if (null != mLogoutSuccessDialog) {
            mLogoutSuccessDialog.dismiss();
        }
    }

    private void initView() {
        findViewById(R.id.account_back).setOnClickListener(this);
        findViewById(R.id.account_logout_btn).setOnClickListener(this);
        findViewById(R.id.account_logout_think_btn).setOnClickListener(this);
        LinearLayout overseasLogoutLayout = findViewById(R.id.overseas_logout_content);
        LinearLayout mainlandLogoutLayout = findViewById(R.id.mainland_logout_content);
        // Exactly one of the two content blocks is visible.
        boolean isOverseasRegion = RegionUtils.isOverseasRegion(this);
        if (isOverseasRegion) {
            ViewUtil.showViews(overseasLogoutLayout);
            ViewUtil.goneViews(mainlandLogoutLayout);
        } else {
            ViewUtil.showViews(mainlandLogoutLayout);
            ViewUtil.goneViews(overseasLogoutLayout);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_back || id == R.id.account_logout_think_btn) {
            finish();
        } else if (id == R.id.account_logout_btn) {
            loginOut();
        }
    }

    private void loginOut() {
        // The network check comes first, so the offline toast appears even within the three-second
        // window.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getString(R.string.account_net_error));
            return;
        }

        // Math.abs also covers a clock set backwards. For example, accepted clicks at 10000 ms and
        // 11500 ms differ by 1500, which is under 3000, so the second click is ignored silently.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 3000) {
            return;
        }
        ToastUtil.showToast(getString(R.string.account_logout_ing));
        // The timestamp is updated only for accepted clicks, so the window runs from the last
        // request rather than the last tap.
        lastClickTime = System.currentTimeMillis();
        mLogoutModel.loginOut();
    }

    @Override
    public void onLogoutSuccess() {

        // Each success replaces the field with a new dialog. Its dismiss handler finishes this
        // activity after the parent has stopped the countdown.
        mLogoutSuccessDialog = new BaseDialog(this,
                new LoginSuccessView(this, getString(R.string.account_logout_success)) {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        super.onDismiss(dialog);
                        finish();
                    }
                });
        mLogoutSuccessDialog.show();
    }

    @Override
    public void onLogoutFailure(String message) {
        // The server message is appended directly to the localized failure text.
        ToastUtil.showToast(getString(R.string.account_logout_failure) + message);
    }
}
