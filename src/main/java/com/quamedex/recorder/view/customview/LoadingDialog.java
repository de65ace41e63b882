/*
 * Dialog that shows a loading layout and keeps a handle on its message line, so setMessage can
 * change the text and hide the line when the text is empty.
 */
package com.quamedex.recorder.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quamedex.recorder.R;

/**
 * Busy indicator with an optional message under the spinner.
 */
public class LoadingDialog extends Dialog {
    private TextView message;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        setContentView(view);
        // Until setMessage is called, the message line keeps whatever text and visibility the
        // layout gives it.
        message = (TextView) view.findViewById(R.id.loading_msg);
    }

    /**
     * An empty message hides the text line.
     */
    public void setMessage(String msg) {
        message.setText(msg);
        message.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
