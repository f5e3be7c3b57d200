package com.belrazo.binder.landingpage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.InviteDialogActivity;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.BaseActivity;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.home.HomeActivity;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.util.UiUtils;

/**
 * Signed out activity
 */
public class SignedOutActivity extends InviteDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signed_out);
        mRootView = super.findViewById(R.id.MX_RootView);

        // Adds the fragment only when none is in the container yet, so recreating the activity
        // keeps the restored fragment and no duplicate is added.
        if (findFragmentById(R.id.layout_content_container) == null) {
            FragmentUtil.addFragment(getSupportFragmentManager(), new LandingPageFragment(), null);

        }

        // Phones are locked to portrait, as on the splash screen.
        if (UiUtils.isPhone((Context) this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Show the new version screen
        if (savedInstanceState == null && isInviteEnabled()) {
            // Opens the update dialog in a separate stack activity on top of this one when
            // invites are enabled, on first creation only.
            ActivityUtils.startStackActivityWithFragmentName(this, MXStackActivity.class, UpdateDialogFragment.class.getName(), null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole process is killed, so back from this screen
        // ends the app.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Launches the activity for first user.
     *
     * @param activity the activity.
     */
    public static void launchForFirstUser(FragmentActivity activity) {
        // A null activity is ignored. BaseActivity hosts drop their main activity before
        // HomeActivity starts.
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).removeMainActivity();
            }

            Intent intent = new Intent(activity, HomeActivity.class);
            // The home screen reads this flag to show invite contacts for a first-time user.
            intent.putExtra("show_invite_contacts_for_first_user", true);
            activity.startActivity(intent);
            // App state tracking is turned off before finish so closing this activity is not
            // counted as leaving the app.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setAppStateTrackingEnabled(false);
            }
            activity.finish();
        }
    }
}
