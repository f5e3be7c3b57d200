/*
 * Runs the phone-search adapter's filterContacts on its own thread, one thread per non-empty
 * search() call.
 */
package com.talletia.moa.adapter;

class SearchThread extends Thread {

	final PhoneSearchAdapter adapter;

	SearchThread(PhoneSearchAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.filterContacts();
	}
}
