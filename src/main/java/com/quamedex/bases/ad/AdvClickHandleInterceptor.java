package com.quamedex.bases.ad;

import android.content.Context;

/**
 * Handles advert clicks before the library does (see {@link Advert#onClickAdv}).
 */
public interface AdvClickHandleInterceptor {

    /** The interactive modes this interceptor takes; null takes every click. */
    String[] intercepts();

    /** Handles the click; false when it did not. */
    boolean onClickHandle(Context context, AdMgr adMgr, Advert advert, AdvClickStatistician statistician,
                          JumpOptions options);

    /** Whether the library handles a click that this interceptor failed to. */
    boolean continueHandleIfInterceptFail();
}
