/*
 * Decodes a JSON command string into a RequestBean and dispatches it to the matching ProtocolIface
 * method. It reads option and requestType first, then switches on option; a few commands read one
 * more field (videoType, videoName or duration) from the same JSON object. Parse failures are
 * logged and the affected values keep -1 or null, so the request is still dispatched with those
 * defaults. A message whose option matches no known command reaches error instead.
 */
package com.quamedex.recorder.aidlprotocol.protocol;

import com.quamedex.recorder.aidlprotocol.bean.RequestBean;
import com.quamedex.recorder.aidlprotocol.util.ProtocolConst;
import com.quamedex.recorder.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSpeech extends Protocol {
    private static final String TAG = "RemoteCmdManager";

    @Override
    public void parsingProtocolImp(String content) {
        // Without a target there is nothing to dispatch to, so the message is dropped after
        // logging.
        if(protocolIface==null){
            LogUtils.e(TAG,"protocolIface == null");
            return ;
        }
        // These are the values each field keeps when its JSON key is missing or has the wrong
        // type.
        int option = -1;
        int requestType = -1;
        String videoName = null;
        int videoType = -1;
        JSONObject mJSONObject = null;
        try {
            // If the text is not valid JSON the constructor throws, mJSONObject stays null and
            // both option and requestType keep -1. If option is read but requestType is absent,
            // only requestType stays -1 and the command is still dispatched. For example, a
            // message holding only requestType 2 throws at option, so requestType is never read
            // and the bean carries option -1 and requestType -1.
            mJSONObject = new JSONObject(content);
            option = mJSONObject.getInt("option");
            requestType = mJSONObject.getInt("requestType");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG,"option 解析异常:"+e.getStackTrace().toString());
        }

        RequestBean requestBean = new RequestBean();
        requestBean.setOption(option);
        requestBean.setRequestType(requestType);
        // option only changes from -1 once the JSON object exists, so a parsed option always comes
        // with a non-null mJSONObject for the branches below that read extra fields.
        switch (option){
            case ProtocolConst.REMOTE_CMD_OPEN_REC:
                protocolIface.openRec(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_CLOSE_REC:
                protocolIface.closeRec(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_OPEN_SOUND_REC:
                protocolIface.openRecSound(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_CLOSE_SOUND_REC:
                protocolIface.closeRecSound(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_VIDEO_LOCK:
                protocolIface.videoLock(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_VIDEO_UNLOCK:
                protocolIface.videoUnlock(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_EXIT_APP:
                protocolIface.exitApp(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_OPEN_APP:
                protocolIface.openApp(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_TOGGLE_CAMERA:
                protocolIface.toggleCamera(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_TOGGLE_CAMERA_FRONT:
                protocolIface.toggleFrontCamera(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_TOGGLE_CAMERA_AFTER:
                protocolIface.toggleAfterCamera(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_TAKE_PHOTO:
                protocolIface.takePhoto(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_SYNC_STATE:
                protocolIface.syncDevState(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_START_REC_VIDEO:
                protocolIface.startRecSmallVideo(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_END_REC_VIDEO:
                protocolIface.stopRecSmallVideo(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_GET_VIDEO_LIST:
                // A missing videoType is not fatal: the list request goes out with videoType -1.
                try {
                    videoType = mJSONObject.getInt("videoType");
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,"videoType 解析异常:"+e.getStackTrace().toString());
                }
                requestBean.setVideoType(videoType);
                protocolIface.getVideoList(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_LOAD_VIDEO_FOR_NAME:
                //videoName
                try {
                    // On failure videoName stays null and the load request is still dispatched
                    // with a null name.
                    videoName = mJSONObject.getString("videoName");
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,"videoName 解析异常:"+e.getStackTrace().toString());
                }
                requestBean.setVideoName(videoName);
                protocolIface.loadVideoForName(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_REC_VIDEO_FOR_DURATION:
                // Duration defaults to -1 and is forwarded even when the key is absent, so the
                // receiver can be handed -1.
                long duration = -1;
                try {
                     duration = mJSONObject.getLong("duration");
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,"videoType 解析异常:"+e.getStackTrace().toString());
                }
                requestBean.setDuration(duration);
                protocolIface.recSmallVideo(requestBean);
                break;
            case ProtocolConst.REMOTE_CMD_ADAS_STATE:
                protocolIface.adasState(requestBean);
                break;
            default:
                // Code 0 and the raw content are passed so the whole unmatched message can be
                // logged.
                protocolIface.error(0,"无法解析 " + content);
                break;
        }
    }
}
