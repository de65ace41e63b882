package com.quamedex.recorder.remoteControl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quamedex.bases.utils.NetworkUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * Network checks and image fetches for the activation screens.
 */
public class HttpUtils {

    public static boolean isConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * Fetches and decodes the image at url on the calling thread; null when it can't be had.
     */
    public static Bitmap loadImage(String url) {
        if (url == null) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
