/*
 * Filters the chat adapter's allMessages off the UI thread and publishes the result back to the
 * adapter. A blank keyword keeps every message. Otherwise a message is kept when its text, pinyin
 * name or session name contains the keyword ignoring case, or when its pinyin name fuzzily
 * contains it. The keyword and list are set on the adapter together before the redraw.
 */
package com.talletia.moa.adapter;

import android.os.AsyncTask;

import com.talletia.bms.model.Message;
import com.talletia.moa.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

class MessageSearchTask extends AsyncTask<Void, Void, List<Message>> {

	final ChatAdapter adapter;

	final String keyword;

	MessageSearchTask(ChatAdapter chatadapter, String s) {
		adapter = chatadapter;
    keyword = s;
	}

	@Override
	protected List<Message> doInBackground(Void avoid[]) {
		return filterMessages(avoid);
	}

	@Override
	protected void onPostExecute(List<Message> obj) {
		showResults(obj);
	}

	protected List<Message> filterMessages(Void... params) {
		// A task already cancelled skips the scan and yields null.
		if (isCancelled()) {
			return null;
		} else {
			List<Message> result = new ArrayList<Message>();
			result.clear();
			if (BaseUtil.isBlankStr(keyword)) {
				result.addAll(adapter.allMessages);
			} else {
				for (Message message : adapter.allMessages) {
					// For example, keyword "ab" keeps a message whose session name is "ABC"
					// through the third check.
					if (!BaseUtil.containsIgnoreCase(message.getMessage_text(), keyword)
							&& !BaseUtil.containsIgnoreCase(message.getPyName(), keyword)
							&& !BaseUtil.containsIgnoreCase(message.getSession_name(), keyword)
							&& !BaseUtil.fuzzyContains(message.getPyName(), keyword))
						continue;

					result.add(message);
				}
			}

			return result;
		}
	}

	protected void showResults(List<Message> list) {
		// A cancelled task never writes its list or keyword into the adapter.
		if (!isCancelled()) {
			adapter.keyword = keyword;
			adapter.displayedMessages = list;
			adapter.notifyDataSetChanged();
		}
	}

}
