/*
 * Modal dialog that fills a two-button hint layout with the install-permission prompt and reports
 * which button was pressed through a single optional listener. Neither back nor an outside touch
 * closes it, so it ends only through OK or Cancel, and each of them dismisses the dialog before
 * calling the listener.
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
 * Asks for the "install unknown apps" grant before an update is installed. OK leads to the app's
 * settings, Cancel goes on without it; either closes the dialog first.
 */
public class InstallPackagesPermissionDialog extends Dialog {
    /**
     * Null until set, and then either button only closes the dialog.
     */
    private OnFloatWindonsClickLinteners mOnCancelClick = null;

    public InstallPackagesPermissionDialog(Context context) {
        super(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.synmoon_theme_hint_dialog, null);
        setContentView(view);
        // Without this, back or an outside tap would close the dialog and neither listener method
        // would run.
        setCancelable(false);
        TextView title = (TextView) view.findViewById(R.id.txt_title);
        TextView content = (TextView) view.findViewById(R.id.txt_msg);
        Button dialogCancel = (Button) view.findViewById(R.id.btn_neg);
        Button dialogOk = (Button) view.findViewById(R.id.btn_pos);
        title.setText(R.string.dialog_format_title_prompt);
        content.setText(R.string.install_packages_permission);
        dialogCancel.setText(R.string.dialog_btn_cancel);
        dialogOk.setText(R.string.dialog_btn_ok);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means that whatever the listener opens, such as a settings
                // screen or another dialog, is not covered by this one.
                dismiss();
                if (mOnCancelClick != null) {
                    mOnCancelClick.onCancel(v);
                }
            }
        });
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as Cancel: the dialog is gone before onOk runs.
                dismiss();
                if (mOnCancelClick != null) {
                    mOnCancelClick.onOk(v);
                }
            }
        });
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnFloatWindonsClickLinteners(OnFloatWindonsClickLinteners onCancelClick) {
        mOnCancelClick = onCancelClick;
    }

    /**
     * Both methods get the button that was pressed, and they run on the thread that handled the
     * click.
     */
    public interface OnFloatWindonsClickLinteners {
        void onOk(View v);

        void onCancel(View v);
    }
}
