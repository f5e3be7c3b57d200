/*
 * Orders MeetMember objects by conference pinyin name, ignoring case, e.g. "li" sorts before
 * "Wang".
 */
package com.talletia.moa.util;

import com.talletia.moa.model.MeetMember;

import java.util.Comparator;

final class MeetMemberComparator implements Comparator {

	public int compare(Object obj1, Object obj2) {

		return compareByConfPyName((MeetMember) obj1, (MeetMember) obj2);
	}

	public int compareByConfPyName(MeetMember e1, MeetMember e2) {
		String key1 = e1.getConfPyName();
		String key2 = e2.getConfPyName();
		return key1.compareToIgnoreCase(key2);
	}
}
