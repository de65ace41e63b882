package com.quamedex.bases.utils;

import android.os.Build;

import com.quamedex.bases.device.Device;

/**
 * The device facts the ad requests and statistics carry.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getDeviceId() {
        return Device.INSTANCE.getUniqueId();
    }

    /**
     * The maker of the device.
     */
    public static String getOemid() {
        return Build.MANUFACTURER;
    }
}
