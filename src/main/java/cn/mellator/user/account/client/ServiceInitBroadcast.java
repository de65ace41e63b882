/*
 * A process-wide singleton that registers a receiver for the SERVICE_INIT action and passes each
 * matching intent to a single listener. Only senders holding SERVICE_INIT_PERMISSION are
 * delivered. broadcastServiceInit sends the same action, tagged with this app's package name.
 * Adding a listener replaces the previous one, and removing it drops deliveries silently.
 */
package cn.mellator.user.account.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quamedex.bases.utils.DFLog;

public class ServiceInitBroadcast {

    public static final String TAG = "ServiceInitBroadcast";

    public static final String SERVICE_INIT = "cn.mellator.account.SERVICE_INIT";

    /**
     * Signature-level permission a sender must hold for its SERVICE_INIT to be received.
     */
    public static final String SERVICE_INIT_PERMISSION = "cn.mellator.account.permission.SERVICE_INIT";

    private Context mContext;

    /**
     * Volatile so that the double-checked locking in get() publishes a fully built instance.
     */
    private static volatile ServiceInitBroadcast INSTANCE;

    private ServiceInitListener mServiceInitListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            DFLog.d(TAG, "onReceive %s", intent.getAction());

            // The action is checked again even though the filter only matches SERVICE_INIT.
            if (TextUtils.equals(intent.getAction(), SERVICE_INIT)) {
                if (mServiceInitListener != null) {
                    mServiceInitListener.onServiceInit(intent);
                }
            }
        }
    };

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static ServiceInitBroadcast get(Context context) {
        if (INSTANCE == null) {
            synchronized (ServiceInitBroadcast.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServiceInitBroadcast(context);
                }
            }
        }
        return INSTANCE;
    }

    public void addInitListener(ServiceInitListener listener) {
        this.mServiceInitListener = listener;
    }


    public void removeInitListener() {
        this.mServiceInitListener = null;
    }

    /**
     * Registration happens in the constructor, so each instance created holds its own receiver
     * registration.
     */
    public ServiceInitBroadcast(Context context) {
        mContext = context;
        mContext.registerReceiver(mReceiver, new IntentFilter(SERVICE_INIT), SERVICE_INIT_PERMISSION, null);
    }

    public void broadcastServiceInit() {
        DFLog.d(TAG, "broadcastServiceInit");
        Intent intent = new Intent(SERVICE_INIT);
        // The "packageName" extra tells receivers which app sent the broadcast.
        intent.putExtra("packageName", mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
