package com.talletia.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.talletia.moa.PhoneScreen;
import com.talletia.moa.R;
import com.talletia.moa.RunningServers;
import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.model.ContactsPhoneModel;
import com.talletia.moa.model.MeetHisModel;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.service.MeetService;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.services.impl.NgnHttpClientService;
import org.doubango.ngn.sip.NgnAVSession;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Calls, phone meetings and QR codes against the messenger's servers (stubs/servers/moaserver): a dialled number
 * goes through the SIP stand-in at the number the server names and is logged; a phone meeting is started and ended
 * on the meeting server's stand-in; a user's QR code, scanned by another user, opens the first one's details.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneFlowTest {

	@Rule
	public final RunningServers running = new RunningServers();

	@After
	public void endMeetings() {
		MeetService.getInstance().stop();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Runs the main looper until the condition holds (30 s at most: a background load may wait for the ones before it). */
	static <T> T await(Callable<T> value) throws Exception {
		T v = null;
		for (int i = 0; i < 1500 && (v == null || Boolean.FALSE.equals(v)); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			v = value.call();
		}
		return v;
	}

	/** Waits for the screen of this type to be started (the screens started before it are passed over). */
	static Intent awaitStarted(Activity from, Class<?> type) throws Exception {
		return await(() -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			return next == null || next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? next : null;
		});
	}

	/** Runs with the SDK sandbox flag off, so that an ActivityGroup starts its screens (see ActivityGroupsTest). */
	static <T> T withoutSdkSandbox(Callable<T> run) throws Exception {
		java.lang.reflect.Field field = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		Object flags = field.get(null);
		Class<?> type = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		field.set(null, java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, m, args) -> "sandboxActivitySdkBasedContext".equals(m.getName()) ? Boolean.FALSE : m.invoke(flags, args)));
		try {
			return run.call();
		} finally {
			field.set(null, flags);
		}
	}

	/** Logs in on the login screen. */
	public static void logIn(String id, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_input_id)).setText(id);
		((EditText) login.findViewById(R.id.et_input_pwd)).setText(password);
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the screens started before this login
		}
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MOAMainActivty.class.getName(), awaitStarted(login, MOAMainActivty.class).getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = PhoneScreen.PHONE)
	public void aDialledNumberIsCalledAtTheServersNumberAndLogged() throws Exception {
		logIn("zhangwei", "zw123456");
		CallSettingActivity setting = start(CallSettingActivity.class, new Intent());
		setting.onclick(setting.findViewById(R.id.setting_call_usenet));
		CallLogActivity calls = start(CallLogActivity.class, new Intent());
		for (char key : "13800000002".toCharArray()) {
			calls.getWindow().getDecorView().findViewWithTag(String.valueOf(key)).performClick();
		}
		calls.findViewById(R.id.ibtn_key_callip).performClick();
		CallSelActivity choice = start(CallSelActivity.class, awaitStarted(calls, CallSelActivity.class));
		CallingActivity calling = start(CallingActivity.class, awaitStarted(choice, CallingActivity.class));

		// the SIP stand-in places the call at the number that the server names, in the server's realm
		NgnInviteEventArgs placed = await(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (NgnHttpClientService.CALL_ACTION.equals(i.getAction())) {
					return i.<NgnInviteEventArgs>getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
				}
			}
			return null;
		});
		assertTrue(NgnAVSession.getSession(placed.getSessionId()).getRemotePartyUri().startsWith("sip:13800000002@"));
		// during the call, the keypad's 5 goes into the field and to the call as its tone
		calling.findViewById(R.id.chk_calling_key).performClick();
		assertTrue(await(calling.keyList::isShown));
		((ViewGroup) calling.keyList.getChildAt(1)).getChildAt(1).performClick();
		assertEquals("5", ((EditText) calling.findViewById(R.id.btn_keycode_input)).getText().toString());
		assertEquals(Arrays.asList(5), NgnAVSession.getSession(placed.getSessionId()).getDTMFSent());
		calling.findViewById(R.id.btn_call_end).performClick();

		ListView log = (ListView) calls.findViewById(R.id.lv_call_log);
		assertTrue(await(() -> log.getAdapter().getCount() == 1));
		assertEquals("13800000002", ((CallLogModel) log.getAdapter().getItem(0)).getTelnum());
		// on a phone the call's row shows, and the keypad's Call button
		PhoneScreen.layOut(calls);
		assertTrue(PhoneScreen.shows(log.getChildAt(0)));
		assertTrue(PhoneScreen.shows(calls.findViewById(R.id.ibtn_key_callip)));
	}

	@Test
	public void aPhoneMeetingRunsOnTheMeetingServer() throws Exception {
		logIn("zhangwei", "zw123456");
		MeetHisActivity history = start(MeetHisActivity.class, new Intent());
		history.findViewById(R.id.btn_meet_new).performClick();
		MeetCurActivity meeting = start(MeetCurActivity.class, awaitStarted(history, MeetCurActivity.class));
		meeting.findViewById(R.id.btn_meet_add).performClick();
		Intent select = awaitStarted(meeting, MeetSelActivity.class);
		MeetSelActivity members = withoutSdkSandbox(() -> start(MeetSelActivity.class, select));
		// a person picked in the company tab (ActivityGroupsTest picks one in the contacts tab)
		MeetSelActivity.selectionHandler.selectContact(new ContactsPhoneModel("lina", "Li Na", "13800000002"));
		members.findViewById(R.id.btn_checked_ok).performClick();
		shadowOf(meeting).receiveResult(select, shadowOf(members).getResultCode(), new Intent());

		meeting.findViewById(R.id.btn_meet_start).performClick();
		// the server's details name each member at the number it calls
		MeetMember lina = MeetService.getInstance().getMembers().get(0);
		assertEquals("0", await(lina::getMid));
		assertEquals("21", lina.getStatus());
		meeting.findViewById(R.id.btn_meet_end).performClick();

		assertTrue(await(meeting::isFinishing));
		MeetHisActivity after = start(MeetHisActivity.class, new Intent());
		MeetHisModel held = (MeetHisModel) ((ListView) after.findViewById(R.id.lv_meet_history)).getAdapter().getItem(0);
		assertEquals("13800000002", held.getMembers().get(0).getConfTelnum());
	}

	@Test
	public void myQrCodeScannedByAnotherUserOpensMyDetails() throws Exception {
		logIn("zhangwei", "zw123456");
		MyQRCodeActivity mine = start(MyQRCodeActivity.class, new Intent());
		WebView page = (WebView) mine.findViewById(R.id.m_qrcode_content_cordovawebview);
		// the page has loaded, as the browser reports it
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		String shown = await(() -> {
			String url = shadowOf(page).getLastLoadedUrl();
			return url.startsWith("javascript:initData(") ? url : null;
		});
		JSONObject code = new JSONObject(shown.substring("javascript:initData(".length(), shown.length() - 1));
		assertEquals("Zhang Wei", code.getString("name"));

		logIn("lina", "ln123456");
		ScanQRCodeActivity scan = start(ScanQRCodeActivity.class, new Intent());
		scan.handleScanResult(code.getString("imServer"));
		Intent details = awaitStarted(scan, CompanyDetailActivity.class);
		assertEquals("zhangwei@moa.localhost", details.getStringExtra("jid"));
	}
}
