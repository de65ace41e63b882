/*
 * Plays back one recording stored on a connected camera device and lets the user lock it on the
 * device or upload it to cloud storage. The file name, type and duration come from the launching
 * intent. Once the CameraPreview reports it is ready, a background thread asks CmdManager to play
 * the file; video frames reach the preview through the ADAS frame callback, and the other frame
 * callback feeds 16 kHz PCM into an AudioTrack. Device state changes arrive through
 * ICameraStateChange and are posted to the UI thread to move the seek bar, the times and the play
 * icon. Uploads are queued on a bound UpLoadService, whose broadcasts and kept lists drive the
 * upload icon and the percentage text, and leaving stops playback off the main thread and returns
 * the lock flag to the caller.
 */
package com.quamedex.recorder.view.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.mellator.user.AccountManager;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;

import com.quamedex.bases.utils.NetworkUtil;
import com.quamedex.recorder.R;
import com.quamedex.recorder.base.BaseActivity;
import com.quamedex.recorder.bean.CloundDetailsBean;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.bean.LoadUpFileBean;
import com.quamedex.recorder.manager.AudioFocusManager;
import com.quamedex.recorder.presenter.VideoPlayPresenter;
import com.quamedex.recorder.retrofit.ApiFactory;
import com.quamedex.recorder.retrofit.base.BaseResult;
import com.quamedex.recorder.service.UpLoadService;
import com.quamedex.recorder.standard.retrofit.callback.BaseCallback;
import com.quamedex.recorder.user.IUserListener;
import com.quamedex.recorder.user.UserManager;
import com.quamedex.recorder.utils.CmdUtil;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.quamedex.recorder.utils.ToastUtils;
import com.quamedex.recorder.vedioUtils.FileUtils;
import com.quamedex.recorder.view.customview.CloudDiskDialog;
import com.quamedex.recorder.view.customview.DialogCheckHintTheme;
import com.quamedex.recorder.view.customview.DialogHintTheme;
import com.quamedex.recorder.view.h264.CameraPreview;
import com.quamedex.recorder.view.iface.IVideoPlayView;
import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.iface.ICameraStateChange;
import com.fvsm.camera.manager.CameraStateIml;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.util.CameraStateUtil;
import com.huiying.cameramjpeg.UvcCamera;
import com.serenegiant.usb.IFrameCallback;
import com.tencent.mars.xlog.DFLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 视频回放
 */
public class VideoPlayActivity extends BaseActivity implements IVideoPlayView, View.OnClickListener, ICameraStateChange {
    public static final String KEY_FILEBEAN = "KEYFILEBEAN";
    private static final int HIDE_BG_FRAME = 17;
    private static final int SHOW_BG_FRAME = 18;
    private static final int SHOW_PROGRESS = 16;
    private static final int CLOSE_LOADING = 21;
    /**
     * Message code for the delayed hide of the playback controls; DELAY_HIDE_TIME is that delay,
     * 5000 ms.
     */
    private final int WHAT_HIDE_CONTROL_VIEW = 2;
    private final int DELAY_HIDE_TIME = 5 * 1000;
    public static final String TAG = "yzm";
    private LinearLayout bottom_menu;
    AudioFocusManager audioFocusManager;
    private RelativeLayout rootview;
    private CameraPreview mGLSurfaceView;
    private RelativeLayout title_layout;
    private TextView current_time;
    private TextView total_time;
    private TextView title;
    private SeekBar seekbar;
    private ImageView iv_play;
    private ImageView iv_upload;
    private ImageView lock;
    /**
     * Built in initData from the intent extras; its fileName is the key matched against the upload
     * service's pending, success and fail lists.
     */
    private FileBean mFileBean;
    private VideoPlayPresenter presenter;
    private Boolean check = false;
    /**
     * Set only by addLock and handed back to the caller as the KEY_LOCK extra by back().
     */
    private boolean isLocked = false;
    private ServiceConnection conn;
    private Handler mHandler;
    CloundDetailsBean cloundDetailsBean;
    private TextView tv_loadup_progress;
    private IntentFilter intentFilter;
    private AudioTrack mAudioTrack;
    /**
     * Minimum AudioTrack buffer in bytes, from getMinBufferSize; the track itself is given four
     * times this.
     */
    private int buf_size;
    /**
     * Copy of mFileBean.fileType; it decides whether the lock icon shows, and loadupfile rewrites
     * 4 to 0 before queueing an upload.
     */
    private int file_type;
    /**
     * Null until onServiceConnected runs; each use in this class checks it first, so upload
     * actions and broadcasts do nothing before the binding completes.
     */
    private UpLoadService upLoadService;

