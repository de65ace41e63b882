package cn.mellator.desktop.window.floating;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

/**
 * The service a launcher binds to host this app's window on its desktop. It reads the view class
 * from its meta-data windowViews, makes the master (overlay permission) and the controller, and
 * hands the launcher a binder that drives the controller.
 */
public class FloatingWindowService extends Service {
    private static final String TAG = "FloatingWindowService";
    static final String META_WINDOW_VIEWS = "windowViews";

    private String mWindowViews;
    private IFloatingWindowMaster mMaster;
    private IFloatingWindowController mController;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Bundle metaData = getPackageManager().getServiceInfo(new ComponentName(this, getClass()), PackageManager.GET_META_DATA).metaData;
            mWindowViews = metaData == null ? null : metaData.getString(META_WINDOW_VIEWS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onCreate: " + e);
        }
        mMaster = new DefaultFloatingWindowMaster(this);
        mController = new DefaultFloatingWindowController(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (!mMaster.checkWindowPermission()) {
            mMaster.requestPermission();
        }
        return mBinder;
    }

    private final IFloatingWindowController.Stub mBinder = new IFloatingWindowController.Stub() {
        /**
         * The launcher names a view class only when its desktop window setting holds one
         * (WindowInfo's windowViewClassName is optional); otherwise windowViews decides.
         */
        @Override
        public void init(String windowViewImplName) throws RemoteException {
            mController.init(TextUtils.isEmpty(windowViewImplName) ? mWindowViews : windowViewImplName);
        }

        @Override
        public void show(int x, int y, int width, int height) throws RemoteException {
            mController.show(x, y, width, height);
        }

        @Override
        public void hide() throws RemoteException {
            mController.hide();
        }

        @Override
        public void destroy() throws RemoteException {
            mController.destroy();
        }

        @Override
        public void sizeChanged(int x, int y, int width, int height) throws RemoteException {
            mController.sizeChanged(x, y, width, height);
        }

        @Override
        public void locationChanged(int x, int y, int width, int height) throws RemoteException {
            mController.locationChanged(x, y, width, height);
        }

        @Override
        public void invalidateVisibleRegion(int left, int top, int right, int bottom) throws RemoteException {
            mController.invalidateVisibleRegion(left, top, right, bottom);
        }
    };
}
