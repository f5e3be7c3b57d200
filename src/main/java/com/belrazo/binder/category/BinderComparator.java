package com.belrazo.binder.category;

import java.util.Comparator;

/**
 * Raw Comparator; compare casts both arguments to CategoryChangeTracker.
 */
final class BinderComparator implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareBoards((CategoryChangeTracker) arg0, (CategoryChangeTracker) arg1);
	}

	/**
	 * Puts the board with the larger storage usage first. Returns 1 when
	 * either tracker is null and never returns 0.
	 */
	public int compareBoards(CategoryChangeTracker p1, CategoryChangeTracker p2) {
		// Equal usage also returns -1, so compare(a, b) and compare(b, a) both give -1. A source
		// that is null throws here.
		if (p1 != null && p2 != null && p1.getBoardItem().getStorageUsage() - p2.getBoardItem().getStorageUsage() >= 0) {
			return -1;
		} else {
			return 1;
		}
	}
}
