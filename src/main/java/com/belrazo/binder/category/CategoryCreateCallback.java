/*
 * Listens to one resource store for the result of creating a category. On success or failure it
 * hides the progress HUD and calls cleanup on that store. On success it also makes the new
 * category current in LibraryManager.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.EmptyBinderListener;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.widget.ProgressHud;

class CategoryCreateCallback extends EmptyBinderListener {

    final CategoryManageFragment owner;
    final AbstractResourceStore manager;

    CategoryCreateCallback(CategoryManageFragment owner, AbstractResourceStore manager) {
        this.owner = owner;
        this.manager = manager;
    }

    @Override
    public void onCategoryAdded(Category category) {
        ProgressHud.dismissAndRestoreOrientation();
        manager.cleanup();
        // This step exists only in the success path, so a failed add leaves the current category
        // as it was.
        LibraryManager.getInstance().setCurrentCategory(category);
    }

    @Override
    public void onCategoryAddFailed(int errorCode, String errorMsg, String id) {
        manager.cleanup();
        ProgressHud.dismissAndRestoreOrientation();
    }
}
