/*
 * Application set-up that runs its initialisation only in the process named after the package.
 * That process starts logging, crash reporting and upgrade checks, the foreground and AIDL
 * services, the recording SDK and HTTP helpers. It registers EMQHelper with MessageDeliver and may
 * start the Tuzhi service from stored toggles. A USB camera event of -9 calls the ErrorCallback an
 * activity registered and then kills the process. Upgrade events from Beta are forwarded to one
 * static listener set through setOnUpgradeListener, and the static instance is available through
 * getInstance once onCreate has run.
 */
package com.quamedex.recorder;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.mellator.recorder_sdk.RecorderUtils;

import com.quamedex.bases.ad.AdMgr;
import com.quamedex.bases.net.request.CommonRequestManager;
import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.upgrade.UpgradeManager;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.messenger.MessageDeliver;
import com.quamedex.recorder.aidl.AidlService;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.remoteControl.EMQHelper;
import com.quamedex.recorder.remoteControl.utils.ToolsUtil;
import com.quamedex.recorder.retrofit.DefaultHttpFactory;
import com.quamedex.recorder.retrofit.RetrofitFactory;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.user.UserManager;
import com.quamedex.recorder.utils.CmdUtil;
import com.quamedex.recorder.utils.LogUtils;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.quamedex.recorder.view.h264.Utils;
import com.fvsm.camera.util.CameraStateUtil;
import com.hdsc.edog.service.TuzhiService;
import com.hdsc.edog.utils.UpDownManager;
import com.huiying.cameramjpeg.UvcCamera;
import com.serenegiant.usb.IEventCallback;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mars.xlog.XLogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;


