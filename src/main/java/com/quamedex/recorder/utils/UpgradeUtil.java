/*
 * Starts and stops upgrade checks through the upgrade library. start builds a CommonChecker whose
 * strategy id is Utils.getChannel() and passes it, with the silent flag and an optional listener,
 * to UpgradeCheckHelper.check. The returned session can later be passed to stopUpgradeSession,
 * which ignores null.
 */
package com.quamedex.recorder.utils;

import com.quamedex.bases.upgrade.ResultListener;
import com.quamedex.bases.upgrade.UpgradeManager;
import com.quamedex.bases.upgrade.UpgradeSession;
import com.quamedex.bases.upgrade.impl.universal.CommonChecker;
import com.quamedex.bases.upgrade.impl.universal.UpgradeCheckHelper;

public class UpgradeUtil {

    public static UpgradeSession start(boolean isSilentCheck) {
        return start(isSilentCheck, null);
    }

    public static UpgradeSession start(boolean isSilentCheck, ResultListener iResultListener) {
        UpgradeSession session = UpgradeCheckHelper.check(isSilentCheck,
                new CommonChecker.Builder().strategyId(Utils.getChannel()).build(),
                iResultListener);
        return session;
    }

    public static void stopUpgradeSession(UpgradeSession session) {
        if (session != null) {
            UpgradeManager.get().stopSession(session);
        }
    }


}
