/*
 * Stand-in for Tencent Bugly's upgrade listener (com.tencent.bugly.beta.upgrade.UpgradeStateListener);
 * the flag is true when the user asked for the check.
 */
package com.tencent.bugly.beta.upgrade;

public interface UpgradeStateListener {
    void onUpgradeFailed(boolean isManual);

    void onUpgradeSuccess(boolean isManual);

    void onUpgradeNoVersion(boolean isManual);

    void onUpgrading(boolean isManual);

    void onDownloadCompleted(boolean isManual);
}
