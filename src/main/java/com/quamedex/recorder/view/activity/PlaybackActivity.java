/*
 * Lists the camera's stored files in four tabs, each backed by a VideoListFragment keyed by a type
 * code: 0 for normal video, 1 for locked video, 3 for photos, and 4 for a tab shown only on
 * double-camera units. onCreate closes at once unless the UVC camera is initialised; otherwise it
 * builds the four fragments and simulates a tap on the normal-video tab. Tab taps go through
 * onClick to changeShowFragment, which swaps the fragment and moves the highlight. Item callbacks
 * from the fragments open the player for videos, download and then show photos, pass downloads to
 * the presenter and pass deletes to the fragment that is showing.
 */
package com.quamedex.recorder.view.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamedex.recorder.App;
import com.quamedex.recorder.R;
import com.quamedex.recorder.base.BaseActivity;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.presenter.PlayBackPresenter;
import com.quamedex.recorder.utils.ToastUtils;
import com.quamedex.recorder.view.fragment.VideoListFragment;
import com.quamedex.recorder.view.h264.CacheQueueManager;
import com.quamedex.recorder.view.iface.IPlayBackView;
import com.fvsm.camera.iface.IProgressBack;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.manager.VideoDownloadManager;
import com.huiying.cameramjpeg.UvcCamera;
import com.tencent.mars.xlog.DFLog;

import java.util.ArrayList;

public class PlaybackActivity extends BaseActivity implements IPlayBackView, VideoListFragment.OnListFragmentInteractionListener, View.OnClickListener {

    /**
     * Request code checked in onActivityResult, so only the player's result can close this screen.
     */
    private static final int REQUEST_VIDEO_PLAY = 11;
    /**
     * Built during field initialisation, so it already exists before onCreate runs; onDownLoad
     * hands its items to it.
     */
    private PlayBackPresenter presenter = new PlayBackPresenter(this, this);
    private LinearLayout recordnormal;
    private LinearLayout recordlock;
    private LinearLayout takepicture;
    private LinearLayout recordAfter;
    ArrayList<String> jpegNameList = null;
    ArrayList<String> lockNameList = null;
    ArrayList<String> videoNameList = null;
    /**
     * Set by showFragment; onDelete forwards to it and does nothing while it is still null.
     */
    private VideoListFragment mCurrentFragment;
    private VideoListFragment fragment_normal;
    private VideoListFragment fragment_lock;
    private VideoListFragment fragment_photo;
    private VideoListFragment fragment_after;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialised camera there is nothing to list, so the screen closes; the
        // isFinishing check avoids calling finish twice.
        if (UvcCamera.getInstance().isInit()) {
            initVideo();
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.synmoon_activity_file_list;
    }

    @Override
    protected void init() {
    }

