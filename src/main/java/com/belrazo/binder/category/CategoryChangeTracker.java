package com.belrazo.binder.category;

import com.belrazo.binder.board.BoardItem;

/**
 * Records three board counts at load so later calls can tell whether the board item has changed
 * since.
 */
public class CategoryChangeTracker {

	private BoardItem source = null;
	private int savedPageCount = -1;
	private int savedCommentCount = -1;
	private int savedMemberCount = -1;
	private boolean editing = false;

	public CategoryChangeTracker(BoardItem boardItem) {
		source = boardItem;
		loadValues();
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isEditing() {
		return this.editing;
	}

	/**
	 * Counts are cut to int before storing; with a null source the saved values stay -1 and every
	 * changed check returns false.
	 */
	protected void loadValues() {
		if (source != null) {
			savedPageCount = (int) (source.getPageCount());
			savedCommentCount = (int) (source.getCommentCount());
			savedMemberCount = (int) (source.getMemberCount());
		}
	}

	public void setBoardItem(BoardItem item) {
		source = item;
		loadValues();
	}

	public BoardItem getBoardItem() {
		return source;
	}

	/**
	 * Both sides are cast to int, so only differences in the low 32 bits are detected.
	 */
	public boolean isPageCountChanged() {
		boolean changed = false;
		if (source != null && savedPageCount != -1) {
			int pageCount = (int) (source.getPageCount());
			if (savedPageCount != pageCount) {
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Has the member count changed for this item
	 */
	public boolean isMemberCountChanged() {
		// Like the other checks, both sides are cast to int, so only differences in the low 32
		// bits are detected.
		return (source != null && savedMemberCount != -1 && savedMemberCount != (int) (source
				.getMemberCount()));
	}

	public boolean isCommentCountChanged() {
		boolean changed = false;
		if (source != null && savedCommentCount != -1) {
			int commentCount = (int) (source.getCommentCount());
			if (savedCommentCount != commentCount) {
				changed = true;
			}
		}
		return changed;
	}
}
