/*
 * Cancel-button handler for the search screen that hides the soft keyboard first and then finishes
 * the activity.
 */
package com.belrazo.binder.search;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final GlobalSearchActivity searchActivity;

    CancelClickListener(GlobalSearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(View view) {
        searchActivity.hideKeyboard();
        searchActivity.finish();
    }

}
