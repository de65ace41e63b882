/*
 * Drives the main recorder screen. A GLSurfaceView passes its GL callbacks to UvcCamera, and the
 * state icons are redrawn from CmdManager's current CameraStateBean. The buttons forward to
 * MainPresenter or CmdManager. The activity binds ForegroundService to watch the camera connection
 * and to toggle ADAS, registers a USB receiver, and installs itself as the upgrade listener on
 * each resume. View callbacks that may come from other threads, such as presenter view calls,
 * connection updates and upgrade answers, are posted with runOnUiThread before touching views.
 */
package com.quamedex.recorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quamedex.recorder.adas.IAdasService;
import com.quamedex.recorder.appupgrade.FileDownloadInterface;
import com.quamedex.recorder.appupgrade.UpgradeManager;
import com.quamedex.recorder.base.BaseActivity;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.receiver.UsbStatesReceiver;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.quamedex.recorder.utils.ToastUtils;
import com.quamedex.recorder.view.dialog.DvrIsActivationDialog;
import com.quamedex.recorder.view.dialog.VersionDialog;
import com.quamedex.recorder.view.activity.PlaybackActivityNew;
import com.quamedex.recorder.view.iface.IMainView;
import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Main screen: the live preview, the camera state (recording, lock, mic, card) and the actions of
 * MainPresenter. It binds the foreground service for the ADAS switch and the camera connection.
 */
public class MainActivity extends BaseActivity implements IMainView {
    /**
     * Passed to the presenter's permission check and matched in onPermissionsGranted, so the
     * folders are made whether permission was already held or granted later.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;

    /**
     * Built in the field initializer, before any lifecycle method runs, with this activity passed
     * for both constructor arguments.
     */
    private MainPresenter mPresenter = new MainPresenter(this, this);
    private GLSurfaceView mPreview;
    private ImageView mRecordIcon;
    private ImageView mLockIcon;
    private ImageView mAudioIcon;
    private ImageView mTfCardIcon;
    private Button btnSnapshot;
    private Button btnAdas;
    private Button btnEdog;
    private Button btnAr;
    private Button btnSettings;
    private Button btnVersion;
    private Button btnFiles;
    private UsbStatesReceiver usbReceiver;
    /**
     * Null until onServiceConnected runs and again after a disconnect; the ADAS button, onResume
     * and onDestroy check it first.
     */
    private ForegroundService mService;
    /**
     * The hotspot tip and the camera error prompt show once per screen.
     */
    private boolean isWifiTipShown = false;
    private boolean isSoftErrorShown = false;

