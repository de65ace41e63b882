/*
 * Builds a diagnostic screen that lists OS, screen, camera, firmware, app and navigation-app
 * details. It also lets the user toggle the date-stamped debug log files, auto-open, the upgrade
 * channel and the sound mode, and post the collected text to Bugly. initView binds the widgets,
 * init labels the buttons from SharedPreferences and from whether the log file exists, and
 * initListener wires the toggles. initData fills the shared info buffer, which
 * sendDiagnosisReportBugly later wraps in a Throwable and posts. The three log paths share one
 * date string, taken once when the activity object is constructed.
 */
package com.quamedex.recorder.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.amapauto.gdarcameraservice.utils.FileUtils;
import com.quamedex.recorder.App;
import com.quamedex.recorder.R;
import com.quamedex.recorder.base.BaseActivity;
import com.quamedex.recorder.manager.AdasSoundManager;
import com.quamedex.recorder.manager.SoundManager;
import com.quamedex.recorder.utils.GlobalData;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.quamedex.recorder.utils.ToastUtils;
import com.quamedex.recorder.view.customview.DevUpgradeDialog;
import com.quamedex.recorder.view.h264.Utils;
import com.fvsm.camera.bean.DevFileName;
import com.fvsm.camera.iface.DevInfo;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.manager.DevFileNameManager;
import com.fvsm.camera.util.CameraStateUtil;
import com.fvsm.camera.util.LogUtils;
import com.huiying.cameramjpeg.UvcCamera;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mars.xlog.DFLog;

import java.io.File;
import java.util.HashMap;

public class DebugActivity extends BaseActivity {
    public static boolean IS_SUPPER_AR;
    private DevUpgradeDialog dialog;
    TextView debugInfo;
    Button btnSendReport, btnLogToggle, btnGoLog, btnExit, btnAutoOpen, btnUpgradeAppChannel;
    StringBuffer info;
    String TAG = "DebugActivity";
    /**
     * Computed once at construction, so all three paths keep this day's date for the activity's
     * lifetime even if it stays open past midnight.
     */
    String currentTime = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();

    String logPath = App.LOG_PATH + "log" + currentTime + ".txt";
    String logPathGaoDe = App.LOG_PATH + "logGaoDe" + currentTime + ".txt";
    String logPathInit = App.LOG_PATH + "initLog" + currentTime + ".txt";
    /**
     * Starts at -1 so the first report is never throttled, since now minus -1 always exceeds the
     * 5000 ms window.
     */
    long lastSendRePortTime = -1;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_debug;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // The log switch has no stored flag; its state is inferred only from whether the main log
        // file exists.
        boolean isFileExist = logFileIsExists();
        btnLogToggle.setText(isFileExist ? "当前日志:开" : "当前日志:关");
        // The buttons read here must already be bound by initView, or these setText calls fail.
        boolean isAutoOpen = SharedPreferencesUtil.isAutoOpen(getApplicationContext());

        btnAutoOpen.setText(getString(R.string.auto_open) + (isAutoOpen ? "是" : "否"));
        int appChannel = SharedPreferencesUtil.getAppUpgradeChannel(getApplicationContext());
        btnUpgradeAppChannel.setText(getString(R.string.upgrade_app_channel) + appChannel);

        int soundModel = SharedPreferencesUtil.getSoundModel(getApplicationContext());

