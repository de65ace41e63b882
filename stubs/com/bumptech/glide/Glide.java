/*
 * Stand-in for Glide (com.bumptech.glide.Glide), whose registry package needs AndroidX: a load
 * fetches the URL on a thread and decodes it into a Drawable, or with asFile() keeps it as a file
 * in the cache folder; the target is told on the main thread. No caching, no transformations.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Glide {

    /**
     * Makes a new manager on each call and binds it to no lifecycle, so loads keep running after
     * the caller stops, where Glide would pause or clear them.
     */
    public static RequestManager with(Context context) {
        return new RequestManager(context.getApplicationContext());
    }

    public static class RequestManager {
        private final Context context;

        RequestManager(Context context) {
            this.context = context;
        }

        public RequestBuilder<Drawable> load(String url) {
            return new RequestBuilder<Drawable>(context, false).load(url);
        }

        public RequestBuilder<File> asFile() {
            return new RequestBuilder<>(context, true);
        }
    }

    public static class RequestBuilder<T> {
        private final Context context;
        private final boolean asFile;
        private String url;

        RequestBuilder(Context context, boolean asFile) {
            this.context = context;
            this.asFile = asFile;
        }

        public RequestBuilder<T> load(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each call starts its own thread. Unlike Glide, an earlier load into the same target is
         * not cancelled, so both loads may deliver.
         */
        @SuppressWarnings("unchecked")
        public <Y extends SimpleTarget<T>> Y into(Y target) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Object resource = fetch();
                main.post(() -> {
                    if (resource == null) {
                        target.onLoadFailed(null);
                    } else {
                        target.onResourceReady((T) resource, null);
                    }
                });
            }, "glide-load").start();
            return target;
        }

        private Object fetch() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = new URL(url).openStream()) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        bytes.write(buf, 0, n);
                    }
                }
                if (asFile) {
                    File file = new File(context.getCacheDir(), "glide/" + Integer.toHexString(url.hashCode()));
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        bytes.writeTo(out);
                    }
                    return file;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
