package com.talletia.moa.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gesture grid that the lock screens read patterns from: a stroke joins the dots it passes
 * over, and a pattern is stored and compared as the text of its cells.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

	@Test
	public void strokeAcrossARowJoinsTheDotInBetweenAndIsStoredAsItsCells() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LockPatternView view = new LockPatternView(activity);
		final List<List<LockPatternView.Cell>> detected = new ArrayList<List<LockPatternView.Cell>>();
		view.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				detected.add(pattern);
			}
		});

		draw(view, 0, 2, 8);

		assertEquals(1, detected.size());
		assertEquals("[(row=0,clmn=0), (row=0,clmn=1), (row=0,clmn=2), (row=1,clmn=2), (row=2,clmn=2)]",
				detected.get(0).toString());
	}

	/** Draws one stroke through the given dots (0 top left .. 8 bottom right) of a 300 x 300 grid. */
	static void draw(LockPatternView view, int... dots) {
		view.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= dots.length; i++) {
			int dot = dots[Math.min(i, dots.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 50 + 100 * (dot % 3), 50 + 100 * (dot / 3), 0));
		}
	}
}
