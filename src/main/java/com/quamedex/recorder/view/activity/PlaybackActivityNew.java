/*
 * Runs the recorder's playback file browser: four FileListFragment lists, of types 0, 1, 3 and 4,
 * take turns in R.id.content_layout as their tab rows are clicked, and the chosen row is
 * highlighted. The lists are built only when UvcCamera reports it is initialised; otherwise the
 * screen closes. Picking a video of type 0, 1 or 4 opens VideoPlayActivity for a result and keeps
 * the item in lockBean. onActivityResult then moves that item into the lock list when the player
 * returns KEY_LOCK. Picking a photo of type 3 first downloads it to App.JPG_PATH, then opens
 * PhotoActivity on the downloaded file.
 */
package com.quamedex.recorder.view.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamedex.recorder.App;
import com.quamedex.recorder.R;
import com.quamedex.recorder.base.BaseActivity;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.utils.ToastUtils;
import com.quamedex.recorder.view.fragment.FileListFragment;
import com.quamedex.recorder.view.h264.CacheQueueManager;
import com.quamedex.recorder.view.iface.IPlayBackView;
import com.fvsm.camera.iface.IProgressBack;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.manager.VideoDownloadManager;
import com.huiying.cameramjpeg.UvcCamera;
import com.tencent.mars.xlog.DFLog;

import java.io.File;

public class PlaybackActivityNew extends BaseActivity implements IPlayBackView, FileListFragment.OnListFragmentInteractionListener, View.OnClickListener {

    private FileListFragment fragment_normal;
    private FileListFragment fragment_lock;
    private FileListFragment fragment_photo;
    /**
     * The last video handed to VideoPlayActivity, read back in onActivityResult to move it between
     * lists.
     */
    private FileBean lockBean;
    private FileListFragment fragment_after;
    private LinearLayout takepicture;


    private LinearLayout recordlock;

    private LinearLayout recordnormal;
    private LinearLayout recordAfter; /// 后置
    private TextView videoFront; // 前置

