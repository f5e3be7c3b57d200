/*
 * Concrete login screen built on AbstractLoginFragment, using its default layout. It attaches this
 * fragment as click listener to optional Google and Facebook buttons and answers an
 * upgrade-required notice with an alert. The lifecycle overrides only delegate to the superclass.
 */
package com.belrazo.binder.landingpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.util.MXAlertDialog;

public class LoginFragment extends AbstractLoginFragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
       super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupButtons(final View contentView) {
        final Button googleAccountBtn = (Button) contentView.findViewById(R.id.btn_google_account_login);
        if (googleAccountBtn != null) {
            googleAccountBtn.setOnClickListener(this);
        }

        final Button btnFacebookLogin = (Button) contentView.findViewById(R.id.btn_facebook_login);
        if (btnFacebookLogin != null) {
            btnFacebookLogin.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        view.getId();
        super.onClick(view);
    }

    @Override
    public void onUpgradeRequired() {
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Application_Need_Upgrade), null);
    }

    @Override
    public void onSsoOptionsLoaded(final BoardUserProfile profile) {
    }

    @Override
    public void onSsoOptionsFailed(final int errCode, final String errMessage) {
    }

    @Override
    public void onTokenRedirect(final String accessToken, final String refreshToken, final long expiresIn) {
    }

    @Override
    public void onAccessTokenFailed(final int errCode, final String errMessage) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
