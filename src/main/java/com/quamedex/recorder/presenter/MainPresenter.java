/*
 * Runs the main recorder screen: onCreate lets the calling thread do network and disk work,
 * prepares the upgrade manager and a click sound, and copies edog data from assets in the
 * background; onResume reloads the preview model, re-binds a camera listener that refreshes the
 * view, may start the edog service and asks the camera to record. Camera commands go through the
 * CmdManager singleton, whose current state decides what initModel, showFormatSdDialog and
 * formatTF do, mostly on new worker threads. Update checks pass an install-permission step on API
 * 26 and later before UpgradeManager runs them. ADAS and edog switches are stored in
 * SharedPreferences, then applied.
 */
package com.quamedex.recorder.presenter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;

import com.quamedex.recorder.App;
import com.quamedex.recorder.Confecting;
import com.quamedex.recorder.MainActivity;
import com.quamedex.recorder.R;
import com.quamedex.recorder.appupgrade.DownloadApkBean;
import com.quamedex.recorder.appupgrade.UpgradeManager;
import com.quamedex.recorder.base.BasePresenter;
import com.quamedex.recorder.http.HttpRequest;
import com.quamedex.recorder.manager.SoundManager;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.quamedex.recorder.view.activity.ActivitySettings;
import com.quamedex.recorder.view.customview.DialogHintTheme;
import com.quamedex.recorder.view.customview.InstallPackagesPermissionDialog;
import com.quamedex.recorder.view.iface.IMainView;
import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.iface.ICameraStateChange;
import com.fvsm.camera.manager.CameraStateIml;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.util.CameraStateUtil;
import com.fvsm.camera.util.FileUtils;
import com.tencent.mars.xlog.DFLog;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class MainPresenter extends BasePresenter<IMainView, MainActivity> {
    /**
     * Created in initVoice during onCreate and released in onDestroy, so it is only usable between
     * those two callbacks.
     */
    private SoundPool mSoundPool;
    /**
     * Key 10 holds the sound id that SoundPool.load returned for the camera click.
     */
    private HashMap<Integer, Integer> mSoundMap = new HashMap<Integer, Integer>();
    private int camara_sound_id = -1;
    private InstallPackagesPermissionDialog mInstallPackagesPermissionDialog;
    /**
     * Checked together by checkPermission and startEdog; every entry must be granted for either of
     * them to go ahead.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Kept so the camera state listener registered in onResume can refresh this view.
     */
    private IMainView iView = null;

    public MainPresenter(IMainView view, MainActivity activity) {
        super(view, activity);
        DFLog.d(MainPresenter.class.getSimpleName(), "MainPersenter 构造", new Object[0]);
        this.mActivity = activity;
        this.iView = view;
    }


    /**
     * Only starts ForegroundService; the uid argument is not put into the intent.
     */
    public void startCamera(final String dvrUid) {
        Intent intent = new Intent(mActivity, ForegroundService.class);
        mActivity.startService(intent);
    }

    private void initVoice() {
        // Allows up to 10 simultaneous streams and plays them on the alarm stream.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_ALARM, 5);
        mSoundMap.put(10, mSoundPool.load(mActivity, R.raw.camera_click, 1));
    }


    public void insertUsb(String dvrUid) {
        startCamera(dvrUid);
    }

    /**
     * Removing the USB device ends the whole app process, not just this screen.
     */
    public void pullUsb() {
        DFLog.d(" U盘被拔出");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private MainActivity mActivity;


    /**
     * 跳转配置页面
     */
    public void goActivitySetting() {
        Intent intent = new Intent(mActivity, ActivitySettings.class);
        mActivity.startActivity(intent);
    }

    private long lastSyncTime = 0;


    /**
     * Below API 23 permissions are granted at install time, so true is returned at once; otherwise
     * a false result means a request was made and the outcome comes back through the activity's
     * permission callback with this requestCode.
     */
    public boolean checkPermission(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || EasyPermissions.hasPermissions(mActivity, PERMISSIONS)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(mActivity, mActivity.getString(R.string.app_upgrade_prompt), requestCode, PERMISSIONS);
            return false;
        }
    }

    private void initHttp() {
        // A permit-all policy stops StrictMode from flagging network or disk access on the calling
        // thread, which the upgrade code set up next can then do there.
        StrictMode.ThreadPolicy policy = new StrictMode
                .ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        UpgradeManager.init(mActivity,"DriverRecord.apk");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DFLog.d(MainPresenter.class.getSimpleName(), "MainPersenter onCreate", new Object[0]);
        initHttp();
        initVoice();
        // Restores the stored sound model before any sound is played.
        SoundManager.getInstance().setSoundModel(SharedPreferencesUtil.getSoundModel(mActivity));

        // initModel returns early while the camera state is still null, so this once-only listener
        // repeats it when the first state arrives.
        CameraStateIml.getInstance().setOnCameraStateOnlyOnceListner(new ICameraStateChange() {
            @Override
            public void stateChange() {
                initModel();
            }
        });
        copyEdogData();

    }

    /**
     * The service starts only when all PERMISSIONS are granted, the main edog toggle is on and
     * Confecting.IS_HIDE_EDOG is false.
     */
    public void startEdog() {
        boolean isShowEdog = SharedPreferencesUtil.getEdogMainBtnToggle(mActivity);
        if (EasyPermissions.hasPermissions(mActivity, PERMISSIONS) && isShowEdog) {
            if(!Confecting.IS_HIDE_EDOG){
                App.getInstance().startTuzhiService();
            }
        }
    }


    /**
     * Reloaded from the "preview_model" preference on every resume, falling back to 1.
     */
    public int currentPreviewModel = 1;//初始默认1
    public float currentSpeed = 0.0f;//初始当前speed为0

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast needs the stored value to be an Integer.
        currentPreviewModel = (Integer) SharedPreferencesUtil.getData(getActivity(), "preview_model", 1);
        DFLog.d(MainPresenter.class.getSimpleName(), "MainPersenter onResume", new Object[0]);
        // Each resume replaces the listener, so state changes always refresh the current view.
        CameraStateIml.getInstance().setOnCameraStateListner(new ICameraStateChange() {
            @Override
            public void stateChange() {
                iView.resrefhView();
            }
        });
        startEdog();
        initModel();
    }

    public void softError(Context context) {
        new DialogHintTheme(context).builder().
                setTitle(mActivity.getString(R.string.dialog_format_title_prompt)).
                setMsg(mActivity.getString(R.string.soft_error_pint)).
                setNegativeButton(mActivity.getString(R.string.ok), null).show();
    }

    /**
     * Returns at once when no camera state exists yet; otherwise a worker thread reads the state
     * again, leaves camera mode with modelToggle(0) if it is on, and calls recToggle(21) if
     * recording is off, so an already recording camera is left alone.
     */
    private void initModel() {
        if (CmdManager.getInstance().getCurrentState() == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CmdManager.getInstance().getCurrentState().isCam_mode_state()) {
                    CmdManager.getInstance().modelToggle(0);
                }
                if (!CmdManager.getInstance().getCurrentState().isCam_rec_state()) {
                    CmdManager.getInstance().recToggle(21);
                }
            }
        }).start();
    }

    /**
     * The negative button, labelled OK, switches the Wi-Fi hotspot off; the positive one, labelled
     * cancel, only closes the dialog.
     */
    public void closeWifiTipsDialog(Context context) {
        new DialogHintTheme(context).builder().
                setTitle(ridToString(R.string.dialog_format_title_prompt)).
                setMsg(ridToString(R.string.close_wifi_tips)).
                setNegativeButton(ridToString(R.string.dialog_btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CmdManager.getInstance().wifiHotSpotSwitch(false);
                    }
                }).setPositiveButton(ridToString(R.string.dialog_btn_cancel), null).show();
    }

    private String ridToString(int id) {
        return getActivity().getString(id);
    }


    /**
     * On a worker thread: if the file already sits under App.EDOG_PATH, the edog setting toggle is
     * enabled; otherwise the file is copied from assets and the toggle records whether the copy
     * succeeded.
     */
    private void copyEdogData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(App.EDOG_PATH + "map03apk.bin");
                if (!file.exists()) {
                    boolean isCopySuccess = FileUtils.Assets2Sd(mActivity, "map03apk.bin", App.EDOG_PATH + "map03apk.bin");
                    SharedPreferencesUtil.setEdogSettingBtnToggle(mActivity,isCopySuccess);
                } else {
                    SharedPreferencesUtil.setEdogSettingBtnToggle(mActivity,true);
                }
            }
        }).start();
    }

    /**
     * getVersionCode returns 0 when the lookup fails, so a failed lookup counts as unsupported;
     * for example, versionCode 10 gives true and 9 gives false.
     */
    public boolean isSupportADASorEdog() {
        return getVersionCode() > 9;
    }

    private int getVersionCode() {
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Needs CmdManager to have a current state, since it is dereferenced directly. The dialog
     * appears at most once per presenter instance and only while both the SD state and the TF card
     * flag are set; OK leads to formatTF.
     */
    public void showFormatSdDialog() {
        CameraStateBean currentState = CmdManager.getInstance().getCurrentState();
        if (!onlyOnce && currentState.isCam_sd_state() && currentState.isCam_tf_cu_state()) {
            onlyOnce = true;
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.notifycation)
                    .setMessage(R.string.confirm_format_tfcard)
                    .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            formatTF();
                        }
                    })
                    .setNegativeButton(R.string.dialog_btn_cancel, null)
                    .create().show();
        }
    }

    private boolean onlyOnce = false;

    /**
     * Checks again that a card is present before formatting. The loading indicator is shown on the
     * calling thread, while the format command and the result toast run on a worker thread.
     */
    private void formatTF() {
        if (!CmdManager.getInstance().getCurrentState().isCam_sd_state()) {
            getView().showToast(getActivity().getString(R.string.please_insert_tf_card));
            return;
        }
        getView().showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isCompleted = CmdManager.getInstance()
                        .formatTf();
                getView().showToast(
                        getActivity().getString(isCompleted ? R.string.format_successfully : R.string.format_failed));
                getView().closeLoading();
            }
        }).start();
    }

    /**
     * Sends the device uid as "sn", with fixed "customid" and "version" values of "1". The uid
     * lookup and the request run on a new thread, and the result goes to the given interface.
     */
    public void getAdasCode(final HttpRequest.RequestIFace mFileDownloadInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                String sn = CmdManager.getInstance().getDVRUid();
                map.put("sn", sn);
                map.put("customid", "1");
                map.put("version", "1");
                HttpRequest.getADASCode(map, mFileDownloadInterface);
            }
        }).start();
    }

    /**
     * Flips the stored flag and then reads it back for the service, so both always agree; for
     * example, stored false is written as true and setAdasEnable(true) follows.
     */
    public void adasToggle(ForegroundService service) {
        boolean isOpenAads = !getIsOpenAads();
        SharedPreferencesUtil.setAdasToggle(mActivity, isOpenAads);
        service.setAdasEnable(getIsOpenAads());
    }

    public boolean getIsOpenAads() {
        return SharedPreferencesUtil.getAdasToggle(mActivity);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing when the "switch_snapshot" preference is false (default true); the click is
     * played through SoundManager, not through mSoundPool.
     */
    public void playVoice() {
        boolean switch_snapshot = (boolean) SharedPreferencesUtil.getData(getActivity(), "switch_snapshot", true);
        if (!switch_snapshot) {
            return;
        }
        DFLog.d("zoulequan", " Build.BRAND " + Build.BRAND, new Object[0]);
        SoundManager.getInstance().edogPlay(R.raw.camera_click);
    }


    public void clearAdasData() {
        CmdManager.getInstance().setUUIDCode("0000000000000000");

    }

    int count = 0;
    long startTime = 0;

    private void printHz() {

        if (count < 1) {
            startTime = System.currentTimeMillis();
        }
        count++;
        long endTime = System.currentTimeMillis();
        if (endTime - startTime > 1000) {
            mView.showToast("ADAS侦率 " + count);
            DFLog.d("MainPresenter 侦率 ", " " + count, new Object[0]);
            count = 0;
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Compares only the language code, so "zh" gives true and "en" gives false, whatever the
     * region.
     */
    protected boolean isZh() {
        Locale locale = mActivity.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The context argument is not used; type 2 leads installApp to the AR update check.
     */
    public void ar(Context context) {
        checkPermissionAndInstall(2);
    }

    /**
     * The app's own update check (installApp type 0), started from the version dialog.
     */
    public void checkAppUpdate() {
        checkPermissionAndInstall(0);
    }

    /**
     * On API 26 and later, installs must be allowed first. If they are not, the reused dialog gets
     * a fresh listener each time: OK only opens the app settings page, and Cancel continues to
     * installApp anyway. Earlier versions go straight to installApp.
     */
    private void checkPermissionAndInstall(int appType) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (mActivity.getPackageManager().canRequestPackageInstalls()) {
                installApp(appType);
            } else {
                if (mInstallPackagesPermissionDialog == null) {
                    mInstallPackagesPermissionDialog = new InstallPackagesPermissionDialog(mActivity);
                }
                mInstallPackagesPermissionDialog.show();
                mInstallPackagesPermissionDialog.setOnFloatWindonsClickLinteners(new InstallPackagesPermissionDialog.OnFloatWindonsClickLinteners() {
                    @Override
                    public void onOk(View view) {
                        startAppSettings();
                    }

                    @Override
                    public void onCancel(View view) {
                        installApp(appType);
                    }
                });

            }
        } else {
            installApp(appType);
        }
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // The "package:" URI opens this app's own details page, where the install-unknown-apps
        // permission can be granted.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        mActivity.startActivity(intent);
    }

    /**
     * Stops with a toast while a download is already in progress or when there is no network.
     * Otherwise a worker thread shows the loading view, which closes itself after 5000 ms, and
     * starts the check for the given type. A type other than 0 or 2 only shows the loading view.
     */
    private void installApp(final int appType) {
        if (UpgradeManager.currentApkInfo.getState() == DownloadApkBean.DOWNLOADING) {
            getView().showToast(getActivity().getString(R.string.back_downloading));
            return;
        }
        if (!CameraStateUtil.isNetworkAvalible(getActivity())) {
            getView().showToast(getActivity().getString(R.string.no_network));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getView().showLoading();
                getView().timerCloseLoading(5 * 1000);
                // 0: main app, 2: AR app
                switch (appType) {
                    case 0:
                        UpgradeManager.getInstance().checkAppUpdate();
                        break;
                    case 2:
                        UpgradeManager.getInstance().checkGDArUpdate();
                        break;
                }
            }
        }).start();
    }

    /**
     * Flips the main edog toggle and starts or stops the service at once, without the permission
     * and IS_HIDE_EDOG checks that startEdog makes; the log line prints the value from before the
     * flip.
     */
    public void edogSwitchClick() {
        boolean isShowEdog = SharedPreferencesUtil.getEdogMainBtnToggle(mActivity);
        isShowEdog = !isShowEdog;
        DFLog.d("MainPresenter", "isShowEdog " + !isShowEdog, new Object[0]);
        SharedPreferencesUtil.setEdogMainBtnToggle(mActivity,isShowEdog);
        if(isShowEdog){
            App.getInstance().startTuzhiService();
        }else{
            App.getInstance().stopTuzhiService();
        }
    }
}
