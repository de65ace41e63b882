/*
 * Stand-in for the recorder camera SDK's firmware info (com.fvsm.camera.iface.DevInfo): the
 * firmware package name (the key the upgrade check asks for) and its version code.
 */
package com.fvsm.camera.iface;

public class DevInfo {
    private final String versionName;
    private final int versionCode;

    public DevInfo(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
