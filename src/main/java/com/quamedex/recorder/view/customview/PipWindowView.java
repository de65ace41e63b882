package com.quamedex.recorder.view.customview;

import android.content.Context;
import android.view.View;

import com.quamedex.recorder.App;

import cn.mellator.desktop.window.floating.BaseWindowView;

/**
 * The window this app offers a launcher's desktop (meta-data windowViews of
 * FloatingWindowHostService): the camera preview with its ADAS, edog and state views.
 */
public class PipWindowView extends BaseWindowView {
    private PipView mPipView;

    @Override
    public Context getContext() {
        return App.getInstance();
    }

    @Override
    public View onCreate() {
        mPipView = new PipView(getContext(), this);
        mPipView.setSharedPreferenceChangeListener();
        return mPipView;
    }

    @Override
    public void onShow(View container) {
        mPipView.getOffset();
    }

    @Override
    public void onLocationChanged(int x, int y, int width, int height) {
        mPipView.getOffset();
    }

    @Override
    public void onSizeChanged(int x, int y, int width, int height) {
        mPipView.getOffset();
    }

    /**
     * Also after a hide, when the controller hands in no view: the PiP view still holds its
     * service bindings.
     */
    @Override
    public void onDestroy(View container) {
        if (mPipView != null) {
            mPipView.onDestroy();
            mPipView = null;
        }
    }
}