    @Override
    public void showToast(final String msg) {
        // Posted to the UI thread so this view method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), msg);
            }
        });
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void closeLoading() {
    }

    @Override
    public void timerCloseLoading(long second) {
    }

    @Override
    protected void initView() {

        takepicture = (LinearLayout) findViewById(R.id.id_rl_layout_pictrue);
        recordlock = (LinearLayout) findViewById(R.id.id_rl_layout_lock);
        recordnormal = (LinearLayout) findViewById(R.id.id_rl_layout_video);
        recordAfter = (LinearLayout) findViewById(R.id.id_rl_layout_video_after);
        // The extra tab becomes visible only on double-camera units, yet initListener still gives
        // it a click listener.
        if (CmdManager.getInstance().isDoubleCamera()) {
            recordAfter.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initListener() {
        recordlock.setOnClickListener(this);
        recordnormal.setOnClickListener(this);
        takepicture.setOnClickListener(this);
        recordAfter.setOnClickListener(this);
        findViewById(R.id.id_ll_sample_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.id_tv_sample_title)).setText(R.string.menu_back_play);
    }

    private void initVideo() {
        // The second argument is the same type code used by changeShowFragment and
        // onListFragmentInteraction; code 2 is not used anywhere here.
        fragment_normal = VideoListFragment.newInstance(videoNameList, 0);
        fragment_lock = VideoListFragment.newInstance(lockNameList, 1);
        fragment_photo = VideoListFragment.newInstance(jpegNameList, 3);
        fragment_after = VideoListFragment.newInstance(videoNameList, 4);
        // Goes through onClick with the normal tab's id, so changeShowFragment(0) shows
        // fragment_normal and highlights its tab; recordnormal must already be bound by initView
        // or this call throws.
        recordnormal.performClick();

    }

    private void showFragment(Fragment fragment) {
        mCurrentFragment = (VideoListFragment) fragment;
        // replace removes whatever sat in content_layout, so only one list is attached at a time;
        // the cast above means only a VideoListFragment may be passed.
        getFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
    }

    @Override
    public void onListFragmentInteraction(final FileBean item) {
        DFLog.d("文件类型:" + item.fileType);
        // Types 0 and 1 are played in VideoPlayActivity, which receives fileType twice, as
        // FILE_TYPE and as lock_fragment; types other than 0, 1 and 3 are ignored.
        if (item.fileType == 1
                || item.fileType == 0) {
            Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtra("FILE_TYPE", item.fileType);
            intent.putExtra("FILE_NAME", item.fileName);
            intent.putExtra("DURATION", item.duration);
            intent.putExtra("lock_fragment", item.fileType);
            startActivityForResult(intent, REQUEST_VIDEO_PLAY);
        } else if (item.fileType == 3) {
            // The photo is fetched into App.JPG_PATH before viewing; the directory is set on the
            // shared manager instance, not passed with this one download.
            VideoDownloadManager.getInstance().setDownloadDir(App.JPG_PATH);
            VideoDownloadManager.getInstance().downloadFileThread(item.fileName,
                    3, new IProgressBack() {
                        @Override
                        public void onProgress(float v) {

                        }

                        @Override
                        public void onSuccess(String path) {
                            openPhotoActivity(path, item.fileName);
                        }

                        @Override
                        public void onFail(int errnCode, String path) {
                            // Error code 0 is treated like success and opens the photo at the
                            // reported path; any other code does nothing.
                            if (errnCode == 0) {
                                VideoDownloadManager.getInstance().getDownloadDir();
                                openPhotoActivity(path, item.fileName);
                            }
                        }
                    });

        }
    }

    private void openPhotoActivity(String path, String name) {
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.putExtra("current_photo", path);
        intent.putExtra("current_name", name);
        startActivity(intent);
    }

    @Override
    public void onDownLoad(FileBean item) {
        // A null item is dropped here, so the presenter never receives one.
        if (item == null) {
            return;
        }
        presenter.downloadFile(item);
    }

    @Override
    public void onDelete(FileBean item) {
        if (mCurrentFragment != null) {
            mCurrentFragment.showDeleteFile(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_rl_layout_pictrue:
                changeShowFragment(3);
                break;
            case R.id.id_rl_layout_lock:
                changeShowFragment(1);
                break;
            case R.id.id_rl_layout_video:
                changeShowFragment(0);
                break;
            case R.id.id_rl_layout_video_after:
                changeShowFragment(4);
                break;
            case R.id.id_ll_sample_back:
                // This reset of the shared cache queue's filter count happens only on the
                // on-screen back button, before the activity finishes.
                CacheQueueManager.getInstance().setfilterCount(1);
                finish();
                break;
        }
    }

    private void changeShowFragment(int fragmentType) {
        // All four highlights are cleared first so that only the chosen tab is marked; an unknown
        // code such as 2 leaves every tab plain and the shown fragment unchanged.
        recordnormal.setBackgroundResource(0);
        recordlock.setBackgroundResource(0);
        takepicture.setBackgroundResource(0);
        recordAfter.setBackgroundResource(0);
        switch (fragmentType) {
            case 0:
                showFragment(fragment_normal);
                recordnormal.setBackgroundResource(R.mipmap.synmoon_file_list_fg_select);
                break;
            case 1:
                showFragment(fragment_lock);
                recordlock.setBackgroundResource(R.mipmap.synmoon_file_list_fg_select);
                break;
            case 3:
                showFragment(fragment_photo);
                takepicture.setBackgroundResource(R.mipmap.synmoon_file_list_fg_select);
                break;
            case 4:
                showFragment(fragment_after);
                recordAfter.setBackgroundResource(R.mipmap.synmoon_file_list_fg_select);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The player can close this list as well by returning needfinish true; a result with no
        // data, or with the flag false, keeps the list open.
        if (requestCode == REQUEST_VIDEO_PLAY && data != null) {
            boolean needfininsh = data.getBooleanExtra("needfinish", false);
            if (needfininsh && !isFinishing()) {
                finish();
            }
        }
    }
}
