/*
 * Stand-in for the speed-camera warner's update watcher (com.hdsc.edog.utils.UpDownManager):
 * AddUpinit watches the folder it is given (made if missing) and logs each file written or moved
 * into it.
 */
package com.hdsc.edog.utils;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;

public class UpDownManager {
    private FileObserver observer;

    public void AddUpinit(Context context, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        observer = new FileObserver(folder, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String path) {
                Log.i("UpDownManager", "update file arrived: " + new File(folder, String.valueOf(path)));
            }
        };
        observer.startWatching();
    }
}
