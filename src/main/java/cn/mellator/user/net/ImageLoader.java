/*
 * Fetches bitmaps through a pluggable cache and falls back to an ImageRequest download on a miss.
 * get must run on the main thread. It builds a hash key from the URL, target size and scale type,
 * and answers at once from the cache when it can. Otherwise it stores the downloaded bitmap under
 * that key before passing it on.
 */
package cn.mellator.user.net;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import cn.mellator.user.util.MD5Util;

public class ImageLoader {
    private ImageCache mImageCache;

    public ImageLoader(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    /**
     * Zero width and height mean no size limit, so the full-size image is decoded.
     */
    public void get(String requestUrl, ImageListener imageListener) {
        get(requestUrl, imageListener, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
    }

    public void get(String requestUrl, final ImageListener imageListener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        if (imageListener == null) return;
        //Throws if called from any thread other than the main thread
        throwIfNotOnMainThread();
        // Size and scale type are part of the key, so the same URL at different sizes is cached
        // separately.
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        Bitmap cacheBitmap = mImageCache.getBitmap(cacheKey);
        if (cacheBitmap != null) {
            imageListener.onResponse(cacheBitmap, true);
        } else {
            ImageRequest imageRequest = new ImageRequest(requestUrl, maxWidth,
                    maxHeight, scaleType, Bitmap.Config.RGB_565);
            imageRequest.request(new ImageListener() {
                @Override
                public void onResponse(Bitmap bitmap, boolean fromCache) {
                    // Stored under the key computed before the request, so the next get with the
                    // same arguments hits the cache.
                    mImageCache.putBitmap(cacheKey, bitmap);
                    imageListener.onResponse(bitmap,false);
                }

                @Override
                public void onError(Exception e) {
                    imageListener.onError(e);
                }
            });

        }
    }


    private void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    public static interface ImageCache {
        //获取缓存图片
        Bitmap getBitmap(String requestUrl);

        //存入缓存
        void putBitmap(String requestUrl, Bitmap bitmap);
    }

    public interface ImageListener {
        /**内存读取返回true 请求网络返回false*/
        void onResponse(Bitmap bitmap, boolean fromCache);

        void onError(Exception e);
    }

    /**
     * For a 100x50 request this hashes "#W100#H50#S" plus the scale-type ordinal plus the url, so
     * every key has the same fixed form whatever the URL.
     */
    private static String getCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return MD5Util
                .getHashMD5(new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                        .append("#H").append(maxHeight).append("#S")
                        .append(scaleType.ordinal()).append(url).toString());
    }

}
