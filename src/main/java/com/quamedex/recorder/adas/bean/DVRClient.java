package com.quamedex.recorder.adas.bean;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.quamedex.recorder.adas.IDVRClient;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;
import com.serenegiant.usb.USBUtil;
import com.tencent.mars.xlog.DFLog;

/**
 * The USB dash camera as the ADAS side needs it. The camera's uid is the device code its ADAS
 * licence is bound to, and its key store keeps the ADAS key.
 */
public class DVRClient implements IDVRClient {
    private static final String TAG = "DVRClient";
    private final Context mContext;
    private IDVRConnectListener mConnectListener;
    private IDVRPrepareListener mPrepareListener;
    private ParcelFileDescriptor mParcelFileDescriptor;

    public DVRClient(Context context) {
        mContext = context;
    }

    /**
     * Looks for the camera on USB and opens it. The connect listener hears whether it is there,
     * then the prepare listener whether it came up.
     */
    @Override
    public void init() {
        USBUtil.getInstance().init(mContext);
        boolean isInit = UvcCamera.getInstance().isInit();
        DFLog.d(TAG, "init " + isInit + " " + UvcCamera.getInstance().fd_error);
        if (mConnectListener != null) {
            if (isInit) {
                mConnectListener.onConnect();
            } else {
                mConnectListener.onDisconnect();
            }
        }
        if (mPrepareListener != null) {
            mPrepareListener.onPrepare(isInit);
        }
    }

    /**
     * Empty while the camera is not open.
     */
    @Override
    public String getDeviceCode() {
        return CmdManager.getInstance().getDVRUid();
    }

    @Override
    public void saveSecretKey(String key) {
        CmdManager.getInstance().setUUIDCode(key);
    }

    @Override
    public void setParcelFileDescriptor(ParcelFileDescriptor pfd) {
        mParcelFileDescriptor = pfd;
    }

    @Override
    public void setDVRConnectListener(IDVRConnectListener listener) {
        mConnectListener = listener;
    }

    @Override
    public void setPrepareListener(IDVRPrepareListener listener) {
        mPrepareListener = listener;
    }
}
