/*
 * Declares what in-process clients call on the foreground service for ADAS: its on/off state, the
 * camera client, listener setters and the licensed engine's switch. It also pairs subject and
 * observer interfaces for draw results and for camera connection changes.
 */
package com.quamedex.recorder.adas;

import com.quamedex.recorder.adas.bean.AdasInterfaceImp;
import com.quamedex.recorder.adas.bean.DrawInfo;

/**
 * The ADAS side of the foreground service, as its in-process clients see it.
 */
public interface IAdasService {

    boolean getAdasState();

    void setAdasEnable(boolean isEnable);

    IDVRClient getDVRClient();

    void setDrawInfoListener(IDrawInfoListener listener);

    void setDVRConnectListener(IDVRConnectListener listener);

    /**
     * AdasInterfaceImp is the switch that turns the licensed engine's warnings on and off.
     */
    AdasInterfaceImp getAdasInterfaceImp();

    /**
     * Gets each ADAS result to draw.
     */
    interface IDrawInfoListener {
        void onDraw(DrawInfo info);
    }

    interface IDVRConnectListener {
        void onConnect();

        void onDisconnect();
    }

    /**
     * The connection change comes as one boolean, true when connected. MainActivity reacts only to
     * false.
     */
    interface IDVRConnectListenerObserver {
        void onUpdate(boolean isConnect);
    }

    interface IDrawInfoListenerSubject {
        void addIDrawInfoObserver(IDrawInfoListener observer);

        void removeIDrawInfoObserver(IDrawInfoListener observer);

        void notifyObservers(DrawInfo drawInfo);
    }

    /**
     * MainActivity adds its observer through this subject when the service connects and removes it
     * in onDestroy.
     */
    interface IDVRConnectListenerSubject {
        void addIDVRConnectObserver(IDVRConnectListenerObserver observer);

        void removeIDVRConnectObserver(IDVRConnectListenerObserver observer);

        void notifyObservers(boolean connect);
    }
}