    /**
     * Number of the next slice splitVideo writes; it starts at 1 and is not reset between calls.
     */
    int partIndex = 1;

    /**
     * The presenter, the service connection and the handler are made at construction, so they
     * exist before onCreate binds the service; the no-argument Handler attaches to the looper of
     * the thread building the activity.
     */
    public VideoPlayActivity() {
        presenter = new VideoPlayPresenter(this, this);
        conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DFLog.d(TAG, "onServiceConnected: ");
                // The cast holds only for the LoadUpBinder that UpLoadService returns in this
                // process.
                UpLoadService.LoadUpBinder binder = (UpLoadService.LoadUpBinder) service;
                upLoadService = binder.getService();


                //判断当前文件是否在本地正在上传的列表里，如果是,显示上传进度

                if (upLoadService != null) {
                    // A match in the pending list shows the percentage and returns early, so the
                    // success check below runs only for files not being uploaded. With progress 42
                    // the text reads "已上传\n    42%".
                    List<LoadUpFileBean> loadUpFileBeanList = upLoadService.getLoadUpFileBeanList();
                    if (loadUpFileBeanList.size() > 0 && !loadUpFileBeanList.isEmpty()) {
                        for (int i = 0; i < loadUpFileBeanList.size(); i++) {
                            if (loadUpFileBeanList.get(i).getName().equals(mFileBean.fileName)) {
                                tv_loadup_progress.setVisibility(View.VISIBLE);
                                iv_upload.setImageResource(R.drawable.shape_circle);
                                DFLog.d(TAG, "onReceive: " + loadUpFileBeanList.get(i).getProgress());
                                tv_loadup_progress.setText("已上传\n    " + String.valueOf(loadUpFileBeanList.get(i).getProgress()) + "%");
                                return;
                            }
                        }
                    }

                    //当前文件已上传成功时显示上传成功
                    if (upLoadService.getSuccessFileList().contains(mFileBean.fileName)) {
                        iv_upload.setImageResource(R.mipmap.upload_success);
                        tv_loadup_progress.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    // Posted by timerHideControlView five seconds after the controls were shown.
                    case WHAT_HIDE_CONTROL_VIEW:
                        showOrHideMainView(false);
                        break;
                    // Sent by exit's worker thread after stopVideo, so the dialog is dismissed and
                    // the activity finished on the main thread.
                    case CLOSE_LOADING:
                        dismisLoadingDialog();
                        finish();
                        break;

                }
            }
        };

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetch starts asynchronously here; until it answers cloundDetailsBean is null and
        // loadupfile asks the user to retry.
        getCloundDetails();
        //初始化广播接收器
        loadUpProgressReceiver = new LoadUpProgressReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("update_fail");
        intentFilter.addAction("update_success");
        intentFilter.addAction("update_progress");
        registerReceiver(loadUpProgressReceiver, intentFilter);
        bindService();
        // resetPreview and adaptResolution use rootview and mGLSurfaceView, which initView looks
        // up, so those views must be set by this point.
        resetPreview(rootview);
        adaptResolution();
        // Registering routes device state changes to stateChange; delListener in onDestroy removes
        // it.
        CameraStateIml.getInstance().addListener(this);
        UvcCamera.getInstance().setAdasFrameCallback(mGLSurfaceView.getIFrameCallback());
        // Controls start hidden; a tap on the preview shows them.
        showOrHideMainView(false);
        initAudio();
        // The listener refetches cloud details after a login, so an upload attempted after logging
        // in from the dialog finds them.
        UserManager.Companion.get().addUserListener(iUserListener);
    }

    @Override
    protected void onDestroy() {

        // Each registration made in onCreate (user listener, state listener, service binding,
        // receiver) is undone here.
        UserManager.Companion.get().removeUserListener(iUserListener);
        CameraStateIml.getInstance().delListener(this);
        // The camera's frames stop coming here; the main screen hands them back to the service.
        UvcCamera.getInstance().setAdasFrameCallback(null);
        UvcCamera.getInstance().setFrameCallback(null);
        unbindService(conn);
        unregisterReceiver(loadUpProgressReceiver);
        super.onDestroy();
        // initAudio leaves the track null when it could not be made.
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh manager requests focus on each resume and onPause releases it, so audio focus is
        // held only while the activity is in the foreground.
        audioFocusManager = new AudioFocusManager(this);
        audioFocusManager.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != audioFocusManager) {
            audioFocusManager.releaseAudioFocus();
        }
    }

    /**
     * 根据手机分辨率设置绘制区域
     */
    private void adaptResolution() {
        // The two listed device models get a fixed 1280x720 video size; every other device gets a
        // 16:9 box fitted to the display. Landscape 2340x1080: height 1080, width (1080/9)*16 =
        // 1920. Portrait 1080 wide: height (1080/16)*9 = 67*9 = 603, after integer division.
        DFLog.d(TAG, "机型:" + Build.MODEL);

        if (Build.MODEL.equals("Qualcomm snapdragon")) {
            mGLSurfaceView.setVideoSize(1280, 720);
        } else if (Build.MODEL.contains("ch007")) {
            mGLSurfaceView.setVideoSize(1280, 720);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            ViewGroup.LayoutParams params = mGLSurfaceView.getLayoutParams();
            if (display.getHeight() < display.getWidth()) {
                params.height = display.getHeight();
                params.width = (display.getHeight() / 9) * 16;
            } else {
                params.width = display.getWidth();
                params.height = (display.getWidth() / 16) * 9;
            }

        }
    }

    public void initAudio() {
        UvcCamera.getInstance().setFrameCallback(mFrameCallback);
        // 16000 Hz mono 16-bit PCM is 32000 bytes per second. If the constructor throws, the
        // exception is only printed and mAudioTrack stays null, so frames are dropped by the check
        // in onFrame.
        try {
            buf_size = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    4 * buf_size, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each frame buffer is written whole as raw PCM, in the format the track was built with.
     */
    private IFrameCallback mFrameCallback = new IFrameCallback() {
        @Override
        public void onFrame(byte[] frame) {
            // initAudio sets this callback before it makes the track, which may also fail.
            if (mAudioTrack != null) {
                mAudioTrack.write(frame, 0, frame.length);
            }
        }
    };


    @Override
    protected int getContentViewId() {
        return R.layout.synmoon_activity_back_play;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initView() {
        // Uses the same model test as adaptResolution; the sizes are static fields, so they are
        // shared by every CameraPreview and are set before the view is looked up.
        if (Build.MODEL.contains("ch007") || Build.MODEL.equals("Qualcomm snapdragon")) {
            CameraPreview.ImageHeight = 720;
            CameraPreview.ImageWidth = 1280;
        } else {
            CameraPreview.ImageHeight = 1080;
            CameraPreview.ImageWidth = 1920;
        }

        tv_loadup_progress = (TextView) findViewById(R.id.tv_upload_progress);
        rootview = (RelativeLayout) findViewById(R.id.id_main_layout);
        title_layout = (RelativeLayout) findViewById(R.id.id_rl_play_title);
        current_time = (TextView) findViewById(R.id.tv_current_time);
        total_time = (TextView) findViewById(R.id.tv_total_time);
        title = (TextView) findViewById(R.id.id_tv_sample_title);
        seekbar = (SeekBar) findViewById(R.id.seekBar);
        bottom_menu = (LinearLayout) findViewById(R.id.id_ll_bottom_menu);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        lock = (ImageView) findViewById(R.id.lock);
        iv_upload = (ImageView) findViewById(R.id.iv_upload);
        // Outside the Chinese locale the upload button is hidden, and onClick's lock case locks
        // without offering a cloud upload.
        if (!CmdUtil.isZh(this)){
            iv_upload.setVisibility(View.GONE);
        }
        mGLSurfaceView = (CameraPreview) findViewById(R.id.id_sv_camera_backplay);
    }

    private void showOrHideMainView(boolean show) {
        // The lock icon shows for every file type except 1, whether the rest of the controls are
        // shown or hidden.
        if (file_type != 1) {
            lock.setVisibility(View.VISIBLE);
        } else {
            lock.setVisibility(View.GONE);
        }
        // Showing fades each control in; hiding is immediate.
        if (show) {
            iv_play.startAnimation(getAnimation());
            iv_play.setVisibility(View.VISIBLE);
            title_layout.startAnimation(getAnimation());
            title_layout.setVisibility(View.VISIBLE);
            bottom_menu.startAnimation(getAnimation());
            bottom_menu.setVisibility(View.VISIBLE);
        } else {
            iv_play.setVisibility(View.GONE);
            title_layout.setVisibility(View.GONE);
            bottom_menu.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        mFileBean = new FileBean();
        // Missing extras leave fileType and duration at -1. duration is passed to
        // secondToTimeString and used as the seek bar maximum.
        mFileBean.fileName = getIntent().getStringExtra("FILE_NAME");
        mFileBean.fileType = getIntent().getIntExtra("FILE_TYPE", -1);
        mFileBean.duration = getIntent().getIntExtra("DURATION", -1);
        file_type = mFileBean.fileType;
        title.setText(mFileBean.fileName);
    }

    @Override
    protected void initListener() {
        iv_play.setOnClickListener(this);
        lock.setOnClickListener(this);
        iv_upload.setOnClickListener(this);
        findViewById(R.id.id_ll_sample_back).setOnClickListener(this);
        // Playback is requested only after the preview reports its initialisation complete, so the
        // play command is never sent before the preview can draw.
        mGLSurfaceView.setCompleteCallback(new CameraPreview.CompleteCallback() {
            @Override
            public void onInitComplete() {
                sendPlayCmd();
            }

            @Override
            public void onPlayComplete() {

            }
        });
        mGLSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of iv_play stands for all the controls; showing them starts the
                // five-second auto-hide.
                boolean show = true;
                if (iv_play.getVisibility() == View.VISIBLE) {
                    show = false;
                }
                showOrHideMainView(show);
                if (show) {
                    timerHideControlView();
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The device seeks only when the drag ends, not on every progress change. resrefhView
            // sets the maximum to the duration, so progress is in the same units.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                boolean isSuccess = CmdManager.getInstance().seekPlayTime(seekBar.getProgress());
                DFLog.d(TAG, "拖动进度到" + seekBar.getProgress() + " isSuccess " + isSuccess);

            }
        });

    }

    /**
     * Fades from transparent to opaque over 200 ms; each call builds a new set, so every view gets
     * its own animation.
     */
    private AnimationSet getAnimation() {
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(200);
        as.addAnimation(aa);
        return as;
    }


    private void timerHideControlView() {
        // Pending hides are removed before the new one is posted, so only one is queued and each
        // tap restarts the five-second window.
        closeHideControlView();
        mHandler.sendEmptyMessageDelayed(WHAT_HIDE_CONTROL_VIEW, DELAY_HIDE_TIME);
    }

    private void closeHideControlView() {
        mHandler.removeMessages(WHAT_HIDE_CONTROL_VIEW);
    }

    /**
     * Runs on each device state change. The maximum is reset to the file duration every time, and
     * the position comes from getBackDuration122 when isSupperSmallVideo reports true, else from
     * getBackDuration.
     */
    private void resrefhView() {
        CameraStateBean currentState = CmdManager.getInstance().getCurrentState();
        String totalText = CameraStateUtil.secondToTimeString(mFileBean.duration);
        String currText;

        seekbar.setMax(mFileBean.duration);
        if (CmdManager.getInstance().isSupperSmallVideo()) {
            currText = CameraStateUtil.secondToTimeString(currentState.getBackDuration122());
            seekbar.setProgress(currentState.getBackDuration122());
        } else {
            currText = CameraStateUtil.secondToTimeString(currentState.getBackDuration());
            seekbar.setProgress(currentState.getBackDuration());
        }

        current_time.setText("" + currText);
        total_time.setText("" + totalText);

        //1-播放
        boolean playing = currentState.getBackState() == 1;
        // Back state 1 shows the pause icon; any other state shows the play icon.
        iv_play.setImageResource(playing ? R.mipmap.synmoon_play_btn_pause : R.mipmap.synmoon_play_btn_play);
    }

    private void sendPlayCmd() {
        if (null == mFileBean) {
            DFLog.e(TAG, "mFileBean == null");
            return;
        }


        // The CmdManager call runs on a new thread, off the main thread. showToast posts to the UI
        // thread, which is why it can be called from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int type = 0;
                int fileType = mFileBean.fileType;
                // File types 0 and 4 are sent as type 0; any other type passes through, so 4
                // becomes 0 while 2 stays 2.
                if (fileType == 0 || fileType == 4) {
                    type = 0;
                } else {
                    type = mFileBean.fileType;
                }
                if (TextUtils.isEmpty(mFileBean.fileName)) {
                    showToast(getString(R.string.adas_error_config_is_null));
                } else {
                    CmdManager.getInstance().playVideo(mFileBean.fileName, type);
                }
            }
        }).start();


    }


    /**
     * The loading dialog gets a 2000 ms timeout. The worker sends stopVideo only when the back
     * state is non-zero, then posts CLOSE_LOADING. Callers run back() right after this, which sets
     * the result and finishes at once while the worker is still running.
     */
    private void exit() {
        showLoadingDialog();
        timeOutCloseLoadingDialog(2000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int backState = CmdManager.getInstance().getCurrentState().getBackState();
                if (0 != backState) {
                    CmdManager.getInstance().stopVideo();
                    DFLog.d(TAG, "stopVideo() end");
                }
                mHandler.sendEmptyMessage(CLOSE_LOADING);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_ll_sample_back:
                exit();
                back(isLocked);
                break;
            case R.id.iv_play:
                presenter.togglePlay();
                break;
            // Without a network the upload is refused with a toast before any login or cloud
            // check.
            case R.id.iv_upload:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtils.showToast(this, "无网络");
                } else {
                    loadupfile();
                }
                break;
            //加锁
            case R.id.lock:
                // Outside the Chinese locale the lock is applied directly; otherwise the cloud
                // dialog, or its stored choice, decides whether an upload follows.
                if (!CmdUtil.isZh(this)){
                    addLock();
                }else {

                    showDialogCLoundLock();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares three characters of the device version against the argument as strings, character
     * by character. For "CAM_v1.2.3_x", "_v" is at index 3, so substring(7, 10) gives "2.3" and
     * comparing with "2.3" returns 0. A null version, one of 8 characters or fewer, or "_v"
     * missing or at position 0 returns -1, which addLock treats as too old.
     */
    public static int versionCompareTo(String version) {
        String devVersion = CmdManager.getInstance().getDeviceVersion();
        if (devVersion != null && devVersion.length() > 8) {
            int index = devVersion.indexOf("_v");
            if (index > 0) {
                String sVersion = devVersion.substring(index + 4, index + 7);
                return sVersion.compareTo(version);
            }
        }
        return -1;
    }

    /**
     * Checks run in order: logged in, cloud details fetched, status 1 or 2, file neither pending
     * nor already uploaded. Any other status opens CloudDiskDialog instead, and nothing is queued
     * while the service is unbound.
     */
    private void loadupfile() {

        if (AccountManager.get().isLogin()) {

            if (cloundDetailsBean != null) {
                if (cloundDetailsBean.getStatus() == 1 || cloundDetailsBean.getStatus() == 2) {
                    //判断当前文件是否正在上传或已上传，如果是则不再上传
                    if (upLoadService != null) {
                        List<LoadUpFileBean> loadUpFileBeans = upLoadService.getLoadUpFileBeanList();
                        for (int i = 0; i < loadUpFileBeans.size(); i++) {
                            if (loadUpFileBeans.get(i).getName().equals(mFileBean.fileName)) {
                                return;
                            }
                        }
                        if (upLoadService.getSuccessFileList().contains(mFileBean.fileName)) {
                            return;
                        }
                    }
                    if (upLoadService != null && mFileBean != null) {
                        Log.d(TAG, "loadupfile: " + file_type);
                        // Type 4 is queued as 0, the same mapping sendPlayCmd uses for playback.
                        if (file_type == 4) {
                            file_type = 0;
                        }
                        upLoadService.addLoadUpList(mFileBean, mFileBean.fileName, file_type, null);
                    }

                } else {
                    CloudDiskDialog cloudDiskDialog = new CloudDiskDialog();
                    cloudDiskDialog.show(getFragmentManager(), "cloudDialog");
                }
            } else {
                ToastUtils.showToast(this, "还未获取到云盘数据,请稍后重试");
            }

        } else {
            showDialogNologin();
        }

    }

    private void back(boolean locked) {
        // The intent only carries the KEY_LOCK flag back with result code 11.
        Intent intent = new Intent(this, PlaybackActivityNew.class);
        intent.putExtra("KEY_LOCK", locked);
        setResult(11, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same exit and back path as the on-screen back button, and the
        // event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            back(isLocked);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showToast(final String msg) {
        // Posted to the UI thread so that worker threads, such as the one in sendPlayCmd, can call
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToast(getApplicationContext(), msg);
            }
        });
    }

    @Override
    public SeekBar getSeekBar() {
        return seekbar;
    }

    @Override
    public FileBean getFileBean() {
        return mFileBean;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void closeLoading() {


    }

    @Override
    public void timerCloseLoading(long delayMillis) {


    }


    @Override
    public void stateChange() {
        // State callbacks from CameraStateIml are posted to the UI thread before views are
        // touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DFLog.d(TAG, CmdManager.getInstance().getCurrentState().toString());
                resrefhView();
            }
        });
    }


    /**
     * 文件的切割，按指定字节大小切成多个文件存放到/compress目录中，并生成配置文件
     *
     * @param context  :上下文
     * @param fileName :切割后文件的名称前缀
     * @param filePath :文件的绝对路径
     * @param sizelen  :每个文件的大小(字节)
     * @return 切割后文件的路径列表
     */
    public static List<String> fileList(Context context, String fileName, String filePath,
                                        int sizelen) throws Exception {


        // Reads the file in chunks of at most sizelen bytes and writes each chunk to
        // compress/fileName_N.mp4, counting N from 0. config.properties maps each N to its path
        // and "name" to the source file's name. A 7 MiB file with sizelen 3 MiB gives _0 and _1 at
        // 3 MiB each, _2 at 1 MiB, and keys 0, 1, 2 and name.
        List<String> spiltlist = new ArrayList<String>();
        int b = 0;
        File file = new File(filePath);
        int filenum = 0;
        InputStream in = new FileInputStream(file);//读取原文件
        //切割文件生成目录
        File dir = FileUtils.createDir("/compress");
        //创建配置文件
        OutputStream propertiesFile = new FileOutputStream(new File(dir.getPath() + "/config.properties"));
        byte[] buf = new byte[sizelen];//缓冲区大小
        Properties pro = new Properties();
        File desfile = null;
        while ((b = in.read(buf, 0, buf.length)) != -1) {

            String comppressPath = dir.getPath() + "/" + fileName + "_" + filenum + ".mp4";
            pro.setProperty(filenum + "", comppressPath);
            //  创建临时文件
            desfile = new File(comppressPath);
            //文件存放到最终写文件流
            OutputStream out = new FileOutputStream(desfile);
            // Each part holds exactly what one read returned, so the last part is usually shorter.
            out.write(buf, 0, b);
            out.close();
            /**
             * 临时文件存放的路径列表
             */
            spiltlist.add(comppressPath);
            filenum++;
        }

        pro.setProperty("name", file.getName());
        pro.store(propertiesFile, "ConfigFile");
        propertiesFile.close();
        in.close();//关闭文件流
        Log.d(TAG, "fileList: 1" + desfile.getPath());
        Log.d(TAG, "fileList: " + dir);
        return spiltlist;
    }


    /**
     * Writes one 3 MiB slice per call, then calls itself for the next, so ten slices nest ten
     * calls deep. Slices are numbered from 1, unlike fileList's 0.
     */
    public void splitVideo(String filePath) {
        //创建一个字节数组，对源文件的数据进行缓存
        byte[] buffer = new byte[3 * 1024 * 1024];
        int read = -1;
        try {
            //创建一个对文件可读写的RandomAccessFile
            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            if (partIndex == 1) {
                raf.seek(0);
            } else {
                //每次从上一次分割的位置开始继续分割
                raf.seek((partIndex - 1) * 3 * 1024 * 1024);
            }
            read = raf.read(buffer);
            // Reading at or past the end of the file returns -1, which ends the chain.
            if (read == -1) {
                raf.close();
                Log.d(TAG, "切片结束");
                return;
            }
            File dir = FileUtils.createDir("/compress");
            //创建文件并且写入分割的大小
            File file = new File(dir.getPath() + "/" + mFileBean.fileName + "_" + partIndex + ".mp4");
            Log.d(TAG, "创建:" + partIndex + ".mp4");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer, 0, read);
            raf.close();
            fos.close();
            partIndex++;
            splitVideo(filePath);
        } catch (Exception e) {
            // Any exception is printed and ends the chain at the slice where it occurred.
            e.printStackTrace();
        }

    }

    private void bindService() {
        Intent intent = new Intent(this, UpLoadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; conn receives the binder.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private LoadUpProgressReceiver loadUpProgressReceiver;

    /**
     * Each broadcast re-reads the service's lists instead of reading intent extras, and only the
     * entry whose name matches this file changes the views.
     */
    class LoadUpProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            Log.d("yzmyzm", "actionName: " + actionName);
            if (actionName.equals("update_progress") && upLoadService != null) {
                //判断当前文件是否在本地正在上传的列表里，如果是,显示上传进度
                List<LoadUpFileBean> loadUpFileBeanList = upLoadService.getLoadUpFileBeanList();
                if (loadUpFileBeanList.size() > 0 && !loadUpFileBeanList.isEmpty()) {
                    for (int i = 0; i < loadUpFileBeanList.size(); i++) {
                        if (loadUpFileBeanList.get(i).getName().equals(mFileBean.fileName)) {
                            tv_loadup_progress.setVisibility(View.VISIBLE);
                            iv_upload.setImageResource(R.drawable.shape_circle);

                            if (loadUpFileBeanList.size() > 0 && !loadUpFileBeanList.isEmpty()) {
                                tv_loadup_progress.setText("已上传\n    " + String.valueOf(loadUpFileBeanList.get(i).getProgress()) + "%");
                            }
                            return;
                        }
                    }
                }
            }
            if (actionName.equals("update_fail") && upLoadService != null) {
                Log.d(TAG, "onReceive: update_fail1");
                // A failure shows a toast and restores the normal upload icon only when this file
                // is in the service's fail list.
                if (upLoadService.getFailFileList().contains(mFileBean.fileName)) {
                    ToastUtils.showToast(VideoPlayActivity.this, "上传失败");
                    iv_upload.setImageResource(R.mipmap.loadup_normal);
                    tv_loadup_progress.setVisibility(View.GONE);
                } else {
                    Log.d(TAG, "onReceive: update_fail2");
                }
            }
            if (actionName.equals("update_success") && upLoadService != null) {
                Log.d(TAG, "onReceive: " + upLoadService.getSuccessFileList());
                Log.d(TAG, "mFileBean.fileName: " + mFileBean.fileName);
                if (upLoadService.getSuccessFileList().contains(mFileBean.fileName)) {
                    iv_upload.setImageResource(R.mipmap.upload_success);
                    tv_loadup_progress.setVisibility(View.GONE);
                }
                Log.d(TAG, "onReceive: update_success");
            }
        }
    }

    private void showDialogNologin() {
        DialogHintTheme dialog = new DialogHintTheme(this);
        // The login action sits on the negative button; the positive button only cancels.
        dialog.builder().setTitle(getString(R.string.dialog_format_title_prompt))
                .setMsg("使用云盘服务需要登录账号")
                .setNegativeButton("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountManager.get().goLoginOutActivity();
                    }
                })
                .setPositiveButton(getString(R.string.dialog_btn_cancel), null).show();
    }

    private IUserListener iUserListener = new IUserListener() {
        @Override
        public void onLogin(Token token) {
            // Refetching after login fills cloundDetailsBean, which loadupfile requires.
            getCloundDetails();
        }

        @Override
        public void onLoginOut() {

        }

        @Override
        public void onTokenRefresh(Token token) {

        }

        @Override
        public void onGetUid(String uid) {

        }

        @Override
        public void onGetUser(UserBean userBean) {

        }

        @Override
        public void initSuccess() {

        }
    };

    private void showDialogCLoundLock(){
        // Once "don't remind" has been stored, the stored CloundLock flag decides whether locking
        // also uploads. Both flags are written only when the check box value checked is true.
        if (SharedPreferencesUtil.getCloseCloundDialog(this)){
            if (SharedPreferencesUtil.getCloundLock(this)){
                addLock();
                loadupfile();
            }else {
                addLock();
            }
        }else {
            DialogCheckHintTheme mCheckDialog = new DialogCheckHintTheme(this);
            mCheckDialog.builder().setTitle(getString(R.string.dialog_format_title_prompt))
                    .setMsg("加锁且上传云盘")
                    .setTv_check("不再提醒")
                    .checkCallback(new DialogCheckHintTheme.Checkcallback() {
                        @Override
                        public void checkYes(Boolean checked) {
                            // checkYes stores CloundLock as false and checkNo stores it as true;
                            // the stored value later chooses between lock only and lock with
                            // upload in the branch above.
                            if (checked){
                                SharedPreferencesUtil.setCloseCloundDialog(VideoPlayActivity.this,checked);
                                SharedPreferencesUtil.setCloundLock(VideoPlayActivity.this,false);
                            }
                        }

                        @Override
                        public void checkNo(Boolean checked) {
                            if (checked){
                                SharedPreferencesUtil.setCloseCloundDialog(VideoPlayActivity.this,checked);
                                SharedPreferencesUtil.setCloundLock(VideoPlayActivity.this,true);
                            }
                        }
                    })
                    .setNegativeButton("仅加锁", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Lock only: no upload is attempted.
                            addLock();
                        }
                    })
                    .setPositiveButton("加锁且上传云盘", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Lock first, then upload; the upload still goes through every check
                            // in loadupfile.
                            addLock();
                            loadupfile();
                        }
                    }).show();
        }
    }

    private void getCloundDetails(){
        // Logged out, no request is made and cloundDetailsBean keeps its value; each later
        // response overwrites it.
        if (AccountManager.get().isLogin()) {
            ApiFactory.INSTANCE.getCloundDetails(new BaseCallback<BaseResult<CloundDetailsBean>>() {
                @Override
                public void onResponse(BaseResult<CloundDetailsBean> response) {
                    cloundDetailsBean = response.getData();
                }
            });
        }
    }

    private void addLock() {
        // Locking is sent to the device only when its version slice sorts at or after "2.3". isLocked
        // turns true only when lock_playback reports success, and back() passes that flag to the
        // caller.
        int compareVersion = versionCompareTo("2.3");

        if (compareVersion >= 0) {
            if (CmdManager.getInstance().lock_playback()) {
                ToastUtils.showLongToast(this, R.string.lock_success);
                isLocked = true;
            }
        } else {
            // An unsupported version also clears isLocked, so the caller is told the file is not
            // locked.
            isLocked = false;
            ToastUtils.showLongToast(this, R.string.dev_version_not_supper);
        }
    }

}