        btnGoLog.setText("当前声音模式 " + (soundModel == 1 ? "SOUND_POOL" : "MEDIA_PLAYER"));

    }

    @Override
    protected void initView() {
        debugInfo = findViewById(R.id.debugInfo);
        btnSendReport = findViewById(R.id.send);
        btnLogToggle = findViewById(R.id.logToggle);
        btnGoLog = findViewById(R.id.logGo);
        // This button is hidden, but its click and long-click listeners are still attached below
        // and its label shows the sound mode.
        btnGoLog.setVisibility(View.GONE);
        btnExit = findViewById(R.id.exit);
        btnExit.setVisibility(View.GONE);
        btnAutoOpen = findViewById(R.id.autoOpen);
        btnUpgradeAppChannel = findViewById(R.id.upgradeAppChannel);


    }

    @Override
    protected void initListener() {
        btnSendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDiagnosisReportBugly();
            }
        });

        btnLogToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath;
                try {
                    // On: delete all three files. Off: create all three files. The outcome
                    // reported to the user depends only on the main log file.
                    boolean isFileExist = logFileIsExists();
                    if (isFileExist) {

                        Log.d(TAG, "文件已存在 " + logPath);
                        File file = new File(logPath);
                        // Only this delete result decides the label and the flag. Failures
                        // deleting the other two files are ignored.
                        boolean result = file.delete();

                        File logGaoDe = new File(logPathGaoDe);
                        logGaoDe.delete();


                        File logInit = new File(logPathInit);
                        logInit.delete();

                        if (!result) {
                            ToastUtils.showLongToast(getApplicationContext(), R.string.close_failed);
                        }
                        Log.d(TAG, result ? "关闭成功" : "关闭失败");
                        btnLogToggle.setText(result ? "当前日志:关" : "当前日志:开");
                        // Logging stays enabled when the main file could not be deleted, keeping
                        // the flag consistent with the file still existing.
                        LogUtils.isWirteInitLog = !result;

                    } else {
                        Log.d(TAG, "文件不存在 " + logPath);
                        Log.d(TAG, "文件不存在 " + logPathGaoDe);
                        filePath = FileUtils.createMkdirsAndFiles(App.LOG_PATH, "log" + currentTime + ".txt", false);
                        FileUtils.createMkdirsAndFiles(App.LOG_PATH, "logGaoDe" + currentTime + ".txt", false);
                        FileUtils.createMkdirsAndFiles(App.LOG_PATH, "initLog" + currentTime + ".txt", false);
                        Log.d(TAG, "创建文件 " + App.LOG_PATH + "log" + currentTime + ".txt");
                        Log.d(TAG, "创建文件 " + App.LOG_PATH + "logGaoDe" + currentTime + ".txt");

                        // An empty path from the first create call is treated as failure. The
                        // toast then names all three paths, and logging is forced off.
                        if (TextUtils.isEmpty(filePath)) {
                            Log.d(TAG, "2 ");
                            ToastUtils.showLongToast(
                                    getApplicationContext(),
                                    "打开失败，需手动在创建文件 " + logPath + " " + logPathGaoDe + " " + logPathInit);
                            btnLogToggle.setText("当前日志:关");
                            LogUtils.isWirteInitLog = false;
                            return;


                        } else {
                            Log.d(TAG, "创建成功 " + filePath);
                            LogUtils.isWirteInitLog = true;
                            btnLogToggle.setText("当前日志:开");
                        }

                    }

                } catch (Exception e) {
                    Log.d(TAG, "操作异常 " + e.getMessage());
                    ToastUtils.showLongToast(
                            getApplicationContext(),
                            "操作异常 " + e.getMessage());

                }
            }
        });
        btnGoLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdasSoundManager.getInstance().playSound(getApplicationContext(), R.raw.warning_lane);
            }
        });
        btnGoLog.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Flips between 1 and 0: stored 1 becomes 0, and any other value (0, or an
                // unexpected 5) becomes 1.
                int existSoundModel = SharedPreferencesUtil.getSoundModel(getApplicationContext());
                int toSoundModel;
                if (existSoundModel == 1) {
                    toSoundModel = 0;
                } else {
                    toSoundModel = 1;
                }
                SharedPreferencesUtil.setSoundModel(getApplicationContext(), toSoundModel);
                // The new mode is both persisted and pushed to the live SoundManager, so playback
                // changes without a restart.
                SoundManager.getInstance().setSoundModel(toSoundModel);
                btnGoLog.setText("当前声音模式 " + (toSoundModel == 1 ? "SOUND_POOL" : "MEDIA_PLAYER"));
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnAutoOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAutoOpen = SharedPreferencesUtil.isAutoOpen(getApplicationContext());
                SharedPreferencesUtil.setAutoOpen(getApplicationContext(), !isAutoOpen);
                // The label shows the negation of the value read before the write, which is the
                // new state.
                btnAutoOpen.setText(getString(R.string.auto_open) + (isAutoOpen ? "否" : "是"));

            }
        });
        btnUpgradeAppChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int appChannel = SharedPreferencesUtil.getAppUpgradeChannel(getApplicationContext());
                int toAppChannel;
                // Only channel 1 moves to 2; every other value, including 0, resets to 1.
                if (appChannel == 1) {
                    toAppChannel = 2;
                } else {
                    toAppChannel = 1;
                }
                SharedPreferencesUtil.setAppUpgradeChannel(getApplicationContext(), toAppChannel);
                btnUpgradeAppChannel.setText(getString(R.string.upgrade_app_channel) + toAppChannel);

            }
        });
    }

    /**
     * The date-stamped main log file is the single source of truth for the log toggle's on/off
     * state.
     */
    private boolean logFileIsExists() {
        File file = new File(logPath);
        return file.exists();
    }

    @Override
    protected void initData() {

        // Rebuilt from scratch on each initData call. sendDiagnosisReportBugly posts whatever this
        // buffer holds at click time.
        info = new StringBuffer();

        String sdkVersion = "android 版本:" + Build.VERSION.SDK_INT;
        String brand = "厂商:" + Build.BRAND;
        String type = "型号:" + Build.MODEL;
        String allVersion = "pre:" +
                UvcCamera.getInstance().fd_error + "";
        String allCmdVersion = "cmd:" +
                UvcCamera.getInstance().cmd_fd_error + "";
        String lastVersion = "固件版本号:" + SharedPreferencesUtil.getLastDevVersion(this);
        DevInfo devVersionInfo = CmdManager.getInstance().getDevVersionInfoAgain();
        // Falls back to a placeholder when no version info has been received from the device.
        String fvsmDevPackageName = "固件包名:" + (devVersionInfo == null ? "未获取到" : devVersionInfo.getVersionName());

        String appVersionStr = "App版本:" + Utils.getVersionName(this);

        String gaoDeVersionStr;
        HashMap<String, Object> gaoDeInfo = Utils.getAppInfo(mContext, "com.autonavi.amapauto");
        // A null map means the navigation app's package info could not be read, reported as not
        // installed.
        if (gaoDeInfo == null) {
            gaoDeVersionStr = "高德版本:未安装高德车机版";
        } else {
            int versionCode = (int) gaoDeInfo.get("versionCode");
            String gaoDeVersion = (String) gaoDeInfo.get("versionName");
            gaoDeVersionStr = "高德版本:" + gaoDeVersion + " versioncode:" + versionCode;

        }
        // Always starts with the "prepath:" prefix, so the apk path derived below carries it too
        // until it is stripped before the File is built.
        String prePath = "prepath:" + UvcCamera.getInstance().getDevpath();

        String apkPath = null;
        // Example: "prepath:/x/fv" becomes "prepath:/x/fvcardvr.apk". replace rewrites every "/fv"
        // occurrence, and the "/df" branch is tried only when no "/fv" is present.
        if (prePath.contains("/fv")) {
            apkPath = prePath.replace("/fv", "/fvcardvr.apk");
        } else if (prePath.contains("/df")) {
            apkPath = prePath.replace("/df", "/fvcardvr.apk");

        }

        DFLog.d("apkPath " + apkPath);
        String apkPathSize = null;
        if (!TextUtils.isEmpty(apkPath)) {
            // Strips the label prefix to get a real filesystem path. A missing file only logs an
            // error, and the size line is left out.
            File apkFile = new File(apkPath.replace("prepath:", ""));
            if (apkFile.exists()) {
                // Integer division truncates: a 2,560,000-byte file gives 2500 kb, and a
                // 1,000-byte file gives 0 kb.
                apkPathSize = "apk大小:" + apkFile.length() / 1024 + " kb";
            } else {
                com.quamedex.recorder.utils.LogUtils.e("apk文件不存在");
            }
        }


        StringBuffer devInfo = new StringBuffer();
        devInfo.append("支持的设备:");

        for (DevFileName devFileName : DevFileNameManager.getInstance().getDevList()) {
            devInfo.append("\npkg:" + devFileName.getPackageName() + " pre:" + devFileName.getPreView() + " cmd :" + devFileName.getCmd());
        }
        // If no WindowManager is returned, the metrics keep their defaults and the screen line
        // reports those default numbers.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

// 屏幕宽度（像素）
        int width = displayMetrics.widthPixels;
// 屏幕高度（像素）
        int height = displayMetrics.heightPixels;

// 屏幕密度（120 / 160 / 240）
        int desityDpi = displayMetrics.densityDpi;
// 横向 DPI
        float desityDpiX = displayMetrics.xdpi;
// 纵向 DPI
        float desityDpiY = displayMetrics.ydpi;


        String deviceScreenInfo = "屏幕信息:" + "宽:" + width + " " + "高:" + height + " xdpi " + desityDpiX + " ydpi " + desityDpiY + " densityDpi " + desityDpi;

        info.append(sdkVersion + " " + brand + " " + type + "\n");
        info.append(GlobalData.syncTimeLog + "\n");
        // -1 marks that no GPS time has been recorded, so the line is omitted in that case.
        if (GlobalData.gpsTime != -1) {
            info.append("gps时间:" + CameraStateUtil.longToString(GlobalData.gpsTime, null) + "\n");
        }
        info.append(allVersion + " " + allCmdVersion + "\n");
        info.append(lastVersion + "\n");
        info.append(fvsmDevPackageName + "\n");

        info.append(appVersionStr + "\n");
        info.append(gaoDeVersionStr + "\n");
        info.append(prePath + "\n");
        // The size line appears only when an apk path was derived and the file exists.
        if (!TextUtils.isEmpty(apkPathSize)) {
            info.append(apkPathSize + "\n");
        }

        info.append(devInfo.toString() + "\n");
        info.append(deviceScreenInfo + "\n");
        debugInfo.setText(info.toString());

    }

    public void sendDiagnosisReport() {
        btnSendReport.setEnabled(false);
    }

    private void showReportDialog(boolean hasSuccess, String errMsg) {
        String showMsg;

        if (hasSuccess) {
            showMsg = getString(R.string.send_success);
        } else {
            showMsg = getString(R.string.send_onfail) + " " + errMsg;
        }
        // The dialog is created lazily and reused across reports.
        if (dialog == null) {
            dialog = new DevUpgradeDialog(this);
        }

        // A second call while the dialog is showing dismisses it instead of replacing its message.
        if (!dialog.isShowing()) {
            dialog.setContent(showMsg);
            dialog.hideProgress();
            dialog.showBtnOk();
            dialog.show();
        } else {
            dialog.dismiss();
        }


    }

    /**
     * 打开指定文件夹
     */
    private void openAssignFolder(String selectFolder) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.parse(selectFolder), "text/csv");
        startActivity(Intent.createChooser(intent, "Open folder"));
    }


    public void sendDiagnosisReportBugly() {
        long currentTime = System.currentTimeMillis();
        // Throttles reports to one per 5 seconds: clicks at 0 ms and 3000 ms post once, while a
        // third click at 5000 ms posts again. The timestamp is updated before the network check,
        // so an offline attempt still starts the window.
        if (currentTime - lastSendRePortTime < 5000) {
            ToastUtils.showLongToast(getApplicationContext(), "操作太频率");
            return;
        }
        lastSendRePortTime = currentTime;

        if (!CameraStateUtil.isNetworkAvalible(getApplicationContext())) {
            ToastUtils.showLongToast(getApplicationContext(), getString(R.string.no_network));
            return;
        }
        String dvrUid = CmdManager.getInstance().getDVRUid();
        String uid = Build.MODEL + "_" + dvrUid;

        // Falls back to the bare model name when no DVR uid is available, avoiding a trailing
        // underscore such as "MODEL_".
        CrashReport.setUserId(TextUtils.isEmpty(dvrUid) ? Build.MODEL : uid);
        // The info text becomes the Throwable's message, so the report is delivered through
        // Bugly's caught-exception channel. initData must have filled info first.
        Throwable throwable = new Throwable(info.toString());
        CrashReport.postCatchedException(throwable);
        showReportDialog(true, null);
    }
}
