package com.belrazo.binder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.StackDialogFragment;
import com.belrazo.binder.livemeet.SaveToBinderFragment;
import com.belrazo.binder.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * On a phone a fragment the SDK shows as a dialog (the page view's "save to binder") opens in a
 * screen of its own, inside the stack the dialog's fragments are pushed on.
 */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedContainerActivityTest {

    @Test
    public void aFragmentShownOnAPhoneOpensInItsOwnScreen() {
        FragmentActivity pages = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ActivityUtils.showFragment(pages.getSupportFragmentManager(), pages, SaveToBinderFragment.class.getName(), null);

        Intent started = shadowOf(pages).getNextStartedActivity();
        assertEquals(EmbeddedContainerActivity.class.getName(), started.getComponent().getClassName());
        EmbeddedContainerActivity screen = Robolectric.buildActivity(EmbeddedContainerActivity.class, started)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StackDialogFragment stack = (StackDialogFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.embeded_fragment);
        Fragment shown = stack.getChildFragmentManager().findFragmentByTag("SaveToBinderFragment");
        assertTrue(shown instanceof SaveToBinderFragment);
        assertTrue(shown.isResumed());
    }
}
