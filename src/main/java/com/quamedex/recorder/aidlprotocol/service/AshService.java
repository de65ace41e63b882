/*
 * Hands camera YUV frames and device state to a bound client app over AIDL. onBind builds a
 * SocolYuvAidlInterface and the service keeps it, so other code can reach it through the static
 * getInstance() and push frames with inputYuvData or a state refresh with syncDevState. Frames
 * reach the client only after setCallback has supplied a callback, and init sets the frame size
 * that bounds the shared memory. Each frame is copied into one MemoryFile, and the callback tells
 * the client its length, format and size. JSON requests from the client go to ProtocolSpeech, and
 * unInit or unbinding stops the flow.
 */
package com.quamedex.recorder.aidlprotocol.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.MemoryFile;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.quamedex.recorder.aidlprotocol.ifaceimp.ProtocolIfaceImp;
import com.quamedex.recorder.aidlprotocol.protocol.ProtocolSpeech;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.utils.LogUtils;
import com.quamedex.recorder.utils.ToastUtils;
import com.fvsm.camera.IAidlDataCallback;
import com.fvsm.camera.ISocolYuvAidlInterface;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;
import com.tencent.mars.xlog.DFLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * ADAS 服务,为其他APP提供服务
 */
public class AshService extends Service {
    /**
     * Binder for the current binding; null before onBind and after onUnbind, which makes the
     * forwarding methods below return early.
     */
    private SocolYuvAidlInterface mSocolMemoryAidlInterface;
    private static final String TAG = "YUVService";
    public static int fail = -2;
    public static int success = -1;
    private static AshService instance;
    /**
     * Message code shared by showToast, which posts it, and the toast handler, which matches it.
     */
    public static final int WHAT_TOAST_OPTION = 15;

