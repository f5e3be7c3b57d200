/*
 * Configures the New Binder action bar with a Next action button on the right.
 * CreateBinderFragment passes its hasHistory flag as showCancel, so with history the left button
 * reads Cancel, and otherwise it is a Back button.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.widget.ActionBarView;

class CreateBinderActionBarConfig implements ActionBarConfigurer
{
    final CreateBinderFragment owner;
    final boolean showCancel;

    CreateBinderActionBarConfig(CreateBinderFragment owner, boolean showCancel)
    {
        this.owner = owner;
        this.showCancel = showCancel;
    }

    @Override
    public void configure(ActionBarView v)
    {
        v.setTitle(R.string.New_Binder);
        if (showCancel)
        {
            v.showLeftButton(R.string.Cancel);
        }
        else
        {
            v.showBackButton(R.string.Back);
        }
        v.showRightActionButton(R.string.Next);
    }
}
