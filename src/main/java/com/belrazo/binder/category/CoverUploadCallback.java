/*
 * Handles the outcome of adding a category for CategoryListFragment. On success it dismisses the
 * progress HUD, calls the owner's done only on phones, cleans up the uploader and posts Event 134
 * with the new Category on the shared bus. On failure it cleans up the uploader and dismisses the
 * HUD, posting nothing.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.EmptyBinderListener;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;

class CoverUploadCallback extends EmptyBinderListener
{
    final CategoryListFragment owner;
    final AbstractResourceStore uploader;

    CoverUploadCallback(CategoryListFragment owner, AbstractResourceStore uploader)
    {
        this.owner = owner;
        this.uploader = uploader;
    }

    @Override
    public void onCategoryAdded(Category result)
    {
        ProgressHud.dismissAndRestoreOrientation();

        if(UiUtils.isPhone(ApplicationDelegate.getContext()))
        {
            owner.done();
        }
        uploader.cleanup();
        Event event = new Event(134);
        event.setExtra(result);
        SharedInstances.getSharedInstance().post(event);
    }

    @Override
    public void onCategoryAddFailed(int errorCode, String error, String id)
    {
        uploader.cleanup();
        ProgressHud.dismissAndRestoreOrientation();
    }
}
