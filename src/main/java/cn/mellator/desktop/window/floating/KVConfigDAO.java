package cn.mellator.desktop.window.floating;

import android.content.Context;
import android.database.Cursor;

/**
 * Reads one value from a package's exported key-value provider.
 */
public final class KVConfigDAO {

    private KVConfigDAO() {}

    /**
     * The text in the first column of the first row, or null when the provider answers nothing.
     */
    public static String query(Context context, String pkg, String key) {
        Cursor cursor = context.getContentResolver().query(new KVConfigUri(pkg, key).queryUri(), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
