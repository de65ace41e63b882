/*
 * Listens for USB attach and detach broadcasts and reports each device name and its state to
 * IMainView.usbStateChange. When a device name is set, events for every other device are dropped.
 * registerReceiver and unregisterReceiver are guarded by isRegistered, so repeating either call
 * does nothing.
 */
package com.quamedex.recorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.quamedex.recorder.view.iface.IMainView;
import com.tencent.mars.xlog.DFLog;

/**
 * Tells the view when a USB device is plugged (state 0) or unplugged (state 1).
 */
public class UsbStatesReceiver extends BroadcastReceiver {
    private static final String TAG = "UsbStatesReceiver";
    public static final int STATE_ATTACHED = 0;
    public static final int STATE_DETACHED = 1;

    private final Context mContext;
    private final IMainView mView;
    private final String mDeviceName;
    private boolean isRegistered = false;

    /**
     * With a deviceName only that device is reported; with null every USB device is.
     */
    public UsbStatesReceiver(Context context, IMainView view, String deviceName) {
        mContext = context;
        mView = view;
        mDeviceName = deviceName;
    }

    public void registerReceiver() {
        if (isRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(this, filter);
        isRegistered = true;
    }

    public void unregisterReceiver() {
        if (isRegistered) {
            mContext.unregisterReceiver(this);
            isRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is missing, name is null; with a filter set, null never matches it and the
        // event is dropped, while without a filter it is reported with a null name.
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        String name = device == null ? null : device.getDeviceName();
        if (mDeviceName != null && !mDeviceName.equals(name)) {
            return;
        }
        // Any action other than detach counts as an attach; this works because the filter only
        // lets these two actions through.
        int state = UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction()) ? STATE_DETACHED : STATE_ATTACHED;
        DFLog.d(TAG, "usb " + name + " state " + state);
        mView.usbStateChange(name, state);
    }
}
