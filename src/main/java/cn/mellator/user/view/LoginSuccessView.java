/*
 * Supplies the content and behavior for a BaseDialog that shows a title with a three-second
 * countdown and then closes itself. getContentView inflates the layout and keeps the dialog.
 * onShow starts one-second ticks on a main-looper handler, and each tick decrements the counter
 * and dismisses the dialog at zero. onDismiss drops pending ticks, and subclasses override it to
 * add follow-up actions after calling super.
 */
package cn.mellator.user.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.user.R;

import java.lang.ref.WeakReference;

/**
 * 登录成功dialog
 */

public class LoginSuccessView extends FrameLayout implements BaseDialog.Controller {

    private static final String TAG = "LoginSuccessView";
    private TextView mCountDownTv;
    private static final int COUNT_DOWN_CLOSE = 100;
    /**
     * Seconds left. The label counts 3, 2, 1, 0, and the dialog is dismissed on the tick that
     * reaches 0, about three seconds after showing.
     */
    private int time = 3;
    private DialogInterface mDialogInterface;

    /**
     * The handler holds only a weak reference to this view, so a queued tick does not keep the
     * view reachable.
     */
    private Handler mHandler = new CountDownHandler(this);

    private String mTitle;


    public LoginSuccessView(Context context, String title) {
        super(context);
        mTitle = title;
    }


    @Override
    public View getContentView(Context context, DialogInterface dialog) {

        mDialogInterface = dialog;

        // With attachToRoot true, the layout becomes children of this FrameLayout, and this view
        // itself is returned as the dialog content.
        View view = LayoutInflater.from(context).inflate(R.layout.account_dialog_login_status, this, true);

        mCountDownTv = view.findViewById(R.id.account_success_countdown);

        TextView titleTv = view.findViewById(R.id.account_success_title);

        view.findViewById(R.id.account_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogInterface.dismiss();
            }
        });

        titleTv.setText(mTitle);

        mCountDownTv.setText("（" + time + "）");
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DFLog.d(TAG, "onDismiss");
        if (null != mHandler) {
            // Removing every callback and message cancels the queued tick, so a manual close does
            // not cause a second dismiss later.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

    }

    @Override
    public void onShow(DialogInterface dialog) {
        mHandler.sendEmptyMessageDelayed(COUNT_DOWN_CLOSE, 1000);

    }


    static class CountDownHandler extends Handler {

        private final WeakReference<LoginSuccessView> mWeakReference;

        public CountDownHandler(LoginSuccessView successView) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<>(successView);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Normal handling runs first. The countdown step then applies only to COUNT_DOWN_CLOSE
            // messages, and only while the view is still reachable.
            super.dispatchMessage(msg);
            LoginSuccessView successView = mWeakReference.get();
            if (successView != null) {
                if (msg.what == COUNT_DOWN_CLOSE) {
                    successView.time--;
                    successView.mCountDownTv.setText("（" + successView.time + "）");
                    // Each tick schedules the next one until time reaches zero. Starting from 3,
                    // the label shows (2), then (1), then (0), and the dialog dismisses.
                    if (successView.time <= 0) {
                        successView.mDialogInterface.dismiss();
                    } else {
                        sendEmptyMessageDelayed(COUNT_DOWN_CLOSE, 1000);
                    }
                }
            }
        }
    }

}
