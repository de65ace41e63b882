/*
 * Wraps one AdMgr, configured once with app credentials, endpoints, a Glide-based image loader, a
 * location provider and a fixed channel. Ad fetching, cancellation, click handling, resource
 * display and close statistics all go through it. The getAdv overloads fill in defaults and funnel
 * into one AdMgr.AdRequest.Builder call, so a new request option only needs wiring at the last
 * public overload. Callers get the shared object from getInstance, and image loads are posted to
 * the main-thread handler created in the constructor.
 */
package com.quamedex.recorder.ad;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quamedex.bases.ad.AdMgr;
import com.quamedex.bases.ad.AdvClickHandleInterceptor;
import com.quamedex.bases.ad.AdvUtils;
import com.quamedex.bases.ad.Advert;
import com.quamedex.bases.ad.AdvertisingSpace;
import com.quamedex.bases.ad.IImageLoader;
import com.quamedex.bases.ad.JumpOptions;
import com.quamedex.bases.ad.LocationProvider;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.utils.AppUtils;
import com.quamedex.recorder.App;
import com.quamedex.recorder.utils.CmdUtil;

import java.io.File;

public class AdvDataManager {
    public static final String TAG = "AdvDataManager";
    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile AdvDataManager mInstance;

    public static final String CHANNEL_PUBLIC = "topway";



    /**
     * 我的页面广告位ID
     */
    public static final String AD_ID_THEME_MINE = "Q005";
    public static final String AD_ID_EXCHANGE = "G031";
    public static final String AD_ID_THEME_CATEGORY =  "L004";
    public static final String AD_ID_OVERSEAS_AUTH= "OSA001";


    private final AdMgr mAdMgr;
    private final Handler mHandler;
    private final Application mContext;


    public interface AdvCallback {

        void call(AdvertisingSpace space);
        void error(Exception exception);
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from constructing it twice.
     */
    public static AdvDataManager getInstance() {
        if (mInstance == null) {
            synchronized (AdvDataManager.class) {
                if (mInstance == null) {
                    mInstance = new AdvDataManager();
                }
            }
        }
        return mInstance;
    }

    private AdvDataManager() {
        // Handler bound to the main looper. GlideImageLoader.load posts onto it, so Glide loads
        // start on the main thread whatever thread AdMgr calls from.
        mHandler = new Handler(Looper.getMainLooper());
        mContext = App.getInstance();

        String appId, appKey, contentUrl, statisticsUrl;
        // When CmdUtil.isZh reports true, the first credential and endpoint set is used, otherwise
        // the second. The choice is made once here because the config below captures these locals.
        if (CmdUtil.isZh(App.getInstance())) {
            appId = "YOUR_APP_ID";
            appKey = "YOUR_APP_SECRET";
            contentUrl = "http://ad.example/ad/getAdvertisementList";
            statisticsUrl = "http://ad.example/ad/uploadDateLogs";
        } else {
            appId = "YOUR_OVERSEAS_APP_ID";
            appKey = "YOUR_OVERSEAS_APP_SECRET";
            contentUrl = "http://ad-intl.example/ad/getAdvertisementList";
            statisticsUrl = "http://ad-intl.example/ad/uploadDateLogs";
        }

        // The anonymous Config gives AdMgr its settings through overridden hooks. isActive returns
        // true without any condition.
        AdMgr.Config config = new AdMgr.Config() {
            @Override
            protected Pair<String, String> getAppSigInfo() {
                return new Pair<>(appId, appKey);
            }

            @Override
            protected String adContentUrl() {
                return contentUrl;
            }

            @Override
            protected String statisticsReportUrl() {
                return statisticsUrl;
            }

            @Override
            protected IImageLoader getImageLoader() {
                // Builds a new loader each time AdMgr asks for one, each using the application
                // context held in mContext.
                return new GlideImageLoader(AdvDataManager.this.mContext);
            }

            @Override
            protected LocationProvider getLocationProvider() {
                // getLastLocation returns null, so requests go out without a location.
                return () -> getLastLocation(AdvDataManager.this.mContext);
            }

            @Override
            protected String getChannelType() {
                return CHANNEL_PUBLIC;
            }

            @Override
            protected boolean isActive() {
                return true;
            }
        };
        mAdMgr = new AdMgr(config);
    }

