/*
 * Supplies storage keys and file locations for account data, picking one of two name sets by the
 * region flag given at construction. The static members depend only on the Context or the input
 * string.
 */
package cn.mellator.user.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class LocalData {

    private boolean isOverseasRegion;

    public LocalData(boolean isOverseasRegion) {
        this.isOverseasRegion = isOverseasRegion;
    }

    public static File getAuthPackageFile(Context context) {
        File file = context.getFilesDir();
        return new File(file, "df_user_pkg");
    }

    public File getBlackPackageName(Context context) {
        // Lives under the directory chosen by getDiskCacheDir, like getTrackFile, while the token
        // and user files use the external cache directory directly.
        return new File(FileUtils.getDiskCacheDir(context), this.isOverseasRegion ? ".cardoor/osbpkg" : ".cardoor/bpkg");
    }

    public String getTokenSpKey() {
        return this.isOverseasRegion ? "AccountOsTokenKey" : "AccountTokenKey";
    }

    public String getUserSpKey() {
        return this.isOverseasRegion ? "AccountOsUserKey" : "AccountUserKey";
    }

    public File getTokenFile(Context context) {
        return new File(context.getExternalCacheDir(), this.isOverseasRegion ? ".cardoor/ostoken" : ".cardoor/token");
    }

    public File getUserFile(Context context) {
        return new File(context.getExternalCacheDir(), this.isOverseasRegion ? ".cardoor/osuser" : ".cardoor/user");
    }

    /**
     * Directory where LoginTrack keeps one JSON file per unsent record.
     */
    public File getTrackFile(Context context) {
        return new File(FileUtils.getDiskCacheDir(context), this.isOverseasRegion ? ".cardoor/ostrack" : ".cardoor/track");
    }

    public static File getLocalImageFile(Context context) {
        return new File(context.getExternalCacheDir(), "pic");
    }

    /**
     * Splits on "\n" and drops empty lines, and duplicates collapse: "a\n\nb\na" gives {a, b}. A
     * null or "" argument gives an empty set.
     */
    public static Set<String> authString2Set(String string) {
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(string)) {
            for (String str : string.split("\n")) {
                if (!TextUtils.isEmpty(str)) {
                    set.add(str);
                }
            }
        }
        return set;
    }

    /**
     * Follows the same splitting rule as authString2Set.
     */
    public static Set<String> blackPackageName2Set(String string) {
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(string)) {
            for (String str : string.split("\n")) {
                if (!TextUtils.isEmpty(str)) {
                    set.add(str);
                }
            }
        }
        return set;
    }

}
