package com.quamedex.recorder.iface;

import android.content.Intent;

/**
 * What FroegroundReceiver asks of the foreground service.
 */
public interface FroegroundIface {

    void showPopuWindow();

    void hidePopuWindow();

    void syncTime();

    void playEdogSound(int type);

    void playAdasSound(int type);

    /**
     * A JSON command of the broadcast protocol, under the extra "RequestBean".
     */
    void remotecmd(Intent cmdIntent);

    void pullUsb();

    void sendGdBroadcast();
}
