/*
 * Lists one callback per remote command a parser can recognise, each taking the RequestBean built
 * from the message, plus an error callback for messages that match no command. ProtocolSpeech
 * calls one of these for each message it parses.
 */
package com.quamedex.recorder.aidlprotocol.iface;

import com.quamedex.recorder.aidlprotocol.bean.RequestBean;

public interface ProtocolIface {
    void openRec(RequestBean requestBean);
    void closeRec(RequestBean requestBean);
    void openRecSound(RequestBean requestBean);
    void closeRecSound(RequestBean requestBean);
    void videoLock(RequestBean requestBean);
    void videoUnlock(RequestBean requestBean);
    void openApp(RequestBean requestBean);
    void exitApp(RequestBean requestBean);
    void takePhoto(RequestBean requestBean);
    void syncDevState(RequestBean requestBean);
    void toggleCamera(RequestBean requestBean);
    void toggleFrontCamera(RequestBean requestBean);
    void toggleAfterCamera(RequestBean requestBean);
    void startRecSmallVideo(RequestBean requestBean);
    void stopRecSmallVideo(RequestBean requestBean);
    void recSmallVideo(RequestBean requestBean);
    void getVideoList(RequestBean requestBean);
    void loadVideoForName(RequestBean requestBean);
    /**
     * Receives a numeric code and text instead of a bean, since no known command was matched.
     */
    void error(int errorid,String error);
    void adasState(RequestBean requestBean);
}
