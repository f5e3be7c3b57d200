/*
 * Backs an autocomplete dropdown of Department key/text pairs. The filter narrows items into
 * filteredItems by a case-insensitive substring match on text, capped at maxResults, and getView
 * renders one row per entry of filteredItems. Each row carries a SuggestionClickListener that
 * records the chosen key as currentText and its text as lastQuery before calling the listener. A
 * later filter pass with any other non-empty query clears both, so getCurrentText keeps a key only
 * while the typed text still equals the last picked text.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter extends BaseAdapter implements Filterable {
    /**
     * Held while the unfiltered list and its size are read in performFiltering.
     */
    private final Object lock = new Object();
    /**
     * Limit on suggestions per query; zero or a negative value means no limit, as tested in
     * performFiltering.
     */
    private int maxResults = 10;
    private Context context;
    /**
     * Key of the last clicked suggestion; set to an empty string by performFiltering once the
     * query differs from lastQuery.
     */
    private String currentText;
    /**
     * Text of the last clicked suggestion, compared against each new non-empty query.
     */
    private String lastQuery;
    List<Department> items;

    SuggestionSelectListener listener;
    List<Department> filteredItems;
    private SuggestionFilter suggestionFilter;

    public interface SuggestionSelectListener {
        void onSuggestionSelected(Department data);
    }

    public SuggestAdapter(Context context,
                          List<Department> items,
                          int maxResults,
                          SuggestionSelectListener listener) {
        super();
        this.context = context;
        this.items = items;
        this.maxResults = maxResults;
        this.listener = listener;
    }

    public Filter getFilter() {
        // With no source items the caller receives no filter at all.
        if (items == null || items.size() == 0) return null;
        // Created on first request and reused for every later query.
        if (suggestionFilter == null) {
            suggestionFilter = new SuggestionFilter();
        }
        return suggestionFilter;
    }

    public int getCount() {
        return filteredItems.size();
    }

    public Object getItem(int index) {
        return filteredItems.get(index);
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView textView;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the layout and cache the TextView in a ViewHolder tag; recycled rows
        // read it back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater li = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.simple_list_item_1, null);
            holder.textView = (TextView) view.findViewById(R.id.autocompletetextview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textView.setText(filteredItems.get(position).getText());

        // A new listener on every bind, since a recycled row may now show a different position.
        holder.textView.setOnClickListener(new SuggestionClickListener(SuggestAdapter.this,position));

        return view;
    }

    private class SuggestionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // a query other than the last selected text clears the selection
            if (!BaseUtil.isEmptyStr(prefix) && !prefix.equals(lastQuery)) {
                setCurrentText("");
                setLastQuery("");
            }

            // An empty query yields the whole source list itself, not a copy.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = items;
                    results.count = items.size();
                }
            } else {

                // Matching finds the query anywhere in the lower-cased text, not only at its
                // start; each match is added as a new Department with the same key and text.
                String prefixString = prefix.toString().toLowerCase();


                final int count = items.size();
                final List<Department> newValues = new ArrayList<Department>();

                for (int i = 0; i < count; i++) {
                    final String value = items.get(i).getText();
                    final String key = items.get(i).getKey();
                    final String valueText = value.toLowerCase();

                    if (valueText.contains(prefixString)) {
                        newValues.add(new Department(key, value));
                    }
                    // Stops once maxResults matches are collected: with maxResults 10, the tenth
                    // match makes the size 10, 10 > 9, and the loop ends.
                    if (maxResults > 0 && newValues.size() > maxResults - 1) {
                        break;
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {

            filteredItems = new ArrayList<Department>();
            filteredItems = (List<Department>) results.values;

            // An empty result gets a fresh empty list and invalidates the data set rather than
            // only signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                filteredItems = new ArrayList<Department>();
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Text is what rows show and what queries match; key is what a click stores as currentText.
     */
    public static class Department {
        private String key;
        private String text;

        public Department(){}

        public Department(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public String getCurrentText() {
        return currentText;
    }

    public void setCurrentText(String currentText) {
        this.currentText = currentText;
    }

    public void setLastQuery(String lastQuery) {
        this.lastQuery = lastQuery;
    }
}
