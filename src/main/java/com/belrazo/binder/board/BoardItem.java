package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;

public class BoardItem {
    protected BinderSession session;

    public BoardItem(BinderSession session) {
        this.session = session;
    }
}
