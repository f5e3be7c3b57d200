/*
 * Configures the action bar for AddBinderFragment, with the Add title, no left button and a right
 * button labelled Cancel.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class AddBinderActionBarConfig implements ActionBarConfigurer
{
    final AddBinderFragment owner;

    AddBinderActionBarConfig(AddBinderFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void configure(ActionBarView v)
    {
        v.setTitle(R.string.Add);
        v.hideLeftButton();
        v.showRightButton(R.string.Cancel);
    }
}
