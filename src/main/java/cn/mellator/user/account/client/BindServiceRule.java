/*
 * Finds the account service to bind by querying services that answer the region's action. It drops
 * packages on the exclusion list, packages without the account version meta-data and packages
 * whose declared region does not match the device. The rest are filtered to those whose signing
 * SHA-1 is on a fixed list or, if none match, to those signed like the calling app. The result is
 * sorted with ServiceComparable and turned into explicit intents; getTargetServiceIntent picks one
 * by index.
 */
package cn.mellator.user.account.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import cn.mellator.user.util.MetaDataUtils;
import cn.mellator.user.util.RegionUtils;
import cn.mellator.user.util.ServiceComparable;
import cn.mellator.user.util.Util;

import com.quamedex.bases.utils.DFLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 意图过滤器规则判断
 * <br>
 */
public final class BindServiceRule implements IRule {

    /**
     * 打印TAG
     */
    private static final String TAG = "ServiceRule";
    /**
     * Set by excludePackages and kept for all later queries; the list is held as passed, and null
     * or empty excludes nothing.
     */
    private List<String> abnormalPackageName;

    /**
     * Signing certificate fingerprints as colon-separated hex, matched by exact string equality
     * against the value from Util.
     */
    private static final List<String> whiteSha1PackageName = Arrays.asList(
            "F1:A5:4A:3F:02:4A:8D:1B:74:D1:FF:1F:74:D3:BE:66:ED:79:31:2E",
            "40:9D:30:5D:6B:B9:D9:10:8C:48:17:9E:5E:05:64:1C:A2:9B:9C:D0",
            "17:6F:F1:C5:6C:7E:E5:D2:E8:7D:D0:9A:24:CF:FD:FE:0A:D3:54:0C",
            "CE:B2:42:88:A1:73:64:C5:33:A3:CB:79:08:24:6D:6B:9C:AD:7A:D0",
            "23:4E:BC:5B:D4:E8:F9:02:7E:3A:D9:0F:AB:84:02:57:B2:61:7B:EA",
            "8C:74:41:31:AA:2B:35:0F:8B:27:C8:29:6D:BE:F5:EE:86:07:11:D6",
            "79:09:E7:A0:33:F0:6A:D0:E1:FF:CA:53:11:90:31:7A:D0:47:FA:6C",
            "40:9D:30:5D:6B:B9:D9:10:8C:48:17:9E:5E:05:64:1C:A2:9B:9C:D0"
    );

    @Override
    public Intent getTargetServiceIntent(Context context) {
        // Index 0 is the first service after sorting.
        return getTargetServiceIntent(context, 0);
    }

    @Override
    public Intent getTargetServiceIntent(Context context, int which) {
        List<Intent> intents = getAllServiceIntent(context);
        DFLog.d(TAG, "target service index %s", which);
        // No service, or an index at or beyond the list size, yields null; for example which 2
        // with two intents returns null.
        if (intents != null && intents.size() > which) {
            return intents.get(which);
        }
        return null;
    }

    @Override
    public List<Intent> getAllServiceIntent(Context context) {
        try {
            final boolean isOverseas = RegionUtils.isOverseasRegion(context);
            String targetActionName = getTargetActionName(isOverseas);
            // The action queried depends on region, so mainland and overseas services are never
            // mixed in one result.
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(new Intent(targetActionName), 0);
            List<ResolveInfo> availableResolveInfoList = new ArrayList<>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String packageName = resolveInfo.serviceInfo.packageName;
                DFLog.d(TAG, "packageName %s", packageName);
                if (abnormalPackageName != null && abnormalPackageName.size() > 0 && abnormalPackageName.contains(packageName)) {
                    DFLog.e(TAG, "abnormal package %s", packageName);
                    continue;
                }
                // A package without the version meta-data is skipped whatever its region.
                String version = MetaDataUtils.getMetaDataInApp(context, packageName, "cn.mellator.account.android.version");
                if (TextUtils.isEmpty(version)) {
                    continue;
                }
                String region = MetaDataUtils.getMetaDataInApp(context, packageName, "cn.mellator.account.region");
                DFLog.d(TAG, "meta data region %s", region);
                // A package with no region meta-data is accepted in either region; any value other
                // than "overseas" counts as mainland.
                if (!TextUtils.isEmpty(region)) {
                    if ("overseas".equals(region)) {
                        if (!isOverseas) {
                            continue;
                        }
                    } else {
                        //default is mainland
                        if (isOverseas) {
                            continue;
                        }
                    }
                }
                availableResolveInfoList.add(resolveInfo);
            }
            List<ResolveInfo> whiteResolveInfoList = new ArrayList<>();
            for (ResolveInfo resolveInfo : availableResolveInfoList) {
                String sha1 = Util.getSha1ByPackageName(context, resolveInfo.serviceInfo.packageName);
                if (whiteSha1PackageName.contains(sha1)) {
                    DFLog.d(TAG, "sha1 white %s -- %s", resolveInfo.serviceInfo.packageName, sha1);
                    whiteResolveInfoList.add(resolveInfo);
                }
            }
            if (whiteResolveInfoList.size() == 0) {
                // With no whitelisted signature, the services signed like this app are trusted.
                String ownSha1 = Util.getSha1ByPackageName(context, context.getPackageName());
                for (ResolveInfo resolveInfo : availableResolveInfoList) {
                    // An empty own fingerprint matches nothing, so in that case the list stays
                    // empty.
                    if (!TextUtils.isEmpty(ownSha1)
                            && ownSha1.equals(Util.getSha1ByPackageName(context, resolveInfo.serviceInfo.packageName))) {
                        whiteResolveInfoList.add(resolveInfo);
                    }
                }
            }
            if (whiteResolveInfoList.size() > 0) {
                DFLog.d(TAG, "have white package");
            }
            // Only a service whose signature is trusted is bound.
            availableResolveInfoList = whiteResolveInfoList;
            // When nothing passes the filters, control falls through to return null rather than an
            // empty list.
            if (availableResolveInfoList.size() > 0) {
                if (DFLog.DEBUG) {
                    for (ResolveInfo resolveInfo : availableResolveInfoList) {
                        DFLog.d(TAG, "white package name %s", resolveInfo.serviceInfo.packageName);
                    }
                }
                Collections.sort(availableResolveInfoList, new ServiceComparable(context));
                List<Intent> availableIntents = new ArrayList<>(availableResolveInfoList.size());
                for (ResolveInfo resolveInfo : availableResolveInfoList) {
                    ComponentName componentName = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                    // Every intent carries the mainland action name, even for overseas services;
                    // the explicit component alone decides which service is bound.
                    Intent intent = new Intent("cn.mellator.account.service");
                    intent.setComponent(componentName);
                    availableIntents.add(intent);
                }
                return availableIntents;
            }
        } catch (Exception e) {
            // Any exception during lookup is logged and treated as no service found.
            DFLog.e(TAG, e, "getAllServiceIntent");
            Log.e(TAG, "find target service error!!");
        }
        return null;
    }

    @Override
    public IRule excludePackages(List<String> packageName) {
        abnormalPackageName = packageName;
        return this;
    }

    public String getTargetActionName(boolean isOverseas) {
        // false gives the mainland action, true the overseas one.
        return !isOverseas ? "cn.mellator.account.service" : "cn.mellator.account.overseas.service";
    }
}
