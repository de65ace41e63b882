/*
 * Stand-in for the support library's MultiDex (android.support.multidex.MultiDex): the host runs
 * the app from class files, so there are no secondary dex files to install.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
