package com.belrazo.binder.landingpage;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.home.HomeActivity;

import com.belrazo.binder.StandIn;
import binderserver.BinderServer;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's signed-out screen: its landing page opens the log-in panel, and a user logging in there
 * through the SDK's server goes on to the home screen. The server is the stand-in, on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedOutActivityTest {

    private BinderServer server;

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
    }

    @Test
    public void loggingInOnTheLandingPageOpensTheHomeScreen() throws Exception {
        server = StandIn.start();
        StandIn.startSdk();
        SignedOutActivity signedOut = Robolectric.buildActivity(SignedOutActivity.class).setup().get();

        signedOut.findViewById(R.id.btn_login).performClick();
        ViewFlipper panels = (ViewFlipper) signedOut.findViewById(R.id.flipper);
        assertEquals(2, panels.getDisplayedChild());
        ((EditText) panels.getChildAt(2).findViewById(R.id.edt_email)).setText("ann@users.example");
        ((EditText) panels.getChildAt(2).findViewById(R.id.edt_password)).setText("secret");
        panels.getChildAt(2).findViewById(R.id.button_login).performClick();

        assertTrue(waitFor(() -> signedOut.isFinishing()));
        assertTrue(ApplicationDelegate.isOnline());
        assertEquals("u1", ApplicationDelegate.getSdk().getClientInfo().getUserId());
        Intent home = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("show_invite_contacts_for_first_user", false));
    }

    @Test
    public void aSplashRotatedBeforeItsDelayEndsOpensTheNextScreenOnce() throws Exception {
        server = StandIn.start();
        StandIn.startSdk();
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertEquals(SignedOutActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
