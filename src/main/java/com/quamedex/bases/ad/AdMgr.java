/*
 * Fetches advertisements for ad spaces and records ad statistics, each on its own background
 * thread fed by a blocking queue. Ad requests go from getAdverts through AdRequestDispatcher,
 * which sends a signed POST. StringParserWithCache merges the response with a disk cache entry
 * that also stores a timestamp, and ImageLoadingNotificationImpl loads images, retries failures
 * and posts the result on the main thread. Statistics records are appended as JSON lines to
 * timestamped files and uploaded in compressed, signed batches; files are deleted only when the
 * server answers with the expected code. init(Application) must run once before any AdMgr is
 * built, because it registers the lifecycle callbacks that track the resumed activity.
 */
package com.quamedex.bases.ad;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.quamedex.bases.net.request.CacheMode;
import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.IParser;
import com.quamedex.bases.net.request.JsonBody;
import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.utils.AppUtils;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.DeviceUtils;
import com.quamedex.bases.utils.NetworkUtil;
import com.quamedex.bases.utils.SpUtils;
import com.quamedex.bases.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields hold state for the whole process, set by init and by the lifecycle callbacks.
 * Instance fields belong to one manager, and each constructed manager starts its own pair of
 * dispatcher threads.
 */
public class AdMgr {
    /**
     * Set exactly once by init. The constructor refuses to run while it is still null, and a
     * second init call throws instead of replacing it.
     */
    private static Application mApplication;
    public static final String TAG = "AdMgr";

    /**
     * Fallback signing pair. ConfigWrapper.getAppSigInfo returns it only when the user Config
     * supplies no pair at all.
     */
    public final static String ADV_APP_ID = "YOUR_ADV_APP_ID";
    public final static String ADV_APP_SECRET = "YOUR_ADV_APP_SECRET";

    /**
     * Base for the two default endpoints, used only when the Config returns an empty URL.
     */
    private static final String HOST = "http://next.adserver.example/";

    //获取广告地址
    public static final String AD_URL = HOST + "ad/getAdvertisementList";


    /**
     * Default upload endpoint. statisticsReportUrl falls back to it when the Config value is null
     * or empty.
     */
    public static final String AD_STATISTICS_URL = HOST + "ad/uploadDateLogs";

    /**
     * Builder.requestTag prepends this prefix. cancel compares against prefix plus the raw tag,
     * and cancelAll matches any tag that starts with it.
     */
    private static final String REQUEST_TAG = "Advertisement_Request_";

    /**
     * Created lazily in postResult the first time a request is parked, and reset to null once it
     * has fired, so at most one receiver is registered at a time.
     */
    private NetworkAvailableListener mNetworkAvailableListener;
    /**
     * Requests parked until connectivity returns. It is only touched from the postResult runnable
     * and from onReceive, both of which run on the main thread.
     */
    private final List<AdRequest> mWaitingForNetworkAvailable = new ArrayList<>(1);

    private AdRequestDispatcher mAdRequestDispatcher;
    /**
     * Producer side is getAdverts and the network listener. The dispatcher thread is the only
     * consumer, and cancel/cancelAll remove entries that have not been taken yet.
     */
    private final LinkedBlockingQueue<AdRequest> mAdRequestsQueue = new LinkedBlockingQueue<>();

    private StatisticsRequestDispatcher mStatisticsRequestDispatcher;
    /**
     * Filled by statistics(). StatisticsRequestDispatcher drains it and writes each record to the
     * current record file.
     */
    private final LinkedBlockingQueue<StatisticsRequest> mStatisticsRequestsQueue = new LinkedBlockingQueue<>();


    /**
     * Holds the last activity that reached onResume. It is cleared only when that same activity is
     * destroyed, so it can still point to a paused or stopped activity.
     */
    private static Activity mCurrentResumedActivity;

    /**
     * Response-header key under which the cache entry keeps the request timestamp. The next
     * request sends it back as defaultTime.
     */
    private static final String KEY_DEFAULT_TIME = "defaultTime";

    /**
     * Shared-preference key prefix. The ad space id is appended, so each space keeps its own close
     * time.
     */
    private static final String KEY_USER_CLOSE_TIME = "userCloseTime";

    /**
     * One-shot monitor. The next activity creation consumes it whether or not the class matches.
     */
    private static ActivityCreatedMonitor mActivityCreatedMonitor;

    /**
     * Read by both dispatcher threads after an InterruptedException, to tell quit() apart from a
     * stray interrupt.
     */
    private volatile boolean mQuit;

    private ConfigWrapper mConfig;
    /**
     * True while a statistics upload is in flight. A rollover skips its upload while this is set,
     * and the files stay on disk for a later pass.
     */
    private boolean mReporting = false;

    /**
     * Registered on the Application by init. Only created, resumed and destroyed events are used.
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Whichever activity is created next consumes the monitor. It fires only if the
            // canonical class name equals target(), and is dropped even on a mismatch, so a
            // monitor set before an unrelated activity starts never fires.
            if (mActivityCreatedMonitor != null) {
                if (TextUtils.equals(mActivityCreatedMonitor.target(), activity.getClass().getCanonicalName())) {
                    mActivityCreatedMonitor.onTargetCreated(activity);
                }
                mActivityCreatedMonitor = null;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            mCurrentResumedActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Compared by identity, so destroying an older background activity does not clear a
            // newer resumed one.
            if (mCurrentResumedActivity == activity) {
                mCurrentResumedActivity = null;
            }
        }
    };

    /**
     * init must have run first. The user Config is wrapped so defaults and validation apply
     * everywhere, and both worker threads start immediately; they run until quit().
     */
    public AdMgr(Config config) {
        if (mApplication == null) {
            throw new IllegalStateException("please call AdMgr.init(Application application) on app Application create.");
        }
        mConfig = new ConfigWrapper(config);
        launch();
    }

