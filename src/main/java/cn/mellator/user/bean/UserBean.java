/*
 * Holds a user's name, email, short name and avatar path. All four go to and from JSON, but only
 * the name and avatar path travel through a Parcel. A UserBean sent through a Parcel therefore
 * arrives with emailName and shortName null, while a JSON round trip keeps them.
 */
package cn.mellator.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quamedex.bases.utils.DFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实体类
 * 不需要记录所有字段的信息 只需要和业务相关的字段即可
 */
public class UserBean implements Parcelable {
    private static final String TAG = "UserBean";
    /**
     * 用户名
     */
    private String userName;

    /**
     * 邮箱
     */
    private String emailName;

    /**
     * 短用户名
     */
    private String shortName;

    /**
     * 头像
     */
    private String userFacePath;


    public UserBean() {
    }

    /**
     * Reads userName and then userFacePath, the order writeToParcel writes them. emailName and
     * shortName are not read and stay null.
     */
    protected UserBean(Parcel in) {
        userName = in.readString();
        userFacePath = in.readString();
    }

    /**
     * 将基础数据转换成json数据
     *
     * @return JSONObject
     */
    public JSONObject convert2Json() {
        // The keys written here must match the ones json2Bean reads. The email goes under
        // "emailName", even though its setter is named setEmail.
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("userName", userName);
            userJson.put("userFacePath", userFacePath);
            userJson.put("emailName", emailName);
            userJson.put("shortName", shortName);
        } catch (JSONException e) {
            DFLog.e(TAG, e, "getUser");
            // A failed put drops the partial object; callers must handle a null result.
            return null;
        }
        return userJson;
    }

    /**
     * 将json数据转换成实体数据
     *
     * @param json json数据
     * @return UserBean
     */
    public static UserBean json2Bean(JSONObject json) {
        // Missing keys do not throw; optString returns its default instead. json must not be null.
        String userName = json.optString("userName");
        String userFacePath = json.optString("userFacePath");
        String emailName = json.optString("emailName");
        String shortName = json.optString("shortName");
        // Chained setters return the same instance, so the whole bean is built in one expression.
        return new UserBean().setUserName(userName)
                .setUserFacePath(userFacePath)
                .setEmail(emailName)
                .setShortName(shortName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only two fields are written. Adding a field here needs a matching read at the same
        // position in the Parcel constructor.
        dest.writeString(userName);
        dest.writeString(userFacePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a UserBean from a Parcel through the protected constructor.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    public String getUserName() {
        return userName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getEmailName() {
        return emailName;
    }

    public UserBean setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * Sets emailName; the matching getter is getEmailName.
     */
    public UserBean setEmail(String emailName) {
        this.emailName = emailName;
        return this;
    }

    public UserBean setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public String getUserFacePath() {
        return userFacePath;
    }

    public UserBean setUserFacePath(String userFacePath) {
        this.userFacePath = userFacePath;
        return this;
    }

    @Override
    public String toString() {
        // Includes all four fields, including the two that Parcel transfer drops.
        return "UserBean{" +
                "userName='" + userName + '\'' +
                ", userFacePath='" + userFacePath + '\'' +
                ", emailName='" + emailName + '\'' +
                ", shortName='" + shortName + '\'' +
                '}';
    }
}
