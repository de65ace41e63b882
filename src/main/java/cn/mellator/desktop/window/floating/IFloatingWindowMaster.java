package cn.mellator.desktop.window.floating;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The overlay permission side of the floating window: FloatingWindowService checks it, and asks
 * for it, before it hands its controller to the launcher.
 */
public interface IFloatingWindowMaster extends IInterface {

    boolean checkWindowPermission();

    void requestPermission();

    IBinder bindServer(IBinder controller);
}
