/*
 * Downloads one image through the shared HTTP client and decodes it with a custom parser,
 * optionally downscaled to a maximum width and height under a scale type. Decoding first reads
 * only the bounds, then picks a power-of-two sample size, then scales exactly when the sampled
 * image is still too large. The result or error goes to an ImageLoader listener.
 */
package cn.mellator.user.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.IParser;
import com.quamedex.bases.net.request.Request;

import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.utils.DFLog;

import java.util.Map;

public class ImageRequest {
    private static final String TAG = "ImageRequest";

    private final String mUrl;

    private final int mMaxWidth;

    private final int mMaxHeight;

    /** Decoding configuration. */
    private final Bitmap.Config mDecodeConfig;

    private ImageView.ScaleType mScaleType;



    private class ImageParser implements IParser<Bitmap> {

        @Override
        public Bitmap parse(Request request, byte[] data, Map<String, String> headers, Class<?> clazz) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            Bitmap bitmap = null;
            // Both limits zero means no resizing: decode once at full size with the requested
            // pixel config.
            if (mMaxWidth == 0 && mMaxHeight == 0) {
                decodeOptions.inPreferredConfig = mDecodeConfig;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            } else {
                // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                int actualWidth = decodeOptions.outWidth;
                int actualHeight = decodeOptions.outHeight;

                int desiredWidth =
                        getResizedDimension(
                                mMaxWidth, mMaxHeight, actualWidth, actualHeight, mScaleType);

                // The primary and secondary arguments are swapped to get the height. Example with
                // a 1000x500 image, limits 200x200 and CENTER_INSIDE: width 200, height 100.
                int desiredHeight =
                        getResizedDimension(
                                mMaxHeight, mMaxWidth, actualHeight, actualWidth, mScaleType);
                decodeOptions.inJustDecodeBounds = false;
                // For 1000x500 into 200x100 this is 4, so the decoder yields 250x125, which the
                // scale step below shrinks to 200x100.
                decodeOptions.inSampleSize =
                        findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                if (bitmap != null
                        && (bitmap.getWidth() > desiredWidth || bitmap.getHeight() > desiredHeight)) {
                    Bitmap resizedBitmap =
                            Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
                    // The sampled bitmap is recycled once the larger-than-desired copy has been
                    // scaled, so only one stays in memory.
                    bitmap.recycle();
                    bitmap = resizedBitmap;
                }
            }
            return bitmap;
        }
    }

    public ImageRequest(String url) {
        this(url, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565);
    }

    public ImageRequest(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType,
                        Bitmap.Config decodeConfig) {
        mUrl = url;
        mDecodeConfig = decodeConfig;
        mScaleType = scaleType;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }


    public void request(final ImageLoader.ImageListener imageListener){
        ImageParser imageParser = new ImageParser();
        Request request = new Request.Builder().method("GET").url(mUrl).parser(imageParser).callback(new RequestCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                DFLog.d(TAG,"onSuccess %s", bitmap);
                if(imageListener!=null){
                    imageListener.onResponse(bitmap,false);
                }
            }

            @Override
            public void onError(Exception error) {
                if(imageListener!=null){
                    imageListener.onError(error);
                }
            }
        }).build();
        HttpUtils.get().request(request);
    }


    /**
     * Returns the largest power of two not above the smaller of the two shrink ratios, so the
     * sampled image stays at least as large as desired on both axes; ratios below 2 give 1.
     */
    static int findBestSampleSize(
            int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Computes one target dimension; call it with width arguments for the width and swapped
     * arguments for the height. A zero limit on this axis follows the aspect ratio of the other
     * axis. FIT_XY uses this axis's limit, or the actual size when that limit is zero. CENTER_CROP
     * grows the result to cover the other limit, and other types shrink it to fit.
     */
    private static int getResizedDimension(
            int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {

        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        if (scaleType == ImageView.ScaleType.FIT_XY) {
            if (maxPrimary == 0) {
                return actualPrimary;
            }
            return maxPrimary;
        }

        if (maxPrimary == 0) {
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        if (maxSecondary == 0) {
            return maxPrimary;
        }

        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;

        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            if ((resized * ratio) < maxSecondary) {
                // Example: 1000x500 into 200x200 needs width 400 so that the height of 200 is
                // covered.
                resized = (int) (maxSecondary / ratio);
            }
            return resized;
        }

        if ((resized * ratio) > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }
}
