/*
 * Sorts chat messages newest first by message_time. For times 200 and 100, compare returns -1, so
 * 200 comes first; equal times give 0.
 */
package com.talletia.moa.adapter;

import com.talletia.bms.model.Message;

import java.util.Comparator;

class MessageTimeComparator implements Comparator {

	final ChatAdapter adapter;

	MessageTimeComparator(ChatAdapter chatadapter) {
		adapter = chatadapter;
	}

	@Override
	public int compare(Object obj, Object obj1) {
		return compareByTime((Message) obj, (Message) obj1);
	}

	public int compareByTime(Message message, Message message1) {
		long time = message.getMessage_time();
		long time1 = message1.getMessage_time();

		if (time == time1) {
			return 0;
		} else {
			return time >= time1 ? -1 : 1;
		}
	}
}
