/*
 * Sets up the action bar for the category management screen with a Categories title and a left
 * button labelled Back.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class CategoryActionBarConfig implements ActionBarConfigurer {

    final CategoryManageFragment owner;

    CategoryActionBarConfig(CategoryManageFragment owner) {
        this.owner = owner;
    }

    /**
     * @see ActionBarConfigurer#configure(ActionBarView)
     */
    @Override
    public void configure(ActionBarView bar) {
        bar.setTitle(R.string.Categories);
        bar.setLeftButtonText(R.string.Back);
        // The left button is shown only after its text is set, and no right button is configured
        // here.
        bar.showLeftButton();
    }
}