    /**
     * A lost camera connection brings up the camera error prompt.
     */
    private final IAdasService.IDVRConnectListenerObserver mConnectObserver = new IAdasService.IDVRConnectListenerObserver() {
        @Override
        public void onUpdate(final boolean isConnect) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a disconnect counts. The isFinishing check keeps the prompt off an
                    // activity that is closing.
                    if (!isConnect && !isSoftErrorShown && !isFinishing()) {
                        isSoftErrorShown = true;
                        mPresenter.softError(MainActivity.this);
                    }
                }
            });
        }
    };

    /**
     * The answer to the version dialog's app check and the AR button's GaoDe AR check: a newer
     * version is offered; the download shows in the notification.
     */
    private final FileDownloadInterface mUpgradeListener = new FileDownloadInterface() {
        @Override
        public void update(final int versionCode, final String url, final String desc, final String version, final int size) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog goes first so the offer from UpgradeManager is not hidden
                    // behind it.
                    dismisLoadingDialog();
                    UpgradeManager.getInstance().update(versionCode, url, desc, version, size);
                }
            });
        }

        @Override
        public void fail(int code, String message) {
            // closeLoading and showToast post to the UI thread themselves, so this callback needs
            // no wrapping.
            closeLoading();
            showToast(message);
        }

        @Override
        public void progress(float progress, long downloadedLength, long totalLength) {
        }

        @Override
        public void complete(String apkPath) {
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the local binder of a service in this process. The observer
            // is added as soon as the service is known, so later connection losses are heard.
            mService = ((ForegroundService.ForegroundBinder) service).getService();
            mService.getDVRConnectListenerSubjectImpl().addIDVRConnectObserver(mConnectObserver);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Until the service connects again, button clicks and onResume skip their service
            // calls.
            mService = null;
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mPreview = (GLSurfaceView) findViewById(R.id.main_preview);
        mRecordIcon = (ImageView) findViewById(R.id.id_record_icon);
        mLockIcon = (ImageView) findViewById(R.id.id_lock_icon);
        mAudioIcon = (ImageView) findViewById(R.id.id_audio_icon);
        mTfCardIcon = (ImageView) findViewById(R.id.id_iv_tf_card);
        btnSnapshot = (Button) findViewById(R.id.btn_snapshot);
        btnAdas = (Button) findViewById(R.id.btn_adas);
        btnEdog = (Button) findViewById(R.id.btn_edog);
        btnAr = (Button) findViewById(R.id.btn_ar);
        btnSettings = (Button) findViewById(R.id.btn_settings);
        btnVersion = (Button) findViewById(R.id.btn_version);
        btnFiles = (Button) findViewById(R.id.btn_files);
        // The camera draws its preview itself, as in the floating window.
        mPreview.setEGLContextClientVersion(2);
        // Must come after setEGLContextClientVersion; GLSurfaceView rejects a version set once a
        // renderer exists.
        mPreview.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Runs on the GL thread each time a surface is created, setting up UvcCamera's
                // drawing for a fixed 1280 by 720 size.
                UvcCamera.getInstance().initGles(1280, 720);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // Passes the new view size, for example after a layout change, so UvcCamera can
                // fit its frame to it.
                UvcCamera.getInstance().changeESLayout(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // With GLSurfaceView's default continuous mode, this is called on the GL thread
                // for every frame.
                UvcCamera.getInstance().drawESFrame();
            }
        });
    }

    @Override
    protected void initData() {
        // The ADAS button is removed from the layout entirely when the presenter reports no ADAS
        // or edog support.
        btnAdas.setVisibility(mPresenter.isSupportADASorEdog() ? View.VISIBLE : View.GONE);
        // Button labels start from the stored switch states.
        refreshSwitches();
    }

    @Override
    protected void initListener() {
        btnSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays on the click, before the capture result is known.
                mPresenter.playVoice();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The capture runs on a worker thread, off the main thread. Its toast
                        // still shows because showToast posts to the UI thread.
                        final boolean isSuccess = CmdManager.getInstance().snapShot();
                        showToast(getString(isSuccess ? R.string.capture_success : R.string.capture_failed));
                    }
                }).start();
            }
        });
        btnAdas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the service has bound are ignored, and the label stays as it was.
                if (mService != null) {
                    mPresenter.adasToggle(mService);
                    // The labels are read again after the toggle, so the button shows the new
                    // state.
                    refreshSwitches();
                }
            }
        });
        btnEdog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.edogSwitchClick();
                // The edog label follows the stored toggle that
                // SharedPreferencesUtil.getEdogMainBtnToggle reads.
                refreshSwitches();
            }
        });
        btnAr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.ar(MainActivity.this);
            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.goActivitySetting();
            }
        });
        btnVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each click. The presenter's update check is answered
                // through mUpgradeListener, which onResume installed.
                VersionDialog dialog = new VersionDialog();
                dialog.setOnUpdateStartAndStopListener(new VersionDialog.OnUpdateStartAndStopListener() {
                    @Override
                    public void startUpdate() {
                        mPresenter.checkAppUpdate();
                    }
                });
                // Shown on the platform fragment manager under a fixed tag.
                dialog.show(getFragmentManager(), "VersionDialog");
            }
        });
        // The camera's files: the newer list, which the player answers.
        btnFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with no extras.
                startActivity(new Intent(MainActivity.this, PlaybackActivityNew.class));
            }
        });
    }

    @Override
    protected void init() {
        // The app's folders (photos, logs, videos, edog) are made once storage may be written.
        if (mPresenter.checkPermission(REQUEST_CODE_PERMISSION)) {
            // If the check returns false, folder creation waits for onPermissionsGranted with the
            // same request code.
            App.createDir();
        }
        // BIND_AUTO_CREATE starts the service if needed. mService stays null until the connection
        // callback, so the first onResume usually skips setAdasFrame.
        bindService(new Intent(this, ForegroundService.class), mConnection, Context.BIND_AUTO_CREATE);
        // The receiver reports plug changes back through usbStateChange.
        usbReceiver = new UsbStatesReceiver(this, this, null);
        usbReceiver.registerReceiver();
        // Draws whatever state the camera has already reported; later updates arrive through
        // resrefhView.
        refreshState();
        // The activation gate: it closes itself on a recorder activated for its firmware, and
        // closes this screen when dismissed unactivated.
        new DvrIsActivationDialog().show(getFragmentManager(), "DvrIsActivationDialog");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Permission results for any other request code are ignored.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            App.createDir();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GLSurfaceView must be told of resume and pause so its GL thread starts and stops with
        // the activity.
        mPreview.onResume();
        // The camera state may have changed while the screen was hidden.
        refreshState();
        // The settings screen takes the upgrade manager over while it shows.
        UpgradeManager.init(this, "DriverRecord.apk");
        UpgradeManager.getInstance().setOnArProgressChangeListener(mUpgradeListener);
        UpgradeManager.getInstance().setOnAppProgressChangeListener(mUpgradeListener);
        // A recording played meanwhile took the camera's frames; the service's pipeline gets them back.
        if (mService != null) {
            mService.setAdasFrame();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreview.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: the receiver goes first, then the observer is removed while mService is
        // still set, and the service is unbound last.
        usbReceiver.unregisterReceiver();
        if (mService != null) {
            // Removing the observer keeps a late connection update from reaching a destroyed
            // activity.
            mService.getDVRConnectListenerSubjectImpl().removeIDVRConnectObserver(mConnectObserver);
        }
        unbindService(mConnection);
    }

    private void refreshSwitches() {
        // Each label is chosen from a boolean: on text when true, off text when false.
        btnAdas.setText(mPresenter.getIsOpenAads() ? R.string.adas_on : R.string.adas_off);
        btnEdog.setText(SharedPreferencesUtil.getEdogMainBtnToggle(this) ? R.string.edog_on : R.string.edog_off);
    }

    /**
     * Shows the camera state. Nothing changes until the camera has reported one.
     */
    private void refreshState() {
        CameraStateBean state = CmdManager.getInstance().getCurrentState();
        // Without a state or its state frame the icons keep their previous or layout state.
        if (state == null || state.getStateFrame() == null) {
            return;
        }
        mRecordIcon.setVisibility(state.isCam_rec_state() ? View.VISIBLE : View.GONE);
        mLockIcon.setVisibility(state.isCam_lock_state() ? View.VISIBLE : View.GONE);
        // As on the floating view: the mic icon is selected only while isCam_mute_state is false.
        mAudioIcon.setSelected(!state.isCam_mute_state());
        mAudioIcon.setImageResource(state.isCam_mute_state() ? R.mipmap.synmoon_camera_mic_label_green : R.mipmap.synmoon_camera_close_mic_label_green);
        mAudioIcon.setContentDescription(getString(state.isCam_mute_state() ? R.string.mic_on : R.string.mic_off));
        mTfCardIcon.setImageResource(state.isCam_sd_state() ? R.mipmap.synmoon_icon_tf_card_green : R.mipmap.synmoon_icon_tf_card_off);
        mTfCardIcon.setContentDescription(getString(state.isCam_sd_state() ? R.string.card_state_on : R.string.card_state_off));
        // Called on every refresh, not only the first; whether a dialog appears is the presenter's
        // decision.
        mPresenter.showFormatSdDialog();
        // Any nonzero wifi state triggers the tip, once per screen.
        if (state.getWifiState() != 0 && !isWifiTipShown) {
            isWifiTipShown = true;
            mPresenter.closeWifiTipsDialog(this);
        }
    }

    @Override
    public void resrefhView() {
        // The presenter may call this from any thread, so the refresh is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });
    }

    /**
     * state 1 is an unplug, which ends the app; a plug starts the camera service again.
     */
    @Override
    public void usbStateChange(String name, int state) {
        // Any state other than STATE_DETACHED is handled as a plug and passes the device name on.
        if (state == UsbStatesReceiver.STATE_DETACHED) {
            mPresenter.pullUsb();
        } else {
            mPresenter.insertUsb(name);
        }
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
    public void timerCloseLoading(final long time) {
        // The delay goes unchanged to BaseActivity's timed close of the loading dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeOutCloseLoadingDialog(time);
            }
        });
    }

    @Override
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding this activity.
                ToastUtils.showLongToast(getApplicationContext(), msg);
            }
        });
    }
}
