/*
 * Stores app settings as key-value pairs in one private SharedPreferences file named by FILE_NAME.
 * Each typed getter or setter pairs a fixed key constant with getData or saveData, which pick the
 * matching SharedPreferences call from the runtime simple class name of the default or the value.
 * A getter's default is returned while its key has never been written, so a key has to be read and
 * written with the same value type. saveData commits synchronously before it returns.
 */
package com.quamedex.recorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.quamedex.recorder.App;

/**
 * @Description: SharedPreferences封装
 */
public class SharedPreferencesUtil {
    //文件名称
    public final static String FILE_NAME = "save_file_name";
    public static final String SWITCH_SNAPSHOT = "switch_snapshot";
    public static final String SOUND_MODEL = "sound_model";
    //预览模式
    public static final String PREVIEW_MODEL = "preview_model";
    //临时的usb路径
    public static final String TEMPORARY_USB_PATH = "temporary_usb_path";
    //表示adas报警是否播放
    public final static String ADAS_TOGGLE = "adas_toggle";
    //表示电子狗播放是否开启
    public static final String EDOG_DATEPLAY_ENABLE = "edog_dataplay_enable";
    //表示adas传感器
    public final static String ADAS_SENSOR = "adas_sensor";
    //表示adas key
    private final static String ADAS_KEY = "adas_key";
    //表示adas imei
    private final static String ADAS_IMEI = "adas_imei";
    //表示adas语音类型
    public final static String ADAS_VOICE_TYPE = "adas_voice_type";
    public final static String ADAS_SOUND_SWITCH = "adas_sound_switch";
    public final static String ADAS_FCW_ENABLE = "fcw_enable";
    public static final String ADAS_STG_ENABLE = "stg_enable";
    public static final String ADAS_LDW_ENABLE = "ldw_enable";
    public final static String ADAS_FCW_MIN_VELOCITY = "fcw_min_velocity";
    public final static String ADAS_LDW_MIN_VELOCITY = "ldw_min_velocity";
    private final static String CLOUND_VOICE = "clound_voice";
    public final static String CLOUND_LOCK = "clound_lock";
    public final static String CLOUND_DIALOG_TYPE = "clound_dialog_type";
    public final static String CLOUND_DETAIL = "clound_detail";
    public final static String CLOSE_CLOUND_DIALOG = "close_clound_dialog";
    public static final String USB_PATH = "usb_path";
    public static final String LAST_SUCCESS_OPEN_DEVICE_VERSION = "last_success_open_device_version";
    public static final String IS_DEV_UPGRADE = "is_dev_upgrade";
    //电子狗主界面按钮开关
    public static final String EDOG_SHOW_SWITCH = "edog_show_switch";
    //电子狗设置页面的开关
    public static final String EDOG_SWITCH = "edog_switch";
    //电子狗超速语音播报开关
    public static final String EDOG_SPEEDING_ALARM = "edog_speeding_alarm";
    //电子狗红绿灯语音播报开关
    public static final String EDOG_RED_LIGHT = "edog_red_light";
    //电子狗固定摄像头播报开关
    public static final String EDOG_FIXED_ALARM_POINT = "edog_fixed_alarm_point";
    //电子狗安全播报开关
    public static final String EDOG_SECURITY_INFO = "edog_security_info";
    //表示adas播放回控
    private final static String ADAS_BACK_PLAY = "ADAS_BACK_PLAY";
    private static final String EDOG_BACK_PLAY = "EDOG_BACK_PLAY";
    //表示电子狗播放回控
    private static final String EDOG_PLAY_BACK = "EDOG_PLAY_BACK";
    //AR是否第一次打开
    public static final String IS_FIRST_OPEN_AR = "is_first_open_ar";
    //记录开机自启动开关
    private static final String IS_AUTO_OPEN = "is_auto_open";

    //app 升级 渠道
    private static final String UPGRADE_APP_CHANNEL = "upgrade_app_channel";

