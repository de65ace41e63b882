package com.quamedex.bases.upgrade;

import android.app.Application;

/**
 * The upgrade library's entry: it keeps the application its checks run with.
 */
public final class UpgradeManager {

    private static final UpgradeManager INSTANCE = new UpgradeManager();

    private Application mApplication;

    private UpgradeManager() {
    }

    public static UpgradeManager get() {
        return INSTANCE;
    }

    public void init(Application application) {
        mApplication = application;
    }
}
