/*
 * Builds a non-cancelable modal from a fixed layout, with a preset prompt title and an OK button
 * labelled for checking for a new version. The constructor inflates and installs the view, then
 * wires both buttons, so setTitle and setContent work right after construction. Either button
 * first closes the dialog and then passes the click to the one registered listener, if there is
 * one.
 */
package com.quamedex.recorder.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamedex.recorder.R;

public class AboutDialog extends Dialog {
    LayoutInflater inflater;
    private Context mContext;
    private View view;
    private TextView content = null;
    private TextView title = null;
    private Button dialogCancel = null;
    private Button dialogOk = null;
    /**
     * One listener gets both button clicks, despite the field's name; while it is null, a click
     * only closes the dialog.
     */
    private OnFloatWindonsClickLinteners mOnCancelClick = null;

    public AboutDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.synmoon_theme_hint_dialog, null);
        setContentView(view);
        // With cancel turned off, neither back press nor an outside touch closes the dialog; only
        // the buttons or a dismiss call do.
        setCancelable(false);
        initView();
    }

    private void initView() {
        title = (TextView) view.findViewById(R.id.txt_title);
        content = (TextView) view.findViewById(R.id.txt_msg);
        dialogCancel = (Button) view.findViewById(R.id.btn_neg);
        dialogOk = (Button) view.findViewById(R.id.btn_pos);
        title.setText(R.string.dialog_format_title_prompt);
        dialogOk.setText(R.string.check_new_version);
        dialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener always runs with
                // the dialog already closed.
                dismiss();
                if (mOnCancelClick != null) {
                    mOnCancelClick.onCancel(v);
                }
            }

        });
        dialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnCancelClick != null) {
                    mOnCancelClick.onOk(v);
                }
            }
        });

    }

    public void setOnFloatWindonsClickLinteners(OnFloatWindonsClickLinteners onCancelClick) {
        mOnCancelClick = onCancelClick;
    }

    @Override
    public void show() {
        super.show();
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Overrides Dialog.setTitle(int) to fill the layout's title text view instead of the window
     * title.
     */
    public void setTitle(int rid) {
        this.title.setText(rid);
    }

    public void setContent(String content) {
        this.content.setText(content);
    }

    public void setContent(int content) {
        this.content.setText(content);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnFloatWindonsClickLinteners {
        void onCancel(View v);

        void onOk(View v);
    }
}