    /**
     * The running service (set in onCreate), or null while it is not running.
     */
    public static AshService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "==onCreate==");
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "==onBind==");
        // A fresh binder per onBind, so memory, callback, pause flag and frame rate from an
        // earlier binding are not carried over.
        mSocolMemoryAidlInterface = new SocolYuvAidlInterface(this);
        return mSocolMemoryAidlInterface;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Once dropped, inputYuvData and syncDevState on the service return early until onBind
        // runs again.
        this.mSocolMemoryAidlInterface = null;
        return false;
    }

    /**
     * Returns -1 only when nothing is bound; 0 means the frame was handed on, not that it was
     * sent, since the binder may still drop it (no callback, paused, too large or throttled).
     */
    public int inputYuvData(byte[] yuv, int width, int height, int yuvType) {
        if (mSocolMemoryAidlInterface == null) {
            Log.d(TAG, "mSocolMemoryAidlInterface == null");
            return -1;
        }
        mSocolMemoryAidlInterface.inputYuvData(yuv, width, height, yuvType);
        return 0;
    }


    /**
     * 同步APP状态
     */
    public void syncDevState() {
        if (mSocolMemoryAidlInterface == null) {
            Log.d(TAG, "mSocolMemoryAidlInterface == null");
            return;
        }
        try {
            mSocolMemoryAidlInterface.syncDevState();
        } catch (RemoteException e) {
        }
    }

    /**
     * Per-binding state. Frames go through a single MemoryFile, and the client learns each frame's
     * length, format and size through the callback. The client's calls (binder threads) and the
     * frames and state syncs (camera threads) take turns on the memory and the callback.
     */
    static class SocolYuvAidlInterface extends ISocolYuvAidlInterface.Stub {
        /**
         * Created lazily by the first frame after init or unInit, at memoryLength bytes; every
         * frame is written at offset 0, so it holds only the latest frame.
         */
        private MemoryFile memoryFile = null;
        private int requireWidth; //请求宽度
        private int requireHeight; //请求高度
        private int requireFrameRate;   //YUV帧率
        /**
         * width*height*3/2 bytes, the size of a 4:2:0 frame: 1280x720 gives 1382400. It is 0 until
         * init runs.
         */
        private int memoryLength;//共享内存大小,防止溢出
        /**
         * Read by getParcelFileLength; 0 until the first frame is written.
         */
        private int memoryLength_new;//最近一次写入共享内存的数据长度
        private IAidlDataCallback mAidlDataCallback;
        private boolean bPaused = false; //暂停回传YUV数据
        private final Context mContex;
        /**
         * Time of the last frame that passed needTransmitYUV; it starts at 0, so with a positive
         * frame rate the first frame always passes.
         */
        private long lastHandleYuvDataTime; //上次传输YUV的时间
        /**
         * Created by the first init and kept for the binding's life; requestOption hands requests
         * to it.
         */
        private ProtocolSpeech protocol;

        SocolYuvAidlInterface(Context context) {
            mContex = context;
        }

        @Override
        public synchronized void init(int width, int height, int fps) throws RemoteException {
            requireWidth = width;
            requireHeight = height;
            requireFrameRate = fps;
            memoryLength = requireWidth * requireHeight * 3 / 2;
            // Shared memory too small for the new size is released; the next frame creates it at
            // this size.
            if (memoryFile != null && memoryFile.length() < memoryLength) {
                memoryFile.close();
                memoryFile = null;
            }
            // Built only on the first init; ProtocolIfaceImp is given whatever callback is set at
            // that moment, and later setCallback calls change only the field here.
            if (protocol == null) {
                protocol = new ProtocolSpeech();
                protocol.setOnProtocolIface(new ProtocolIfaceImp(mContex, mAidlDataCallback));
            }
            // Pushes the current state right away; this does nothing if no callback is set yet.
            sendReceiveData(null, ForegroundService.adasState);
        }

        @Override
        public ParcelFileDescriptor getParcelFileDescriptor() throws RemoteException {
            Log.d(TAG, "==getParcelFileDescriptor== " + " Build.VERSION.SDK_INT " + android.os.Build.VERSION.SDK_INT);
            boolean isUseParcelFile = false;
            // From API 27 (O_MR1) upward no descriptor is offered; below it the MemoryFile's
            // non-public getFileDescriptor is called by reflection and a duplicate is returned, so
            // closing it on the client side leaves the original open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                isUseParcelFile = false;
            } else {
                isUseParcelFile = true;
            }
            if (!isUseParcelFile)
                return null;
            try {
                Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
                FileDescriptor fd = (FileDescriptor) method.invoke(memoryFile);
                return ParcelFileDescriptor.dup(fd);
            } catch (Exception e) {
                // Any failure, including memoryFile still being null before the first frame,
                // yields null.
                return null;
            }
        }

        @Override
        public int getParcelFileLength() throws RemoteException {
            return memoryLength_new;
        }

        @Override
        public void setCallback(IAidlDataCallback callback) throws RemoteException {
            Log.e(TAG, "==setCallback==" + callback.getClass() + " toString" + callback.toString());
            mAidlDataCallback = callback;
        }

        /**
         * 暂停或恢复数据回传
         *
         * @param state -1 暂停, 0 恢复
         */
        @Override
        public void setStatus(int state) {
            // Any other value leaves the pause flag unchanged.
            if (state == -1) {
                bPaused = true;
            } else if (state == 0) {
                bPaused = false;
            }
        }

        @Override
        public synchronized void unInit() {
            if (memoryFile != null) {
                memoryFile.close();
            }
            memoryFile = null;
            mAidlDataCallback = null;
        }

        @Override
        public void syncDevState() throws RemoteException {
            Log.d(TAG, "收到客户端同步状态");
            sendReceiveData(null, ForegroundService.adasState);
        }

        @Override
        public void sendData(byte[] data, String strData, int type, String jsonRequest) throws RemoteException {
            Log.d(TAG, "收到客户端的消息 strData " + strData);
        }

        @Override
        public void requestOption(String jsonRequest) throws RemoteException {
            DFLog.d("RemoteCmdManager", "收到客户端请求消息" + jsonRequest);
            // Null requests are logged and dropped; otherwise the JSON goes to the parser created
            // by init.
            if (jsonRequest != null) {
                protocol.parsingProtocolImp(jsonRequest);
            } else {
                LogUtils.e("RemoteCmdManager", "jsonRequest != null");
            }
        }

        /**
         * Checks run in a fixed order and the first failing one returns silently: callback set,
         * not paused, frame non-null, memory available, frame fits, throttle allows. A frame
         * larger than memoryLength is dropped whole, never truncated.
         */
        public synchronized void inputYuvData(byte[] yuv, int width, int height, int yuvType) {
            if (mAidlDataCallback == null) {
                Log.d(TAG, "mAidlDataCallback == null");
                return;
            }
            if (bPaused) {
                Log.d(TAG, "bPaused = false");
                return;
            }
            if (yuv == null) {
                Log.d(TAG, "data == null");
                return;
            }
            // Allocation waits until here, so init alone allocates nothing; a failed allocation is
            // logged, this frame dropped, and the next frame tries again.
            if (memoryFile == null) {
                try {
                    memoryFile = new MemoryFile("yuv_share_memory", memoryLength);//共享内存大小,防止溢出
                    Log.d(TAG, "MemoryFile create success");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "exception = " + e.getMessage());
                }
            }
            if (memoryFile == null) {
                Log.d(TAG, "this.memoryFile == null");
                return;
            }
            if (yuv.length > memoryLength) {
                Log.d(TAG, "data.length > this.memoryLength" + yuv.length + memoryLength);
                return;
            }
            // The throttle is checked last, so a frame rejected earlier does not move its clock.
            if (!needTransmitYUV()) {
                return;
            }
            try {
                // Recorded before the write so a client that calls getParcelFileLength after the
                // callback gets this frame's length.
                memoryLength_new = yuv.length;
                memoryFile.writeBytes(yuv, 0, 0, yuv.length);
                // The client learns the frame's length, format code (see YUV_TYPE), width and
                // height from this call.
                mAidlDataCallback.callback(0, yuv.length, yuvType, width, height);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "IOException = " + e.getMessage());
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d(TAG, "RemoteException = " + e.getMessage());
            }
        }

        /**
         * 发送命令或者状态
         */
        public synchronized void sendReceiveData(String data, int dataType) {
            if (mAidlDataCallback == null) {
                Log.d(TAG, "mAidlDataCallback == null");
                return;
            }
            //同步UVC的状态
            byte[] state = CmdManager.getInstance().getCurrentState().getStateFrame();
            // The second-to-last byte of the state frame is overwritten with dataType, such as
            // ForegroundService.adasState from init and syncDevState; a null frame goes to the
            // client as null.
            if (state != null) {
                state[state.length - 2] = (byte) dataType;
            }
            try {
                Log.d(TAG, "同步状态");
                // Along with the frame the client gets the camera's fd_error and cmd_fd_error
                // values, whether it is initialised and previewing, and the optional text.
                mAidlDataCallback.receiveDevState(state, UvcCamera.getInstance().fd_error,
                        UvcCamera.getInstance().cmd_fd_error, UvcCamera.getInstance().isInit(),
                        UvcCamera.getInstance().isPreviewing(), data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


        /**
         * 距上次传输的间隔达到 1000/requireFrameRate 毫秒才传输数据，否则放弃本帧
         */
        private boolean needTransmitYUV() { //true 需要传输; false: 不需要传输
            long currentTimeMillis = System.currentTimeMillis();
            //时间回拨或未设置帧率时直接传输
            if (lastHandleYuvDataTime > currentTimeMillis
                    || requireFrameRate <= 0) {
                return true;
            }
            long delayMills = currentTimeMillis - lastHandleYuvDataTime;
            // Integer division: at 25 fps the gap is 40 ms, at 30 fps 33 ms. At 25 fps a frame 30
            // ms after the last one is dropped, while one at 45 ms is sent and becomes the new
            // reference.
            if (delayMills < 1000 / requireFrameRate) {
                return false;
            }
            lastHandleYuvDataTime = currentTimeMillis;
            return true;
        }

        /**
         * UI线程更新UI
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only WHAT_TOAST_OPTION is handled, and its obj must be the toast text.
                switch (msg.what) {
                    case WHAT_TOAST_OPTION:
                        String info = (String) msg.obj;
                        ToastUtils.showToast(mContex, info);
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * 弹出toast
         */
        public void showToast(String info) {
            // Going through mHandler shows the toast on the looper the handler was built with (the
            // thread that ran onBind, the main thread for a Service), not on the binder or camera
            // thread calling this.
            Message message = new Message();
            message.obj = info;
            message.what = WHAT_TOAST_OPTION;
            mHandler.sendMessage(message);
        }
    }


    /**
     * YUV传输格式
     * 0 - I420
     * 1 - YV12
     * 2 - NV12
     * 3 - NV21
     * 4 - YUVY
     * 5 - YUYV
     * 6 - YUV422P
     * 7 - YUV422I
     */
    public static class YUV_TYPE {
        public static int I420 = 0;
        public static int YV12 = 1;
        public static int NV12 = 2;
        public static int NV21 = 3;
        public static int YUVY = 4;
        public static int YUYV = 5;
        public static int YUV422P = 6;
        public static int YUV422I = 7;
        /**
         * OTHER (100) lies outside the 0 to 7 codes listed above.
         */
        public static int OTHER = 100;
    }

}
