/*
 * Handles the splash timer message: on what 0 it opens the home screen if a user is logged in, and
 * the signed-out screen otherwise, through the owning SplashActivity.
 */
package com.belrazo.binder.landingpage;

import android.os.Handler;
import android.os.Message;

import com.belrazo.binder.ApplicationDelegate;

/**
 * Handler of splash
 */
class SplashHandler extends Handler {
    final SplashActivity owner;

    SplashHandler(final SplashActivity owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (ApplicationDelegate.isLoggedIn()) {

                    owner.openMainActivity();

                } else {

                    owner.openSignedOutActivity();
                }
                break;
        }
        super.handleMessage(msg);
    }
}
