/*
 * Wraps an AlertDialog whose content and show/dismiss reactions come from a pluggable Controller.
 * The constructor registers the dialog as its own show and dismiss listener, and onCreate builds
 * the content through the controller. On show, the window is resized to fixed dimension resources
 * with a transparent background before the event is forwarded. With a null controller the dialog
 * gets no content and forwards no events.
 */
package cn.mellator.user.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.quamedex.user.R;

public class BaseDialog extends AlertDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    public Controller mController;

    public BaseDialog(Context context, Controller controller) {
        super(context);
        this.mController = controller;
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is requested only in onCreate, which runs on the first show(). The controller
        // also receives the dialog so its own views can dismiss it.
        if (null != mController) setContentView(mController.getContentView(getContext(), this));
    }

    public void onDismiss(DialogInterface dialog) {
        if (null != mController) {
            mController.onDismiss(dialog);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (null != getWindow()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The dimensions are cast to int, which truncates any fractional pixels.
            lp.width = (int) getContext().getResources().getDimension(R.dimen.account_dialog_width);
            lp.height = (int) getContext().getResources().getDimension(R.dimen.account_dialog_height);
            getWindow().setAttributes(lp);
            getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        if (null != mController) {
            mController.onShow(dialog);
        }
    }

    public interface Controller {
        View getContentView(Context context, DialogInterface dialog);

        void onDismiss(DialogInterface dialog);

        void onShow(DialogInterface dialog);
    }
}
