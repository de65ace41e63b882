package com.quamedex.recorder.base;

import android.os.Bundle;

import com.quamedex.recorder.listener.LifeCycleListener;

/**
 * Base of the screen presenters. It registers itself as its activity's lifecycle listener, so a
 * presenter built before the activity's onCreate gets every lifecycle call from then on.
 */
public abstract class BasePresenter<V extends IBaseView, A extends BaseActivity> implements LifeCycleListener {
    protected V mView;
    protected A mActivity;

    public BasePresenter(V view, A activity) {
        mView = view;
        mActivity = activity;
        activity.setOnLifeCycleListener(this);
    }

    public V getView() {
        return mView;
    }

    public A getActivity() {
        return mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
