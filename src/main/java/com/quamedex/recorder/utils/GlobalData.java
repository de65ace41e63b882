package com.quamedex.recorder.utils;

/**
 * Process-wide state that the service writes and the debug screen shows.
 */
public class GlobalData {
    /**
     * Whether the service found the storage permission on its last init.
     */
    public static boolean isHavePermission = false;
    /**
     * Outcome of the last camera time sync, as shown on the debug screen.
     */
    public static String syncTimeLog = "";
    /**
     * Time of the last GPS fix in milliseconds, or -1 while none has arrived.
     */
    public static long gpsTime = -1;
}
