package com.talletia.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.dao.GesturePasswordDao;
import com.talletia.moa.model.AppConfModel;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.view.LockPatternView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The messenger's screens as the app joins them: the launcher, login, the main screen with its
 * tabs, the settings, the gesture lock, the phone meetings and calls, and the QR code scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensFlowTest {

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Starts a tab's screen with the main screen as its parent, as the tab host does. */
	private static <T extends Activity> T startIn(Activity parent, Class<T> type) {
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type);
		shadowOf(controller.get()).setParent(parent);
		T activity = controller.setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherGuidesANewUserToLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LeadActivity.class.getName(), launch.getComponent().getClassName());

		LeadActivity lead = start(LeadActivity.class, launch);
		lead.findViewById(R.id.image_btom).performClick();

		assertEquals(LoginActivity.class.getName(), next(lead).getComponent().getClassName());
	}

	@Test
	public void storedLoginOpensTheMainScreenOnTheChats() {
		Preferences.putEncryptedString("loginId", "13800000000");
		Preferences.putEncryptedString("loginPwd", "secret");

		LoginActivity login = start(LoginActivity.class, new Intent());
		Intent main = next(login);
		assertEquals(MOAMainActivty.class.getName(), main.getComponent().getClassName());

		MOAMainActivty mainScreen = start(MOAMainActivty.class, main);
		ShadowTabHost tabs = shadowOf(mainScreen.getTabHost());
		String[] tags = { "chat", "contacts", "apps", "appinfo", "settings" };
		Class<?>[] screens = { ChatActivity.class, FriendsActivity.class, AppListActivity.class,
				AppInfoListActivity.class, SysSettingActivity.class };
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag(tags[i]);
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(mainScreen.getString(R.string.str_tab_chat),
				((TextView) shadowOf(tabs.getSpecByTag("chat")).getIndicatorAsView()).getText().toString());
		// the tab's screen as the main screen hosts it (Robolectric runs no LocalActivityManager)
		ChatActivity chats = startIn(mainScreen, ChatActivity.class);
		assertNotNull(chats.findViewById(R.id.lv_chat_list));
	}

	@Test
	public void settingsTabOpensTheGeneralSettings() {
		MOAMainActivty mainScreen = start(MOAMainActivty.class, new Intent());
		SysSettingActivity settings = startIn(mainScreen, SysSettingActivity.class);

		settings.findViewById(R.id.rl_sys_normal_setting).performClick();

		assertEquals(SysSettingNormalActivity.class.getName(), next(settings).getComponent().getClassName());
	}

	@Test
	public void helpsFirstRowShowsItsAnswerOnATap() {
		SysSettingActivity settings = startIn(start(MOAMainActivty.class, new Intent()), SysSettingActivity.class);
		settings.findViewById(R.id.rl_sys_help).performClick();
		SysHelpActivity help = start(SysHelpActivity.class, next(settings));
		TextView answer = (TextView) help.findViewById(R.id.tv_help_1);
		assertEquals(View.GONE, answer.getVisibility());

		help.findViewById(R.id.ll_help_1).performClick();

		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(help.getString(R.string.str_help_answer_1), answer.getText().toString());
	}

	@Test
	public void gestureLockIsSetByDrawingTheSamePatternTwice() {
		UserInfo.getInstance().setUserId("13800000000");
		LockSetupActivity setup = start(LockSetupActivity.class, new Intent());
		LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);

		draw(pattern, 0, 1, 2, 5);
		assertFalse(setup.isFinishing());
		draw(pattern, 0, 1, 2, 5);

		assertTrue(setup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		assertTrue(GesturePasswordDao.hasGesturePassword("13800000000", setup));
	}

	@Test
	public void gestureOfFewerThanFourDotsIsRefused() {
		LockSetupActivity setup = start(LockSetupActivity.class, new Intent());
		LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);

		draw(pattern, 0, 4, 8);
		draw(pattern, 0, 4, 8);

		assertFalse(setup.isFinishing());
		TextView tip = (TextView) setup.findViewById(R.id.lock_input_tip_textview);
		assertEquals(setup.getString(R.string.lock_least_contact_4_point), tip.getText().toString());
	}

	@Test
	public void meetingHistoryOpensANewMeetingThatAddsMembersFirst() {
		UserInfo.getInstance().setUserId("13800000000");
		MeetHisActivity history = start(MeetHisActivity.class, new Intent());
		history.findViewById(R.id.btn_meet_new).performClick();
		Intent cur = next(history);
		assertEquals(MeetCurActivity.class.getName(), cur.getComponent().getClassName());

		MeetCurActivity meeting = start(MeetCurActivity.class, cur);
		meeting.findViewById(R.id.btn_meet_add).performClick();

		Intent select = next(meeting);
		assertNotNull(select);
		assertEquals(MeetSelActivity.class.getName(), select.getComponent().getClassName());
		assertEquals(0, select.getIntExtra("meet_member_count", -1));
		MeetService.getInstance().stop();
	}

	@Test
	public void chatListStartsANewChat() {
		MOAMainActivty mainScreen = start(MOAMainActivty.class, new Intent());
		ChatActivity chats = startIn(mainScreen, ChatActivity.class);

		chats.findViewById(R.id.btn_new_chat).performClick();

		assertEquals(SelectFriendsChatActivity.class.getName(), next(chats).getComponent().getClassName());
	}

	@Test
	public void workTabOpensThePhoneMeetings() {
		MOAMainActivty mainScreen = start(MOAMainActivty.class, new Intent());
		AppListActivity work = startIn(mainScreen, AppListActivity.class);
		android.view.ViewGroup pages = (android.view.ViewGroup) work.findViewById(R.id.sl_app);
		GridView grid = (GridView) pages.getChildAt(0);
		int meeting = -1;
		// the last cell adds apps; the ones before are the apps
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof AppConfModel && "TELMEETING".equals(((AppConfModel) item).getAppId())) {
				meeting = i;
			}
		}

		grid.performItemClick(null, meeting, meeting);

		assertEquals(MeetHisActivity.class.getName(), next(work).getComponent().getClassName());
	}

	@Test
	public void privacySwitchKeepsItsStateUntilTheServerTakesTheChange() {
		SysSettingSelfInfoActivity privacy = start(SysSettingSelfInfoActivity.class, new Intent());
		ToggleButton approval = (ToggleButton) privacy.findViewById(R.id.tbtn_add_friends_approval);
		boolean before = approval.isChecked();

		approval.performClick();

		assertEquals(before, approval.isChecked());
	}

	@Test
	public void aCompanyWithAPortalGetsItsPageAsATab() throws Exception {
		MOAMainActivty plain = start(MOAMainActivty.class, new Intent());
		assertNull(shadowOf(plain.getTabHost()).getSpecByTag("portal"));

		signIn("<isSupportCmpPortal>1</isSupportCmpPortal><CmpUrl>http://127.0.0.1/portal</CmpUrl>");
		try {
			MOAMainActivty mainScreen = start(MOAMainActivty.class, new Intent());
			TabHost.TabSpec portal = shadowOf(mainScreen.getTabHost()).getSpecByTag("portal");
			assertEquals(EnterpriseHomePageActivity.class.getName(),
					shadowOf(portal).getContentAsIntent().getComponent().getClassName());
			EnterpriseHomePageActivity page = startIn(mainScreen, EnterpriseHomePageActivity.class);
			assertEquals("http://127.0.0.1/portal", shadowOf(page.webView).getLastLoadedUrl());
		} finally {
			signIn("<isSupportCmpPortal>0</isSupportCmpPortal><CmpUrl></CmpUrl>");
		}
	}

	@Test
	public void thePortalsPagesGetTheUsersDataAndAnOutsidePageOpenedFromThemDoesNot() throws Exception {
		signIn("<isSupportCmpPortal>1</isSupportCmpPortal><CmpUrl>http://127.0.0.1/portal</CmpUrl><UserJid>u@im</UserJid>");
		try {
			String outside = "http://www.example.org/news";
			EnterpriseHomePageActivity page = start(EnterpriseHomePageActivity.class,
					new Intent().putExtra("called_by", 1).putExtra("ultra_url", outside));
			android.webkit.WebViewClient browser = shadowOf(page.webView).getWebViewClient();
			browser.onPageStarted(page.webView, outside, null);
			browser.onPageFinished(page.webView, outside);
			assertEquals(outside, shadowOf(page.webView).getLastLoadedUrl());
			browser.onPageFinished(page.webView, "http://127.0.0.1/portal/news");
			assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("javascript:initData("));
		} finally {
			signIn("<isSupportCmpPortal>0</isSupportCmpPortal><CmpUrl></CmpUrl>");
		}
	}

	@Test
	public void aLinkOfThePortalToAnotherSiteOpensInTheBrowser() throws Exception {
		signIn("<isSupportCmpPortal>1</isSupportCmpPortal><CmpUrl>http://127.0.0.1/portal</CmpUrl>");
		try {
			EnterpriseHomePageActivity page = start(EnterpriseHomePageActivity.class, new Intent());
			android.webkit.WebViewClient browser = shadowOf(page.webView).getWebViewClient();
			assertTrue(browser.shouldOverrideUrlLoading(page.webView, "http://127.0.0.1/portal/news"));
			assertEquals(EnterpriseHomePageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
			assertTrue(browser.shouldOverrideUrlLoading(page.webView, "http://www.example.org/news"));
			assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
		} finally {
			signIn("<isSupportCmpPortal>0</isSupportCmpPortal><CmpUrl></CmpUrl>");
		}
	}

	/** Takes the login answer's user as the login does. */
	private static void signIn(String fields) throws Exception {
		String answer = "<Result><Code>200</Code><UserId>13800000000</UserId>" + fields + "</Result>";
		UserInfo user = new org.simpleframework.xml.core.Persister().read(UserInfo.class, answer, false);
		UserInfo.getInstance().setUserInfo(user, answer);
	}

	@Test
	public void contactsHeaderRowsOpenTheirScreens() {
		MOAMainActivty mainScreen = start(MOAMainActivty.class, new Intent());
		FriendsActivity contacts = startIn(mainScreen, FriendsActivity.class);

		contacts.findViewById(R.id.tv_add_new_friends).performClick();
		assertEquals(NewFriendsActivity.class.getName(), next(contacts).getComponent().getClassName());
		contacts.findViewById(R.id.tv_bee2c_puser).performClick();
		assertEquals(PUserListActivity.class.getName(), next(contacts).getComponent().getClassName());
	}

	@Test
	public void aChatShowsItsMessages() throws InterruptedException {
		UserInfo.getInstance().setUserId("13800000000");
		Message hello = new Message("bob@im", "hello there", 1, 1000L, false, 0, 1);
		hello.setUserid("13800000000");
		ChatDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertMessage(hello);

		ChattingActivity chat = start(ChattingActivity.class, new Intent().putExtra("jid", "bob@im").putExtra("name", "Bob"));

		ArrayList<View> shown = new ArrayList<View>();
		// the messages are read in the background, then laid out in the list
		for (int i = 0; i < 100 && shown.isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			chat.findViewById(R.id.lv_msg_list).findViewsWithText(shown, "hello there", View.FIND_VIEWS_WITH_TEXT);
		}
		assertEquals(1, shown.size());
	}

	@Test
	public void dialPadTypesTheNumberAndCallsItOverTheNet() {
		CallLogActivity calls = start(CallLogActivity.class, new Intent());
		for (String key : new String[] { "1", "3", "8", "#" }) {
			calls.getWindow().getDecorView().findViewWithTag(key).performClick();
		}
		assertEquals("138#", ((TextView) calls.findViewById(R.id.et_tel_filter)).getText().toString());

		calls.findViewById(R.id.ibtn_key_callip).performClick();

		Intent call = next(calls);
		assertEquals(CallSelActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("138#", call.getStringExtra("flagCallTel"));
	}

	@Test
	public void scannedPlainTextIsShownAsText() {
		ScanQRCodeActivity scan = start(ScanQRCodeActivity.class, new Intent());
		scan.handleScanResult("1 < 2");
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent result = next(scan);
		assertEquals(QRCodeResultActivity.class.getName(), result.getComponent().getClassName());

		QRCodeResultActivity shown = start(QRCodeResultActivity.class, result);

		WebView page = (WebView) shown.findViewById(R.id.q_result_content_webview);
		assertEquals("1 &lt; 2", shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aPhoneLinkFromAnotherAppAsksForLoginFirst() {
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:139 0000 0000"));
		ComponentName handler = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(dial, 0).activityInfo.getComponentName();
		assertEquals(QuickActionActivity.class.getName(), handler.getClassName());

		QuickActionActivity quick = start(QuickActionActivity.class, dial);

		Intent login = next(quick);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("13900000000", login.getStringExtra("flagCallTel"));
		assertTrue(quick.isFinishing());
	}

	@Test
	public void aShareWithoutExtrasFromAnotherAppAsksForLoginFirst() {
		ChatActivity chats = start(ChatActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain"));

		assertEquals(LoginActivity.class.getName(), next(chats).getComponent().getClassName());
		assertTrue(chats.isFinishing());
	}

	@Test
	public void aGroupChatOpenedByAShareStaysOpenWhileALocationIsPicked() {
		com.talletia.moa.model.ShareStatue share = new com.talletia.moa.model.ShareStatue();
		share.setStatue(1);
		share.setValue("shared news");
		org.robolectric.android.controller.ActivityController<GroupChattingActivity> controller = Robolectric.buildActivity(
				GroupChattingActivity.class, new Intent().putExtra("jid", "team").putExtra("send_msg_content_share", share)).setup();
		GroupChattingActivity group = controller.get();
		GridView options = (GridView) group.findViewById(R.id.chat_view_gv);

		options.performItemClick(null, 2, 2);
		controller.pause().stop();

		assertEquals(MyLocationActivity.class.getName(), next(group).getComponent().getClassName());
		assertFalse(group.isFinishing());
	}

	/** Draws one stroke through the given dots (0 top left .. 8 bottom right) of a 300 x 300 grid. */
	public static void draw(LockPatternView view, int... dots) {
		view.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			float x = 50 + 100 * (dots[i] % 3);
			float y = 50 + 100 * (dots[i] / 3);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
		}
		int last = dots[dots.length - 1];
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length, MotionEvent.ACTION_UP,
				50 + 100 * (last % 3), 50 + 100 * (last / 3), 0));
	}
}
