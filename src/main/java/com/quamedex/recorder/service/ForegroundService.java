/*
 * Runs a long-lived Android service that keeps a USB camera recorder connected and sends its
 * frames on to several consumers. onCreate registers the broadcast and USB receivers, builds the
 * foreground notification, and sets up the ADAS worker thread, location updates and remote-control
 * callbacks; onStartCommand then checks storage permission and asks the DVR client to initialise.
 * Each frame reaching adasFrame goes to AshService clients, to GDArCameraService when AR is
 * supported and to AdasModel while isBindService is set, and then polls RecorderManager flags for
 * pending remote jobs. USB detach events go through mHandler, which kills the whole process two
 * seconds later unless DeviceConnectManager reports a connection. Shared fields such as
 * isBindService, connect, mAdasInit and the static adasState link these paths.
 */
package com.quamedex.recorder.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RecoverySystem;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.mellator.recorder_sdk.RecorderManager;
import cn.mellator.user.AccountManager;

import com.adasplus.adas.Adas;
import com.autonavi.amapauto.GaoDeBroastCast;
import com.autonavi.amapauto.gdarcameraservicedemo.DeviceConnectManager;
import com.autonavi.amapauto.gdarcameraservicedemo.GDArCameraService;
import com.quamedex.bases.device.Device;
import com.quamedex.recorder.App;
import com.quamedex.recorder.MainActivity;
import com.quamedex.recorder.R;
import com.quamedex.recorder.adas.IAdasService;
import com.quamedex.recorder.adas.IDVRClient;
import com.quamedex.recorder.adas.bean.AdasInterfaceImp;
import com.quamedex.recorder.adas.bean.AdasModel;
import com.quamedex.recorder.adas.bean.DVRClient;
import com.quamedex.recorder.adas.bean.DrawInfo;
import com.quamedex.recorder.aidlprotocol.RemoteCmdManager;
import com.quamedex.recorder.aidlprotocol.service.AshService;
import com.quamedex.recorder.bean.CloundDetailsBean;
import com.quamedex.recorder.external.External;
import com.quamedex.recorder.external.ExternalBroadCast;
import com.quamedex.recorder.iface.FroegroundIface;
import com.quamedex.recorder.jwtutils.JWT;
import com.quamedex.recorder.loaction.MyLocationManager;
import com.quamedex.recorder.manager.IDVRConnectListenerImpl;
import com.quamedex.recorder.manager.IDrawInfoListenerImpl;
import com.quamedex.recorder.manager.SoundManager;
import com.quamedex.recorder.manager.SoundPoolManagment;
import com.quamedex.recorder.receiver.FroegroundReceiver;
import com.quamedex.recorder.receiver.UsbStatesReceiver;
import com.quamedex.recorder.remoteControl.RemoteControlManagement;
import com.quamedex.recorder.retrofit.ApiFactory;
import com.quamedex.recorder.retrofit.base.BaseResult;
import com.quamedex.recorder.standard.retrofit.callback.BaseCallback;
import com.quamedex.recorder.utils.CmdUtil;
import com.quamedex.recorder.utils.Const;
import com.quamedex.recorder.utils.GlobalData;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.quamedex.recorder.utils.Utils;
import com.quamedex.recorder.vedioUtils.FileSizeUtil;
import com.quamedex.recorder.vedioUtils.LoadUpUtils;
import com.quamedex.recorder.vedioUtils.OkHttpUtils;
import com.quamedex.recorder.view.iface.IMainView;
import com.quamedex.recorder.view.iface.IResult;
import com.fvsm.camera.iface.ICameraStateChange;
import com.fvsm.camera.iface.IProgressBack;
import com.fvsm.camera.iface.ISmallVideoBack;
import com.fvsm.camera.manager.CameraStateIml;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.manager.VideoDownloadManager;
import com.fvsm.camera.util.CameraStateUtil;
import com.fvsm.camera.util.LogUtils;
import com.huiying.cameramjpeg.UvcCamera;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBUtil;
import com.tencent.mars.xlog.DFLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

public class ForegroundService extends Service implements ICameraStateChange, IAdasService {

    /**
     * Status bar height in pixels, filled from getStateHight in onCreate; -1 means the platform
     * dimension resource was not found.
     */
    int stateHight = -1;
    LinearLayout mFloatLayout;
    GLSurfaceView mFloatView;
    FroegroundReceiver receiver;
    UsbStatesReceiver usbReceiver;
    NetWorkStateReceiver netWorkStateReceiver;
    private String devPackageName;
    private Location location;
    /**
     * Handler built without a Looper argument, so it binds to the looper of the thread that
     * constructs the service. It dispatches three codes: re-initialise after a USB attach, a
     * delayed forced exit after a detach, and the permission retry sent by init().
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == WHAT_PULL_USB_INIT) {
                // 重新初始化，最多尝试两次
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 2 && !UvcCamera.getInstance().isInit(); i++) {
                            init();
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else if (what == WHAT_PULL_USB) {
                // Checked two seconds after the detach. adasFrame marks DeviceConnectManager
                // connected on every frame, so a recorder that is still delivering frames keeps
                // the process alive. Otherwise the process exits only if the camera had been
                // initialised; an uninitialised camera just logs nothing and stays.
                if (!DeviceConnectManager.getInstance().isConnect()) {
                    if (UvcCamera.getInstance().isInit()) {
                        DFLog.d("主动强退");
                        pull_usb();
                    }
                } else {
                    DFLog.d("主动强退 在连接，不退");
                }
            } else if (what == WHAT_INIT) {
                init();
            }
        }
    };
    /**
     * Tap window in milliseconds and tap counter for the floating preview; two ACTION_UP events
     * before clearDoubleThread runs open MainActivity.
     */
    private int doubleTime = 1000;
    private int doubleConut = 0;
    private final static String TAG = "ForegroundService";
    /**
     * Checked by init() through EasyPermissions before any camera work starts; without it init
     * keeps rescheduling itself.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    boolean hasQueryfirmwareList = false;
    /**
     * Callbacks handed to FroegroundReceiver so broadcast commands can show or hide the floating
     * preview, resync the recorder clock, play edog or ADAS sounds, forward remote command intents
     * to External and send the camera id broadcast.
     */
    FroegroundIface iface = new FroegroundIface() {
        @Override
        public void showPopuWindow() {
            createFloatView();
        }

        @Override
        public void hidePopuWindow() {
            hideFloatWindow();
        }

        @Override
        public void syncTime() {
            serviceSyncTime();
        }

        @Override
        public void playEdogSound(int type) {
            SoundManager.getInstance().edogPlay(type);
        }

        @Override
        public void playAdasSound(int type) {
            DFLog.d(TAG, "playAdasSound(): ");
            LogUtils.writeInitLog("playAdasSound(): ");
            SoundManager.getInstance().adasPlay(type);
        }

        @Override
        public void remotecmd(Intent cmdIntent) {
            DFLog.d(TAG, "remoteCmd");
            External.getInstance(getApplicationContext()).receiver(cmdIntent);
        }

        @Override
        public void pullUsb() {
        }

        @Override
        public void sendGdBroadcast() {
            GaoDeBroastCast.sendCameraId2Gd(getApplicationContext());
        }
    };

    /**
     * Message codes for mHandler; they only need to differ from each other, since mHandler
     * compares them with each other and nothing else.
     */
    private final int WHAT_PULL_USB_INIT = 50;
    private final int WHAT_PULL_USB = 60;
    private final int WHAT_INIT = 70;

    /**
     * Resets the tap counter; posted doubleTime ms after each tap and removed when a double tap
     * fires.
     */
    private Runnable clearDoubleThread = new Runnable() {
        @Override
        public void run() {
            doubleConut = 0;
        }
    };

