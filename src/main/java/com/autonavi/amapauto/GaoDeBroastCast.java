/*
 * Builds and sends explicit broadcast intents that tell the navigation app about this device's
 * camera. Three kinds of message go to it: camera details, the current connection state read from
 * DeviceConnectManager, and a switch between AR and map navigation mode. A fourth method sends a
 * camera name to a different package. The navigation-app messages all share one action and are
 * told apart by the integer KEY_TYPE extra. Every method builds a fresh Intent, so calls share no
 * state.
 */
package com.autonavi.amapauto;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.autonavi.amapauto.gdarcameraservicedemo.DeviceConnectManager;
import com.quamedex.recorder.App;
import com.quamedex.recorder.utils.LogUtils;
import com.quamedex.recorder.view.h264.Utils;

public class GaoDeBroastCast {

    private static String TAG = "GaoDeBroastCast";
    public static final String AUTONAVI_STANDARD_BROADCAST_RECV = "AUTONAVI_STANDARD_BROADCAST_RECV";
    public static final String AUTONAVI_STANDARD_BROADCAST_SEND = "AUTONAVI_STANDARD_BROADCAST_SEND";
    public static final String GAODE_PACKAGENAME = "com.autonavi.amapauto";



    /**
     * 向高德发送摄像头信息广播
     * <p>
     * "KEY_TYPE"	"0x2F74" 	Int	    12116	摄像头信息广播的type值
     * <p>
     * "productModel"	    "" 	        String	当前Android系统设备的产品型号
     * "productName" 	    "" 	        String	当前Android系统设备的产品名字
     * "cameraDisplay" 	    "" 	        String	摄像头的输出分辨率
     * "cameraName" 	    "" 	        String	摄像头名称或者型号
     * "imu" 	            "" 	        String	imu数据
     * "apkName" 	        "" 	        String	当前APK的包名
     * "serviceAction" 	    "com.autonavi.amapauto.gdarcameraservice"	String
     * 接收摄像头视频流的intent action
     */
    public static void sendCameraId2Gd(Context context) {
        LogUtils.gaodeLog(TAG, " 向高德发送广播");
        Log.d("gdar","向高德发送广播");
        Intent intent = new Intent();
        intent.setAction(AUTONAVI_STANDARD_BROADCAST_RECV);
        // The broadcast also reaches the navigation app while it is stopped. setFlags replaces any
        // flags set before it.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Setting the package limits delivery to receivers in that one application.
        intent.setPackage(GAODE_PACKAGENAME);
        //摄像头信息的type
        intent.putExtra("KEY_TYPE", 12116);
        //当前Android系统设备的产品名字
        intent.putExtra("productName", Utils.getProductName());
        //当前Android系统设备的产品型号
        intent.putExtra("productModel", Utils.getProductModel());
        //摄像头的输出分辨率
        intent.putExtra("cameraDisplay",   "960x540");
        //摄像头名称或者型号
        intent.putExtra("cameraName", "dwsm1080");

        // The imu field is always sent as an empty string.
        intent.putExtra("imu", "");
        //当前APK的包名
        intent.putExtra("apkName", App.getInstance().getPackageName());
        //接收摄像头视频流的intent action
        intent.putExtra("serviceAction", "com.autonavi.amapauto.gdarcameraservice");
        // The broadcast goes out through the caller's context, while apkName above is read from
        // the App singleton.
        context.sendBroadcast(intent);
    }

    /**
     * key类型：			    KEY_TYPE
     * Value: 				0x2F72		12114
     * 含义：Android端摄像头的状态	EXTRA_CAMERA_STATE	0:断开  1:连接
     */
    public static void sendCameraState(Context context) {
        // The state defaults to 0 (disconnected) and becomes 1 only if the manager reports a
        // connection at call time. The broadcast is a one-time snapshot, so a later change needs
        // another call.
        int state = 0;
        if (DeviceConnectManager.getInstance().isConnect()) {
            state = 1;
        }
        LogUtils.gaodeLog(TAG, "向高德发送摄像头连接状态 " + (state == 1 ? "连接" : "断开"));
        Intent intent = new Intent();
        intent.setAction(AUTONAVI_STANDARD_BROADCAST_RECV);
        intent.putExtra("KEY_TYPE", 12114);
        intent.putExtra("EXTRA_CAMERA_STATE", state);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(GAODE_PACKAGENAME);
        context.sendBroadcast(intent);
    }

    public static void sendSetArModel(Context context) {
        LogUtils.gaodeLog(TAG, "设置导航模式为AR模式");
        // Passing 1 selects AR mode; sendSetMapModel passes 0 for map mode.
        sendSetModel(context, 1);
    }

    public static void sendSetMapModel(Context context) {
        LogUtils.gaodeLog(TAG, "设置导航模式为Map模式");
        sendSetModel(context,  0);
    }

    /**
     * 设置导航模式
     * key类型	            KEY_TYPE
     * Value	            12112 =0x2F70
     * type: 1为AR模式, 0为Map模式
     */
    private static void sendSetModel(Context context, int type) {
        Intent intent = new Intent();
        intent.setAction(AUTONAVI_STANDARD_BROADCAST_RECV);
        intent.putExtra("KEY_TYPE", 12112);
        //巡航的导航类型
        intent.putExtra("EXTRA_CRUISE_TYPE", type);
        //巡航时的引导模式
        intent.putExtra("EXTRA_NAVI_TYPE", type);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(GAODE_PACKAGENAME);
        context.sendBroadcast(intent);
    }

    /**
     * Sends through the App singleton instead of a passed Context. It uses its own action and
     * target package and carries no KEY_TYPE. It also sets no FLAG_INCLUDE_STOPPED_PACKAGES, so by
     * Android's default a stopped target package does not receive it.
     */
    public static void sendCameraId2Socal(){
        Intent intent = new Intent();
        intent.setAction("SOCAL_AUTO_STANDARD_BROADCAST_SEND");
        intent.putExtra("cameraName", "dwsm1080");
        intent.setPackage("com.socol");
        App.getInstance().sendBroadcast(intent);
    }

}
