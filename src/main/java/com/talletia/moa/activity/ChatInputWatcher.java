/*
 * Caps the chat input at 6000 characters while keeping the cursor in range, and refreshes the send
 * button after each edit.
 */
package com.talletia.moa.activity;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

class ChatInputWatcher implements TextWatcher {
    private final PUserChatingActivity activity;

    ChatInputWatcher(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable text = activity.inputEditText.getText();
        int max_et_length = 6000;
        // Example: a paste that reaches 6010 characters with the cursor at 6010 keeps the first
        // 6000 characters and moves the cursor to 6000; a cursor at 50 stays at 50.
        if (text.length() > max_et_length) {
            int selectionEnd = Selection.getSelectionEnd(text);
            String newStr = text.toString().substring(0, max_et_length);
            // setText fires this watcher again, but the new length is exactly 6000, so the check
            // fails and the call does not recurse.
            activity.inputEditText.setText(newStr);
            // Re-reads the Editable because setText replaced the old one.
            text = activity.inputEditText.getText();

            // 新字符串的长度
            int newLen = text.length();

            // 旧光标位置超过字符串长度
            if (selectionEnd > newLen) {
                selectionEnd = text.length();
            }

            // 设置新光标所在的位置
            Selection.setSelection(text, selectionEnd);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for every edit, including the truncating setText.
        activity.updateSendButton();
    }
}
