/*
 * Caches whether the app runs in the mainland or overseas region in a static field. The field is
 * set directly by initSetRegion or read lazily from the app meta-data key
 * cn.mellator.account.region.
 */
package cn.mellator.user.util;

import android.content.Context;

import cn.mellator.user.account.Region;

import com.quamedex.bases.utils.DFLog;

public final class RegionUtils {

    // 区域缓存: -1 未初始化, 0 国内, 1 海外
    private static int sRegion = -1;
    // 通过第三方初始化传值设置区域信息
    public static void initSetRegion(boolean isOverseas) {
        sRegion = isOverseas ? Region.OVERSEAS : Region.MAINLAND;
    }

    private static void getByMetaData(Context context) {
        String region = MetaDataUtils.getMetaDataInApp(context, "cn.mellator.account.region");
        // Only "overseas" is recognized. Any other value leaves the cache at -1, so
        // isOverseasRegion reads the meta-data again on every call and getRegion still throws.
        if ("overseas".equals(region)) {
            sRegion = Region.OVERSEAS;
        }
    }

    public static boolean isOverseasRegion(Context context){
        if (sRegion < 0) {
            getByMetaData(context);
        }
        if (sRegion >= 0) {
            return sRegion == Region.OVERSEAS;
        }
        DFLog.i("RegionUtils", "region %s", sRegion);
        return false;
    }

    public static int getRegion() {
        if (sRegion == -1) {
            throw new IllegalArgumentException("region must init first");
        }
        return sRegion;
    }
}
