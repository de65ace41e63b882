/*
 * Stand-in for the recorder camera SDK's supported-device entry (com.fvsm.camera.bean.DevFileName):
 * a firmware package and the preview and command paths the SDK opens for it.
 */
package com.fvsm.camera.bean;

public class DevFileName {
    private final String packageName;
    private final String preView;
    private final String cmd;

    public DevFileName(String packageName, String preView, String cmd) {
        this.packageName = packageName;
        this.preView = preView;
        this.cmd = cmd;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPreView() {
        return preView;
    }

    public String getCmd() {
        return cmd;
    }
}
