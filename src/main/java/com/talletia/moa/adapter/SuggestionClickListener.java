/*
 * Click handler for one suggestion row: stores the clicked item's key as the adapter's currentText
 * and its text as lastQuery, then hands the item to the adapter's listener.
 */
package com.talletia.moa.adapter;

import android.view.View;

class SuggestionClickListener implements View.OnClickListener {

    final SuggestAdapter adapter;
    final int position;

    SuggestionClickListener(SuggestAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.setCurrentText(adapter.filteredItems.get(position)
                .getKey());
        adapter.setLastQuery(adapter.filteredItems.get(position)
                .getText());
        adapter.listener.onSuggestionSelected(adapter.filteredItems.get(
                position));
    }

}
