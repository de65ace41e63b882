/*
 * Abstract base for login screen models: it holds the login client taken from AccountManager, an
 * image loader backed by a bitmap cache, the attached view and the selected login type, which
 * starts at the subclass's default. The lifecycle hooks do nothing except onCreate, which logs,
 * and onDestroy, which detaches the view and cancels ad requests tagged with this class's TAG.
 * requestMarketingPic fetches the login page ad for the configured region, loads the first
 * advert's image and hands the bitmap to the view if one is still attached.
 */
package cn.mellator.user.account.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.mellator.user.AccountManager;
import cn.mellator.user.account.Region;
import cn.mellator.user.model.ILifecycle;
import cn.mellator.user.model.ILoginView;
import cn.mellator.user.net.BitmapCache;
import cn.mellator.user.net.ImageLoader;

import com.quamedex.bases.ad.AdMgr;
import com.quamedex.bases.ad.Advert;
import com.quamedex.bases.ad.AdvertisingSpace;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.utils.DFLog;

import java.util.List;

/**
 * @description 登录基类
 * <br>
 */
public abstract class BaseLoginModel<T extends ILoginView> implements ILifecycle {

    private static final String TAG = "BaseLoginModel";
    private int mCurrentLoginType;
    protected T mLoginView;
    protected LoginClient mLoginClient;
    protected Context mContext;
    protected ImageLoader mImageLoader;

    BaseLoginModel(Context context) {
        // getDefaultLoginType is called from the constructor, so a subclass implementation runs
        // before that subclass's own fields are initialized.
        mCurrentLoginType = getDefaultLoginType();
        mContext = context;
        mLoginClient = AccountManager.get().getLoginClient();
        mImageLoader = new ImageLoader(new BitmapCache(context));
    }

    /**
     * Login type in effect until setCurrentLoginType changes it.
     */
    abstract int getDefaultLoginType();

    /***************************登录类型和页面*************************************/

    public int getCurrentLoginType() {
        return mCurrentLoginType;
    }

    public void setCurrentLoginType(int currentLoginType) {
        DFLog.d(TAG, "setCurrentLoginType %s", currentLoginType);
        mCurrentLoginType = currentLoginType;
    }

    /**
     * 设置页面
     */
    public void setView(T loginView) {
        // The view is held until onDestroy sets it to null; the ad callbacks check it before use,
        // so a response arriving after destroy is dropped.
        mLoginView = loginView;
        DFLog.d(TAG, "setView %s", loginView);
    }

    @Override
    public void onCreate() {
        DFLog.d(TAG, "onCreate %s", mLoginView);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        mLoginView = null;
        if (AccountManager.get().getClientConfig().getAdMgr() != null) {
            //取消本类发起的广告请求
            AccountManager.get().getClientConfig().getAdMgr().cancel(TAG);
        }
    }

    /************************************广告相关********************************************/

    public void requestMarketingPic() {
        AdMgr adMgr = AccountManager.get().getClientConfig().getAdMgr();
        if (adMgr != null) {
            String adId;
            // Any region value other than MAINLAND takes the overseas ad id.
            if (AccountManager.get().getClientConfig().getRegion() == Region.MAINLAND) {
                adId = AccountManager.get().getClientConfig().getLoginPageAdId();
            } else {
                adId = AccountManager.get().getClientConfig().getOsLoginPageAdId();
            }
            // The request is tagged with TAG so that the cancel(TAG) call in onDestroy reaches it.
            new AdMgr.AdRequest.Builder(adId)
                    .callback(new RequestCallback<AdvertisingSpace>() {
                        @Override
                        public void onSuccess(AdvertisingSpace advertisingSpace) {
                            DFLog.d(TAG, "advertisingSpace = %s", advertisingSpace);
                            if (advertisingSpace != null) {
                                List<Advert> adList = advertisingSpace.getDefaultAdverts();
                                DFLog.d(TAG, "getAdverts %s", adList.size());
                                // Only the first advert is used; its content is taken as the image
                                // URL.
                                if (adList.size() > 0) {
                                    String url = adList.get(0).getContent();
                                    // The view is checked here and again in onResponse, because
                                    // onDestroy may clear it while the image is loading.
                                    if (mLoginView != null && !TextUtils.isEmpty(url)) {
                                        mImageLoader.get(url, new ImageLoader.ImageListener() {
                                            @Override
                                            public void onResponse(Bitmap response, boolean isImmediate) {
                                                if (mLoginView != null) {
                                                    mLoginView.onGetAdResource(response);
                                                }
                                            }

                                            // Image load failures are ignored, leaving the view
                                            // without an ad image.
                                            @Override
                                            public void onError(Exception e) {

                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .useImageLoader(false)
                    .requestTag(TAG)
                    .start(adMgr);
        }
    }
}
