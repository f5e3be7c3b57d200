/*
 * Shows the progress HUD over the LoginManager's activity, using the Logging_In text read from
 * that manager's context, whenever this runnable is run.
 */
package com.belrazo.binder.login;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.ProgressHud;

@SuppressWarnings("unused")
class LoginProgressRunnable implements Runnable {

    final LoginManager loginManager;

    LoginProgressRunnable(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void run() {
        ProgressHud.show(loginManager.activity, loginManager.context.getText(R.string.Logging_In), false);
    }
}
