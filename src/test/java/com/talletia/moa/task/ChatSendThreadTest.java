package com.talletia.moa.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.bms.model.Message;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat sender: a chat opened with a friend's bare user id sends to that friend's address.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendThreadTest {

	@Test
	public void aBareUserIdGoesToThatFriendNotToOneWhoseAddressContainsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserInfo.getInstance().setUserId("me" + System.nanoTime());
		List<Xml_employee> friends = new ArrayList<Xml_employee>();
		friends.add(friend("lina"));
		friends.add(friend("xlina"));
		ChatDatabaseHelper.getInstance(app).saveEmployees(friends);

		ChatSendThread sender = new ChatSendThread(app, "lina", false);
		sender.start();
		Message m = new Message("lina", "hello", 1, System.currentTimeMillis(), true, 0, 1);
		Bundle data = new Bundle();
		data.putParcelable("chatting_msg", m);
		data.putInt("chat_type", 1);
		android.os.Message msg = new android.os.Message();
		msg.what = 1;
		msg.setData(data);
		sender.handler.sendMessage(msg);
		sender.requestStop();
		sender.join(10000);

		String sentTo = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (BroadcastActions.MESSAGE_SENT.equals(i.getAction())) {
				sentTo = i.getStringExtra("jid");
			}
		}
		assertEquals("lina@moa.localhost", sentTo);
	}

	private static Xml_employee friend(String id) {
		Xml_employee e = new Xml_employee();
		e.setUserId(id);
		e.setName(id);
		e.setUserJid(id + "@moa.localhost");
		return e;
	}
}
