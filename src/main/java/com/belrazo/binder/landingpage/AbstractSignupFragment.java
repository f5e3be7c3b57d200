/*
 * Turns the login screen into a signup form. It swaps in the signup layout and replaces the base
 * view binding with four text fields, a signup button and a policy text whose links can be tapped.
 * The signup button and Done on any field both run doSignup, which checks network reachability,
 * trims and validates the input, lower-cases the email, shows a HUD and calls register on the
 * LoginManager created by the base class. The register and login callbacks are overridden so each
 * of them dismisses the HUD before forwarding the user or showing an error, and clicks on other
 * views go to the base handler.
 */
package com.belrazo.binder.landingpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorAlerts;
import com.belrazo.binder.R;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.anim.FlipperAnimations;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;

public abstract class AbstractSignupFragment extends AbstractLoginFragment {

    private TextView policyText;
    private EditText firstNameEdit = null;
    private EditText lastNameEdit = null;
    private EditText signupEmailEdit = null;
    private EditText signupPasswordEdit = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_signup;
    }

    @Override
    protected void bindViews(final View contentView) {
        final Button signupBtn = (Button) contentView.findViewById(R.id.btn_signup);
        signupBtn.setOnClickListener(this);

        firstNameEdit = (EditText) contentView.findViewById(R.id.edit_firstname);
        lastNameEdit = (EditText) contentView.findViewById(R.id.edit_lastname);
        signupEmailEdit = (EditText) contentView.findViewById(R.id.edit_email);
        signupPasswordEdit = (EditText) contentView.findViewById(R.id.edit_password);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            firstNameEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            lastNameEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            signupEmailEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            signupPasswordEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        firstNameEdit.setOnEditorActionListener(this);
        lastNameEdit.setOnEditorActionListener(this);
        signupEmailEdit.setOnEditorActionListener(this);
        signupPasswordEdit.setOnEditorActionListener(this);

        policyText = (TextView) contentView.findViewById(R.id.tv_policy);
        // The policy string is formatted with SDKConstant.BOARD_DOMAIN_URL and parsed as HTML.
        // LinkMovementMethod is what makes its links respond to taps.
        policyText.setText(Html.fromHtml(getString(R.string.By_clicking_Sign_Up_I_agree_to_the_Terms_of_Service_and_Privacy_Policy, SDKConstant.BOARD_DOMAIN_URL)));
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        final ImageButton btnBack = (ImageButton) contentView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doSignup();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onClick(final View view) {
        final int viewId = view.getId();
        if (R.id.btn_signup == viewId) {
            doSignup();
        } else if(R.id.btn_back == viewId) {
            goBack();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Repeats the base goBack, which is private and so cannot be called from this class.
     */
    private void goBack() {
        final Activity activity = super.getActivity();
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);

        if (flipper != null) {
            UiUtils.hideKeyboard(getActivity(), flipper);
            FlipperAnimations.animate(flipper, FlipperAnimations.Direction.LEFT_RIGHT, 0, 200L);
        }
    }

    @SuppressLint("DefaultLocale")
    private void doSignup() {
        UiUtils.hideKeyboard(getActivity(), getView());
        // Reachability is checked before reading any field, so without a network only a toast
        // appears and no field gets focus.
        if (! ApplicationDelegate.getSdk().isNetworkReachable()) {
            ActivityUtils.showToast(getActivity(), getString(R.string.Network_connectivity_is_required_to_complete_the_task));
            return;
        }

        // Values are trimmed, so a field holding only spaces counts as empty; the password is
        // trimmed as well before it is sent.
        String firstName = firstNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();
        String email = signupEmailEdit.getText().toString().trim();
        String password = signupPasswordEdit.getText().toString().trim();

        // Fields are checked in on-screen order, and the first empty one gets focus.
        if (TextUtils.isEmpty(firstName)) {
            firstNameEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(lastName)) {
            lastNameEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            signupEmailEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            signupPasswordEdit.requestFocus();
            return;
        }
        // An email that BinderHelper rejects ends the call silently, with no focus change and no
        // message.
        if (!BinderHelper.isValidEmail((CharSequence) email)) {
            return;
        }

        email = email.toLowerCase();
        // The HUD is shown before register, and each register and login callback below dismisses
        // it.
        ProgressHud.show(getActivity(), getString(R.string.Signing_Up));
        // The argument order is email, first name, last name, password.
        loginManager.register(email, firstName, lastName, password);
    }

    @Override
    public void onRegisterSucceeded() {
        Logger.logDebug("Signup", "onUserRegisterSuccess");
        ProgressHud.dismissAndRestoreOrientation();
        SignedOutActivity.launchForFirstUser(getActivity());
    }

    @Override
    public void onRegisterFailed(final int errorCode, final String errorMessage) {
        Logger.logDebug("Signup", "onUserRegisterFailed errorCode=" + errorCode + " message=" + errorMessage);
        ProgressHud.dismissAndRestoreOrientation();
        ErrorAlerts.showSignUpError(getActivity(), errorCode);

    }

    @Override
    public void onLoginSucceeded() {
        Logger.logDebug("Signup", "onUserLoginSuccess");
        ProgressHud.dismissAndRestoreOrientation();
        SignedOutActivity.launchForFirstUser(getActivity());
    }

    @Override
    public void onTokenRedirect(final String accessToken, final String refreshToken, final long expiresIn) {
    }

    @Override
    public void onAccessTokenFailed(final int errCode, final String errMessage) {
    }


    @Override
    public void onLoginFailed2(final int errorCode, final String errorMessage) {
        Logger.logDebug("Signup", "onUserLoginFailed errorCode=" + errorCode + " message=" + errorMessage);
        if (ApplicationDelegate.isLoggedIn()) {
            ProgressHud.dismissAndRestoreOrientation();
            SignedOutActivity.launchForFirstUser(getActivity());
        } else {
            ProgressHud.dismissAndRestoreOrientation();
            ErrorAlerts.showLogInError(getActivity(), errorCode);
        }
    }

}
