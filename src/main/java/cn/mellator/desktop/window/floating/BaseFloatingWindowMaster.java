/*
 * Leaves the two permission methods to subclasses, while bindServer and asBinder are final and
 * throw IllegalStateException, so subclasses serve direct calls and never act as binders.
 */
package cn.mellator.desktop.window.floating;

import android.os.IBinder;

public abstract class BaseFloatingWindowMaster implements IFloatingWindowMaster {

    @Override
    public abstract boolean checkWindowPermission();

    @Override
    public abstract void requestPermission();

    @Override
    public final IBinder bindServer(IBinder controller) {
        throw new IllegalStateException("You can not call this method.");
    }

    @Override
    public final IBinder asBinder() {
        throw new IllegalStateException("You can not call this method.");
    }
}
