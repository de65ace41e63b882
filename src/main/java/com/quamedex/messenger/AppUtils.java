package com.quamedex.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The implicit service intent made explicit with the first service that answers it, or null
     * when none does.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        ServiceInfo info = services.get(0).serviceInfo;
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(info.packageName, info.name));
        return explicitIntent;
    }
}
