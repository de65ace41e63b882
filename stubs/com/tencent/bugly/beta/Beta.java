/*
 * Stand-in for Tencent Bugly's upgrade checker (com.tencent.bugly.beta.Beta): there is never a new
 * version, so checkUpgrade tells the listener so and getUpgradeInfo has nothing.
 */
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

public class Beta {
    public static boolean autoCheckUpgrade = true;
    public static UpgradeStateListener upgradeStateListener;

    /** A check the user asked for. */
    public static void checkUpgrade() {
        UpgradeStateListener l = upgradeStateListener;
        if (l != null) {
            l.onUpgradeNoVersion(true);
        }
    }

    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }
}
