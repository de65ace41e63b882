/*
 * Publishes camera frames and microphone audio supplied from outside as a live stream through the
 * SDK's StreamingManager, as one instance built on first getInstance. setUrl is the entry point:
 * it tears down any previous session, builds an audio capture, an encoding profile and a new
 * manager, then starts capture and resumes the manager. When the manager reports READY, the state
 * listener posts the actual startStreaming onto a private handler thread, and the STREAMING and
 * SHUTDOWN states are reported to RecorderManager. Video frames from setCameraData and audio
 * frames from the capture callback enter the manager under a lock that destroyStreamingManager
 * also takes, so no frame reaches a manager being destroyed.
 */
package cn.mellator.recorder_sdk;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.qiniu.pili.droid.streaming.StreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

import java.net.URISyntaxException;
import java.util.List;

public class StreamingPublisher {
    private final String TAG = "StreamingPublisher";

    public static final StreamingPublisher getInstance(){
        return StreamingPublisherHolder.INSTANCE;
    }

    /**
     * Starts the handler thread whose looper runs the delayed start tasks; stopStreamingInternal
     * quits it, and startStreamingInternal builds a replacement when isThreadQuit is set.
     */
    private StreamingPublisher(Context context){
        this.mContext = context;
        HandlerThread handlerThread = new HandlerThread("StreamingPublisher");
        handlerThread.start();
        mSubThreadHandler = new Handler(handlerThread.getLooper());
    }

    private Context mContext;
    private byte[] yuv420 = null;
    /**
     * 960x540 is both the preferred encoding size and the size each incoming frame is taken to be;
     * a YV12 frame of that size is 960*540*3/2 = 777600 bytes.
     */
    private final int  WIDTH_DEF = 960;
    private final int  HEIGHT_DEF = 540;
    /**
     * Volatile because the start task on the handler thread reads it while other threads assign or
     * clear it.
     */
    private volatile StreamingManager  mStreamingManager;
    private Handler mSubThreadHandler;
    /**
     * Set only by the READY state and not cleared in this class, so after the first READY the
     * readiness check in startStreamingInternal passes.
     */
    private boolean mIsReady;
    private StreamingProfile mProfile;
    private String mPublishUrl; // 推流地址
    private ExtAudioCapture mExtAudioCapture;
    /**
     * Set when stopStreamingInternal quits the looper; tells startStreamingInternal to build a
     * fresh handler thread before posting.
     */
    private boolean isThreadQuit = false;

    /**
     * Each step needs the one before it: the profile reads mPublishUrl, prepare in
     * initStreamingManager uses mProfile, and startCapture feeds the listener that initExtCapture
     * attached. Streaming itself begins later, once the manager reports READY.
     */
    public void setUrl(String url){
        Log.d(TAG, "Pull stream url: " + url);
        this.mPublishUrl = url;
        // A new URL replaces a stream still running, so its manager and microphone are released.
        destroyStreamingManager();
        initExtCapture();
        // 初始化编码参数
        initEncodingProfile();
        // 初始化 Streaming manager
        initStreamingManager();
        // 启动音频采集
        mExtAudioCapture.startCapture();
        mStreamingManager.resume();
    }

    /**
     * Guards each use of mStreamingManager by the audio callback, setCameraData and
     * destroyStreamingManager, which can run on different threads.
     */
    private final Object lock = new Object();

