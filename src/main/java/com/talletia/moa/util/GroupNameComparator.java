/*
 * Orders GroupBean objects by name using Chinese-locale collation. Null names sort before any
 * non-null name, and two null names compare equal. The raw compare casts both arguments, so only
 * lists of GroupBean can be sorted with it.
 */
package com.talletia.moa.util;

import com.talletia.bms.model.GroupBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class GroupNameComparator implements Comparator {
	public int compare(Object obj1, Object obj2) {

		return compareByName((GroupBean) obj1, (GroupBean) obj2);
	}

	public int compareByName(GroupBean e1, GroupBean e2) {
		int result = 0;
		String key1 = e1.getName();
		String key2 = e2.getName();
		if (key1 == null && key2 == null) {
			result = 0;
		} else if (key1 == null && key2 != null) {
			result = -1;
		} else if (key2 == null && key1 != null) {
			result = 1;
		} else {
			Collator collator = Collator.getInstance(Locale.CHINA);
			result = collator.getCollationKey(key1).compareTo(
					collator.getCollationKey(key2));
		}
		return result;

	}
}
