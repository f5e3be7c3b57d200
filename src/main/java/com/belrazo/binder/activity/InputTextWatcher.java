package com.belrazo.binder.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.belrazo.binder.R;

/**
 * Enables the input dialog's positive button only while the field holds text.
 */
class InputTextWatcher implements TextWatcher {
    final BaseStackActivity activity;

    InputTextWatcher(BaseStackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.mInputDialogBuilder != null) {
            activity.mInputDialogBuilder.setButtonEnabled(R.id.btn_positive, s.toString().trim().length() > 0);
        }
    }
}
