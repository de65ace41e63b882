package com.quamedex.recorder.aidlprotocol.protocol;

import com.quamedex.recorder.aidlprotocol.bean.RequestBean;
import com.quamedex.recorder.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one JSON command string and calls the ProtocolIface method that matches its option code.
 */
public class ProtocolSpeech extends Protocol {
    private static final String TAG = "RemoteCmdManager";

    @Override
    public void parsingProtocolImp(String content) {
        // With no listener set, the content is dropped without parsing.
        if(protocolIface==null){
            LogUtils.e(TAG,"protocolIface == null");
            return ;
        }
        int option = -1;
        int requestType = -1;
        String videoName = null;
        int videoType = -1;
        JSONObject mJSONObject = null;
        // If content is not JSON or has no option, option stays -1 and the request goes to
        // default, which reports error. If only requestType is missing, option is already read, so
        // the command still runs with requestType -1.
        try {
            mJSONObject = new JSONObject(content);
            // Reading option succeeds only after mJSONObject is built. So cases 15 to 17 always
            // have a non-null object.
            option = mJSONObject.getInt("option");
            requestType = mJSONObject.getInt("requestType");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG,"option 解析异常:"+e.getStackTrace().toString());
        }

        RequestBean requestBean = new RequestBean();
        requestBean.setOption(option);
        requestBean.setRequestType(requestType);
        // Codes are not contiguous. 51 and 61 pair with 5 and 6, and 12 and 18 are not handled, so
        // they fall to default.
        switch (option){
            case 1:
                protocolIface.openRec(requestBean);
                break;
            case 2:
                protocolIface.closeRec(requestBean);
                break;
            case 3:
                protocolIface.openRecSound(requestBean);
                break;
            case 4:
                protocolIface.closeRecSound(requestBean);
                break;
            case 5:
                protocolIface.videoLock(requestBean);
                break;
            case 51:
                protocolIface.videoUnlock(requestBean);
                break;
            case 6:
                protocolIface.exitApp(requestBean);
                break;
            case 61:
                protocolIface.openApp(requestBean);
                break;
            case 7:
                protocolIface.toggleCamera(requestBean);
                break;
            case 8:
                protocolIface.toggleFrontCamera(requestBean);
                break;
            case 9:
                protocolIface.toggleAfterCamera(requestBean);
                break;
            case 10:
                protocolIface.takePhoto(requestBean);
                break;
            case 11:
                protocolIface.syncDevState(requestBean);
                break;
            case 13:
                protocolIface.startRecSmallVideo(requestBean);
                break;
            case 14:
                protocolIface.stopRecSmallVideo(requestBean);
                break;
            case 15:
                // If videoType is missing, getVideoList is still called, with -1.
                try {
                    videoType = mJSONObject.getInt("videoType");
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,"videoType 解析异常:"+e.getStackTrace().toString());
                }
                requestBean.setVideoType(videoType);
                protocolIface.getVideoList(requestBean);
                break;
            case 16:
                //videoName
                try {
                    // If videoName is missing, loadVideoForName is still called, with null.
                    videoName = mJSONObject.getString("videoName");
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,"videoName 解析异常:"+e.getStackTrace().toString());
                }
                requestBean.setVideoName(videoName);
                protocolIface.loadVideoForName(requestBean);
                break;
            case 17:
                // If duration is missing, recSmallVideo is still called, with -1.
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
            case 19:
                protocolIface.adasState(requestBean);
                break;
            default:
                // The raw content is included so the log shows exactly what failed to match.
                protocolIface.error(0,"无法解析 " + content);
                break;
        }
    }
}
