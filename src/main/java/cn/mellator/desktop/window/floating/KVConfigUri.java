package cn.mellator.desktop.window.floating;

import android.net.Uri;

/**
 * Address of one key in a package's exported key-value provider:
 * content://&lt;pkg&gt;.ExportedProvider/&lt;key&gt;.
 */
public class KVConfigUri {
    private final String mPkg;
    private final String mKey;

    public KVConfigUri(String pkg, String key) {
        mPkg = pkg;
        mKey = key;
    }

    public Uri queryUri() {
        return new Uri.Builder().scheme("content")
                .authority(ExportedProviderAuthorityCreator.create(mPkg))
                .appendPath(mKey)
                .build();
    }
}
