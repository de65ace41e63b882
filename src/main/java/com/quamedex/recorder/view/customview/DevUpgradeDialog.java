/*
 * Modal dialog whose message, spinner and OK button the caller switches on and off as the upgrade
 * moves along. A main-looper Handler holds at most one pending timeout Runnable. timeOutHide
 * replaces that Runnable, and dismiss removes it, so a closed dialog never fires a stale timeout.
 */
package com.quamedex.recorder.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamedex.recorder.R;

/**
 * Firmware upgrade progress: a message, a spinner and an OK button that closes it. It cannot be
 * cancelled otherwise.
 */
public class DevUpgradeDialog extends Dialog {
    /**
     * Bound to the main looper so the timeout listener can touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView content;
    private ProgressBar progress;
    private Button btnOk;
    /**
     * Null until the first timeOutHide call.
     */
    private Runnable timeOut;

    public DevUpgradeDialog(Context context) {
        super(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dev_upgrade, null);
        setContentView(view);
        // Back presses and outside taps do nothing; only OK or code can close it.
        setCancelable(false);
        content = (TextView) view.findViewById(R.id.content);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        btnOk = (Button) view.findViewById(R.id.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void showBtnOk() {
        btnOk.setVisibility(View.VISIBLE);
    }

    public void hideBtnOk() {
        btnOk.setVisibility(View.GONE);
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Runs onTimeOut on the main thread after millis unless called again first: each call replaces
     * the pending one. Dismissing cancels it.
     */
    public void timeOutHide(long millis, final View.OnClickListener onTimeOut) {
        mHandler.removeCallbacks(timeOut);
        timeOut = new Runnable() {
            @Override
            public void run() {
                if (onTimeOut != null) {
                    // The listener gets btnOk as its view even while the button is hidden. The
                    // dialog is not dismissed here, so the listener has to close it if needed.
                    onTimeOut.onClick(btnOk);
                }
            }
        };
        mHandler.postDelayed(timeOut, millis);
    }

    @Override
    public void dismiss() {
        // Removes the pending timeout before closing so that it cannot fire afterwards.
        mHandler.removeCallbacks(timeOut);
        super.dismiss();
    }
}
