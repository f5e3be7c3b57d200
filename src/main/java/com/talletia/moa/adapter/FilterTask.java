package com.talletia.moa.adapter;

import android.os.AsyncTask;

import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.util.BaseUtil;

/**
 * Rebuilds filteredContacts from allContacts. A blank keyword shows everything; otherwise it
 * matches the name, the pinyin name, or a fuzzy pinyin match.
 */
class FilterTask extends AsyncTask<Void, Void, Void> {

	final MeetContactAdapter adapter;
	final String keyword;

	FilterTask(MeetContactAdapter adapter, String keyword) {
		this.adapter = adapter;
		this.keyword = keyword;
	}

	@Override
	protected Void doInBackground(Void... params) {
		adapter.filteredContacts.clear();
		// Stored before filtering so getView highlights using the same keyword.
		adapter.keyword = keyword;
		if (BaseUtil.isBlankStr(keyword)) {
			adapter.filteredContacts.addAll(adapter.allContacts);
		} else {
			for (CallLogModel clm : adapter.allContacts) {
				if (BaseUtil.containsIgnoreCase(clm.getName(), keyword)
						|| BaseUtil.containsIgnoreCase(clm.getPyName(), keyword)
						|| BaseUtil.fuzzyContains(clm.getPyName(), keyword)) {// 包含查询
					adapter.filteredContacts.add(clm);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		refreshList(result);
	}

	protected void refreshList(Void result) {
		adapter.notifyDataSetChanged();
	}
}
