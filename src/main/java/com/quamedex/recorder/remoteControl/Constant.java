/*
 * Holds fixed intent action strings, USB id numbers and one code string for the remote-control
 * side. The code here has no logic. Each action value must match, character for character, the
 * action that the other side sends or registers for, or the broadcast is never matched.
 */
package com.quamedex.recorder.remoteControl;

public class Constant {
    /**
     * Action strings come in two families of prefixes, unisound and dofundvr, plus a few bare
     * uppercase names. The YZS_ field prefix is used for both families.
     */
    public static class Action {
        public static final String SOCAL_AUTO_STANDARD_BROADCAST_SEND = "SOCAL_AUTO_STANDARD_BROADCAST_SEND";
        /**
         * The field name lacks the _SEND suffix that its value carries. It pairs with the _RECV
         * value below for the two directions.
         */
        public static final String AUTONAVI_STANDARD_BROADCAST = "AUTONAVI_STANDARD_BROADCAST_SEND";
        public static final String AUTONAVI_STANDARD_BROADCAST_RECV = "AUTONAVI_STANDARD_BROADCAST_RECV";
        public static final String YZS_DO_WAKEUP = "com.unisound.intent.action.DO_WAKEUP";
        public static final String YZS_DO_SLEEP = "com.unisound.intent.action.DO_SLEEP";
        /**
         * Unlike YZS_ACC_OFF, this value ends in _QUAMEDEX, so the two are not a symmetric pair.
         */
        public static final String YZS_ACC_ON = "com.unisound.intent.action.ACC_ON_QUAMEDEX";
        public static final String YZS_ACC_OFF = "com.unisound.intent.action.ACC_OFF";
        public static final String YZS_NET_WK = "com.unisound.intent.action.NET_WK";
        public static final String YZS_NET_MSG = "com.unisound.intent.action.NET_MSG";
        public static final String YZS_DO_SHUTDOWN = "com.unisound.intent.action.DO_SHUTDOWN";
        /**
         * From here the YZS_ fields carry dofundvr action values, not unisound ones.
         */
        public static final String YZS_DO_VOICE_CAMERA = "com.dofundvr.intent.action.DO_VOICE_CAMERA";
        public static final String YZS_DO_HW_CAMERA = "com.dofundvr.intent.action.DO_HW_CAMERA";
        public static final String YZS_DO_HW_CAMERA_RESULT = "com.dofundvr.intent.action.DO_HW_CAMERA_RESULT";
        public static final String YZS_DO_COLLISION = "com.dofundvr.intent.action.DO_COLLISION";
        public static final String YZS_DO_VIDEO_LOCK = "com.dofundvr.intent.action.DO_VIDEO_LOCK";
        public static final String YZS_DO_FILEUPLOAD = "com.dofundvr.intent.action.DO_FILEUPLOAD";
        public static final String YZS_DO_FILEUPLOADFAIL = "com.dofundvr.intent.action.DO_FILEUPLOAD_FAIL";
        public static final String YZS_DO_OPEN_RECORDING = "com.dofundvr.intent.action.DO_OPEN_RECORDING";
        public static final String YZS_DO_OFF_RECORDING = "com.dofundvr.intent.action.DO_OFF_RECORDING";
        public static final String RECORDER_SWITCH_BEHIND = "com.dofundvr.intent.action.DO_SWITCH_BEHIND";
        public static final String RECORDER_SWITCH_FRONT = "com.dofundvr.intent.action.DO_SWITCH_FRONT";
        /**
         * These two ints sit in Action but are not action strings. They are plain decimal numbers.
         */
        public static final int VENDORID = 2385;
        public static final int PRODUCTID = 5734;
    }

    /**
     * Kept as a String so the leading zero in "0900" is preserved. As an int it would become 900.
     */
    public static final String OFFICIAL_PHOTO_TAKING="0900";
}
