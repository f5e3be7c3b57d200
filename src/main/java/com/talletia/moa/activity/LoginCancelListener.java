/*
 * Dialog cancel listener that calls cancel(true) on the login task it was built with, so backing
 * out of the dialog requests cancellation of that login attempt.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {

    final LoginActivity.LoginTask task;

    LoginCancelListener(LoginActivity.LoginTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }

}
