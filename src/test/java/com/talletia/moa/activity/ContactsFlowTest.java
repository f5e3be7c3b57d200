package com.talletia.moa.activity;

import static com.talletia.moa.activity.PhoneFlowTest.await;
import static com.talletia.moa.activity.PhoneFlowTest.awaitStarted;
import static com.talletia.moa.activity.PhoneFlowTest.logIn;
import static com.talletia.moa.activity.PhoneFlowTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.moa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import moaserver.MoaData;
import moaserver.MoaServers;

/**
 * The company contacts against the messenger's servers (stubs/servers/moaserver).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFlowTest {

	private MoaServers servers;

	@Before
	public void startServers() throws Exception {
		servers = new MoaServers(MoaData.load(null));
		servers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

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

	@Test
	public void aColleagueFoundInTheAddressBookOpensHerDetails() throws Exception {
		logIn("zhangwei", "zw123456");
		CompanyActivity company = start(CompanyActivity.class, new Intent());
		((EditText) company.findViewById(R.id.search_edit)).setText("Wang");
		company.findViewById(R.id.search_btn).performClick();
		ListView people = (ListView) company.findViewById(R.id.lv_depart_person);
		assertTrue(await(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0));
		people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);

		CompanyDetailActivity details = start(CompanyDetailActivity.class, awaitStarted(company, CompanyDetailActivity.class));
		assertEquals("Wang Fang", ((TextView) details.findViewById(R.id.tv_detail_name)).getText().toString());
	}
}
