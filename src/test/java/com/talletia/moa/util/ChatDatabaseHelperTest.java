package com.talletia.moa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talletia.bms.model.Message;
import com.talletia.moa.model.MeetHisModel;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat store: messages go in through insertMessage and come back per conversation, a page
 * at a time, while the triggers keep the conversation list and its unread counts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseHelperTest {

	private ChatDatabaseHelper helper;
	/** The helper is one for the process, so each test reads and writes as an account of its own. */
	private String me;

	@Before
	public void setUp() {
		me = "alice" + System.nanoTime();
		UserInfo.getInstance().setUserId(me);
		helper = ChatDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private Message incoming(String session, String text, long time) {
		Message m = new Message(session, text, 1, time, false, 0, 1);
		m.setUserid(me);
		return m;
	}

	@Test
	public void storedMessagesComeBackInTimeOrderAndCountAsUnread() {
		helper.insertMessage(incoming("bob@im", "hello", 1000L));
		helper.insertMessage(incoming("bob@im", "are you there?", 2000L));

		List<Message> messages = helper.queryNormalMessages(0, 10, "bob@im");
		assertEquals(2, messages.size());
		assertEquals("hello", messages.get(0).getMessage_text());
		assertEquals("are you there?", messages.get(1).getMessage_text());

		List<Message> sessions = helper.getSessionMessages();
		assertEquals(1, sessions.size());
		assertEquals("bob@im", sessions.get(0).getSession_id());
		assertEquals(2, sessions.get(0).getCount());
		assertEquals(2, helper.getTotalUnreadCount());
	}

	@Test
	public void aPageHoldsTheNewestMessages() {
		helper.insertMessage(incoming("bob@im", "first", 1000L));
		helper.insertMessage(incoming("bob@im", "second", 2000L));
		helper.insertMessage(incoming("bob@im", "third", 3000L));

		List<Message> page = helper.queryNormalMessages(0, 2, "bob@im");
		assertEquals(2, page.size());
		assertEquals("second", page.get(0).getMessage_text());
		assertEquals("third", page.get(1).getMessage_text());
		assertEquals("first", helper.queryNormalMessages(2, 2, "bob@im").get(0).getMessage_text());
	}

	@Test
	public void readingAConversationClearsItsUnreadCountOnce() {
		helper.insertMessage(incoming("bob@im", "one", 1000L));
		helper.insertMessage(incoming("carol@im", "two", 2000L));

		assertEquals(1, helper.markSessionRead("bob@im", 1));
		assertEquals(0, helper.markSessionRead("bob@im", 1));
		assertEquals(1, helper.getTotalUnreadCount());
	}

	@Test
	public void anotherAccountsMessagesStayHidden() {
		Message other = incoming("bob@im", "for dave", 1000L);
		other.setUserid("dave");
		helper.insertMessage(other);

		assertTrue(helper.queryNormalMessages(0, 10, "bob@im").isEmpty());
		assertEquals(0, helper.getTotalUnreadCount());
	}

	@Test
	public void deletingTheLastMessageRemovesTheConversation() {
		long id = helper.insertMessage(incoming("bob@im", "bye", 1000L));

		assertTrue(helper.deleteMessageById((int) id, 1));
		assertTrue(helper.getSessionMessages().isEmpty());
	}

	@Test
	public void aFetchedVoicesLocalPathIsKeptForItsOwnMessageOnly() {
		Message bobs = new Message("bob@im", "", 1, 1000L, false, 1, 4);
		Message teams = new Message("team@conference.im", "", 2, 1000L, false, 1, 4);
		for (Message voice : new Message[] { bobs, teams }) {
			voice.setUserid(me);
			voice.getData().setPath("http://files/voice.amr");
			helper.insertMessage(voice);
		}
		// a group's voice with the same id as bob's, as the two tables count their ids apart
		while (bobs.getId() != teams.getId()) {
			helper.insertMessage(bobs.getId() < teams.getId() ? bobs : teams);
		}

		helper.updateDataPath("/sdcard/voice.amr", bobs.getId(), bobs.getSession_id());
		List<Message> group = helper.queryGroupMessages(0, 1, "team@conference.im");
		assertEquals("http://files/voice.amr", group.get(0).getData().getPath());
	}

	@Test
	public void aFinishedMeetingKeepsItsIdInTheHistory() {
		helper.insertMeetHis(new MeetHisModel("meet-1", me, 1000L, new ArrayList<MeetMember>()));

		List<MeetHisModel> history = helper.getMeetHistory(me);
		assertEquals(1, history.size());
		assertEquals("meet-1", history.get(0).getMeetId());
	}
}
