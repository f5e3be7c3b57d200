package com.belrazo.binder.sliding;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;

/**
 * The home screen's drawer menu. A tap on an entry reports its position, 1 to 7: timeline, to-do,
 * binders, meet, settings, contacts, business library; the listener opens that screen.
 */
public class BaseSlidingFragment extends ListFragment {

    public interface ItemSelectListener {
        void onItemSelected(int pos);
    }

    private static final int[] ENTRIES = {R.string.Timeline, R.string.To_Do, R.string.Binders, R.string.Meet,
            R.string.Settings, R.string.Contacts, R.string.Business_Library};

    private ItemSelectListener listener;

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] titles = new String[ENTRIES.length];
        for (int i = 0; i < ENTRIES.length; i++) {
            titles[i] = getString(ENTRIES[i]);
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (listener != null) {
            listener.onItemSelected(position + 1);
        }
    }
}
