/*
 * Checks and requests the overlay-window permission for the app of the given Context, returning
 * true on API 22 and below, where no check is made.
 */
package cn.mellator.desktop.window.floating;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

class DefaultFloatingWindowMaster extends BaseFloatingWindowMaster {

    private Context mContext;

    public DefaultFloatingWindowMaster(Context context) {
        mContext = context;
    }

    @Override
    public boolean checkWindowPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 23 it first calls the hidden Settings method
            // isCallingPackageAllowedToDrawOverlays by reflection and falls back to
            // canDrawOverlays if that call fails.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                try {
                    Method canDrawOverlays = Settings.class.getDeclaredMethod("isCallingPackageAllowedToDrawOverlays", Context.class, int.class, String.class, boolean.class);
                    return (Boolean) canDrawOverlays.invoke(null, mContext, Process.myUid(), mContext.getPackageName(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return Settings.canDrawOverlays(mContext);
        }
        return true;
    }

    @Override
    public void requestPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
            // NEW_TASK lets a non-Activity Context start the overlay settings screen for this
            // package.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
