/*
 * Holds two helpers: loading a named class checked against an interface, and reading the platform
 * status bar height in pixels.
 */
package cn.mellator.desktop.window.floating;

import android.content.Context;
import android.text.TextUtils;

import java.util.ServiceConfigurationError;

class FloatingUtil {

    private FloatingUtil() {}

    /**
     * An empty name returns null; an unknown class throws ServiceConfigurationError and one not
     * implementing interfaceClass throws ClassCastException, so callers get a usable class or
     * null.
     */
    public static <T> Class<? extends T> tryFetchCustomImpl(String customImpl, Class<T> interfaceClass) {
        if (!TextUtils.isEmpty(customImpl)) {
            try {
                Class clz = Class.forName(customImpl);
                if (interfaceClass.isAssignableFrom(clz)) {
                    return ((Class<? extends T>)clz.asSubclass(interfaceClass));
                }
                throw new ClassCastException(clz.getCanonicalName() + " is not assignable from " + interfaceClass.getCanonicalName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new ServiceConfigurationError("custom impl("+customImpl+") not found.", e);
            }
        }
        return null;
    }

    public static int getStatusBarHeight(Context context) {
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimen, and the height then stays
        // 0.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
