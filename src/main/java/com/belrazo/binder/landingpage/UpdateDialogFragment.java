/*
 * Shows the new-version dialog with fixed title and content strings from the two text overrides.
 * Its OK button is wired to OkClickListener, so a tap finishes the hosting stack activity.
 */
package com.belrazo.binder.landingpage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * {@link NewVersionFragment} with fixed test texts.
 */
public class UpdateDialogFragment extends NewVersionFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showVersionText(view);
    }

    private void showVersionText(View view) {
        // OK
        Button okButton = (Button) view.findViewById(com.belrazo.binder.R.id.btn_ok);
        // The layout may lack the OK button, and then no listener is attached.
        if (null != okButton) {
            okButton.setOnClickListener(new OkClickListener(this));
        }
    }

    @Override
    protected String getTitleText() {
        return "There is a new Version!";
    }

    @Override
    protected String getContentText() {
        return "Testing update :\n" +
                "1.aaa\n" +
                "2.bbb\n" +
                "3.ccc";
    }

}
