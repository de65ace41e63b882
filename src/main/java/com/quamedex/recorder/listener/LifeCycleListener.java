package com.quamedex.recorder.listener;

import android.os.Bundle;

/**
 * The activity lifecycle as BaseActivity hands it on.
 */
public interface LifeCycleListener {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
