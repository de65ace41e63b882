package cn.mellator.user.model;

/**
 * The Activity lifecycle, handed on by a screen to its views and models.
 */
public interface ILifecycle {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
