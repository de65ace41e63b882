/*
 * Stand-in for the ADAS (driver assistance) engine (com.adasplus.adas.Adas). Its licence check
 * always refuses: init keeps the device code in mImei (the app reads it by reflection) and answers
 * false, so ADAS stays off.
 */
package com.adasplus.adas;

public class Adas {
    private String mImei;

    /** Checks the licence key for this device code; the stand-in refuses every key. */
    public boolean init(String imei, String key) {
        mImei = imei;
        return false;
    }
}
