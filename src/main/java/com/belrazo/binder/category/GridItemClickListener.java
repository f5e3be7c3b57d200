/*
 * Opens the tapped board's conversation, then reloads the tracker's values and marks it editing,
 * so the next bind of that cell shows normal counter icons.
 */
package com.belrazo.binder.category;

import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.conversation.MXConversationActivity;

class GridItemClickListener implements AdapterView.OnItemClickListener {

    final BinderGridFragment fragment;

    GridItemClickListener(BinderGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (fragment.adapter != null) {
            CategoryChangeTracker tracker = fragment.adapter.getItem(position);

            if (tracker != null) {
                MXConversationActivity.openBinder(fragment.getActivity(), tracker.getBoardItem());

                // Checked before the second getItem, which reads the same position again.
                if (position < fragment.adapter.getCount()) {
                    tracker.loadValues();
                    fragment.adapter.getItem(position).setEditing(true);
                }
            }
        }
    }
}
