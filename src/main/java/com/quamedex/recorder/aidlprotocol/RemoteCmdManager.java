/*
 * Runs remote commands from clients one at a time and answers each with a JSON ReplyBean. add
 * takes a RequestBean only when nothing is running and otherwise answers it with code 66.
 * remoteCmdProcess then makes it current, registers a camera state listener, checks the recorder
 * unless the option is a preview toggle, and hands off to nextProcess, which dispatches on the
 * option. A request stays current until replyClient with isEnd, or endProcess, clears it.
 * endProcess then re-enters remoteCmdProcess, which finds the list empty, resets the busy flag and
 * removes the listener. Each reply goes to the AIDL callback or out as a broadcast, chosen by the
 * request type.
 */
package com.quamedex.recorder.aidlprotocol;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quamedex.recorder.MainActivity;
import com.quamedex.recorder.aidlprotocol.bean.ReplyBean;
import com.quamedex.recorder.aidlprotocol.bean.RequestBean;
import com.quamedex.recorder.aidlprotocol.service.AshService;
import com.quamedex.recorder.aidlprotocol.util.ProtocolConst;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.external.ExternalBroadCast;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.utils.Const;
import com.quamedex.recorder.utils.LogUtils;
import com.fvsm.camera.IAidlDataCallback;
import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.iface.ICameraStateChange;
import com.fvsm.camera.iface.IProgressBack;
import com.fvsm.camera.iface.IProgressFileList;
import com.fvsm.camera.iface.ISmallVideoBack;
import com.fvsm.camera.manager.CameraStateIml;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.manager.VideoDownloadManager;
import com.huiying.cameramjpeg.UvcCamera;
import com.tencent.mars.xlog.DFLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RemoteCmdManager {
    private String TAG = "RemoteCmdManager";

    private List<String> keyList = new ArrayList<String>();
    public static final int MSG_PROCESS = 1000;
    /**
     * add stores a request only when idle, and remoteCmdProcess removes it at once, so between
     * those calls the list holds at most one request.
     */
    private LinkedList<RequestBean> requestList = new LinkedList<RequestBean>();
    /**
     * Set at the start of remoteCmdProcess and cleared by endProcess and notCmdEnd; while it is
     * true, add refuses new requests.
     */
    private boolean isProcess = false;
    /**
     * Static and replaced on every getInstance call, together with mCallBack.
     */
    private static Context mContext;
    /**
     * The overloads of replyClient that take no request read this field, so they must run only
     * while a request is current.
     */
    private RequestBean currentProcess = null;
    private long startProcessTime = 0;
    private static RemoteCmdManager instance;
    private static IAidlDataCallback mCallBack;

    public static RemoteCmdManager getInstance(Context mcontext, IAidlDataCallback CallBack) {
        if (instance == null) {
            instance = new RemoteCmdManager();
        }
        // The callback and context are overwritten even when the instance already exists, so all
        // replies use whatever the last caller passed.
        mCallBack = CallBack;
        mContext = mcontext;

        return instance;
    }

    /**
     * Passes adasState through to the bean; nextProcess uses this form to answer the ADAS state
     * query.
     */
    public void replyClient(boolean isSuccess, int code, String reason, String adasState) {
        DFLog.d(TAG, "向客户端返回结果 消息类型:" + currentProcess.getRequestType() + " isSuccess " + isSuccess + " code " + code + " reason " + reason + "adasState " + adasState);
        replyClient(isSuccess, code, reason, null, null, adasState, true);
    }

    public void replyClient(boolean isSuccess, int code, String reason) {
        DFLog.d(TAG, "向客户端返回结果 消息类型:" + currentProcess.getRequestType() + " isSuccess " + isSuccess + " code " + code + " reason " + reason);
        replyClient(isSuccess, code, reason, null, null, null, true);
    }

    public void replyClient(boolean isSuccess, int code, String reason, ArrayList<String> files) {
        DFLog.d(TAG, "向客户端返回结果 isSuccess " + isSuccess + " code " + code + " reason " + reason);
        replyClient(isSuccess, code, reason, null, files, null, true);
    }

    /**
     * Answers the running request: currentProcess must be set.
     */
    public void replyClient(boolean isSuccess, int code, String reason, String filename, ArrayList<String> files, String adasState, boolean isEnd) {
        replyClient(currentProcess, isSuccess, code, reason, filename, files, adasState, isEnd);
    }

    /**
     * The option and request type are read from request. For a request type other than 1 or 2,
     * nothing is sent, but the request is still ended when isEnd is true.
     */
    private void replyClient(RequestBean request, boolean isSuccess, int code, String reason, String filename, ArrayList<String> files, String adasState, boolean isEnd) {
        DFLog.d(TAG, "向客户端返回结果 isSuccess " + isSuccess + " code " + code + " reason " + reason);
        ReplyBean rb = new ReplyBean();
        //将请求指令的消息类型回传
        rb.setOption(request.getOption());
        rb.setAdasState(adasState);
        rb.setSuccess(isSuccess);
        rb.setErrorId(code);
        rb.setReason(reason);
        rb.setFilePath(filename);
        rb.setFileList(files);
        // fastjson turns the bean into one JSON string, and both delivery paths send that same
        // text.
        String response = JSON.toJSONString(rb);
        switch (request.getRequestType()) {
            case RequestBean.REQUEST_TYPE_AIDL:
                // With no callback set, the AIDL reply is dropped, but isEnd still ends the
                // request below.
                if (mCallBack == null) {
                    LogUtils.e(TAG, "mCallBack == null");
                    break;
                }
                try {
                    mCallBack.replyOption(response);
                } catch (RemoteException e) {
                    // A failed remote call is only logged, and the request still ends below.
                    LogUtils.e(TAG, "向客户端返回结果异常");
                    e.printStackTrace();
                }
                break;
            case RequestBean.REQUEST_TYPE_BROADCAST:
                ExternalBroadCast.sendReplyBroadcast(mContext, response);
                break;
        }
        // Passing isEnd as false keeps the running request alive, as add does for its busy reply
        // and recordBack does once its request is no longer current.
        if (isEnd) {
            endProcess();
        }
    }

    private void remoteCmdProcess() {
        // A second entry while a request is running is logged and ignored.
        if (isProcess) {
            LogUtils.e(TAG, "正在处理 结束  " + currentProcess.getOption());
            return;
        }
        LogUtils.e(TAG, "开始处理...");
        isProcess = true;
        startProcessTime = System.currentTimeMillis();
        // Reached through endProcess after each request, when the list is empty, so this is where
        // the busy flag is finally cleared.
        if (requestList.size() < 1) {
            notCmdEnd();
            return;
        }
        // The listener stays registered for as long as the request runs, and notCmdEnd removes it.
        CameraStateIml.getInstance().addListener(listener);
        isProcess = true;
        currentProcess = requestList.removeFirst();
        // 预览模式切换类指令不需要检查记录仪状态
        if (currentProcess.getOption() != ProtocolConst.REMOTE_CMD_TOGGLE_CAMERA && currentProcess.getOption() != ProtocolConst.REMOTE_CMD_TOGGLE_CAMERA_AFTER && currentProcess.getOption() != ProtocolConst.REMOTE_CMD_TOGGLE_CAMERA_FRONT) {
            // isDevReady has already sent the failure reply with its reason.
            if (!isDevReady()) {
                LogUtils.e(TAG, "记录仪没有准备好");
                endProcess();
                return;
            }
        }
        nextProcess();
    }

    /**
     * Linear equals scan of keyList, which returns false when the list is empty.
     */
    private boolean isContainKey(String key) {
        for (String k : keyList) {
            if (k.equals(key)) {
                return true;
            }
        }

        return false;
    }

    private void notCmdEnd() {
        LogUtils.e(TAG, "没有指令 结束");
        isProcess = false;
        requestList.clear();
        CameraStateIml.getInstance().delListener(listener);
    }

    /**
     * 进行下一个指令处理
     */
    private void nextProcess() {
        // Most options reply at once, and replyClient ends the request. Options 10, 15, 16 and 17
        // reply later from a callback or a worker thread; option 13 ends at once and its clip
        // answers it later. Immediate replies always use code 0 and send cmd_fd_error as the
        // reason.
        int option = currentProcess.getOption();
        switch (option) {
            case ProtocolConst.REMOTE_CMD_OPEN_REC:
                replyClient(CmdManager.getInstance().recToggle(21), 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_CLOSE_REC:
                replyClient(CmdManager.getInstance().recToggle(22), 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_OPEN_SOUND_REC:
                replyClient(CmdManager.getInstance().recSound(false), 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_CLOSE_SOUND_REC:
                replyClient(CmdManager.getInstance().recSound(true), 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_VIDEO_UNLOCK:
                //进行切换
                boolean result = false;
                // The toggle runs only when the video is locked. If it is already unlocked,
                // nothing is toggled and the reply is false.
                if (CmdManager.getInstance().getCurrentState().isCam_lock_state()) {
                    result = CmdManager.getInstance().lockToggle();
                    DFLog.d(TAG, "取消视频加锁");
                }
                replyClient(result, 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_VIDEO_LOCK:
                boolean lockResult = false;
                // Mirrors unlock: the toggle runs only when unlocked, so an already locked video
                // gets a false reply.
                if (!CmdManager.getInstance().getCurrentState().isCam_lock_state()) {
                    lockResult = CmdManager.getInstance().lockToggle();
                }
                replyClient(lockResult, 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_EXIT_APP:
                // Opens the home screen, which puts this app in the background; the reply is true
                // without checking the result.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(home);
                replyClient(true, 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_TAKE_PHOTO:
                takePicture();
                break;
            case ProtocolConst.REMOTE_CMD_TOGGLE_CAMERA:
                // Flips the preview: a current model of 1 asks for 2, and any other value asks for
                // 1, so 2 becomes 1 and 0 also becomes 1.
                int model = 1;
                if (CmdManager.getInstance().getCurrentState().getPreviewModel() == 1) {
                    model = 2;
                }
                replyClient(CmdManager.getInstance().previewModelToggle(model), 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_TOGGLE_CAMERA_FRONT:
                replyClient(CmdManager.getInstance().previewModelToggle(1), 0, UvcCamera.getInstance().cmd_fd_error);
                //需要回复然后结束
                endProcess();
                break;
            case ProtocolConst.REMOTE_CMD_TOGGLE_CAMERA_AFTER:
                replyClient(CmdManager.getInstance().previewModelToggle(2), 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_GET_VIDEO_LIST: //获取文件列表
                getPlayBackList(currentProcess.getVideoType());
                break;
            case ProtocolConst.REMOTE_CMD_LOAD_VIDEO_FOR_NAME: //下载文件指令  下载成功 返回文件绝对路径
                loadVideoForName(currentProcess.getVideoName());
                break;
            case ProtocolConst.REMOTE_CMD_START_REC_VIDEO: //开始录制小视频 返回一个文件绝对路径
                // Ending here, before the clip finishes, lets add accept END_REC_VIDEO, which it
                // would otherwise refuse with code 66 as busy.
                CmdManager.getInstance().startSmallVideo(recordBack(currentProcess));
                endProcess();
                break;
            case ProtocolConst.REMOTE_CMD_END_REC_VIDEO: //停止录制小视频
                CmdManager.getInstance().endSmallVideo();
                replyClient(true, 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            case ProtocolConst.REMOTE_CMD_REC_VIDEO_FOR_DURATION: //倒计时录制小视频
                // This request stays current until recordBack replies, so that reply also ends it.
                VideoDownloadManager.getInstance().recordSmallVideo(true, currentProcess.getDuration(), recordBack(currentProcess));
                break;
            case ProtocolConst.REMOTE_CMD_SYNC_STATE:  //客户端同步状态
                syncState();
                break;
            case ProtocolConst.REMOTE_CMD_ADAS_STATE: // ADAS 状态同步
                // ForegroundService.adasState goes through String.valueOf and travels in the
                // reply's adasState field.
                replyClient(true, 0, UvcCamera.getInstance().cmd_fd_error, String.valueOf(ForegroundService.adasState));
                break;
            case ProtocolConst.REMOTE_CMD_OPEN_APP: // APP启动
                Intent app = new Intent(mContext, MainActivity.class);
                app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(app);
                replyClient(true, 0, UvcCamera.getInstance().cmd_fd_error);
                break;
            default: // 未知指令: 回复失败并结束
                replyClient(false, 0, UvcCamera.getInstance().cmd_fd_error);
                break;
        }
    }

    /**
     * Answers without replyClient. AIDL clients get the state through AshService.syncDevState, and
     * broadcast clients get a state broadcast. For AIDL the request is ended here only when an
     * AshService instance exists.
     */
    private void syncState() {
        switch (currentProcess.getRequestType()) {
            case RequestBean.REQUEST_TYPE_AIDL:
                AshService ashService = AshService.getInstance();
                if (ashService != null) {
                    ashService.syncDevState();
                    endProcess();
                }
                break;
            case RequestBean.REQUEST_TYPE_BROADCAST:
                ExternalBroadCast.sendRemoteStateBroadcast(mContext, ForegroundService.adasState);
                endProcess();
                break;
        }


    }

    //检查内核驱动是否OK 指令文件，预览文件
    public boolean isDevReady() {
        // Checks run in this order: preview fd, command fd, camera init, TF card. The first
        // failure replies with code 0 and its reason, which ends the request, and returns false.
        // Both fd strings must equal Success exactly.
        if (!UvcCamera.getInstance().fd_error.equals("Success")) {
            DFLog.d(TAG, "预览文件未初始化 " + UvcCamera.getInstance().fd_error);
            replyClient(false, 0, "预览文件未初始化 " + UvcCamera.getInstance().fd_error);
            return false;
        }
        if (!UvcCamera.getInstance().cmd_fd_error.equals("Success")) {
            DFLog.d(TAG, "指令文件未初始化 " + UvcCamera.getInstance().cmd_fd_error);
            replyClient(false, 0, "指令文件未初始化 " + UvcCamera.getInstance().cmd_fd_error);
            return false;
        }
        if (!UvcCamera.getInstance().isInit()) {
            DFLog.d(TAG, "记录仪未初始化");
            replyClient(false, 0, "记录仪未初始化");
            return false;
        }
        if (!CmdManager.getInstance().getCurrentState().isCam_sd_state()) {
            DFLog.d(TAG, "未检验到TF卡");
            replyClient(false, 0, "未检验到TF卡");
            return false;
        }
        return true;
    }

    public void add(RequestBean rb) {
        LogUtils.e(TAG, "收到指令");
        // The busy reply answers the new request and passes isEnd false, so the running request
        // is not ended. The new request is dropped, not stored.
        if (isProcess) {
            replyClient(rb, false, 66, "正在处理其它任务..", null, null, null, false);
            return;
        }
        // The request is started at once, and remoteCmdProcess takes it straight back off the
        // list.
        requestList.add(rb);
        remoteCmdProcess();
    }

    /**
     * Clears the current request and re-enters remoteCmdProcess, which with an empty list resets
     * the busy flag and removes the state listener. Callers must not read currentProcess after
     * this.
     */
    public void endProcess() {
        DFLog.d(TAG, "结束当前处理，继续下一个 总节点数");
        isProcess = false;
        currentProcess = null;
        remoteCmdProcess();
    }

    /**
     * A null or empty name is refused with code 210 before any download begins.
     */
    private void loadVideoForName(String videoName) {
        if (TextUtils.isEmpty(videoName)) {
            replyClient(false, 210, "参数为空", (ArrayList<String>) null);
        } else {
            loadProcess(videoName);
        }
    }

    /**
     * Overwritten by every valid list request with the list CmdManager returned.
     */
    private ArrayList<String> filelist;

    /**
     * Getting the list is synchronous. A non-null result replies success with code -1, and onFail
     * replies with the callback's error code. A videoType outside 0 to 3 is refused with code 0.
     */
    private void getPlayBackList(int videoType) {
        // onSuccess only logs, because the list returned below carries the success reply.
        IProgressFileList callback = new IProgressFileList() {

            @Override
            public void onSuccess(List<String> fileList) {
                DFLog.d("获取文件列表成功! ");
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFail(int errorCode, String content) {
                DFLog.d("获取文件列表失败! " + content);
                replyClient(false, errorCode, content, (ArrayList<String>) null);
            }
        };
        switch (videoType) {
            case ProtocolConst.EXTRA_VIDEO_TYPE_FRONT: //前视频
                filelist = CmdManager.getInstance().getVideoFront(callback);
                break;
            case ProtocolConst.EXTRA_VIDEO_TYPE_AFTER: //后视频
                filelist = CmdManager.getInstance().getVideoAfter(callback);
                break;
            case ProtocolConst.EXTRA_VIDEO_TYPE_LOCK: //加锁视频
                filelist = CmdManager.getInstance().getVideoLock(callback);
                break;
            case ProtocolConst.EXTRA_VIDEO_TYPE_PIC: //图片
                filelist = CmdManager.getInstance().getPhoto(callback);
                break;
            default:
                replyClient(false, 0, "参数错误", (ArrayList<String>) null);
                return;
        }
        // For example, a front-video request that returns three names replies success with code -1
        // and those three entries.
        if (filelist != null) {
            replyClient(true, -1, null, null, filelist, null, true);
        }


    }

    private void loadProcess(String filename) {
        // The request stays current until onSuccess or onFail replies, and progress is only
        // logged.
        VideoDownloadManager.getInstance().downloadFileThread(filename, 0, new IProgressBack() {
            @Override
            public void onSuccess(String path) {
                DFLog.d("下载成功：" + path);
                replyClient(true, -1, null, path, null, null, true);
            }

            @Override
            public void onProgress(float progress) {
                DFLog.d("下载进度: progress" + progress);
            }

            @Override
            public void onFail(int errorCode, String content) {
                DFLog.d("下载失败: " + content);
                replyClient(false, errorCode, content);
            }
        });
    }

    /**
     * Delegates with the bean's fileName.
     */
    private void loadProcess(FileBean file) {
        loadProcess(file.fileName);
    }

    /**
     * Options 13 and 17: the clip answers the request that started it. Success replies with the
     * file name and code -1. Failure replies with the callback's error code. The request is ended
     * only if it is still the running one (option 13 has ended by then).
     */
    ISmallVideoBack recordBack(final RequestBean request) {
        return new ISmallVideoBack() {
            @Override
            public void success(String fname) {
                // The comparison is by identity, so a newer request that happens to be running
                // never matches and is not ended by this clip's reply.
                replyClient(request, true, -1, null, fname, null, null, request == currentProcess);
            }

            @Override
            public void fail(int errorCode, String error) {
                replyClient(request, false, errorCode, error, null, null, null, request == currentProcess);
            }

            @Override
            public void downloadProgress(float progress) {
            }

        };
    }

    /**
     * Registered per request in remoteCmdProcess. Every state change sends the ADAS state
     * broadcast to external clients, whatever the request type, and logs the new state.
     */
    ICameraStateChange listener = new ICameraStateChange() {
        @Override
        public void stateChange() {
            CameraStateBean bean = CmdManager.getInstance().getCurrentState();
            ExternalBroadCast.sendRemoteStateBroadcast(mContext, ForegroundService.adasState);
            DFLog.d(TAG, "State change:" + bean.toString());
        }
    };

    /**
     * Takes the snapshot on a new thread, so nextProcess returns while the request stays current;
     * the reply and endProcess then run on that thread.
     */
    private void takePicture() {
        DFLog.d("HuiYing", "takePicture1()");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Names the file from the current time down to milliseconds, with hour pattern kk
                // running from 1 to 24, and saves it under Const.JPG_PATH.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss-SSS");
                String date = df.format(new Date());
                String name = date + ".jpg";
                String path = Const.JPG_PATH + name;
                boolean result = UvcCamera.getInstance().takeSnapshot(path);
                // Built before the result is known, but sent only on failure.
                String err = "未知 fd:" + UvcCamera.getInstance().fd_error + " cmd:" + UvcCamera.getInstance().cmd_fd_error;
                int code = 0;
                if (!result) {
                    // Code 203 means the preview fd reports Success and the snapshot failed
                    // anyway, while 204 means the preview fd is in error. Both replies carry the
                    // path it tried to write.
                    code = (UvcCamera.getInstance().fd_error.equals("Success")) ? 203 : 204;

                    replyClient(result, code, err, path, null, null, true);
                } else {
                    // Success uses code -1, like the other file replies, with no reason.
                    replyClient(result, -1, null, path, null, null, true);
                }
            }
        }).start();

    }
}
