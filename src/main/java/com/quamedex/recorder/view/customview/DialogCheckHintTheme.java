/*
 * Wraps a plain Dialog with the check-box prompt layout. builder must run first, because it
 * inflates the views and creates the dialog that every setter and show use. Each setter returns
 * this. callback is read when a button is pressed, not when it is set, so checkCallback may come
 * before or after the button setters.
 */
package com.quamedex.recorder.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quamedex.recorder.R;

/**
 * DialogHintTheme with a check box: new DialogCheckHintTheme(ctx).builder().setTitle(..).setMsg(..)
 * .setTv_check(..).checkCallback(..).setNegativeButton(..).setPositiveButton(..).show(). As in the
 * app's other prompts the negative button is the "yes" choice: it tells checkYes, the positive
 * button checkNo, each with the check box's state, then the dialog closes and the button's
 * listener runs.
 */
public class DialogCheckHintTheme {
    private final Context mContext;
    /**
     * These view fields and dialog stay null until builder runs.
     */
    private Dialog dialog;
    private TextView title;
    private TextView msg;
    private CheckBox check;
    private Button btnNeg;
    private Button btnPos;
    /**
     * Optional; when it is null the box state is not reported, but the dialog still closes and the
     * listener still runs.
     */
    private Checkcallback callback;

    public interface Checkcallback {
        /**
         * Receives check.isChecked() autoboxed, so the value passed from here is never null.
         */
        void checkYes(Boolean checked);

        void checkNo(Boolean checked);
    }

    public DialogCheckHintTheme(Context context) {
        mContext = context;
    }

    public DialogCheckHintTheme builder() {
        // Each call inflates a fresh view and Dialog, which discards anything set before.
        View view = LayoutInflater.from(mContext).inflate(R.layout.synmoon_theme_check_dialog, null);
        title = (TextView) view.findViewById(R.id.txt_title);
        msg = (TextView) view.findViewById(R.id.txt_msg);
        check = (CheckBox) view.findViewById(R.id.cb_check);
        btnNeg = (Button) view.findViewById(R.id.btn_neg);
        btnPos = (Button) view.findViewById(R.id.btn_pos);
        // Both buttons start hidden; only those given text through a setter appear.
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(view);
        return this;
    }

    public DialogCheckHintTheme setTitle(String text) {
        title.setText(text);
        return this;
    }

    public DialogCheckHintTheme setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public DialogCheckHintTheme setTv_check(String text) {
        check.setText(text);
        return this;
    }

    public DialogCheckHintTheme checkCallback(Checkcallback checkcallback) {
        callback = checkcallback;
        return this;
    }

    public DialogCheckHintTheme setNegativeButton(String text, View.OnClickListener listener) {
        // true marks this button as the yes side, so a press reports through checkYes.
        setButton(btnNeg, text, true, listener);
        return this;
    }

    public DialogCheckHintTheme setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, false, listener);
        return this;
    }

    /**
     * On each press: report the box state to callback, close the dialog, then run listener with
     * the pressed button, which therefore finds the dialog already dismissed. Calling a setter
     * again replaces the button's text and click handler.
     */
    private void setButton(Button button, String text, final boolean isYes, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    if (isYes) {
                        callback.checkYes(check.isChecked());
                    } else {
                        callback.checkNo(check.isChecked());
                    }
                }
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Must follow builder, which creates dialog.
     */
    public void show() {
        dialog.show();
    }
}
