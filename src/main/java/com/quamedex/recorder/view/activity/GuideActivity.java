/*
 * Starts ForegroundService, then forwards to MainActivity without a transition animation when
 * launched with ACTION_MAIN or when auto-open is enabled, and always finishes itself.
 */
package com.quamedex.recorder.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.quamedex.recorder.MainActivity;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.tencent.mars.xlog.DFLog;

public class GuideActivity extends Activity {

    String TAG = "GuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started before routing, whatever the launch action.
        startService();
        //辅助跳转 启动界面
        String action = getIntent().getAction();
        DFLog.d(TAG, "GuideActivity action " + action);

        try {
            Intent intent = new Intent(this, MainActivity.class);
            // A null action makes equals throw. The catch block then starts MainActivity with the
            // default animation.
            if (action.equals(Intent.ACTION_MAIN) || autoOpen()) {
                DFLog.d(TAG, "GuideActivity action 无动画跳转");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Zero resource ids suppress both the enter and the exit transition.
                overridePendingTransition(0, 0);
            }

        } catch (Exception e) {
            DFLog.d(" Exception " + e.toString());
            e.printStackTrace();
            startActivity(new Intent(this, MainActivity.class));
        }

        // Reached on every path, so this activity never stays on the back stack. For other actions
        // with auto-open off, nothing else is launched.
        finish();
        DFLog.d(" finish() ");


    }

    private boolean autoOpen() {
        return SharedPreferencesUtil.isAutoOpen(this);
    }

    private void startService() {
        Intent intent = new Intent(this.getApplicationContext(), ForegroundService.class);
        // From Android O, a background-started service must use startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }



}