    /**
     * Builds a manager with the codec type from EncodingConfig and prepares it with mProfile, so
     * initEncodingProfile must have run first.
     */
    public void initStreamingManager(){
        mStreamingManager = new StreamingManager(mContext, EncodingConfig.mCodecType);
        mStreamingManager.setNativeLoggingEnabled(true);
        mStreamingManager.prepare(mProfile);
        mStreamingManager.setStreamingStateListener(mStreamingStateChangedListener);
        mStreamingManager.setStreamingSessionListener(new StreamingSessionListener() {
            @Override
            public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
                return null;
            }

            @Override
            public int onPreviewFpsSelected(List<int[]> fpsList) {
                return 0;
            }

            @Override
            public boolean onRecordAudioFailedHandled(int code) {
                Log.d(TAG, "onRecordAudioFailedHandled-> " + code);
                return false;
            }

            // Returning true takes over the restart: a new start is posted two seconds later and
            // goes through the same null and readiness checks.
            @Override
            public boolean onRestartStreamingHandled(int code) {
                Log.d(TAG, "onRestartStreamingHandled-> 恢复推流 " + code);
                startStreamingInternal(2000L);
                return true;
            }
        });

    }

    private void initExtCapture(){
        mExtAudioCapture = new ExtAudioCapture();
        mExtAudioCapture.setOnAudioFrameCapturedListener(mOnAudioFrameCapturedListener);
    }

    private byte[] sAudioData = new byte[2048];

    private ExtAudioCapture.OnAudioFrameCapturedListener mOnAudioFrameCapturedListener = new ExtAudioCapture.OnAudioFrameCapturedListener() {
        @Override
        public void onAudioFrameCaptured(byte[] audioData) {
            // The timestamp, in nanoseconds, is taken when the frame arrives, before waiting on
            // the lock.
            long nowNs = System.nanoTime();
            synchronized (lock) {
                if (mStreamingManager != null) {
                    mStreamingManager.inputAudioFrame(audioData, nowNs, false);
                }
            }
        }
    };

    public void setCameraData(byte[] data,long timestamp){
        if(data != null){
            // The format conversion runs outside the lock; the caller's timestamp is passed to the
            // manager unchanged.
            yuv420 = new byte[data.length];
            swapYV12toI420_Ex(data,yuv420,HEIGHT_DEF,WIDTH_DEF);
            // Shares the lock with destroyStreamingManager, as the audio frames do.
            synchronized (lock) {
                if(mStreamingManager != null){
                    mStreamingManager.inputVideoFrame(yuv420, WIDTH_DEF, HEIGHT_DEF, 0, false, PLFourCC.FOURCC_I420,timestamp);
                }
            }
        }
    }

    private void initEncodingProfile() {
        Log.d(TAG, "----------initEncodingProfile.----------");
        mProfile = new StreamingProfile();
        // A malformed URL is only printed; the rest of the profile is still built and the manager
        // is still prepared with it.
        try {
            mProfile.setPublishUrl(mPublishUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Audio at 44100 Hz and 48*1024 = 49152 bps; video at 24 fps and 1200*1024 = 1228800 bps.
        StreamingProfile.AudioProfile aProfile = new StreamingProfile.AudioProfile(44100, 48 * 1024);
        StreamingProfile.VideoProfile vProfile = new StreamingProfile.VideoProfile(24, 1200 * 1024, 60);
        StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(vProfile, aProfile);
        mProfile.setAVProfile(avProfile);
        mProfile.setVideoQuality(EncodingConfig.mVideoQualityPreset);
        mProfile.setPreferredVideoEncodingSize(WIDTH_DEF, HEIGHT_DEF);
        mProfile.setEncodingOrientation(EncodingConfig.mVideoOrientation);
        mProfile.setEncoderRCMode(EncodingConfig.mVideoRateControl);
        mProfile.setFpsControllerEnable(true);
        mProfile.setYuvFilterMode(EncodingConfig.mYuvFilterMode);
        mProfile.setBitrateAdjustMode(EncodingConfig.mBitrateAdjustMode);
        mProfile.setVideoAdaptiveBitrateRange(EncodingConfig.mAdaptiveBitrateMin, EncodingConfig.mAdaptiveBitrateMax);
        mProfile.setAudioQuality(11);
        mProfile.setSendTimeoutInSecond(5);
    }

    /**
     * Armed by each posted start task and cleared on the first STREAMING after it, so status 1 is
     * reported once per start even if the manager enters STREAMING again.
     */
    private boolean uploadLiveStatus;

    private StreamingStateChangedListener mStreamingStateChangedListener = new StreamingStateChangedListener() {
        @Override
        public void onStateChanged(StreamingState streamingState, Object extra) {
            Log.i(TAG, "StreamingState streamingState:" + streamingState + ",extra:" + extra);
            switch (streamingState) {
                // READY is what lets startStreamingInternal through, so streaming starts here
                // rather than in setUrl.
                case READY:
                    mIsReady = true;
                    startStreamingInternal(0);
                    Log.e(TAG,"READY......");
                    break;
                case STREAMING:
                    if(uploadLiveStatus){
                        RecorderManager.getInstance().uploadStartLiveStatus(1);
                        uploadLiveStatus = false;
                    }
                    Log.e(TAG,"STREAMING......");
                    break;
                case SHUTDOWN:
                    RecorderManager.getInstance().uploadStartLiveStatus(2);
                    Log.e(TAG,"SHUTDOWN......");
                    break;
                case INVALID_STREAMING_URL:
                    Log.e("StreamingPublisher", "Invalid streaming url:" + extra);
                    break;
                case UNAUTHORIZED_STREAMING_URL:
                    Log.e("StreamingPublisher", "Unauthorized streaming url:" + extra);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks run in order: with no manager the audio capture is stopped and dropped, before READY
     * nothing happens, and otherwise startStreaming is posted to run after delayMillis, 0 from
     * READY and 2000 from the restart callback.
     */
    public void startStreamingInternal(long delayMillis) {
        if (mStreamingManager == null) {
            Log.e(TAG,"mStreamingManager is null");
            if (mExtAudioCapture != null) {
                mExtAudioCapture.stopCapture();
                mExtAudioCapture = null;
            }
            return;
        }
        Log.e(TAG,mIsReady + "");
        if (!mIsReady) {
            Log.e(TAG, "需要在 READY 状态后才可以开始推流！！！");
            return;
        }
        // Posts to a handler whose looper has quit would not run, so a new thread and handler
        // replace it.
        if(isThreadQuit){
            HandlerThread handlerThread = new HandlerThread("StreamingPublisher");
            handlerThread.start();
            mSubThreadHandler  = new Handler(handlerThread.getLooper());
            isThreadQuit = false;
        }
        if(mSubThreadHandler != null)
            mSubThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG,"开始推流！！！");
                    uploadLiveStatus = true;
                    // The field is read when the task runs on the handler thread, not when it was
                    // posted; a destroy in between leaves nothing to start.
                    StreamingManager manager = mStreamingManager;
                    if (manager != null) {
                        manager.startStreaming();
                    }
                }
            },delayMillis);
    }

    /**
     * Quitting the looper drops start tasks still waiting in its queue, so a pending restart does
     * not fire after the stop.
     */
    public void stopStreamingInternal(){
        if(mSubThreadHandler != null){
            mSubThreadHandler.getLooper().quit();
            isThreadQuit = true;
        }
        destroyStreamingManager();
    }

    /**
     * The null check makes repeated calls no-ops. The lock keeps the audio callback and the camera
     * frames from seeing a half-destroyed manager.
     */
    public void destroyStreamingManager(){
        synchronized(lock) {
            if (mStreamingManager != null) {
                mStreamingManager.pause();
                mStreamingManager.destroy();
                mStreamingManager = null;
                mExtAudioCapture.stopCapture();
                mExtAudioCapture = null;
            }
        }
    }

    /**
     * Copies the Y plane as is and swaps the two quarter-size chroma planes, since YV12 stores V
     * before U and I420 stores U before V. With 540 and 960, Y is 518400 bytes,
     * i420[518400..648000) takes yv12[648000..777600) and i420[648000..777600) takes
     * yv12[518400..648000).
     */
    public void swapYV12toI420_Ex(byte[] yv12,byte[] i420, int width, int height)
    {
        System.arraycopy(yv12, 0, i420, 0, width * height);
        System.arraycopy(yv12, width * height + width * height / 4, i420, width * height , width * height / 4);
        System.arraycopy(yv12, width * height , i420, width * height + width * height / 4, width * height / 4);
    }

    private static class StreamingPublisherHolder {
        /**
         * Built on the first getInstance from the context RecorderUtils holds, so
         * RecorderUtils.init must have run by then.
         */
        private static final StreamingPublisher INSTANCE = new StreamingPublisher(RecorderUtils.getInstance().getApplicationContext());
    }

}
