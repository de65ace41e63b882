/*
 * Shows an overseas login screen with two modes, LoginType.CAR_MATE_LOGIN (a QR code) and
 * LoginType.EMAIL_LOGIN (an address plus an e-mailed verification code), and drives a lazily
 * created OsLoginModel. setLoginType swaps the visible panel, resets the e-mail inputs and tells
 * the model which mode was picked. In QR mode the model's callbacks draw the code, and the
 * agreement checkbox starts or cancels polling for a scan. In e-mail mode the view checks the
 * inputs before asking the model for a code or a login, and a 60-step countdown then drives the
 * send button. Poll results also carry e-mail login outcomes, which are shown as toasts.
 */
package cn.mellator.user.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellator.user.account.client.LoginType;
import cn.mellator.user.account.client.OsLoginModel;
import cn.mellator.user.model.IOsLoginView;
import cn.mellator.user.util.Util;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;
import com.quamedex.bases.utils.ToastUtil;
import com.quamedex.bases.utils.ViewUtil;
import com.quamedex.user.R;

/**
 * One instance serves as the model's view and as the listener for every clickable widget and the
 * agreement checkbox.
 */
public class OverseasLoginView extends BaseLoginView<IOsLoginView, OsLoginModel> implements
        IOsLoginView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private static final String TAG = "OverseasLoginView";
    private ImageView adIv;
    private TextView mChangeLoginTv;
    private TextView mLoginTitle;
    private TextView mLoginDesc;
    private ImageView mLoginQrCode;
    private CheckBox mAgreementCheckBox;
    private TextView mReadAgreementFirst;
    private RelativeLayout emailRl;
    private EditText emailNameEt;
    private TextView verificationCodeTv;
    private EditText verificationCodeEt;
    private TextView mEmailAgreementFirst;
    private RelativeLayout qrCodeRl;
    private LinearLayout mRefreshQrCodeLl;
    private TextView mQrCoreErrorTv;
    private ImageView logoIv;
    /**
     * Stays null until the first getModel() call; go through getModel() rather than reading this
     * field.
     */
    private OsLoginModel mLoginModel;
    private ProgressBar mProgressBar;

    public OverseasLoginView(Context context) {
        super(context);
    }

    public OverseasLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverseasLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initView() {
        // Listeners are attached as each widget is found; the agreement hints are not synced here,
        // because setLoginType sets the one for the chosen mode.
        inflate(getContext(), R.layout.account_overseas_login_view, this);
        adIv = findViewById(R.id.account_marketing_content);
        mChangeLoginTv = findViewById(R.id.change_login_type);
        mChangeLoginTv.setOnClickListener(this);
        mLoginTitle = findViewById(R.id.account_login_title);
        mLoginDesc = findViewById(R.id.account_login_desc);
        mLoginQrCode = findViewById(R.id.account_login_qr_code);
        mAgreementCheckBox = findViewById(R.id.account_agreement_check);
        mAgreementCheckBox.setOnCheckedChangeListener(this);
        mReadAgreementFirst = findViewById(R.id.account_read_first);
        mQrCoreErrorTv = findViewById(R.id.account_load_qr_core_error);
        emailRl = findViewById(R.id.account_email_rl);
        verificationCodeTv = findViewById(R.id.verification_code_get_tv);
        verificationCodeTv.setOnClickListener(this);
        emailNameEt = findViewById(R.id.email_et);
        verificationCodeEt = findViewById(R.id.verification_code_et);
        // The login button needs no field, since only its click, routed to onClick, is used.
        findViewById(R.id.email_login).setOnClickListener(this);
        mEmailAgreementFirst = findViewById(R.id.email_read_agreement_first_tv);
        qrCodeRl = findViewById(R.id.account_qr_code_rl);
        mRefreshQrCodeLl = findViewById(R.id.account_refresh_qr_code_ll);
        logoIv = findViewById(R.id.ar_code_logo);
        mProgressBar = findViewById(R.id.pb);
        mRefreshQrCodeLl.setOnClickListener(this);

        setPrivacyView(findViewById(R.id.account_agreement_agree));
    }

    @Override
    void initData() {
        // Only binds the view and requests the marketing picture; the first panel and any QR
        // request come from onLoadLoginType through setLoginType.
        getModel().setView(this);
        getModel().requestMarketingPic();
    }

    @Override
    void onLoadLoginType() {
        // A stored type that is neither LoginType.CAR_MATE_LOGIN nor LoginType.EMAIL_LOGIN matches
        // no branch of setLoginType, leaving the layout as inflated and the model untouched.
        setLoginType(getCurrentLoginType());
    }

    @Override
    OsLoginModel getModel() {
        if (mLoginModel == null) {
            mLoginModel = new OsLoginModel(getContext());
        }
        return mLoginModel;
    }

    @Override
    String getUserAgreementProxyUrl() {
        // Picks the Chinese page only for an exact "zh_CN" from Util.getLanguage; any other value,
        // including another Chinese variant such as "zh_TW", gets the English page.
        if ("zh_CN".equals(Util.getLanguage(getContext()))) {
            return "http://web.overseas.example/zh_CN/user_device";
        } else {
            return "http://web.overseas.example/en_US/user_device";
        }
    }

    @Override
    String getPrivacyProxyUrl() {
        // Uses the same language rule as the user agreement page.
        if ("zh_CN".equals(Util.getLanguage(getContext()))) {
            return "http://web.overseas.example/zh_CN/privacy_device";
        } else {
            return "http://web.overseas.example/en_US/privacy_device";
        }
    }

    @Override
    public void onGetAdResource(Bitmap bitmap) {
        // A null bitmap leaves the current marketing image in place.
        if (bitmap != null) {
            adIv.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onLoginPollResult(String code) {
        DFLog.d(TAG, "onLoginPollResult %s", code);
        // The network check comes first: offline, the code is ignored, polling is cancelled, and
        // the refresh row shows the network error.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            DFLog.e(TAG, "无网络");
            mRefreshQrCodeLl.setVisibility(View.VISIBLE);
            getModel().cancelGetScanLoginResponse();
            mQrCoreErrorTv.setText(getContext().getString(R.string.account_net_error));
        } else {
            // Online, "CD008034" cancels polling and re-enters QR mode through the model, and
            // "CD001014" gets the wrong-code message.
            if ("CD008034".equals(code)) {
                getModel().cancelGetScanLoginResponse();
                reloadLoginQrCode();
            } else if ("CD001014".equals(code)) {
                ToastUtil.showToast(getContext().getString(R
                        .string.account_please_input_correct_verification_code));
            } else {
                // Any other code is appended after a space to the generic e-mail login failure
                // text.
                ToastUtil.showToast(getContext().getString(R
                        .string.account_email_login_failure) + " " + code);
            }
        }
    }

    @Override
    public void onLoadingLoginQRCode() {
        // The old code, its logo and the refresh row stay hidden while a new code loads, so a
        // retry can't be tapped mid-request.
        mProgressBar.setVisibility(VISIBLE);
        mLoginQrCode.setVisibility(View.GONE);
        logoIv.setVisibility(View.GONE);
        mRefreshQrCodeLl.setVisibility(View.GONE);
    }

    @Override
    public void onGetLoginQRCode(int loginType, String content) {
        // loginType is not consulted: every content string is drawn as a square of
        // R.dimen.login_qrcode_width pixels, and logoIv keeps whatever image the layout gives it.
        Bitmap bitmap = Util.createQRImage(content, (int) getResources().getDimension(R.dimen
                .login_qrcode_width), (int) getResources().getDimension(R.dimen
                .login_qrcode_width), null);
        // When createQRImage returns null, the spinner is hidden and the refresh row offered, so
        // the user can retry.
        if (bitmap != null) {
            ViewUtil.goneViews(mProgressBar);
            ViewUtil.showViews(logoIv, mLoginQrCode);
            mLoginQrCode.setImageBitmap(bitmap);
            // If the box is unticked, polling waits until onCheckedChanged sees it ticked in QR
            // mode.
            if (mAgreementCheckBox.isChecked()) {
                getModel().requestLoginResult();
            }
        } else {
            ViewUtil.goneViews(mProgressBar);
            ViewUtil.showViews(mRefreshQrCodeLl);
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
    public void onGetEmailVerificationCode() {
        ToastUtil.showToast(getContext().getString(R.string.account_get_verification_code_success));
        // The countdown is started with 60; its progress arrives through
        // onGetNextEmailVerificationCodeCountdown.
        getModel().beginGetNextEmailVerificationCodeCountdown(60);
    }

    @Override
    public void onGetNextEmailVerificationCodeCountdown(boolean isEnable, int countdown) {
        // While disabled, the label shows the count with an "s" suffix, so 42 reads "42s"; once
        // enabled, it returns to the send text.
        verificationCodeTv.setEnabled(isEnable);
        if (isEnable) {
            verificationCodeTv.setText(getContext().getString(R.string.account_send));
        } else {
            verificationCodeTv.setText(countdown + "s");
        }
    }

    @Override
    public void onGetEmailVerificationCodeFailure(String code) {
        DFLog.e(TAG, "get email verification code failure %s", code);
        // Three codes get their own messages; any other is joined to the generic failure text with
        // a hyphen.
        if ("CD003005".equals(code)) {
            ToastUtil.showToast(getContext().getString(R.string
                    .account_get_verification_code_upper_limit));
        } else if ("CD003003".equals(code)) {
            ToastUtil.showToast(getContext().getString(R.string
                    .account_can_not_send_verification_code_frequently));
        } else if ("CD001004".equals(code)) {
            ToastUtil.showToast(getContext().getString(R.string
                    .account_please_input_correct_email));
        } else {
            ToastUtil.showToast(getContext().getString(R
                    .string.account_get_verification_code_failure) + "-" + code);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each of the four clickable widgets registered in initView to its handler; other
        // ids are ignored.
        if (v.getId() == R.id.verification_code_get_tv) {
            getVerificationCode();
        } else if (v.getId() == R.id.email_login) {
            emailLogin();
        } else if (v.getId() == R.id.change_login_type) {
            changeLoginType();
        } else if (v.getId() == R.id.account_refresh_qr_code_ll) {
            reloadLoginQrCode();
        }
    }

    /**
     * Reloads by telling the model QR mode was chosen again; both the refresh row and the
     * "CD008034" poll result go through here.
     */
    private void reloadLoginQrCode() {
        getModel().clickCarMateLoginType();
    }

    // Login type 2 is the car mate QR code, 3 is e-mail
    private void changeLoginType() {
        // Any current type other than LoginType.CAR_MATE_LOGIN, including one matching neither
        // mode, switches to LoginType.CAR_MATE_LOGIN.
        if (getCurrentLoginType() == LoginType.CAR_MATE_LOGIN) {
            setLoginType(LoginType.EMAIL_LOGIN);
        } else {
            setLoginType(LoginType.CAR_MATE_LOGIN);
        }
    }

    private void setLoginType(int type) {
        if (type == LoginType.CAR_MATE_LOGIN) {
            ViewUtil.showViews(qrCodeRl, mLoginDesc);
            ViewUtil.hideViews(emailRl);
            mLoginTitle.setText(getContext().getString(R.string.account_car_mate_login));
            mChangeLoginTv.setText(getContext().getString(R.string.account_email_login));
            // INVISIBLE rather than GONE keeps the hint's space reserved, so ticking the box
            // doesn't shift the layout.
            mReadAgreementFirst.setVisibility(mAgreementCheckBox.isChecked() ?
                    View.INVISIBLE : View.VISIBLE);
            // The model is told of the mode only after the views are set up, so anything it calls
            // back into finds the QR panel showing.
            getModel().clickCarMateLoginType();
        } else if (type == LoginType.EMAIL_LOGIN) {
            ViewUtil.showViews(emailRl);
            ViewUtil.hideViews(qrCodeRl, mLoginDesc, mRefreshQrCodeLl);
            // Entering e-mail mode clears both inputs and returns the send button to its enabled
            // send label.
            emailNameEt.setText("");
            verificationCodeEt.setText("");
            verificationCodeTv.setText(getContext().getString(R.string.account_send));
            verificationCodeTv.setEnabled(true);
            mLoginTitle.setText(getContext().getString(R.string.account_email_login));
            mChangeLoginTv.setText(getContext().getString(R.string.account_car_mate_login));
            mEmailAgreementFirst.setVisibility(mAgreementCheckBox.isChecked() ?
                    View.INVISIBLE : View.VISIBLE);
            getModel().clickEmailLoginType();
        }
    }

    private void getVerificationCode() {
        // Checks run in order, agreement, non-empty address, then Util.emailMatch, and the first
        // failure toasts and stops; an empty address with the box unticked reports only the
        // agreement.
        if (!mAgreementCheckBox.isChecked()) {
            ToastUtil.showToast(getContext().getString(R.string.account_read_agreement_first));
            return;
        }
        String name = emailNameEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getContext().getString(R.string.account_please_input_email));
            return;
        }
        if (!Util.emailMatch(name)) {
            ToastUtil.showToast(getContext().getString(R.string
                    .account_please_input_correct_email));
            return;
        }
        getModel().getEmailVerificationCode(name);
    }


    private void emailLogin() {
        // Same gate order as getVerificationCode, but both the address and the code are only
        // checked for being non-empty.
        if (!mAgreementCheckBox.isChecked()) {
            ToastUtil.showToast(getContext().getString(R.string.account_read_agreement_first));
            return;
        }
        String name = emailNameEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getContext().getString(R.string.account_please_input_email));
            return;
        }
        String code = verificationCodeEt.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(getContext().getString(R
                    .string.account_please_input_verification_code));
            return;
        }
        getModel().emailLogin(name, code);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down the soft keyboard is hidden for whichever child has focus, while
        // focus itself stays put.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = findFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is still dispatched normally, so the touched child receives it after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shows or hides the hint for the active mode; only QR mode also starts or cancels
        // polling, and a type matching neither mode changes nothing.
        if (getCurrentLoginType() == LoginType.EMAIL_LOGIN) {
            mEmailAgreementFirst.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
        } else if (getCurrentLoginType() == LoginType.CAR_MATE_LOGIN) {
            mReadAgreementFirst.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
            if (isChecked) {
                getModel().requestLoginResult();
            } else {
                getModel().cancelGetScanLoginResponse();
            }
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
    public void dismissLoginProgress() {
    }

    @Override
    public void showLoginProgress() {
    }


}