    /**
     * 获取云端语音状态
     */
    public static boolean getCloundVoice(Context mContext) {
        // Defaults to true when nothing has been saved, while the other cloud flags below default
        // to false.
        return (boolean) getData(mContext, CLOUND_VOICE, true);
    }

    public static boolean getCloundLock(Context mContext) {
        return (boolean) getData(mContext, CLOUND_LOCK, false);
    }

    public static void setCloundVoice(Context mContext, boolean type) {
        saveData(mContext, CLOUND_VOICE, type);
    }

    public static void setCloundLock(Context mContext, boolean type) {
        saveData(mContext, CLOUND_LOCK, type);
    }

    public static boolean getCloseCloundDialog(Context mContext) {
        return (boolean) getData(mContext, CLOSE_CLOUND_DIALOG, false);
    }

    public static void setCloseCloundDialog(Context mContext, boolean type) {
        saveData(mContext, CLOSE_CLOUND_DIALOG, type);
    }

    /**
     * This value is stored and read as a boolean through its getter and setter, defaulting to
     * false.
     */
    public static boolean getCloundDialogType(Context mContext) {
        return (boolean) getData(mContext, CLOUND_DIALOG_TYPE, false);
    }

    public static void setCloundDetail(Context mContext, String detail) {
        saveData(mContext, CLOUND_DETAIL, detail);
    }

    public static String getCloundDetail(Context mContext) {
        // Returns the empty string when no detail has been saved, so callers get a String to work
        // with rather than null.
        return (String) getData(mContext, CLOUND_DETAIL, "");
    }

    public static void setCloundDialogType(Context mContext, boolean type) {
        saveData(mContext, CLOUND_DIALOG_TYPE, type);
    }

    /**
     * The FCW, STG and LDW enable flags all default to true, so each counts as on until it is
     * explicitly saved as false.
     */
    public static boolean getFcwEnable(Context mContext) {
        return (boolean) getData(mContext, ADAS_FCW_ENABLE, true);
    }

    public static boolean getStgEnable(Context mContext) {
        return (boolean) getData(mContext, ADAS_STG_ENABLE, true);
    }

    public static boolean getLdwEnable(Context mContext) {
        return (boolean) getData(mContext, ADAS_LDW_ENABLE, true);
    }

    /**
     * Minimum velocities read as 0 when unset; the Integer default makes getData use getInt, so
     * these keys must be saved as ints.
     */
    public static int getFcwMinVelocity(Context mContext) {
        return (int) getData(mContext, ADAS_FCW_MIN_VELOCITY, 0);
    }

    public static int getLdwMinVelocity(Context mContext) {
        return (int) getData(mContext, ADAS_LDW_MIN_VELOCITY, 0);
    }

    /**
     * Defaults to false, while the ADAS voice-type and sound flags default to true.
     */
    public static boolean getAdasToggle(Context mContext) {
        return (boolean) getData(mContext, ADAS_TOGGLE, false);
    }

    public static boolean getAdasVoiceType(Context mContext) {
        return (boolean) getData(mContext, ADAS_VOICE_TYPE, true);
    }

    public static void setAdasToggle(Context mContext, boolean enable) {
        saveData(mContext, ADAS_TOGGLE, enable);
    }

    public static boolean getEdogDataPlayEnable(Context mContext) {
        return (boolean) getData(mContext, EDOG_DATEPLAY_ENABLE, true);
    }

    public static void setEdogDataPlay(Context mContext, boolean enable) {
        saveData(mContext, EDOG_DATEPLAY_ENABLE, enable);
    }

    /**
     * Reads as 0 when no sensor has been stored.
     */
    public static int getAdasSensor(Context mContext) {
        return (int) getData(mContext, ADAS_SENSOR, 0);
    }

    public static boolean getAdasSound(Context mContext) {
        return (boolean) getData(mContext, ADAS_SOUND_SWITCH, true);
    }

    public static void setFcwEnable(Context mContext, boolean enable) {
        saveData(mContext, ADAS_FCW_ENABLE, enable);
    }

