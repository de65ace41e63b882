/*
 * Holds the Application passed to init and sets up the streaming SDK's environment with it, as one
 * lazily built process-wide instance. init must run before getApplicationContext, which otherwise
 * dereferences a null field.
 */
package cn.mellator.recorder_sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.qiniu.pili.droid.streaming.StreamingEnv;

public class RecorderUtils {
    private static final String TAG = "Options";

    public static final String RECORDER_INIT = "com.quamedex.intent.action.RECORDER_INIT";

    public static final RecorderUtils getInstance(){
        return RecorderUtilsHolder.INSTANCE;
    }

    private Application application;

    private static class RecorderUtilsHolder {
        private static final RecorderUtils INSTANCE = new RecorderUtils();
    }

    private RecorderUtils(){}

    public Context getApplicationContext(){
        return this.application.getApplicationContext();
    }

    public void init(Application application){
        this.application = application;
        StreamingEnv.init(application);
    }

    /**
     * Broadcasts an intent that carries only the RECORDER_INIT action, through the stored
     * Application, so init must have run first.
     */
    private void sendRecorderInit(){
        Intent intent = new Intent( RECORDER_INIT);
        application.sendBroadcast(intent);
    }

}
