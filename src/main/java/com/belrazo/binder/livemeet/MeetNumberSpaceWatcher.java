/*
 * Reformats the meet number field after every edit and makes deleting a separator space also
 * delete the character beside it. beforeTextChanged records whether the edit is a single-character
 * deletion of a space with nothing selected, and afterTextChanged acts on that record before
 * reformatting. The selfEditing flag keeps the watcher's own changes from re-entering its logic.
 */
package com.belrazo.binder.livemeet;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.belrazo.binder.util.BinderHelper;

class MeetNumberSpaceWatcher implements TextWatcher {

    final MeetJoinFragment meetFragment;

    MeetNumberSpaceWatcher(MeetJoinFragment meetJoinFragment) {
        super();
        this.meetFragment = meetJoinFragment;
    }

    private boolean selfEditing;

    public int spacePosition;
    public boolean cursorAfterSpace;
    public boolean pendingSpaceDelete;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!selfEditing) {
            int selStart = Selection.getSelectionStart(s);
            int selEnd = Selection.getSelectionEnd(s);

            // Detect the deletion of a single space while nothing is selected.
            if (s.length() > 1 && count == 1 && after == 0 && s.charAt(start) == ' ' && selStart == selEnd) {
                pendingSpaceDelete = true;
                spacePosition = start;
                cursorAfterSpace = selStart == start + 1;
            } else {
                pendingSpaceDelete = false;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!selfEditing) {
            selfEditing = true;

            // A deleted space also removes the neighbouring character.
            if (pendingSpaceDelete && spacePosition > 0) {
                if (cursorAfterSpace) {
                    if (spacePosition - 1 < s.length()) {
                        s.delete(spacePosition - 1, spacePosition);
                    }
                } else {
                    if (spacePosition < s.length()) {
                        s.delete(spacePosition, spacePosition + 1);
                    }
                }
            }

            BinderHelper.formatPhoneInput(s);
            selfEditing = false;
        }
    }

}
