/*
 * Gives process-wide access to a receiver that listens for the SERVICE_INIT action and hands each
 * matching intent to one listener. get() builds the shared instance lazily with double-checked
 * locking on a volatile field, and only the first caller's Context is kept. broadcastServiceInit
 * sends the same action, tagged with this app's package name.
 */
package cn.mellator.user.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quamedex.bases.utils.DFLog;

public class ServiceInitBroadcast {
    public static final String SERVICE_INIT = "cn.mellator.account.SERVICE_INIT";
    /** Signature-level permission a sender must hold for its SERVICE_INIT to be received. */
    public static final String SERVICE_INIT_PERMISSION = "cn.mellator.account.permission.SERVICE_INIT";
    public static final String TAG = "ServiceInitBroadcast";
    private Context mContext;
    private static volatile ServiceInitBroadcast INSTANCE;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DFLog.d(TAG, "onReceive %s", intent.getAction());
            // The filter already limits delivery to SERVICE_INIT, and this check repeats that rule
            // inside the callback.
            if (TextUtils.equals(intent.getAction(), SERVICE_INIT)) {
                // A broadcast that arrives before any listener is set is dropped, not queued.
                if (mServiceInitListener != null) {
                    mServiceInitListener.onServiceInit(intent);
                }
            }
        }
    };
    private ServiceInitListener mServiceInitListener;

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

    /**
     * Holds one listener only, so each call replaces the one before it.
     */
    public void addInitListener(ServiceInitListener listener) {
        mServiceInitListener = listener;
    }


    public ServiceInitBroadcast(Context context) {
        mContext = context;
        // Registers on construction, so every instance built with the public constructor adds
        // another receiver. Only senders holding SERVICE_INIT_PERMISSION reach it.
        mContext.registerReceiver(mReceiver, new IntentFilter(SERVICE_INIT), SERVICE_INIT_PERMISSION, null);
    }

    public void broadcastServiceInit() {
        DFLog.d(TAG, "broadcastServiceInit");
        Intent intent = new Intent(SERVICE_INIT);
        // Carries the sender's package name under "packageName" so that receivers can tell which
        // app announced itself.
        intent.putExtra("packageName", mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

}
