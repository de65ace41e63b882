/*
 * Receives each decoded command and hands its RequestBean, unchanged, to the RemoteCmdManager
 * obtained through getInstance with the context and callback given at construction. Some handlers
 * first write a debug log line naming the command; the rest forward silently. No handler inspects
 * or alters the bean, so any field the parser left at its default reaches the manager as is.
 * Unrecognised messages end in error, which only logs the code and message and forwards nothing.
 */
package com.quamedex.recorder.aidlprotocol.ifaceimp;

import android.content.Context;

import com.quamedex.recorder.aidlprotocol.RemoteCmdManager;
import com.quamedex.recorder.aidlprotocol.bean.RequestBean;
import com.quamedex.recorder.aidlprotocol.iface.ProtocolIface;
import com.quamedex.recorder.utils.LogUtils;
import com.fvsm.camera.IAidlDataCallback;
import com.tencent.mars.xlog.DFLog;

public class ProtocolIfaceImp implements ProtocolIface {
    /**
     * Shares its tag with ProtocolSpeech, so parsing and forwarding logs can be filtered together.
     */
    private static final String TAG = "RemoteCmdManager";
    /**
     * Kept only to be passed into every getInstance call; this class does not otherwise use them.
     */
    private Context mContex;
    private IAidlDataCallback mAidlDataCallback;

    /**
     * Both arguments are stored as given, without null checks.
     */
    public ProtocolIfaceImp(Context context, IAidlDataCallback aidlDataCallback) {
        this.mContex = context;
        this.mAidlDataCallback = aidlDataCallback;
    }

    @Override
    public void openRec(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令打开录像");
        // getInstance is called again on every command rather than cached, each time with the same
        // stored context and callback.
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }


    @Override
    public void closeRec(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令关闭录像");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void openRecSound(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令打开录音");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void closeRecSound(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令关闭录音");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void videoLock(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令视频加锁");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void videoUnlock(RequestBean requestBean) {
        // Forwards like the other handlers but without a log line, so unlock requests leave no
        // trace here.
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void openApp(RequestBean requestBean) {
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void exitApp(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令退出APP");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void takePhoto(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令拍照");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void syncDevState(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令同步状态");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void toggleCamera(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令前后录切换");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void toggleFrontCamera(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令切换前录");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void toggleAfterCamera(RequestBean requestBean) {
        DFLog.d(TAG,"收到指令切换后录");
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void startRecSmallVideo(RequestBean requestBean) {
        // The small-video, video list, load-by-name and ADAS handlers all forward without logging;
        // their extra fields, such as duration, video type or name, travel inside the bean.
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void stopRecSmallVideo(RequestBean requestBean) {
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void recSmallVideo(RequestBean requestBean) {
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void getVideoList(RequestBean requestBean) {
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void loadVideoForName(RequestBean requestBean) {
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }

    @Override
    public void adasState(RequestBean requestBean) {
        RemoteCmdManager.getInstance(mContex,mAidlDataCallback).add(requestBean);
    }
    /**
     * Logs at error level and returns; the unparsed message is not passed on to the manager.
     */
    @Override
    public void error(int errorid, String error) {
        LogUtils.e(TAG,"errorCode " + errorid + " errorMsg " + error);
    }
}
