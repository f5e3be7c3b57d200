/*
 * Lets the user pick a binder they can write to, filter the list by title, or start creating a new
 * binder. onCreate builds the adapter and registers on the shared event bus. onViewCreated wires
 * the search field and header, sets the adapter and loads the list unless shouldLoadOnCreate says
 * otherwise. onDestroy unregisters and releases tracked views. Picking a row dismisses the
 * fragment and posts event 191 carrying the chosen item. The header's new_binder button opens an
 * input dialog with request code 192, and an event with that same code closes the fragment.
 */
package com.belrazo.binder.livemeet;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SaveToBinderFragment extends com.belrazo.binder.fragment.BaseListFragment implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener,
        com.belrazo.binder.fragment.ActionBarConfigurerProvider {

    private static final String TAG = SaveToBinderFragment.class.getSimpleName();

    private EditText searchField;
    /**
     * Inflated without a parent in onCreateView and shown only as the list's header row.
     */
    private View headerView;
    protected LinearLayout customContainer;
    /**
     * Created in onCreate and set to null in onDestroy, so callbacks that can run later must check
     * it.
     */
    protected BinderListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headerView = inflater.inflate(R.layout.save_page_list_header, null);
        rootView = inflater.inflate(R.layout.fragment_save_page, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchField = (EditText) view.findViewById(R.id.et_search);
        searchField.addTextChangedListener(this);
        searchField.setOnFocusChangeListener(this);
        customContainer = (LinearLayout) view.findViewById(R.id.custom);
        headerView.findViewById(R.id.new_binder).setOnClickListener(this);
        // Added before the adapter is set, which older ListView versions require. The header then
        // takes position 0, shifting every binder row down by one.
        getListView().addHeaderView(headerView);

        super.setListAdapter(adapter);
        // The default is false, so the list loads here; an override returning true skips this
        // load.
        if (!shouldLoadOnCreate()) {
            reloadList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BinderListAdapter(getActivity());
        // Registers the @Subscribe methods below with the shared bus; onDestroy undoes this.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedInstances.getSharedInstance().unregister(this);
        // Releases the row views that newView tracked for this adapter before the reference is
        // dropped.
        ViewRecycler.releaseViews(adapter);
        adapter = null;
    }

    @com.squareup.otto.Subscribe
    public void processBelrazoEvent(Event event) {
        switch (event.getCode()) {
            // 192 is also the request code passed to showInput for a new binder, so the picker
            // closes on that code.
            case 192:
                ActivityUtils.dismissFragment(getActivity(), this);
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onBoardViewEvent(DataMessage msg) {
        switch (msg.getCode()) {
            // Codes 13 and 14 both close the picker; any other code is ignored.
            case 13:
            case 14:
                goBack();
                break;
            default:
                break;
        }
    }

    protected boolean shouldLoadOnCreate() {
        return false;
    }

    protected void reloadList() {
        List<com.belrazo.binder.board.BoardItem> data = loadWritableBinders();
        adapter.clear();
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Never returns null: with no controller or no entries it returns an empty list. Only items
     * whose access level is BOARD_READ_WRITE or BOARD_OWNER are kept, so a read-only binder is
     * left out of the list.
     */
    private List<com.belrazo.binder.board.BoardItem> loadWritableBinders() {
        List<com.belrazo.binder.board.BoardItem> data = new ArrayList<com.belrazo.binder.board.BoardItem>();
        com.belrazo.binder.board.AbstractResourceStore controller = LibraryManager.getInstance().getController();
        if (controller != null) {
            List<com.belrazo.binder.board.BoardItem> list = controller.listAllEntries();
            if (list != null && !list.isEmpty()) {
                for (com.belrazo.binder.board.BoardItem item : list) {
                    com.belrazo.binder.board.BinderTypes.BoardAccessLevel access = item.getAccessLevel();
                    if (access != com.belrazo.binder.board.BinderTypes.BoardAccessLevel.BOARD_READ_WRITE && access != com.belrazo.binder.board.BinderTypes.BoardAccessLevel.BOARD_OWNER) {
                        continue;
                    }
                    data.add(item);
                }
            }
        }
        return data;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        UiUtils.hideKeyboard(getActivity(), getView());
        // getItemAtPosition accounts for the header. The header row carries no data, so tapping it
        // gives null and does nothing.
        com.belrazo.binder.board.BoardItem item = (com.belrazo.binder.board.BoardItem) l.getItemAtPosition(position);
        if (item != null) {
            // The picker is dismissed before the event goes out, and the item travels as the
            // event's extra.
            ActivityUtils.dismissFragment(getActivity(), this);
            com.belrazo.binder.event.Event ev = new com.belrazo.binder.event.Event(191);
            ev.setExtra(item);
            SharedInstances.getSharedInstance().post(ev);
        }
    }

    @Override
    public void onClick(View view) {
        int res = view.getId();
        if (res == R.id.btn_left_text) {
            goBack();
        } else if (res == R.id.new_binder) {
            // Opens an input dialog titled with the Title string and a Done button; its result
            // code is 192.
            super.showInput(ApplicationDelegate.getString(R.string.Title), null, 192, R.string.Done, null);
        }
    }

    private void goBack() {
        ActivityUtils.dismissFragment(getActivity(), this);
    }

    /**
     * showOnly is ignored, so the same action bar is used either way.
     */
    @Override
    public com.belrazo.binder.fragment.ActionBarConfigurer createConfigurer(boolean showOnly) {
        return new SaveToActionBarConfig(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit: the typed text becomes the filter text and the filter is reapplied,
        // and clearing the field also hides the keyboard. adapter is null after onDestroy, so this
        // check skips late edits.
        if (adapter != null) {
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
            if (TextUtils.isEmpty(s)) {
                ActivityUtils.hideKeyboard(getActivity(), searchField);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard whenever the search field loses focus.
        if (!hasFocus) {
            UiUtils.hideKeyboard(getActivity(), v);
        }
    }

    /**
     * Static, so the adapter holds no reference to the fragment. Rows use a ViewHolder stored as
     * each view's tag.
     */
    private static class BinderListAdapter extends com.belrazo.binder.adapter.FilterableArrayAdapter<com.belrazo.binder.board.BoardItem> {

        public BinderListAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            com.belrazo.binder.board.BoardItem item = getItem(position);
            if (item != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                String avatarUrl = item.getAvatarUrl();
                ImageLoader.displayImage(holder.thumbnail, avatarUrl, item.isArchived());
                // On every bind the thumbnail is forced to a 32 dp square, converted to pixels for
                // the current screen density.
                int dimension = ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 32.0F);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dimension, dimension);
                holder.thumbnail.setLayoutParams(lp);
                holder.titleView.setText(item.getName());
                holder.accessoryView.setImageResource(R.drawable.accessory_disclosure);
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int layout) {
            // Inflated without a parent, so the cell root's own layout params are not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.table_cell_v2, null);
            ViewHolder holder = new ViewHolder();
            holder.thumbnail = (RoundedImageView) view.findViewById(R.id.image);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.subtitleView = (TextView) view.findViewById(R.id.subtitle2);
            // The subtitle stays hidden and the disclosure accessory is always shown for these
            // rows.
            holder.subtitleView.setVisibility(View.GONE);
            holder.accessoryView = (ImageView) view.findViewById(R.id.accessory);
            holder.accessoryView.setVisibility(View.VISIBLE);
            view.setTag(holder);
            // Tracked so that releaseViews in the fragment's onDestroy can release this view.
            ViewRecycler.trackView(this, view);
            return view;
        }

        /**
         * Case-insensitive substring test on the board title using Locale.ENGLISH, so results do
         * not depend on the device language. A blank title never matches, and a blank filter
         * matches every titled item. Example: title Q3 Plans and filter plan become q3 plans and
         * plan; plan is found at index 3, so the item matches.
         */
        @Override
        protected boolean matches(com.belrazo.binder.board.BoardItem object) {
            String title = BinderHelper.getBoardTitle(object);
            if (TextUtils.isEmpty(title)) {
                return false;
            } else {
                if (!TextUtils.isEmpty(filterText)) {
                    String newString = title.toLowerCase(Locale.ENGLISH);
                    String filterString = filterText.toString().toLowerCase(Locale.ENGLISH);
                    int index = newString.indexOf(filterString);
                    if (index == -1) {
                        return false;
                    }
                }
                return true;
            }
        }

        public static class ViewHolder {
            public RoundedImageView thumbnail;
            public TextView titleView;
            public TextView subtitleView;
            public ImageView accessoryView;
        }

        @Override
        public Filter getFilter() {
            // Created once on first request and reused afterward.
            if (filter == null) {
                filter = new BinderFilter();
            }
            return filter;
        }

        private class BinderFilter extends Filter {

            /**
             * Runs off the UI thread, so the shared lists are copied under lock. Filtering goes
             * through matches, which reads the adapter's filterText; the prefix argument only
             * decides whether to filter at all.
             */
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // On the first run the full item list is saved, so later filters narrow from it
                // instead of from an already filtered list.
                if (originalItems == null) {
                    synchronized (lock) {
                        originalItems = new ArrayList<com.belrazo.binder.board.BoardItem>(items);
                    }
                }
                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        ArrayList<com.belrazo.binder.board.BoardItem> list = new ArrayList<com.belrazo.binder.board.BoardItem>(originalItems);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    ArrayList<com.belrazo.binder.board.BoardItem> list;
                    synchronized (lock) {
                        list = new ArrayList<com.belrazo.binder.board.BoardItem>(originalItems);
                    }
                    final int count = list.size();
                    final ArrayList<com.belrazo.binder.board.BoardItem> newValues = new ArrayList<com.belrazo.binder.board.BoardItem>();
                    for (int i = 0; i < count; i++) {
                        final com.belrazo.binder.board.BoardItem value = list.get(i);
                        if (matches(value)) {
                            newValues.add(value);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            /**
             * Runs on the UI thread and swaps the visible items for the filtered list. An empty
             * result invalidates the list instead of just refreshing it.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<com.belrazo.binder.board.BoardItem>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
