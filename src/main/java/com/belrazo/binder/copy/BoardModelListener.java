/*
 * Watches the resource store for newly added binders. When one's name equals the fragment's
 * pendingBinderName, it is stored as targetBinder so that onCopyFinished can open the binder the
 * user just created.
 */
package com.belrazo.binder.copy;

import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.EmptyBinderListener;

class BoardModelListener extends EmptyBinderListener {
    private final PageCopyBaseFragment fragment;

    BoardModelListener(PageCopyBaseFragment pageCopyBaseFragment) {
        this.fragment = pageCopyBaseFragment;
    }

    @Override
    public void onBinderAdded(BoardItem binder) {
        if (binder.getName().equals(fragment.pendingBinderName)) {
            fragment.targetBinder = binder;
        }
    }

}
