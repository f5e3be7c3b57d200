package com.talletia.moa.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talletia.moa.activity.LockActivity;
import com.talletia.moa.dao.GesturePasswordDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.user.GesturePassword;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gesture lock: an account with the lock on is sent to the lock screen when it comes back
 * after ten minutes or more away, not sooner.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTimerTest {

	private Application app;
	/** The screen that came back to the front; the timer keeps it, as BaseActivity hands itself. */
	private Activity screen;
	private LockTimer timer;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		String me = "lock" + System.nanoTime();
		UserInfo.getInstance().setUserId(me);
		GesturePassword password = new GesturePassword();
		password.setUserId(me);
		password.setIsOpen(1);
		password.setGesturePassword("0-1-2-5-8");
		assertTrue(GesturePasswordDao.insertGesturePassword(password, app));
		screen = Robolectric.buildActivity(Activity.class).create().get();
		timer = LockTimer.renew(screen);
	}

	private void awayFor(long millis) {
		app.getSharedPreferences("lock", Context.MODE_PRIVATE).edit()
				.putLong("lockScreenStart", System.currentTimeMillis() - millis).commit();
		timer.checkLockTimeout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tenMinutesAwayOpensTheLockScreen() {
		awayFor(600 * 1000L + 1000L);

		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(timer.isLocked());
	}

	@Test
	public void aShortAbsenceLeavesTheAppOpen() {
		awayFor(60 * 1000L);

		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(timer.isLocked());
	}
}
