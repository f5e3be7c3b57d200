package com.talletia.moa.activity;

import static com.talletia.moa.activity.ChatServersFlowTest.peer;
import static com.talletia.moa.activity.ChatServersFlowTest.rows;
import static com.talletia.moa.activity.ChatServersFlowTest.start;
import static com.talletia.moa.activity.ChatServersFlowTest.startIn;
import static com.talletia.moa.activity.ChatServersFlowTest.waitFor;
import static com.talletia.moa.activity.PhoneFlowTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.talletia.moa.R;
import com.talletia.moa.RunningServers;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MessageService;
import com.talletia.moa.util.ChatDatabaseHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Public accounts over the messenger's servers (stubs/servers/moaserver): the app, logged in as zhangwei, gets a
 * message from the public account publicaccount_news, which logs in to XMPP itself (a plain Smack connection here).
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountsFlowTest {

	@Rule
	public final RunningServers running = new RunningServers();
	private ServiceController<MessageService> service;
	private XMPPConnection news;
	private ActivityController<PUserChatingActivity> chatScreen;

	@Before
	public void logIn() throws Exception {
		PhoneFlowTest.logIn("zhangwei", "zw123456");
		service = Robolectric.buildService(MessageService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> MOAConnection.getInstance().isLogin() ? true : null);
		news = peer("publicaccount_news", "p4Nw7nws");
	}

	@After
	public void logOut() {
		// the store is one for the process: the account is unfollowed as its details screen does, for the next test
		ChatDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).deleteOwnPublicUser("publicaccount_news");
		ChatDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).deleteSessionMessages("publicaccount_news", 3);
		service.destroy();
		MOAConnection.getInstance().unLogin();
		news.disconnect();
	}

	private void send(String html) {
		Message m = new Message("zhangwei@moa.localhost", Message.Type.chat);
		m.setBody(html);
		DefaultPacketExtension ext = new DefaultPacketExtension("extension", MOAConnection.IMAS_PUBLICUSER);
		ext.setValue("timestamp", "2026-12-14 09:30:00");
		m.addExtension(ext);
		news.sendPacket(m);
	}

	@Test
	public void aPublicAccountsMessageBringsItsListFromTheServerAndOpensItsLink() throws Exception {
		String link = "http://localhost/news/canteen.html";
		PUserChatingActivity chat = openChat("<html><body><a href=\"" + link + "\">The canteen opens</a></body></html>");
		send("<html><body>Lunch at noon</body></html>");
		waitFor(() -> chat.chatAdapter.getCount() == 2 ? true : null);

		ListView shown = (ListView) chat.findViewById(R.id.lv_msg_list);
		WebView item = (WebView) chat.chatAdapter.getView(0, null, shown).findViewById(R.id.wb_context);
		assertTrue(shadowOf(item).getLastLoadDataWithBaseURL().data.contains("The canteen opens"));
		shadowOf(item).getWebViewClient().shouldOverrideUrlLoading(item, link);
		assertOpens(chat, link);
	}

	/** The menu from the server (moa-data.json): "Canteen" opens its page, "More" a popup whose "Events" opens its. */
	@Test
	public void aPublicAccountsMenuItemsOpenTheirPages() throws Exception {
		PUserChatingActivity chat = openChat("<html><body>Welcome</body></html>");
		((CheckBox) chat.findViewById(R.id.chk_0)).setChecked(true);
		ViewGroup menu = (ViewGroup) chat.findViewById(R.id.ll_option_1);
		menu.getChildAt(0).performClick();
		assertOpens(chat, "http://localhost/news/canteen.html");
		menu.getChildAt(1).performClick();
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_menu);
		assertEquals("JobsEvents", rows(popup));
		popup.performItemClick(null, 1, 1);
		assertOpens(chat, "http://localhost/news/events.html");
	}

	/** Closing the chat stops the two threads that send its messages, as the other chat screens do. */
	@Test
	public void aClosedPublicAccountsChatStopsItsSendThreads() throws Exception {
		PUserChatingActivity chat = openChat("<html><body>Welcome</body></html>");
		chatScreen.pause().stop().destroy();
		chat.mediaSendThread.join(5000);
		chat.textSendThread.join(5000);
		assertFalse(chat.mediaSendThread.isAlive());
		assertFalse(chat.textSendThread.isAlive());
	}

	/** A photo taken while the system recreated the chat (its camera open) still goes to the check screen. */
	@Test
	public void aPhotoTakenWhileTheChatWasRecreatedGoesToItsCheck() throws Exception {
		PUserChatingActivity chat = openChat("<html><body>Welcome</body></html>");
		((GridView) chat.findViewById(R.id.chat_view_gv)).performItemClick(null, 1, 1);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		PUserChatingActivity recreated = chatScreen.recreate().get();
		shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent checking = shadowOf(recreated).getNextStartedActivityForResult().intent;
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), checking.getStringExtra("uri"));
	}

	private void assertOpens(PUserChatingActivity chat, String link) throws Exception {
		PMsgDetailActivity detail = start(PMsgDetailActivity.class, awaitStarted(chat, PMsgDetailActivity.class));
		assertEquals(link, shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl());
	}

	/** The public accounts' list, empty until the news account's first message brings it; then its chat. */
	private PUserChatingActivity openChat(String first) throws Exception {
		FriendsActivity friends = startIn(start(MOAMainActivty.class, new Intent()), FriendsActivity.class);
		friends.findViewById(R.id.tv_bee2c_puser).performClick();
		PUserListActivity list = start(PUserListActivity.class, awaitStarted(friends, PUserListActivity.class));
		ListView users = (ListView) list.findViewById(R.id.lv_puser);
		assertEquals(0, users.getAdapter().getCount());

		send(first);
		waitFor(() -> users.getAdapter().getCount() == 1 ? true : null);
		assertEquals("Company News", rows(users).trim());

		users.performItemClick(null, 0, 0);
		chatScreen = Robolectric.buildActivity(PUserChatingActivity.class, awaitStarted(list, PUserChatingActivity.class)).setup();
		PUserChatingActivity chat = chatScreen.get();
		waitFor(() -> chat.chatAdapter.getCount() == 1 ? true : null);
		return chat;
	}
}
