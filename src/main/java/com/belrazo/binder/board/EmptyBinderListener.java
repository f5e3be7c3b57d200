/*
 * No-op implementation of MeetBoardCallback: every callback returns at once and ignores its
 * arguments. It can be passed wherever such a callback is required when no board, category or
 * archive event needs handling.
 */
package com.belrazo.binder.board;

import java.util.List;

/**
 * Not final, so a subclass can override just the callbacks it needs and inherit empty bodies for
 * the rest.
 */
public class EmptyBinderListener implements MeetBoardCallback {

	    @Override
	    public void onBoardsFound(List<BoardItem> items, String displayName) {
		return;
	    }

	    @Override
	    public void onBoardListLoadFailed(int errorCode, String displayName) {
		return;
	    }

	    @Override
	    public void onBoardListChanged() {
		return;
	    }

	    @Override
	    public void onBoardChangeFailed(int errorCode, String displayName) {
		return;
	    }

	    @Override
	    public void onBoardRemoveFailed(int errorCode, String displayName) {
		return;
	    }

	    @Override
	    public void onCategoryAddFailed(int errorCode, String info, String id) {
		return;
	    }

	    @Override
	    public void onCategoryRemoveFailed(int errorCode, String info, String id) {
		return;
	    }

	    @Override
	    public void onBoardAdded(BoardItem item) {
		return;
	    }

	    @Override
	    public void onBoardListLoaded() {
		return;
	    }

	    @Override
	    public void onBoardChanged(BoardItem item) {
		return;
	    }

	    @Override
	    public void onBoardRemoved(BoardItem item) {
		return;
	    }

	    @Override
	    public void onBoardAddFailed(int errorCode, String info) {
		return;
	    }

	    /**
	     * The only method without an explicit return; its empty body behaves the same way.
	     */
	    @Override
	    public void onBoardCategoryChanged(BoardItem item, String category) {
	    }

	    @Override
	    public void onBoardRestored(BoardItem item) {
		return;
	    }

	    @Override
	    public void onBoardRestoreFailed(int errorCode, String info) {
		return;
	    }

		@Override
		public void onCategoryAdded(Category cfg) {
			return;
		}

		@Override
		public void onCategoryChanged(Category cfg) {
			return;
		}

		@Override
		public void onCategoryRemoved(Category cfg) {
			return;
		}

		@Override
		public void onCategoryReordered(Category cfg) {
			return;
		}

		@Override
		public void onBoardArchived(BoardItem item) {
			return;
		}

		@Override
		public void onBoardArchiveFailed(int errorCode, String info) {
			return;
		}

}
