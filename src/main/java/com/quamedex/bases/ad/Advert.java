/*
 * Holds one advertisement read from a JSON object and reports click, display and close events for
 * it through AdMgr. parseFromJson fills the fields and keeps the source JSON, while the drawable
 * is set separately from inside the package. The onClickAdv overloads all end in the five-argument
 * version, which offers the click to an optional interceptor first and may then fall back to
 * InternalAdvClickHandler; both receive a callback that turns click details into a statistics
 * request. Every statistics path builds an AdMgr.StatisticsRequest.Builder with adId, asId and
 * channel type, adds coordinates when a Location is known, and passes it to adMgr.statistics.
 */
package com.quamedex.bases.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 一条广告
 */
public class Advert implements
        Comparable<Advert> {
    private String asId;
    private String adId;
    /**
     * Numeric text read by compareTo; a value that does not parse as an int makes that comparison
     * return 0.
     */
    private String weight;
    private String skip;
    private String interactiveMode;
    private String type;
    private String content;
    private String interactiveUrl;
    private String updTime;
    private String name;
    /**
     * True only when the JSON actStt value is exactly the string "1"; a missing key or any other
     * value gives false.
     */
    private boolean actStt;
    private String closeStt;
    private String startTime;
    private String endTime;
    private String describe;
    private String sound;
    private String contentType;

    //JSON Object 取回的原始数据
    private JSONObject jo;

    public String getAsId() {
        return asId;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isActStt() {
        return actStt;
    }

    public String getWeight() {
        return weight;
    }

    public Object getSkip() {
        return skip;
    }

    public String getInteractiveMode() {
        return interactiveMode;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getInteractiveUrl() {
        return interactiveUrl;
    }

    public String getUpdTime() {
        return updTime;
    }

    public String getName() {
        return name;
    }

    public Object getCloseStt() {
        return closeStt;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * Not filled from JSON; it stays null until the package-private setter is called.
     */
    private Drawable mAdDrawable;

    public Drawable getAdDrawable() {
        // With a drawable that has a constant state, each call returns a new Drawable instance
        // built from that state rather than the stored object; without a constant state the stored
        // instance itself is returned, and null when none was set.
        if (null != mAdDrawable) {
            Drawable.ConstantState state = mAdDrawable.getConstantState();
            if (null != state) {
                return state.newDrawable();
            }

        }
        return mAdDrawable;
    }

    void setAdDrawable(Drawable mAdDrawable) {
        this.mAdDrawable = mAdDrawable;
    }

    /**
     * 自定义 属性
     */
    public String getSound(){
        return sound;
    }
    public String getContentType(){
        return contentType;
    }

    /**
     * @return 获取原始 json
     */
    public JSONObject getJSONObject(){
        return jo;
    }

    /**
     * 从json创建数据
     * @param jo json object
     */
    public static Advert parseFromJson(JSONObject jo) {
        // A null input returns null without logging anything.
        if (null == jo) {
            return null;
        }

        // Each getString throws if its key is absent, so JSON missing any of these fourteen keys
        // is logged by the catch below and yields null; the three fields after them use optString
        // and become empty strings when absent.
        try {
            Advert advert = new Advert();
            advert.asId = jo.getString("asId");
            advert.adId = jo.getString("adId");
            advert.weight = jo.getString("weight");
            advert.skip = jo.getString("skip");
            advert.interactiveMode = jo.getString("interactiveMode");
            advert.type = jo.getString("type");
            advert.content = jo.getString("content");
            advert.interactiveUrl = jo.getString("interactiveUrl");
            advert.updTime = jo.getString("updTime");
            advert.name = jo.getString("name");
            advert.closeStt = jo.getString("closeStt");
            advert.startTime = jo.getString("startTime");
            advert.endTime = jo.getString("endTime");
            advert.describe = jo.getString("describe");
            // actStt
            advert.actStt = "1".equals(jo.optString("actStt"));
            // sound
            advert.sound=jo.optString("sound");
            // contentType
            advert.contentType=jo.optString("contentType");

            //保存原始数据
            advert.jo=jo;
            return advert;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * @param context context
     * @param adMgr  use {@link AdMgr#getConfig()}, 使用 AdMgrConfig.getLocationProvider() 获取 gps 信息
     * @return success ?
     */
    public boolean onClickAdv(Context context, AdMgr adMgr) {
        // A null location provider gives a null Location, which only leaves the coordinates out of
        // the click statistics.
        LocationProvider gpsProv = adMgr.getConfig().getLocationProvider();
        Location gps = gpsProv != null ? gpsProv.getLocation() : null;
        return onClickAdv(context, adMgr, gps);
    }

    /**
     * @param context context
     * @param adMgr  use {@link AdMgr#getConfig()}
     * @param gps gps 定位信息,点击统计需要用到
     * @return success ?
     */
    public boolean onClickAdv(Context context, AdMgr adMgr, Location gps) {
        // Passing a null interceptor means only the internal handler can act, and only when
        // interactiveUrl is non-empty.
        return onClickAdv(context, adMgr, gps, null);
    }

    /**
     * @param context context
     * @param interceptor @nullable
     *                    用户定义的点击拦截器,不为空时，优先使用，可以拦截 interceptor返回 false 或者是内部定义了拦截的Tag
     * @param adMgr  use {@link AdMgr#getConfig()}
     * @param gps gps 定位信息,点击统计需要用到
     * @return success ?
     */
    public boolean onClickAdv(Context context, final AdMgr adMgr, final Location gps,
                              AdvClickHandleInterceptor interceptor) {
        return onClickAdv(context,adMgr,gps,interceptor,null);
    }

    /**
     *
     * @param context context
     * @param interceptor @nullable
     *                    用户定义的点击拦截器,不为空时，优先使用，可以拦截 interceptor返回 false 或者是内部定义了拦截的Tag
     * @param adMgr use {@link AdMgr#getConfig()}
     * @param gps gps 定位信息,点击统计需要用到
     * @param jumpacts @nullable
     *                 扩展信息，可携带扩展点击信息
     * @return success ?
     */
    public boolean onClickAdv(Context context,
                              final AdMgr adMgr,
                              final Location gps,
                              AdvClickHandleInterceptor interceptor,
                              JumpOptions jumpacts) {
        boolean doClick = false;
        boolean preDoClick = false;


        // Handlers report clicks through this callback; it forwards the touch flag and jump value
        // to clickStatistics with the adMgr and gps captured here.
        AdvClickStatistician statistics = new AdvClickStatistician() {
            @Override
            public void statistics(boolean touch, String jump) {
                clickStatistics(adMgr, touch, jump, gps);
            }
        };

        // An interceptor whose intercepts() returns null takes every click; a non-null array
        // limits it to ads whose interactiveMode equals one of the tags. For example, tags
        // {"a","b"} with interactiveMode "c" leave doClick false, and the interceptor is never
        // asked.
        if (interceptor != null) {
            String[] intercepts = interceptor.intercepts();
            doClick = true;
            if (intercepts != null) {
                doClick = false;
                for (String tag : intercepts) {
                    if (TextUtils.equals(interactiveMode, tag)) {
                        doClick = true;
                        break;
                    }
                }
            }

            if (doClick) {
                //如果是拦截类型,尝试使用interceptor 处理点击
                preDoClick = interceptor.onClickHandle(context, adMgr, this, statistics, jumpacts);
            }
        }

        // The internal handler runs only when interactiveUrl is non-empty and either no
        // interceptor took the click, or it took it, returned false and allows fallback.
        // interceptor is only dereferenced when doClick is true, which only happens with a
        // non-null interceptor.
        if (!TextUtils.isEmpty(interactiveUrl) && (
                !doClick || (!preDoClick && interceptor.continueHandleIfInterceptFail()
                ))) {
            //不为空
            //需要调用
            InternalAdvClickHandler handler = new InternalAdvClickHandler();
            //调用内部处理，处理点击
            return handler.onClickHandle(context, adMgr, this, statistics, jumpacts);
        }


        // Reached when the internal handler is skipped; this is false whenever no interceptor
        // handled the click, for example an empty interactiveUrl with no interceptor.
        return preDoClick;
    }

    /**
     *  统计点击投放
     * @param adMgr 广告管理
     * @param touch 点击方式
     * @param jump 跳转方式
     * @param gps 坐标
     */
    private void clickStatistics(AdMgr adMgr, boolean touch, String jump, Location gps) {
        // Without an AdMgr no request is built or sent.
        if (null == adMgr) {
            return;
        }

        AdMgr.StatisticsRequest.Builder builder = new AdMgr.StatisticsRequest.Builder()
                .adId(getAdId())
                .asId(getAsId())
                .channelType(adMgr.getConfig().getChannelType());
        // A touch of true is sent as "00" and false as "01"; the close path uses "02" in the same
        // field.
        builder.touch(touch ? "00" : "01").jump(jump);

        if (gps != null) {
            // xgps carries latitude and ygps carries longitude, each as the decimal string of the
            // double.
            builder.xgps(String.valueOf(gps.getLatitude()))
                    .ygps(String.valueOf(gps.getLongitude()));
        }

        adMgr.statistics(builder);
    }

    /**
     * 统计投放
     * 参数 gps 在 {@link AdMgr.StatisticsRequest.Builder#xgps} 与 {@link AdMgr.StatisticsRequest.Builder#ygps},其中
     * xgps = gps.getLatitude()
     * ygps = gps.getLongitude()
     * 作为 url Parameter 的一部分参与网络请求
     *
     * @param adMgr       use {@link AdMgr#getConfig()}
     * @param visible     控件可见方式
     * @param gps         定位信息
     */
    public void statistics(AdMgr adMgr, boolean visible, Location gps) {
        if (null == adMgr) {
            return;
        }


        AdMgr.StatisticsRequest.Builder builder = new AdMgr.StatisticsRequest.Builder()
                .adId(getAdId())
                .asId(getAsId())
                .channelType(adMgr.getConfig().getChannelType());
        // Display uses the show field rather than touch: "00" when visible, "01" otherwise.
        builder.show(visible ? "00" : "01");

        if (gps != null) {
            builder.xgps(String.valueOf(gps.getLatitude()))
                    .ygps(String.valueOf(gps.getLongitude()));
        }

        adMgr.statistics(builder);
    }

    /**
     * 统计投放
     *
     * @param adMgr  use {@link AdMgr#getConfig()}
     * @param visible 控件可见方式
     */
    public void statistics(AdMgr adMgr, boolean visible) {
        // Looks up the current location from the AdMgr config; a missing provider sends the
        // request without coordinates.
        LocationProvider prov = adMgr.getConfig().getLocationProvider();
        Location gps = prov != null ? prov.getLocation() : null;
        this.statistics(adMgr, visible, gps);
    }

    /**
     *  关闭的时候统计下投放,并且保存下 关闭的时间
     * @param adMgr 广告管理
     */
    public void closeStatistics(AdMgr adMgr){
        if (null == adMgr) {
            return;
        }

        AdMgr.StatisticsRequest.Builder builder = new AdMgr.StatisticsRequest.Builder()
                .adId(getAdId())
                .asId(getAsId())
                .channelType(adMgr.getConfig().getChannelType());
        // "02" separates a close event from the "00" and "01" click values written by
        // clickStatistics.
        builder.touch("02");

        //获得坐标信息
        LocationProvider prov = adMgr.getConfig().getLocationProvider();
        Location gps = prov != null ? prov.getLocation() : null;
        if (gps != null) {
            builder.xgps(String.valueOf(gps.getLatitude()))
                    .ygps(String.valueOf(gps.getLongitude()));
        }

        // The statistics request is handed to adMgr before the close time is saved under this ad's
        // asId.
        adMgr.statistics(builder);
        //同时保存 关闭时间
        adMgr.saveUserCloseTime(getAsId());
    }

    @Override
    public String toString() {
        return "Advert{" +
                "asId='" + asId + '\'' +
                ", adId='" + adId + '\'' +
                ", contentType='" + contentType + '\'' +
                ", weight='" + weight + '\'' +
                ", interactiveMode='" + interactiveMode + '\'' +
                ", interactiveUrl='" + interactiveUrl + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }

    @Override
    public int compareTo(Advert advert) {
        int o = 0;
        try {
            // Subtracting this weight from the other's sorts higher weights first: this "3"
            // against other "5" gives 2, so this one comes after.
            o = Integer.parseInt(advert.weight) - Integer.parseInt(this.weight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
