/*
 * Binder picker screen that reuses SelectBinderFragment2 with isOtherBinders returning true.
 * Tapping a row posts an Event with code 154 on the shared bus, carrying the chosen BoardItem and
 * this fragment's arguments. The fragment is then popped. The lifecycle overrides only delegate to
 * the base class.
 */
package com.belrazo.binder.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;

public class ContactListFragment extends SelectBinderFragment2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected boolean isOtherBinders() {
        return true;
    }

    @Override
    protected void reloadBinders() {
        super.reloadBinders();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        final BoardItem selectedBinder = (BoardItem) getListAdapter().getItem(position);
        // A null item, for example at a position the adapter cannot resolve, does nothing and
        // leaves the screen open.
        if (selectedBinder != null) {
            Event event = new Event(154);
            event.setExtra(selectedBinder);
            event.setBundle(super.getArguments());
            // The event is posted before the fragment is popped, so it goes out while the
            // fragment's arguments are still attached to it.
            SharedInstances.getSharedInstance().post(event);
            ActivityUtils.popFragment(getActivity());
        }
    }
}
