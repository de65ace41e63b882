/*
 * Starts the app's ForegroundService for every broadcast this receiver gets. It also starts
 * TuzhiService, but only when the permissions in MainPresenter.PERMISSIONS are granted and two
 * stored edog preferences are both on. The action string is first logged to the system log and
 * DFLog. The action comparisons lead to no different step, so startService runs the same way for
 * boot, media-mounted, USB-attached or any other action.
 */
package com.quamedex.recorder.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.hdsc.edog.service.TuzhiService;
import com.tencent.mars.xlog.DFLog;

import pub.devrel.easypermissions.EasyPermissions;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("yzm", "onReceive: " + intent.getAction());
        DFLog.d(" " + intent.getAction());
        // The comparisons call equals on getAction(), so an intent with no action throws
        // NullPointerException here, before the try block is reached.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") ||
                intent.getAction().equals("android.test.BOOT_COMPLETED") ||
                intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
        } else if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
        }
        // Exceptions from starting either service are caught and only logged, so a refused start
        // does not escape onReceive.
        try {
            startService(context);
        } catch (Exception e) {
            Log.e("BootBroadcastReceiver","error:" + e.toString());
        }

    }

    /**
     * 开启服务
     */
    private void startService(Context context) {
        // From API 26 (O) on, a background start must go through startForegroundService, and the
        // platform then expects the started service to call startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, ForegroundService.class));
        } else {
            context.startService(new Intent(context, ForegroundService.class));
        }
        // The three conditions are joined with &&, so TuzhiService starts only if all of them
        // hold. For example, granted permissions with the main toggle on but back play off take
        // the "no start" branch.
        boolean edog_switch = SharedPreferencesUtil.getEdogMainBtnToggle(context);
        if (EasyPermissions.hasPermissions(context, MainPresenter.PERMISSIONS) && edog_switch &&
                SharedPreferencesUtil.getEdogBackPlay(context)) {
            Log.e("BootBroadcastReceiver", "start TuzhiService..");
            context.startService(new Intent(context, TuzhiService.class));
        }else{
            Log.e("BootBroadcastReceiver","no start TuzhiService..");
        }
    }

    private boolean isHavaPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            // Below M permissions are granted at install.
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED);
        }
    }

}
