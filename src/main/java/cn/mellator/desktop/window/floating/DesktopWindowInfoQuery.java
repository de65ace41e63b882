/*
 * Finds the default home app, checks that it exports a service for the desktop window action, and
 * reads that app's desktop window setting through KVConfigDAO as WindowInfo JSON.
 * DesktopWindowSetting reuses getDefaultHome, the service query and the setting key.
 */
package cn.mellator.desktop.window.floating;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class DesktopWindowInfoQuery {
    private static final String TAG = DesktopWindowInfoQuery.class.getSimpleName();

    static final String KEY_DESKTOP_WINDOW_SETTING = "desktop_window_setting";
    private Context mContext;

    public DesktopWindowInfoQuery(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isDesktopWindowServiceExistInCurrentDefaultLauncher(String defaultHome) {
        if (TextUtils.isEmpty(defaultHome)) {
            return false;
        }
        List<ResolveInfo> resolveInfos = queryDesktopWindowServiceApp(defaultHome);
        if (resolveInfos == null || resolveInfos.size() == 0) {
            Log.e(TAG, "isDesktopWindowServiceExistInCurrentDefaultLauncher: empty resolveInfos : " + defaultHome);
            return false;
        }

        // setPackage already limits the query, but each match is still checked against defaultHome
        // before returning true.
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (TextUtils.equals(resolveInfo.serviceInfo.packageName, defaultHome)) {
                return true;
            }
        }
        return false;
    }

    public WindowInfo queryDesktopWindowInfoByDefaultLauncher() {
        String defaultHome = getDefaultHome(mContext);
        if (!isDesktopWindowServiceExistInCurrentDefaultLauncher(defaultHome)) {
            return null;
        }
        String result = null;
        // A failing query is logged and treated like a missing value, so the method returns null.
        try {
            result = KVConfigDAO.query(mContext, defaultHome, KEY_DESKTOP_WINDOW_SETTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result)) {
            return WindowInfo.fromJson(result);
        }
        return null;
    }

    static String getDefaultHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Returns null when no activity resolves; otherwise the package of the resolved home
        // activity.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }

    public List<ResolveInfo> queryDesktopWindowServiceApp(String pkg) {
        Intent intent = new Intent("cn.mellator.desktop.window.DESKTOP_WINDOW_SERVICE");
        // An empty pkg leaves the intent unscoped, so services of every package handling the
        // action are returned.
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        return mContext.getPackageManager().queryIntentServices(intent, 0);
    }
}
