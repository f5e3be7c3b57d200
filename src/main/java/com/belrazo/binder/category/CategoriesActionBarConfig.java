/*
 * Configures the action bar for CategoryListFragment, with a Categories title, no left button and
 * a right button labelled Done.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class CategoriesActionBarConfig implements ActionBarConfigurer
{
    final CategoryListFragment owner;

    CategoriesActionBarConfig(CategoryListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void configure(ActionBarView v)
    {
        v.setTitle(R.string.Categories);
        v.hideLeftButton();
        v.showRightButton(R.string.Done);
    }
}
