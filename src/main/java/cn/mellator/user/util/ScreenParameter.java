/*
 * Scales layout sizes that were designed for a fixed reference canvas to the current screen. setup
 * registers a configuration listener and calls adapt, which clears the cached ratios, records the
 * app window size and picks the reference canvas by orientation and aspect ratio. The ratio
 * getters then compute lazily from that shared static state. The getFit methods multiply pixel
 * sizes by a ratio and round half up. A view implementing IAutoFit can opt out or ask for square
 * sizing, and getRealLayoutParams applies all of this to a view's layout params.
 */
package cn.mellator.user.util;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.user.R;

import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * 根据分辨率,对界面适配用到的算法
 */
public final class ScreenParameter {
    private static final String TAG = "ScreenParameter";
    // 默认宽度 高度
    private static float sDefaultWidth = 1024;
    private static float sDefaultHeight = 600;

    /**
     * The cached values here are static and shared through the singleton; 0 marks a ratio or
     * density as not yet computed.
     */
    private static float sDensity;//根据dip计算值
    private static float sRatioX;
    private static float sRatioY;
    private static float sRadtio;
    private static int sWidth;
    private static int sHeight;
    private static int sDensityDpi;
    /**
     * Unlike the other caches this field belongs to the instance, of which getInstance keeps one.
     */
    private Typeface sTypeFace;
    private static boolean isVertical;

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile ScreenParameter INSTANCE;

