package com.talletia.moa.activity;

import static com.talletia.moa.activity.ChatServersFlowTest.peer;
import static com.talletia.moa.activity.ChatServersFlowTest.position;
import static com.talletia.moa.activity.ChatServersFlowTest.rows;
import static com.talletia.moa.activity.ChatServersFlowTest.start;
import static com.talletia.moa.activity.ChatServersFlowTest.startIn;
import static com.talletia.moa.activity.ChatServersFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.talletia.moa.MOAApp;
import com.talletia.moa.PhoneScreen;
import com.talletia.moa.R;
import com.talletia.moa.RunningServers;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MessageService;
import com.talletia.moa.view.ChoiceDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Friends over the messenger's servers (stubs/servers/moaserver): the app logs in from its login screen and works from
 * its own screens; the other person, connected with a plain Smack connection, answers requests by hand (the app's
 * login has made manual the mode of every roster).
 * AddFriendsActivity's child screen runs as in ActivityGroupsTest (the SDK sandbox flag off).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsFlowTest {

	@Rule
	public final RunningServers running = new RunningServers();
	private MOAMainActivty main;
	private XMPPConnection other;
	private org.robolectric.android.controller.ServiceController<MessageService> service;
	private Runnable restoreFlags;

	@Before
	public void runLocalActivities() throws Exception {
		restoreFlags = ActivityGroupsTest.sandboxFlagOff();
		// each test takes its own app's chat store, without the friends of the tests before
		SettingsAndContactsFlowTest.freshChatStore();
	}

	@After
	public void stop() throws Exception {
		restoreFlags.run();
		if (service != null) {
			service.destroy();
		}
		MOAConnection.getInstance().unLogin();
		if (other != null) {
			other.disconnect();
		}
	}

	/** Logs in from the login screen, with the message service's XMPP connection, and connects the other person. */
	private void logIn(String user, String password, String otherUser, String otherPassword) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_input_id)).setText(user);
		((EditText) login.findViewById(R.id.et_input_pwd)).setText(password);
		// after an earlier login in the test, the saved password opens the main screen at once: the one of this login is awaited
		shadowOf(login).clearNextStartedActivities();
		login.findViewById(R.id.btn_login).performClick();
		Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
		main = Robolectric.buildActivity(MOAMainActivty.class, next).setup().get();
		service = Robolectric.buildService(MessageService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> MOAConnection.getInstance().isLogin() && MOAApp.getMOAContext().isLoadFriendCompleted() ? true : null);
		other = peer(otherUser, otherPassword);
	}

	@Test
	public void theFriendsListsShowTheServersRoster() throws Exception {
		logIn("zhangwei", "zw123456", "lina", "k3Pz8lna");
		FriendsActivity friends = startIn(main, FriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.elv_friend_list);
		String shown = waitFor(() -> rows(list).contains("Wang Fang") ? rows(list) : null);
		assertTrue(shown, shown.contains("Li Na"));

		ChattingActivity chatting = ChatServersFlowTest.newChat(startIn(main, ChatActivity.class), "Li Na").get();
		chatting.findViewById(R.id.btn_addchat).performClick();
		ChatSettingActivity settings = start(ChatSettingActivity.class, shadowOf(chatting).getNextStartedActivity());
		android.widget.GridView members = (android.widget.GridView) settings.findViewById(R.id.gv_friend);
		members.performItemClick(null, members.getAdapter().getCount() - 1, 0);
		MyFriendsActivity pick = start(MyFriendsActivity.class, shadowOf(settings).getNextStartedActivity());
		ListView picked = (ListView) pick.findViewById(R.id.lv_contacts_phone);
		shown = waitFor(() -> picked.getAdapter().getCount() > 0 ? rows(picked) : null);
		// the friends but the one of this chat, who is in it already
		assertTrue(shown, shown.contains("Wang Fang") && !shown.contains("Li Na") && !shown.contains("Zhang Wei"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAvatarThatZhangweiSavesShowsAsHisHeadInLinasFriendDetails() throws Exception {
		// zhangwei takes a red photo for his head (the test writes what the camera took), keeps the crop as it is, saves
		PhoneFlowTest.logIn("zhangwei", "zw123456");
		SysPersonalInfoActivity info = start(SysPersonalInfoActivity.class, new Intent());
		info.findViewById(R.id.heard_bar).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(shot)) {
			red.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		info.findViewById(R.id.btn_sumbit).performClick();
		waitFor(() -> info.isFinishing() ? true : null);

		logIn("lina", "ln123456", "wangfang", "m9Rw4wfg");
		FriendsActivity friends = startIn(main, FriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.elv_friend_list);
		waitFor(() -> rows(list).contains("Zhang Wei") ? true : null);
		list.performItemClick(null, position(list, "Zhang Wei"), 0);
		ImageView head = start(CompanyDetailActivity.class, shadowOf(friends).getNextStartedActivity()).headImage;
		waitFor(() -> {
			Bitmap shown = head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap() : red;
			int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
			return shown != red && Color.red(middle) > 200 && Color.green(middle) < 60 ? true : null;
		});
	}

	@Test
	public void aFriendAddedByIdGetsTheRequestAndItsAcceptMakesBothFriends() throws Exception {
		logIn("lina", "ln123456", "wangfang", "m9Rw4wfg");
		PacketCollector requests = other.createPacketCollector(
				p -> p instanceof Presence && ((Presence) p).getType() == Presence.Type.subscribe);
		FriendsActivity friends = startIn(main, FriendsActivity.class);
		friends.findViewById(R.id.btn_add).performClick();
		AddFriendsActivity add = start(AddFriendsActivity.class, shadowOf(friends).getNextStartedActivity());
		CompanyActivity search = (CompanyActivity) add.getLocalActivityManager().getActivity("company");
		((EditText) search.findViewById(R.id.search_edit)).setText("wangfang");
		search.findViewById(R.id.search_btn).performClick();
		ListView found = (ListView) search.findViewById(R.id.lv_depart_person);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0 ? true : null);
		int row = position(found, "Wang Fang");
		found.performItemClick(found.getAdapter().getView(row, null, found), row, 0);
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CompanyDetailActivity detail = start(CompanyDetailActivity.class, details);
		// the screen takes no tap in its first half second
		Thread.sleep(600);
		detail.findViewById(R.id.btn_addcontact).performClick();

		Presence request = waitFor(() -> (Presence) requests.pollResult());
		assertTrue(request.getFrom(), request.getFrom().startsWith("lina@moa.localhost"));
		// wangfang accepts, as the app's new friends screen does: agrees and asks back
		Presence agreed = new Presence(Presence.Type.subscribed);
		agreed.setTo("lina@moa.localhost");
		other.sendPacket(agreed);
		other.getRoster().createEntry("lina@moa.localhost", "Li Na", null);

		waitFor(() -> subscription("lina", "wangfang") == SubscriptionType.BOTH
				&& subscription("wangfang", "lina") == SubscriptionType.BOTH ? true : null);
		ListView list = (ListView) startIn(main, FriendsActivity.class).findViewById(R.id.elv_friend_list);
		waitFor(() -> rows(list).contains("Wang Fang") ? true : null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = PhoneScreen.PHONE)
	public void theContactsTabOnAPhoneShowsAFriendsRow() throws Exception {
		logIn("zhangwei", "zw123456", "lina", "k3Pz8lna");
		FriendsActivity friends = startIn(main, FriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.elv_friend_list);
		waitFor(() -> rows(list).contains("Li Na") ? true : null);
		PhoneScreen.layOut(main);
		View tabs = main.findViewById(android.R.id.tabcontent);
		PhoneScreen.layOut(friends.getWindow().getDecorView(), tabs.getWidth(), tabs.getHeight());
		assertNotNull(ChatServersFlowTest.shownText(list, "Li Na"));
	}

	@Test
	public void aRequestShowsInNewFriendsAndAcceptingMakesBothFriends() throws Exception {
		// wangfang's switch "new friends need my approval" is on in the data; lina asks
		logIn("wangfang", "wf123456", "lina", "k3Pz8lna");
		ListView list = newFriends();
		other.getRoster().createEntry("wangfang@moa.localhost", "Wang Fang", null);
		acceptAndAgree(list);
	}

	@Test
	public void anAcceptThatDoesNotReachTheServerLeavesTheRequestOpen() throws Exception {
		logIn("wangfang", "wf123456", "lina", "k3Pz8lna");
		ListView list = newFriends();
		other.getRoster().createEntry("wangfang@moa.localhost", "Wang Fang", null);
		View accept = waitFor(() -> list.getAdapter().getCount() > 0
				? list.getAdapter().getView(position(list, "Li Na"), null, list).findViewById(R.id.btn_receive) : null);
		String refresh = ActionConstants.BroadcastActions.ACTION_REFRESH_CONTACTS;
		Callable<Long> refreshes = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(sent -> refresh.equals(sent.getAction())).count();
		long before = refreshes.call();
		MOAConnection.getInstance().mXMPPConnection.disconnect();
		accept.performClick();
		waitFor(() -> refreshes.call() > before ? true : null);
		assertEquals(View.VISIBLE, list.getAdapter().getView(position(list, "Li Na"), null, list)
				.findViewById(R.id.btn_receive).getVisibility());
	}

	@Test
	public void aRequestMadeWhileTheAccountIsAwayShowsInNewFriendsAfterItsLogin() throws Exception {
		// lina adds wangfang by id while wangfang is logged out, and leaves too: the server keeps the request
		XMPPConnection lina = peer("lina", "k3Pz8lna");
		lina.getRoster().createEntry("wangfang@moa.localhost", "Wang Fang", null);
		waitFor(() -> item("lina", "wangfang").getAskSubscriptionType() == AskSubscriptionType.ASK_SUBSCRIBE ? true : null);
		lina.disconnect();

		logIn("wangfang", "wf123456", "lina", "k3Pz8lna");
		acceptAndAgree(newFriends());
	}

	@Test
	public void aPhoneContactIsRecommendedAndInvitedByTextMessage() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		logIn("lina", "ln123456", "wangfang", "m9Rw4wfg");
		FriendsActivity friends = startIn(main, FriendsActivity.class);
		waitFor(() -> friends.friendModels.isEmpty() ? null : true);
		friends.findViewById(R.id.tv_recommed_friend).performClick();
		RecommedFriendsActivity recommended = start(RecommedFriendsActivity.class, shadowOf(friends).getNextStartedActivity());
		ListView list = (ListView) recommended.findViewById(R.id.lv_recommond_list);
		assertTrue(rows(list), rows(list).contains("ZhaoLei"));
		list.getAdapter().getView(position(list, "ZhaoLei"), null, list).findViewById(R.id.iv_check).performClick();
		String sent = recommended.getString(R.string.str_ask_for_friend_success);
		waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(sent) ? true : null);
		assertEquals("13900000009", running.servers.data.sms.get(running.servers.data.sms.size() - 1)[0]);
	}

	@Test
	public void blockingAFriendPutsItOnThePrivacyListOfTheServerAndUnblockingTakesItOff() throws Exception {
		logIn("lina", "ln123456", "zhangwei", "x7Tq2zhw");
		FriendsActivity friends = startIn(main, FriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.elv_friend_list);
		waitFor(() -> rows(list).contains("Zhang Wei") ? true : null);
		friends.onItemLongClick(list, null, position(list, "Zhang Wei"), 0);
		choose(friends.getString(R.string.str_puls_block_roaster));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		waitFor(() -> String.valueOf(MOAConnection.getInstance().getPrivacyList(MOAConnection.DEFAULT_PRIVACYLIST))
				.equals("[zhangwei@moa.localhost]") ? true : null);
		// the server holds back what a blocked friend sends
		PacketCollector got = MOAConnection.getInstance().mXMPPConnection.createPacketCollector(
				new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		ChatServersFlowTest.say(other, "lina@moa.localhost", "hello?");

		SysSettingSelfInfoActivity privacy = start(SysSettingSelfInfoActivity.class, new Intent());
		privacy.findViewById(R.id.rl_block_friends).performClick();
		BolckFriendsActivity blocked = start(BolckFriendsActivity.class, shadowOf(privacy).getNextStartedActivity());
		ListView shown = (ListView) blocked.findViewById(R.id.elv_friend_list);
		waitFor(() -> rows(shown).contains("Zhang Wei") ? true : null);
		assertEquals(null, got.nextResult(300));
		blocked.onItemLongClick(shown, null, position(shown, "Zhang Wei"), 0);
		choose(blocked.getString(R.string.str_remove_block_roaster));
		waitFor(() -> rows(shown).contains("Zhang Wei") ? null : true);
		// the list left empty is removed (XEP-0016)
		assertEquals(null, MOAConnection.getInstance().getPrivacyList(MOAConnection.DEFAULT_PRIVACYLIST));
		ChatServersFlowTest.say(other, "lina@moa.localhost", "hello again");
		assertEquals("hello again", ((org.jivesoftware.smack.packet.Message) waitFor(() -> got.pollResult())).getBody());
	}

	// ---- helpers

	/** The new friends screen, from the friends' screen. */
	private ListView newFriends() {
		FriendsActivity friends = startIn(main, FriendsActivity.class);
		friends.findViewById(R.id.tv_add_new_friends).performClick();
		NewFriendsActivity requests = start(NewFriendsActivity.class, shadowOf(friends).getNextStartedActivity());
		return (ListView) requests.findViewById(R.id.new_friends_list);
	}

	/** wangfang (the app) accepts lina's request on the new friends screen and asks back, lina agrees: both are friends. */
	private void acceptAndAgree(ListView list) throws Exception {
		PacketCollector asked = other.createPacketCollector(
				p -> p instanceof Presence && ((Presence) p).getType() == Presence.Type.subscribe);
		View accept = waitFor(() -> list.getAdapter().getCount() > 0
				? list.getAdapter().getView(position(list, "Li Na"), null, list).findViewById(R.id.btn_receive) : null);
		assertEquals(View.VISIBLE, accept.getVisibility());
		assertEquals("not before wangfang accepts", SubscriptionType.NONE, subscription("lina", "wangfang"));
		accept.performClick();
		waitFor(() -> asked.pollResult());
		Presence agreed = new Presence(Presence.Type.subscribed);
		agreed.setTo("wangfang@moa.localhost");
		other.sendPacket(agreed);

		waitFor(() -> subscription("lina", "wangfang") == SubscriptionType.BOTH
				&& subscription("wangfang", "lina") == SubscriptionType.BOTH ? true : null);
		assertEquals(View.GONE, list.getAdapter().getView(position(list, "Li Na"), null, list)
				.findViewById(R.id.btn_receive).getVisibility());
	}

	/** Picks the option of this text in the choice dialog that shows. */
	private static void choose(String option) {
		ListView options = ((ChoiceDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			View row = options.getAdapter().getView(i, null, options);
			if (option.equals(row.getTag())) {
				options.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** The contact's item in the account's roster on the XMPP server. */
	private RosterItem item(String user, String contact) throws Exception {
		RosterManager rosters = (RosterManager) running.servers.xmpp.getContext().getStorageProvider(RosterManager.class);
		return rosters.retrieve(running.servers.xmpp.jid(user)).getEntry(running.servers.xmpp.jid(contact));
	}

	/** What the account's roster on the XMPP server says of the contact. */
	private SubscriptionType subscription(String user, String contact) throws Exception {
		RosterItem item = item(user, contact);
		return item == null ? null : item.getSubscriptionType();
	}

	/** The phone's address book: one person who has no account. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Data.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME });
			c.addRow(new Object[] { "7", "Zhao Lei", "13900000009", "Zhao Lei" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