    public Location getLastLocation(Context context) {
        return null;
    }

    public void getAdv(String advId, RequestCallback<AdvertisingSpace> callback) {
        getAdv(advId, callback, null);
    }

    public void getAdv(String advId, RequestCallback<AdvertisingSpace> callback, String requestTag) {
        getAdv(advId, false, callback, requestTag);
    }

    public void getAdv(String advId, boolean waitingForNetwork, RequestCallback<AdvertisingSpace> callback
            , String requestTag) {
        getAdv(advId, waitingForNetwork, false, callback, requestTag);
    }

    /**
     * The fullest overload, which the shorter ones reach with waitingForNetwork and preload
     * defaulting to false and requestTag to null. For example, getAdv("Q005", cb) becomes a
     * builder for id "Q005" with tag null, no network wait and no preload.
     */
    public void getAdv(String advId, boolean waitingForNetwork, boolean preload, RequestCallback<AdvertisingSpace> callback
            , String requestTag) {
        // convertId returns its argument unchanged, so the ID passed in is the one requested.
        String id = convertId(advId);
        AdMgr.AdRequest.Builder builder = new AdMgr.AdRequest.Builder(id).callback(callback).requestTag(requestTag).waitingForNetworkAvailable(waitingForNetwork);
        if (preload) {
            builder.preload();
        }
        getAdv(builder);
    }

    private void getAdv(AdMgr.AdRequest.Builder builder) {
        mAdMgr.getAdverts(builder);
    }

    /**
     * Cancels by the tag given to getAdv. Requests made through the two-argument overload carried
     * a null tag.
     */
    public void cancel(String requestTag) {
        mAdMgr.cancel(requestTag);
    }


    /**
     * Passes the application context of the given context, while the longer overload passes the
     * caller's context as it is.
     */
    public boolean onAdvClick(Context context, Advert advert) {
        return advert.onClickAdv(context.getApplicationContext(), mAdMgr);
    }

     public boolean onAdvClick(Context context, Advert advert, Location location,
         AdvClickHandleInterceptor interceptor, JumpOptions options) {
         return advert.onClickAdv(context, mAdMgr, location, interceptor, options);
     }

    /**
     * Display is delegated to AdvUtils with this manager's AdMgr, so impressions and clicks share
     * one AdMgr.
     */
    public void showAdResource(Advert advert, ImageView view) {
        AdvUtils.showAdResource(mAdMgr, advert, view);
    }

    public void closeStatistics(Advert advert) {
        advert.closeStatistics(mAdMgr);
    }

    private static String convertId(String id) {
        return id;
    }

    /**
     * A non-static inner class, so it can reach the outer mHandler. Its own mContext shadows the
     * outer field.
     */
    class GlideImageLoader implements IImageLoader {
        private final Context mContext;

        public GlideImageLoader(Context context) {
            mContext = context;
        }

        @Override
        public void load(AdMgr.ImageDrawableRequest request) {
            Log.d("yzm", "load: "+request.url());
            mHandler.post(() -> {
                Glide.with(mContext)
                        .load(request.url())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                request.loadFinish(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                request.loadFinish(null);
                            }

                            // Clearing the target is ignored, and loadFinish is not called again.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            });
        }

        @Override
        public void download(AdMgr.ImageDownloadRequest request) {
            Log.d("yzm", "download: "+ request);
            // Unlike load, download is not posted to the handler and uses
            // AppUtils.getApplication() instead of the stored context. onResourceReady passes the
            // downloaded file to loadFinish.
            Glide.with(AppUtils.getApplication())
                    .asFile()
                    .load(request.url())
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource
                                , Transition<? super File> transition) {
                            request.loadFinish(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }
    }
}
