package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;

public class PageItem {
    protected BinderSession session;

    public PageItem(BinderSession session) {
        this.session = session;
    }
}
