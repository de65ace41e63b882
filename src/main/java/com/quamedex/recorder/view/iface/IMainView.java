package com.quamedex.recorder.view.iface;

import com.quamedex.recorder.base.IBaseView;

public interface IMainView extends IBaseView {

    /**
     * state 1 is an unplug, any other value a plug.
     */
    void usbStateChange(String name, int state);

    /**
     * The camera state changed; called off the main thread.
     */
    void resrefhView();
}