    public static void setStgEnable(Context mContext, boolean enable) {
        saveData(mContext, ADAS_STG_ENABLE, enable);
    }

    public static void setLdwEnable(Context mContext, boolean enable) {
        saveData(mContext, ADAS_LDW_ENABLE, enable);
    }

    public static void setFcwMinVelocity(Context mContext, int velocity) {
        saveData(mContext, ADAS_FCW_MIN_VELOCITY, velocity);
    }

    public static void setLdwMinVelocity(Context mContext, int velocity) {
        saveData(mContext, ADAS_LDW_MIN_VELOCITY, velocity);
    }

    public static void setAdasSensor(Context mContext, int sensor) {
        saveData(mContext, ADAS_SENSOR, sensor);
    }

    public static void setAdasVoiceType(Context mContext, boolean type) {
        saveData(mContext, ADAS_VOICE_TYPE, type);
    }

    public static void setAdasSound(Context mContext, boolean sound) {
        saveData(mContext, ADAS_SOUND_SWITCH, sound);
    }

    /**
     * 保存数据
     */
    public static void saveData(Context mContext, String key, Object data) {
        // Chooses the editor call from the runtime simple class name; primitives arrive autoboxed,
        // e.g. saveData(ctx, SOUND_MODEL, 1) sees "Integer" and calls putInt. A null data throws
        // here before anything is written.
        String type = data.getClass().getSimpleName();
        SharedPreferences share = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();

        // A value of any other type, e.g. a Double, matches no branch, so nothing is put and the
        // commit below writes no change.
        if ("Integer".equals(type)) {
            edit.putInt(key, (Integer) data);
        } else if ("Boolean".equals(type)) {
            edit.putBoolean(key, (Boolean) data);
        } else if ("String".equals(type)) {
            edit.putString(key, (String) data);
        } else if ("Float".equals(type)) {
            edit.putFloat(key, (Float) data);
        } else if ("Long".equals(type)) {
            edit.putLong(key, (Long) data);
        }

        // commit writes to disk synchronously and returns a success flag, which is not checked
        // here.
        edit.commit();
    }

    /**
     * 获取保存数据
     */
    public static Object getData(Context mContext, String key, Object defValue) {
        // The default's runtime type decides which getter runs, so it must match the type the key
        // was saved with; SharedPreferences throws ClassCastException otherwise, e.g. when an int
        // key is read with a Boolean default.
        String type = defValue.getClass().getSimpleName();
        // Opens FILE_NAME through the App instance's context, the same app-private file that
        // saveData writes through the caller's context.
        SharedPreferences share = App.getInstance().getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        if ("Integer".equals(type)) {
            return share.getInt(key, (Integer) defValue);
        } else if ("Boolean".equals(type)) {
            return share.getBoolean(key, (Boolean) defValue);
        } else if ("String".equals(type)) {
            return share.getString(key, (String) defValue);
        } else if ("Float".equals(type)) {
            return share.getFloat(key, (Float) defValue);
        } else if ("Long".equals(type)) {
            return share.getLong(key, (Long) defValue);
        }
        // Reached only for a default whose type is none of the five handled ones.
        return null;
    }

    /**
     * The EDOG main-button and settings switches live under separate keys, and both default to
     * false.
     */
    public static boolean getEdogMainBtnToggle(Context context) {
        return (boolean) getData(context, EDOG_SHOW_SWITCH, false);
    }


    public static void setEdogMainBtnToggle(Context context, boolean enable) {
        saveData(context, EDOG_SHOW_SWITCH, enable);
    }

    public static boolean getEdogSettingBtnToggle(Context context) {
        return (boolean) getData(context, EDOG_SWITCH, false);
    }


    public static void setEdogSettingBtnToggle(Context context, boolean enable) {
        saveData(context, EDOG_SWITCH, enable);
    }


    public static String getLastUsbPath(Context context) {
        // Returns "" when no USB path has been saved.
        return (String) getData(context, USB_PATH, "");
    }

