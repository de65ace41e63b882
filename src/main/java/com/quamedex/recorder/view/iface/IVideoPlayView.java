package com.quamedex.recorder.view.iface;

import android.widget.SeekBar;

import com.quamedex.recorder.base.IBaseView;
import com.quamedex.recorder.bean.FileBean;

/**
 * The player: the recording it plays and the seek bar that shows the playback position.
 */
public interface IVideoPlayView extends IBaseView {

    SeekBar getSeekBar();

    FileBean getFileBean();
}
