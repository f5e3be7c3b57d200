/*
 * Filters the meeting adapter's full list off the UI thread and publishes the matches in
 * onPostExecute. A blank keyword keeps every entry. Otherwise an entry matches when its name or
 * pinyin name contains the keyword, ignoring case, or when its pinyin name fuzzily contains it.
 */
package com.talletia.moa.adapter;

import android.os.AsyncTask;

import java.util.ArrayList;

import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.util.BaseUtil;

class FilterTask extends AsyncTask<Void, Void, Void> {

	final MeetContactAdapter adapter;
	final String keyword;
	/**
	 * Matches are collected here rather than in the adapter, so the shown list changes only in
	 * onPostExecute.
	 */
	private final ArrayList<CallLogModel> matches = new ArrayList<CallLogModel>();

	FilterTask(MeetContactAdapter adapter, String keyword) {
		this.adapter = adapter;
		this.keyword = keyword;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (BaseUtil.isBlankStr(keyword)) {
			matches.addAll(adapter.allContacts);
		} else {
			for (CallLogModel clm : adapter.allContacts) {
				if (BaseUtil.containsIgnoreCase(clm.getName(), keyword)
						|| BaseUtil.containsIgnoreCase(clm.getPyName(), keyword)
						|| BaseUtil.fuzzyContains(clm.getPyName(), keyword)) {// 包含查询
					matches.add(clm);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		adapter.filteredContacts.clear();
		// Stored together with the filtered list so getView highlights using the same keyword.
		adapter.keyword = keyword;
		adapter.filteredContacts.addAll(matches);
		refreshList(result);
	}

	protected void refreshList(Void result) {
		adapter.notifyDataSetChanged();
	}
}
