package com.quamedex.bases.ad;

import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import com.quamedex.bases.ext.StringKt;
import com.quamedex.bases.utils.DFLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

public final class AdvUtils {

    private static final String TAG = "AdvUtils";

    private AdvUtils() {
    }

    /**
     * Closes quietly; false when closing failed.
     */
    public static boolean safeClose(Closeable closeable) {
        if (closeable == null) {
            return true;
        }
        try {
            closeable.close();
            return true;
        } catch (IOException e) {
            DFLog.e(TAG, e, "close failed");
            return false;
        }
    }

    /**
     * The text gzipped, as Base64.
     */
    public static String compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Adds the "sig" of the other values.
     */
    public static void addSig(Map<String, Object> params, String secret) {
        params.put("sig", buildSig(params, secret));
    }

    /**
     * The MD5 (lower-case hex) of the values as key=value pairs joined by '&amp;' in key order,
     * followed by the secret. Null values and any "sig" are left out.
     */
    public static String buildSig(Map<String, Object> params, String secret) {
        return StringKt.md5(join(params) + secret);
    }

    /**
     * The key a response to the URL with these values is kept under.
     */
    public static String createKey(String url, Map<String, Object> params) {
        return url + "?" + join(params);
    }

    private static String join(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || "sig".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Shows the advert's image in the view, loading it through the manager's image loader when
     * it has not been loaded yet.
     */
    public static void showAdResource(AdMgr adMgr, final Advert advert, final ImageView view) {
        Drawable drawable = advert.getAdDrawable();
        if (drawable != null) {
            view.setImageDrawable(drawable);
            return;
        }
        IImageLoader loader = adMgr.getConfig().getImageLoader();
        if (loader == null) {
            return;
        }
        final int width = view.getWidth();
        final int height = view.getHeight();
        loader.load(new AdMgr.ImageDrawableRequest() {
            @Override
            public int width() {
                return width;
            }

            @Override
            public int height() {
                return height;
            }

            @Override
            public String url() {
                return advert.getContent();
            }

            @Override
            public void loadFinish(final Drawable loaded) {
                if (loaded == null) {
                    return;
                }
                advert.setAdDrawable(loaded);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageDrawable(advert.getAdDrawable());
                    }
                });
            }
        });
    }
}
