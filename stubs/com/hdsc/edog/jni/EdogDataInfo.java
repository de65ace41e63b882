/*
 * Stand-in for the speed-camera warner's data record (com.hdsc.edog.jni.EdogDataInfo): the next
 * speed-limit section and the alarm in front.
 */
package com.hdsc.edog.jni;

import java.io.Serializable;

public class EdogDataInfo implements Serializable {
    /** metres to the speed-limit section */
    public int mBlockSpace;
    public int mBlockSpeed;
    public int mAlarmType;
    public int mSpeedLimit;
    /** metres to the alarm */
    public int mDistance;
    public boolean mIsAlarm;

    public boolean ismIsAlarm() {
        return mIsAlarm;
    }
}
