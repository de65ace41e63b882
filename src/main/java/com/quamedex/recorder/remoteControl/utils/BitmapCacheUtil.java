/*
 * Keeps decoded bitmaps in one process-wide LruCache keyed by uri string and produces blurred,
 * scaled copies with RenderScript. The cache is reached through a lazily built single instance
 * whose constructor sets the static cache field. rsBlur is static and does not touch the cache, so
 * callers store its result themselves through addBitmapToMemoryCache.
 */
package com.quamedex.recorder.remoteControl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.LruCache;

import com.quamedex.recorder.utils.LogUtils;

/**
 * @desc 背景虚化图缓存
 */
public class BitmapCacheUtil {
    private static final String TAG = "BitmapCacheUtil";
    private static BitmapCacheUtil mBitmapCache;
    private static LruCache<String, Bitmap> bitmapLruCache;

    public static BitmapCacheUtil getInstance() {
        if (mBitmapCache == null) {
            mBitmapCache = new BitmapCacheUtil();
        }
        return mBitmapCache;
    }


    private BitmapCacheUtil() {
        // Size and budget are both counted in KB. For a 256 MB heap, maxMemory/1024 is 262144 KB,
        // and /16 gives a 16384 KB budget, against which each bitmap's getByteCount()/1024 is
        // charged.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 16;
        bitmapLruCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }


    public void addBitmapToMemoryCache(String uri, Bitmap bitmap) {
        if (!TextUtils.isEmpty(uri)) {
            if (bitmap != null) {
                // Existing entries are never replaced. A second put with the same uri is ignored,
                // and the get call also marks that entry as recently used. Empty uris and null
                // bitmaps are skipped.
                if (getBitmapFromMemoryCache(uri) == null) {
                    // 缓存图片
                    bitmapLruCache.put(uri, bitmap);
                }
            }
        }
    }

    public Bitmap getBitmapFromMemoryCache(String uri) {
        return bitmapLruCache.get(uri);
    }

    /**
     * @param context Context
     * @param source  要处理的Bitmap
     * @param radius  虚化半径(1 ~ 25)
     * @param scale   缩放倍数，作用是缩小后，可减小计算量，从而达到加强虚化程度的效果。
     */
    public static Bitmap rsBlur(Context context, Bitmap source, int radius, float scale) {
        LogUtils.i(
                TAG,
                "origin size:" + source.getWidth() + "*"
                        + source.getHeight());
        // 缩放
        Bitmap bmp = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), false);

        // bmp最终作为处理结果的bitmap
        RenderScript renderScript = RenderScript.create(context);
        // The returned bitmap is the scaled one, not the source. With a 1000x800 source and scale
        // 0.25, the result is 250x200 and is blurred in place.
        Allocation allIn = Allocation.createFromBitmap(renderScript, bmp);
        Allocation allOut = Allocation.createTyped(renderScript, allIn.getType());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // 设置要处理的数据
        blurScript.setInput(allIn);
        // 设置模糊半径
        blurScript.setRadius(radius);
        blurScript.forEach(allOut);
        // 存储结果
        allOut.copyTo(bmp);
        // Destroying the RenderScript context frees its resources. The blurred pixels have already
        // been copied back into bmp.
        renderScript.destroy();
        return bmp;
    }

    /**
     * 将data字节流bitmap显示
     *
     * @param data 字节流bitmap
     */
    public Bitmap getBitmapFromByte(byte[] data) {
        Bitmap bitmap = null;
        if (data != null) {
            // Returns null when data is null or when BitmapFactory cannot decode the bytes.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }
}
