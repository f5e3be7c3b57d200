package com.belrazo.binder.board;

/**
 * The board an action was asked for while its confirmation is pending; cleared once acted on.
 */
public class BoardSelection {
    private static final BoardSelection INSTANCE = new BoardSelection();
    private BoardItem board = null;

    public static BoardSelection getInstance() {
        return INSTANCE;
    }

    public BoardItem getBoard() {
        return this.board;
    }

    public void setBoard(BoardItem board) {
        this.board = board;
    }
}
