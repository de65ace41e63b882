/*
 * Android service for the overseas account system: on creation it checks the device region and,
 * outside the overseas region, stops itself and disables its own component. Otherwise it fetches
 * the overseas user manager singleton, builds a login model around it and starts that model.
 * Binding hands out an AccountBinder wrapping both objects, but only once onCreate has set them
 * up. onDestroy forwards destruction to the login model.
 */
package cn.mellator.user.account;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import cn.mellator.user.util.RegionUtils;

import com.quamedex.bases.utils.DFLog;

/**
 * @description 海外账号系统服务端
 * <br>
 */
public class OsAccountService extends Service {
    private static final String TAG = "OsAccountService";
    private IUser mUserMgr;
    private ILoginServiceModel mLoginModel;

    @Override
    public void onCreate() {
        super.onCreate();
        boolean osRegion = RegionUtils.isOverseasRegion(this);
        DFLog.d(TAG, "onCreate is overseas %s", osRegion);
        if (!osRegion) {
            // Returning here leaves both fields null, so onBind returns null to any client.
            disableSelf();
            return;
        }
        mUserMgr = UserMgr.get(this, Region.OVERSEAS);
        mLoginModel = new LoginServiceImpl(this, true, mUserMgr);
        mLoginModel.onCreate();
    }

    // 禁用组件
    private void disableSelf() {
        stopSelf();
        ComponentName componentName = new ComponentName(this, OsAccountService.class);
        // DONT_KILL_APP keeps the running process alive while the component is disabled; a
        // disabled component is no longer started by the system.
        getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind " + intent);
        if (mUserMgr == null || mLoginModel == null) {
            return null;
        }
        return new AccountBinder(mUserMgr, mLoginModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DFLog.d(TAG, "onDestroy");
        if (mLoginModel != null) {
            mLoginModel.onDestroy();
        }
    }
}
