/*
 * Bound service that hands each client a binder implementing ISmAidlInterface, so a remote sendCmd
 * call plays one fixed sound through SoundManager.
 */
package com.quamedex.recorder.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.quamedex.recorder.R;
import com.quamedex.recorder.manager.SoundManager;

public class AidlService extends Service {

    private final ISmAidlInterface.Stub mBinder = new ISmAidlInterface.Stub() {
        // The cmd and data values are ignored, so every command plays the same sound, and response
        // calls are accepted but do nothing.
        @Override
        public void sendCmd(int cmd, String data) throws RemoteException {
            //播放声音 接口
            SoundManager.getInstance().adasPlay(R.raw.didi);
        }

        @Override
        public void response(int cmd, String data) throws RemoteException {
        }


    };


    /**
     * onBind 回调的是我们创建的mBinder，这样Activity中就获得了我们在Service中创建的对象mBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
