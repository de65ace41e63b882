/*
 * Groups fixed strings and ints by purpose: server endpoint URLs, app keys and preference names,
 * recorder screen sizes with intent actions and message codes, and server response codes. All
 * members are compile-time constants inside inner classes, so they are read as AppConstant.X.NAME
 * without creating any instance.
 */
package com.quamedex.recorder.remoteControl.utils;

public class AppConstant {


    /**
     * 官方接口
     */
    public class OfficialApi {
        public static final String UPDATE_APP_URL= "http://api.vendor.example" ;//远程升级获取地址

        public static final String QRCODE_URL = "http://api.vendor.example/server/json/appConfigGet";//二维码信息

        public static final String GET_DVR_AUDIO_URL = "http://api.vendor.example/plat/base/info/serverUrl";//声音信息

        public static final String GET_DVR_ACTIVATION_CODE_URL = "http://api.vendor.example/server/json/saveRecorderActionInfo";//激活码信息

        /**
         * The URL ends with a slash, so it reads as a base path that callers add a further segment
         * to.
         */
        public static final String GET_REMOTE_CONTROL_CODE_URL = "http://api.vendor.example/plat/base/info/polling/public/";//远程控制信息

        public static final String UPLOAD_REMOTE_CONTROL_CODE_URL = "http://media.vendor.example/recorder/api/media/uploadFile";//上传远程查询的照片

        public static final String POST_NOT_CAMREA_URL = "http://media.vendor.example/recorder/api/media/notrecorder";//未录像的图片
    }

        /**
         * 其他静态类
         */
        public class Other {
        public static final String APPID = "YOUR_APP_ID";
        public static final String APPSECERT = "YOUR_APP_SECRET";
        /**
         * These two hold key names, not values, so the stored data depends on these exact strings.
         */
        public static final String LAUNCHSERVICENUMBEROFTIME = "LaunchServiceTime";
        public static final String WECHATBINDINGSTATUS = "WechatBingdingStatus";
        /**
         * Same text as the boot action that BootBroadcastReceiver compares against.
         */
        public static final String BORADCAST_BOOT_COMPLETED ="android.intent.action.BOOT_COMPLETED";
    }

    public class SetRecorder {
        /**
         * Pixel sizes used for layout. Width and height come in pairs per screen type, apart from
         * SETIMG_SHU_SCREEN_HEIGHT, which has no width.
         */
        public static final  int SETIMG_SHU_SCREEN_HEIGHT =442;
        public static final  int TS8_SHU_SCREEN_WIDTH =768;
        public static final  int TS8_SHU_SCREEN_HEIGHT =880;
        public static final  int SHU_SCREEN_WIDTH =768;
        public static final  int SHU_SCREEN_HEIGHT=864;
        public static final String UPDATA_DOWNLOAD_STAUTE="com.dofundvr.action.download.updateUI";
        public static final String UPDATA_DOWNLOAD_STAUTE_AUDIO="com.dofundvr.action.download.updateAudioUI";
        public static final String ACTION_SET_DOG_SWITCH="action_set_dog_switch";
        public static final String ACTION_SET_DOG_UPDATE="action_set_dog_update";
        public static final String ACTION_FORMAT_TF="action_format_tf";
        /**
         * FORMAT_TF_SUCCESS, DEVICE_ATTACHED_IN and DEVICE_DETACHED_OUT are 256, 257 and 258.
         * Being distinct lets a receiver of these codes tell the three apart.
         */
        public static final int FORMAT_TF_SUCCESS=256;
        public static final String ACTION_SET_AUDIO_SWITCH="action_set_audio_switch";
        public static final String ACTION_SET_RECORD_NOTIFIY="action_set_record_notify";

        public static final int DEVICE_ATTACHED_IN=257;
        public static final int DEVICE_DETACHED_OUT=258;
    }



    //响应码
    public class CODE {
        /**
         * Response codes are compared as strings, so a match must include the letters and leading
         * zeros.
         */
        public static final String CD000001="CD000001";//成功
        public static final String CD001004="CD001004";//没有设备码
        public static final String CD001011="CD001011";//没有激活码

        public static final String CD005204="CD005204";//添加成功
        public static final String CD005205="CD005205";//添加失败

    }
}
