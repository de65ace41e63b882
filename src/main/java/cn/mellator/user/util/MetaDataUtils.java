/*
 * Reads manifest meta-data entries as strings through PackageManager with GET_META_DATA, either
 * for an application package or for one service component. Both lookups return an empty string
 * when the entry, the meta-data bundle, or the package or component is missing.
 */
package cn.mellator.user.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public final class MetaDataUtils {
    public static String getMetaDataInApp(Context context, String key) {
        // Looks up the calling app's own package.
        return getMetaDataInApp(context, context.getPackageName(), key);
    }

    /**
     * Reads the application meta-data of the named package. Returns "" when the key is absent or
     * the package cannot be resolved. Non-string values become text, e.g. an integer 3 gives "3".
     */
    public static String getMetaDataInApp(Context context, String packageName, String key) {
        String result = "";
        PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // metaData is null when the element declares no meta-data, so that case falls through
            // to the empty result.
            Object obj = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(key);
            if (obj != null) {
                result = String.valueOf(obj);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMetaDataInService(Context context, Service service, String key) {
        return getMetaDataInService(context, service.getClass(), key);
    }

    public static String getMetaDataInService(Context context, Class<? extends Service> zclass, String key) {
        String result = "";
        PackageManager packageManager = context.getPackageManager();
        // The component is the given service class inside the context's own package. A service
        // that is not declared there throws NameNotFoundException and yields an empty string.
        ComponentName componentName = new ComponentName(context, zclass);
        try {
            ServiceInfo serviceInfo = packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            Object obj = serviceInfo.metaData == null ? null : serviceInfo.metaData.get(key);
            if (obj != null) {
                result = String.valueOf(obj);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
