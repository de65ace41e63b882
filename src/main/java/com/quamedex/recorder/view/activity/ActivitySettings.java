/*
 * Runs the settings screen of a USB camera recorder and routes each setting to SettingPresenter.
 * It builds a sticky-header grid from SetItem rows and dispatches taps and switch toggles by each
 * row's icon resource id. After each change it lets the presenter refresh the shared list and
 * redraws the adapter. It also registers progress listeners for app, device and AR downloads,
 * showing progress in a loading dialog or a DevUpgradeDialog. For a device upgrade, a finished
 * download sets an in-memory flag and a saved flag, and the first successful preview afterwards,
 * or an initialised camera when a 20 s timer ends, reports success.
 */
package com.quamedex.recorder.view.activity;

import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quamedex.recorder.App;
import com.quamedex.recorder.R;
import com.quamedex.recorder.appupgrade.FileDownloadInterface;
import com.quamedex.recorder.appupgrade.UpgradeManager;
import com.quamedex.recorder.base.BaseActivity;
import com.quamedex.recorder.bean.SetItem;
import com.quamedex.recorder.iface.ISettingOnClickListener;
import com.quamedex.recorder.presenter.SettingPresenter;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.quamedex.recorder.utils.ToastUtils;
import com.quamedex.recorder.view.adapter.SettingHeaderGridAdapter;
import com.quamedex.recorder.view.customview.DevUpgradeDialog;
import com.quamedex.recorder.view.iface.ISettingView;
import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.iface.ICameraStateChange;
import com.fvsm.camera.iface.ICoreClientCallback;
import com.fvsm.camera.manager.CameraStateIml;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.mars.xlog.DFLog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettings extends BaseActivity implements ISettingView, ICoreClientCallback, ICameraStateChange {

    /**
     * Request code checked in onRequestPermissionsResult: when this request is granted, the tuzhi
     * service is started.
     */
    public static final int REQUEST_CODE_EDOG = 0;
    /**
     * Message code that makes mHandler let the presenter refresh the shared list and then redraw
     * the grid.
     */
    private static final int WHAT_RESREFH_VIEW = 5;

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates the
     * activity, the main thread, so handleMessage can touch the adapter directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_RESREFH_VIEW:
                    // The presenter updates the same list instance the adapter was built on, so
                    // notifyDataSetChanged on the next line is enough to show the new values.
                    presenter.resrefhData(list);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Built during field initialisation, before onCreate runs, and given this activity for both
     * constructor arguments.
     */
    private SettingPresenter presenter = new SettingPresenter(this, this);
    private LinearLayout back;
    /**
     * Created in init and passed to the adapter, so every setter below must change items inside
     * this instance rather than replace the list; it stays null until init runs.
     */
    private List<SetItem> list = null;
    private StickyGridHeadersGridView gridView = null;
    private SettingHeaderGridAdapter adapter;
    private ISettingOnClickListener mListener;
    /**
     * Dialog used only by the device upgrade listener; it is created in onCreate, before any
     * download callback can use it.
     */
    private DevUpgradeDialog dialog;
    /**
     * True from a finished device download until success is shown or the download fails;
     * OnInitPreview ignores preview events while it is false.
     */
    private boolean isUpgradeing = false;
    private int upgradeProgress = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the upgrade manager with the file name used for the downloaded app package.
        UpgradeManager.init(this, "SMDriveRecorder.apk");
        //升级
        UvcCamera.getInstance().addListener(this);
        // Both listeners added in onCreate are removed in onDestroy, so the camera singletons stop
        // calling into this activity once it is destroyed.
        CameraStateIml.getInstance().addListener(this);
        // 停止录像
        if (CmdManager.getInstance().getCurrentState() != null && CmdManager.getInstance().getCurrentState().isCam_rec_state()) {
            // recToggle flips the recording state, so it is called only when the current state
            // reports recording, which stops it. With a null state nothing is sent.
            CmdManager.getInstance().recToggle();
        }
        // Created here so the device download callbacks registered in initListener always find a
        // dialog.
        dialog = new DevUpgradeDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the two registrations in onCreate; without this the singletons would keep a
        // reference to a finished activity.
        UvcCamera.getInstance().removeListener(this);
        CameraStateIml.getInstance().delListener(this);
        super.onDestroy();
    }

    @Override
    protected void init() {
        // Items from initData are copied into a new list. The handler, the toggle callback and
        // every setter below then work on this copy.
        list = new ArrayList<>();
        List<SetItem> items = presenter.initData();
        for (SetItem item : items) {
            list.add(item);
        }
        presenter.resrefhData(list);

        // The adapter receives mListener, so initListener must have run before init or the grid
        // gets a null listener.
        adapter = new SettingHeaderGridAdapter(this, list, mListener);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        // Both views are dereferenced in initListener and init, so this lookup has to happen
        // before either of them.
        gridView = (StickyGridHeadersGridView) findViewById(R.id.id_Headrs_GridView);
        back = (LinearLayout) findViewById(R.id.id_ll_sample_back);
    }

    @Override
    protected void initListener() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clicks and toggles are told apart only by the item's icon resource id, so the icon
        // doubles as the item's identity. Changing an icon in the presenter's data without
        // changing it here silently disables that setting.
        mListener = new ISettingOnClickListener() {

            @Override
            public void onClick(SetItem item) {
                switch (item.getIcon()) {
                    case R.mipmap.synmoon_icon_item_durtion:
                        DFLog.d("录像时长 ActivitySetting onClick() synmoon_icon_item_durtion");
                        presenter.showChoiseVideoDuration();
                        break;
                    case R.mipmap.synmoon_icon_item_adas_sound_type:
                        presenter.showChoiseSoundModel();
                        break;

                    case R.mipmap.synmoon_icon_item_about:
                        // The saved upgrade channel chooses the about flow: 1 uses the presenter's
                        // own check and 2 uses the Bugly one. Any other value makes the about
                        // entry do nothing.
                        int upgradeChannel = SharedPreferencesUtil.getAppUpgradeChannel(ActivitySettings.this);

                        if (upgradeChannel == 1) {
                            presenter.aboutApp(ActivitySettings.this);
                        } else if (upgradeChannel == 2) {
                            presenter.aboutAppBugly(ActivitySettings.this);
                        }
                        break;
                    case R.mipmap.synmoon_icon_item_low_fps_rec:
                        presenter.showChoiseDialog(SettingPresenter.TYPE_LOW_FPS_REC);
                        break;
                    case R.mipmap.synmoon_icon_item_low_voltage_protection:
                        presenter.showChoiseDialog(SettingPresenter.TYPE_LOW_V_PRO);
                        break;
                    case R.mipmap.synmoon_icon_item_volume:
                        presenter.showChoiseDialog(SettingPresenter.TYPE_VOLUME);
                        break;
                    case R.mipmap.synmoon_icon_item_gsensor:
                        presenter.showChoiseDialog(SettingPresenter.TYPE_GSENSOR);
                        break;

                    case R.mipmap.synmoon_icon_item_park_monitor:
                        presenter.showChoiseDialog(SettingPresenter.TYPE_PARK_MONITOR);
                        break;

                    case R.mipmap.synmoon_icon_item_formatting:
                        presenter.showFormatTFDialog();
                        break;
                    // Opens the debug screen through the presenter.
                    case R.mipmap.developer:
                        presenter.goDebugActivity();
                        break;
                    case R.mipmap.synmoon_icon_item_wifi_hotspot_info:
                        presenter.showWifiInfoDialog();
                        break;
                    case R.mipmap.user_feedback:
                        presenter.goUserFeedbackActivity();
                        break;
                    case R.mipmap.synmoon_icon_item_about_app:
                        presenter.aboutDevice(ActivitySettings.this);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onChecked(SetItem item, boolean isChecked) {
                boolean neddToast = true;
                switch (item.getIcon()) {
                    case R.mipmap.synmoon_icon_item_frequency: {
                        neddToast = presenter.soundRecord(!isChecked);
                        break;
                    }
                    case R.mipmap.synmoon_icon_item_wifi_hotspot_toggle: {
                        presenter.wifiHotSpot(!isChecked);
                        break;
                    }
                    case R.mipmap.synmoon_icon_item_edog: {
                        // The edog toggle ignores isChecked. It shows a loading dialog and starts
                        // a check, and edogResult later closes the dialog and sets the item's
                        // checked state.
                        showLoadingDialog();
                        presenter.edogSwitchCheck();
                        break;
                    }

                    case R.mipmap.synmoon_icon_item__enhance: {
                        presenter.imageEnhance(!isChecked);
                        break;
                    }

                    case R.mipmap.synmoon_icon_item_overturn: {
                        DFLog.d("翻转 ActivitySetting onChecked() synmoon_icon_item_overturn");
                        presenter.flipOver(!isChecked);
                        break;
                    }

                    case R.mipmap.synmoon_icon_item_mirror: {
                        presenter.mirror(!isChecked);
                        break;
                    }
                    case R.mipmap.edog_backplay: {
                        Log.e("activitySetting", "edog" + isChecked);
                        presenter.setEdogBackplay(!isChecked);
                        break;
                    }
                    case R.mipmap.adas_backplay: {
                        Log.e("activitySetting", "adas " + isChecked);
                        presenter.setAdasBackplay(!isChecked);
                        break;
                    }
                    case R.mipmap.ic_clound_voice: {
                        Log.e("activitySetting", "clound_voice" + isChecked);
                        presenter.setCloundVoice(!isChecked);
                        break;
                    }

                    case R.mipmap.ic_clound_lock: {
                        Log.e("activitySetting", "clound_lock" + isChecked);
                        presenter.setCloundLock(!isChecked);
                        break;
                    }
                    default:
                        break;
                }
                // Runs after every branch, including default, so each toggle ends with the list
                // refreshed from the presenter and the grid redrawn.
                presenter.resrefhData(list);
                adapter.notifyDataSetChanged();
                return neddToast;
            }

        };

        /*
        监听升级
         */
        App.setOnUpgradeListener(new UpgradeStateListener() {
            // Toasts in this listener are posted through runOnUiThread, so they show on the main
            // thread whichever thread delivers the callback.
            @Override
            public void onUpgradeFailed(boolean b) {
                DFLog.d("", "onUpgradeFailed", new Object[0]);
                // When the flag is false the failure is dropped without any toast.
                if (!b) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLongToast(ActivitySettings.this.getApplicationContext(), getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void onUpgradeSuccess(boolean b) {

            }

            @Override
            public void onUpgradeNoVersion(boolean upgrade_toast) {
                // Same pattern as the failure callback: the no-update toast appears only when the
                // flag is true.
                if (!upgrade_toast) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLongToast(ActivitySettings.this.getApplicationContext(), getString(R.string.no_update));
                    }
                });
            }

            @Override
            public void onUpgrading(boolean isManual) {
                // Unlike the other callbacks, the checking toast is shown whatever isManual holds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLongToast(ActivitySettings.this.getApplicationContext(), getString(R.string.check_upgrade_ing));
                    }
                });

            }

            @Override
            public void onDownloadCompleted(boolean b) {

            }
        });

        /*
        分门别类监听升级进度
        * */
        UpgradeManager.getInstance().setOnAppProgressChangeListener(new FileDownloadInterface() {
            // App download progress: the float percentage is truncated to an int, so 57.8 becomes
            // 57.
            @Override
            public void progress(float upgradeProgress, long total, long curr) {
                final int upgradeProgress2 = (int) upgradeProgress;//下载进度

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Each progress event shows the loading dialog, requests a close after 30
                        // * 1000 = 30 000 ms, and sets the message to the bare number.
                        showLoadingDialog();
                        timeOutCloseLoadingDialog(30 * 1000);
                        setLoadingMessage(upgradeProgress2 + "");

                        // Only an exact 100 after truncation closes the dialog here. A last report
                        // of 99.9 becomes 99 and leaves the dialog open until complete or the
                        // timeout closes it.
                        if (upgradeProgress2 == 100) {
                            dismisLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void complete(final String path) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        dismisLoadingDialog();
                    }
                });
                // showToast already posts to the main thread itself, so it can be called outside
                // the runnable.
                showToast(getString(R.string.download_completed));
            }

            @Override
            public void fail(final int error, final String message) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        dismisLoadingDialog();
                    }
                });
                showToast(message);
            }

            @Override
            public void update(final int version_code, final String path, final String app_desc, final String version, final int file_size) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismisLoadingDialog();
                        // Hands the offered version back to UpgradeManager on the main thread,
                        // after the loading dialog is gone.
                        UpgradeManager.getInstance().update(version_code, path, app_desc, version, file_size);
                    }
                });

            }
        });

        /*
        监听下载，设备升级
         */
        UpgradeManager.getInstance().setOnDevProgressChangeListener(new FileDownloadInterface() {
            // Device file download: the dialog shows the truncated percentage, for example 42.6
            // gives the progress text followed by 42%, with the OK button hidden.
            @Override
            public void progress(float upgradeProgress, long total, long curr) {
                final int upgradeProgress2 = (int) upgradeProgress;//下载进度

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.hideBtnOk();
                        dialog.showProgress();
                        dialog.setContent(getString(R.string.dev_file_download_progress) + " " + upgradeProgress2 + "%");
                        dialog.show();

                        // On every progress event the dialog gets a 61 * 1000 = 61 000 ms timeout
                        // together with a listener that switches it to the timeout text with the
                        // OK button and no progress bar.
                        dialog.timeOutHide(61 * 1000, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.showBtnOk();
                                dialog.hideProgress();
                                dialog.setContent(getString(R.string.dev_download_time_out));
                                dialog.show();
                            }
                        });
                    }
                });
            }

            @Override
            public void complete(final String path) {
                // The flag is set before the UI work is posted, so a preview success that arrives
                // at any point after this is treated as the end of the upgrade.
                isUpgradeing = true;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 升级开始标志，用来监听第一次预览成功后提示升级成功
                        SharedPreferencesUtil.setDevUpgrade(getApplicationContext(), true);
                        // The dialog now shows the reset text, replacing the download percentage.
                        dialog.setContent(getString(R.string.dev_reset_content));
                        dialog.show();
                        // When the 20 * 1000 = 20 000 ms timer ends, an initialised camera counts
                        // as a successful upgrade; otherwise the dialog shows the timeout text
                        // with the OK button.
                        dialog.timeOutHide(20 * 1000, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (UvcCamera.getInstance().isInit()) {
                                    showDevUpgradeSucess();
                                } else {
                                    dialog.setContent(getString(R.string.time_out));
                                    dialog.showBtnOk();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void fail(int error, final String message) {
                // Clearing the flag here makes later preview events leave the dialog alone.
                isUpgradeing = false;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 清除升级标志
                        SharedPreferencesUtil.setDevUpgrade(getApplicationContext(), false);
                        // Closes the loading dialog as well, then turns the device dialog into a
                        // plain error message with the OK button.
                        dismisLoadingDialog();
                        dialog.setContent(message);
                        dialog.hideProgress();
                        dialog.showBtnOk();
                        dialog.show();
                    }
                });

            }

            @Override
            public void update(final int version_code, final String path, final String app_desc, final String version, final int file_size) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismisLoadingDialog();
                        UpgradeManager.getInstance().update(version_code, path, app_desc, version, file_size);
                    }
                });

            }
        });

        /*
        AR 导航资源下载
        * */
        UpgradeManager.getInstance().setOnArProgressChangeListener(new FileDownloadInterface() {
            @Override
            public void progress(final float upgradeProgress, long total, long curr) {
                // AR resource download: progress is only logged here, truncated to an int.
                DFLog.d("gdarguide", "下载进度 upgradeProgress" + (int) upgradeProgress);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Exact float comparisons: the background-download toast appears only when
                        // progress is exactly 1.0, and the loading dialog closes only at exactly
                        // 100.0. A report of 1.5 never triggers the toast.
                        if (upgradeProgress == 1.0f) {
                            showToast(getString(R.string.back_downloading));
                        }
                        if (upgradeProgress == 100.0f) {
                            dismisLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void complete(final String path) {
                DFLog.d("gdarguide", "下载完成");
                // Completion only logs and toasts; no dialog is touched.
                showToast(getString(R.string.download_completed));
            }

            @Override
            public void fail(final int error, final String message) {
                DFLog.d("gdarguide", "下载失败" + message);
                dismisLoadingDialog();
                showToast(message);
            }

            @Override
            public void update(final int version_code, final String path, final String app_desc, final String version, final int file_size) {
                dismisLoadingDialog();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        UpgradeManager.getInstance().update(version_code, path, app_desc, version, file_size);
                    }
                });
            }
        });
    }


    /**
     * Sets the text on every item with the sound-type icon, then redraws. Both list and adapter
     * are dereferenced, so this only works after init.
     */
    public void resrefhSoundModel(String text) {
        for (SetItem item : list) {
            if (item.getIcon() == R.mipmap.synmoon_icon_item_adas_sound_type) {
                item.setValue(text);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same pattern for the video duration item: every matching item gets the text.
     */
    public void setVideoDurationText(String text) {
        for (SetItem item : list) {
            if (item.getIcon() == R.mipmap.synmoon_icon_item_durtion) {
                item.setValue(text);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps a presenter TYPE constant to the icon of its item. An unknown type gives -1, which no
     * resource id equals, so the loop then changes nothing.
     */
    public void setParamText(String text, int type) {
        int icon;
        switch (type) {
            case SettingPresenter.TYPE_LOW_FPS_REC:
                icon = R.mipmap.synmoon_icon_item_low_fps_rec;
                break;
            case SettingPresenter.TYPE_LOW_V_PRO:
                icon = R.mipmap.synmoon_icon_item_low_voltage_protection;
                break;
            case SettingPresenter.TYPE_VOLUME:
                icon = R.mipmap.synmoon_icon_item_volume;
                break;
            case SettingPresenter.TYPE_GSENSOR:
                icon = R.mipmap.synmoon_icon_item_gsensor;
                break;

            case SettingPresenter.TYPE_PARK_MONITOR:
                icon = R.mipmap.synmoon_icon_item_park_monitor;
                break;
            default:
                icon = -1;
                break;
        }
        for (SetItem item : list) {
            if (item.getIcon() == icon) {
                item.setValue(text);
                // Stops at the first match, unlike the other setters, which update every item with
                // the icon.
                break;
            }
        }
        //刷新
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the text on every item with the ssly icon.
     */
    public void setSuoshiluyingText(String text) {
        for (SetItem item : list) {
            if (item.getIcon() == R.mipmap.synmoon_icon_item_ssly) {
                item.setValue(text);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });

    }

    @Override
    public void closeLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismisLoadingDialog();
            }
        });

    }

    @Override
    public void timerCloseLoading(final long millis) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeOutCloseLoadingDialog(millis);
            }
        });
    }

    @Override
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToast(getApplicationContext(), msg);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /*
     * 刷新视图
     * */
    @Override
    public void resrefhView() {
        // Called on every camera state change. When the state has no frame yet, nothing is saved
        // and the command setting is left as it was.
        CameraStateBean currentState = CmdManager.getInstance().getCurrentState();
        if (currentState.getStateFrame() == null) {
            return;
        }
        // Saves the preview model in shared preferences under the key preview_model.
        SharedPreferencesUtil.saveData(this, "preview_model", currentState.getPreviewModel());
        if (CmdManager.getInstance().isSupperWifi()) {
            int wifiState = currentState.getWifiState();
            // Commands are enabled for any wifi state except 3, and this is checked only when the
            // device reports wifi support.
            if (3 != wifiState) {
                CmdManager.getInstance().setEnableCmd(true);
            } else {
                CmdManager.getInstance().setEnableCmd(false);
            }
        }
    }

    /**
     * Linear search that returns the first item with the given icon, or null when none matches.
     */
    private SetItem getItem(int icon) {
        for (SetItem item : list) {
            if (item.getIcon() == icon) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void edogResult(final boolean isSuccess, final String msg) {
        // The loading dialog is closed whatever the result, and the message is shown only on
        // failure.
        closeLoading();
        if (!isSuccess) {
            showToast(msg);
        }
        // The saved toggle and the item's checked state both follow isSuccess, so a failed check
        // leaves the switch off.
        SharedPreferencesUtil.setEdogSettingBtnToggle(mContext, isSuccess);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; the presenter refreshes the list, but no adapter redraw
                // is requested here.
                getItem(R.mipmap.synmoon_icon_item_edog).setChecked(isSuccess);
                presenter.resrefhData(list);
            }
        });
    }

    @Override
    public void onDeviceAttached(UsbDevice device) {

    }

    @Override
    public void onInit(boolean isSuccess, int errorCode, String msg) {

    }

    @Override
    public void onDeviceDetached(UsbDevice device) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Permission Granted
            ToastUtils.showToast(this, getString(R.string.request_granted) + " " + requestCode);
            if (requestCode == REQUEST_CODE_EDOG) {
                //tuzhiService 启动
                App.getInstance().startTuzhiService();
            }
        } else {
            // Permission Denied
            ToastUtils.showToast(this, getString(R.string.request_rejected));
        }
    }

    /**
     * Called from the 20 s device timer when the camera is initialised, or from OnInitPreview.
     * Both the in-memory flag and the saved flag are cleared, so success is reported once.
     */
    private void showDevUpgradeSucess() {
        isUpgradeing = false;
        SharedPreferencesUtil.setDevUpgrade(getApplicationContext(), false);
        dialog.setContent(getString(R.string.dev_upgrade_success));
        dialog.showBtnOk();
        dialog.hideProgress();
        dialog.show();
    }

    @Override
    public void OnInitPreview(boolean isSuccess, int errorCode, String msg) {
        DFLog.d("setting " + isSuccess + " errorCode " + errorCode + " msg" + msg);
        if (!isUpgradeing) {
            DFLog.d("不在升级，退出 isUpgradeing " + isUpgradeing);
            return;
        }
        if (isSuccess && !isFinishing()) {
            DFLog.d("设置成不在升级");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDevUpgradeSucess();
                }
            });

        }
    }

    @Override
    public void stateChange() {
        resrefhView();
    }
}
