/*
 * Sorts call log entries newest first by their dates counted in whole seconds.
 */
package com.talletia.moa.util;

import com.talletia.moa.model.CallLogModel;

import java.util.Comparator;

/**
 * 通话记录时间降序排列
 *
 */
@SuppressWarnings("rawtypes")
public class CallLogComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByDate((CallLogModel) lhs, (CallLogModel) rhs);
	}

	public int compareByDate(CallLogModel c1, CallLogModel c2) {
		// For dates 5000 and 3000 this gives 3 - 5 = -2, so 5000 comes first.
		return (int) (c2.getDate() / 1000 - c1.getDate() / 1000);
	}
}
