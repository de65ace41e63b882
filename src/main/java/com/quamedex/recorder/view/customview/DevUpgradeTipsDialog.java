/*
 * Shows a non-cancelable tip modal from its own layout, with a preset prompt title and only the OK
 * button visible. The constructor inflates the view and wires the buttons; after that, setTitle
 * can change the heading. A click closes the dialog first and then notifies the single registered
 * listener, if one is set.
 */
package com.quamedex.recorder.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamedex.recorder.R;

public class DevUpgradeTipsDialog extends Dialog {
  LayoutInflater inflater;
  private Context mContext;
  private View view;
  private TextView content = null;
  private TextView title = null;
  private Button dialogCancel = null;
  private Button dialogOk = null;
  private LinearLayout cancelLayout;
  private LinearLayout okLayout;
  /**
   * One listener serves both buttons; while it is null, a click just closes the dialog.
   */
  private OnFloatWindonsClickLinteners mOnCancelClick = null;

  public DevUpgradeTipsDialog(Context context) {
    super(context, R.style.dialog);
    mContext = context;
    inflater = LayoutInflater.from(mContext);
    view = inflater.inflate(R.layout.float_windows_tips_dialog, null);
    setContentView(view);
    setCancelable(false);
    initView();
  }

  private void initView() {
    title = (TextView) view.findViewById(R.id.title);
    content = (TextView) view.findViewById(R.id.content);
    dialogCancel = (Button) view.findViewById(R.id.cancel);
    cancelLayout = (LinearLayout) view.findViewById(R.id.cancel_layout);
    okLayout = (LinearLayout) view.findViewById(R.id.ok_layout);
    // With cancel hidden and back press disabled, OK is the only visible way to close the dialog.
    // The cancel handler below stays attached in case the button is shown again.
    dialogCancel.setVisibility(View.GONE);
    dialogOk = (Button) view.findViewById(R.id.ok);
    title.setText(R.string.dialog_format_title_prompt);
    dialogCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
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
   * Overrides Dialog.setTitle(int) to fill the layout's title view instead of the window title.
   */
  public void setTitle(int rid) {
    this.title.setText(rid);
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