    /**
     * Callback for UsbStatesReceiver. A detach replaces any pending WHAT_PULL_USB with a new one
     * due in 2 s, so a burst of detach events leads to a single check. An attach replaces any
     * pending WHAT_PULL_USB_INIT and re-initialises at once. The remaining IMainView methods have
     * nothing to do in a service and are left empty.
     */
    IMainView usbIface = new IMainView() {
        @Override
        public void usbStateChange(String name, int state) {
            String msg = "记录仪 " + (state == UsbStatesReceiver.STATE_DETACHED ? "拔" : "插");
            DFLog.d(TAG, msg);
            com.quamedex.recorder.utils.LogUtils.gaodeLog(TAG, msg);
            LogUtils.writeInitLog(msg);
            if (state == UsbStatesReceiver.STATE_DETACHED) {
                mHandler.removeMessages(WHAT_PULL_USB);
                mHandler.sendEmptyMessageDelayed(WHAT_PULL_USB, 2000);


            } else {
                mHandler.removeMessages(WHAT_PULL_USB_INIT);
                mHandler.sendEmptyMessage(WHAT_PULL_USB_INIT);
            }

        }

        @Override
        public void showLoading() {

        }

        @Override
        public void closeLoading() {

        }

        @Override
        public void resrefhView() {

        }

        @Override
        public void timerCloseLoading(long mills) {

        }

        @Override
        public void showToast(String msg) {

        }
    };

