/*
 * Orders ContactsFriendsModel objects by pinyin name using Chinese collation. When both entries
 * have pyName "$", their plain names are converted to pinyin initials and those are compared
 * instead. If only one entry is "$", the raw pyName values are compared.
 */
package com.talletia.moa.util;

import com.talletia.bms.model.ContactsFriendsModel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class PinyinComparator implements Comparator {

	public int compare(Object o1, Object o2) {

		return compareByPinyin((ContactsFriendsModel) o1,
				(ContactsFriendsModel) o2);
	}

	public int compareByPinyin(ContactsFriendsModel v1, ContactsFriendsModel v2) {
		Collator collator = Collator.getInstance(Locale.CHINESE);
		int ret = 0;
		if ("$".equals(v1.getPyName())
				&& "$".equals(v2
						.getPyName())) {
			BaseUtil.toPinyinInitials(v1.getName());
			ret = collator.compare(BaseUtil.toPinyinInitials(v1.getName()),
					BaseUtil.toPinyinInitials(v2.getName()));
		} else {
			ret = collator.compare(v1.getPyName(), v2.getPyName());
		}
		return ret;
	}
}
