/*
 * Configures the action bar for ChooseCoverFragment, with a Choose Cover title, a back button
 * labelled Back and no right button.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class ChooseCoverActionBarConfig implements ActionBarConfigurer
{
    final ChooseCoverFragment owner;

    ChooseCoverActionBarConfig(ChooseCoverFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void configure(ActionBarView v)
    {
        v.setTitle(R.string.Choose_Cover);
        v.showBackButton(R.string.Back);
        v.hideRightButton();
    }
}
