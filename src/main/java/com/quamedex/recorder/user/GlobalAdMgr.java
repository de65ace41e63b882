/*
 * Holds one process-wide AdMgr, built once when the class loads from an anonymous config. The
 * config gives the ad-list URL, the statistics-upload URL, an app id and signature pair, and a
 * channel type. get() hands back that single instance, and the private constructor blocks other
 * instances.
 */
package com.quamedex.recorder.user;

import android.util.Pair;

import com.quamedex.bases.ad.AdMgr;

public class GlobalAdMgr {

    private static final AdMgr sAdMgr = new AdMgr(new AdMgr.Config(){

        @Override
        protected String adContentUrl() {
            return "http://ads.example/ad/getAdvertisementList";
        }

        @Override
        protected String statisticsReportUrl() {
            return "http://ads.example/ad/uploadDateLogs";
        }

        @Override
        protected Pair<String, String> getAppSigInfo() {
            return new Pair<>("YOUR_APP_ID", "YOUR_APP_SECRET");
        }

        @Override
        protected String getChannelType() {
            return "topway";
        }
    });

    public static final AdMgr get(){
        return sAdMgr;
    }

    private GlobalAdMgr(){

    }
}
