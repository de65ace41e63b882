package com.quamedex.bases.ad;

import android.graphics.drawable.Drawable;

/**
 * Told when an advert's image has loaded, with null when it failed.
 */
public interface IImageLoadingNotification {

    void notify(Advert advert, Drawable drawable);
}
