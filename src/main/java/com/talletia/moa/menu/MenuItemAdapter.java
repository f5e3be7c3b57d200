/*
 * Supplies menu entries to the popup's list view, one text row each. Each row shows label for
 * old-format entries or title for typed ones. Each row also gets a click listener that holds this
 * adapter, and through it the web view, context and popup.
 */
package com.talletia.moa.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.moa.R;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter {

    private ArrayList<MenuItem2> items;
    /**
     * Read directly by MenuItemClickListener, together with context and webView.
     */
    PopupWindow popup;
    Context context;
    WebView webView;
    private LayoutInflater inflater;

    public MenuItemAdapter(Context context,ArrayList<MenuItem2> items, WebView wv,PopupWindow popup) {
        this.context = context;
        this.items = items;
        this.webView = wv;
        inflater = LayoutInflater.from(context);
        this.popup = popup;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getEntry(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Rows are recycled; only a fresh row is inflated and given a holder.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.listview_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.item_name);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
     
        MenuItem2 item = items.get(position);
        if (item.getType() == null){
        	holder.label.setText(items.get(position).getLabel());
        }else {
        	holder.label.setText(items.get(position).getTitle());
        }
        // A new listener is set on every bind, so a recycled row acts on the entry it now shows,
        // not on the one it first held.
        holder.label.setOnClickListener(new MenuItemClickListener(this, item));
        return convertView;
    }

    public MenuItem2 getEntry(int position) {
        return items.get(position);
    }
    
    protected class ItemHolder {
        TextView label;
    }

   
}
