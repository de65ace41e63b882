package com.quamedex.recorder.view.iface;

import com.quamedex.recorder.base.IBaseView;

public interface ISettingView extends IBaseView {

    void resrefhView();

    /**
     * Outcome of turning the edog on; msg may be null. Called off the main thread.
     */
    void edogResult(boolean isSuccess, String msg);
}
