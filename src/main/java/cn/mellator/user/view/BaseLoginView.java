/*
 * Shared base for login screens that switch between login types, render the agreement and privacy
 * link text, and react to a successful login. Subclasses supply the model, build their views and
 * data during construction, and redraw in onLoadLoginType. The current type lives in the model, so
 * showLoginView writes it there before asking the subclass to load. Lifecycle calls from the host
 * are forwarded to the model one to one. A login success shows a countdown dialog that finishes
 * the hosting Activity when it closes.
 */
package cn.mellator.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellator.user.account.client.BaseLoginModel;
import cn.mellator.user.bean.Token;
import cn.mellator.user.model.ILifecycle;
import cn.mellator.user.model.ILoginView;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.user.R;

abstract class BaseLoginView<T extends ILoginView, O extends BaseLoginModel<T>> extends RelativeLayout implements ILoginView, ILifecycle {

    private static final String TAG = "BaseLoginView";

    public BaseLoginView(Context context) {
        this(context, null);
    }

    public BaseLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These run inside the superclass constructor, before subclass field initializers run, so
        // subclass implementations cannot rely on their own initialized fields here.
        initView();
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    abstract O getModel();

    abstract void initView();

    abstract void initData();

    abstract void onLoadLoginType();

    /**
     * Order matters: the type is stored first so that onLoadLoginType reads the new value through
     * getCurrentLoginType.
     */
    protected void showLoginView(int type) {
        setCurrentLoginType(type);
        onLoadLoginType();
    }

    protected void setCurrentLoginType(int type) {
        getModel().setCurrentLoginType(type);
    }

    protected int getCurrentLoginType() {
        return getModel().getCurrentLoginType();
    }

    abstract String getUserAgreementProxyUrl();

    abstract String getPrivacyProxyUrl();

    /**
     * The agreement string must hold two '@'…'#' pairs in order: the first pair marks the service
     * agreement and the last pair marks the privacy policy. Spans are set over each marked text
     * including its markers, and then the four marker characters are deleted. The builder shrinks
     * the spans as text is removed, so each link ends up covering only its words.
     */
    protected void setPrivacyView(TextView tvAgreement) {
        String content = getContext().getString(R.string.account_agreement);
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(getContext().getString(R.string.account_agreement));

        ClickableSpan userAgreementSpan, idPrivacyProtocolSpan;
        int linkColor = Color.parseColor("#1E84E4");

        int userAgreementStart = content.indexOf("@");
        int userAgreementEnd = content.indexOf("#");
        userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DFLog.d(TAG, "onClick service");
                Intent intent = new Intent(getContext(), AgreementActivity.class);
                // The URL is fetched when the link is tapped, not when the text is built.
                intent.putExtra("url", getUserAgreementProxyUrl());
                intent.putExtra("title", getContext().getString(R.string.account_agreement_service));
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        };
        // end + 1 makes the span cover the closing '#' too; once that character is deleted, the
        // span ends right after the link text.
        spannableStringBuilder.setSpan(userAgreementSpan, userAgreementStart, userAgreementEnd + 1, 0);

        int idPrivacyProtocolStart = content.lastIndexOf("@");
        int idPrivacyProtocolEnd = content.lastIndexOf("#");
        idPrivacyProtocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DFLog.d(TAG, "onClick privacy");
                Intent intent = new Intent(getContext(), AgreementActivity.class);
                intent.putExtra("url", getPrivacyProxyUrl());
                intent.putExtra("title", getContext().getString(R.string.account_agreement_privacy));
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(idPrivacyProtocolSpan, idPrivacyProtocolStart, idPrivacyProtocolEnd + 1, 0);

        //设置文字，并设置点击事件
        spannableStringBuilder.delete(userAgreementStart, userAgreementStart + 1);
        content = content.replaceFirst("@", "");
        // Each removal shifts later positions by one, so every index is looked up again in
        // content, which is kept in step with the builder. For example, "Read @Terms# and
        // @Privacy#" gives spans 5–12 and 17–26. After the deletions the text is "Read Terms and
        // Privacy", with Terms at 5–10 and Privacy at 15–22.
        int firstJinHaoIndex = content.indexOf("#");
        spannableStringBuilder.delete(firstJinHaoIndex, firstJinHaoIndex + 1);
        content = content.replaceFirst("#", "");
        int secondAitIndex = content.lastIndexOf("@");
        spannableStringBuilder.delete(secondAitIndex, secondAitIndex + 1);
        content = content.replace("@", "");
        int secondJinHaoIndex = content.lastIndexOf("#");
        spannableStringBuilder.replace(secondJinHaoIndex, secondJinHaoIndex + 1, "");
        content = content.replace("#", "");

        //给TextView设置可以点击的状态
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // The LinkMovementMethod set just above routes taps to the ClickableSpans; without it the
        // links would draw in color but not respond.
        tvAgreement.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }


    @Override
    public void onLoginSuccess(Token token) {

        // Inside the anonymous LoginSuccessView, getContext() is that view's context, the same one
        // passed in. The Activity is finished only after super.onDismiss has stopped the
        // countdown, and only if that context is an Activity.
        BaseDialog baseDialog = new BaseDialog(getContext(),
                new LoginSuccessView(getContext(), getContext().getString(R.string.account_login_success)) {
                    public void onDismiss(DialogInterface dialog) {
                        super.onDismiss(dialog);
                        Context context = getContext();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
        baseDialog.show();
    }

    @Override
    public void onCreate() {
        // Every callback fetches the model through getModel(), so the subclass's getModel()
        // decides which instance receives these events.
        getModel().onCreate();
    }

    @Override
    public void onStart() {
        getModel().onStart();
    }

    @Override
    public void onResume() {
        getModel().onResume();
    }

    @Override
    public void onPause() {
        getModel().onPause();
    }

    @Override
    public void onStop() {
        getModel().onStop();
    }

    @Override
    public void onDestroy() {
        getModel().onDestroy();
    }
}
