package com.quamedex.recorder.presenter;

import android.widget.SeekBar;

import com.quamedex.recorder.base.BasePresenter;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.view.activity.VideoPlayActivity;
import com.quamedex.recorder.view.iface.IVideoPlayView;
import com.fvsm.camera.manager.CmdManager;
import com.tencent.mars.xlog.DFLog;

/**
 * Presenter of the player. Play and pause go to the camera, which plays the recording itself; the
 * screen follows the camera's playback state.
 */
public class VideoPlayPresenter extends BasePresenter<IVideoPlayView, VideoPlayActivity> {

    public VideoPlayPresenter(IVideoPlayView view, VideoPlayActivity activity) {
        super(view, activity);
    }

    /**
     * While the camera plays, stops it where it is. Otherwise plays the recording again from the
     * seek bar's position (from the start once it has reached the end). The commands run off the
     * main thread, as the player's own do.
     */
    public void togglePlay() {
        final FileBean fileBean = mView.getFileBean();
        SeekBar seekBar = mView.getSeekBar();
        final int position = seekBar.getProgress() < seekBar.getMax() ? seekBar.getProgress() : 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CmdManager cmdManager = CmdManager.getInstance();
                if (cmdManager.getCurrentState().getBackState() == 1) {
                    cmdManager.stopVideo();
                    return;
                }
                // Rear recordings are played as type 0, as in the player's first play command.
                int type = fileBean.fileType == 4 ? 0 : fileBean.fileType;
                boolean isSuccess = cmdManager.playVideo(fileBean.fileName, type);
                if (isSuccess && position > 0) {
                    cmdManager.seekPlayTime(position);
                }
                DFLog.d("VideoPlayPresenter", "play " + fileBean.fileName + " from " + position + " " + isSuccess);
            }
        }).start();
    }
}
