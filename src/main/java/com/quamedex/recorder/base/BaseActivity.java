/*
 * Abstract base screen that builds each page in a fixed order, owns a shared non-cancelable
 * loading dialog and forwards every lifecycle callback to an optional LifeCycleListener. onCreate
 * creates the dialog, pushes the activity onto ActivityStackManager, sets the layout, then calls
 * the subclass hooks initView, initData, initListener and init in that order. The loading dialog
 * can be shown, relabeled, closed at once, or closed after a delay through mHandler; any pending
 * delayed close is cancelled whenever a new one is scheduled or the dialog is closed directly.
 * onDestroy closes the dialog and removes the activity from the stack.
 */
package com.quamedex.recorder.base;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quamedex.recorder.listener.LifeCycleListener;
import com.quamedex.recorder.manager.ActivityStackManager;
import com.quamedex.recorder.view.customview.LoadingDialog;
import com.trello.rxlifecycle2.components.RxActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends RxActivity implements EasyPermissions.PermissionCallbacks {
    protected Context mContext;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * activity; it only runs the delayed-close task.
     */
    protected Handler mHandler = new Handler(){};
    private LoadingDialog progressDialog;

    /**
     * Only notified of onCreate if assigned before that call reaches the check below, for example
     * from a subclass constructor; later events reach whatever listener is set at the time.
     */
    public LifeCycleListener mListener;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("janedoe","BaseActivity oncerat1e"+System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        Log.e("janedoe","BaseActivity oncerate2"+System.currentTimeMillis());
        // Created before any subclass hook runs, so the hooks can call the loading methods safely.
        initLoadingDialog();
        if (mListener != null){
            mListener.onCreate(savedInstanceState);
        }
        //activity入栈
        ActivityStackManager.getManager().push(this);
        long start_t=System.currentTimeMillis();
        setContentView(getContentViewId());
        // Assigned only after setContentView; until then showLoadingDialog refuses to show the
        // dialog.
        mContext=BaseActivity.this;
        long start111=System.currentTimeMillis();
        //这里执行每个页面初始化操作
        initView();
        long end1=System.currentTimeMillis();
        initData();
        long end2=System.currentTimeMillis();
        initListener();
        long end3=System.currentTimeMillis();
        // Logs how long the layout and each of the first three hooks took, in milliseconds.
        Log.e("janedoe","BaseActivity period1："+(end1-start111)
                +"period2："+(end2-end1)+"period3："+(end3-end2)+"period0："+(start111-start_t));
        init();
        Log.e("janedoe","BaseActivity oncerate3"+System.currentTimeMillis());
    }

    protected abstract int getContentViewId();


    protected abstract void initView();
    protected abstract void initData();
    protected abstract void initListener();
    protected abstract void init();

    /**
     * Only acts in portrait (screen width less than height) and only on FrameLayout or
     * RelativeLayout views: the view gets the full screen width and a height of width*11/16 using
     * integer division, e.g. a width of 1080 gives a height of 742; other cases leave the view
     * unchanged.
     */
    protected void resetPreview(View previewLayout){
            Point reso= new Point();
            this.getWindowManager().getDefaultDisplay().getSize(reso);
            if (reso.x < reso.y){
                if (previewLayout instanceof FrameLayout){
                    FrameLayout.LayoutParams pp= (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
                    pp.width = reso.x;
                    pp.height = reso.x * 11 / 16;
                    // Only the FrameLayout branch centers the view vertically.
                    pp.gravity = Gravity.CENTER_VERTICAL;
                    Log.e("Mainactivity","width="+pp.width+",height="+pp.height);
                    previewLayout.setLayoutParams(pp);
                }else if (previewLayout instanceof RelativeLayout){
                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
                    rp.width = reso.x;
                    rp.height = reso.x * 11 / 16;
                    Log.e("Mainactivity","width="+rp.width+",height="+rp.height);
                    previewLayout.setLayoutParams(rp);
                }

            }
    }

    /**
     * 初始化loading
     */
    private void initLoadingDialog() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
    }


    /**
     * 显示loading
     * */
    public void showLoadingDialog() {
        // Clears any earlier message each time, so call setLoadingMessage after this to show text.
        progressDialog.setMessage("");
        if (!progressDialog.isShowing()&&mContext != null) {
            progressDialog.show();
        }
    }

    /**
     * 设置loading信息
     * */
    public void setLoadingMessage(String text){
        progressDialog.setMessage(text);
    }

    /**
     * 延时关闭dialog
     */
    private Runnable timeOutCloseLoadThread=new Runnable() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismisLoadingDialog();
                }
            });

        }
    };


    /**
     * 延时关闭loading
     * */
    public void timeOutCloseLoadingDialog(long time){
        // Removing first means only the latest timeout counts; e.g. calling with 5000 and then
        // 2000 closes the dialog 2000 ms after the second call.
        mHandler.removeCallbacks(timeOutCloseLoadThread);
        mHandler.postDelayed(timeOutCloseLoadThread,time);
    }


    /**
     * 隐藏loading
     * */
    public void dismisLoadingDialog(){
        // A direct close also cancels any pending timeout, so a later show is not closed by an old
        // timer.
        mHandler.removeCallbacks(timeOutCloseLoadThread);
        // Skipped while the activity is finishing; onDestroy closes the dialog in that case.
        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mListener != null){
            mListener.onStart();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (mListener != null) {
            mListener.onRestart();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (mListener != null) {
            mListener.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mListener != null) {
            mListener.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mListener != null) {
            mListener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mListener != null) {
            mListener.onDestroy();
        }
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }


        // Pairs with the push in onCreate so the stack holds only activities that have not been
        // destroyed.
        ActivityStackManager.getManager().remove(this);
    }

    public void setOnLifeCycleListener(LifeCycleListener listener) {
        mListener = listener;
    }

    /**
     * Empty defaults; subclasses override these to react to the results that EasyPermissions
     * reports.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
