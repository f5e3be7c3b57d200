package com.belrazo.binder.board;

import com.belrazo.media.Messages.Todo;

class RankedSourceItem extends RankedItem {
    private Todo source;

    public void setSource(Todo item) {
        source = item;
    }
}
