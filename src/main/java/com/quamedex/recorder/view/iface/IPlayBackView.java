package com.quamedex.recorder.view.iface;

import com.quamedex.recorder.base.IBaseView;

/**
 * The file list screens (PlaybackActivity, PlaybackActivityNew).
 */
public interface IPlayBackView extends IBaseView {
}
