/*
 * Orders resolved account services so that, after sorting, the preferred one comes first. compare
 * looks up each package's meta-data version through the PackageManager and compares the versions
 * as dotted numbers, highest first. Ties put the context's own package first.
 */
package cn.mellator.user.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Comparator;

/**
 * Orders the account services that can be bound: the app with the higher account version
 * (application meta-data cn.mellator.account.android.version, dotted numbers) first; on a tie
 * this app's own service first.
 */
public class ServiceComparable implements Comparator<ResolveInfo> {
    private static final String VERSION_KEY = "cn.mellator.account.android.version";
    private final Context mContext;

    public ServiceComparable(Context context) {
        mContext = context;
    }

    @Override
    public int compare(ResolveInfo o1, ResolveInfo o2) {
        String pkg1 = o1.serviceInfo.packageName;
        String pkg2 = o2.serviceInfo.packageName;
        // The arguments are swapped for a descending order: with pkg1 at "1.2" and pkg2 at "1.10",
        // 10 beats 2, the result is positive and pkg2 sorts first.
        int byVersion = compareVersion(accountVersion(pkg2), accountVersion(pkg1));
        if (byVersion != 0) {
            return byVersion;
        }
        String own = mContext.getPackageName();
        // When pkg1 is the own package this is compare(false, true), which is -1, so o1 sorts
        // first.
        return Boolean.compare(own.equals(pkg2), own.equals(pkg1));
    }

    private String accountVersion(String packageName) {
        try {
            Bundle metaData = mContext.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            // A value that is not a string is turned into text with String.valueOf; no meta-data
            // or no key gives "".
            Object version = metaData == null ? null : metaData.get(VERSION_KEY);
            return version == null ? "" : String.valueOf(version);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static int compareVersion(String v1, String v2) {
        String[] p1 = TextUtils.isEmpty(v1) ? new String[0] : v1.split("\\.");
        String[] p2 = TextUtils.isEmpty(v2) ? new String[0] : v2.split("\\.");
        // The shorter version counts as padded with zeros, so "1.2" equals "1.2.0" but is lower
        // than "1.2.1"; "" is all zeros.
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            int c = Long.compare(number(p1, i), number(p2, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        try {
            // A part that is not a whole number counts as 0, so "1.beta" ranks the same as "1.0".
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
