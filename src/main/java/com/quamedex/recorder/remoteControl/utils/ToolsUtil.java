package com.quamedex.recorder.remoteControl.utils;

import com.quamedex.bases.device.Device;

/**
 * Device details sent to the servers.
 */
public class ToolsUtil {

    /**
     * The device's unique id, the same one the uploads and ad requests carry.
     */
    public static String getDeviceId() {
        return Device.INSTANCE.getUniqueId();
    }
}
