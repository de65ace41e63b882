/*
 * Resolves the services that answer the "cn.mellator.account.service" action and turns a filtered,
 * sorted subset of them into explicit intents. getAllServiceIntent first keeps packages whose
 * application metadata bundle is non-null, then keeps those whose Util.getSha1ByPackageName value
 * appears in the fixed list, and falls back to packages whose value equals this app's own when
 * none match. The survivors are ordered by ServiceComparable and each becomes an intent with the
 * same action and an explicit component. Both getTargetServiceIntent overloads pick from this list
 * by position, and every call queries the package manager again.
 */
package cn.mellator.user.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mellator.user.util.ServiceComparable;
import cn.mellator.user.util.Util;

import com.quamedex.bases.utils.DFLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BindServiceRule implements IRule {

    private static final String TAG = "ServiceRule";

    /**
     * Compared by exact string equality with Util.getSha1ByPackageName results, so entries must be
     * written in the same form that helper returns.
     */
    private static final List<String> whiteSha1PackageName = Arrays.asList(
            "F1:A5:4A:3F:02:4A:8D:1B:74:D1:FF:1F:74:D3:BE:66:ED:79:31:2E",
            "40:9D:30:5D:6B:B9:D9:10:8C:48:17:9E:5E:05:64:1C:A2:9B:9C:D0",
            "17:6F:F1:C5:6C:7E:E5:D2:E8:7D:D0:9A:24:CF:FD:FE:0A:D3:54:0C",
            "CE:B2:42:88:A1:73:64:C5:33:A3:CB:79:08:24:6D:6B:9C:AD:7A:D0",
            "23:4E:BC:5B:D4:E8:F9:02:7E:3A:D9:0F:AB:84:02:57:B2:61:7B:EA",
            "8C:74:41:31:AA:2B:35:0F:8B:27:C8:29:6D:BE:F5:EE:86:07:11:D6",
            "79:09:E7:A0:33:F0:6A:D0:E1:FF:CA:53:11:90:31:7A:D0:47:FA:6C"
    );

    @Override
    public Intent getTargetServiceIntent(Context context) {
        // Defaults to the first entry of the sorted, trusted list.
        return getTargetServiceIntent(context,0);
    }

    @Override
    public Intent getTargetServiceIntent(Context context, int index) {
        List<Intent> allServiceIntent = getAllServiceIntent(context);
        DFLog.d(TAG,"target service index %s",index);
        // An index at or past the list size, or a null list when nothing qualifies, yields null
        // instead of an exception; for example, with two survivors, index 2 returns null.
        if (allServiceIntent != null&&allServiceIntent.size() > index){
            return allServiceIntent.get(index);
        }
        return null;
    }

    @Override
    public List<Intent> getAllServiceIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("cn.mellator.account.service");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0);
        List<ResolveInfo> matchResolves = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.serviceInfo.packageName;
            DFLog.d(TAG,"packageName %s",packageName);
            try {
                // A package removed between the query and this lookup throws NameNotFoundException
                // and is dropped from the candidates.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                // Only the presence of application metadata counts here; its contents are not
                // read.
                if (bundle != null){
                    matchResolves.add(resolveInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        List<ResolveInfo> whiteResolves = new ArrayList<>();
        for (ResolveInfo matchResolve : matchResolves) {
            String packageName = matchResolve.serviceInfo.packageName;
            String sha1ByPackageName = Util.getSha1ByPackageName(context, packageName);
            if (whiteSha1PackageName.contains(sha1ByPackageName)){
                DFLog.d(TAG,"sha1 white %s -- %s",packageName,sha1ByPackageName);
                whiteResolves.add(matchResolve);
            }
        }
        if (whiteResolves.size() == 0){
            // 否则信任与本应用同签名的服务
            String ownSha1 = Util.getSha1ByPackageName(context, context.getPackageName());
            for (ResolveInfo matchResolve : matchResolves) {
                // An empty own value disables this fallback, so nothing is added and the method
                // returns null.
                if (!TextUtils.isEmpty(ownSha1)&&
                        ownSha1.equals(Util.getSha1ByPackageName(context, matchResolve.serviceInfo.packageName))){
                    whiteResolves.add(matchResolve);
                }
            }
        }
        if (whiteResolves.size() > 0){
            DFLog.d(TAG,"存在白名单");
        }
        // 只绑定签名可信的服务
        matchResolves = whiteResolves;
        // A null return, not an empty list, signals that no service passed either check, so
        // callers must null-check.
        if (matchResolves.size() > 0){
            if (DFLog.DEBUG) {
                for (ResolveInfo matchResolve : matchResolves) {

                    DFLog.d(TAG,"符合条件包名 %s",matchResolve.serviceInfo.packageName
                    );
                }
            }
            // Sorting happens after filtering, so the index passed to getTargetServiceIntent
            // refers to positions in this sorted, trusted list.
            Collections.sort(matchResolves,new ServiceComparable(context));
            List<Intent> intents = new ArrayList<>(matchResolves.size());
            for (ResolveInfo resolveInfo : matchResolves) {
                ComponentName componentName = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                // The intent keeps the action and adds an explicit component, so bindService
                // targets exactly this package and class.
                intents.add(new Intent("cn.mellator.account.service").setComponent(componentName));
            }
            return intents;
        }else {
            return null;
        }
    }
}
