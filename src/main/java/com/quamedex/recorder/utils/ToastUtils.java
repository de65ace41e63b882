/*
 * Shows centred toasts through one static Toast that every overload shares. The first call creates
 * it with that call's duration and gravity, and later calls only replace its text and show it
 * again. A new message therefore replaces the one on screen instead of queuing behind it. The
 * duration, and the offsets given to the offset overload, only take effect on the call that
 * creates the toast.
 */
package com.quamedex.recorder.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 吐司弹窗
 */
public class ToastUtils {

    /**
     * Created lazily by whichever overload runs first, then kept in the static field together with
     * the context passed on that call.
     */
    private static Toast toast;

    /**
     * 显示短时Toast
     */
    public static void showToast(Context context, String msg){
        // Only this String overload skips null or empty messages; the other overloads pass their
        // text straight on.
        if (TextUtils.isEmpty(msg)){
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        // Re-centred with zero offsets on every call here, which replaces any offsets set when the
        // offset overload created the toast.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    /**
     * msg is a string resource id; setText(int) resolves it through the toast's own context.
     */
    public static void showToast(Context context, int msg){
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }

        toast.show();
    }

    public static void showToast(Context context, int msg, int xOffset, int yOffset){
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            // The offsets apply only when this call creates the toast; an existing toast keeps its
            // current position.
            toast.setGravity(Gravity.CENTER, xOffset, yOffset);
        } else {
            toast.setText(msg);
        }

        toast.show();
    }
    /**
     * 显示长时Toast
     */
    public static void showLongToast(Context context, String msg){
        if (toast == null) {
            // LENGTH_LONG applies only if no toast exists yet, so an existing short toast stays
            // short.
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }

        toast.show();
    }

    /**
     * 显示长时Toast
     */
    public static void showLongToast(Context context, int msg){
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }

        toast.show();
    }

}
