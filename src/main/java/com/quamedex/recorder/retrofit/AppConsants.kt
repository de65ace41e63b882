/*
 * Holds string constants for network endpoints and app settings. BaseURL has the base hosts,
 * RT_URL has relative paths that resolve against the Retrofit base URL, OfficialApi has absolute
 * URLs, and Other has keys and identifiers. DefaultHttpFactory reads BaseURL.GET_FIREWARE_LIST as
 * its base URL. RemoteControlService writes several RT_URL paths out as literals instead of
 * referencing them, so editing a path here does not change those requests.
 */
package com.quamedex.recorder.retrofit

object AppConsants {

    object BaseURL {
        /**
         * These are val rather than const. Each ends with a slash, which Retrofit requires of a
         * base URL so relative paths such as those in RT_URL append after it.
         */
        val CARDOOR_CN = "https://recorder.vendor.example/"
        val CARDOOR_TEST = "http://recorder.test.vendor.example/"
        /**
         * Same value as CARDOOR_CN. Changing it moves the base URL of every Retrofit instance
         * built from DefaultHttpFactory.
         */
        val GET_FIREWARE_LIST = CARDOOR_CN
    }

    /**
     * Retrofit URL路径
     */
    object RT_URL {
        //获取二维码
        const val QRCODE_URL = "recorder/api/plat/base/info/appConfigGet"
        //上报激活信息
        const val GET_DVR_ACTIVATION_CODE_URL = "recorder/api/info/saveRecorderActionInfo"


        //上传文件
        const val PSOT_SHARDING_UPLOAD = "recorder/api/drive/shardingUpload"
        const val PSOT_MERGE_FILE = "recorder/api/drive/mergeFile"
        const val POST_PHOTO_FILE = "recorder/api/drive/upload"
        const val GET_UPLOAD_NAME  =  "recorder/api/drive/file/uploaded"
        const val GET_CLOUND_DETAIL =  "recorder/api/drive/info"
    }

    /**
     * 官方URL路径
     */
    object OfficialApi {
        //检查应用更新
        const val UPDATE_APP_URL = "http://rcapi.vendor.example"
        //获取二维码
        const val QRCODE_URL = "http://rcapi.vendor.example/server/json/appConfigGet"
        //获取远程控制的验证码
        const val GET_REMOTE_CONTROL_CODE_URL = "http://rcapi.vendor.example/plat/base/info/polling/public/"
        //上报激活信息
        const val GET_DVR_ACTIVATION_CODE_URL = "http://rcapi.vendor.example/server/json/saveRecorderActionInfo"
        //获取记录仪的音量开关
        const val GET_DVR_AUDIO_URL = "http://rcapi.vendor.example/plat/base/info/serverUrl"
        //上报通知
        const val POST_NOT_CAMREA_URL = "http://203.0.113.10:79/media/notrecorder"
        //上传
        const val UPLOAD_REMOTE_CONTROL_CODE_URL = "http://203.0.113.10:79/media/uploadFile"


    }

    /**
     * 其他
     */
    object Other {
        const val LAUNCHSERVICENUMBEROFTIME = "LaunchServiceTime"
        /**
         * 微信绑定状态
         */
        const val WECHATBINDINGSTATUS = "WechatBingdingStatus"

        /**
         * 开机广播
         */
        const val BORADCAST_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED"
        /**
         * 应用的APPID
         */
        const val APPID = "YOUR_APP_ID"
        /**
         * 应用的APPSECERT
         */
        const val APPSECERT = "YOUR_APP_SECRET"
    }



}
