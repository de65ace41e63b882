package com.quamedex.recorder.adas;

import android.os.ParcelFileDescriptor;

/**
 * The camera as the ADAS side uses it: start it, read its device code and keep the ADAS key on it.
 */
public interface IDVRClient {

    /**
     * Starts the camera; the prepare listener then hears whether it came up.
     */
    void init();

    String getDeviceCode();

    void saveSecretKey(String key);

    void setParcelFileDescriptor(ParcelFileDescriptor pfd);

    void setDVRConnectListener(IDVRConnectListener listener);

    void setPrepareListener(IDVRPrepareListener listener);

    interface IDVRConnectListener {
        void onConnect();

        void onDisconnect();
    }

    interface IDVRPrepareListener {
        void onPrepare(boolean isSuccess);
    }
}
