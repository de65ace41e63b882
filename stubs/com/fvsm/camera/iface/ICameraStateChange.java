/*
 * Stand-in for the recorder camera SDK's state listener (com.fvsm.camera.iface.ICameraStateChange):
 * CameraStateIml calls it on each change of the camera state.
 */
package com.fvsm.camera.iface;

public interface ICameraStateChange {
    void stateChange();
}
