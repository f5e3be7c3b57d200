/*
 * Background thread that replaces the phone-search adapter's full list with a fresh contacts
 * query; it posts no refresh, so the results show at the next search.
 */
package com.talletia.moa.adapter;

import com.talletia.moa.util.CallLogContactQuery;

class ContactsLoader extends Thread {

	final PhoneSearchAdapter adapter;
	
	ContactsLoader(PhoneSearchAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.allContacts.clear();
		adapter.allContacts.addAll(CallLogContactQuery.queryContacts(adapter.activity));
	}
}
