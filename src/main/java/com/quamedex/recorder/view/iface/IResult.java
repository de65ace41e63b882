/*
 * Outcome callback: plain success, or failure with a code and message.
 */
package com.quamedex.recorder.view.iface;

public interface IResult {

    void onSuccess();

    void onFail(int code, String msg);
}