    public static void setLastUsbPath(Context context, String usbPath) {
        saveData(context, USB_PATH, usbPath);
    }

    public static Integer getSoundModel(Context context) {
        // The default is computed on every call from the device brand, so an unset value reads 1
        // on one brand and 0 on all others; once a mode is saved, the stored int is returned
        // instead.
        return (Integer) getData(context, SOUND_MODEL, getDefaultSoundModel());
    }


    public static void setSoundModel(Context context, int mode) {
        saveData(context, SOUND_MODEL, mode);
    }

    private static int getDefaultSoundModel() {
        // Compares Build.BRAND case-sensitively against one literal: a match gives 1 and anything
        // else gives 0.
        if (Build.BRAND.equals("Allwinner")) {
            return 1;
        } else {
            return 0;
        }
    }

    public static String getAdasImei(Context context) {
        return (String) getData(context, ADAS_IMEI, "");
    }

    public static void setAdasImei(Context context, String imei) {
        saveData(context, ADAS_IMEI, imei);
    }

    public static String getAdasKey(Context context) {
        return (String) getData(context, ADAS_KEY, "");
    }

    public static void setAdasKey(Context context, String key) {
        saveData(context, ADAS_KEY, key);
    }

    public static String getLastDevVersion(Context context) {
        // The default is the four-character string "null", not a null reference, so callers
        // checking for "never set" must compare against that literal.
        return (String) getData(context, LAST_SUCCESS_OPEN_DEVICE_VERSION, "null");
    }

    public static void setLastDevVersion(Context context, String version) {
        saveData(context, LAST_SUCCESS_OPEN_DEVICE_VERSION, version);
    }

    public static boolean isDevUpgrade(Context context) {
        return (boolean) getData(context, IS_DEV_UPGRADE, false);
    }

    public static void setDevUpgrade(Context context, boolean isUpgrade) {
        saveData(context, IS_DEV_UPGRADE, isUpgrade);
    }

    public static boolean getAdasBackPlay(Context mContext) {
        // The ADAS and EDOG back-play flags both default to true.
        return (boolean) getData(mContext, ADAS_BACK_PLAY, true);
    }

    public static void setAdasBackPlay(Context mContext, boolean enable) {
        saveData(mContext, ADAS_BACK_PLAY, enable);
    }

    public static boolean getEdogBackPlay(Context mContext) {
        // Reads EDOG_PLAY_BACK, the same key that setEdogBackPlay writes.
        return (boolean) getData(mContext, EDOG_PLAY_BACK, true);
    }

    public static void setEdogBackPlay(Context mContext, boolean enable) {
        saveData(mContext, EDOG_PLAY_BACK, enable);
    }

    public static boolean isFirstOpenAr(Context mContext) {
        // Defaults to true, so every read before the first save reports a first open.
        return (boolean) getData(mContext, IS_FIRST_OPEN_AR, true);
    }

    public static void setFirstOpenAr(Context mContext, boolean isFirst) {
        saveData(mContext, IS_FIRST_OPEN_AR, isFirst);
    }

    public static boolean isAutoOpen(Context mContext){
        return (boolean) getData(mContext, IS_AUTO_OPEN, false);
    }

    public static void setAutoOpen(Context mContext, boolean isFirst) {
        saveData(mContext, IS_AUTO_OPEN, isFirst);
    }

    public static Integer getAppUpgradeChannel(Context mContext){
        // An unset channel reads as 2; the Integer default means the value is read with getInt.
        return (Integer) getData(mContext, UPGRADE_APP_CHANNEL, 2);
    }

    public static void setAppUpgradeChannel(Context mContext, Integer channel){
        // A null channel throws in saveData when it calls getClass, and nothing is saved.
        saveData(mContext, UPGRADE_APP_CHANNEL, channel);
    }
    /**
     * Opens any named private preferences file directly, outside FILE_NAME and the typed helpers
     * above.
     */
    public static SharedPreferences getSharedPreferences(Context context,String name){
        return context.getSharedPreferences(name,Context.MODE_PRIVATE);
    }
}
