/*
 * Search screen that reads where it was opened from out of the launch intent, then wires the
 * cancel button to close it. The source comes in the global_search_from extra, and any value other
 * than the two recognised ones leaves searchSource null.
 */
package com.belrazo.binder.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.InviteDialogActivity;

public class GlobalSearchActivity extends InviteDialogActivity {
    private enum SearchSource {
        BINDER_LIST,
        TIME_LINE,
    };

    private SearchSource searchSource;
    private EditText searchInput;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);

        readSearchSource();
        initViews();
    }

    private void readSearchSource() {
        Intent intent = getIntent();
        String source = intent.getStringExtra("global_search_from");

        // Matching is case-sensitive, and the two expected spellings differ: BINDER_LIST versus
        // Time_Line.
        if (source.equals("BINDER_LIST")) {
            searchSource = SearchSource.BINDER_LIST;
        } else if (source.equals("Time_Line")) {
            searchSource = SearchSource.TIME_LINE;
        }
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_search);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        // A layout without the cancel view gets no handler, so nothing on screen closes the
        // activity this way.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new CancelClickListener(this));
        }
    }

    /**
     * Needs searchInput, so it should only be called after initViews has looked the view up.
     */
    final void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
