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
	 * Puts the board with the later updated time first. A null tracker is
	 * put last, and equal times return 0.
	 */
	public int compareBoards(CategoryChangeTracker p1, CategoryChangeTracker p2) {
		// Equal times return 0, so compare(a, b) and compare(b, a) agree. A source
		// that is null throws here.
		if (p1 == null || p2 == null) {
			return p1 == p2 ? 0 : (p1 == null ? 1 : -1);
		} else if (p1.getBoardItem().getBoardUpdatedTime() > p2.getBoardItem().getBoardUpdatedTime()) {
			return -1;
		} else if (p1.getBoardItem().getBoardUpdatedTime() < p2.getBoardItem().getBoardUpdatedTime()) {
			return 1;
		} else {
			return 0;
		}
	}
}
