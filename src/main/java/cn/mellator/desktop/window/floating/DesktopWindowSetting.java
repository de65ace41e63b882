/*
 * Lets callers read the default home app's desktop window setting and theme flag, and watch both
 * for changes. startListening registers two ContentObservers on KVConfigUri query URIs of that
 * home app; each change re-queries the notified URI and hands the first column of the first row to
 * its own listener list, parsed as WindowInfo or as a boolean. Listeners may be registered before
 * or after startListening, but hear of changes only while observers are registered, which
 * stopListen ends.
 */
package cn.mellator.desktop.window.floating;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * desktop window setting
 * more detail usage see the {@link WindowInfo}
 *
 */
public class DesktopWindowSetting {
    private static final String TAG = DesktopWindowSetting.class.getSimpleName();

    private static final String KEY_IS_CURRENT_USED_THEME_INSTANCE_DESKTOP_WINDOW = "isCurrentUsedThemeInstanceDesktopWindow";

    private Context mContext;
    /**
     * Set only by startListening and kept so stopListen can unregister it; the theme observer
     * field works the same way.
     */
    private ContentObserver mWindowSettingObserver;
    /**
     * Created on first registration; CopyOnWriteArrayList lets an observer's loop run undisturbed
     * when listeners are added or removed meanwhile.
     */
    private List<WindowChangedListener> mListeners;
    private DesktopWindowInfoQuery mDesktopWindowInfoQuery;

    private List<DesktopWindowThemeChangedListener> mDesktopWindowThemeListeners;
    private ContentObserver mDesktopWindowThemeObserver;

    /**
     * construct a DesktopWindowSetting
     * @param context context
     */
    public DesktopWindowSetting(Context context) {
        mContext = context.getApplicationContext();
        mDesktopWindowInfoQuery = new DesktopWindowInfoQuery(mContext);
    }

    /**
     *
     * @return current default launcher window info
     */
    public WindowInfo queryDesktopWindowInfoByDefaultLauncher() {
        return mDesktopWindowInfoQuery.queryDesktopWindowInfoByDefaultLauncher();
    }

    /**
     * whether the theme used by current ui provider belongs desktop window theme.
     * @return true: whether the theme used by current ui provider belongs desktop window theme.
     *         false: not belongs.
     */
    public boolean whetherThemeUsedByCurrentDefaultLauncherBelongsDesktopWindow() {
        String defaultHome = DesktopWindowInfoQuery.getDefaultHome(mContext);
        if (TextUtils.isEmpty(defaultHome)) {
            return false;
        }
        // Same checks as DesktopWindowInfoQuery: no home app, or no desktop window service in it,
        // gives false.
        List<ResolveInfo> resolveInfos = mDesktopWindowInfoQuery.queryDesktopWindowServiceApp(defaultHome);
        if (resolveInfos == null || resolveInfos.size() == 0) {
            return false;
        }
        // parseBoolean is true only for "true" in any case, so a null or other result gives false.
        String result = KVConfigDAO.query(mContext, defaultHome, KEY_IS_CURRENT_USED_THEME_INSTANCE_DESKTOP_WINDOW);
        return Boolean.parseBoolean(result);
    }

    private ContentObserver getWindowSettingObserver() {
        // No Handler is passed, so onChange is not posted anywhere and listeners run on the thread
        // that delivers the notification.
        return new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.e(TAG, "onChange: " + "selfChange = " + selfChange + ", uri = " + uri);

                if (mListeners != null) {
                    // Re-reads the changed value from the notified URI; listeners are called only
                    // when the cursor has a row, and the cursor is closed in both cases.
                    Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            WindowInfo info = WindowInfo.fromJson(cursor.getString(0));
                            for (WindowChangedListener listener : mListeners) {
                                listener.onChanged(info);
                            }
                        }
                        cursor.close();
                    }
                }
            }
        };
    }

    private ContentObserver getDesktopWindowThemeObserver() {
        return new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.e(TAG, "onChange: " + "selfChange = " + selfChange + ", uri = " + uri);
                if (mDesktopWindowThemeListeners != null) {
                    Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            String result = cursor.getString(0);
                            for (DesktopWindowThemeChangedListener listener : mDesktopWindowThemeListeners) {
                                // Each listener gets the parsed value, false when the column is
                                // null or not "true".
                                listener.onChanged(Boolean.parseBoolean(result));
                            }
                        }
                        cursor.close();
                    }
                }
            }
        };
    }

    /**
     * register window change listener
     * @param listener desktop window setting changed listener={@link WindowChangedListener}
     */
    public void registerWindowChangedListener(WindowChangedListener listener) {
        if (mListeners == null) {
            mListeners = new CopyOnWriteArrayList<>();
        }
        // Registering the same listener twice has no effect, so it is notified once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * unregister window change listener
     * @param listener desktop window setting changed listener={@link WindowChangedListener}
     */
    public void unregisterWindowChangedListener(WindowChangedListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * register theme change listener
     * @param listener the theme change listener={@link DesktopWindowThemeChangedListener}
     */
    public void registerDesktopWindowThemeChangedListener(DesktopWindowThemeChangedListener listener) {
        if (mDesktopWindowThemeListeners == null) {
            mDesktopWindowThemeListeners = new CopyOnWriteArrayList<>();
        }
        if (!mDesktopWindowThemeListeners.contains(listener)) {
            mDesktopWindowThemeListeners.add(listener);
        }
    }

    /**
     * unregister theme change listener
     * @param listener the theme change listener={@link DesktopWindowThemeChangedListener}
     */
    public void unregisterDesktopWindowThemeChangedListener(DesktopWindowThemeChangedListener listener) {
        if (mDesktopWindowThemeListeners != null) {
            mDesktopWindowThemeListeners.remove(listener);
        }
    }

    /**
     * start listen desktop window setting change and desktop window theme change
     */
    public void startListening() {
        // Removes any earlier observers first, so repeated calls do not stack registrations.
        stopListen();

        String currentDefaultLauncherPkg = DesktopWindowInfoQuery.getDefaultHome(mContext);
        // With no desktop window service in the current home app nothing is registered, and since
        // old observers were already removed, no changes are delivered.
        if (!mDesktopWindowInfoQuery.isDesktopWindowServiceExistInCurrentDefaultLauncher(currentDefaultLauncherPkg)) {
            Log.e("DesktopWindowSetting", "startListening : current default launcher("+currentDefaultLauncherPkg+") is not exist desktop window service.");
            return;
        }

        try {
            // notifyForDescendants is true, so changes to URIs below each query URI are delivered
            // too; each observer is stored in its field as it is registered. If the first
            // registration throws, the second is skipped.
            mContext.getContentResolver().registerContentObserver(
                    new KVConfigUri(currentDefaultLauncherPkg, DesktopWindowInfoQuery.KEY_DESKTOP_WINDOW_SETTING).queryUri(), true, mWindowSettingObserver = getWindowSettingObserver());

            mContext.getContentResolver().registerContentObserver(
                    new KVConfigUri(currentDefaultLauncherPkg, KEY_IS_CURRENT_USED_THEME_INSTANCE_DESKTOP_WINDOW).queryUri(), true, mDesktopWindowThemeObserver = getDesktopWindowThemeObserver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop listen desktop window setting change and desktop window theme change
     */
    public void stopListen() {
        // Does nothing for observers never registered or already removed, since both fields are
        // null then.
        if (mWindowSettingObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mWindowSettingObserver);
            mWindowSettingObserver = null;
        }
        if (mDesktopWindowThemeObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mDesktopWindowThemeObserver);
            mDesktopWindowThemeObserver = null;
        }
    }
}
