/*
 * Fills the id and password fields from Preferences on start. Depending on a flagCallTel extra, it
 * then either logs in again with the stored credentials or goes straight to MOAMainActivty when a
 * stored password exists. Every login, from the button or that automatic path, runs in a fresh
 * LoginTask. The server call runs off the UI thread, and onLoginResult then saves credentials,
 * opens the next screen and starts LocationHelper. Its listener posts device info and stops
 * locating. Force-login and user-removed extras, on creation or on a new intent, show a one-button
 * notice, and onDestroy cancels a running LoginTask and recycles the background bitmap.
 */
package com.talletia.moa.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXSDKConfig.MXProfileInfo;
import com.belrazo.sdk.MXSDKConfig.MXUserIdentityType;
import com.belrazo.sdk.MXSDKConfig.MXUserInfo;
import com.belrazo.sdk.MXSDKException.InvalidParameter;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.config.ServerConfig;
import com.talletia.moa.async.GridLayoutListener;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.network.image.VersionHelper;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.LocationHelper;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.util.Stopwatch;
import com.talletia.moa.view.ConfirmDialog;
import com.talletia.moa.view.SellRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.LOG;

/**
 * Login screen: it restores saved credentials, can skip to the main screen, runs the login in the
 * background, and on success links the Belrazo account and reports device info once a location fix
 * arrives.
 */
public class LoginActivity extends BaseActivity implements OnClickListener, OnTouchListener, OnCheckedChangeListener {
    Handler handler = new LoginKeyboardHandler(this);
    /**
     * ClearIconWatcher adds or removes the clear icon only while this is true.
     */
    boolean showClearIcon;
    private CheckBox savePwdCheck;
    private TextView pwdBackView;
    EditText idInput;
    EditText pwdInput;
    Button loginButton;
    TextView registerView;
    private LinearLayout loginLayout;
    private ScrollView scrollView;
    private BitmapDrawable background;
    private SellRelativeLayout rootLayout;

    private GridLayoutListener screenListener = new LoginKeyboardCallback(this);

    Drawable clearIcon;
    private View.OnTouchListener touchListener = new ClearTextTouchListener(this);
    int loginAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.i("xx", "--------------------------onCreate");
        super.onCreate(savedInstanceState);

