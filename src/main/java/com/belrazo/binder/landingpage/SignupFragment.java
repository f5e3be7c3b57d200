/*
 * Concrete signup screen built on AbstractSignupFragment. It attaches this fragment to an optional
 * Facebook button and shows an alert when an upgrade is required. Its onClick has an empty body,
 * so clicks on views that use this fragment as listener are not passed to the parent handler,
 * while Done in the form fields still reaches the parent's onEditorAction.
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

public class SignupFragment extends AbstractSignupFragment {

    private static final String TAG = SignupFragment.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // handleArguments receives savedInstanceState, not getArguments, before the parent
        // inflates the layout.
        handleArguments(savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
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

    private void handleArguments(final Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_signup;
    }

    @Override
    protected void setupButtons(final View contentView) {
        final Button fbLoginBtn = (Button) contentView.findViewById(R.id.btn_facebook_login);
        if (fbLoginBtn != null) {
            fbLoginBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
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
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
        }
    }

}
