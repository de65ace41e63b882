/*
 * Callback that ServiceInitBroadcast invokes with each received SERVICE_INIT intent.
 */
package cn.mellator.user.account.client;

import android.content.Intent;

interface ServiceInitListener {
    void onServiceInit(Intent intent);
}
