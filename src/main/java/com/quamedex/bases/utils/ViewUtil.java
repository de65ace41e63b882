/*
 * Applies one visibility to any number of views: VISIBLE shows them, INVISIBLE hides them but
 * keeps their space, and GONE removes their space too.
 */
package com.quamedex.bases.utils;

import android.view.View;

public final class ViewUtil {

    private ViewUtil() {
    }

    public static void showViews(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void hideViews(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    public static void goneViews(View... views) {
        setVisibility(View.GONE, views);
    }

    /**
     * Null entries are skipped, so optional views may be passed as they are.
     */
    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
