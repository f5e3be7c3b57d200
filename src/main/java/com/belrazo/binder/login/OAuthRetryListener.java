package com.belrazo.binder.login;

import com.belrazo.binder.util.MXAlertDialog;

/**
 * Callback for the OAuth failure alert: confirming reloads the fragment's login page, and
 * dismissing does nothing.
 */
class OAuthRetryListener implements MXAlertDialog.PositiveCallback {

    final OAuthLoginFragment fragment;

    OAuthRetryListener(OAuthLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onConfirm() {
        fragment.loadLoginPage();
    }
}
