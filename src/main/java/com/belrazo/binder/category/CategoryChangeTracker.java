package com.belrazo.binder.category;

import com.belrazo.binder.board.BoardItem;

/**
 * Records three board times at load so later calls can tell whether the board item has changed
 * since.
 */
public class CategoryChangeTracker {

	private BoardItem source = null;
	private int savedCreateTime = -1;
	private int savedActivityTime = -1;
	private int savedUpdateTime = -1;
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
	 * Times are cut to int before storing; with a null source the saved values stay -1 and every
	 * changed check returns false.
	 */
	protected void loadValues() {
		if (source != null) {
			savedCreateTime = (int) (source.getCreateTime());
			savedActivityTime = (int) (source.getLastActivityTime());
			savedUpdateTime = (int) (source.getUpdateTime());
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
	public boolean isCreateTimeChanged() {
		boolean changed = false;
		if (source != null && savedCreateTime != -1) {
			int createTime = (int) (source.getCreateTime());
			if (savedCreateTime != createTime) {
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Has the UpdateTime changed for this item
	 */
	public boolean isUpdateTimeChanged() {
		// Like the other checks, both sides are cast to int, so only differences in the low 32
		// bits are detected.
		return (source != null && savedUpdateTime != -1 && savedUpdateTime != (int) (source
				.getUpdateTime()));
	}

	public boolean isLastActivityTimeChanged() {
		boolean changed = false;
		if (source != null && savedActivityTime != -1) {
			int actTime = (int) (source.getLastActivityTime());
			if (savedActivityTime != actTime) {
				changed = true;
			}
		}
		return changed;
	}
}
