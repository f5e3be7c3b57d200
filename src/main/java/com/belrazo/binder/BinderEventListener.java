/*
 * Callbacks a BinderSession forwards to the host app: user state, push payloads, group status,
 * presence, network reachability, websocket connect and disconnect, and proxy authentication
 * failure.
 */
package com.belrazo.binder;

import android.os.Bundle;

import java.util.Map;

public interface BinderEventListener {

    public void onUserStateChanged(UserState state);
    public void onNotification(Bundle payload);
    public void onGroupStatusChanged();
    public void onPresenceChanged(Map<String, Boolean> presenceMap);
    public void onNetworkStateChanged(boolean connected);
    public void onWebSocketConnected();
    public void onWebSocketDisconnected();
    public void onProxyAuthFailed();
}
