/*
 * Builds a content provider authority by appending ".ExportedProvider" to a package name, e.g.
 * com.example.app gives com.example.app.ExportedProvider.
 */
package cn.mellator.desktop.window.floating;

import android.content.Context;

public final class ExportedProviderAuthorityCreator {

    private ExportedProviderAuthorityCreator() {}

    public static String create(String pkg) {
        return pkg + ".ExportedProvider";
    }

    public static String create(Context context) {
        return create(context.getPackageName());
    }
}
