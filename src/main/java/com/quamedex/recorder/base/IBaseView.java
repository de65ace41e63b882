/*
 * Contract for a view that can show or close a loading indicator, close it after a delay, and show
 * a toast.
 */
package com.quamedex.recorder.base;

public interface IBaseView {


    void showLoading();

    void closeLoading();


    /**
     * The time is passed straight to a delayed close; BaseActivity's matching method takes
     * milliseconds.
     */
    void timerCloseLoading(long time);


    void showToast(String messag);


}
