/*
 * Maps navigation-alert data to the images shown for it. Speed limits become offset indexes into a
 * table of mipmap icons, and warning types become PNG assets loaded from the imgs folder. Compass
 * headings become one of eight direction icons. A single shared instance is created lazily through
 * getInstance().
 */
package com.quamedex.recorder.utils;

import android.graphics.drawable.Drawable;

import com.quamedex.recorder.App;
import com.quamedex.recorder.R;

import java.io.IOException;
import java.io.InputStream;

public class EdogHelper {

    public static EdogHelper edogHelper;

    /**
     * Takes the class lock on every call, so the first caller creates the instance and later
     * callers get the same one.
     */
    public static EdogHelper getInstance() {
        synchronized (EdogHelper.class) {
            if (edogHelper == null) {
                synchronized (EdogHelper.class) {
                    if (edogHelper == null) {
                        edogHelper = new EdogHelper();
                    }
                }
            }
            return edogHelper;
        }
    }

    /**
     * The order of this table is relied on by getSpeedLimitImg. Speed icons run from 30 up to 130
     * at indexes 0 to 10, then the traffic-light icon, with the last entry at index 12.
     */
    public int[] resId = {
            R.mipmap.edog_icon_spd_30,
            R.mipmap.edog_icon_spd_40,
            R.mipmap.edog_icon_spd_50,
            R.mipmap.edog_icon_spd_60,
            R.mipmap.edog_icon_spd_70,
            R.mipmap.edog_icon_spd_80,
            R.mipmap.edog_icon_spd_90,
            R.mipmap.edog_icon_spd_100,
            R.mipmap.edog_icon_spd_110,
            R.mipmap.edog_icon_spd_120,
            R.mipmap.edog_icon_spd_130,
            R.mipmap.edog_icon_traffic_light,
            R.mipmap.edog_icon_ty,
    };

    /**
     * The result is offset by 3 from a resId index. For example, 30 gives 3, 130 gives 13, and
     * anything out of range gives 12 + 3 = 15. Subtracting 3 maps these to index 0, 10 and the
     * last entry. Values such as 35 truncate to 3, the 30 icon.
     */
    public int getSpeedLimitImg(int speedLimit) {
        if (speedLimit >= 30 && speedLimit <= 130) {
            return speedLimit / 10;
        } else {
            return resId.length - 1 + 3;
        }
    }

    /**
     * No bounds check, so an index outside 0 to 12 throws ArrayIndexOutOfBoundsException.
     */
    public int getRes(int index) {
        return resId[index];
    }

    //获取类型图标
    public Drawable getWarnTypeImg(int type) {
        // The asset name is the type number, so type 5 opens imgs/5.png.
        String name = "" + type + ".png";
        InputStream inputStream = null;
        try {
            inputStream = App.getInstance().getAssets().open("imgs/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The generic camera image is tried only for a nonzero type. When type 0 has no asset, the
        // stream stays null.
        if (inputStream == null && type != 0) {
            try {
                inputStream = App.getInstance().getAssets().open("imgs/cam_all.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Drawable.createFromStream(inputStream, null);
    }

    public int getDirNo(int dir) {
        // Rounds a heading in degrees to the nearest of eight 45-degree sectors. For example, 22
        // gives 44/45 = 0 and 23 gives 1. 350 gives 372/45 = 8, and % 8 wraps it back to 0.
        return ((dir + 22) / 45) % 8;
    }

    /**
     * Takes a sector number from getDirNo. Anything outside 0 to 7 falls back to the dir0 icon.
     */
    public int getDirImg(int dir) {
        if (dir == 0) {
            return R.mipmap.edog_dir0;
        } else if (dir == 1) {
            return R.mipmap.edog_dir1;
        } else if (dir == 2) {
            return R.mipmap.edog_dir2;
        } else if (dir == 3) {
            return R.mipmap.edog_dir3;
        } else if (dir == 4) {
            return R.mipmap.edog_dir4;
        } else if (dir == 5) {
            return R.mipmap.edog_dir5;
        } else if (dir == 6) {
            return R.mipmap.edog_dir6;
        } else if (dir == 7) {
            return R.mipmap.edog_dir7;
        } else {
            return R.mipmap.edog_dir0;
        }
    }

    //获取方向
    public String getStrDir(int dir) {
        if (dir == 0) {
            return "";
        } else if (dir == 1) {
            return "";
        } else if (dir == 2) {
            return "";
        } else if (dir == 3) {
            return "";
        } else if (dir == 4) {
            return "";
        } else if (dir == 5) {
            return "";
        } else if (dir == 6) {
            return "";
        } else if (dir == 7) {
            return "";
        } else {
            return "";
        }
    }

}
