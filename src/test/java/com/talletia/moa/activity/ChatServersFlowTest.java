package com.talletia.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.PhoneScreen;
import com.talletia.moa.R;
import com.talletia.moa.RunningServers;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.model.ShareStatue;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.service.MessageService;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.Collections;
import java.util.concurrent.Callable;

import moaserver.MoaData;
import moaserver.MoaServers;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chat over the messenger's servers (stubs/servers/moaserver): the app, logged in as zhangwei from its login screen,
 * talks from its own screens; lina and wangfang, connected with a plain Smack connection each, stand for the others.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServersFlowTest {

	@Rule
	public final RunningServers running = new RunningServers();
	private MOAMainActivty main;
	private XMPPConnection lina;
	private org.robolectric.android.controller.ServiceController<MessageService> service;

	@Before
	public void logIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_input_id)).setText("zhangwei");
		((EditText) login.findViewById(R.id.et_input_pwd)).setText("zw123456");
		login.findViewById(R.id.btn_login).performClick();
		Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
		main = Robolectric.buildActivity(MOAMainActivty.class, next).setup().get();
		// the message service that the login started keeps the app's XMPP connection; lina connects too
		service = Robolectric.buildService(MessageService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> MOAConnection.getInstance().isLogin() ? true : null);
		lina = peer("lina", "k3Pz8lna");
	}

	@After
	public void logOut() {
		if (service != null) {
			service.destroy();
		}
		MOAConnection.getInstance().unLogin();
		if (lina != null) {
			lina.disconnect();
		}
	}

	@Test
	public void aNewChatReachesTheFriendAndTheAnswerComesBackUnread() throws Exception {
		PacketCollector toLina = lina.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		ChatActivity chats = startIn(main, ChatActivity.class);
		ActivityController<ChattingActivity> controller = newChat(chats, "Li Na");
		ChattingActivity chatting = controller.get();
		assertEquals("lina@moa.localhost", chatting.getIntent().getStringExtra("jid"));
		EditText input = (EditText) chatting.findViewById(R.id.et_send_input);
		input.setText("   ");
		chatting.findViewById(R.id.ibtn_send).performClick();
		input.setText("hello Li Na");
		chatting.findViewById(R.id.ibtn_send).performClick();
		org.jivesoftware.smack.packet.Message got = next(toLina);
		assertEquals("hello Li Na", read(got));
		assertNull("the empty message is not sent", toLina.nextResult(500));

		say(lina, "zhangwei@moa.localhost", "hi Wei");
		ListView shown = (ListView) chatting.findViewById(R.id.lv_msg_list);
		waitFor(() -> last(shown).contains("hi Wei") ? true : null);
		controller.pause().stop().destroy();

		say(lina, "zhangwei@moa.localhost", "are you there?");
		ListView list = (ListView) chats.findViewById(R.id.lv_chat_list);
		waitFor(() -> unread(list, "are you there?"));
		assertEquals("1", unread(list, "are you there?"));
	}

	@Test
	public void aGroupsSettingsShowItsMembersFromTheServerAndChangeWhatItHolds() throws Exception {
		GroupChattingActivity group = mobileTeam();
		group.findViewById(R.id.btn_addchat).performClick();
		GroupChatSettingActivity settings = start(GroupChatSettingActivity.class, shadowOf(group).getNextStartedActivity());
		android.widget.GridView members = (android.widget.GridView) settings.findViewById(R.id.gv_friend);
		String shown = waitFor(() -> members.getAdapter() == null ? null : rows(members));
		assertTrue(shown, shown.contains("Zhang Wei") && shown.contains("Li Na") && shown.contains("Wang Fang"));
		MoaData.Group held = held("group1");

		settings.findViewById(R.id.rl_group_name).performClick();
		ModifyGroupNameActivity rename = start(ModifyGroupNameActivity.class, shadowOf(settings).getNextStartedActivity());
		((EditText) rename.findViewById(R.id.et_group_name)).setText("Guild");
		rename.findViewById(R.id.btn_sumbit).performClick();
		waitFor(() -> rename.isFinishing() ? true : null);
		assertEquals("Guild", held.name);

		settings.findViewById(R.id.rl_group_mynickname).performClick();
		ModifyGroupMyNickNameActivity nick = start(ModifyGroupMyNickNameActivity.class, shadowOf(settings).getNextStartedActivity());
		EditText nickname = (EditText) nick.findViewById(R.id.et_group_mynickname);
		nickname.setText("");
		nickname.setText("Wei");
		nick.findViewById(R.id.btn_sumbit).performClick();
		waitFor(() -> nick.isFinishing() ? true : null);
		assertEquals("Wei", held.nicknames.get("zhangwei@moa.localhost"));

		settings.findViewById(R.id.tbtn_msg_disturb).performClick();
		waitFor(() -> held.muted.contains("zhangwei@moa.localhost") ? true : null);

		settings.findViewById(R.id.btn_exit).performClick();
		((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.ok_button).performClick();
		waitFor(() -> settings.isFinishing() ? true : null);
		assertTrue(held.members.toString(), !held.members.contains("zhangwei@moa.localhost") && held.members.size() == 2);
	}

	@Test
	public void aGroupNameAndANicknameAtTheirLimitAreReplacedByANewOne() throws Exception {
		GroupChattingActivity group = mobileTeam();
		group.findViewById(R.id.btn_addchat).performClick();
		GroupChatSettingActivity settings = start(GroupChatSettingActivity.class, shadowOf(group).getNextStartedActivity());
		settings.findViewById(R.id.rl_group_name).performClick();
		EditText name = (EditText) start(ModifyGroupNameActivity.class, shadowOf(settings).getNextStartedActivity()).findViewById(R.id.et_group_name);
		name.setText("");
		name.setText("Mobile release squad");
		name.setText("Guild");
		assertEquals("Guild", name.getText().toString());

		settings.findViewById(R.id.rl_group_mynickname).performClick();
		EditText nickname = (EditText) start(ModifyGroupMyNickNameActivity.class, shadowOf(settings).getNextStartedActivity()).findViewById(R.id.et_group_mynickname);
		nickname.setText("");
		nickname.setText("Zhang Wei1");
		nickname.setText("Wei");
		assertEquals("Wei", nickname.getText().toString());
	}

	@Test
	public void aGroupThatTheServerFailsToLeaveKeepsItsChat() throws Exception {
		GroupChattingActivity group = mobileTeam();
		((EditText) group.findViewById(R.id.et_send_input)).setText("see you");
		group.findViewById(R.id.ibtn_send).performClick();
		group.findViewById(R.id.btn_addchat).performClick();
		GroupChatSettingActivity settings = start(GroupChatSettingActivity.class, shadowOf(group).getNextStartedActivity());
		ChatDatabaseHelper db = ChatDatabaseHelper.getInstance(settings);
		waitFor(() -> db.queryGroupMessages(0, 20, settings.groupJid).isEmpty() ? null : true);
		running.servers.http("/IM/room/quitRoom.do", call -> null);

		settings.findViewById(R.id.btn_exit).performClick();
		((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.ok_button).performClick();
		android.app.Dialog leaving = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		waitFor(() -> leaving.isShowing() ? null : true);
		assertFalse(settings.isFinishing());
		assertFalse(db.queryGroupMessages(0, 20, settings.groupJid).isEmpty());
	}

	@Test
	public void aGroupIsRenamedAfterTheLoginsTokenExpired() throws Exception {
		// a login elsewhere gives the account a new token: the app's call is refused with "202" and logs in again
		running.servers.data.login(running.servers.data.account("zhangwei"));
		assertTrue(MOAServiceImpl.getInstance().updateRoomName("group1", "Guild", "zhangwei@moa.localhost"));
		assertEquals("Guild", held("group1").name);
	}

	@Test
	public void aMemberAddedToAGroupIsInItsMemberListAndGetsItsMessages() throws Exception {
		MoaData.Group held = held("group1");
		held.members.remove("wangfang@moa.localhost");
		XMPPConnection wangfang = peer("wangfang", "m9Rw4wfg");
		try {
			PacketCollector toWang = wangfang.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
			GroupChattingActivity group = mobileTeam();
			group.findViewById(R.id.btn_addchat).performClick();
			Intent opening = shadowOf(group).getNextStartedActivity();
			GroupChatSettingActivity settings = start(GroupChatSettingActivity.class, opening);
			android.widget.GridView members = (android.widget.GridView) settings.findViewById(R.id.gv_friend);
			waitFor(() -> members.getAdapter() != null && rows(members).contains("Li Na") ? true : null);
			// the owner's grid: the members, the add cell, the remove cell
			members.performItemClick(null, members.getAdapter().getCount() - 2, 0);
			MyFriendsActivity pick = start(MyFriendsActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent);
			ListView friends = (ListView) pick.findViewById(R.id.lv_contacts_phone);
			waitFor(() -> friends.getAdapter().getCount() > 0 ? true : null);
			friends.performItemClick(null, position(friends, "Wang Fang"), 0);
			pick.findViewById(R.id.btn_checked_ok).performClick();
			waitFor(() -> pick.isFinishing() ? true : null);
			assertTrue(held.members.toString(), held.members.contains("wangfang@moa.localhost"));

			android.widget.GridView again = (android.widget.GridView) start(GroupChatSettingActivity.class, opening).findViewById(R.id.gv_friend);
			waitFor(() -> again.getAdapter() != null && rows(again).contains("Wang Fang") ? true : null);
			((EditText) group.findViewById(R.id.et_send_input)).setText("welcome Fang");
			group.findViewById(R.id.ibtn_send).performClick();
			org.jivesoftware.smack.packet.Message got;
			do {
				got = next(toWang);
			} while (got.getBody() == null);
			assertTrue(got.getFrom(), got.getFrom().startsWith("group1@"));
			assertEquals("welcome Fang", read(got));
		} finally {
			wangfang.disconnect();
		}
	}

	@Test
	public void aPictureAndAVoiceGoUpToTheFileServerAndTheFriendFetchesThem() throws Exception {
		PacketCollector toLina = lina.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		ChattingActivity chatting = newChat(startIn(main, ChatActivity.class), "Li Na").get();

		// a photo from the camera (the test writes what the camera took), checked in ImageActivity, then sent
		((android.widget.GridView) chatting.findViewById(R.id.chat_view_gv)).performItemClick(null, 1, 1);
		Intent camera = shadowOf(chatting).getNextStartedActivityForResult().intent;
		java.io.File shot = new java.io.File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chatting).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent checking = shadowOf(chatting).getNextStartedActivityForResult().intent;
		ImageActivity check = start(ImageActivity.class, checking);
		waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(check, "savedPath"));
		check.findViewById(R.id.btn_ok).performClick();
		shadowOf(chatting).receiveResult(checking, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		org.jivesoftware.smack.packet.Message picture = next(toLina);
		assertEquals(1, picture.getFile().getFileType());
		assertTrue(fetch(picture.getOriginalUrl()).length > 0);

		// a voice message: held down for over a second (the test writes what the microphone recorded)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.view.View speak = chatting.findViewById(R.id.iv_view_chatting_speak);
		speak.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		byte[] voice = "#!AMR\nvoice".getBytes("UTF-8");
		java.io.File recorded = new java.io.File((String) org.robolectric.util.ReflectionHelpers.getField(chatting, "audioFilePath"));
		recorded.getParentFile().mkdirs();
		java.nio.file.Files.write(recorded.toPath(), voice);
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.talletia.moa.view.RecorderDialog
				&& ((com.talletia.moa.view.RecorderDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
						.getElapsedSeconds() >= 1 ? true : null);
		speak.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		org.jivesoftware.smack.packet.Message sound = next(toLina);
		assertEquals(0, sound.getFile().getFileType());
		assertTrue(java.util.Arrays.equals(voice, fetch(sound.getOriginalUrl())));
	}

	@Test
	public void aTextSharedToTwoFriendsMakesAGroupOnTheServerAndReachesThemBoth() throws Exception {
		XMPPConnection wangfang = peer("wangfang", "m9Rw4wfg");
		try {
			PacketCollector toLina = lina.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
			PacketCollector toWang = wangfang.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
			// another app shares a text into the chat list, which opens the friend selection
			ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
					new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "shared news"));
			shadowOf(controller.get()).setParent(main);
			ChatActivity chats = controller.setup().get();
			SelectFriendsShareActivity select = start(SelectFriendsShareActivity.class, shadowOf(chats).getNextStartedActivity());
			ListView friends = (ListView) select.findViewById(R.id.elv_friend_list);
			waitFor(() -> friends.getAdapter().getCount() > 2 ? true : null);
			for (String name : new String[] {"Li Na", "Wang Fang"}) {
				friends.getAdapter().getView(position(friends, name), null, friends).findViewById(R.id.iv_check).performClick();
			}
			select.findViewById(R.id.btn_checked_ok).performClick();
			GroupChattingActivity group = start(GroupChattingActivity.class, waitFor(() -> shadowOf(select).getNextStartedActivity()));
			String id = group.getIntent().getStringExtra("jid");
			MoaData.Group held = held(id);
			assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("zhangwei@moa.localhost", "lina@moa.localhost",
					"wangfang@moa.localhost")), new java.util.HashSet<>(held.members));
			for (PacketCollector member : new PacketCollector[] {toLina, toWang}) {
				org.jivesoftware.smack.packet.Message got;
				do {
					got = next(member);
				} while (got.getBody() == null || !got.getFrom().startsWith(id + "@"));
				assertEquals("shared news", read(got));
			}
		} finally {
			wangfang.disconnect();
		}
	}

	@Test
	public void aMessageForwardedFromTheChatReachesAnotherFriend() throws Exception {
		XMPPConnection wangfang = peer("wangfang", "m9Rw4wfg");
		try {
			PacketCollector toWang = wangfang.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
			ChattingActivity chatting = newChat(startIn(main, ChatActivity.class), "Li Na").get();
			say(lina, "zhangwei@moa.localhost", "meet at noon");
			ListView shown = (ListView) chatting.findViewById(R.id.lv_msg_list);
			waitFor(() -> last(shown).contains("meet at noon") ? true : null);
			// a long press on the message, then the menu's forward
			longPress(shown.getAdapter().getView(shown.getAdapter().getCount() - 1, null, shown));
			ListView menu = ((com.talletia.moa.view.ChoiceDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
			int forward = java.util.Arrays.asList(chatting.getResources().getStringArray(R.array.ary_chat_opeartion_2_group)).indexOf("转发");
			menu.performItemClick(menu.getAdapter().getView(forward, null, menu), forward, forward);
			ForwardMsgActivity pick = start(ForwardMsgActivity.class, shadowOf(chatting).getNextStartedActivity());
			ListView friends = (ListView) pick.findViewById(R.id.elv_friend_list);
			waitFor(() -> friends.getAdapter().getCount() > 1 ? true : null);
			friends.performItemClick(null, position(friends, "Wang Fang"), 0);
			start(ChattingActivity.class, shadowOf(pick).getNextStartedActivity());
			org.jivesoftware.smack.packet.Message got = next(toWang);
			assertEquals("meet at noon", read(got));
		} finally {
			wangfang.disconnect();
		}
	}

	@Test
	public void aTapOnTheForwardListsHeaderForwardsToNobody() throws Exception {
		friendsStored();
		ForwardMsgActivity pick = start(ForwardMsgActivity.class, new Intent().putExtra("msg_txt", "meet at noon").putExtra("jid", "lina@moa.localhost"));
		tapTheHeaderOfTheFriends(pick);
		assertNull(shadowOf(pick).getNextStartedActivity());
	}

	@Test
	public void aTapOnTheShareSelectionsHeaderPicksNobody() throws Exception {
		ShareStatue share = new ShareStatue();
		share.setStatue(1);
		share.setValue("shared news");
		friendsStored();
		SelectFriendsShareActivity select = start(SelectFriendsShareActivity.class, new Intent().putExtra("share", share));
		tapTheHeaderOfTheFriends(select);
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void aTapOnThePageShareListsHeaderPicksNobody() throws Exception {
		friendsStored();
		ShareMsgActivity pick = start(ShareMsgActivity.class, new Intent().putExtra("url", "http://localhost:8087/apps/expense").putExtra("jid", "sys"));
		tapTheHeaderOfTheFriends(pick);
		assertFalse(pick.isFinishing());
	}

	/** A friend kept with no name is listed on the forward screen with the others, under the letter '#'. */
	@Test
	public void aFriendWithNoNameIsListedOnTheForwardScreen() throws Exception {
		friendsStored();
		ContactsFriendsModel unnamed = new ContactsFriendsModel();
		unnamed.setUri("zhaolei@moa.localhost");
		unnamed.setUserId("zhaolei");
		FriendDao.saveContactsFriends(Collections.singletonList(unnamed));
		try {
			ForwardMsgActivity pick = start(ForwardMsgActivity.class, new Intent().putExtra("msg_txt", "meet at noon").putExtra("jid", "lina@moa.localhost"));
			ListView friends = (ListView) pick.findViewById(R.id.elv_friend_list);
			waitFor(() -> friends.getAdapter().getCount() > 1 ? true : null);
			assertEquals("zhaolei@moa.localhost", ((ContactsFriendsModel) friends.getAdapter().getItem(1)).getUri());
			assertEquals("#", ((TextView) friends.getAdapter().getView(1, null, friends).findViewById(R.id.alpha)).getText().toString());
		} finally {
			FriendDao.deleteFriend("zhaolei@moa.localhost");
		}
	}

	private static void tapTheHeaderOfTheFriends(Activity screen) throws Exception {
		ListView friends = (ListView) screen.findViewById(R.id.elv_friend_list);
		waitFor(() -> friends.getAdapter().getCount() > 1 ? true : null);
		friends.performItemClick(null, 0, 0);
	}

	@Test
	public void aWebAppsPageSharedFromItsMenuReachesAFriend() throws Exception {
		PacketCollector toLina = lina.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		// the Expenses app's page, opened as the apps screen opens it (AppsVersionFlowTest); it has loaded (no browser
		// engine runs here), so its menu shows, and the menu's share opens the friend selection
		String url = "http://localhost:8087/apps/expense";
		PMsgDetailActivity page = start(PMsgDetailActivity.class, new Intent().putExtra("pmsg_link", url));
		android.webkit.WebViewClient browser = shadowOf(page.wbView).getWebViewClient();
		browser.onPageStarted(page.wbView, url, null);
		browser.onPageFinished(page.wbView, url);
		ShadowLooper.idleMainLooper();
		page.findViewById(R.id.btn_menu).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_layout_listview);
		int share = position(menu, page.getString(R.string.message_share));
		menu.getAdapter().getView(share, null, menu).findViewById(R.id.item_name).performClick();
		Intent picking = shadowOf(page).getNextStartedActivity();
		ShareMsgActivity pick = start(ShareMsgActivity.class, picking);
		ListView friends = (ListView) pick.findViewById(R.id.elv_friend_list);
		waitFor(() -> friends.getAdapter().getCount() > 1 ? true : null);
		friends.performItemClick(null, position(friends, "Li Na"), 0);
		shadowOf(page).receiveResult(picking, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

		// the dialog shows the page's title (fetched from the page), takes a word to go with it, and sends both
		android.app.Dialog dialog = shadowOf(page).getDialogById(1);
		waitFor(() -> "Expenses".equals(((TextView) dialog.findViewById(R.id.share_digest)).getText().toString()) ? true : null);
		((EditText) dialog.findViewById(R.id.dialog_message_textview)).setText("have a look");
		dialog.findViewById(R.id.ok_button).performClick();
		org.jivesoftware.smack.packet.Message one = next(toLina), two = next(toLina);
		org.jivesoftware.smack.packet.Message link = one.getFile() != null ? one : two;
		assertTrue(link.toXML(), link.getFile().getFileType() == 8 && link.toXML().contains("<link_url>" + url + "</link_url>"));
		assertEquals("have a look", read(link == one ? two : one));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = PhoneScreen.PHONE)
	public void aChatOnAPhoneShowsItsMessageAndItsInput() throws Exception {
		ChattingActivity chatting = newChat(startIn(main, ChatActivity.class), "Li Na").get();
		say(lina, "zhangwei@moa.localhost", "hi Wei");
		ListView shown = (ListView) chatting.findViewById(R.id.lv_msg_list);
		waitFor(() -> last(shown).contains("hi Wei") ? true : null);
		PhoneScreen.layOut(chatting);
		// its own title row stands at the top, under no second title bar
		assertNull(chatting.getActionBar());
		assertNotNull(shownText(shown, "hi Wei"));
		assertTrue(PhoneScreen.shows(chatting.findViewById(R.id.et_send_input)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = PhoneScreen.PHONE)
	public void aGroupPinnedToTopByATapOnItsSwitchStaysPinned() throws Exception {
		GroupChattingActivity group = mobileTeam();
		((EditText) group.findViewById(R.id.et_send_input)).setText("hi team");
		group.findViewById(R.id.ibtn_send).performClick();
		group.findViewById(R.id.btn_addchat).performClick();
		Intent opening = shadowOf(group).getNextStartedActivity();
		GroupChatSettingActivity settings = start(GroupChatSettingActivity.class, opening);
		PhoneScreen.layOut(settings);
		tap(settings, settings.findViewById(R.id.btn_up));
		settings.finish();
		GroupChatSettingActivity again = start(GroupChatSettingActivity.class, opening);
		assertTrue(((android.widget.ToggleButton) again.findViewById(R.id.btn_up)).isChecked());
	}

	@Test
	public void aChatPinnedFromTheChatTabIsItsFirstRow() throws Exception {
		XMPPConnection wangfang = peer("wangfang", "m9Rw4wfg");
		try {
			ChatActivity chats = startIn(main, ChatActivity.class);
			ListView list = (ListView) chats.findViewById(R.id.lv_chat_list);
			say(lina, "zhangwei@moa.localhost", "the older one");
			waitFor(() -> rows(list).contains("the older one") ? true : null);
			Thread.sleep(1100);
			say(wangfang, "zhangwei@moa.localhost", "the newer one");
			waitFor(() -> text(list.getAdapter().getView(0, null, list)).contains("the newer one") ? true : null);
			// a long press on Li Na's row, then the menu's pin to top
			int at = position(list, "the older one");
			list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
			ListView menu = ((com.talletia.moa.view.ChoiceDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
			menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
			waitFor(() -> text(list.getAdapter().getView(0, null, list)).contains("the older one") ? true : null);
		} finally {
			wangfang.disconnect();
		}
	}

	@Test
	public void aTextSharedFromAnotherAppAsTheManifestOffersItReachesThePickedFriend() throws Exception {
		PacketCollector toLina = lina.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		// another app's share: the phone finds the messenger's screen that takes it from the manifest
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "news to share")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		android.content.pm.ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
		assertNotNull("no screen takes the share", taker);
		share.setClassName(taker.activityInfo.packageName, taker.activityInfo.name);
		Activity taking = start(Class.forName(taker.activityInfo.name).asSubclass(Activity.class), share);
		SelectFriendsShareActivity select = start(SelectFriendsShareActivity.class, shadowOf(taking).getNextStartedActivity());
		ListView friends = (ListView) select.findViewById(R.id.elv_friend_list);
		waitFor(() -> friends.getAdapter().getCount() > 1 ? true : null);
		friends.getAdapter().getView(position(friends, "Li Na"), null, friends).findViewById(R.id.iv_check).performClick();
		select.findViewById(R.id.btn_checked_ok).performClick();
		start(ChattingActivity.class, shadowOf(select).getNextStartedActivity());
		assertEquals("news to share", read(next(toLina)));
	}

	// ---- helpers

	/** The group chat Mobile Team, opened from the chat list's new chat button and its groups. */
	private GroupChattingActivity mobileTeam() throws Exception {
		ChatActivity chats = startIn(main, ChatActivity.class);
		chats.findViewById(R.id.btn_new_chat).performClick();
		SelectFriendsChatActivity select = start(SelectFriendsChatActivity.class, shadowOf(chats).getNextStartedActivity());
		select.findViewById(R.id.tv_select_group).performClick();
		SelectGroupActivity groups = start(SelectGroupActivity.class, shadowOf(select).getNextStartedActivity());
		ListView groupList = (ListView) groups.findViewById(R.id.elv_friend_list);
		waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() > 0 ? true : null);
		groupList.performItemClick(null, position(groupList, "Mobile Team"), 0);
		return start(GroupChattingActivity.class, shadowOf(groups).getNextStartedActivity());
	}

	/** A finger's tap on the middle of the view, where the laid out screen shows it. */
	static void tap(Activity a, android.view.View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The text view under v that shows this text on the laid out screen, or null. */
	static TextView shownText(android.view.View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && PhoneScreen.shows(v)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			TextView found = shownText(((android.view.ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the login has stored the friends, which a list that loads them once reads. */
	static void friendsStored() throws Exception {
		waitFor(() -> com.talletia.moa.util.ChatDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
				.loadFriends(false).size() > 1 ? true : null);
	}

	/** The group as the server holds it. */
	private MoaData.Group held(String id) {
		for (MoaData.Group g : running.servers.data.groups) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** A new chat from the chat list's new chat button, with the friend of this name. */
	static ActivityController<ChattingActivity> newChat(ChatActivity chats, String name) throws Exception {
		chats.findViewById(R.id.btn_new_chat).performClick();
		SelectFriendsChatActivity select = start(SelectFriendsChatActivity.class, shadowOf(chats).getNextStartedActivity());
		ListView friends = (ListView) select.findViewById(R.id.elv_friend_list);
		waitFor(() -> friends.getAdapter().getCount() > 1 ? true : null);
		friends.performItemClick(null, position(friends, name), 0);
		select.findViewById(R.id.btn_checked_ok).performClick();
		return Robolectric.buildActivity(ChattingActivity.class, shadowOf(select).getNextStartedActivity()).setup();
	}

	/** The next message that the collector got, while the app's main thread runs. */
	static org.jivesoftware.smack.packet.Message next(PacketCollector collector) throws Exception {
		return waitFor(() -> (org.jivesoftware.smack.packet.Message) collector.pollResult());
	}

	static byte[] fetch(String url) throws Exception {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, http.getResponseCode());
		try (java.io.InputStream in = http.getInputStream()) {
			return in.readAllBytes();
		}
	}

	static XMPPConnection peer(String user, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", MoaServers.XMPP_PORT, "moa.localhost");
		config.setSASLAuthenticationEnabled(false);
		config.setLoginInfo(user, password, "peer");
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		return connection;
	}

	/** The text of a message as the messenger reads it (MOAConnection.processMessage). */
	static String read(org.jivesoftware.smack.packet.Message m) {
		return MOAConnection.getInstance().formatMsgFromPC(android.text.Html.fromHtml(m.getBody()).toString());
	}

	static void say(XMPPConnection from, String to, String text) {
		org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(to,
				org.jivesoftware.smack.packet.Message.Type.chat);
		m.setBody(text);
		from.sendPacket(m);
	}

	/** The position of the list row that shows this text. */
	static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static String rows(android.widget.AdapterView<?> list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(text(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	static String last(ListView list) {
		int n = list.getAdapter().getCount();
		Object item = n == 0 ? null : list.getAdapter().getItem(n - 1);
		return item instanceof Message ? String.valueOf(((Message) item).getMessage_text()) : "";
	}

	/** The unread count that the chat list's row with this text shows, or null. */
	static String unread(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(text)) {
				TextView count = (TextView) row.findViewById(R.id.tv_unknow);
				return count.getVisibility() == android.view.View.VISIBLE ? count.getText().toString() : null;
			}
		}
		return null;
	}

	/** Long-presses the first view under v that takes a long press. */
	static boolean longPress(android.view.View v) {
		if (v.isLongClickable()) {
			return v.performLongClick();
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (longPress(((android.view.ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	static String text(android.view.View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.append(text(g.getChildAt(i))).append('\n');
			}
		}
		return out.toString();
	}

	static <T> T waitFor(Callable<T> done) throws Exception {
		for (int i = 0; i < 750; i++) {
			ShadowLooper.idleMainLooper();
			T value = done.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Starts a tab's screen with the main screen as its parent, as the tab host does. */
	static <T extends Activity> T startIn(Activity parent, Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type);
		shadowOf(controller.get()).setParent(parent);
		T activity = controller.setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}
}
