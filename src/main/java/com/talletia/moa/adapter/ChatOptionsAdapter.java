/*
 * Adapter for a grid of chat options, whose entries come from parallel icon and label arrays
 * chosen by mode. Mode 0 uses all six entries. Mode 1 uses four, leaving out the phone and
 * deleteafterread entries. Mode 2 uses only photo and camera. getCount, getItem and getView all
 * branch on the same mode, so a mode outside 0 to 2 yields zero items.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.moa.R;

public class ChatOptionsAdapter extends BaseAdapter {
    /**
     * Each icons array must match its labels array in length and order, because index i in both
     * describes one option.
     */
    private int[] icons = { R.drawable.icon_photo,
            R.drawable.icon_camera,
            R.drawable.icon_phone,            
            R.drawable.icon_location,
            R.drawable.icon_deleteafterread,
            R.drawable.icon_file};

    private int[] iconsWithoutCall = {
            R.drawable.icon_photo,
            R.drawable.icon_camera,      
            R.drawable.icon_location,
            R.drawable.icon_file };
    
    private int[] iconsForCompany = { R.drawable.icon_photo,
            R.drawable.icon_camera};

    private int[] labels = { R.string.str_chat_options_photo,
            R.string.str_chat_options_camera,
            R.string.str_chat_options_call,
            R.string.str_chat_options_location,
            R.string.str_chat_options_deleteafterread ,
            R.string.str_chat_options_file};

    private int[] labelsWithoutCall = {
            R.string.str_chat_options_photo,
            R.string.str_chat_options_camera,
            R.string.str_chat_options_location,
            R.string.str_chat_options_file };
    
    private int[] labelsForCompany = { R.string.str_chat_options_photo,
            R.string.str_chat_options_camera};

    /**
     * Scratch values overwritten on every getView call; they hold nothing between calls.
     */
    private int currentIcon;

    private int currentLabel;

    private Context context;

    /**
     * Set once in the constructor; the adapter never changes it, so the option set is fixed for
     * its lifetime.
     */
    private int mode;

    public ChatOptionsAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        int countResult = 0;
        if (mode == 0) {
            countResult = labels.length;
        } else if (mode == 1) {
            countResult = labelsWithoutCall.length;
        } else if (mode == 2) {
            countResult = labelsForCompany.length;
        }
        return countResult;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed, for the position; for an unknown mode it
        // returns null.
        Integer resultItem = null;
        if (mode == 0) {
            resultItem = icons[position];
        } else if (mode == 1) {
            resultItem = iconsWithoutCall[position];
        } else if (mode == 2) {
            resultItem = iconsForCompany[position];
        }
        return resultItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatOptionsViewHolder holder;
        View itemView = convertView;
        // A fresh row is inflated only when there is no view to recycle; the new holder tags
        // itself, which lets the else branch recover it from a recycled view.
        if (convertView == null) {
            itemView = View.inflate(context, R.layout.item_chat_options, null);
            holder = new ChatOptionsViewHolder(itemView);
        } else {
            holder = (ChatOptionsViewHolder) itemView.getTag();
        }

        if (mode == 0) {
            currentIcon = icons[position];
            currentLabel = labels[position];
        } else if (mode == 1) {
            currentIcon = iconsWithoutCall[position];
            currentLabel = labelsWithoutCall[position];
        } else if (mode == 2) {
            currentIcon = iconsForCompany[position];
            currentLabel = labelsForCompany[position];
        }
        holder.iconView.setImageResource(currentIcon);
        holder.labelView.setText(currentLabel);
        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean isEnabled = true;
        // Mode 2 is never disabled here. For modes 0 and 1, false is returned only for a position
        // greater than getCount().
        if (mode == 0 && position > getCount()) {
            isEnabled = false;
        } else if (mode == 1 && position > getCount()) {
            isEnabled = false;
        }
        return isEnabled;
    }

    /**
     * Caches the icon and label views. The constructor stores the holder as the view's tag, which
     * getView relies on when reusing rows.
     */
    class ChatOptionsViewHolder {
        private ImageView iconView;

        private TextView labelView;

        public ChatOptionsViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.item_chat_options_ib);
            labelView = (TextView) view.findViewById(R.id.item_chat_options_tv);
            view.setTag(this);
        }
    }

}
