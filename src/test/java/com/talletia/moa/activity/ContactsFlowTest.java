package com.talletia.moa.activity;

import static com.talletia.moa.activity.PhoneFlowTest.await;
import static com.talletia.moa.activity.PhoneFlowTest.awaitStarted;
import static com.talletia.moa.activity.PhoneFlowTest.logIn;
import static com.talletia.moa.activity.PhoneFlowTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.RunningServers;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.service.MessageService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The company contacts against the messenger's servers (stubs/servers/moaserver).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFlowTest {

	@Rule
	public final RunningServers running = new RunningServers();

	/** The names that the address book's list shows. */
	private static String shown(ListView list, int i) {
		return ((com.talletia.moa.contact.ContactInfo) list.getAdapter().getItem(i)).getName();
	}

	@Test
	public void theAddressBookOpensDepartmentsAndAPersonsDetails() throws Exception {
		logIn("zhangwei", "zw123456");
		com.talletia.moa.contact.ContactActivity book = start(com.talletia.moa.contact.ContactActivity.class, new Intent());
		ListView list = (ListView) book.findViewById(R.id.all_list);
		assertTrue(await(() -> list.getAdapter().getCount() == 2));
		assertEquals("R&D", shown(list, 0));
		assertEquals("Sales", shown(list, 1));

		list.performItemClick(null, 0, 0);
		assertTrue(await(() -> list.getAdapter().getCount() == 2 && "Mobile".equals(shown(list, 0))));
		assertEquals("Li Na", shown(list, 1));
		list.performItemClick(null, 1, 1);

		com.talletia.moa.contact.ContactDetailActivity details = start(com.talletia.moa.contact.ContactDetailActivity.class,
				awaitStarted(book, com.talletia.moa.contact.ContactDetailActivity.class));
		TextView name = (TextView) details.findViewById(R.id.contact_name);
		assertTrue(await(() -> "Li Na".equals(name.getText().toString())));
	}

	/** Finds the person in the company's address book and opens their details. */
	private static CompanyDetailActivity detailsOf(String name) throws Exception {
		CompanyActivity company = start(CompanyActivity.class, new Intent());
		((EditText) company.findViewById(R.id.search_edit)).setText(name);
		company.findViewById(R.id.search_btn).performClick();
		ListView people = (ListView) company.findViewById(R.id.lv_depart_person);
		assertTrue(await(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0));
		people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
		return start(CompanyDetailActivity.class, awaitStarted(company, CompanyDetailActivity.class));
	}

	@Test
	public void aColleagueFoundInTheAddressBookOpensHerDetails() throws Exception {
		logIn("zhangwei", "zw123456");
		CompanyDetailActivity details = detailsOf("Wang");
		assertEquals("Wang Fang", ((TextView) details.findViewById(R.id.tv_detail_name)).getText().toString());
	}

	@Test
	public void aFriendWithOnePhoneNumberShowsNoSecondPhoneRow() throws Exception {
		logIn("zhangwei", "zw123456");
		CompanyDetailActivity details = detailsOf("Li Na");
		TextView phone1 = (TextView) details.findViewById(R.id.tv_detail_phone1);
		assertTrue(await(() -> "13800000002".equals(phone1.getText().toString())));
		assertTrue(phone1.isShown());
		assertFalse(details.findViewById(R.id.tv_detail_phone2).isShown());
		assertFalse(details.findViewById(R.id.btn_message_2).isShown());
		assertFalse(details.findViewById(R.id.btn_call_2).isShown());
	}

	@Test
	public void aFriendMarkedFrequentFromHerDetailsIsInTheFrequentList() throws Exception {
		logIn("zhangwei", "zw123456");
		// the message service that the login started loads the friends
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		try {
			assertTrue(await(() -> FriendDao.getFriendUris().contains("wangfang@moa.localhost")));
			CompanyDetailActivity details = detailsOf("Wang");
			Thread.sleep(500); // the screen takes no taps in its first half second
			details.findViewById(R.id.btn_help).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			Button mark = (Button) popup.getContentView().findViewById(R.id.str_add_favourite_friend);
			mark.performClick();
			assertTrue(await(() -> details.getString(R.string.str_remove_favourite_friend).equals(mark.getText().toString())));
			assertTrue(MOAServiceImpl.getInstance().getFrequentContactNew("zhangwei").contains("wangfang@moa.localhost"));
			// the popup's Cancel closes it again
			details.findViewById(R.id.btn_help).performClick();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(R.id.cancle).performClick();
			assertFalse(popup.isShowing());
		} finally {
			service.destroy();
			MOAConnection.getInstance().unLogin();
		}
	}

	/** A person's details as a chat or a member list opens them: by jid and name alone. */
	private static Intent detailsIntent(Class<? extends Activity> details, String jid, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), details).putExtra("jid", jid).putExtra("name", name);
	}

	/** Li Na's details, Wang Fang's opened and closed on top, then the chat button of Li Na's. */
	private static void assertBackFromAnotherDetailsTheChatButtonOpensTheFirstChat(Class<? extends Activity> details)
			throws Exception {
		logIn("zhangwei", "zw123456");
		ActivityController<? extends Activity> first = Robolectric.buildActivity(details,
				detailsIntent(details, "lina@moa.localhost", "Li Na")).setup();
		first.pause().stop();
		Robolectric.buildActivity(details, detailsIntent(details, "wangfang@moa.localhost", "Wang Fang"))
				.setup().pause().stop().destroy();
		first.restart().resume();
		ShadowLooper.idleMainLooper();
		Thread.sleep(500); // the screen takes no taps in its first half second
		first.get().findViewById(R.id.btn_msg_normal).performClick();
		assertEquals("lina@moa.localhost", awaitStarted(first.get(), ChattingActivity.class).getStringExtra("jid"));
	}

	@Test
	public void backFromAnotherPersonsDetailsTheChatButtonOpensTheFirstPersonsChat() throws Exception {
		assertBackFromAnotherDetailsTheChatButtonOpensTheFirstChat(CompanyDetailActivity.class);
	}

	@Test
	public void backFromAnotherFriendsDetailsTheChatButtonOpensTheFirstFriendsChat() throws Exception {
		assertBackFromAnotherDetailsTheChatButtonOpensTheFirstChat(ContactDetailActivity.class);
	}

	@Test
	public void theEmailButtonOfAPersonWithoutLoadedDetailsOpensNothing() throws Exception {
		logIn("lina", "ln123456");
		// someone whom neither the address book nor the friends know
		CompanyDetailActivity details = start(CompanyDetailActivity.class, detailsIntent(CompanyDetailActivity.class, "zhaolei@moa.localhost", "Zhao Lei"));
		Thread.sleep(500); // the screen takes no taps in its first half second
		ShadowLooper.idleMainLooper();
		details.findViewById(R.id.btn_email).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void anAddedFriendOnAnotherScreenIsNotSavedAsThePersonShownHere() throws Exception {
		logIn("lina", "ln123456");
		com.talletia.moa.contact.ContactDetailActivity details = start(com.talletia.moa.contact.ContactDetailActivity.class,
				new Intent().putExtra("fromWhere", "depart").putExtra("ssuserid", "wangfang"));
		TextView name = (TextView) details.findViewById(R.id.contact_name);
		assertTrue(await(() -> "Wang Fang".equals(name.getText().toString())));
		// the add-friend answer of another screen's request
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moazte.ADDFRIEND_SUCCESS"));
		ShadowLooper.idleMainLooper();
		assertFalse(FriendDao.hasFriendWithUri("wangfang@moa.localhost"));
	}

	@Test
	public void anAddedFriendOnAnotherScreenIsNotSavedAsTheFriendShownInTheseDetails() throws Exception {
		logIn("lina", "ln123456");
		ContactsFriendsModel wangfang = new ContactsFriendsModel();
		wangfang.setName("Wang Fang");
		start(ContactDetailActivity.class, detailsIntent(ContactDetailActivity.class, "wangfang@moa.localhost", "Wang Fang")
				.putExtra("info", wangfang));
		// the add-friend answer of another screen's request
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moazte.ADDFRIEND_SUCCESS"));
		ShadowLooper.idleMainLooper();
		assertFalse(FriendDao.hasFriendWithUri("wangfang@moa.localhost"));
	}
}
