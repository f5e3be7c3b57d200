/*
 * When a department suggestion is picked, copies its text into the search box, moves the cursor to
 * the end and triggers the search button's click as if it were pressed.
 */
package com.talletia.moa.activity;

import com.talletia.moa.adapter.SuggestAdapter;

class CompanySuggestionSelectListener implements SuggestAdapter.SuggestionSelectListener {
    final CompanyActivity activity;
    CompanySuggestionSelectListener(CompanyActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuggestionSelected(SuggestAdapter.Department suggestion) {
        activity.searchEdit.setText(suggestion.getText());
        activity.searchEdit.setSelection(suggestion.getText().length());
        activity.searchButton.performClick();
    }
}
