/*
 * Callback that receives the Connection once the client has connected to the service.
 */
package com.quamedex.messenger.client;

public interface IServiceConnectCallback {

    void onConnectSuccess(Connection connection);
}