    /**
     * Registered with RemoteControlManagement in onCreate; carries out voice and remote commands
     * through CmdManager and the local snapshot in takePicture(int).
     */
    private RemoteControlManagement.RemoteStatusCallBack remoteStatusCallBack = new RemoteControlManagement.RemoteStatusCallBack() {

        @Override
        public void voiceStatusTakePhoto() {
            // Takes a type-1 snapshot and plays sound 1 whether or not it worked. With a path, a
            // logged-in account and the cloud-voice preference on, it asks the server for cloud
            // details. An empty path reports a camera error instead.
            String picturePath = takePicture(1);
            SoundPoolManagment.INSTANCE.playSoundPool(1);
            if(!TextUtils.isEmpty(picturePath)) {
                if(AccountManager.get().isLogin()&& SharedPreferencesUtil.getCloundVoice(ForegroundService.this) && AccountManager.get().isLogin()) {
                    //获取开通详情 获取开关 状态
                    ApiFactory.INSTANCE.getCloundDetails(new BaseCallback<BaseResult<CloundDetailsBean>>() {
                        @Override
                        public void onResponse(BaseResult<CloundDetailsBean> result) {
                            CloundDetailsBean cloundDetailsBean = result.getData();
                            // Only statuses 1 and 2 lead to an upload of the photo under the
                            // "voice" tag; any other status leaves the photo on the device. The
                            // upload callbacks ignore progress and results.
                            switch (cloundDetailsBean.getStatus()) {
                                case 1:
                                case 2:
                                    new LoadUpUtils(ForegroundService.this.getApplicationContext(), new LoadUpUtils.LoadUpDetailInterFace() {
                                        @Override
                                        public void onError(String e, String path) {

                                        }

                                        @Override
                                        public void onProgress(int currentPosition) {

                                        }

                                        @Override
                                        public void onSuccess() {

                                        }
                                    }).loadUpVoicePhoto(picturePath,"voice");
                                    break;
                            }

                        }
                    });
                }
            }else {
                //出错
                RemoteControlManagement.getInstance().postCameraError();
            }
        }

        @Override
        public void voiceStatusTakeLock() {
            // Flips the recorder's lock state and then reports the voice lock to
            // RemoteControlManagement.
            CmdManager.getInstance().lockToggle();
            RemoteControlManagement.getInstance().voiceTakeLock();
        }

        @Override
        public void remoteStatusTakePhoto() {
            // Unlike the voice variant, the confirmation sound plays only after a snapshot path
            // comes back.
            String picturePath = takePicture(1);
            if(!TextUtils.isEmpty(picturePath)){
                RemoteControlManagement.getInstance().remoteTakePhoto();
                SoundPoolManagment.INSTANCE.playSoundPool(1);
            }else {
                RemoteControlManagement.getInstance().postCameraError();
            }
        }

        @Override
        public boolean remoteStatusTakeWake() {
            // Reports success as whether takePicture returned a path, so a failed snapshot yields
            // false.
            String picturePath = takePicture(1);
            return !TextUtils.isEmpty(picturePath);
        }


        @Override
        public void voiceStatusOpenRecording() {
            // Toggles only when the recorder state says not muted, so a repeated "open" command
            // cannot flip the setting back; the "off" variant mirrors this and acts only when the
            // state says muted.
            if( !CmdManager.getInstance().getCurrentState().isCam_mute_state()){
                CmdManager.getInstance().recSoundToggle();
                RemoteControlManagement.getInstance().voiceOpenRecording();
            }
        }

        @Override
        public void voiceStatusOffRecording() {
            if( CmdManager.getInstance().getCurrentState().isCam_mute_state()) {
                CmdManager.getInstance().recSoundToggle();
                RemoteControlManagement.getInstance().voiceOffRecording();
            }
        }

        @Override
        public void voiceRecorderSwitchFront() {
            // previewModelToggle runs on a new thread so the callback returns without waiting for
            // the camera command; this variant passes 1 and the rear variant passes 2.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CmdManager.getInstance().previewModelToggle(1);
                }
            }).start();

        }

        @Override
        public void voiceRecorderSwitchBehind() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CmdManager.getInstance().previewModelToggle(2);
                }
            }).start();
        }

        @Override
        public void arCameraIdTransmit() {
            // Sends the camera id both as a broadcast to the application context and through
            // sendCameraId2Socal.
            GaoDeBroastCast.sendCameraId2Gd(App.getInstance());
            GaoDeBroastCast.sendCameraId2Socal();
        }

        @Override
        public void adasFrameTransmit(int identification) {

        }

        @Override
        public void collisionDvr() {

        }

    };
    GDArCameraService gdArCameraService;

    /**
     * Pushes a frame to AshService. A cached instance is tried first; a non-zero result or a null
     * cache fetches AshService.getInstance() and sends the frame once more. For example, a cached
     * service returning -1 causes a refetch and a second call; a null cache keeps result at -1, so
     * the fresh instance gets the frame. Exceptions are swallowed so a failing consumer cannot
     * stop the frame loop.
     */
    private void transmitYUVData(byte[] data, int imgWidth, int imgHeight, int format) {

        try {

            int result = -1;

            if (myService != null) {
                result = myService.inputYuvData(data, imgWidth, imgHeight, format);
                if (result != 0) {
                    myService = AshService.getInstance();
                }
            } else {
                myService = AshService.getInstance();
            }
            if (result != 0 && myService != null) {

                myService.inputYuvData(data, imgWidth, imgHeight, format);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same retry pattern as transmitYUVData for GDArCameraService: a result of 0 means the frame
     * was taken and the method returns. Before the retry a null instance is only logged, and a
     * frame whose length is not 777600 bytes is dropped after asking UvcCamera for setLibVal(2,
     * 960, 540).
     */
    public void gdArYUVData(byte[] data, int imgWidth, int imgHeight, int format) {


        try {

            int result = -1;

            if (gdArCameraService != null) {
                result = gdArCameraService.inputYuvDataD(data, imgWidth, imgHeight, format);
                if (result != 0) {
                    gdArCameraService = GDArCameraService.getInstance();
                }
            } else {
                gdArCameraService = GDArCameraService.getInstance();
            }
            if (result == 0) {
                return;
            }

            if (gdArCameraService == null) {
                com.quamedex.recorder.utils.LogUtils.gaodeLog(TAG, "gdArCameraService == null");
                return;
            }

            if (data.length != 777600) {
                UvcCamera.getInstance().setLibVal(2, 960, 540);
                return;
            }


            gdArCameraService.inputYuvDataD(data, imgWidth, imgHeight, format);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Frame counter and window start time used only by printHz.
     */
    int count = 0;
    long starTime = 0;

    /**
     * Frame callback installed on UvcCamera by setAdasFrame. Every frame first marks the recorder
     * connected, so the first frame also triggers the connect broadcast. Frames whose length is
     * not exactly 777600 bytes make the library reconfigure and are dropped before any consumer
     * sees them.
     */
    IFrameCallback adasFrame = new IFrameCallback() {
        @Override
        public void onFrame(byte[] data) {
            pushRecorderConnect();
            DeviceConnectManager.getInstance().setConnect(true);

            if (data.length != 777600) {
                UvcCamera.getInstance().setLibVal(2, 960, 540);
                return;
            }
            printHz(data);//Debug日志输出帧率
            // Frames for the clients bound to AshService.
            transmitYUVData(data, GDArCameraService.GDWidth, GDArCameraService.GDHeight, AshService.YUV_TYPE.YV12);

            if (isSupperAr) {
                gdArYUVData(data, GDArCameraService.GDWidth, GDArCameraService.GDHeight, GDArCameraService.YUV_TYPE.YV12);
            } else {
                DFLog.d(TAG, "不支持AR");
                com.quamedex.recorder.utils.LogUtils.gaodeLog(TAG, "不支持AR");
            }

            // isBindService gates ADAS work: it is true while a client is bound or while the ADAS
            // background-play preference is on.
            if (isBindService) {
                /**
                 * 处理adas视频
                 */
                mAdasModel.processData(data, GDArCameraService.GDWidth, GDArCameraService.GDHeight);
            }

            // Both branches run the same poll sequence; only the videoNumber argument differs.
            // uploadFileList, uploadSelectedFile, recordSmallVideo, remotePhoto and changeCamera
            // clear their RecorderManager flag after acting, so a request set elsewhere is served
            // once, on the next frame.
            if (CmdManager.getInstance().isDoubleCamera()) {
                pushStreamingAndStatus(data, 3);
                uploadFileList();
                uploadSelectedFile();
                recordSmallVideo();
                remotePhoto();
                lockVideo();
                changeCamera();
            } else {
                pushStreamingAndStatus(data, 2);
                uploadFileList();
                uploadSelectedFile();
                recordSmallVideo();
                remotePhoto();
                lockVideo();
                changeCamera();
            }
        }
    };


    byte[] errorData = null;
    boolean isWrite = false;


    public class NetWorkStateReceiver extends BroadcastReceiver {

        public NetWorkStateReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Binding turns ADAS frame processing on and hands the client a ForegroundBinder, which gives
     * direct access to this service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        DFLog.d(TAG, "service onBind");
        Log.d("devtrace", "service onBind");
        isBindService = true;
        return mBinder;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        DFLog.d(TAG, "service unbindService");
        DFLog.d("service unbindService");
        isBindService = false;
    }

    /**
     * Turns ADAS processing off when the last client unbinds, unless the background-play
     * preference keeps it running.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        DFLog.d(TAG, "service onUnbind");
        Log.d("devtrace", "service onUnbind");
        isBindService = false;
        if (SharedPreferencesUtil.getAdasBackPlay(this)) {
            isBindService = true;
        }
        return super.onUnbind(intent);
    }

    /**
     * Latch so the recorder-connected broadcast and its receiver are set up once per service
     * instance; nothing in this class resets it.
     */
    private boolean connect = false;

    /**
     * Runs on the first frame. It broadcasts Recorder_1080 with "1080_1", or "1080_2" for a double
     * camera. If the camera is previewing, it also registers MyDeviceReceiver so later
     * MyDevice_start broadcasts get the same answer. Because connect stays true, at most one
     * receiver is registered.
     */
    private void pushRecorderConnect() {
        if (!connect) {
            connect = true;
            DFLog.e(TAG, "pushRecorderConnect: 告诉我的设备记录仪已连接");
            String recorderType = "1080_1";
            if (CmdManager.getInstance().isDoubleCamera()) {
                recorderType = "1080_2";
            }
            Intent intent = new Intent();
            intent.setAction("com.quamedex.intent.action.Recorder_1080");
            intent.putExtra("recorderType", recorderType);
            sendBroadcast(intent);

            if (UvcCamera.getInstance().isPreviewing()) {
                MyDeviceReceiver myDeviceReceiver = new MyDeviceReceiver(recorderType);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.quamedex.intent.action.MyDevice_start");
                registerReceiver(myDeviceReceiver, intentFilter);
            }
        }
    }

    /**
     * Answers each MyDevice_start broadcast by resending Recorder_1080 with the recorder type
     * captured when it was created.
     */
    public class MyDeviceReceiver extends BroadcastReceiver {

        private String recorderType = "";

        MyDeviceReceiver(String _recorderType) {
            super();
            recorderType = _recorderType;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastAction = intent.getAction();
            if ("com.quamedex.intent.action.MyDevice_start".equals(broadcastAction)) {
                DFLog.d(TAG, "MyDeviceReceiver: " + broadcastAction);
                DFLog.d("MyDeviceReceiver: " + broadcastAction);
                Intent recorder1080intent = new Intent();
                recorder1080intent.setAction("com.quamedex.intent.action.Recorder_1080");
                recorder1080intent.putExtra("recorderType", recorderType);
                sendBroadcast(recorder1080intent);
            }
        }
    }

    /**
     * When RecorderManager asks for it, collects the front-video, locked-video and photo lists
     * from the recorder, hands them back, and clears the request flag.
     */
    private void uploadFileList() {
        if (RecorderManager.getInstance().getUploadStatus()) {
            ArrayList<String> videoList = CmdManager.getInstance().getVideoFront(null);
            ArrayList<String> lockList = CmdManager.getInstance().getVideoLock(null);
            ArrayList<String> photoList = CmdManager.getInstance().getPhoto(null);
            RecorderManager.getInstance().setFileList(videoList, lockList, photoList);
            RecorderManager.getInstance().setUploadStatus(false);
        }
    }

    private void lockVideo() {
        if (RecorderManager.getInstance().isLockVideo()) {
            String videoName = RecorderManager.getInstance().getLockVideoName();
        }
    }

    /**
     * Remote-photo path, used only when the recorder reports its SD card ready. The recorder
     * snapshot runs on a new thread. One second later, on the ADAS handler thread, the photo list
     * is read again and the last entry is downloaded as type 3 and uploaded. For a double camera
     * in preview model 1 the second entry from the end is used instead; for example, from [a, b,
     * c] it picks b.
     */
    private void takePicture() {
        if (!CmdManager.getInstance().getCurrentState().isCam_sd_state()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CmdManager.getInstance().snapShot()) {
                    mAdasHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> photoList = CmdManager.getInstance().getPhoto(null);
                            // An empty or null list means no photo could be found, so nothing is
                            // downloaded.
                            if (photoList == null || photoList.isEmpty())
                                return;
                            DFLog.e(TAG, "获取到照片列表：" + photoList.toString());
                            int i = 1;
                            if (CmdManager.getInstance().isDoubleCamera() && CmdManager.getInstance().getCurrentState().getPreviewModel() == 1) {
                                i = 2;
                            }
                            //下载照片
                            String fileName = photoList.get(photoList.size() - i);
                            VideoDownloadManager.getInstance().downloadFileThread(fileName, 3, new IProgressBack() {
                                @Override
                                public void onSuccess(String string) {
                                    DFLog.e(TAG, "fileName：" + string);
                                    loadUpPhoto(string);
                                }

                                @Override
                                public void onProgress(float progress) {

                                }

                                @Override
                                public void onFail(int i, String s) {

                                }
                            });
                        }
                    }, 1000);
                }
            }
        }).start();
    }

    /**
     * Set true when a small video starts and false by remotePhoto and uploadSelectedFile. A
     * small-video success that arrives after one of those jobs started is therefore not uploaded.
     */
    private boolean isUploadRecord = false;

    /**
     * Records a 10 000 ms clip and uploads its URL as "liveView". The flag is cleared on every
     * call, whether or not a recording was requested.
     */
    private void recordSmallVideo() {
        if (RecorderManager.getInstance().isRecordVideo()) {
            isUploadRecord = true;
            VideoDownloadManager.getInstance().recordSmallVideo(true, 10 * 1000, new ISmallVideoBack() {
                @Override
                public void success(String url) {
                    if (isUploadRecord)
                        RecorderManager.getInstance().uploadRecordVideo(url, "liveView");
                }

                @Override
                public void downloadProgress(float progress) {

                }

                @Override
                public void fail(int code, String msg) {

                }
            });
        }
        RecorderManager.getInstance().setRecordVideo(false);
    }

    /**
     * Clears isUploadRecord before starting the remote photo so a pending small-video result is
     * not uploaded alongside it.
     */
    private void remotePhoto() {
        if (RecorderManager.getInstance().isRemote()) {
            isUploadRecord = false;
            takePicture();
            RecorderManager.getInstance().setRemote(false);
        }
    }

    /**
     * Any preview model other than 1 switches to 1, and model 1 switches to 2. The switch itself
     * runs on its own thread inside the callback.
     */
    private void changeCamera() {
        if (RecorderManager.getInstance().isChangeCamera()) {
            if (CmdManager.getInstance().getCurrentState().getPreviewModel() != 1) {
                remoteStatusCallBack.voiceRecorderSwitchFront();
            } else {
                remoteStatusCallBack.voiceRecorderSwitchBehind();
            }
            RecorderManager.getInstance().setChangeCamera(false);
        }
    }

    /**
     * Maps the requested type to a download file type: "lock" gives 1, "photo" gives 3, and
     * anything else, for example "video", gives 0. The downloaded local path is handed back
     * together with the original type string.
     */
    private void uploadSelectedFile() {
        if (RecorderManager.getInstance().isUploadSelectedFile()) {
            isUploadRecord = false;
            String fileName = RecorderManager.getInstance().getFileName();
            DFLog.e(TAG, "fileName：" + fileName);
            String type = RecorderManager.getInstance().getType();
            int fileType = 0;
            if ("lock".equals(type)) {
                fileType = 1;
            } else if ("photo".equals(type)) {
                fileType = 3;
            }
            DFLog.e(TAG, "fileName：" + fileType);
            VideoDownloadManager.getInstance().downloadFileThread(fileName, fileType, new IProgressBack() {
                @Override
                public void onSuccess(String string) {
                    DFLog.e(TAG, "fileName：" + string);
                    RecorderManager.getInstance().setDownloadedFilePath(string, type);
                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onFail(int i, String s) {

                }
            });
            RecorderManager.getInstance().setUploadSelectedFile(false);
        }
    }

    /**
     * Hands the raw frame to RecorderManager with a System.nanoTime timestamp.
     */
    private void pushStreamingAndStatus(byte[] data, int videoNumber) {
        RecorderManager.getInstance().setCodeStreaming(data, System.nanoTime());
    }

    /**
     * Counts frames and logs the count once more than 1000 ms have passed, together with the ADAS
     * state and whether GDArCameraService has registered the camera. For example, 25 frames in
     * 1020 ms log 25, after which the count and window restart. A call with count 0 starts a new
     * window.
     */
    private void printHz(byte[] data) {

        if (count < 1) {
            starTime = System.currentTimeMillis();
        }
        count++;
        if (System.currentTimeMillis() - starTime > 1000) {

            boolean isRegisterCamera = false;
            if (gdArCameraService != null) {
                isRegisterCamera = gdArCameraService.isRegisterCamera();
            }

            DFLog.d(TAG, "输入帧率 " + count + " ADAS状态 " + isBindService + "导航是否打开摄像头 " + isRegisterCamera);
            com.quamedex.recorder.utils.LogUtils.gaodeLog(TAG, "输入帧率 " + count + " ADAS状态 " + isBindService + "导航是否打开摄像头 " + isRegisterCamera);
            count = 0;
            starTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns early when the recorder's cam mode state is true, leaving no frame callback
     * installed; otherwise installs adasFrame. Both log branches only record whether the callback
     * object exists.
     */
    public void setAdasFrame() {
        Log.e("devtrace", "setAdasFrame");
        if (CmdManager.getInstance().getCurrentState().isCam_mode_state()) return;
        Log.e("setAdasFrame", "setAdasFrame");
        if (adasFrame != null) {
            DFLog.d(TAG, "setAdasFrame: adasFrame not Null");
            LogUtils.writeInitLog("setAdasFrame: adasFrame not Null");
        } else {
            DFLog.d(TAG, "setAdasFrame: adasFrame is Null");
            LogUtils.writeInitLog("setAdasFrame: adasFrame is Null");
        }
        UvcCamera.getInstance().setAdasFrameCallback(adasFrame);


    }

    /**
     * Lets holders of the binder switch ADAS frame processing on or off directly.
     */
    public void setIsBindService(boolean isBindService) {
        this.isBindService = isBindService;
    }

    /**
     * On Android O and later the service enters the foreground at once with a minimal
     * notification, because a service started with startForegroundService must call
     * startForeground within a short time. initNot later builds a fuller notification under the
     * same NOTIFICATION_ID, which replaces it. receiver must exist before initAdas, which
     * registers it again, and initAdas must run before onStartCommand uses mAdasModel and init()
     * posts to mMainHanlder.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();

            // 创建前台通知
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Foreground Service")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();

            startForeground(NOTIFICATION_ID, notification);
        }
        USBUtil.getInstance().init(this);

        bindService();

        DFLog.d(TAG, "ForegroundService onCreate()");
        LogUtils.writeInitLog("ForegroundService onCreate()");
        com.quamedex.recorder.utils.LogUtils.gaodeLog(TAG, "ForegroundService onCreate()");

        receiver = new FroegroundReceiver(this, iface);
        receiver.registerReceiver();
        usbReceiver = new UsbStatesReceiver(this, usbIface, null);
        usbReceiver.registerReceiver();
        stateHight = getStateHight();
        // Re-reads AR support on every connection change; on connect it logs the platform details
        // and sends the camera state, camera id and AR model broadcasts.
        DeviceConnectManager.getInstance().setOnConnectStateChange(new DeviceConnectManager.OnConnectStateChange() {
            @Override
            public void stateChange(boolean isConnect) {

                DFLog.d(TAG, "DeviceConnectManager stateChange");
                LogUtils.writeInitLog("DeviceConnectManager stateChange");
                isSupperAr = Utils.isSupperGDAR();
                if (isConnect) {
                    DFLog.d(TAG, "android版本:" + Build.VERSION.SDK_INT + " 车机型号:" + Build.MODEL + "厂商:" + Build.BOARD);
                    LogUtils.writeInitLog("android版本:" + Build.VERSION.SDK_INT + " 车机型号:" + Build.MODEL + "厂商:" + Build.BOARD);
                    GaoDeBroastCast.sendCameraState(getApplicationContext());
                    GaoDeBroastCast.sendCameraId2Gd(getApplicationContext());
                    GaoDeBroastCast.sendSetArModel(getApplicationContext());
                }
            }
        });
        setOnErrorListener();


        setAdasFrame();
        CameraStateIml.getInstance().addListener(this);
        initNot();
        initAdas();
        SoundManager.getInstance().init(ForegroundService.this);
        initLocation();
        iDrawInfoListenerImpl = new IDrawInfoListenerImpl();
        iDVRConnectListenerImpl = new IDVRConnectListenerImpl();

        RemoteControlManagement.getInstance().setRemoteStatusCallBack(remoteStatusCallBack);
    }

    /**
     * Sends a handshake broadcast; FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped
     * packages get it too.
     */
    private void sendCMDToVst() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.stcloud.drive.REQ_VST");
        mIntent.putExtra("mfrs", "HUIYING");
        mIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(mIntent);
        DFLog.d("", "发送握手协议");
    }

    /**
     * Shared by both foreground notifications, so the one built in initNot replaces the one from
     * onCreate.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "ForegroundServiceChannel";
    /**
     * Parameter type lists used to look up startForeground, stopForeground and setForeground by
     * reflection in initNot.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[]{
            boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{
            boolean.class};

    private NotificationManager mNM;
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private String channelName = "huiying";
    private String channelId = "616";
    private Notification notification;
    /**
     * Notified by the ADAS key backup listener: onSuccess for a non-null key, onFail(0, "") for a
     * null one.
     */
    private IResult adasKeyResult;

    public void setAdasKeyResult(IResult adasKeyResult) {
        this.adasKeyResult = adasKeyResult;
    }

    /**
     * Loads the background-play preference into isBindService, then creates the main-thread
     * handler, the "AdasThread" worker and its handler, the DVR client and AdasModel. The
     * listeners chain them: DVR prepare calls startADAS, ADAS results go to the draw-info
     * observers, key backups go to preferences and the DVR, and sound events play warnings. It
     * ends by clearing mAdasInit and applying the saved ADAS toggle.
     */
    private void initAdas() {
        Log.e(TAG, "initAdas: " + isBindService);
        isBindService = SharedPreferencesUtil.getAdasBackPlay(this);
        receiver.registerReceiver();

        mMainHanlder = new Handler(Looper.getMainLooper());
        mAdasThread = new HandlerThread("AdasThread");
        mAdasThread.start();
        mAdasHandler = new Handler(mAdasThread.getLooper());
        Log.e("adasService", "onCreate()");
        mDVRClient = new DVRClient(getApplicationContext());
        mDVRClient.setDVRConnectListener(new IDVRClient.IDVRConnectListener() {
            @Override
            public void onConnect() {
                getDVRConnectListenerSubjectImpl().notifyObservers(true);
            }

            @Override
            public void onDisconnect() {
                // The file descriptor is cleared before observers hear of the disconnect, so none
                // of them sees a disconnected client that still holds it.
                mDVRClient.setParcelFileDescriptor(null);
                getDVRConnectListenerSubjectImpl().notifyObservers(false);
            }
        });
        mDVRClient.setPrepareListener(new IDVRClient.IDVRPrepareListener() {
            @Override
            public void onPrepare(boolean isSuccess) {
                Log.e("msg", "startADAS");
                startADAS(mDVRClient.getDeviceCode());
            }
        });
        mAdasModel = new AdasModel(getApplicationContext());
        mAdasModel.setIAdasResultListener(new AdasModel.IAdasResultListener() {
            @Override
            public void onResult(DrawInfo result) {
                getDrawInfoListenerSubjectImpl().notifyObservers(result);
            }
        });
        mAdasModel.setIAdasFilebackupListener(new AdasModel.IAdasFileBackListener() {
            @Override
            public void backUp(String key) {
                // The key is stored in preferences only when it is non-null, while the current
                // adasImei is always stored and the key, null included, is always handed to the
                // DVR client. With a null mDVRClient nothing is saved and adasKeyResult is not
                // called.
                if (mDVRClient != null) {
                    Log.e("adas", "成功启动ADAS 向记录仪里保存ADAS KEY " + key);
                    if (key != null)
                        SharedPreferencesUtil.setAdasKey(getApplicationContext(), key);
                    SharedPreferencesUtil.setAdasImei(getApplicationContext(), adasImei);
                    Log.e("adas", "backup " + key);
                    mDVRClient.saveSecretKey(key);
                    if (key != null) {
                        if (adasKeyResult != null) {
                            adasKeyResult.onSuccess();
                        }
                    } else {
                        if (adasKeyResult != null) {
                            adasKeyResult.onFail(0, "");
                        }
                    }
                } else {
                    Log.e("adas", "mDVRClient == null");
                }
            }
        });
        RemoteCmdManager remoteCmdManager = new RemoteCmdManager();

        mAdasModel.setIAdasSoundListener(new AdasModel.IAdasSoundListener() {
            @Override
            public void sound(final int type) {
                // Sound events are posted to the main thread; nothing plays when mDVRClient is
                // null or the ADAS toggle preference is off.
                if (mDVRClient != null)
                    mMainHanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            if (SharedPreferencesUtil.getAdasToggle(getApplicationContext())) {
                                DFLog.d(TAG, "run: " + type);
                                LogUtils.writeInitLog("run: " + type);
                                // Each warning type has its own enable preference. The voice-type
                                // preference chooses a language-specific clip (Chinese,
                                // Vietnamese, Russian, German, Japanese, otherwise English) over a
                                // shared tone. adasState keeps the last played type and is
                                // broadcast; any type other than 0, 1 or 2 plays nothing and
                                // leaves adasState unchanged.
                                switch (type) {
                                    case 0:
                                        if (SharedPreferencesUtil.getLdwEnable(getApplicationContext())) {
                                            if (SharedPreferencesUtil.getAdasVoiceType(getApplicationContext())) {
                                                if (CmdUtil.isZh(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.warning_lane);
                                                } else if (CmdUtil.isVN(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_ldw_vi);
                                                } else if (CmdUtil.isRu(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_ldw_ru);
                                                } else if (CmdUtil.isDe(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_ldw_de);
                                                } else if (CmdUtil.isJa(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_ldw_ja);
                                                } else {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_ldw_en);
                                                }
                                            } else {
                                                SoundManager.getInstance().adasPlay(R.raw.fcw_and_ldw);
                                            }
                                            adasState = 0;
                                            ExternalBroadCast.sendRemoteStateBroadcast(getApplicationContext(), adasState);
                                        }
                                        break;
                                    case 1:
                                        if (SharedPreferencesUtil.getFcwEnable(getApplicationContext())) {
                                            if (SharedPreferencesUtil.getAdasVoiceType(getApplicationContext())) {
                                                if (CmdUtil.isZh(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.warning_car);
                                                } else if (CmdUtil.isRu(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fcw_ru);
                                                } else if (CmdUtil.isVN(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fcw_vi);
                                                } else if (CmdUtil.isDe(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fcw_de);
                                                } else if (CmdUtil.isJa(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fcw_ja);
                                                } else {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fcw_en);
                                                }
                                            } else {
                                                SoundManager.getInstance().adasPlay(R.raw.fcw_and_ldw);
                                            }
                                            adasState = 1;
                                            ExternalBroadCast.sendRemoteStateBroadcast(getApplicationContext(), adasState);
                                        }
                                        break;
                                    case 2:
                                        if (SharedPreferencesUtil.getStgEnable(getApplicationContext())) {
                                            if (SharedPreferencesUtil.getAdasVoiceType(getApplicationContext())) {
                                                if (CmdUtil.isZh(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.warning_stopgo);
                                                } else if (CmdUtil.isRu(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fvd_ru);
                                                } else if (CmdUtil.isVN(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fvd_vi);
                                                } else if (CmdUtil.isDe(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fvd_de);
                                                } else if (CmdUtil.isJa(getApplicationContext())) {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fvd_ja);
                                                } else {
                                                    SoundManager.getInstance().adasPlay(R.raw.adas_fvd_en);
                                                }
                                            } else {
                                                SoundManager.getInstance().adasPlay(R.raw.fvd);
                                            }
                                            adasState = 2;
                                            ExternalBroadCast.sendRemoteStateBroadcast(getApplicationContext(), adasState);
                                        }
                                        break;

                                }
                            }
                        }
                    });

            }
        });
        // Cleared so the next DVR prepare callback can activate ADAS through startADAS.
        mAdasInit = false;

        setAdasEnable(SharedPreferencesUtil.getAdasToggle(this));


    }

    /**
     * Runs only while mNM or notification is still null. It looks up the foreground methods by
     * reflection, creates a low-importance channel on O and later, and builds a notification whose
     * tap opens MainActivity with an isPendingIntent extra. It then puts the service in the
     * foreground again and recreates mMainHanlder.
     */
    private void initNot() {

        if (mNM == null || notification == null) {
            mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                mStartForeground = ForegroundService.class.getMethod("startForeground", mStartForegroundSignature);
                mStopForeground = ForegroundService.class.getMethod("stopForeground", mStopForegroundSignature);
            } catch (NoSuchMethodException e) {
                // A missing startForeground or stopForeground signature leaves both methods null,
                // so the compat wrappers use their fallback paths.
                mStartForeground = mStopForeground = null;
            }
            try {
                mSetForeground = getClass().getMethod("setForeground",
                        mSetForegroundSignature);
            } catch (NoSuchMethodException e) {
                // If no public setForeground(boolean) is found, the service stops with an
                // IllegalStateException instead of building the notification.
                throw new IllegalStateException(
                        "OS doesn't have Service.startForeground OR Service.setForeground!");
            }

            Notification.Builder builder = new Notification.Builder(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                builder.setChannelId(channelId);
                mNM.createNotificationChannel(channel);
            }

            Intent nfIntent = new Intent(this, MainActivity.class);

            Bundle bundle = new Bundle();
            bundle.putBoolean("isPendingIntent", true);
            nfIntent.putExtras(bundle);


            // FLAG_UPDATE_CURRENT with request code 0 makes a later build reuse the same
            // PendingIntent and replace its extras.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT)) // 设置PendingIntent
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
                    .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                    .setTicker(getString(R.string.app_name)) // 设置状态栏的显示的信息
                    .setContentTitle(getString(R.string.app_name));// 设置下拉列表里的标题
            notification = builder.build();// 获取构建好的Notification
            startForegroundCompat(NOTIFICATION_ID, notification);

            mMainHanlder = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Ends the whole process, not only this service, after logging the removal.
     */
    public void pull_usb() {
        DFLog.d(TAG, "U盘被拔出 ");
        LogUtils.writeInitLog("U盘被拔出 ");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Every start command resyncs the recorder clock, runs init() again (permission check, then
     * DVR init), and reloads the ADAS parameters from the model created in onCreate.
     * START_NOT_STICKY means the system does not recreate the service after killing it unless new
     * start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        serviceSyncTime();
        Log.d(TAG, "onStartCommand");
        DFLog.d(TAG, "ForegroundService onStartCommand()");
        com.quamedex.recorder.utils.LogUtils.gaodeLog(TAG, "ForegroundService onStartCommand()");
        init();
        mAdasModel.initAdasParam();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundCompat(NOTIFICATION_ID, notification);
        }
        return START_NOT_STICKY;
    }

    /**
     * Without storage permission it records the flag and retries through WHAT_INIT every 2 s, with
     * no limit, until permission is granted. With permission, startCamera is posted to the main
     * handler, so the DVR client is always initialised on the main thread even when init() runs on
     * the retry thread started by mHandler.
     */
    private void init() {
        if (!EasyPermissions.hasPermissions(getApplicationContext(), PERMISSIONS)) {
            DFLog.d(TAG, "没有权限，无法初始化");
            com.quamedex.recorder.utils.LogUtils.gaodeLog(TAG, "没有权限，无法初始化");
            GlobalData.isHavePermission = false;
            // 稍后重试初始化
            mHandler.sendEmptyMessageDelayed(WHAT_INIT, 2000);
            return;
        }
        GlobalData.isHavePermission = true;
        DFLog.e("adasService", "service init()" + GlobalData.isHavePermission);
        Log.e("adasService", "service init()" + GlobalData.isHavePermission);
        mMainHanlder.post(new Runnable() {
            @Override
            public void run() {
                startCamera();
            }
        });
    }

    /**
     * Only starts the DVR client; ADAS activation follows from its prepare callback.
     */
    public void startCamera() {
        mDVRClient.init();
    }


    int max = 180;

    int min = 10;

    public void playSound(int sound) {
        SoundManager.getInstance().edogPlay(sound);
    }

    int ran2 = 0;

    /**
     * Handles message 1116 from timerTask. If the recorder state is known, it is not recording,
     * and more than 120 000 ms (two minutes) have passed since lastTime, it calls recToggle; the
     * call sits inside the log argument, so it runs only when all conditions hold.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 未在录像且距上次操作超过2分钟时开启录像
            if (msg.what == 1116
                    && CmdManager.getInstance().getCurrentState() != null
                    && !CmdManager.getInstance().getCurrentState().isCam_rec_state()
                    && System.currentTimeMillis() - lastTime > 120000) {
                DFLog.e("timer+是否录像", "" + CmdManager.getInstance().recToggle());
            }
            super.handleMessage(msg);
        }
    };

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1116;
            handler.sendMessage(message);
        }
    };


    /**
     * Asks AdasModel whether ADAS is running; the model must already exist, so this is valid only
     * after onCreate.
     */
    @Override
    public boolean getAdasState() {
        return mAdasModel.adasRunning();
    }

    /**
     * Does nothing until AdasModel has an ADAS interface; the toggle is applied again from
     * preferences at the end of initAdas.
     */
    @Override
    public void setAdasEnable(boolean isEnable) {
        DFLog.e(TAG, "setAdasEnable: " + isEnable);
        if (mAdasModel.getAdasInterface() != null) {
            mAdasModel.getAdasInterface().setAdasEnable(isEnable);
        }
    }

    /**
     * 启动ADAS
     */

    public void startADAS(final String deviceCode) {
        // Guards against repeat activation: an already initialised ADAS or an empty device code
        // returns before activiteAdas, so repeated prepare callbacks do not initialise twice.
        if (mAdasInit) {
            DFLog.e("adas", "startADAS " + mAdasInit);
            return;
        }
        if (TextUtils.isEmpty(deviceCode)) {
            DFLog.e("adas", "startADAS deviceCode == null");
            return;
        }
        activiteAdas(deviceCode);

    }

    public String getAdasImei() {
        return adasImei;
    }

    public String getAdasKey() {
        return adasKey;
    }

    /**
     * Set by activiteAdas from the device code and the chosen key; adasImei is also written to
     * preferences on key backup.
     */
    private String adasImei = null;
    private String adasKey = null;
    /**
     * Read once at construction and refreshed on every connection change; decides whether frames
     * go to GDArCameraService.
     */
    private boolean isSupperAr = Utils.isSupperGDAR();

    /**
     * Runs on the main thread. The key read from the CmdManager keystore is used unless the cached
     * IMEI equals this one, in which case the cached key wins: with imei "X" and cached "X" the
     * preference key is used, with cached "Y" the keystore key. The init result becomes mAdasInit.
     * The private mImei field of the Adas object is then read by reflection into the static IMEI;
     * if that field is missing, the error is only printed. Callers must pass a non-null imei,
     * since equals is called on it.
     */
    public void activiteAdas(final String imei) {
        mMainHanlder.post(new Runnable() {
            @Override
            public void run() {
                if (mAdasModel != null) {
                    adasImei = imei;
                    adasKey = CmdManager.getInstance().readKeyStore();
                    String imeiCache = SharedPreferencesUtil.getAdasImei(getApplicationContext());
                    String key = SharedPreferencesUtil.getAdasKey(getApplicationContext());
                    if (adasImei.equals(imeiCache)) {
                        adasKey = key;
                    }
                    DFLog.e("adas", "onFail deviceCode " + imei + " mAdasInit " + mAdasInit + " mDVRClient.getSecretKey()" + adasKey);
                    mAdasInit = mAdasModel.init(imei, adasKey);
                    try {
                        Adas adas = mAdasModel.mAdas;
                        Field field = adas.getClass().getDeclaredField("mImei");
                        field.setAccessible(true);
                        IMEI = (String) field.get(adas);
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * True once AdasModel.init succeeded; startADAS checks it and initAdas clears it.
     */
    private boolean mAdasInit = false;

    public boolean getAdasInit() {
        return mAdasInit;
    }

    private long lastTime = 0;


    public void test() {
        isWrite = true;
    }

    /**
     * Stores one of three outcomes in GlobalData.syncTimeLog: sync succeeded, sync failed together
     * with the last successful sync time and the head-unit time, or the camera is not initialised.
     */
    private void serviceSyncTime() {
        String syncTimeMsg = "";

        if (UvcCamera.getInstance().isInit()) {
            if (CmdManager.getInstance().syncTime()) {
                syncTimeMsg = "同步时间成功 " + CameraStateUtil.longToString(System.currentTimeMillis(), null);
            } else {
                syncTimeMsg = "同步时间失败! 上一次同步时间："
                        + CameraStateUtil.longToString(CmdManager.getInstance().getLastSyncTime(), null)
                        + " 车机时间:"
                        + CameraStateUtil.longToString(System.currentTimeMillis(), null);

            }
        } else {
            syncTimeMsg = "同步时间失败! 车机未初始化";

        }

        GlobalData.syncTimeLog = syncTimeMsg;

    }

    /**
     * Compares now with a fixed calendar threshold. Calendar.set with year, month and day keeps
     * the current time-of-day fields, so the cutoff moment shifts with the hour of the call. A
     * clock before it is logged and reported as wrong.
     */
    private boolean currentTimeIsRight() {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2018, Calendar.JANUARY, 1);
        long mTime = calendar.getTimeInMillis();
        boolean timeRight = (now > mTime) ? true : false;
        if (!timeRight) {
            DFLog.d(TAG, "时间错误,不同步 " + CameraStateUtil.longToString(now, null));
            com.quamedex.recorder.utils.LogUtils.e("时间错误,不同步 " + CameraStateUtil.longToString(now, null));
        }
        return timeRight;
    }

    /**
     * Called by CameraStateIml on recorder state changes. It rebroadcasts the last ADAS warning
     * state, and syncs AIDL clients only once myService has been fetched by the frame path.
     */
    @Override
    public void stateChange() {

        DFLog.d(TAG, "devtrace " + CmdManager.getInstance().getCurrentState().toString());
        DFLog.d("devtrace " + CmdManager.getInstance().getCurrentState().toString());

        DFLog.d(TAG, "RemoteCmdManager stateChange BroadCast");
        DFLog.d("RemoteCmdManager stateChange BroadCast");
        ExternalBroadCast.sendRemoteStateBroadcast(getApplicationContext(), adasState);

        if (myService != null) {

            DFLog.d(TAG, "RemoteCmdManager stateChange AIDL");
            DFLog.d("RemoteCmdManager stateChange AIDL");

            myService.syncDevState();
        }


    }


    /**
     * Fetched lazily from AshService.getInstance in transmitYUVData, so it stays null until the
     * first valid frame.
     */
    AshService myService;


    /**
     * Local binder returning this service instance, so bound clients call its methods directly.
     */
    public class ForegroundBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }

    private boolean isBindService = false;
    private final IBinder mBinder = new ForegroundBinder();

    /**
     * Drag state for the floating window: initViewPlace marks the first touch, mTouchStartX/Y hold
     * the finger-to-origin offset, and x/y hold the last raw move point.
     */
    private boolean initViewPlace = false;
    private float mTouchStartY;
    private float mTouchStartX;

    private float x;
    private float y;

    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;

    /**
     * Builds the overlay window parameters: an application overlay on O and later, a system alert
     * before that. The window is not focusable, starts at the top-left 0,0 and wraps its content.
     * The inflated layout starts GONE and is not added here; createFloatView adds it.
     */
    private void initFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        DFLog.d(TAG, " Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
        DFLog.d(" Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        wmParams.format = 1;//像素不失真
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角
        wmParams.x = 0;
        wmParams.y = 0;

        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;


        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.float_layout, null);
        mFloatLayout.setVisibility(View.GONE);
        View view = mFloatLayout.findViewById(R.id.take_picture);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The take-picture button saves a type-3 snapshot under Const.JPG_PATH.
                takePicture(3);
            }
        });
        mFloatView = mFloatLayout.findViewById(R.id.float_id);
        // The renderer needs an OpenGL ES 2 context. It initialises the library's GL drawing at
        // 1280x720, forwards size changes, and clears the layout background once drawESFrame
        // returns 0.
        mFloatView.setEGLContextClientVersion(2);
        mFloatView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                UvcCamera.getInstance().initGles(1280, 720);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                UvcCamera.getInstance().changeESLayout(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (UvcCamera.getInstance().drawESFrame() == 0) {
                    mFloatLayout.setBackgroundResource(0);
                }
            }
        });

        // Measuring with UNSPECIFIED specs gives natural sizes, which are only logged.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
        Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);


        //设置悬浮窗的Touch监听
        mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On the first ACTION_DOWN the offset is finger position minus window origin; for
                // example, raw x 300 with wmParams.x 100 gives 200. On later downs it adds the
                // distance from the last move point. ACTION_MOVE sets the origin to raw position
                // minus offset, so moving to raw x 350 puts the window at x 150.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        if (!initViewPlace) {
                            initViewPlace = true;
                            mTouchStartX += event.getRawX() - wmParams.x;
                            mTouchStartY += event.getRawY() - wmParams.y;
                        } else {
                            mTouchStartX += event.getRawX() - x;
                            mTouchStartY += event.getRawY() - y;
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:

                        x = event.getRawX();
                        y = event.getRawY();

                        wmParams.x = (int) (x - mTouchStartX);
                        wmParams.y = (int) (y - mTouchStartY);

                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        break;

                    // Each lift counts a tap and schedules a reset; the second tap inside the
                    // window opens MainActivity in a new task and hides the overlay.
                    case MotionEvent.ACTION_UP:
                        doubleConut++;
                        startDoubleTimeoutThread();
                        if (doubleConut == 2) {
                            mHandler.removeCallbacks(clearDoubleThread);
                            Intent intent = new Intent(ForegroundService.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            hideFloatWindow();
                        }
                        break;
                }
                return true;
            }
        });


        mFloatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForegroundService.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            }
        });
    }

    /**
     * Earlier resets are not removed, so the first tap's reset runs doubleTime after it. Taps at 0
     * and 600 ms count to 2 and open the app; taps at 0 and 1200 ms are split by the reset at 1000
     * ms.
     */
    private void startDoubleTimeoutThread() {
        mHandler.postDelayed(clearDoubleThread, doubleTime);
    }

    /**
     * Builds the window on first use, then shows and adds the layout.
     * A window already showing is left as it is.
     */
    private void createFloatView() {

        if (mWindowManager == null || mFloatLayout == null) {
            Log.e(TAG, "->initFloatView");
            initFloatView();
        }
        // Visibility marks whether the layout is attached: hideFloatWindow removes the view and
        // sets GONE, so VISIBLE means it is already added and adding it again is skipped.
        if (mFloatLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        mFloatLayout.setVisibility(View.VISIBLE);
        mWindowManager.addView(mFloatLayout, wmParams);
    }

    public void hideFloatWindow() {
        // mWindowManager and mFloatLayout are both set by initFloatView, so a non-null window
        // manager means the layout has been inflated.
        if (mWindowManager != null && mFloatLayout.getVisibility() == View.VISIBLE) {
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a file name from the current time in the pattern yyyy-MM-dd-kk-mm-ss-SSS plus ".jpg".
     * Types 1 and 2 save under RemoteControlManagement.JPG_PATH, type 3 under Const.JPG_PATH, and
     * any other type passes a null path. The recorder snapshot is triggered before the local one.
     * The toast is posted through mHandler because callers can run on other threads. The path is
     * returned only when the local snapshot succeeds, otherwise null.
     */
    private String takePicture(int type) {
        String fileName = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss-SSS").format(new Date()) + ".jpg";
        String path;
        if (type == 1) {
            path = RemoteControlManagement.JPG_PATH + fileName;
        } else if (type == 2) {
            path = RemoteControlManagement.JPG_PATH + fileName;
        } else if (type == 3) {
            path = Const.JPG_PATH + fileName;
        } else {
            path = null;
        }
        CmdManager.getInstance().snapShot();
        final boolean sucess = UvcCamera.getInstance().takeSnapshot(path);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sucess) {
                    Toast.makeText(ForegroundService.this, R.string.capture_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForegroundService.this, R.string.capture_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return sucess ? path : null;
    }

    private boolean mReflectFlg = false;

    private boolean isShowFloatView = false;


    /**
     * Looks up the platform "status_bar_height" dimension; an id of 0 means it is absent and
     * yields -1.
     */
    private int getStateHight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Calls a reflected method on this service, logging reflection failures as warnings instead of
     * throwing, so a failed call leaves the foreground state as it was.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    void startForegroundCompat(int id, Notification notification) {
        // mReflectFlg is only ever false in this class, so the direct startForeground call is used
        // on ECLAIR and later; the reflective and setForeground paths apply only when the flag is
        // set.
        if (mReflectFlg) {
            if (mStartForeground != null) {
                mStartForegroundArgs[0] = Integer.valueOf(id);
                mStartForegroundArgs[1] = notification;
                invokeMethod(mStartForeground, mStartForegroundArgs);
                return;
            }

            mSetForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
            mNM.notify(id, notification);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                startForeground(id, notification);
            } else {
                mSetForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(mSetForeground, mSetForegroundArgs);

                mNM.notify(id, notification);
            }
        }
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    void stopForegroundCompat(int id) {
        // Mirrors startForegroundCompat; stopForeground(true) also removes the notification.
        if (mReflectFlg) {
            if (mStopForeground != null) {
                mStopForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(mStopForeground, mStopForegroundArgs);
                return;
            }

            mNM.cancel(id);
            mSetForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                stopForeground(true);
            } else {
                mNM.cancel(id);
                mSetForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(mSetForeground, mSetForegroundArgs);
            }
        }

    }

    /**
     * Leaves the foreground and unregisters the two receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DFLog.d(TAG, "onDestroy");
        stopForegroundCompat(NOTIFICATION_ID);
        receiver.unregisterReceiver();
        usbReceiver.unregisterReceiver();
    }

    private IDVRClient mDVRClient;
    private AdasModel mAdasModel;

    private HandlerThread mAdasThread;
    private Handler mAdasHandler;
    private Handler mMainHanlder;

    /**
     * IAdasService accessors for bound clients; the DVR client and AdasModel exist once initAdas
     * has run in onCreate.
     */
    @Override
    public IDVRClient getDVRClient() {
        return mDVRClient;
    }

    /**
     * Stores the client's listeners; results are delivered through the observer subjects below.
     */
    @Override
    public void setDrawInfoListener(IDrawInfoListener listener) {
        mDrawInfoListener = listener;
    }

    @Override
    public void setDVRConnectListener(IDVRConnectListener listener) {
        mDVRConnectListener = listener;
    }

    @Override
    public AdasInterfaceImp getAdasInterfaceImp() {
        return mAdasModel.getAdasInterface();
    }

    private IDrawInfoListener mDrawInfoListener;
    private IDVRConnectListener mDVRConnectListener;
    private IDrawInfoListenerImpl iDrawInfoListenerImpl;
    private IDVRConnectListenerImpl iDVRConnectListenerImpl;

    /**
     * Each fix is handled on a new thread because setSpeed is a recorder command. Speed is
     * converted from m/s to km/h and truncated: 13.9 m/s gives 50.04, sent as 50. A failed command
     * logs the preview and command descriptor error values.
     */
    public void initLocation() {
        MyLocationManager.getIntance().init(this, new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (location != null) {
                            // m/s 转换为 km/h
                            int currentSpeed = (int) (location.getSpeed() * 3.6f);
                            boolean result = CmdManager.getInstance().setSpeed(currentSpeed);
                            DFLog.d("设置速度 " + currentSpeed + " 设置结果:" + result);
                            if (!result) {
                                String preError = "pre:" + UvcCamera.getInstance().fd_error;
                                String cmdError = "cmd:" + UvcCamera.getInstance().cmd_fd_error;
                                DFLog.d(" " + preError + " " + cmdError);
                            }
                        } else {
                            DFLog.d("service location == null ");
                        }
                    }
                }).start();
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        });
    }

    /**
     * Created on first use, so listeners firing before onCreate assigns the field still get an
     * instance.
     */
    public IDrawInfoListenerImpl getDrawInfoListenerSubjectImpl() {
        if (iDrawInfoListenerImpl == null) {
            iDrawInfoListenerImpl = new IDrawInfoListenerImpl();
        }
        return iDrawInfoListenerImpl;
    }

    public IDVRConnectListenerImpl getDVRConnectListenerSubjectImpl() {
        if (iDVRConnectListenerImpl == null) {
            iDVRConnectListenerImpl = new IDVRConnectListenerImpl();
        }
        return iDVRConnectListenerImpl;
    }


    /**
     * Static warning type of the last ADAS sound (0, 1 or 2), -1 until one plays; broadcast on
     * warnings and on every recorder state change.
     */
    public static int adasState = -1;
    /**
     * Filled by reflection from the ADAS object in activiteAdas.
     */
    public static String IMEI = "";
    public static final String WARNING_LANE = "warning_lane";
    public static final String WARNING_CAR = "warning_car";
    public static final String WARNING_STOPGO = "warning_stopgo";


    /**
     * Runs only for a logged-in account. The JWT subject of the cached token becomes the uid, and
     * the file size comes from FileSizeUtil with unit 3. The file is posted as multipart with
     * mediaType livePhoto1, device id, gps and speed, plus the token. Failure, response and
     * progress are only logged.
     */
    private void loadUpPhoto(String result) {//result为本地文件地址
        DFLog.d("devupload", "loadUpPhoto: " + result);
        DFLog.d("devupload", "gps: " + gps);
        DFLog.d("devupload", "speed: " + speed);

        if (AccountManager.get().isLogin()) {
            String token = AccountManager.get().getCacheToken().getToken();
            JWT jwt = new JWT(token);
            String userId = jwt.getSubject().toString();
            //大小
            double fileSize = FileSizeUtil.getFileOrFilesSize(result, 3);
            //文件地址
            File uploadFile = new File(result);
            String url = "https://recorder.example/recorder/api/drive/upload";
            Map<String, String> map = new HashMap<>();
            map.put("mediaType", "livePhoto1");
            map.put("fileSize", String.valueOf(fileSize));
            map.put("deviceId", Device.INSTANCE.getUniqueId());
            map.put("uid", userId);
            map.put("gps", gps);
            map.put("speed", String.valueOf(speed));
            Log.d("devupload", "run: " + map);
            OkHttpUtils.post_file(this, "file", url, map, uploadFile,
                    AccountManager.get().getCacheToken().getToken(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            DFLog.d("devupload", "onFailure: " + call + "e :" + e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            DFLog.d("devupload", "onResponse: " + call + "response :" + response.body().string());
                        }
                    }, new RecoverySystem.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            DFLog.d("devupload", "onProgress: " + progress);
                        }
                    });
        }
    }

    private String gps = "";
    private int speed = 0;

    /**
     * Binds UpLoadService with BIND_AUTO_CREATE, so it is created if it is not already running;
     * the connection only logs and casts the returned binder.
     */
    private void bindService() {
        ServiceConnection mConnection = new ServiceConnection() {//创建用于启动和绑定服务的ServiceConnection接口，复写onServiceConnected()和onServiceDisconnected()两个方法。
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d("devupload", "onServiceConnected: ");
                UpLoadService.LoadUpBinder loadUpBinder = (UpLoadService.LoadUpBinder) service;
            }

            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
        Intent intentservice = new Intent(this, UpLoadService.class);
        bindService(intentservice, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Creates the default-importance channel used by the first foreground notification in
     * onCreate; creating it again with the same id does not add a second channel.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private void setOnErrorListener() {
    }
}
