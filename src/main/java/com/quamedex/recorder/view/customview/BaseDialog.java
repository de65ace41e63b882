/*
 * Dialog fragment base that gives subclasses a service reference and an init flag; the no-argument
 * constructor leaves the service null.
 */
package com.quamedex.recorder.view.customview;

import android.app.DialogFragment;

import com.quamedex.recorder.service.ForegroundService;

public abstract class BaseDialog extends DialogFragment {
    protected ForegroundService mService;
    protected boolean mIsInit;

    public BaseDialog(ForegroundService service) {
        mService = service;
    }

    public BaseDialog() {
    }
}
