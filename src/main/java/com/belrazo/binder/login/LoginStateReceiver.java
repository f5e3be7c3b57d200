/*
 * Forwards user-state broadcasts to its LoginManager. A none state calls onReset unless a logout
 * is under way. An online state logs and calls onLoginSucceeded unless a login is under way. Every
 * other action, including offline, is ignored.
 */
package com.belrazo.binder.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.util.Logger;

@SuppressWarnings("unused")
class LoginStateReceiver extends BroadcastReceiver {

    final LoginManager loginManager;

    LoginStateReceiver(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.belrazo.binder.service.user_state_none".equals(action)) {
            if (!loginManager.logoutInProgress) {
                loginManager.onReset();
            }
        } else if (!"com.belrazo.binder.service.user_state_offline".equals(action)
                && "com.belrazo.binder.service.user_state_online".equals(action)) {
            Logger.logDebug(LoginManager.TAG, "MXSdkLoginManager state ONLINE");
            if (!loginManager.loginInProgress) {
                loginManager.onLoginSucceeded();
            }
        }
    }
}
