package com.talletia.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.model.friend.Friend;
import com.talletia.moa.model.AppConfModel;
import com.talletia.moa.model.CallLogModel;

import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.LockTimer;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.view.LockPatternView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The messenger's screens that work on the phone alone: the gesture lock set from the settings,
 * the apps shown on the work tab, a location sent into a chat, the call log's rows, a contact's
 * popup, a friend's details from the phone's store, clearing the data, and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndContactsFlowTest {

	private Application app;
	private String me;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		me = "user" + System.nanoTime();
		UserInfo.getInstance().setUserId(me);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Runs the main looper until the condition holds, for up to five seconds of background work. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The app's process as the system ranks it: in front, or away in the background. */
	private void appIs(int importance) {
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** The screen goes to the back for eleven minutes (its lock timer's start moves back), then comes to the front. */
	private void leaveForElevenMinutes(ActivityController<?> screen, int importanceMeanwhile) throws Exception {
		appIs(importanceMeanwhile);
		screen.pause().stop();
		// the check that runs when a screen stops finishes in the background, then reports back
		FutureTask<Void> checked = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(checked);
		checked.get(5, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		SharedPreferences timer = app.getSharedPreferences("lock", Context.MODE_PRIVATE);
		if (timer.contains("lockScreenStart")) {
			timer.edit().putLong("lockScreenStart", timer.getLong("lockScreenStart", 0) - 11 * 60 * 1000L).commit();
		}
		appIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		screen.restart().resume();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void gestureLockSetInTheSettingsComesOnAfterTheAppWasAwayAndNotWhileInUse() throws Exception {
		ActivityController<SysSettingNormalActivity> controller = Robolectric.buildActivity(SysSettingNormalActivity.class).setup();
		SysSettingNormalActivity settings = controller.get();
		LockTimer.renew(settings);
		settings.findViewById(R.id.rl_sys_gesture_lock).performClick();
		IntentForResult setup = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(setup.intent, shadowOf(settings).getNextStartedActivity());
		LockSetupActivity lockSetup = start(LockSetupActivity.class, setup.intent);
		LockPatternView pattern = (LockPatternView) lockSetup.findViewById(R.id.lock_pattern);
		ScreensFlowTest.draw(pattern, 0, 1, 2, 5);
		ScreensFlowTest.draw(pattern, 0, 1, 2, 5);
		shadowOf(settings).receiveResult(setup.intent, shadowOf(lockSetup).getResultCode(), null);

		// another screen of the app comes up over this one for a while: no lock
		leaveForElevenMinutes(controller, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertNull(shadowOf(settings).getNextStartedActivity());

		// the user goes to another app for a while
		leaveForElevenMinutes(controller, RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		Intent lock = shadowOf(settings).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());

		LockActivity lockScreen = start(LockActivity.class, lock);
		TextView tip = (TextView) lockScreen.findViewById(R.id.lock_input_tip_textview);
		assertTrue(tip.getGlobalVisibleRect(new Rect()));
		ScreensFlowTest.draw((LockPatternView) lockScreen.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		assertEquals(lockScreen.getString(R.string.lock_reinput_count, 4), tip.getText().toString());
		assertEquals(View.VISIBLE, tip.getVisibility());
		ShadowLooper.idleMainLooper();
		assertTrue(lockScreen.findViewById(R.id.lock_reinput_tip_textview).getGlobalVisibleRect(new Rect()));
	}

	@Test
	public void anAppSwitchedOffInTheDisplaySettingsLeavesTheWorkTab() {
		SysDisplayActivity display = start(SysDisplayActivity.class, new Intent());
		AppConfModel first = (AppConfModel) ((ListView) display.findViewById(R.id.lv_sys_list)).getItemAtPosition(0);
		assertTrue(first.isShow());
		ListView list = (ListView) display.findViewById(R.id.lv_sys_list);
		View toggle = list.getChildAt(0).findViewById(R.id.chk_display);
		int[] at = new int[2];
		toggle.getLocationInWindow(at);
		int[] listAt = new int[2];
		list.getLocationInWindow(listAt);
		float x = at[0] - listAt[0] + toggle.getWidth() / 2f, y = at[1] - listAt[1] + toggle.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		assertFalse(app.getSharedPreferences("moaShared", Context.MODE_PRIVATE).getBoolean(first.getAppId(), true));
		AppListActivity work = start(AppListActivity.class, new Intent());
		GridView grid = (GridView) ((android.view.ViewGroup) work.findViewById(R.id.sl_app)).getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
			assertFalse(first.getAppId().equals(((AppConfModel) grid.getAdapter().getItem(i)).getAppId()));
		}
	}

	@Test
	public void aFoundLocationIsSentIntoTheChat() throws Exception {
		ChattingActivity chat = start(ChattingActivity.class, new Intent().putExtra("jid", "bob@im").putExtra("name", "Bob"));
		chat.findViewById(R.id.ibtn_chat_options).performClick();
		((GridView) chat.findViewById(R.id.chat_view_gv)).performItemClick(null, 3, 3);
		IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MyLocationActivity.class.getName(), asked.intent.getComponent().getClassName());

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MyLocationActivity locate = start(MyLocationActivity.class, asked.intent);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		// the geocoder answers with the address of the fix
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(31.2, 121.5), 200, GeocodeSearch.AMAP);
		locate.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress("1 Harbour Road")), 0);
		locate.findViewById(R.id.send_btn).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(locate.isFinishing());
		shadowOf(chat).receiveResult(asked.intent, shadowOf(locate).getResultCode(), shadowOf(locate).getResultIntent());
		ShadowLooper.idleMainLooper();
		Message sent = ChatDatabaseHelper.getInstance(app).queryNormalMessages(0, 10, "bob@im").get(0);
		assertEquals(10, sent.getMsgType());
		assertEquals("121.5,31.2,1 Harbour Road", sent.getMessage_text());
	}

	@Test
	public void aCallLogRowShowsItsActionsWhenSelected() {
		ChatDatabaseHelper.getInstance(app).insertCallLog(new CallLogModel("13900000000", "Carol", 1000L, 30L, 2, me));
		CallLogActivity calls = start(CallLogActivity.class, new Intent());
		ListView list = (ListView) calls.findViewById(R.id.lv_call_log);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_call_items_option).getVisibility());

		list.performItemClick(null, 0, 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_call_items_option).getVisibility());
		assertEquals(row.findViewById(R.id.ll_call_items_option), row.findViewById(R.id.btn_call_voip).getParent());
		row.findViewById(R.id.btn_call_voip).performClick();

		Intent call = shadowOf(calls).getNextStartedActivity();
		assertEquals(CallSelActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13900000000", call.getStringExtra("flagCallTel"));
	}

	/** Bob, a friend kept in the phone's store as the friend list saves him, and his details screen. */
	private static CompanyDetailActivity bobsDetails() {
		ContactsFriendsModel bob = new ContactsFriendsModel();
		bob.setUri("bob@im");
		bob.setUserId("bob");
		bob.setPid("B1024");
		bob.setName("Bob");
		bob.setDepartMent("Sales");
		bob.setNickName("Bobby");
		FriendDao.saveContactsFriends(Collections.singletonList(bob));
		return start(CompanyDetailActivity.class, new Intent().putExtra("jid", "bob@im"));
	}

	@Test
	public void aContactsPopupMarksThemAFavourite() throws Exception {
		CompanyDetailActivity detail = bobsDetails();

		// the screen takes taps half a second after it opens
		Thread.sleep(500);
		detail.findViewById(R.id.btn_help).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.str_add_favourite_friend).performClick();

		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress);
		// the change goes to the server on a thread of its own, which closes the dialog when done
		await(() -> !progress.isShowing());
		assertTrue(ChatDatabaseHelper.getInstance(app).isContact("bob@im"));
	}

	@Test
	public void aFriendsDetailsLoadFromThePhonesStore() throws Exception {
		CompanyDetailActivity detail = bobsDetails();
		await(() -> "Bob".equals(detail.nameView.getText().toString()) && "B1024".equals(detail.jidView.getText().toString()));
		Friend stored = FriendDao.getFriendByUri("bob@im");
		assertEquals("Sales", stored.getLongDepartment());
		assertEquals("Bobby", stored.getNickName());
	}

	/** The chat store is one for the process: the next use opens the running app's own, without earlier tests' rows. */
	static void freshChatStore() throws Exception {
		Field shared = ChatDatabaseHelper.class.getDeclaredField("instance");
		shared.setAccessible(true);
		shared.set(null, null);
	}

	@Test
	public void clearingTheDataLeavesNoChatMessageBehind() throws Exception {
		// the store is one for the process; here it is this app's, in this app's data directory
		freshChatStore();
		try {
			ChatDatabaseHelper helper = ChatDatabaseHelper.getInstance(app);
			Message hello = new Message("bob@im", "hello", 1, 1000L, false, 0, 1);
			hello.setUserid(me);
			helper.insertMessage(hello);
			Cursor files = helper.openDatabase().rawQuery("PRAGMA database_list", null);
			files.moveToFirst();
			File store = new File(files.getString(2));
			files.close();
			helper.releaseDatabase();
			assertTrue(store.exists());

			SysSettingNormalActivity settings = start(SysSettingNormalActivity.class, new Intent());
			settings.findViewById(R.id.btn_sys_clear_data).performClick();

			await(() -> !store.exists());
			assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		} finally {
			freshChatStore();
		}
	}

	@Test
	public void feedbackOfPunctuationAloneIsRefused() {
		UserInfo.getInstance().setMobilephone("13800000000");
		SysFeedbackActivity feedback = start(SysFeedbackActivity.class, new Intent());
		((TextView) feedback.findViewById(R.id.et_send_context)).setText("!!!???");

		feedback.findViewById(R.id.btn_send).performClick();

		assertEquals(feedback.getString(R.string.str_sys_setting_feedback_messy_hint), ShadowToast.getTextOfLatestToast());
	}
}
