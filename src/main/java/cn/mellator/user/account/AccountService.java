/*
 * Hosts the account binder for the mainland region only. In an overseas region, onCreate stops and
 * disables this component and leaves its collaborators null, so any bind receives no binder.
 * Otherwise it creates the user manager and login model once and shares them with every
 * AccountBinder it returns.
 */
package cn.mellator.user.account;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import cn.mellator.user.util.RegionUtils;

import com.quamedex.bases.utils.DFLog;

public class AccountService extends Service {
    private static final String TAG = "AccountService";
    private ILoginServiceModel mLoginModel;
    private IUser mUserMgr;

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        boolean isOverseas = RegionUtils.isOverseasRegion(this);
        DFLog.d(TAG, "onCreate is overseas %s", isOverseas);
        if (isOverseas) {
            // Returning early leaves both fields null, which is what onBind checks.
            disableSelf();
            return;
        }
        this.mUserMgr = UserMgr.get(this, Region.MAINLAND);
        this.mLoginModel = new LoginServiceImpl(this, false, this.mUserMgr);
        this.mLoginModel.onCreate();
    }

    private void disableSelf() {
        stopSelf();
        ComponentName componentName = new ComponentName(this, AccountService.class);
        // DONT_KILL_APP keeps the app process alive; the disabled state persists until something
        // re-enables the component.
        getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        DFLog.i(TAG, "onBind " + intent);
        if (this.mUserMgr == null || this.mLoginModel == null) {
            return null;
        }
        // Each returned binder has its own listener list but shares the cache and login model.
        return new AccountBinder(this.mUserMgr, this.mLoginModel);
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        DFLog.i(TAG, "onUnbind");
        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        DFLog.i(TAG, "onDestroy");
        // The model is null when the service disabled itself in onCreate.
        if (this.mLoginModel != null) {
            this.mLoginModel.onDestroy();
        }
    }
}