public class App extends Application {
    /**
     * Set by setErrorCallback and read only when the camera reports event -9; if it is null the
     * process is still killed, just without the restart call.
     */
    ErrorCallback errorCallback;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here because secondary dex classes must be loadable before onCreate touches
        // them.
        MultiDex.install(this);
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        DFLog.d(TAG, "setErrorCallback: ");
        this.errorCallback = errorCallback;
    }

    public interface ErrorCallback{
        void restartActivity();
    }

    public static final boolean isTestVersion = false;
    /**
     * Built once when App is loaded; createDir makes the four folders below it.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/uvccameramjpeg/";
    public static final String LOG_PATH = ROOT_PATH+"LOG/";//log path
    public static final String VIDEO_PATH = ROOT_PATH+"VIDEO/";//video path
    public static final String JPG_PATH = ROOT_PATH+"JPEG/";//photo path
    public static final String EDOG_PATH = ROOT_PATH+"EDOG/";//edog path
    public static boolean isShowDebugText = false;
    /**
     * Assigned only in the package-named process, after AdMgr.init, so getInstance returns null in
     * other processes and during that call.
     */
    private static App _instance;
    /**
     * Set only when startTuzhiService actually starts the service, which makes stopTuzhiService a
     * no-op otherwise.
     */
    private Intent serviceIntent;
    private static final String TAG = App.class.getSimpleName();
    public Boolean logDeBug = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the process check, so the debug flag applies in every process of the app.
        DFLog.DEBUG = BuildConfig.DEBUG;
        // Any other process, or a pid missing from the running list (an empty name), returns here,
        // so the SDKs and services below start only once.
        if (!getPackageName().equals(getCurrentProcessName())) {
            return;
        }
        AdMgr.init(this);
        Log.d("appdev", "App onCreate" + System.currentTimeMillis());
        _instance = this;

        XLogUtils.Companion.init(this);


        Beta.autoCheckUpgrade = false;//当进入APP时不要检查是否有更新包信息，因为检查更新时会重启一次activity。我们需要弹出dialog之后在检查。
        initBetaListener();
        initBugly();
        UserManager.Companion.get().init(this);

        //启动前台服务
        Intent i = new Intent(getApplicationContext(), ForegroundService.class);
        // From Android O a background app must use startForegroundService, and the service then
        // has to call startForeground within the system's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
        UvcCamera.getInstance().setPx3Model(false);
        UvcCamera.getInstance().setOnEventListener(new IEventCallback() {
            @Override
            public void onEvent(int i) {
                com.tencent.mars.xlog.DFLog.d(TAG, "usb error onEvent: " + i);
                DFLog.d("usb报错: " + i);
                // Only -9 acts; every other event code is just logged.
                if (i==-9){
                    if (errorCallback != null){
                        DFLog.d(TAG, "killProcess");
                        // restartActivity runs synchronously on this thread, and the process is
                        // killed as soon as it returns.
                        errorCallback.restartActivity();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
        //固件升级监听
        UpDownManager apkUp = new UpDownManager();
        String UsbAddress = Environment.getExternalStorageDirectory().getAbsolutePath()+"/JLG";
        // Hands the update helper a folder under the external storage root.
        apkUp.AddUpinit(this, UsbAddress);
        //aidl服务
        Intent intent = new Intent(getApplicationContext(), AidlService.class);
        startService(intent);
        // MQ messages that other apps hand to MessengerService
        MessageDeliver.get().register(EMQHelper.INSTANCE);
        //init录制SDK
        RecorderUtils.getInstance().init(this);

        HttpUtils.get().init(new CommonRequestManager());
        UpgradeManager.get().init(this);
        RetrofitFactory.INSTANCE.config(new DefaultHttpFactory());

        boolean isEdogOpen = SharedPreferencesUtil.getEdogMainBtnToggle(_instance);
        // The Tuzhi service starts only if all three hold: permissions granted, the main toggle on
        // and back-play on; for example, permissions and the main toggle with back-play off start
        // nothing.
        if (EasyPermissions.hasPermissions(_instance, MainPresenter.PERMISSIONS) && isEdogOpen) {
            //电子狗开启
            if (SharedPreferencesUtil.getEdogBackPlay(_instance)){
                startTuzhiService();
            }

        }


        // Catches RxJava errors that no subscriber can receive, which would otherwise reach the
        // thread's uncaught handler and crash the app; they are logged and written to the log.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                Log.e("rxjava发生全局异常",e.toString());

                LogUtils.write("rxjava发生全局异常"+e.toString());
            }
        });


        DFLog.d("appdev", "App onCreate finish" + System.currentTimeMillis());

        DFLog.d("主页面电子狗开关" + isEdogOpen);
        DFLog.d("电子狗后台播报开关" + SharedPreferencesUtil.getEdogBackPlay(_instance));
        DFLog.d("adas后台播报开关" + SharedPreferencesUtil.getAdasBackPlay(_instance));
        DFLog.d("adas开关" + SharedPreferencesUtil.getAdasToggle(_instance));
    }



    /**
     * Application 是单进程,在此避免重复初始化
     */
    private String getCurrentProcessName() {
        // Scans the running app processes for this pid; if several match the last one wins, and if
        // none match the result stays empty.
        String processName = "";
        int pid = android.os.Process.myPid(); // 获取当前的进程id
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) { // 获取该进程id的进程名
                processName = process.processName;
            }
        }
        return processName;
    }

    private void initBugly() {
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        CrashReport.setAppVersion(this, "1.0");
        CrashReport.setAppChannel(this, "ExampleChannel");
        // Tags crash reports with the device id from ToolsUtil.
        CrashReport.setUserId(ToolsUtil.getDeviceId());
    }

    public static App getInstance() {
        return _instance;
    }

    /**
     * Creates each folder with any missing parents; folders that already exist are left as they
     * are, and failures are not reported.
     */
    public static void createDir() {
        //创建存放路径
        File fPhoto = new File(JPG_PATH);
        if (!fPhoto.exists()) {
            fPhoto.mkdirs();
        }
        //创建存放路径
        File fLog = new File(LOG_PATH);
        if (!fLog.exists()) {
            fLog.mkdirs();
        }
        //创建存放路径
        File fVideo = new File(VIDEO_PATH);
        if (!fVideo.exists()) {
            fVideo.mkdirs();
        }
        //创建存放路径
        File fEdog = new File(EDOG_PATH);
        if (!fEdog.exists()) {
            fEdog.mkdirs();
        }
    }

    /**
     * Static single slot: setOnUpgradeListener replaces it, and while it is null every forwarded
     * upgrade event is dropped.
     */
    private static UpgradeStateListener mUpgradeStateListener;

    private void initBetaListener() {
        // Each Beta event is forwarded unchanged, including the isCheckUpgrade flag, to the
        // current static listener.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgradeFailed(boolean isCheckUpgrade) {
                if (mUpgradeStateListener != null) {
                    mUpgradeStateListener.onUpgradeFailed(isCheckUpgrade);
                }
            }

            @Override
            public void onUpgradeSuccess(boolean isCheckUpgrade) {

                DFLog.d(TAG, "redbot onUpgrade");
                UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
                if (upgradeInfo != null) {
                    int versionCode = upgradeInfo.versionCode;
                    // The version comparison only logs; the event is forwarded below whether or
                    // not the remote version is newer.
                    if (versionCode > Utils.getVersionCode(App.this)) {
                        DFLog.d(TAG, "redbot 版本号大于本地版本");
                    }
                }
                if (mUpgradeStateListener != null) {
                    DFLog.d(TAG, "redbot initBetaListener -> onUpgrade");
                    mUpgradeStateListener.onUpgradeSuccess(isCheckUpgrade);
                }
            }

            @Override
            public void onUpgradeNoVersion(boolean isCheckUpgrade) {
                if (mUpgradeStateListener != null) {
                    mUpgradeStateListener.onUpgradeNoVersion(isCheckUpgrade);
                }
            }

            @Override
            public void onUpgrading(boolean isCheckUpgrade) {
                if (mUpgradeStateListener != null) {
                    mUpgradeStateListener.onUpgrading(isCheckUpgrade);
                }
            }

            @Override
            public void onDownloadCompleted(boolean isCheckUpgrade) {
                if (mUpgradeStateListener != null) {
                    mUpgradeStateListener.onDownloadCompleted(isCheckUpgrade);
                }
            }
        };
    }

    public static void setOnUpgradeListener(UpgradeStateListener upgradeStateListener) {
        mUpgradeStateListener = upgradeStateListener;
    }


    /**
     * Installs a default uncaught handler that writes a crash file and then kills the process.
     */
    private void recordMessage() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter writer = new StringWriter();
                //创建存放路径
                File fLog = new File(LOG_PATH);
                if (!fLog.exists()) {
                    fLog.mkdirs();
                }

                //存放的名字
                String name = "error" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis())) + ".txt";


                //将日志写入文件
                File logFile = new File(LOG_PATH, name);
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(logFile);
                    PrintWriter pw = new PrintWriter(writer);
                    //获取AndroidSDK版本和厂商
                    Field[] fields = Build.class.getDeclaredFields();
                    for (Field field : fields) {
                        try {
                            String fieldsResult = field.getName() + ":" + field.get(null);
                            writer.append(fieldsResult + "\n");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // The stack trace is appended after the device fields in the same writer, so
                    // the file holds both in that order.
                    e.printStackTrace(pw);//获取错误的事情
                    fos.write(writer.toString().getBytes());
                    fos.close();
                    pw.close();
                    writer.close();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // The process is ended after the file is written, even if writing failed.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                try {
                    throw e;
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }

        });
    }

    public void startTuzhiService(){
        // Starts the service only when CmdUtil.isZh is true; otherwise serviceIntent keeps its
        // previous value.
        if (CmdUtil.isZh(this)){
            serviceIntent = new Intent(getApplicationContext(), TuzhiService.class);
            startService(serviceIntent);
        }
    }

    public void stopTuzhiService(){
        if (serviceIntent != null)
            stopService(serviceIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the VM for a collection; it does not force one.
        System.gc();
    }

    /**
     * Builds a crash-report strategy whose version reads "VersionCode:" plus the code, a space,
     * then "VersionName:" plus the name, and attaches extra data to each report.
     */
    private void reportCrashInfo(){
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("");                    // 设置渠道
        strategy.setAppPackageName(getPackageName());

        strategy.setAppVersion("VersionCode:" + com.quamedex.recorder.appupgrade.UpgradeManager.getInstance().getVersionCode() + " " +
                "VersionName:" + CameraStateUtil.getVersionName(
                getApplicationContext()));// App的版本

        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                String crashtype = "" + crashType;
                // All four CRASH_TYPE keys carry the same text; a crashType of 0, for example,
                // gives "0" under each.
                map.put("CRASH_TYPE_JAVA_CRASH", crashtype);
                map.put("CRASH_TYPE_JAVA_CATCH", crashtype);
                map.put("CRASH_TYPE_NATIVE", crashtype);
                map.put("CRASH_TYPE_ANR", crashtype);
                map.put("ERROR_TYPE", errorType);
                map.put("ERROR_MESSAGE", errorMessage);
                // Adds the last device version kept in shared preferences.
                String dev_version = SharedPreferencesUtil.getLastDevVersion(getApplicationContext());
                map.put("DEV_VERSION", dev_version);
                return map;
            }
            @Override
            //<String -> Crash附加数据,byte[] -> 需添加到Crash堆栈信息文件内的自定义数据>
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    // Returns a fixed UTF-8 byte block to add to the crash file, or null if
                    // encoding throws.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });

        CrashReport.initCrashReport(getApplicationContext(), "xxxxxx", true, strategy);
    }
}
