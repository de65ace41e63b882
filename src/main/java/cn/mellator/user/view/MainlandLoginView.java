/*
 * Shows a QR-code login screen in one of two modes, LoginType.WE_CHAT_LOGIN or
 * LoginType.DO_FUN_APP_LOGIN, and drives a lazily created LoginModel. initView caches every
 * widget, so it must run before any other method. initData binds the view to the model and
 * requests a marketing picture. onLoadLoginType applies the current type and asks for a QR code.
 * onGetLoginQRCode draws the code and starts polling for a scan only if the agreement box is
 * already ticked; ticking or unticking the box later starts or cancels that polling.
 */
package cn.mellator.user.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellator.user.account.client.LoginModel;
import cn.mellator.user.account.client.LoginType;
import cn.mellator.user.model.IMlLoginView;
import cn.mellator.user.util.Util;

import com.quamedex.bases.system.SystemEnv;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;
import com.quamedex.bases.utils.ToastUtil;
import com.quamedex.bases.utils.ViewUtil;
import com.quamedex.user.R;

/**
 * Acts as its own model view, click listener and checkbox listener, so the model and both widgets
 * call back into this one instance.
 */
public class MainlandLoginView extends BaseLoginView<IMlLoginView, LoginModel> implements View
        .OnClickListener, CompoundButton.OnCheckedChangeListener,IMlLoginView {

    private static final String TAG = "MlLoginView";
    private TextView mChangeLoginTv;
    private TextView mLoginTitle;
    private TextView mLoginDesc;
    private ImageView mLoginQrCode;
    private CheckBox mAgreementCheckBox;
    private TextView mReadAgreementFirst;
    private LinearLayout mRefreshQrCodeLl;
    private TextView mQrCoreErrorTv;
    private ImageView mMarketingContent;
    /**
     * Stays null until the first getModel() call; go through getModel() rather than reading this
     * field.
     */
    private LoginModel mLoginModel;
    private ProgressBar mProgressBar;
    private ImageView logoIv;

    public MainlandLoginView(Context context) {
        super(context);
    }

    public MainlandLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainlandLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initView() {
        // Inflates the layout into this view itself, so the found widgets are children of this
        // instance.
        inflate(getContext(), R.layout.account_mainland_login_view, this);
        mChangeLoginTv = findViewById(R.id.change_login_type);
        mLoginTitle = findViewById(R.id.account_login_title);
        mLoginDesc = findViewById(R.id.account_login_desc);
        mLoginQrCode = findViewById(R.id.account_login_qr_code);
        mAgreementCheckBox = findViewById(R.id.account_agreement_check);
        mReadAgreementFirst = findViewById(R.id.account_read_first);
        mRefreshQrCodeLl = findViewById(R.id.account_refresh_qr_code_ll);
        mQrCoreErrorTv = findViewById(R.id.account_load_qr_core_error);
        setPrivacyView(findViewById(R.id.account_agreement_agree));
        mMarketingContent = findViewById(R.id.account_marketing_content);
        mProgressBar = findViewById(R.id.pb);
        logoIv = findViewById(R.id.ar_code_logo);
        mAgreementCheckBox.setOnCheckedChangeListener(this);
        mChangeLoginTv.setOnClickListener(this);
        mRefreshQrCodeLl.setOnClickListener(this);
        // Syncs the hint with the checkbox's starting state, because the listener set above only
        // fires on later changes.
        mReadAgreementFirst.setVisibility(mAgreementCheckBox.isChecked() ? View.GONE : View
                .VISIBLE);
    }

    @Override
    void initData() {
        // Attaching the view first lets anything triggered by onCreate or requestMarketingPic call
        // back into this instance.
        getModel().setView(this);
        getModel().onCreate();
        getModel().requestMarketingPic();
    }

    @Override
    void onLoadLoginType() {
        // setLoginType may replace the stored type, so the QR request that follows uses whatever
        // type ended up current.
        setLoginType(getCurrentLoginType());
        showQrCode();
    }

    @Override
    LoginModel getModel() {
        if (mLoginModel == null) {
            mLoginModel = new
                    LoginModel(getContext());
        }
        return mLoginModel;
    }

    private void showQrCode() {
        // Always requests the current type, so setLoginType must run before this whenever the mode
        // changes, as onClick and onLoadLoginType do.
        getModel().getLoginQRCode(getCurrentLoginType());
    }

    // Login type 0 is WeChat, 1 is the app
    private void setLoginType(int type) {
        // Unless SystemEnv.isTopWaySystem() is true, the argument is ignored: the type is forced
        // to LoginType.WE_CHAT_LOGIN and the switch link is hidden, so no other mode can be
        // reached.
        if (!SystemEnv.isTopWaySystem()) {
            setCurrentLoginType(LoginType.WE_CHAT_LOGIN);
            ViewUtil.hideViews(mChangeLoginTv);
        } else {
            setCurrentLoginType(type);
            ViewUtil.showViews(mChangeLoginTv);
        }
        // Branches on the stored type, not the argument, because the block above may have replaced
        // it; the switch link is always labelled with the other mode.
        if (getCurrentLoginType() == LoginType.WE_CHAT_LOGIN) {
            mLoginTitle.setText(getContext().getString(R.string.account_wechat_login));
            mChangeLoginTv.setText(getContext().getString(R.string.account_app_login));
            mLoginDesc.setText(getContext().getString(R.string.account_wechat_login_desc));
        } else {
            mLoginTitle.setText(getContext().getString(R.string.account_app_login));
            mChangeLoginTv.setText(getContext().getString(R.string.account_wechat_login));
            mLoginDesc.setText(getContext().getString(R.string.account_app_login_desc));
        }
    }

    @Override
    public void onLoginPollResult(String code) {
        DFLog.d(TAG, "onLoginPollResult %s", code);
        // The network check comes first: offline, the code is ignored, polling is cancelled, and
        // the refresh row shows the network error until tapped.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            DFLog.e(TAG, "无网络");
            mRefreshQrCodeLl.setVisibility(View.VISIBLE);
            getModel().cancelGetScanLoginResponse();
            mQrCoreErrorTv.setText(getContext().getString(R.string.account_net_error));
        } else {
            // While online, only "CD008034" is acted on, by cancelling polling and requesting a
            // new QR code; any other code is only logged.
            if ("CD008034".equals(code)) {
                getModel().cancelGetScanLoginResponse();
                showQrCode();
            }
        }
    }

    @Override
    public void onLoadingLoginQRCode() {
        mProgressBar.setVisibility(VISIBLE);
        // The old code, its logo and the refresh row stay hidden while a new code loads, so a
        // retry can't be tapped mid-request.
        mLoginQrCode.setVisibility(View.GONE);
        logoIv.setVisibility(View.GONE);
        mRefreshQrCodeLl.setVisibility(View.GONE);
    }

    @Override
    public void onGetLoginQRCode(int loginType, String content) {
        mProgressBar.setVisibility(GONE);
        DFLog.d(TAG, "onGetQrCode %s", content);
        // Stays null for any type other than the two handled below, and that case falls through to
        // the refresh row.
        Bitmap bitmap = null;
        if (loginType == LoginType.WE_CHAT_LOGIN) {
            // Width and height both come from R.dimen.login_qrcode_width, giving a square image
            // sized in whole pixels after the float is truncated.
            bitmap = Util.createQRImage(content, (int) getResources().getDimension(R.dimen
                    .login_qrcode_width), (int) getResources().getDimension(R.dimen.login_qrcode_width),
                    null);
            logoIv.setImageDrawable(getResources().getDrawable(R.drawable.account_wechat_logo));
        } else if (loginType == LoginType.DO_FUN_APP_LOGIN) {
            bitmap = Util.createQRImage(content, (int) getResources().getDimension(R.dimen
                            .login_qrcode_width), (int) getResources().getDimension(R.dimen.login_qrcode_width),
                    null);
            logoIv.setImageDrawable(getResources().getDrawable(R.drawable.account_quamedex_logo));
        }
        if (bitmap != null) {
            mLoginQrCode.setVisibility(VISIBLE);
            logoIv.setVisibility(VISIBLE);
            mLoginQrCode.setImageBitmap(bitmap);
            // If the box is unticked, polling waits until onCheckedChanged sees it ticked.
            if (mAgreementCheckBox.isChecked()) {
                getModel().requestLoginResult();
            }
        } else {
            mProgressBar.setVisibility(GONE);
            mRefreshQrCodeLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetLoginQRCodeFailure(String code) {
        mProgressBar.setVisibility(GONE);
        mRefreshQrCodeLl.setVisibility(View.VISIBLE);
        // Only "CD007015" gets its own message; any other code, null included, shows the network
        // error.
        if ("CD007015".equals(code)) {
            mQrCoreErrorTv.setText(getContext().getString(R.string.account_not_auth));
        } else {
            mQrCoreErrorTv.setText(getContext().getString(R.string.account_net_error));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.change_login_type) {
            // 切换登录方式
            setLoginType(getCurrentLoginType() == LoginType.WE_CHAT_LOGIN ? LoginType.DO_FUN_APP_LOGIN : LoginType.WE_CHAT_LOGIN);
            showQrCode();
        } else if (id == R.id.account_refresh_qr_code_ll) {
            // Refresh re-requests the current type without changing it.
            showQrCode();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unticking cancels polling at once; ticking starts it.
        mReadAgreementFirst.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        if (!isChecked) {
            getModel().cancelGetScanLoginResponse();
        } else {
            getModel().requestLoginResult();
        }

    }

    @Override
    public void onGetAdResource(Bitmap bitmap) {
        // A null bitmap leaves the current marketing image in place.
        if (bitmap != null) {
            mMarketingContent.setImageBitmap(bitmap);
        }
    }

    @Override
    public void showMessage(String s) {
        // Toasts directly on the main thread; from other threads it posts to the UI thread, which
        // needs the context to be an Activity, otherwise the message is dropped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtil.showToast(s);
        } else {
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(() -> ToastUtil.showToast(s));
            }
        }
    }

    @Override
    String getPrivacyProxyUrl() {
        // Returns a fixed page address whatever the device language.
        return "http://h5.web.vendor.example/h5/protocol/user_usePrivacy.html";
    }

    @Override
    String getUserAgreementProxyUrl() {
        return "http://h5.web.vendor.example/h5/protocol/useragreement.html";
    }

}
