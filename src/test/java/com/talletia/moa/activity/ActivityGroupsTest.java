package com.talletia.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.adapter.MeetMemberAdapter;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.model.UserInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screens that host other screens (ActivityGroup): adding friends shows the company directory, and a
 * meeting's members are picked from the recent calls or the contacts, whose list shows those matching the typed keyword.
 * <p>
 * Robolectric 4.18.1 on SDK 35 runs LocalActivityManager through the framework's ActivityThread.startActivityNow,
 * which first asks whether the intent is for the SDK sandbox (flag sandbox_activity_sdk_based_context); that
 * needs the system context and IPackageManager.getSdkSandboxPackageName, neither of which Robolectric provides.
 * With that flag off, as on a device without the SDK sandbox, the groups start their screens for real.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupsTest {

	private Runnable restoreFlags;

	@Before
	public void runLocalActivities() throws Exception {
		restoreFlags = sandboxFlagOff();
	}

	/** Turns the SDK sandbox flag off (see above); gives what turns the flags back. */
	static Runnable sandboxFlagOff() throws Exception {
		Field flagsField = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		flagsField.setAccessible(true);
		Object flags = flagsField.get(null);
		Class<?> type = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		flagsField.set(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> "sandboxActivitySdkBasedContext".equals(method.getName()) ? Boolean.FALSE
						: method.invoke(flags, args)));
		return () -> {
			try {
				flagsField.set(null, flags);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		};
	}

	@After
	public void tearDown() throws Exception {
		restoreFlags.run();
		com.belrazo.binder.connection.Reactor.getInstance().setContext(null);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void addingFriendsShowsTheCompanyDirectoryUnderTheScreensOwnTitle() {
		FriendsActivity contacts = start(FriendsActivity.class, new Intent());
		contacts.findViewById(R.id.btn_add).performClick();
		Intent add = shadowOf(contacts).getNextStartedActivity();

		AddFriendsActivity addFriends = start(AddFriendsActivity.class, add);

		Activity directory = addFriends.getLocalActivityManager().getActivity("company");
		assertTrue(directory instanceof CompanyActivity);
		assertEquals(View.GONE, directory.findViewById(R.id.contact_title).getVisibility());
		assertTrue(directory.getIntent().getBooleanExtra("isFromAddFriends", false));
	}

	@Test
	public void meetingMembersArePickedFromTheContacts() throws InterruptedException {
		UserInfo.getInstance().setUserId("13800000000");
		ContactsFriendsModel bob = new ContactsFriendsModel();
		bob.setUri("bob@im");
		bob.setUserId("bob");
		bob.setName("Bob");
		bob.setPhone("13900000000");
		FriendDao.saveContactsFriends(Collections.singletonList(bob));
		FriendsActivity.contactList = null;
		MeetSelActivity select = start(MeetSelActivity.class, new Intent().putExtra("meet_member_count", 1));
		Button ok = (Button) select.findViewById(R.id.btn_checked_ok);
		assertEquals(select.getString(R.string.str_contact_checked_count, 1, 5), ok.getText().toString());

		select.findViewById(R.id.rb_sel_company).performClick();
		ShadowLooper.idleMainLooper();
		ContactSelActivity contacts = (ContactSelActivity) select.getLocalActivityManager().getActivity("ContactSelActivity");
		ListView list = (ListView) contacts.findViewById(R.id.elv_friend_list);
		// the contacts are read from the database in the background
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		ShadowLooper.idleMainLooper();

		assertEquals(select.getString(R.string.str_contact_checked_count, 2, 5), ok.getText().toString());
		ok.performClick();
		assertEquals(R.id.btn_checked_ok, shadowOf(select).getResultCode());
		assertEquals("13900000000", MeetSelActivity.selectionHandler.getSelectedMembers().iterator().next().getConfTelnum());
	}

	@Test
	public void aContactListReplacedWhileAKeywordIsFilteredShowsTheNewListsMatches() throws InterruptedException {
		MeetMemberAdapter adapter = new MeetMemberAdapter(RuntimeEnvironment.getApplication());
		CountDownLatch reached = new CountDownLatch(1);
		CountDownLatch goOn = new CountDownLatch(1);
		Thread[] filtering = new Thread[1];
		// the filter for "b" stops at Bob until the list has been replaced
		MeetMember bob = new MeetMember("Bob", "13900000001") {
			@Override
			public String getConfName() {
				if (reached.getCount() > 0) {
					filtering[0] = Thread.currentThread();
					reached.countDown();
					try {
						goOn.await();
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return super.getConfName();
			}
		};
		adapter.setMembers(Arrays.asList(new MeetMember("Anna", "13900000000"), bob));
		adapter.filter("b");
		reached.await();
		MeetMember bill = new MeetMember("Bill", "13900000002");
		adapter.setMembers(Arrays.asList(bill, new MeetMember("Carl", "13900000003")));
		for (int i = 0; i < 100 && adapter.getCount() != 1; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, adapter.getCount());

		goOn.countDown();
		filtering[0].join();
		ShadowLooper.idleMainLooper();
		assertEquals(1, adapter.getCount());
		assertEquals(bill, adapter.getItem(0));
	}
}
