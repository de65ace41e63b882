package com.quamedex.bases.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quamedex.bases.utils.DFLog;

/**
 * The library's own handling of an advert click: opens the advert's interactive URL, and records
 * the touch with the interactive mode as where it led.
 */
public class InternalAdvClickHandler {

    private static final String TAG = "InternalAdvClickHandler";

    public boolean onClickHandle(Context context, AdMgr adMgr, Advert advert, AdvClickStatistician statistician,
                                 JumpOptions options) {
        String url = advert.getInteractiveUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            DFLog.e(TAG, e, "nothing opens %s", url);
            return false;
        }
        statistician.statistics(true, advert.getInteractiveMode());
        return true;
    }
}
