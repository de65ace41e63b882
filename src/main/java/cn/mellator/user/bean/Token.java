/*
 * Keeps an access token, a refresh token, a lifetime and an issue time, and moves them to and from
 * JSON and a Parcel. isValid compares expireTime + tokenTime with the current time in seconds and
 * demands more than an hour of remaining life. The Parcel constructor must read fields in the
 * order writeToParcel writes them: refreshToken, token, tokenTime, expireTime. Changing one side
 * alone would mix up the values.
 */
package cn.mellator.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quamedex.bases.utils.DFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tokens类
 */
public class Token implements Parcelable {
    private static final String TAG = "Token";

    /**
     * refresh token
     */
    private String refreshToken;

    /**
     * 访问的token
     */
    private String token;

    /**
     * token有效时长
     */

    private int expireTime;

    /**
     * token生成时间
     */
    private long tokenTime;


    public Token() {

    }

    /**
     * The read order matches writeToParcel; tokenTime (long) is read before expireTime (int).
     */
    protected Token(Parcel in) {
        refreshToken = in.readString();
        token = in.readString();
        tokenTime = in.readLong();
        expireTime = in.readInt();
    }

    /**
     * 会判定token有效期，token有效期至少在一个小时以上才可使用，否则需要重新拉取最新的token，避免一直到过期后才重新拉取
     *
     * @param systemMillis 当前时间毫秒，为0时取系统时间
     * @return true 有效
     */
    public boolean isValid(long systemMillis) {
        // Logs the same two numbers that the next line compares.
        DFLog.d(TAG, "token有效期到 %s 当前时间 %s", (expireTime + tokenTime), ((systemMillis == 0 ? System.currentTimeMillis() : systemMillis) / 1000 + 3600 /*一小时*/));
        // Example: tokenTime 1000000, expireTime 7200, systemMillis 1000000000 gives 1007200 >
        // 1000000 + 3600 = 1003600, which is true. With expireTime 3600 the sides are equal and
        // the result is false, so exactly one hour left already counts as invalid. Passing 0 uses
        // System.currentTimeMillis(). The int + long sum is computed as a long.
        return (expireTime + tokenTime) > ((systemMillis == 0 ? System.currentTimeMillis() : systemMillis) / 1000 + 3600 /*一小时*/);
    }

    /**
     * 将数据源转换成json
     *
     * @return JSONObject
     */
    public JSONObject convert2Json() {
        // The object is created outside the try. A put failure still returns null, and the caller
        // must handle that.
        JSONObject tokenJson = new JSONObject();
        try {
            tokenJson.put("refreshToken", refreshToken);
            tokenJson.put("token", token);
            tokenJson.put("expireTime", expireTime);
            tokenJson.put("tokenTime", tokenTime);
        } catch (JSONException e) {
            DFLog.e(TAG, e, "convert2Json");
            return null;
        }
        return tokenJson;
    }

    /**
     * json转换成具体的数据实体
     *
     * @param json json数据
     * @return Token
     */
    public static Token json2Bean(JSONObject json) {
        // Missing keys do not throw: optInt and optLong give 0. A token parsed without times
        // therefore fails isValid at the current system time. json itself must not be null.
        String refreshToken = json.optString("refreshToken");
        String token = json.optString("token");
        int expireTime = json.optInt("expireTime");
        long tokenTime = json.optLong("tokenTime");
        return new Token()
                .setRefreshToken(refreshToken)
                .setToken(token)
                .setExpireTime(expireTime)
                .setTokenTime(tokenTime);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(refreshToken);
        dest.writeString(token);
        dest.writeLong(tokenTime);
        dest.writeInt(expireTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a Token from a Parcel through the protected constructor.
     */
    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };

    public String getToken() {
        return token;
    }

    /**
     * Setters return this so that json2Bean can chain them.
     */
    public Token setToken(String token) {
        this.token = token;
        return this;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Token setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public Token setExpireTime(int expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public Token setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
        return this;
    }

    @Override
    public String toString() {
        return "Token{" +
                "refreshToken='" + refreshToken + '\'' +
                ", token='" + token + '\'' +
                ", expireTime=" + expireTime +
                ", tokenTime=" + tokenTime +
                '}';
    }
}