    public static ScreenParameter getInstance() {
        if (INSTANCE == null) { // 避免多线程同时判空
            synchronized (ScreenParameter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ScreenParameter();
                }
            }
        }
        return INSTANCE;
    }

    public void setup(final Application application) {
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                Log.i("onConfigurationChanged", "displayMetrics " + newConfig);
                // Rotation and other configuration changes rerun adapt, so the next size request
                // recomputes ratios for the new window.
                adapt(application);
            }

            @Override
            public void onLowMemory() {

            }
        });
        adapt(application); // application 作为context进行适配初始化
    }

    public void adapt(Context context) {
        // Resetting the caches to 0 forces the lazy getters to recompute against the new size and
        // reference canvas.
        sRatioX = 0f;
        sRatioY = 0f;
        sDensity = 0f;
        sDensityDpi = 0;
        sWidth = getAppScreenWidth(context);
        sHeight = getAppScreenHeight(context);
        DFLog.i(TAG, "%sx%s w/h %s", sWidth, sHeight, sWidth * 1.0f / sHeight);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏默认尺寸
            sDefaultWidth = 768;
            sDefaultHeight = 880;
        } else {
            // 横屏按宽高比选择默认尺寸
            if (sWidth * 1.0f / sHeight > 3.8) {
                // An aspect ratio above 3.8, e.g. 2400x600 at 4.0, selects 1680x600. 1920x720 at
                // 2.67 falls to the 2.6 branch and gets 1460x600.
                sDefaultWidth = 1680;
                sDefaultHeight = 600;
            } else if (sWidth * 1.0f / sHeight > 2.6) {
                sDefaultWidth = 1460;
                sDefaultHeight = 600;
            } else {
                sDefaultWidth = 1024;
                sDefaultHeight = 600;
            }
        }
    }


    /**
     * Display.getSize reports the app's usable area rather than the full panel. When no
     * WindowManager is available this returns -1, and adapt then stores that -1 as the width.
     */
    public static int getAppScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        return point.x;
    }


    public static int getAppScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        return point.y;
    }

    /**
     * 获取当前的比例
     *
     * @param isVertical 为 true 时取纵向比例, 否则取横向比例
     */
    public float getRatio(Context context, boolean isVertical) {
        // Picks the Y ratio for vertical requests and the X ratio otherwise, storing it in the
        // shared sRadtio field.
        synchronized (ScreenParameter.class) {
            if (isVertical) {
                sRadtio = getRatioY(context);
            } else {
                sRadtio = getRatioX(context);
            }
        }
        return sRadtio;
    }

    /**
     * 根据屏幕的密度进行px,dip转换
     */
    public float getDensity(Context context) {
        // Density is read once and kept until adapt clears it; e.g. a density of 1.5 means 1dp
        // equals 1.5px.
        if (sDensity == 0) {
            synchronized (ScreenParameter.class) {
                if (sDensity == 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(dm);
                    sDensity = dm.density;
                }
            }
        }
        return sDensity;
    }

    public float getRatioX(Context context) {
        if (sRatioX == 0) {
            synchronized (ScreenParameter.class) {
                if (sRatioX == 0) {
                    // With isVertical false the ratio is window width over canvas width, e.g. 1920
                    // / 1460 ≈ 1.315. If adapt has not run, sWidth is 0, so the ratio stays 0 and
                    // is recomputed on each call.
                    if (isVertical) {
                        sRatioX = Math.min(sWidth, sHeight / sDefaultHeight);
                    } else {
                        sRatioX = sWidth / sDefaultWidth;
                    }
                }
            }
        }
        return sRatioX;
    }

    /**
     * 像素密度
     */
    public int getDensityDpi(Context context) {
        if (sDensityDpi == 0) {
            synchronized (ScreenParameter.class) {
                if (sDensityDpi == 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager wm = (WindowManager) context.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(dm);
                    sDensityDpi = dm.densityDpi;
                }
            }
        }
        return sDensityDpi;
    }

    public int getFitSize(View view, int size) {
        // Zero and negative sizes are returned unscaled; these include the WRAP_CONTENT and
        // MATCH_PARENT constants.
        if (size <= 0) {
            return size;
        }
        boolean enabledAutoFit = true;
        if (view instanceof IAutoFit) {
            enabledAutoFit = ((IAutoFit) view).getEnabledAutoFit();
        }
        return getFitSize(view.getContext(), size, enabledAutoFit, false);
    }

    public float getFitSize(View view, float size) {
        if (size <= 0) {
            return size;
        }
        boolean enabledAutoFit = true;
        if (view instanceof IAutoFit) {
            enabledAutoFit = ((IAutoFit) view).getEnabledAutoFit();
        }
        return getFitSize(view.getContext(), size, enabledAutoFit);
    }

    public int getFitSize(Context context, int size) {
        return getFitSize(context, size, true, false);
    }

    /**
     * 获取 typedArray中的 fitDimension
     */
    public int getFitDimension(Context context, TypedArray attr, int index, float defaultValue) {
        // The cast truncates the attribute's pixel dimension. When the attribute is absent,
        // defaultValue + 0.5 comes back and is truncated, which rounds a positive default half up.
        return getFitSize(context, (int) (attr.getDimension(index, defaultValue + 0.5f)));
    }

    public int getFitSize(Context context, int size, boolean enabledAutoFit, boolean isVertical) {
        if (!enabledAutoFit) {
            return size;
        }
        if (size <= 0) {
            return size;
        }
        float ratio = getRatio(context, isVertical);
        // When the X and Y ratios differ by less than 0.15, the X ratio is used whatever the
        // direction. At 1920x720 the ratios 1.315 and 1.2 differ by 0.115, so 100 becomes 131.5
        // and rounds half up to 132. At 2400x600 the ratios 1.43 and 1.0 differ by more, so the
        // isVertical choice stands.
        if (Math.abs(getRatioX(context) - getRatioY(context)) < 0.15) {
            ratio = getRatioX(context);
        }
        // BigDecimal holds the exact binary value of the product, and setScale(0, HALF_UP) rounds
        // it to the nearest integer with halves going away from zero.
        BigDecimal bigDecimal = new BigDecimal(ratio * size);
        return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public int getFitWidth(Context context, int size) {
        return getFitSize(context, size, true, false);
    }

    public int getFitWidth(View view, int widthSize) {
        return getFitWidth(view.getContext(), widthSize);
    }

    public int getFitWidth(Context context, int size, boolean enabledAutoFit) {
        return getFitSize(context, size, enabledAutoFit, false);
    }

    public float getFitSize(Context context, float size, boolean enabledAutoFit) {
        if (!enabledAutoFit) {
            return size;
        }
        if (size <= 0) {
            return size;
        }
        // Always scales by the X ratio and rounds to a whole number although the result is a
        // float, e.g. 10.4 at ratio 1.0 returns 10.0.
        BigDecimal bigDecimal = new BigDecimal(getRatioX(context) * size);
        int newSize = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        return newSize;
    }

    public int getFitHeight(Context context, int height) {
        return getFitHeight(context, height, true);
    }

    public int getFitHeight(View view, int height) {
        boolean enabledAutoFit = true;
        if (view instanceof IAutoFit) {
            enabledAutoFit = ((IAutoFit) view).getEnabledAutoFit();
        }
        return getFitHeight(view.getContext(), height, enabledAutoFit);
    }

    public int getFitHeight(Context context, int size, boolean enabledAutoFit) {
        if (!enabledAutoFit) {
            return size;
        }
        if (size <= 0) {
            return size;
        }
        // Heights use the Y ratio. getRatio with true yields it, and when the ratios are within
        // 0.15 the Y ratio is taken directly, so at 1920x720 a height of 100 becomes 120.
        float ratio = getRatio(context, true);
        if (Math.abs(getRatioX(context) - getRatioY(context)) < 0.15) {
            ratio = getRatioY(context);
        }
        BigDecimal bigDecimal = new BigDecimal(ratio * size);
        int newSize = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        return newSize;
    }

    public float getRatioY(Context context) {
        if (sRatioY == 0) {
            synchronized (ScreenParameter.class) {
                if (sRatioY == 0) {
                    if (isVertical) {
                        sRatioY = Math.max(sWidth, sHeight / sDefaultWidth);
                    } else {
                        // With isVertical false this is window height over canvas height, e.g. 720
                        // / 600 = 1.2.
                        sRatioY = sHeight / sDefaultHeight;
                    }
                }
            }
        }
        return sRatioY;
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = getDensity(context);
        // Adding 0.5 before truncating rounds positive results half up, e.g. 7dp at density 1.5
        // gives 10.5 + 0.5, so 11px.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(Context context, float pxValue) {
        final float scale = getDensity(context);
        // For example, 15px at density 1.5 gives 10 + 0.5, which truncates to 10dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取适配后 LayoutParams 一般是在xml文件中进行申明
     */
    public ViewGroup.LayoutParams getRealLayoutParams(View view, ViewGroup.LayoutParams layoutParams) {
        // The params object is changed in place and returned, so a second call on the same object
        // scales its values again.
        boolean isSquare = false;
        boolean enabledAutoFit = true;
        if (view instanceof IAutoFit) {
            enabledAutoFit = ((IAutoFit) view).getEnabledAutoFit();
            isSquare = ((IAutoFit) view).isSquare();
        }
        if (!enabledAutoFit) {
            return layoutParams;
        }
        boolean hasWidth = false;
        boolean hasHeight = false;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Horizontal margins use width scaling and vertical margins use height scaling.
            marginLayoutParams.leftMargin = getFitWidth(view, marginLayoutParams.leftMargin);
            marginLayoutParams.rightMargin = getFitWidth(view, marginLayoutParams.rightMargin);
            marginLayoutParams.topMargin = getFitHeight(view, marginLayoutParams.topMargin);
            marginLayoutParams.bottomMargin = getFitHeight(view, marginLayoutParams.bottomMargin);
        }
        // Only explicit pixel sizes are scaled; WRAP_CONTENT and MATCH_PARENT stay as they are.
        if ((layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) && layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            hasWidth = true;
            layoutParams.width = getFitWidth(view, layoutParams.width);
        }
        if ((layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            hasHeight = true;
            layoutParams.height = getFitHeight(view, layoutParams.height);
        }
        if (isSquare) {
            // A square view takes the smaller of the two scaled sides, and only when both sides
            // were given as explicit sizes.
            if (hasWidth && hasHeight) {
                layoutParams.width = layoutParams.height = Math.min(layoutParams.width, layoutParams.height);
            }
        }
        return layoutParams;
    }

    public boolean getEnableAutoFit(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccAutoFit);
        // Defaults to true when the view's XML sets no enabled_auto_fit attribute; the TypedArray
        // is recycled after the single read.
        boolean enabledAutoFit = typedArray.getBoolean(R.styleable.AccAutoFit_enabled_auto_fit, true);
        typedArray.recycle();
        return enabledAutoFit;
    }

    public boolean getIsSquare(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccAutoFit);
        boolean isSquare = typedArray.getBoolean(R.styleable.AccAutoFit_is_square, false);
        typedArray.recycle();
        return isSquare;
    }

    public Typeface getTypeFace(Context context) {
        // The font is loaded from assets once. If loading fails the field stays null, and the next
        // call tries again.
        if (sTypeFace == null) {
            synchronized (ScreenParameter.class) {
                if (sTypeFace == null) {
                    try {
                        sTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/flfbls.ttf");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return sTypeFace;
    }

    public double getScreenDimension(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Pixels divided by pixels per inch give inches per side, and Pythagoras combines them
        // into the diagonal. For example, 1920/160 = 12 and 720/160 = 4.5 give about 12.82 inches.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double dimension = Math.sqrt(x + y);
        return dimension;
    }

    public int getDisplaySize(Context context, boolean height) {
        // Sizes already cached by adapt are returned as they are. Only when either is 0 are the
        // real display metrics read, and they then overwrite the sWidth and sHeight that the ratio
        // getters share.
        if (sWidth * sHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return 0;//某些场景返回值为null
            }
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Android 4.4开始支持
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }
            sWidth = dm.widthPixels;
            sHeight = dm.heightPixels;
        }
        return height ? sHeight : sWidth;
    }

    /**
     * 获取屏幕真实高度
     */
    public int getDisplayHeight(Context context) {
        if (sWidth * sHeight == 0) {
            int ver = Build.VERSION.SDK_INT;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            sHeight = dm.heightPixels;//默认值
            try {
                // Picks a reflective accessor by API level: getRealHeight on 13, getRawHeight on
                // 14 to 16, and getRealSize from 17. Any failure keeps the metrics height set
                // above.
                if (ver == 13) {// 3.2
                    Method getRealHeight = display.getClass().getMethod("getRealHeight");
                    sHeight = (Integer) getRealHeight.invoke(display);
                } else if (ver > 13 && ver < 17) {// 4.0
                    Method getRawHeight = display.getClass().getMethod("getRawHeight");
                    sHeight = (Integer) getRawHeight.invoke(display);
                } else if (ver >= 17) {//4.2
                    Method getRealSize = display.getClass().getMethod("getRealSize", Point.class);
                    Point point = new Point();
                    getRealSize.invoke(display, point);
                    sHeight = point.y;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Only sHeight is updated here. If sWidth is still 0 the product stays 0, and the
            // metrics height replaces the reflected value.
            if (sWidth * sHeight == 0) {
                sHeight = dm.heightPixels;
            }
        }
        return sHeight;
    }
}
