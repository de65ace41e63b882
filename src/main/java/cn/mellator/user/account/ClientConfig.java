/*
 * Holds account settings (domain names, an external-storage read flag, login page ad ids, an
 * AdMgr, excluded config keys and a region) that are set once through the nested Builder. Callers
 * chain Builder setters and then call create(), which hands the builder to the constructor to copy
 * its fields. Later setter calls on the builder leave an existing config unchanged, except for the
 * keys list, which both objects share by reference.
 */
package cn.mellator.user.account;

import com.quamedex.bases.ad.AdMgr;

import java.util.LinkedList;
import java.util.List;

public class ClientConfig {
    private final String mDomainName;
    private final String mOsDomainName;
    private final boolean mReadEnable;
    private String mLoginPageAdId;
    private String mOsLoginPageAdId;
    private AdMgr mAdMgr;
    /**
     * Null unless excludeConfigKey was called before create; otherwise this is the same list
     * object the builder holds.
     */
    private List<String> keys;
    private int mRegion;

    /**
     * Kept only so getBuilder can return the builder that produced this config.
     */
    private Builder mBuilder;

    /**
     * Fields the caller never set keep the builder defaults: reading enabled, region -1 and the
     * preset ad ids.
     */
    public ClientConfig(Builder builder) {
        this.mBuilder = builder;
        this.mDomainName = builder.domainName;
        this.mOsDomainName = builder.osDomainName;
        this.mReadEnable = builder.readEnable;
        this.mLoginPageAdId = builder.loginPageAdId;
        this.mOsLoginPageAdId = builder.osLoginPageAdId;
        this.mAdMgr = builder.mAdMgr;
        this.keys = builder.keys;
        this.mRegion = builder.mRegion;
    }

    public String getDomainName() {
        return mDomainName;
    }

    public String getOsDomainName() {
        return mOsDomainName;
    }

    /**
     * Returns null when no key was excluded, so callers must check before iterating.
     */
    public List<String> getExcludeConfigKey() {
        return keys;
    }

    /**
     * Returns the same flag as isReadEnable.
     */
    public boolean getReadExternalStorageConfigEnable() {
        return mReadEnable;
    }

    public String getLoginPageAdId() {
        return mLoginPageAdId;
    }

    public String getOsLoginPageAdId() {
        return mOsLoginPageAdId;
    }

    public AdMgr getAdMgr() {
        return mAdMgr;
    }

    public int getRegion() {
        return mRegion;
    }

    public boolean isReadEnable() {
        return mReadEnable;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public static class Builder {
        private String domainName, osDomainName;
        private boolean readEnable = true;
        private List<String> keys;
        private String loginPageAdId = "ZHTX001";
        private String osLoginPageAdId = "OVZHTX001";
        private AdMgr mAdMgr;

        /**
         * -1 stands for no region chosen, because setVersionRegion was never called.
         */
        private int mRegion = -1;

        public Builder setVersionRegion(int region) {
            this.mRegion = region;
            return this;
        }

        public Builder setDomainName(String domainName) {
            this.domainName = domainName;
            return this;
        }

        public Builder setOsDomainName(String osDomainName) {
            this.osDomainName = osDomainName;
            return this;
        }

        public Builder setLoginPageAdId(String adId) {
            this.loginPageAdId = adId;
            return this;
        }

        public Builder setOsLoginPageAdId(String adId) {
            this.osLoginPageAdId = adId;
            return this;
        }

        public Builder setAdMgr(AdMgr adMgr) {
            this.mAdMgr = adMgr;
            return this;
        }


        public Builder readExternalStorageConfigEnable(boolean readEnable) {
            this.readEnable = readEnable;
            return this;
        }

        /**
         * Creates the list on the first call. Repeated keys are stored again in call order, and a
         * null key is added as-is.
         */
        public Builder excludeConfigKey(String key) {
            if (null == keys) {
                keys = new LinkedList<>();
            }

            keys.add(key);
            return this;
        }

        /**
         * Each call builds a new config. Once keys exists, every config built from this builder
         * sees later additions to it.
         */
        public ClientConfig create() {
            return new ClientConfig(this);
        }
    }
}
