/*
 * Wraps a plain Dialog with the app's hint layout. builder inflates the views and creates the
 * dialog, and the setters and show all rely on it having run. The setters change the views
 * directly and return this, so they can be called in any order among themselves.
 */
package com.quamedex.recorder.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamedex.recorder.R;

/**
 * Prompt with a title, a message and up to two buttons, built as a chain:
 * new DialogHintTheme(ctx).builder().setTitle(..).setMsg(..).setNegativeButton(..).show().
 * A button shows only once it is set; either button closes the dialog, then runs its listener.
 */
public class DialogHintTheme {
    private final Context mContext;
    private Dialog dialog;
    private TextView title;
    private TextView msg;
    private Button btnNeg;
    private Button btnPos;

    public DialogHintTheme(Context context) {
        mContext = context;
    }

    /**
     * Every call starts over with a new layout and dialog, and earlier settings are lost.
     */
    public DialogHintTheme builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.synmoon_theme_hint_dialog, null);
        title = (TextView) view.findViewById(R.id.txt_title);
        msg = (TextView) view.findViewById(R.id.txt_msg);
        btnNeg = (Button) view.findViewById(R.id.btn_neg);
        btnPos = (Button) view.findViewById(R.id.btn_pos);
        // Both buttons stay hidden until set, so a one-button prompt needs only one setter.
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(view);
        return this;
    }

    public DialogHintTheme setTitle(String text) {
        title.setText(text);
        return this;
    }

    public DialogHintTheme setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public DialogHintTheme setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    public DialogHintTheme setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    /**
     * Shared by both setters. It shows the button and wires it to dismiss the dialog first and
     * then call listener with the pressed view; a null listener just closes the dialog. Setting
     * the same button again replaces its text and click handler.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
