/*
 * Launches with no UI: sends the window server launch broadcast and finishes at once, leaving any
 * work to receivers of that action.
 */
package cn.mellator.desktop.window.floating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * a launch EmptyLaunchActivity wakeup floating-window service.
 */
public class EmptyLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendBroadcast(new Intent("cn.mellator.desktop.window.floating.intent.action.WINDOW_SERVER_LAUNCH"));
        finish();
        Log.e("EmptyLaunchActivity", "launch EmptyLaunchActivity");
    }
}
