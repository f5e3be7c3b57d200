/*
 * Opens the clicked view's context menu on a plain tap. CreateBinderFragment registers the cover
 * placeholder for that menu and disables long press on it.
 */
package com.belrazo.binder.category;

import android.view.View;

class CoverPlaceholderClickListener implements View.OnClickListener
{
    final CreateBinderFragment owner;

    CoverPlaceholderClickListener(CreateBinderFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        v.showContextMenu();
    }

}
