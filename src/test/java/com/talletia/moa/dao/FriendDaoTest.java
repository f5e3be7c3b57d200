package com.talletia.moa.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The friend list kept on the phone: contacts are saved once, and removing a friend also removes
 * the conversation with them.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendDaoTest {

	private String me;

	@Before
	public void setUp() {
		me = "owner" + System.nanoTime();
		UserInfo.getInstance().setUserId(me);
	}

	private ContactsFriendsModel contact(String uri, String userId) {
		ContactsFriendsModel friend = new ContactsFriendsModel();
		friend.setUri(uri);
		friend.setUserId(userId);
		friend.setName("Bob");
		return friend;
	}

	@Test
	public void removingAFriendAlsoRemovesTheirMessages() {
		FriendDao.saveContactsFriends(Collections.singletonList(contact("bob@im", "bob")));
		ChatDatabaseHelper helper = ChatDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		Message hello = new Message("bob@im", "hello", 1, 1000L, false, 0, 1);
		hello.setUserid(me);
		helper.insertMessage(hello);
		assertTrue(FriendDao.hasFriendWithUri("bob@im"));

		assertTrue(FriendDao.deleteFriend("bob@im"));

		assertFalse(FriendDao.hasFriendWithUri("bob@im"));
		assertTrue(helper.queryNormalMessages(0, 10, "bob@im").isEmpty());
	}

	@Test
	public void aContactSavedTwiceIsKeptOnce() {
		FriendDao.saveContactsFriends(Collections.singletonList(contact("bob@im", "bob")));
		FriendDao.saveContactsFriends(Collections.singletonList(contact("bob@im", "bob")));

		assertEquals(Collections.singletonList("bob@im"), FriendDao.getFriendUris());
	}

	@Test
	public void theTeamAccountCannotBeRemoved() {
		assertFalse(FriendDao.deleteFriend(BaseUtil.teamName));
		assertFalse(FriendDao.deleteFriend(""));
	}
}