    @Override
    protected int getContentViewId() {
        return R.layout.synmoon_activity_file_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring lockBean means a player result that arrives after the activity is recreated
        // still refers to the clip that was opened.
        if (savedInstanceState != null) {
            lockBean = (FileBean) savedInstanceState.getSerializable("lockBean");
        }
        // Without an initialised camera no lists are built and the screen closes; the isFinishing
        // check avoids a second finish call.
        if (UvcCamera.getInstance().isInit()){
            initVideo();
        }else {
            if (!isFinishing()) {
                finish();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The recording handed to the player, for its result after the screen is made again.
        outState.putSerializable("lockBean", lockBean);
    }

    @Override
    protected void init() {

    }

    /**
     * Set by showFragment and used by onDelete; it stays null until the first tab is shown.
     */
    private FileListFragment mCurrentFragment;

    @Override
    public void showToast(final String message) {
        // showToast may be called from a background thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), message);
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
    public void timerCloseLoading(long timer) {

    }

    @Override
    protected void initView() {

        takepicture = (LinearLayout) findViewById(R.id.id_rl_layout_pictrue);

        recordlock = (LinearLayout) findViewById(R.id.id_rl_layout_lock);

        recordnormal = (LinearLayout) findViewById(R.id.id_rl_layout_video);

        recordAfter = (LinearLayout) findViewById(R.id.id_rl_layout_video_after); /// 后置

        videoFront = (TextView) findViewById(R.id.id_tv_str0); // 前置

        // 双摄像头
        if (CmdManager.getInstance().isDoubleCamera()) {
            // The rear tab is shown only for a two-camera device, and the first video tab is then
            // retitled as the front camera.
            recordAfter.setVisibility(View.VISIBLE);
            videoFront.setText(R.string.menu_video_front);

        }
    }

    @Override
    protected void initListener() {
        recordlock.setOnClickListener(this);

        recordnormal.setOnClickListener(this);

        takepicture.setOnClickListener(this);

        recordAfter.setOnClickListener(this); /// 后置

        findViewById(R.id.id_ll_sample_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        TextView titleContent = (TextView) findViewById(R.id.id_tv_sample_title);
        titleContent.setText(R.string.menu_back_play);

    }

    private void initVideo() {

        // The second argument matches the fileType values handled in onListFragmentInteraction: 0
        // normal, 1 lock, 3 photo, 4 rear; type 2 has no list.
        fragment_normal = FileListFragment.newInstance(null, 0);
        fragment_lock = FileListFragment.newInstance(null, 1);
        fragment_photo = FileListFragment.newInstance(null, 3);
        fragment_after = FileListFragment.newInstance(null, 4);


        // The click goes through onClick to changeShowFragment(0), so the normal list shows first.
        // This needs recordnormal and its listener to be set already, as initView and initListener
        // do.
        recordnormal.performClick();

    }


    private void showFragment(Fragment fragment) {
        // The cast holds because changeShowFragment passes only the four FileListFragment lists.
        mCurrentFragment = (FileListFragment) fragment;

        // replace leaves a single list in the container; commit is applied asynchronously by the
        // fragment manager.
        getFragmentManager().beginTransaction().replace(R.id.content_layout, fragment

        ).commit();
    }

    @Override
    public void onListFragmentInteraction(final FileBean item) {
        DFLog.d("文件类型:" + item.fileType);
        if (item.fileType == 1 || item.fileType == 0
                || item.fileType == 4) {   ///  普通、紧急、后置视频都进入播放页

            // Remembered so that a lock made in the player can be applied to this same item when
            // the result comes back.
            lockBean = item;
            Intent intent = new Intent(this, VideoPlayActivity.class);

            intent.putExtra("FILE_TYPE", item.fileType);
            intent.putExtra("FILE_NAME", item.fileName);
            intent.putExtra("DURATION", item.duration);
            // lock_fragment carries the same fileType as FILE_TYPE.
            intent.putExtra("lock_fragment", item.fileType);
            startActivityForResult(intent, REQUEST_VIDEO_PLAY);

        } else if (item.fileType == 3) {  ///  照片
            // The shared download manager's target folder is set before each photo download, so
            // the file lands under App.JPG_PATH.
            VideoDownloadManager.getInstance().setDownloadDir(App.JPG_PATH);
            VideoDownloadManager.getInstance().downloadFileThread(item.fileName, 3, new IProgressBack() {
                @Override
                public void onFail(int errortype, String message) {
                    // A failure with errortype 0 is handled like success: message is passed as the
                    // photo path, just as in onSuccess. Any other error type opens nothing.
                    if(errortype==0){
                        String platname= VideoDownloadManager.getInstance().getDownloadDir();
                        String photo= item.fileName;
                        openPhotoActivity(message, photo);
                    }
                }

                @Override
                public void onSuccess(String message) {

                    openPhotoActivity(message, item.fileName);
                }

                @Override
                public void onProgress(float progress) {

                }
            });

        }
    }

    private void openPhoto(String filename) {


        if (Build.VERSION.SDK_INT >= 24) {
           StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        DFLog.d("图片路径:" + filename);
        Intent view = new Intent();
        view.setAction(android.content.Intent.ACTION_VIEW);

        view.setDataAndType(Uri.fromFile(new File(filename)), "image/*");
        startActivity(view);

    }

    /**
     * current_photo gets the path reported by the download callback, and current_name gets the
     * file name as listed.
     */
    private void openPhotoActivity(String filename, final String name) {

        Intent intent = new Intent(this, PhotoActivity.class);

        intent.putExtra("current_photo", filename);
        intent.putExtra("current_name", name);
        startActivity(intent);

    }

    @Override
    public void onDownLoad(FileBean item) {

        // A null item is ignored, and the outcome of the download is only logged.
        if (item != null) {
            VideoDownloadManager.getInstance().downloadFileThread(item.fileName, item.fileType, new IProgressBack() {
                @Override
                public void onFail(int errortype, String message) {
                    DFLog.d("onFail " + errortype + "     " + message);

                }

                @Override
                public void onSuccess(String message) {
                    DFLog.d("onSuccess      " + message);

                }

                @Override
                public void onProgress(float progress) {

                }
            });
        }
    }

    @Override
    public void onDelete(FileBean item) {
        // The delete is handed to the visible list; before any tab has been shown it is dropped.
        if (null != mCurrentFragment) {
            mCurrentFragment.showDeleteFile(item);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_ll_sample_back:
                // The back row sets the cache queue's filter count to 1 before closing.
                CacheQueueManager.getInstance().setfilterCount(1);
                finish();
                break;

            case R.id.id_rl_layout_pictrue:
                changeShowFragment(3);
                break;

            case R.id.id_rl_layout_lock:
                changeShowFragment(1);
                break;

            case R.id.id_rl_layout_video:
                changeShowFragment(0);
                break;

            case R.id.id_rl_layout_video_after:   ///  点击了后置
                changeShowFragment(4);
                break;


        }
    }

    private void changeShowFragment(int type) {
        // All four backgrounds are cleared first, so only the row for the chosen type ends up
        // highlighted. A type with no case, such as 2, clears them all and leaves the shown list
        // unchanged.
        recordnormal.setBackgroundResource(0);
        recordlock.setBackgroundResource(0);
        takepicture.setBackgroundResource(0);
        recordAfter.setBackgroundResource(0);
        switch (type) {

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

        }
    }
    /**
     * Request code that onActivityResult matches to tell player results apart.
     */
    public final static int REQUEST_VIDEO_PLAY=11;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_VIDEO_PLAY) {
            boolean isLocked=false;
            if (data != null) {
                // needfinish closes this screen, but the lock handling below still runs for the
                // same result.
                if(data.getBooleanExtra("needfinish", false)) {
                    if(!isFinishing())
                        finish();
                }
            }

            if(data!=null)
            {
                isLocked=data.getBooleanExtra("KEY_LOCK",false);
            }

            Log.e("onActivityResult", lockBean.fileName+"");
            // For example, a type-0 clip locked in the player becomes type 1. It is removed by
            // file name from the normal and rear lists and added to the lock list.
            if(isLocked){
                    lockBean.fileType=1;
                    fragment_normal.delItem(lockBean.fileName);
                    fragment_after.delItem(lockBean.fileName);
                    fragment_lock.addItem(lockBean);
                }
            }
        }

    }
