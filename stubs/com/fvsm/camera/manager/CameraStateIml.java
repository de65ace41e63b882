/*
 * Stand-in for the recorder camera SDK's state dispatcher (com.fvsm.camera.manager.CameraStateIml).
 * CmdManager calls onStateChange after each change of the camera state; it tells the added
 * listeners, the one set listener, and each once-only listener a single time.
 */
package com.fvsm.camera.manager;

import com.fvsm.camera.iface.ICameraStateChange;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraStateIml {
    private static final CameraStateIml INSTANCE = new CameraStateIml();

    private final List<ICameraStateChange> listeners = new CopyOnWriteArrayList<>();
    private final List<ICameraStateChange> onceListeners = new CopyOnWriteArrayList<>();
    private volatile ICameraStateChange listener;

    public static CameraStateIml getInstance() {
        return INSTANCE;
    }

    public void addListener(ICameraStateChange l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void delListener(ICameraStateChange l) {
        listeners.remove(l);
    }

    /** Replaces the listener set before. */
    public void setOnCameraStateListner(ICameraStateChange l) {
        listener = l;
    }

    /** Called at the next state change only. */
    public void setOnCameraStateOnlyOnceListner(ICameraStateChange l) {
        if (l != null) {
            onceListeners.add(l);
        }
    }

    public void onStateChange() {
        for (ICameraStateChange l : listeners) {
            l.stateChange();
        }
        ICameraStateChange l = listener;
        if (l != null) {
            l.stateChange();
        }
        for (ICameraStateChange once : onceListeners) {
            if (onceListeners.remove(once)) {
                once.stateChange();
            }
        }
    }
}
