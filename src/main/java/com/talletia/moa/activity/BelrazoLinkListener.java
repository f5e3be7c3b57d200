/*
 * Receives the result of linking an account through the SDK account manager and retries the setup
 * on failure. On success it broadcasts the login-success action on the app context and resets the
 * activity's shared loginAttempts counter. On failure it increments that counter and calls the
 * activity's user setup again with the same manager, user info, profile info and org id it was
 * built with.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXSDKConfig;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;

class BelrazoLinkListener implements MXAccountManager.MXAccountLinkListener {

    final LoginActivity activity;

    final MXAccountManager manager;

    final MXSDKConfig.MXUserInfo userInfo;

    final MXSDKConfig.MXProfileInfo profileInfo;

    final String orgId;

    /**
     * @param activity      moa登录界面
     * @param manager       Moxtra用户实例
     * @param userInfo      Moxtra用户信息
     * @param profileInfo   Moxtra配置信息
     * @param orgId         org id passed to setupUser
     */
    BelrazoLinkListener(LoginActivity activity, MXAccountManager manager,
            MXSDKConfig.MXUserInfo userInfo, MXSDKConfig.MXProfileInfo profileInfo, String orgId) {

        this.activity = activity;
        this.manager = manager;
        this.userInfo = userInfo;
        this.profileInfo = profileInfo;
        this.orgId = orgId;
    }

    @Override
    public void onLinkAccountDone(boolean bSuccess) {
        Log.d("wpp", "bSuccess = " + bSuccess + ", connBelrazoTimes = "
                + activity.loginAttempts);
        if (bSuccess) {
            Intent belrazoLogin = new Intent(
                    "com.talletia.moa.action.login_belrazo_success");
            MOAApp.getMOAContext().sendBroadcast(belrazoLogin);
            // Resetting here gives a later login a fresh count of tries.
            activity.loginAttempts = 0;
        } else {
            activity.loginAttempts++;
            // If the counter was 0 before the first failure, failures one and two retry the setup.
            // The third failure makes loginAttempts 3 and shows the login-failed toast, with no
            // further retry.
            if (activity.loginAttempts < 3) {
                activity.setupBelrazoUser(manager, userInfo, profileInfo,
                        orgId);
            } else {
                Toast.makeText(
                        MOAApp.getMOAContext(),
                        MOAApp.getMOAContext().getString(R.string.login_failed),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
