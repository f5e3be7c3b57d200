/*
 * Keeps the pages screen's edit button hidden while the add-page toggle is checked. When the
 * toggle is unchecked, the button goes back to the normal rule in PagesFragment.updateEditButton.
 */
package com.belrazo.binder.conversation;

import android.view.View;

import com.belrazo.binder.widget.CheckableImageButton;

class CheckChangeListener implements CheckableImageButton.OnCheckedChangeListener {
    final PagesFragment pagesFragment;

    CheckChangeListener(PagesFragment fragment) {
        pagesFragment = fragment;
    }

    @Override
    public void onCheckedChanged(CheckableImageButton v, boolean checked) {
        // editButton stays null until PagesFragment.onViewCreated finds it, and it is never looked
        // up in the two-column layout.
        if (pagesFragment.editButton != null) {
            if (checked) {
                pagesFragment.editButton.setVisibility(View.GONE);
            } else {
                pagesFragment.updateEditButton();
            }
        }
    }
}
