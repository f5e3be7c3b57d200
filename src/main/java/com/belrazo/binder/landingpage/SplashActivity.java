/*
 * Shows the splash layout for two seconds, then lets SplashHandler open HomeActivity or
 * SignedOutActivity, depending on the login state. onCreate queues the delayed message, and
 * onDestroy removes it. Both open methods clear the activities above the target and finish the
 * splash.
 */
package com.belrazo.binder.landingpage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.belrazo.binder.R;
import com.belrazo.binder.activity.BaseStackActivity;
import com.belrazo.binder.home.HomeActivity;
import com.belrazo.binder.util.UiUtils;

/**
 * Splash activity
 */
public class SplashActivity extends BaseStackActivity {
    /**
     * Holds this activity, so the timed message can call back into the open methods.
     */
    private Handler handler = new SplashHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UiUtils.isPhone((Context) this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.setContentView(R.layout.activity_splash);

        mRootView = super.findViewById(R.id.MX_RootView);

        // SplashHandler dispatches on what 0, and 2000 ms is the splash delay.
        handler.sendEmptyMessageDelayed(0, 2000L);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending message, so a closed splash, or one destroyed for a rotation (whose
        // new instance sends its own), doesn't launch the next screen later.
        handler.removeMessages(0);
        super.onDestroy();
    }

    public void openSignedOutActivity() {
        Intent intent = new Intent(this, SignedOutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
