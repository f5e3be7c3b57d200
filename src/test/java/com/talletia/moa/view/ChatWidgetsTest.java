package com.talletia.moa.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.talletia.moa.R;
import com.talletia.moa.activity.CallSelActivity;
import com.talletia.moa.network.image.ChatImageCache;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The widgets the chat screens rest on: the long-press menus route a tap by the text of the row,
 * and pulling the message list down at its top loads earlier messages; the wait dialog closes a
 * minute after it was shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWidgetsTest {

	@Test
	public void menuRowsCarryTheirTextAndTheLastOneCanBeLeftOut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChoiceDialog menu = new ChoiceDialog(activity, "Alice", new String[] { "复制", "转发", "重发" });
		ListView list = menu.getListView();

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("转发", row.getTag());
		assertEquals(3, list.getAdapter().getCount());

		menu.hideLastItem();
		assertEquals(2, list.getAdapter().getCount());
		menu.showLastItem();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void pullingTheListDownFarEnoughLoadsEarlierMessagesOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyListView list = new MyListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.layout(0, 0, 480, 800);
		final int[] refreshes = { 0 };
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});

		pull(list, 20);
		assertEquals(0, refreshes[0]);
		pull(list, 600);
		assertEquals(1, refreshes[0]);
		// while loading, another pull asks for nothing more
		pull(list, 600);
		assertEquals(1, refreshes[0]);
		list.onRefreshComplete();
		pull(list, 600);
		assertEquals(2, refreshes[0]);
	}

	@Test
	public void aPublicAccountsPictureWhoseAddressHasNoExtensionShowsItsPlaceholder() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = new View(activity);

		ChatImageCache.getInstance().displayImage("http://localhost/news/cover", view, R.drawable.image_default, 200,
				activity, true);

		assertEquals(R.drawable.image_default, shadowOf(view.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tappingALinkInAChatTextOpensItAndTheTextAfterItDoesNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FocusView text = new FocusView(activity, null);
		final int[] opened = { 0 };
		SpannableString msg = new SpannableString("www.example.com now");
		msg.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				opened[0]++;
			}
		}, 0, 15, 0);
		text.setText(msg);
		FrameLayout row = new FrameLayout(activity);
		row.addView(text);
		activity.setContentView(row);
		shadowOf(Looper.getMainLooper()).idle();

		tap(row, text.getWidth() - 1);
		assertEquals(0, opened[0]);
		tap(row, 1);
		assertEquals(1, opened[0]);
	}

	@Test
	public void aWaitDialogShownAgainIsNotClosedByTheEarlierShowsTimeout() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WaitDialog wait = new WaitDialog(activity);
		Thread earlier = showAndGetTimeout(wait);
		wait.dismiss();
		Thread.sleep(3000);
		Thread later = showAndGetTimeout(wait);

		// a minute after the first show
		earlier.join();
		ShadowLooper.idleMainLooper();
		assertTrue(wait.isShowing());
		assertTrue(CallSelActivity.callHandled);
		later.interrupt();
		wait.dismiss();
	}

	/** Shows the wait dialog; gives the timeout that the show started. */
	private static Thread showAndGetTimeout(WaitDialog wait) {
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		wait.show();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TimeoutThread && !running.contains(thread)) {
				return thread;
			}
		}
		throw new AssertionError("no timeout started");
	}

	private static void tap(View row, float x) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private static void pull(MyListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100 + distance / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
	}
}
