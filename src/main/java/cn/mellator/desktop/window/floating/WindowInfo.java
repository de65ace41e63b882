/*
 * Holds five string parameters that describe a floating window and carries them in two forms: as a
 * Parcelable, and as a JSON string through toJson and fromJson. Values are set through the nested
 * Builder or by unparceling, and the class offers no setters. Equality and hashing use only the
 * package name, app type and view class name, ignoring identifier and windowName.
 */
package cn.mellator.desktop.window.floating;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public class WindowInfo implements Parcelable {//悬浮窗参数
    private String appType;
    private String identifier;
    private String windowName;
    private String packageName;
    private String windowViewClassName;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value into the wrong field.
     */
    protected WindowInfo(Parcel in) {
        appType = in.readString();
        identifier = in.readString();
        windowName = in.readString();
        packageName = in.readString();
        windowViewClassName = in.readString();
    }

    public WindowInfo() {
    }

    /**
     * The platform calls this to rebuild instances from a Parcel; it delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<WindowInfo> CREATOR = new Creator<WindowInfo>() {
        @Override
        public WindowInfo createFromParcel(Parcel in) {
            return new WindowInfo(in);
        }

        @Override
        public WindowInfo[] newArray(int size) {
            return new WindowInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appType);
        dest.writeString(identifier);
        dest.writeString(windowName);
        dest.writeString(packageName);
        dest.writeString(windowViewClassName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a WindowInfo,
        // even with matching fields.
        if (o == null || getClass() != o.getClass()) return false;

        WindowInfo that = (WindowInfo) o;
        // TextUtils.equals treats two nulls as equal, so two infos that both lack a package name
        // pass this check.
        if (!TextUtils.equals(packageName, that.packageName)) {//是否在同一个包名
            return false;
        }
        if (!TextUtils.equals(appType, that.appType)) {
            return false;
        }//appType是否相同
        // identifier not equals but Window.class name equals.
        return TextUtils.equals(windowViewClassName, that.windowViewClassName);
    }

    /**
     * Adding a field to equals means adding it here too, or equal objects could hash differently
     * and HashMap or HashSet lookups would miss.
     */
    @Override
    public int hashCode() {
        // The same three fields as equals.
        return Objects.hash(packageName, appType, windowViewClassName);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WindowInfo{");
        sb.append("appType='").append(appType).append('\'');
        sb.append(", identifier='").append(identifier).append('\'');
        sb.append(", windowName='").append(windowName).append('\'');
        sb.append(", packageName='").append(packageName).append('\'');
        sb.append(", windowViewClassName='").append(windowViewClassName).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * After build() returns, every setter throws IllegalStateException, because build hands out
     * the builder's own instance and later changes would alter it; calling build again returns
     * that same instance.
     */
    public static class Builder {//建造者模式创建WindowInfo
        private WindowInfo info;
        private boolean alreadyBuild;

        /**
         * The app type is the only value required up front; the other fields stay null unless
         * their setters are called.
         */
        public Builder(String appType) {
            info = new WindowInfo();
            checkBuild();
            info.appType = appType;
        }

        public Builder identifier(String id) {
            checkBuild();
            info.identifier = id;
            return this;
        }

        public Builder windowName(String name) {
            checkBuild();
            info.windowName = name;
            return this;
        }

        public Builder packageName(String pkgName) {
            checkBuild();
            info.packageName = pkgName;
            return this;
        }

        public Builder windowViewClassName(String name) {
            checkBuild();
            info.windowViewClassName = name;
            return this;
        }

        public WindowInfo build() {
            alreadyBuild = true;
            return info;
        }

        private void checkBuild() {
            if (alreadyBuild) {
                throw new IllegalStateException("can not change." + "This builder is already call build().");
            }
        }
    }

    public String getAppType() {
        return appType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getWindowName() {
        return windowName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getWindowViewClassName() {
        return windowViewClassName;
    }

    /**
     * Null fields are left out, because JSONObject.put with a null value removes the key; a
     * JSONException is only logged, so a JSON string is returned in either case.
     */
    public String toJson() {//获取WindowInfo的JSON对象
        JSONObject json = new JSONObject();
        try {
            json.put("appType", appType);
            json.put("identifier", identifier);
            json.put("windowName", windowName);
            json.put("packageName", packageName);
            json.put("windowViewClassName", windowViewClassName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns null when the text is not valid JSON or when appType, identifier, packageName or
     * windowName is missing, because getString throws for absent keys; only windowViewClassName
     * may be absent, and then it becomes null. For example, toJson of an info whose identifier is
     * null omits that key, so passing its output here yields null.
     */
    public static WindowInfo fromJson(String json) {//将JSON对象转成WindowInfo对象
        try {
            JSONObject object = new JSONObject(json);
            return new Builder(object.getString("appType"))
                    .identifier(object.getString("identifier"))
                    .packageName(object.getString("packageName"))
                    .windowViewClassName(object.optString("windowViewClassName", null))
                    .windowName(object.getString("windowName"))
                    .build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
