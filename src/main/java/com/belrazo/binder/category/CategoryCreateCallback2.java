/*
 * Listens to one category-creation request from CategoryListView. On success it dismisses the
 * progress HUD, cleans up the store, posts an event with code 134 carrying the new category and
 * passes the requested name to the view's listener. On failure it only cleans up the store and
 * dismisses the HUD.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.EmptyBinderListener;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.widget.ProgressHud;

class CategoryCreateCallback2 extends EmptyBinderListener {
    final CategoryListView owner;
    final AbstractResourceStore operation;
    final String newName;

    CategoryCreateCallback2(final CategoryListView categoryListView,
                            final AbstractResourceStore operation, final String newName) {
        owner = categoryListView;
        this.operation = operation;
        this.newName = newName;
    }

    @Override
    public void onCategoryAdded(Category data) {
        ProgressHud.dismissAndRestoreOrientation();
        this.operation.cleanup();

        // This is the same code CategoryListView.selectCategory posts, so a new category is
        // announced like a picked one.
        Event event = new Event(134);
        event.setExtra(data);
        SharedInstances.getSharedInstance().post(event);
        if (this.owner.listener != null)
            owner.listener.onCategorySelected(this.newName);
    }

    @Override
    public void onCategoryAddFailed(int errorCode, String errorMessage, String id) {
        this.operation.cleanup();
        ProgressHud.dismissAndRestoreOrientation();
    }
}
