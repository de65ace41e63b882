/*
 * Stand-in for the GaoDe (AMap Auto) AR camera demo's connection flag
 * (com.autonavi.amapauto.gdarcameraservicedemo.DeviceConnectManager): the listener hears of each
 * change of the flag.
 */
package com.autonavi.amapauto.gdarcameraservicedemo;

public class DeviceConnectManager {
    private static final DeviceConnectManager INSTANCE = new DeviceConnectManager();

    private volatile boolean connect;
    private volatile OnConnectStateChange listener;

    public interface OnConnectStateChange {
        void stateChange(boolean isConnect);
    }

    public static DeviceConnectManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean isConnect) {
        boolean changed;
        synchronized (this) {
            changed = connect != isConnect;
            connect = isConnect;
        }
        OnConnectStateChange l = listener;
        if (changed && l != null) {
            l.stateChange(isConnect);
        }
    }

    public void setOnConnectStateChange(OnConnectStateChange l) {
        listener = l;
    }
}
