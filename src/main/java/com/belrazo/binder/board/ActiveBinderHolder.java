package com.belrazo.binder.board;

/**
 * Holds the board the user is working in, so a screen that opens another can hand the board on
 * without putting it in an Intent.
 */
public class ActiveBinderHolder {
    private static final ActiveBinderHolder INSTANCE = new ActiveBinderHolder();
    private BoardItem activeBinder = null;

    public static ActiveBinderHolder getInstance() {
        return INSTANCE;
    }

    public void setActiveBinder(BoardItem binder) {
        this.activeBinder = binder;
    }

    public BoardItem getActiveBinder() {
        return this.activeBinder;
    }

    public void setActiveBoard(BoardItem board) {
        setActiveBinder(board);
    }

    public void setBoard(BoardItem board) {
        setActiveBinder(board);
    }

    public BoardItem getActiveBoard() {
        return getActiveBinder();
    }

    public BoardItem getUserBoard() {
        return getActiveBinder();
    }
}