        // The root is inflated first so the screen-change callback and the scaled background can
        // be attached before it becomes the content view.
        rootLayout = (SellRelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_login, null);
        rootLayout.setOnScreenChange(screenListener);
        background = (BitmapDrawable) BaseUtil.createScaledDrawable(this, R.drawable.bg_login);
        rootLayout.setBackgroundDrawable(background);
        setContentView(rootLayout);
        // Created before autoLogin, which may start a LoginTask whose success path calls
        // locationHelper.startLocating().
        locationHelper = new LocationHelper(locationListener, this);
        // Must precede autoLogin, because restoreCredentials writes into idInput, pwdInput and
        // savePwdCheck.
        initViews();
        autoLogin();
        Intent intent = getIntent();
        // Runs after autoLogin, so the notice is requested even when autoLogin has already started
        // another activity.
        handleIntentExtras(intent);
    }

    /**
     * Only one notice is shown; force_login wins when both extras are true.
     */
    private void handleIntentExtras(Intent intent) {
        boolean forceLogin = intent.getBooleanExtra("force_login", false);
        boolean userRemoved = intent.getBooleanExtra("user_removed", false);
        if (forceLogin) {
            showExitNotice("force_login");
        } else if (userRemoved) {
            showExitNotice("user_removed");
        }
    }

    /**
     * restoreCredentials fills the form first; the loginId and loginPwd keys read next are the
     * ones saveCredentials writes on every successful login.
     */
    private void autoLogin() {
        restoreCredentials();
        String userName = Preferences.getEncryptedString("loginId");
        String pwd = Preferences.getEncryptedString("loginPwd");
        Intent originalIntent = getIntent();
        String flagCallTel = originalIntent.getStringExtra("flagCallTel");
        // Call path: with saved id and password, the fields are filled and a login runs at once.
        // Missing either value leaves the form for the user.
        if (!TextUtils.isEmpty(flagCallTel)) {
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                idInput.setText(userName);
                pwdInput.setText(pwd);
                loginTask = new LoginTask();
                loginTask.execute("");
            }
        } else {
            // Without flagCallTel, a stored loginPwd alone opens the main screen and no server
            // login is made here. This activity is not finished, so it stays beneath the main
            // screen. A failed login removes loginPwd, which turns this shortcut off.
            if (!TextUtils.isEmpty(pwd)) {
                Intent intent = new Intent(this, MOAMainActivty.class);
                startActivity(intent);
            }
        }
    }

    private void restoreCredentials() {
        boolean isSaveId = Preferences.getBoolean("isSaveId");
        boolean isSavePwd = Preferences.getBoolean("isSavePwd");
        String strID = Preferences.getEncryptedString("saveId");
        String strPWD = Preferences.getEncryptedString("savePwd");

        if (isSaveId && !TextUtils.isEmpty(strID)) {
            idInput.setText(strID);
        }

        if (getIntent().getStringExtra("userName") != null) {
            idInput.setText(getIntent().getStringExtra("userName"));
        }

        // Ticked only when saving was chosen and a saved password exists. saveCredentials writes
        // an empty savePwd when the box was off, which leaves it unticked.
        savePwdCheck.setChecked(isSavePwd && !TextUtils.isEmpty(strPWD));
        if (savePwdCheck.isChecked()) {
            idInput.setText(strID);
            pwdInput.setText(strPWD);
        } else {
            idInput.setText(strID);
            // Focus goes to the id field when it is empty, otherwise straight to the password
            // field.
            if (BaseUtil.isEmptyStr(idInput.getText()) && "".equals(idInput.getText().toString().trim())) {
                idInput.requestFocus();
            } else {
                pwdInput.requestFocus();
            }
        }
    }

    private void initViews() {
        idInput = (EditText) findViewById(R.id.et_input_id);
        clearIcon = getResources().getDrawable(R.drawable.search_clear_pressed);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        idInput.setOnFocusChangeListener(new UsernameFocusListener(this));
        // Each field gets its own watcher instance, so the shown/hidden state of the icon is
        // tracked per field.
        idInput.addTextChangedListener(new ClearIconWatcher(idInput));
        idInput.setOnTouchListener(touchListener);
        pwdInput = (EditText) findViewById(R.id.et_input_pwd);
        pwdInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        pwdInput.addTextChangedListener(new ClearIconWatcher(pwdInput));
        pwdInput.setOnTouchListener(touchListener);

        savePwdCheck = (CheckBox) findViewById(R.id.chk_save_pwd);
        savePwdCheck.setOnCheckedChangeListener(this);

        pwdBackView = (TextView) findViewById(R.id.pwd_back);
        pwdBackView.setOnClickListener(this);

        registerView = (TextView) findViewById(R.id.btn_register);
        registerView.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginLayout = (LinearLayout) findViewById(R.id.login_linearlayout);
        scrollView = (ScrollView) findViewById(R.id.login_scrollview);
    }

    /**
     * Scrolls the form up by the input block's bottom edge when the keyboard is shown and that
     * edge lies below the keyboard top. Example: bottom 900 and keyboard top 700 give scrollTo(0,
     * 900), while bottom 600 causes no scroll. The return value is 0 in every case; dy only feeds
     * the scroll.
     */
    final int scrollToFocus(boolean isKeyboardShow, float inputLayoutBottom, float keyboardTop) {
        int dy = 0;

        if (isKeyboardShow) {
            if (inputLayoutBottom > keyboardTop) {
                dy = (int) inputLayoutBottom;
                scrollView.scrollTo(0, dy);
            }
        }

        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_login:
            // Both fields must be non-empty after trimming; whitespace-only input counts as empty
            // and no task is started.
            if ("".equals(idInput.getText().toString().trim()) || "".equals(pwdInput.getText().toString().trim())) {
                Toast.makeText(mContext, R.string.str_login_id_pwd_hint, Toast.LENGTH_SHORT).show();
                break;
            }
            MOAConnection.setForcelogin(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding the keyboard uses the clicked button's window token, which belongs to the
            // same window as the inputs.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // A new task per click, since an AsyncTask instance can be executed only once.
            loginTask = new LoginTask();
            loginTask.execute("");
            break;
        case R.id.pwd_back:
            // 找回密码
            String userId = idInput.getText().toString().trim();
            Intent passwordBackIntent = new Intent(this, PasswordbackActivity.class);
            // A blank id is passed on as an empty string.
            passwordBackIntent.putExtra("userId", BaseUtil.isBlankStr(userId) ? "" : userId);
            startActivity(passwordBackIntent);
            break;
        case R.id.btn_register:
            startActivity(new Intent(this, RigesterActivity.class));
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing unless the login succeeded. loginId and loginPwd are written on every success
     * and drive autoLogin. saveId and savePwd back the remember checkbox, with savePwd left empty
     * when the box is off. isSaveId becomes true after any success.
     */
    private void saveCredentials(boolean loginSucess) {
        if (loginSucess) {
            boolean isSavePwd = false;
            isSavePwd = savePwdCheck.isChecked();
            String userName = idInput.getText().toString().trim();
            String pwd = pwdInput.getText().toString().trim();
            Preferences.putBoolean("isSaveId", true);
            Preferences.putBoolean("isSavePwd", isSavePwd);
            Preferences.putEncryptedString("loginId", userName);
            Preferences.putEncryptedString("loginPwd", pwd);
            Preferences.putEncryptedString("saveId", userName);
            Preferences.putEncryptedString("savePwd", isSavePwd ? pwd : "");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns a cancellable progress dialog whatever id is asked for; LoginTask builds and
        // shows its own dialog separately.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.str_logining));
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    class LoginTask extends AsyncTask<String, String, Boolean> {

        /**
         * Created in onPreExecute and dismissed in onLoginResult.
         */
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread and reads the EditText contents from there.
            return doLogin(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLoginResult(result);
        }

        protected Boolean doLogin(String... params) {
            Stopwatch s = new Stopwatch("LoginActivity");
            s.mark("login-log login start---");
            // Both values are trimmed the same way saveCredentials trims them, so what is stored
            // matches what was sent.
            Boolean loginSucess = MOAServiceImpl.getInstance().login_new(idInput.getText().toString().trim(), pwdInput.getText().toString().trim());
            s.logElapsed("login-log login end---");
            return loginSucess;
        }

        protected void onLoginResult(Boolean result) {
            long curTime = System.currentTimeMillis();
            Log.d("wpp", "对话框消失前 loginSuccess= " + result + ", curTime = " + curTime);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The network check runs before the result is looked at. Without a connection, even a
            // true result is dropped after the toast.
            if (!BaseUtil.isNetworkAvailable(mContext)) {
                showToast(getString(R.string.str_connect_failed));
                return;
            }
            if (result) {
                // login belrazo
                loginBelrazo();

                // The only place credentials are saved, so they are written only after a confirmed
                // success.
                saveCredentials(result);
                MOAApp.getMOAContext().setExit(false);
                Intent launchIntent;
                Intent originalIntent = getIntent();
                // getIntent() returns the intent that created this activity; onNewIntent does not
                // replace it.
                String flagCallTel = originalIntent.getStringExtra("flagCallTel");
                if (!TextUtils.isEmpty(flagCallTel)) {
                    launchIntent = new Intent(LoginActivity.this, CallingActivity.class);
                    launchIntent.putExtra("flagCallTel", flagCallTel);
                    launchIntent.putExtra("is_call", true);
                } else {
                    launchIntent = new Intent(LoginActivity.this, MOAMainActivty.class);
                    launchIntent.putExtra("current_time", System.currentTimeMillis());
                }
                // Locating starts only after a successful login, so reportDeviceInfo, triggered
                // from locationListener, never runs before one.
                locationHelper.startLocating();
                startActivity(launchIntent);
            } else {
                String errorMsg = MOAServiceImpl.getInstance().getMessage();
                showToast(errorMsg);
                // Clearing these keys stops autoLogin from skipping to the main screen or
                // refilling the password on the next start.
                Preferences.removeKey("savePwd");
                Preferences.removeKey("loginPwd");
                Preferences.removeKey("isSavePwd");
                // keep the typed password when the failure is a connection problem
                String tokenExceptionMessage = getString(R.string.str_connect_bad);
                // Example: a message containing the str_connect_bad text keeps the typed password;
                // any other non-empty message clears it; a null or empty message leaves it as
                // typed.
                if (!TextUtils.isEmpty(errorMsg)) {
                    if (!errorMsg.contains(tokenExceptionMessage)) {
                        pwdInput.setText("");
                    }
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.str_logining));
            progressDialog.setCancelable(true);
            // setCancelable(true) lets Back cancel the dialog; LoginCancelListener receives this
            // task.
            progressDialog.setOnCancelListener(new LoginCancelListener(this));
            progressDialog.show();
            super.onPreExecute();
        }
    }

    private void loginBelrazo() {
        Stopwatch s = new Stopwatch("wpp");
        s.mark("登录moxtra 开始");
        MXAccountManager mxManager = MOAApp.getMOAContext().getAccountMgr();
        // Linking runs only when there is no manager yet or it is not linked, so an already linked
        // account is left alone.
        if (mxManager == null || !mxManager.isLinked()) {
            if (mxManager == null) {
                try {
                    mxManager = MXAccountManager.createInstance(MOAApp.getMOAContext());
                    MOAApp.getMOAContext().setAccountMgr(mxManager);
                } catch (InvalidParameter e) {
                    e.printStackTrace();
                    Log.e("wpp", "ERROR：：MXAccountManager.createInstance()");
                    return;
                }
            }
            // Using BelrazoSDK Notification
            String mxOrgId = Preferences.getEncryptedString("orgID_" + UserInfo.getInstance().getUserId());
            // The push notification type is set before setupUser is called.
            MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
            // The app user id serves as the unique identity, with an empty profile. The org id
            // comes from a per-user Preferences key, "orgID_" followed by the user id.
            setupBelrazoUser(mxManager, new MXUserInfo(UserInfo.getInstance().getUserId(), MXUserIdentityType.IdentityUniqueId), new MXProfileInfo(null, null, (String) null), mxOrgId);
        }
    }

    final void setupBelrazoUser(final MXAccountManager mxManager, final MXUserInfo mxUserInfo, final MXProfileInfo mxProfileInfo, final String mxOrgId) {
        // BelrazoLinkListener receives the same manager, user, profile and org id that were passed
        // to setupUser.
        mxManager.setupUser(mxUserInfo, mxProfileInfo, mxOrgId, null, new BelrazoLinkListener(this, mxManager, mxUserInfo, mxProfileInfo, mxOrgId));
    }

    private LocationHelper locationHelper;

    /**
     * Expects location[0] as longitude and location[1] as latitude, the order locationListener
     * passes.
     */
    private void reportDeviceInfo(double[] location) {
        Map<String, Object> reportMap = new HashMap<String, Object>(6);
        reportMap.put("token", UserInfo.getInstance().getToken());
        // Example: longitude 116.4 and latitude 39.9 give "116.4|39.9".
        reportMap.put("location", location[0] + "" + "|" + location[1] + "");
        reportMap.put("equipment_type", Build.MODEL);
        reportMap.put("device_id", BaseUtil.getDeviceId(this));
        reportMap.put("device_os", "android " + Build.VERSION.RELEASE);
        reportMap.put("version_num", "V" + VersionHelper.getVersionName(this));

        MOAServiceImpl.getInstance().asynPost(ServerConfig.Api.POST_DEVICE_INFO, reportMap, 0, null);
        // Locating is stopped right after the post is queued, so a single successful fix produces
        // the report.
        locationHelper.stopLocating();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.chk_save_pwd:
            // Persisted as soon as the box changes, before any login, so restoreCredentials sees
            // the new choice next time.
            Preferences.putBoolean("isSavePwd", savePwdCheck.isChecked());
            break;
        default:
            break;
        }
    }

    /**
     * AMapLocationListener
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Error code 0 posts the report and 18 shows a toast; any other code, and a null
                // location, is ignored and locating keeps running.
                if (aMapLocation.getAMapException().getErrorCode() == 0) {
                    reportDeviceInfo(new double[] { aMapLocation.getLongitude(), aMapLocation.getLatitude() });
                } else if (aMapLocation.getAMapException().getErrorCode() == 18) {
                    showToast(R.string.str_post_info_location);
                }
            }
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String arg0) {

        }

        @Override
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

        }

    };

    /**
     * A notice with only a confirm button. An unknown type leaves the dialog's message unset.
     */
    private void showExitNotice(String type) {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setDialogTitle(R.string.str_exit_notice_dialog_title);
        dialog.setCancelVisible(false);
        if ("force_login".equals(type)) {
            dialog.setMessage(R.string.str_exit_notice_dialog_text);
        } else if ("user_removed".equals(type)) {
            dialog.setMessage(R.string.str_user_removed_notice_dialog_text);
        }
        dialog.setButtonsClickListener(new LoginDialogClickListener(this, dialog));
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    /**
     * Kept so onDestroy can cancel whichever login is still running.
     */
    private LoginTask loginTask;

    @Override
    protected void onDestroy() {
        if (loginTask != null && !loginTask.isCancelled()) {
            // cancel(true) may interrupt the worker thread, and AsyncTask then skips
            // onPostExecute, so no screen is opened after the activity is gone.
            loginTask.cancel(true);
        }
        if (background != null && background instanceof BitmapDrawable) {
            Bitmap map = background.getBitmap();
            // The bitmap from createScaledDrawable is recycled once; the field is cleared only
            // when recycling happened.
            if (map != null && !map.isRecycled()) {
                map.recycle();
                background = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Shows clearIcon on the right side of its field while the field has text and hides it once
     * empty.
     */
    private class ClearIconWatcher implements TextWatcher {
        private EditText editText;
        /**
         * Starts true because fields begin without the icon; it avoids resetting the drawables on
         * every keystroke.
         */
        private boolean iconHidden = true;

        public ClearIconWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable)) {
                if (!iconHidden && showClearIcon) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    iconHidden = true;
                }
            } else {
                if (iconHidden && showClearIcon) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                    iconHidden = false;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch to the view's normal handling.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() elsewhere, such as the flagCallTel check after
        // login, still returns the creating intent.
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String userId = extras.getString("userName");
            if (userId != null) {
                idInput.setText(userId);
            }
        }

        // The notice check uses the new intent here, not getIntent().
        handleIntentExtras(intent);
    }

}
