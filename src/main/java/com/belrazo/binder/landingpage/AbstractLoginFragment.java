/*
 * Provides the shared email and password login screen. onCreate obtains a LoginManager from the
 * SDK and registers this fragment as its listener. onViewCreated binds the fields and buttons,
 * then passes the same root view to the subclass through setupButtons. Button clicks and the
 * keyboard Done action both lead to doLogin, which checks the fields and either forwards a user
 * who is already logged in or starts a login and acts on its immediate result code. Later outcomes
 * arrive through the LoginListener callbacks, and onDestroy cleans up and drops the manager.
 */
package com.belrazo.binder.landingpage;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorAlerts;
import com.belrazo.binder.R;
import com.belrazo.binder.SdkState;
import com.belrazo.binder.anim.FlipperAnimations;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.LoginListener;
import com.belrazo.binder.board.LoginManager;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;

import java.net.URL;

public abstract class AbstractLoginFragment extends BaseDialogHostFragment implements View.OnClickListener, TextView.OnEditorActionListener, LoginListener {
    private Button loginButton = null;
    protected EditText emailEdit = null;
    protected EditText passwordEdit = null;

    /**
     * Set in onCreate and nulled in onDestroy; doLogin calls it without a null check, so a login
     * can only be started between those two lifecycle points.
     */
    protected LoginManager loginManager = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = ApplicationDelegate.getSdk().createLoginManager();
        // Registering this fragment as listener is what routes the register, login and token
        // callbacks below back to this class.
        loginManager.setListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // rootView is not declared here, so it is an inherited field; the layout comes from
        // getLayoutId, which lets a subclass change the layout without overriding this method.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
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

    /**
     * Hook for subclasses; AbstractSignupFragment returns the signup layout instead.
     */
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before setupButtons runs, so a subclass can rely on the base fields
        // already being set when its setupButtons is called.
        bindViews(view);
        setupButtons(view);
    }

    /**
     * Expects the layout to contain edt_email, edt_password, button_login and btn_back; only the
     * forgot-password button may be absent. A subclass that overrides this without calling super
     * leaves emailEdit, passwordEdit and loginButton null.
     */
    protected void bindViews(final View contentView) {
        emailEdit = (EditText) contentView.findViewById(R.id.edt_email);
        passwordEdit = (EditText) contentView.findViewById(R.id.edt_password);

        // On API level 10 and below the gravity of both fields is set in code.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            emailEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            passwordEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        emailEdit.setOnEditorActionListener(this);
        emailEdit.setFocusable(true);
        emailEdit.requestFocus();

        passwordEdit.setOnEditorActionListener(this);
        loginButton = (Button) contentView.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        // The forgot-password button is optional and is null-checked, but the back button is not,
        // so a layout without btn_back fails here.
        final Button forgotBtn = (Button) contentView.findViewById(R.id.btn_forget_password);
        if (null != forgotBtn) {
            forgotBtn.setOnClickListener(this);
        }
        final ImageButton btnBack = (ImageButton) contentView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        Log.d("Login", "onDestroy()");
        // The null check makes a second onDestroy call harmless once the manager has been cleaned
        // up and cleared.
        if (loginManager != null) {
            loginManager.cleanup();
            loginManager = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doLogin();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onClick(final View view) {
        // Only the three ids below are handled here; clicks from any other view that uses this
        // fragment as listener fall through with no effect.
        final int viewId = view.getId();
        if (R.id.button_login == viewId) {
            doLogin();
        } else if (R.id.btn_forget_password == viewId) {
            openForgotPassword();
        } else if (R.id.btn_back == viewId) {
            goBack();
        }
    }

    /**
     * The ViewFlipper is looked up in the host activity. If it is missing, neither the keyboard is
     * hidden nor the animation run.
     */
    private void goBack() {
        final Activity activity = super.getActivity();
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);

        if (flipper != null) {
            UiUtils.hideKeyboard(getActivity(), flipper);
            FlipperAnimations.animate(flipper, FlipperAnimations.Direction.LEFT_RIGHT, 0, 200L);
        }
    }

    protected void openForgotPassword() {
        // The reset URL comes from the SDK data manager and is opened with the application context
        // rather than the activity.
        final URL forgotPasswordPageUrl = ApplicationDelegate.getSdk().getDataManager().getResetPasswordUrl();
        ActivityUtils.openUrl(ApplicationDelegate.getContext(), forgotPasswordPageUrl);
    }

    protected void doLogin() {
        // The keyboard is hidden and SdkState is disabled before any validation, so both happen
        // even when a field turns out to be empty.
        UiUtils.hideKeyboard(getActivity(), getView());
        SdkState.setEnabled(false);
        // The first empty field gets focus and nothing is sent; the password is only checked once
        // the email is non-empty.
        if (TextUtils.isEmpty(emailEdit.getText())) {
            emailEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(passwordEdit.getText())) {
            passwordEdit.requestFocus();
            return;
        }

        // If a session already exists, login is skipped and the user is forwarded directly.
        if (ApplicationDelegate.isLoggedIn()) {
            SignedOutActivity.launchForFirstUser(getActivity());
        } else {
            // The immediate return value picks the branch: 10001 shows a progress HUD and waits
            // for a callback, 10101 forwards at once, 10000 does nothing, and any other value, for
            // example 10002, shows the connectivity alert.
            int nRet = loginManager.login(emailEdit.getText().toString(), passwordEdit.getText().toString());
            Log.d("Login", "nRet = " + nRet);
            // result codes returned by the login manager
            if (nRet == 10001) {
                ProgressHud.show(getActivity(), getString(R.string.Logging_In));
            } else if (nRet == 10101) {
                SignedOutActivity.launchForFirstUser(getActivity());
            } else if (nRet != 10000){
                super.showAlert(
                        getString(R.string.Network_connectivity_is_required_to_complete_the_task));
            }
        }
    }

    @Override
    public void onRegisterSucceeded() {
        Log.d("Login", "onUserRegisterSuccess");
        SignedOutActivity.launchForFirstUser(getActivity());
    }

    @Override
    public void onRegisterFailed(final int errorCode, final String errorMessage) {
        Log.d("Login", "onUserRegisterFailed errorCode=" + errorCode + " message=" + errorMessage);
    }

    @Override
    public void onLoginSucceeded() {
        Log.d("Login", "onUserLoginSuccess");
        SignedOutActivity.launchForFirstUser(getActivity());
    }

    @Override
    public void onLoginFailed2(final int errorCode, final String errorMessage) {
        Log.d("Login", "onUserLoginFailed errorCode=" + errorCode + " message=" + errorMessage);
        dismissProgress();

        if (ApplicationDelegate.isLoggedIn()) {
            SignedOutActivity.launchForFirstUser(getActivity());
        } else {
            ErrorAlerts.showLogInError(getActivity(), errorCode);
        }
    }

    /**
     * The SSO and token callbacks have empty bodies here and exist only to satisfy LoginListener.
     */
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

    protected void dismissProgress() {
        ProgressHud.dismissAndRestoreOrientation();
    }

    /**
     * Called once from onViewCreated, right after bindViews, with the same inflated root view.
     */
    protected abstract void setupButtons(final View contentView);
}
