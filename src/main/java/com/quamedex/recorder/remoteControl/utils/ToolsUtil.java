package com.quamedex.recorder.remoteControl.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quamedex.bases.device.Device;
import com.quamedex.bases.system.CurrentSystemKt;
import com.quamedex.bases.utils.AppUtils;
import com.quamedex.bases.utils.DeviceUtils;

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

    /**
     * The SIM card's ICCID; empty without a SIM card or the right to read it.
     */
    public static String getICCIDNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iccid = tm == null ? null : tm.getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static int getVerCode(Context context) {
        return AppUtils.getVerCode(context);
    }

    /**
     * The platform (model) name of the system the device runs.
     */
    public static String getPTName() {
        return CurrentSystemKt.getMSystem().platformName(null);
    }

    public static String getOemid() {
        return DeviceUtils.getOemid();
    }
}
