/*
 * Binder picker with selection turned off. When a binder is opened, it finishes the stack activity
 * and posts event code 210, carrying the chosen board, through the shared event instance.
 */
package com.belrazo.binder.calendar;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.member.SelectBinderFragment2;
import com.belrazo.binder.util.ActivityUtils;

public class MeetActionFragment extends SelectBinderFragment2 {

    @Override
    protected boolean allowsSelection() {
        return false;
    }

    @Override
    protected void openBinder(BoardItem board) {
        ActivityUtils.finishStackActivity(getActivity());

        Event event=new Event(210);
        event.setExtra(board);
        SharedInstances.getSharedInstance().post(event);
    }
}