    /**
     * Registers the lifecycle callbacks and initializes AppUtils before anything else here calls
     * AppUtils.getApplication(). The dispatcher thread fields, for example, resolve their cache
     * directories through it.
     */
    public static void init(Application application) {
        if (mApplication != null) {
            throw new IllegalStateException("Please do not re-initialize.");
        }
        mApplication = application;
        AppUtils.init(application);
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * The configuration this manager was built with.
     */
    public Config getConfig() {
        // Returns the wrapper rather than the caller's object, so callers see the same defaulted
        // URLs and validated signing info the threads use.
        return mConfig;
    }

    /**
     * Null before the first resume and after the recorded activity is destroyed.
     */
    public static Activity getCurrentResumedActivity() {
        return mCurrentResumedActivity;
    }

    /**
     * Replaces any monitor already set; only one can wait at a time.
     */
    public static void hookActivityCreatedOnlyOnce(ActivityCreatedMonitor monitor) {
        mActivityCreatedMonitor = monitor;
    }

    /**
     * Each thread does its own setup inside run: the ad thread initializes the disk cache, and the
     * statistics thread first uploads files left over from earlier runs.
     */
    private void launch() {
        mAdRequestDispatcher = new AdRequestDispatcher(mAdRequestsQueue);
        mAdRequestDispatcher.start();
        mStatisticsRequestDispatcher = new StatisticsRequestDispatcher(mStatisticsRequestsQueue);
        mStatisticsRequestDispatcher.start();
    }

    /**
     * Never blocks. Builder fields are read into a new AdRequest at this point, except
     * extraParams, which is wrapped rather than copied.
     */
    public void getAdverts(AdRequest.Builder builder) {
        mAdRequestsQueue.add(new AdRequest(builder));
    }

    /**
     * Works in two stages: it removes queued requests whose tag equals the prefixed tag, then
     * cancels in-flight HTTP requests for the same tag. Pass the tag without the prefix, exactly
     * as given to requestTag.
     */
    public void cancel(final String tag) {
        Iterator<AdRequest> iterator = mAdRequestsQueue.iterator();
        for (; iterator.hasNext(); ) {
            AdRequest element = iterator.next();
            if (TextUtils.equals(REQUEST_TAG + tag, element.tag)) {
                iterator.remove();
            }
        }
        HttpUtils.get().cancel(new Request.Filter() {
            @Override
            public boolean apply(Request request) {
                // processAdRequest sets the AdRequest itself as the HTTP tag, so the match goes
                // through it. Clearing its callback also stops delivery if the response was
                // already being handled, because start and postResult both check it.
                if (request.tag() instanceof AdRequest && TextUtils.equals(((AdRequest) request.tag()).tag, REQUEST_TAG + tag)) {
                    ((AdRequest) request.tag()).clearCallback();
                    DFLog.d(TAG, "cancel ad request(%s) success. ", ((AdRequest) request.tag()).tag);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears every queued request, including untagged ones. In-flight requests are cancelled only
     * if their tag carries the prefix, so an untagged request already sent still delivers its
     * result.
     */
    public void cancelAll() {
        mAdRequestsQueue.clear();
        HttpUtils.get().cancel(new Request.Filter() {
            @Override
            public boolean apply(Request request) {
                if (request.tag() instanceof AdRequest && ((AdRequest) request.tag()).tag != null
                        && ((AdRequest) request.tag()).tag.startsWith(REQUEST_TAG)) {
                    ((AdRequest) request.tag()).clearCallback();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * build returns null when a required field is empty; such a record is logged and dropped. A
     * valid record is only written to a file here and is uploaded later in a batch.
     */
    public void statistics(StatisticsRequest.Builder builder) {
        if (builder == null) return;
        StatisticsRequest statisticsRequest = builder.build(this);
        if (statisticsRequest != null) {
            mStatisticsRequestsQueue.add(statisticsRequest);
        } else {
            DFLog.d(TAG, "statistics request parameter illegal.");
        }
    }

    /**
     * Skips the file queue and uploads this single record at once on the calling thread. The file
     * list is null, so nothing is deleted on reply, and build also locks the builder against later
     * setter calls.
     */
    public void realStatistics(StatisticsRequest.Builder builder) {
        if (builder == null) return;
        StatisticsRequest statisticsRequest = builder.build(this);
        if (statisticsRequest != null) {
            JSONArray last = new JSONArray();
            JSONObject jsonObject = statisticsRequest.toSingleRecord();
            last.put(jsonObject);
            try {
                // report only prepares the body and calls request.request(); the reply arrives
                // through the callback, and JSON or compression errors are printed here.
                report(null, last);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DFLog.d(TAG, "statistics request parameter illegal.");
        }
    }

    /**
     * The flag is set before interrupting, so each thread sees mQuit true when its blocking take
     * throws. HTTP requests already sent are not cancelled here.
     */
    public void quit() {
        mQuit = true;
        mAdRequestDispatcher.interrupt();
        mStatisticsRequestDispatcher.interrupt();
        if (mNetworkAvailableListener != null) {
            AppUtils.getApplication().unregisterReceiver(mNetworkAvailableListener);
        }

    }

    /**
     * Stores the current time in milliseconds per ad space. ImageLoadingNotificationImpl.start
     * compares it with the space's closeDuration to suppress ads for a while.
     */
    public void saveUserCloseTime(String asId) {
        long closeTime = System.currentTimeMillis();
        DFLog.d(TAG, "saveUserCloseTime关闭时间：%s", closeTime);
        SpUtils.putLong(AppUtils.getApplication(), KEY_USER_CLOSE_TIME + asId, closeTime);
    }

    /**
     * Read from a system property and sent as romVersion with every ad request. An empty value
     * becomes the fixed fallback text.
     */
    public static String getRomVersion() {
        String version = SystemUtils.getString(AppUtils.getApplication(), "ro.tw.version");
        return TextUtils.isEmpty(version) ? "未知" : version;
    }

    /**
     * Handed to an image loader. ImageLoadingNotificationImpl reports only after loadFinish has
     * run once for every advert in the current list, so a loader that never calls back leaves the
     * request unanswered.
     */
    public interface ImageRequest<T> {
        int width();

        int height();

        String url();

        void loadFinish(T t);
    }

    /**
     * Narrows the result type to Drawable so subclasses receive the decoded image.
     */
    public static abstract class ImageDrawableRequest implements ImageRequest<Drawable> {
        @Override
        public abstract void loadFinish(Drawable drawable);
    }

    /**
     * Used to pre-download interactive images. loadFinish does nothing here and is overridden
     * inline in postResult for logging.
     */
    public static class ImageDownloadRequest implements ImageRequest<File> {
        private final int mWidth;
        private final int mHeight;
        private String url;

        ImageDownloadRequest(String url, int width, int height) {
            this.url = url;
            this.mWidth = width;
            this.mHeight = height;
        }

        @Override
        public int width() {
            return mWidth;
        }

        @Override
        public int height() {
            return mHeight;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public void loadFinish(File file) {

        }
    }

    /**
     * Ties one advert to the shared notifier. The image URL is the advert's content, and a null
     * drawable passed to loadFinish counts as a failed load.
     */
    private static class AdImageRequest extends ImageDrawableRequest {

        private final Advert mAdvert;
        private final IImageLoadingNotification mNotification;
        private final int mWidth;
        private final int mHeight;

        AdImageRequest(Advert advert, IImageLoadingNotification notification, int width, int height) {
            this.mAdvert = advert;
            this.mNotification = notification;
            this.mWidth = width;
            this.mHeight = height;
        }

        @Override
        public int width() {
            return mWidth;
        }

        @Override
        public int height() {
            return mHeight;
        }

        @Override
        public String url() {
            return mAdvert.getContent();
        }

        @Override
        public void loadFinish(Drawable drawable) {
            mNotification.notify(mAdvert, drawable);
        }
    }

    /**
     * One instance per response. mCounter counts finished loads in the current round,
     * mSuccessAdverts keeps the adverts that got a drawable, and mIndex tracks the retry position
     * for fixed spaces.
     */
    private class ImageLoadingNotificationImpl implements IImageLoadingNotification {

        private final AdvertisingSpace mAdvertisingSpace;
        private final AdRequest mRequest;
        private final List<Advert> mSuccessAdverts = new ArrayList<>();
        /**
         * Compared against the size of the current advert list and reset to zero before each retry
         * round.
         */
        private int mCounter;
        /**
         * For marketing adverts it indexes the marketing list; for default adverts it counts
         * retries, which limits how many are attempted.
         */
        private int mIndex = 0;

        public ImageLoadingNotificationImpl(AdRequest adRequest, AdvertisingSpace adverts) {
            this.mRequest = adRequest;
            this.mAdvertisingSpace = adverts;
        }

        /**
         * Does nothing once the request has been cancelled. Otherwise the checks run in order: a
         * null space posts null, an active close interval posts with showing false, and then
         * images are loaded or the space is posted as is.
         */
        void start() {
            if (mRequest.callback != null) {
                AdvertisingSpace advertisingSpace = mAdvertisingSpace;
                if (advertisingSpace == null) {
                    postResult(mRequest, null, true);
                    return;
                }
                //判断广告关闭间隔时间是否到达，如未到达，则直接返回存储的结果（广告为空）
                int closeDuration = advertisingSpace.getCloseDuration();
                long userCloseTime = SpUtils.getLong(AppUtils.getApplication(), KEY_USER_CLOSE_TIME + mAdvertisingSpace.getAsId(), 0);
                DFLog.d(TAG, "关闭间隔：%s，上次关闭时间：%s", closeDuration, userCloseTime);
                // Both values must be positive. Example: closeDuration 30 and a stored close time
                // of 1,000,000 ms keep ads hidden until 1,030,000 ms.
                if (closeDuration > 0 && userCloseTime > 0) {
                    if (System.currentTimeMillis() < userCloseTime + closeDuration * 1000) {//在关闭间隔时间内
                        postResult(mRequest, mAdvertisingSpace, false);
                        DFLog.d(TAG, "未达到关闭时间");
                        return;
                    }
                }
                List<Advert> adverts = advertisingSpace.getAdverts();
                // Images load only for a non-empty list with useImageLoader set. A loader given on
                // the request wins over the configured one; with no loader at all the space is
                // posted without drawables.
                if (adverts.size() > 0 && mRequest.useImageLoader) {
                    IImageLoader loader = mRequest.mImageLoader == null ? mConfig.getImageLoader() : mRequest.mImageLoader;
                    if (loader != null) {
                        // All loads share this notifier as their callback target, which is why
                        // notify counts them and reports only after the last one.
                        for (Advert advert : adverts) {
                            loader.load(new
                                    AdImageRequest(advert, this, mRequest.mImageHopeWidth, mRequest.mImageHopeHeight));
                        }
                    } else {
                        postResult(mRequest, mAdvertisingSpace, true);
                    }
                } else {
                    postResult(mRequest, mAdvertisingSpace, true);
                }
            }
        }

        @Override
        public final synchronized void notify(Advert advert, Drawable drawable) {
            AdvertisingSpace advertisingSpace = mAdvertisingSpace;
            mCounter++;
            if (drawable != null) {
                advert.setAdDrawable(drawable);
                mSuccessAdverts.add(advert);
            }
            // Uses the current list size, which retries shrink, so each retry round completes
            // after its own adverts.
            if (mCounter == advertisingSpace.getAdverts().size()) {
                if (mSuccessAdverts.size() == 0) {
                    mCounter = 0;
                    // The advert from the last callback decides whether the failed round is
                    // treated as marketing or default.
                    boolean isMarketing = TextUtils.equals(advert.getType(), "marketing");
                    List<Advert> retryAdverts;
                    // Fixed spaces retry one advert at a time. Example with 3 marketing adverts
                    // and mIndex 0: it tries marketing[1], then marketing[2]; then mIndex equals
                    // 2, so it resets to 0 and tries default[0].
                    if (advertisingSpace.isFixed()) {//如果是固定广告则不断尝试加载当前广告对应的列表
                        Advert nextAdvert = null;
                        if (isMarketing) {
                            if (mIndex == advertisingSpace.getMarketingAdverts().size() - 1) {
                                mIndex = 0;
                                if (advertisingSpace.getDefaultAdverts().size() > 0) {
                                    nextAdvert = advertisingSpace.getDefaultAdverts().get(0);
                                }
                            } else {
                                nextAdvert = advertisingSpace.getMarketingAdverts().get(++mIndex);
                            }
                        } else {
                            // Picks the default advert after the failed one, wrapping to 0, while
                            // mIndex is below size minus 1. Example with 3 defaults starting at
                            // default[0]: it tries [1] and [2], then gives up with nextAdvert
                            // null.
                            if (mIndex < advertisingSpace.getDefaultAdverts().size() - 1) {
                                int currentIndex = advertisingSpace.getDefaultAdverts().indexOf(advert);
                                int nextAdIndex;
                                if (currentIndex == advertisingSpace.getDefaultAdverts().size() - 1) {
                                    nextAdIndex = 0;
                                } else {
                                    nextAdIndex = currentIndex + 1;
                                }
                                DFLog.d(TAG, "基础 && 固定  当前获取失败广告 index = %s, 下个尝试获取广告 index = %s",
                                        currentIndex, nextAdIndex);

                                nextAdvert = advertisingSpace.getDefaultAdverts().get(nextAdIndex);
                                mIndex++;
                            }
                        }
                        // An empty retry list ends the loop: start then finds no adverts and posts
                        // the space with an empty list.
                        retryAdverts = new ArrayList<>();
                        if (nextAdvert != null) {
                            retryAdverts.add(nextAdvert);
                        }
                        DFLog.d(TAG, "fixed ad img load fail. try load next available ad(%s, %s).",
                                mIndex, nextAdvert);
                        advertisingSpace.setAdverts(retryAdverts);
                        // start runs the close-interval check again and loads the new list. The
                        // return stops this failed round from also posting.
                        start();
                        return;
                    } else {
                        // A non-fixed space retries once with all default adverts after marketing
                        // adverts fail. When default adverts fail, it falls through and posts an
                        // empty list.
                        if (isMarketing) {
                            mCounter = 0;
                            retryAdverts = new ArrayList<>(advertisingSpace.getDefaultAdverts());
                            advertisingSpace.setAdverts(retryAdverts);
                            start();
                            DFLog.d(TAG, "marketing ad img load fail. try load default ad.");
                            return;
                        }
                    }
                }
                // Reached when at least one image loaded, or when no retry applies. The list then
                // holds only successful adverts, in the order their callbacks arrived.
                mAdvertisingSpace.setAdverts(mSuccessAdverts);
                postResult(mRequest, mAdvertisingSpace, true);
            }
        }

        /**
         * The count is raised under the lock only while a callback exists, so cancelled requests
         * are neither counted nor delivered. The delivery itself always runs on the main thread.
         */
        private void postResult(final AdRequest ar, final AdvertisingSpace result, final boolean showing) {
            synchronized (this) {
                if (ar.callback == null) {
                    return;
                }
                ar.mRequestCount++;
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A request is parked only for a showing result on its first delivery (count
                    // 1), and only when the result is null or came from the cache or an unknown
                    // source. When it is re-queued after reconnecting, the count reaches 2, so it
                    // is never parked twice.
                    if (showing && ar.mWaitingForNetworkAvailable) {
                        //如果当前是展示动作同时设置了网络监听模式并且请求次数不超过2次（首次和监听到网络连通后的二次请求）
                        if (ar.mRequestCount < 2) {
                            if (result == null || TextUtils.equals(result.getSourceType(), "cache") || TextUtils.equals(result.getSourceType(), "unknown")) {
                                DFLog.d(TAG, "add ad request(%s) in network listen.", ar);
                                mWaitingForNetworkAvailable.add(ar);
                                // The receiver's constructor registers it, so creating the
                                // listener is enough to start listening.
                                if (mNetworkAvailableListener == null) {
                                    mNetworkAvailableListener = new NetworkAvailableListener();
                                }
                            }
                        }
                    }
                    // Read again here because cancel may have cleared it after the locked check.
                    // Without a callback, statistics are skipped as well.
                    final boolean hasCallback = ar.callback != null;
                    if (hasCallback) {
                        // The callback fires even for parked requests, so a waiting request gets
                        // the cached or null result now and a second result after reconnecting.
                        if (showing) {
                            ar.callback.onSuccess(result);
                        } else {
                            //当用户关闭广告了，不使用缓存数据
                            ar.callback.onSuccess(null);
                        }
                    }
                    // The space is still walked when showing is false. Statistics record whether
                    // the ad was shown, but are skipped for preloads and cancelled requests.
                    // Interactive images with mode "image" are pre-downloaded.
                    if (result != null) {
                        for (Advert advert : result.getAdverts()) {
                            if (hasCallback && !ar.mPreLoad) {
                                advert.statistics(AdMgr.this, showing);
                            }
                            String interactiveUrl = advert.getInteractiveUrl();
                            if (!TextUtils.isEmpty(interactiveUrl)) {
                                if (TextUtils.equals("image", advert.getInteractiveMode())) {
                                    DFLog.d(TAG, "pre download interactive image (%s)", interactiveUrl);
                                    if (mConfig.mImageLoader != null) {
                                        mConfig.mImageLoader.download(new ImageDownloadRequest(interactiveUrl,
                                                ar.mImageHopeWidth, ar.mImageHopeHeight) {
                                            @Override
                                            public void loadFinish(File file) {
                                                DFLog.d(TAG, "pre download interactive image success.(path = %s)", file);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            };
            // Runs inline when already on the main thread, so the callback happens before
            // postResult returns. Otherwise it is posted to the main looper.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

    /**
     * Parses the ad response for the HTTP layer. It also rewrites the disk cache entry and labels
     * where the data came from, and that label drives network waiting in postResult.
     */
    private class StringParserWithCache implements IParser<AdvertisingSpace> {

        private final AdRequest mAdRequest;
        private Cache mCache;
        private final String mCacheKey;
        /**
         * The timestamp the cache entry held when the request was built. It is stored again
         * unchanged when the server reports no update.
         */
        private final String mDefaultTime;

        public StringParserWithCache(AdRequest ar, Cache cache, String cacheKey, String defaultTime) {
            this.mAdRequest = ar;
            this.mCache = cache;
            this.mCacheKey = cacheKey;
            this.mDefaultTime = defaultTime;
        }

        @Override
        public AdvertisingSpace parse(Request request, byte[] data, Map<String, String> headers, Class<?> aClass) {
            String source = "unknown";
            JSONObject jsonObject = DataHandleUtil.genResponseJSONObject(data, headers);
            DFLog.json(String.format("请求获取广告(%s)数据成功", mAdRequest.asId), jsonObject);
            if (jsonObject != null) {
                String code = jsonObject.optString("code");
                // Only this code updates the cache. CD005001 only relabels the source, and any
                // other code leaves it unknown.
                if (TextUtils.equals("CD000001", code)) {
                    JSONObject body = jsonObject.optJSONObject("body");
                    if (body != null) {
                        // Boolean.valueOf accepts only "true", ignoring case, so a missing or
                        // empty value counts as no update. A missing stt reads as false and takes
                        // the first branch.
                        String isUpdateStr = body.optString("isUpdate");
                        boolean stt = body.optBoolean("stt");
                        boolean isUpdate = false;
                        if (!TextUtils.isEmpty(isUpdateStr)) {
                            isUpdate = Boolean.valueOf(isUpdateStr);
                        }
                        // The existing entry is reused so its stored body stays in place when the
                        // server sends no new data.
                        Cache.Entry entry = mCache.get(mCacheKey);
                        if (entry == null) {
                            entry = new Cache.Entry();
                        }
                        String ts = "";
                        // Three outcomes: an update caches the new bytes with a fresh timestamp;
                        // stt false without an update re-caches the stored body with stt forced to
                        // "false"; otherwise the stored body is served with stt "true" and the old
                        // timestamp.
                        if (!stt || isUpdate) {//有更新或广告关闭时，刷新请求时间戳并更新缓存
                            String timestamp = DataHandleUtil.getTimestamp();
                            DFLog.d(TAG, "时间戳更新:%s", timestamp);
                            if (isUpdate) {
                                entry.data = data;
                                source = "network_success_update";
                                ts = timestamp;
                            } else {
                                try {
                                    // If this fails, for example because the entry is new and has
                                    // no data, the catch leaves the response unchanged and the
                                    // source unknown. The response JSON is still stored as the
                                    // entry's data below.
                                    JSONObject cache = DataHandleUtil.genResponseJSONObject(entry.data, entry.responseHeaders);
                                    DFLog.json(String.format("缓存的广告(%s)数据", mAdRequest.asId), cache);

                                    JSONObject cacheBody = cache.getJSONObject("body");
                                    cacheBody.put("stt", "false");
                                    jsonObject.put("body", cacheBody);
                                    source = "adv_closed";
                                    ts = timestamp;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                entry.data = jsonObject.toString().getBytes();
                            }
                            DFLog.d(TAG, "广告(%s)缓存刷新", mAdRequest.asId);
                        } else {//无更新时沿用原有时间戳及缓存数据
                            try {
                                // With no stored body the response is kept as is, ts stays empty
                                // and the source stays unknown; a brand-new entry then has no data
                                // and is not written.
                                JSONObject cache = DataHandleUtil.genResponseJSONObject(entry.data, entry.responseHeaders);
                                DFLog.json(String.format("缓存的广告(%s)数据", mAdRequest.asId), cache);
                                if (cache != null) {
                                    JSONObject cacheBody = cache.getJSONObject("body");
                                    cacheBody.put("stt", "true");
                                    jsonObject.put("body", cacheBody);
                                    source = "network_success_no_update";
                                    ts = mDefaultTime;
                                }
                            } catch (Exception e) {
                                DFLog.e(TAG, e, "获取广告(%s)异常", mAdRequest.asId);
                            }

                        }
                        // The headers are copied so the map passed in is not changed. The
                        // timestamp stored here, possibly empty, is what processAdRequest sends as
                        // defaultTime next time.
                        Map<String, String> newHeader = new LinkedHashMap<>(headers);
                        DFLog.d(TAG, "ad request timestamp = %s", ts);
                        newHeader.put(KEY_DEFAULT_TIME, ts);
                        entry.responseHeaders = newHeader;
                        // Entries without a body are never written, so a first response without an
                        // update leaves the cache empty.
                        if (entry.data != null) {
                            mCache.put(mCacheKey, entry);
                        }
                    }
                } else if (TextUtils.equals("CD005001", code)) { //广告黑名单不展示和获取广告
                    source = "blacklist";
                }
            } else {
                // Response data that cannot be turned into JSON falls back to the cached response,
                // labeled "cache".
                Cache.Entry entry = mCache.get(mCacheKey);
                if (entry != null) {
                    source = "cache";
                    jsonObject = DataHandleUtil.genResponseJSONObject(entry.data, entry.responseHeaders);
                }
            }

            DFLog.json(String.format("最终广告(%s)数据", mAdRequest.asId), jsonObject);
            return DataHandleUtil.parseResponseJSONObject(AdMgr.this, mAdRequest.asId,
                    source, jsonObject);
        }
    }

    /**
     * Writes each record as one JSON line to a timestamp-named .df file. Once the line count
     * reaches the configured limit while online, it switches to a new file and uploads the rest.
     */
    private class StatisticsRequestDispatcher extends Thread {
        private final File mCacheDir = new File(AppUtils.getApplication().getExternalCacheDir(), "ad/statistics");
        private BlockingQueue<StatisticsRequest> mQueue;

        public StatisticsRequestDispatcher(BlockingQueue<StatisticsRequest> queue) {
            this.setName("StatisticsThread");
            mQueue = queue;
        }

        /**
         * Lines in the current file, including lines already present when an existing file is
         * reopened.
         */
        private int mLineCounter = 0;
        /**
         * Current append writer. It is replaced on rollover, and processRequest flushes whichever
         * writer is current.
         */
        private FileWriter mWriter;

        /**
         * Names come from DataHandleUtil.getTimestamp(). If a name repeats, init reopens that file
         * and appends to it.
         */
        private File genRecordFile() {
            return new File(mCacheDir.getAbsolutePath(), DataHandleUtil.getTimestamp() + ".df");
        }

        @Override
        public void run() {
            // Everything left from earlier runs is uploaded before the first new record is
            // written, and the filter lets every empty leftover file be deleted. If opening the
            // first file fails, the thread ends and queued records are never written.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            reportAll(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return true;
                }
            });

            try {
                mWriter = init(genRecordFile());
                while (true) {
                    try {
                        processRequest(mWriter);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (mQuit) {
                            Thread.currentThread().interrupt();
                            AdvUtils.safeClose(mWriter);
                            return;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * A missing file is created along with its directories and counting restarts at 0. An
         * existing non-empty file is read once to count its lines. The writer appends, so existing
         * lines are kept.
         */
        private FileWriter init(File dailyStatisticsFile) throws IOException {
            //如果当前时间段的统计数据文件不存在，则先创建一个空的
            DFLog.d(TAG, "try init new cache file(%s)", dailyStatisticsFile.getName());
            if (!dailyStatisticsFile.exists()) {
                File parentFile = dailyStatisticsFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                dailyStatisticsFile.createNewFile();
                mLineCounter = 0;
            } else {
                try {
                    if (dailyStatisticsFile.length() > 0) {
                        FileReader localReader = new FileReader(dailyStatisticsFile);
                        LineNumberReader lineNumberReader = new LineNumberReader(localReader);
                        int lineCount = 0;
                        while (lineNumberReader.readLine() != null) {
                            lineCount++;
                        }
                        mLineCounter = lineCount;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DFLog.d(TAG, "line count occur error(%s).", e);
                }
            }
            return new FileWriter(dailyStatisticsFile, true);
        }

        /**
         * Accepts only non-empty .df files. An empty one is deleted when the given filter accepts
         * it, which keeps the freshly opened and still empty file during a rollover.
         */
        private void reportAll(final FileFilter invalidFileDelFilter) {
            //清理状态不正常的文件，获取所有有数据的文件
            File[] files = mCacheDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.getName().endsWith(".df")) {
                        if (file.length() > 0) {
                            return true;
                        } else {
                            if (invalidFileDelFilter != null && invalidFileDelFilter.accept(file)) {
                                DFLog.d(TAG, "clear invalid record file. fileName = %s, deleteResult = %s",
                                        file.getName(), file.delete());
                            }
                        }
                    }
                    return false;
                }
            });
            List<File> fileList = null;
            if (files != null && files.length > 0) {
                DFLog.d(TAG, "found %s statistics records.", files.length);
                fileList = Arrays.asList(files);
            } else {
                DFLog.d(TAG, "not found statistics record.");
                fileList = Collections.emptyList();
            }
            report(fileList);
        }

        /**
         * Blocks until a record arrives. processStatisticsRequest may then handle a chain of
         * records, and the flush runs only after that chain ends.
         */
        private void processRequest(FileWriter writer) throws InterruptedException {
            StatisticsRequest statisticsRequest = mQueue.take();
            processStatisticsRequest(statisticsRequest, writer);
            boolean flush;
            try {
                mWriter.flush();
                flush = true;
            } catch (IOException e) {
                e.printStackTrace();
                flush = false;
            }
            DFLog.d(TAG, "no statisticsRequest now. flush = %s", flush);
        }


        /**
         * Each record is one line ending in CRLF. Reaching the line limit while online opens the
         * new file before the old one is closed; if opening fails, writing simply continues in the
         * old file. Offline, the file keeps growing until the next record after reconnecting.
         */
        private void processStatisticsRequest(StatisticsRequest statisticsRequest, FileWriter writer) {
            DFLog.d(TAG, "process StatisticsRequest(%s)", statisticsRequest);
            if (statisticsRequest == null) return;
            JSONObject jsonObject = statisticsRequest.toSingleRecord();
            try {
                writer.write(jsonObject.toString());
                writer.write("\r\n");
                mLineCounter++;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example with the default limit of 20: the 20th line triggers a rollover while
            // online, and with no upload in flight every .df file except the new one is sent.
            if (mLineCounter >= mConfig.getMaxLines()
                    && NetworkUtil.isNetworkAvailable(AppUtils.getApplication())) {
                DFLog.d(TAG, "mLineCounter(%s) more than max lines(%s). try upload.", mLineCounter, mConfig.getMaxLines());
                final File newFile = genRecordFile();
                boolean initSuccess = true;
                try {
                    mWriter = init(newFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    initSuccess = false;
                }
                if (!initSuccess) {
                    mWriter = writer;
                    return;
                }
                try {
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!AdvUtils.safeClose(writer)) {
                    DFLog.d(TAG, "关闭上一个流发生错误");
                }
                if (!mReporting) {
                    reportAll(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return newFile.equals(pathname) == false;
                        }
                    });
                }
            } else {
                // Records that arrive within 3 seconds of each other are written in one chain, so
                // processRequest flushes only after a 3-second quiet gap.
                StatisticsRequest request = mQueue.poll();
                if (request == null) {
                    try {
                        DFLog.d(TAG, "statistics thread waiting 3s. %s lines.", mLineCounter);
                        Thread.sleep(3 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    request = mQueue.poll();
                }
                if (request != null) {
                    DFLog.d(TAG, "continue process statisticsRequest(%s).", request);
                    processStatisticsRequest(request, writer);
                }
            }
        }

    }

    /**
     * Each line is parsed on its own, so a malformed line is skipped without losing the others. A
     * read error stops that file, but report still counts it as collected.
     */
    private void collect(JSONArray last, File file) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                try {
                    JSONObject jsonObject = new JSONObject(line);
                    last.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AdvUtils.safeClose(br);
        }
    }

    /**
     * Adds whole files until the batch exceeds 1000 records, uploads the remaining files first
     * through a recursive call, then sends this batch. Example: files of 600, 500 and 300 records
     * give one upload of 300, then one of 1100.
     */
    private void report(List<File> files) {
        try {
            DFLog.d(TAG, "report %s record files.", files.size());
            List<File> acceptFiles = new ArrayList<>();
            JSONArray last = new JSONArray();
            for (int i = 0, size = files.size(); i < size; i++) {
                File file = files.get(i);
                collect(last, file);
                acceptFiles.add(file);
                if (last.length() > 1000) {
                    if (i < size - 1) {
                        DFLog.d(TAG, "统计数量达到上限 分开上报 当前第 %s 个文件。", i);
                        report(files.subList(i + 1, files.size()));
                        break;
                    }
                }
            }
            report(acceptFiles, last);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty batch sends nothing. Records are wrapped in a "logList" object, compressed, and
     * signed together with the app id in sorted parameter order. On reply the listed files are
     * deleted only for code CD000001; otherwise they stay for a later pass.
     */
    private void report(final List<File> files, JSONArray last) throws JSONException, IOException {
        DFLog.d(TAG, "statistics report. found %s statistics records.", last.length());
        if (last.length() > 0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("logList", last);
            String compressed = AdvUtils.compress(jsonObject.toString());
            Map<String, Object> params = new TreeMap<>();
            params.put("appid", mConfig.getAppSigInfo().first);
            params.put("dateLogs", compressed);
            AdvUtils.addSig(params, mConfig.getAppSigInfo().second);
            // Set before sending and cleared in both callbacks, so a rollover skips its upload
            // until this request finishes.
            synchronized (AdMgr.class) {
                mReporting = true;
            }
            Request request = new Request.Builder()
                    .url(mConfig.statisticsReportUrl())
                    .callbackOnMainThread(false)
                    .method("POST")
                    .body(new JsonBody(params))
                    .callback(new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            DFLog.d(TAG, "上报统计结果返回 %s", s);
                            try {
                                JSONObject js = new JSONObject(s);
                                String code = js.getString("code");
                                if (TextUtils.equals("CD000001", code)) {
                                    if (files != null) {
                                        for (File file : files) {
                                            file.delete();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            synchronized (AdMgr.class) {
                                mReporting = false;
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            DFLog.d(TAG, "上报统计错误");
                            synchronized (AdMgr.class) {
                                mReporting = false;
                            }
                        }
                    })
                    .build();
            request.request();
        }
    }


    /**
     * A snapshot of a Builder. Only callback, mImageLoader and mRequestCount change afterwards,
     * through cancellation and delivery.
     */
    public static class AdRequest {
        private final String tag;
        private final String asId;
        private final Map<String, String> extraParams;
        private RequestCallback<AdvertisingSpace> callback;
        private final boolean useImageLoader;
        private IImageLoader mImageLoader;
        private final int mImageHopeWidth;
        private final int mImageHopeHeight;
        private final boolean mWaitingForNetworkAvailable;
        private final boolean mForceRefresh;
        private final boolean mPreLoad;

        /**
         * Counts deliveries in postResult and allows at most one re-request after the network
         * returns.
         */
        private int mRequestCount;

        AdRequest(Builder builder) {
            asId = builder.asId;
            callback = builder.callback;
            // An empty map is treated as absent. A non-empty one becomes a read-only view that
            // still reflects changes made to the builder's map.
            extraParams = builder.extraParams == null || builder.extraParams.size() <= 0 ? null : Collections.unmodifiableMap(builder.extraParams);
            tag = builder.tag;
            useImageLoader = builder.useImageLoader;
            mImageLoader = builder.mImageLoader;
            mImageHopeWidth = builder.mHopeWidth;
            mImageHopeHeight = builder.mHopeHeight;
            mWaitingForNetworkAvailable = builder.mWaitingForNetworkAvailable;
            mForceRefresh = builder.mForceRefresh;
            mPreLoad = builder.mPreLoad;
        }


        /**
         * After this runs, start and postResult deliver nothing for this request, and the
         * per-request loader reference is dropped.
         */
        private synchronized void clearCallback() {
            callback = null;
            mImageLoader = null;
        }

        @Override
        public String toString() {
            return "AdRequest{" +
                    "asId='" + asId + '\'' +
                    ", tag='" + tag + '\'' +
                    ", mWaitingForNetworkAvailable=" + mWaitingForNetworkAvailable +
                    ", mRequestCount=" + mRequestCount +
                    '}';
        }

        /**
         * Only the ad space id is required. Images load by default with a requested size of 0 by 0
         * unless imageSize is called.
         */
        public static class Builder {
            private final String asId;
            private RequestCallback<AdvertisingSpace> callback;
            private Map<String, String> extraParams;
            private String tag;

            private boolean useImageLoader = true;
            private IImageLoader mImageLoader;
            private int mHopeWidth;
            private int mHopeHeight;
            private boolean mWaitingForNetworkAvailable;
            public boolean mForceRefresh;

            private boolean mPreLoad = false;//是否是预先加载广告

            public Builder(String asId) {
                this.asId = asId;
            }

            public Builder extraParams(Map<String, String> extraParams) {
                this.extraParams = extraParams;
                return this;
            }

            /**
             * The prefix is added here. Example: requestTag("home") stores the prefix followed by
             * "home", and cancel("home") matches it.
             */
            public Builder requestTag(String tag) {
                this.tag = REQUEST_TAG + tag;
                return this;
            }

            public Builder callback(RequestCallback<AdvertisingSpace> callback) {
                this.callback = callback;
                return this;
            }

            public Builder useImageLoader(boolean useImageLoader) {
                this.useImageLoader = useImageLoader;
                return this;
            }

            public Builder imageLoader(IImageLoader imageLoader) {
                this.mImageLoader = imageLoader;
                return this;
            }

            public Builder imageSize(int width, int height) {
                this.mHopeWidth = width;
                this.mHopeHeight = height;
                return this;
            }

            /**
             * Enables parking in postResult when the first result came from the cache, had an
             * unknown source, or was null.
             */
            public Builder waitingForNetworkAvailable(boolean waitingForNetworkAvailable) {
                this.mWaitingForNetworkAvailable = waitingForNetworkAvailable;
                return this;
            }

            /**
             * Sends defaultTime as null instead of the cached timestamp.
             */
            public Builder forceRefresh(boolean refresh) {
                this.mForceRefresh = refresh;
                return this;
            }

            /**
             * Marks the request as a preload: the callback still fires, but no per-advert
             * statistics are recorded.
             */
            public Builder preload() {
                this.mPreLoad = true;
                return this;
            }

            /**
             * Same as calling getAdverts on the given manager with this builder.
             */
            public void start(AdMgr mgr) {
                mgr.getAdverts(this);
            }
        }

    }

    /**
     * Adds defaults and validation around the user Config. The image loader and location provider
     * are cached once the Config returns a non-null value; a null value is asked for again on the
     * next call.
     */
    private static class ConfigWrapper extends Config {
        private IImageLoader mImageLoader;
        private LocationProvider mLocationProvider;

        private Config mConfig;

        private ConfigWrapper(Config config) {
            this.mConfig = config;
        }

        @Override
        protected int getMaxLines() {
            return mConfig.getMaxLines();
        }

        @Override
        protected Pair<String, String> getAppSigInfo() {
            // No pair at all falls back to the built-in constants. A pair with an empty id or
            // secret throws, and because getAppid and getAppSecret call this every time, so does
            // every request built with it.
            Pair<String, String> appSigInfo = mConfig.getAppSigInfo();
            if (appSigInfo == null) {
                appSigInfo = new Pair<>(AdMgr.ADV_APP_ID, AdMgr.ADV_APP_SECRET);
            } else {
                if (TextUtils.isEmpty(appSigInfo.first) || TextUtils.isEmpty(appSigInfo.second)) {
                    throw new IllegalArgumentException("app sig info can not be null.");
                }
            }
            return appSigInfo;
        }

        @Override
        protected String getChannelType() {
            return mConfig.getChannelType();
        }

        String getAppid() {
            return getAppSigInfo().first;
        }

        String getAppSecret() {
            return getAppSigInfo().second;
        }

        @Override
        protected String adContentUrl() {
            // Null and empty both select the default endpoint.
            return TextUtils.isEmpty(mConfig.adContentUrl()) ? AdMgr.AD_URL : mConfig.adContentUrl();
        }

        @Override
        protected String statisticsReportUrl() {
            return TextUtils.isEmpty(mConfig.statisticsReportUrl()) ? AdMgr.AD_STATISTICS_URL : mConfig.statisticsReportUrl();
        }

        @Override
        protected IImageLoader getImageLoader() {
            if (mImageLoader == null) {
                mImageLoader = mConfig.getImageLoader();
            }
            return mImageLoader;
        }

        @Override
        protected LocationProvider getLocationProvider() {
            if (mLocationProvider == null) {
                mLocationProvider = mConfig.getLocationProvider();
            }
            return mLocationProvider;
        }

        @Override
        protected String deviceUniqueId() {
            // Throws instead of returning an empty id.
            String id = mConfig.deviceUniqueId();
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("AdMgr device unique id can not be empty.");
            }
            return id;
        }

        @Override
        protected String oemId() {
            String oemId = mConfig.oemId();
            // Throws when the Config gives an empty value.
            if (TextUtils.isEmpty(oemId)) {
                throw new IllegalArgumentException("AdMgr oemId id can not be empty.");
            }
            return oemId;
        }

        @Override
        protected boolean isActive() {
            return mConfig.isActive();
        }
    }

    /**
     * One statistics record. Device fields, model, brand and screen orientation are read when it
     * is created; the GPS coordinates default to "0" and time is filled in by build.
     */
    public static class StatisticsRequest {
        String adId;
        String asId;
        String deviceId = DeviceUtils.getDeviceId();
        String oemId = DeviceUtils.getOemid();
        String platForm = Build.MODEL;
        String jump;
        String show;
        String showType;
        String touch;
        String xgps = "0";
        String ygps = "0";
        String supdCode = Build.BRAND;
        /**
         * Numeric screen orientation from the current configuration, sent as a string.
         */
        String screen = String.valueOf(AppUtils.getApplication().getResources().getConfiguration().orientation);
        String channType;
        String time;


        private StatisticsRequest() {
        }

        /**
         * Builds one line of a record file, or one element of the uploaded logList.
         */
        JSONObject toSingleRecord() {
            Map<String, Object> params = new TreeMap<>();
            params.put("adId", adId);
            params.put("asId", asId);
            params.put("deviceId", deviceId);
            params.put("jump", jump);
            params.put("oemId", oemId);
            params.put("platForm", platForm);
            params.put("show", show);
            params.put("showType", showType);
            params.put("touch", touch);
            params.put("xgps", xgps);
            params.put("ygps", ygps);
            params.put("supdCode", supdCode);
            params.put("screen", screen);
            params.put("channType", channType);
            params.put("time", time);

            return new JSONObject(params);
        }

        @Override
        public String toString() {
            return "StatisticsRequest{" +
                    "adId='" + adId + '\'' +
                    ", asId='" + asId + '\'' +
                    '}';
        }

        /**
         * After a successful build every setter is ignored, so a queued record cannot be changed
         * through its builder. A failed build leaves the builder open so missing fields can still
         * be set.
         */
        public static class Builder {
            private StatisticsRequest r = new StatisticsRequest();
            private boolean building = true;


            public Builder adId(String adId) {
                if (building) r.adId = adId;
                return this;
            }

            public Builder asId(String asId) {
                if (building) r.asId = asId;
                return this;
            }

            public Builder deviceId(String deviceId) {
                if (building) r.deviceId = deviceId;
                return this;
            }

            public Builder jump(String jump) {
                if (building) r.jump = jump;
                return this;
            }

            public Builder oemId(String oemId) {
                if (building) r.oemId = oemId;
                return this;
            }

            public Builder platForm(String platForm) {
                if (building) r.platForm = platForm;
                return this;
            }

            public Builder show(String show) {
                if (building) r.show = show;
                return this;
            }

            public Builder showType(String showType) {
                if (building) r.showType = showType;
                return this;
            }

            public Builder touch(String touch) {
                if (building) r.touch = touch;
                return this;
            }

            public Builder xgps(String xgps) {
                if (building) r.xgps = xgps;
                return this;
            }

            public Builder ygps(String ygps) {
                if (building) r.ygps = ygps;
                return this;
            }

            public Builder supdCode(String supdCode) {
                if (building) r.supdCode = supdCode;
                return this;
            }

            public Builder screen(String screen) {
                if (building) r.screen = screen;
                return this;
            }

            public Builder channelType(String channelType) {
                if (building) r.channType = channelType;
                return this;
            }


            /**
             * jump, show, showType and touch are optional; every other listed field must be
             * non-empty. The time comes from the location fix when one with a non-zero time
             * exists, otherwise from the clock, and is formatted as yyyyMMddHHmmss, so 14:05:09
             * ends in "140509".
             */
            private StatisticsRequest build(AdMgr mgr) {
                if (TextUtils.isEmpty(r.adId) ||
                        TextUtils.isEmpty(r.asId) ||
                        TextUtils.isEmpty(r.deviceId) ||
                        TextUtils.isEmpty(r.oemId) ||
                        TextUtils.isEmpty(r.platForm) ||
                        TextUtils.isEmpty(r.xgps) ||
                        TextUtils.isEmpty(r.ygps) ||
                        TextUtils.isEmpty(r.supdCode) ||
                        TextUtils.isEmpty(r.screen) ||
                        TextUtils.isEmpty(r.channType)) {
                    return null;
                }
                if (r.time == null) {
                    LocationProvider locationProvider = mgr.mConfig.mLocationProvider;
                    long timeStamp = 0;
                    Location location;
                    if (locationProvider != null && (location = locationProvider.getLocation()) != null) {
                        timeStamp = location.getTime();
                    }
                    if (timeStamp == 0) {
                        timeStamp = System.currentTimeMillis();
                    }
                    r.time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(timeStamp);
                }

                building = false;
                return r;
            }
        }
    }

    /**
     * Takes one request at a time from the queue and sends it asynchronously. The disk cache lives
     * under the external cache directory in "ad/data".
     */
    private class AdRequestDispatcher extends Thread {
        private final BlockingQueue<AdRequest> mQueue;
        private final Cache mCache = new DiskBasedCache(
                new File(AppUtils.getApplication().getExternalCacheDir(), "ad/data"));

        public AdRequestDispatcher(BlockingQueue<AdRequest> queue) {
            this.setName("AdRequestThread");
            mQueue = queue;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Runs on this thread before the first take, so lookups in processAdRequest see
            // entries kept from earlier runs.
            mCache.initialize();

            while (true) {
                try {
                    // Take a request from the queue.
                    processRequest();
                } catch (InterruptedException e) {
                    // We may have been interrupted because it was time to quit.
                    if (mQuit) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    DFLog.e(TAG, "Ignoring spurious interrupt of AdRequestDispatcher thread; "
                            + "use quit() to terminate it");
                }

            }
        }

        /**
         * Blocks until a request is available. An interrupt surfaces here as InterruptedException
         * to the loop in run.
         */
        private void processRequest() throws InterruptedException {
            final AdRequest ar = mQueue.take();
            processAdRequest(ar);
        }


        /**
         * The cache key uses only the content URL, app id and ad space id, so requests for one
         * space with different extra parameters share one entry and one timestamp.
         */
        void processAdRequest(final AdRequest ar) {
            ConfigWrapper config = mConfig;

            Map<String, Object> keyParts = new TreeMap<>();
            keyParts.put("appid", config.getAppid());
            keyParts.put("asId", ar.asId);
            final String cacheKey = AdvUtils.createKey(mConfig.adContentUrl(), keyParts);

            Cache.Entry entry = mCache.get(cacheKey);
            String cacheTimeStamp = null;
            if (entry != null && entry.responseHeaders != null) {
                cacheTimeStamp = entry.responseHeaders.get(KEY_DEFAULT_TIME);
            }
            DFLog.d(TAG, "cacheIsNull = %s, cacheKey=%s, 请求时间戳标记 ：%s, ar.mForceRefresh = %s", entry == null, cacheKey, cacheTimeStamp, ar.mForceRefresh);

            Map<String, Object> params = new TreeMap<>();
            params.put("appid", config.getAppid());
            params.put("asId", ar.asId);
            params.put("channType", config.getChannelType());
            // Null when forcing a refresh or when no cached timestamp exists.
            params.put("defaultTime", ar.mForceRefresh ? null : cacheTimeStamp);
            params.put("deviceId", DeviceUtils.getDeviceId());
            params.put("platForm", Build.MODEL);
            params.put("oemId", DeviceUtils.getOemid());
            params.put("language", AppUtils.getLanguage());
            params.put("romVersion", getRomVersion());//当前rom版本
            params.put("appCode", AppUtils.getVerCode(AppUtils.getApplication()));
            params.put("screen", String.valueOf(AppUtils.getApplication().getResources().getConfiguration().orientation));
            params.put("supdCode", Build.BRAND);
            if (ar.extraParams != null) {
                // Added after the built-in values, so an extra parameter with a built-in name
                // replaces it and is covered by the signature.
                params.putAll(ar.extraParams);
            }
            // Computed before "sig" is added, so the signature never covers itself.
            String sig = AdvUtils.buildSig(params, config.getAppSecret());
            params.put("sig", sig);

            StringParserWithCache parser = new StringParserWithCache(ar, mCache, cacheKey, cacheTimeStamp);
            Request request = new Request.Builder()
                    .url(AdMgr.this.mConfig.adContentUrl())
                    .method("POST")
                    .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .body(new JsonBody(params))
                    .parser(parser)
                    .tag(ar)
                    .callbackOnMainThread(false)
                    .callback(new RequestCallback<AdvertisingSpace>() {
                        @Override
                        public void onSuccess(AdvertisingSpace adverts) {
                            DFLog.d(TAG, "获取广告(%s)数据成功 %s", ar.asId, adverts);
                            // The parsed space may be null; start handles that by posting null.
                            new ImageLoadingNotificationImpl(ar, adverts).start();
                        }

                        @Override
                        public void onError(Exception e) {
                            DFLog.e(TAG, e, "获取广告(%s)数据失败 ：%s", ar.asId, e.getMessage());
                            // Falls back to the cached response, labeled "cache", only when it
                            // parses to JSON. Otherwise null JSON with source unknown goes to the
                            // same image stage.
                            String source = "unknown";
                            Cache.Entry entry = mCache.get(cacheKey);
                            JSONObject jsonObject = null;

                            if (entry != null) {
                                jsonObject = DataHandleUtil.genResponseJSONObject(entry.data, entry.responseHeaders);
                                if (jsonObject != null) {
                                    source = "cache";
                                }
                            }
                            DFLog.json(String.format("缓存广告(%s)数据", ar.asId), jsonObject);
                            ImageLoadingNotificationImpl imageLoadingNotification = new ImageLoadingNotificationImpl(ar,
                                    DataHandleUtil.parseResponseJSONObject(AdMgr.this, ar.asId, source, jsonObject));
                            imageLoadingNotification.start();
                        }
                    }).build();
            // Returns at once, so the dispatcher takes the next request while earlier ones are
            // still in flight.
            HttpUtils.get().request(request);
        }
    }

    /**
     * Registers itself when constructed and unregisters on the first broadcast that finds the
     * network available, so each instance fires once.
     */
    private class NetworkAvailableListener extends BroadcastReceiver {

        public NetworkAvailableListener() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            AppUtils.getApplication().registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The parked list is copied before it is cleared, then the requests are re-queued.
                // Clearing the field lets a later parked request create a fresh listener.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    DFLog.e(TAG, "network is connect. try ad request. list size = %s", mWaitingForNetworkAvailable.size());
                    mNetworkAvailableListener = null;
                    AppUtils.getApplication().unregisterReceiver(this);
                    List<AdRequest> waitingCache = new ArrayList<>(mWaitingForNetworkAvailable);
                    mWaitingForNetworkAvailable.clear();
                    mAdRequestsQueue.addAll(waitingCache);
                }
            }
        }
    }

    /**
     * target() must return the activity class's canonical name, the same form the lifecycle
     * callback compares against.
     */
    public interface ActivityCreatedMonitor {
        void onTargetCreated(Activity activity);

        String target();
    }

    /**
     * Only the channel type must be provided. The default limit of 20 lines sets when a statistics
     * file rolls over, and the null URL and signing defaults are replaced by ConfigWrapper.
     */
    public abstract static class Config {
        protected int getMaxLines() {
            return 20;
        }

        protected String deviceUniqueId() {
            return DeviceUtils.getDeviceId();
        }

        protected String oemId() {
            return DeviceUtils.getOemid();
        }

        protected String adContentUrl() {
            return null;
        }

        protected String statisticsReportUrl() {
            return null;
        }

        protected IImageLoader getImageLoader() {
            return null;
        }

        protected LocationProvider getLocationProvider() {
            return null;
        }

        protected Pair<String, String> getAppSigInfo() {
            return null;
        }

        protected abstract String getChannelType();

        protected boolean isActive() {
            return true;
        }
    }
}
