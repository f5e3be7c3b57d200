/*
 * Binds the rows of one department level to mAllList, showing an icon and a name for each entry.
 * Rows live in an internal list that callers clear with removeAllInfos and refill with addInfos
 * before calling notifyDataSetChanged; getView reuses recycled rows through a view holder.
 */
package com.talletia.moa.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.moa.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
    public static String TAG = ContactAdapter.class.getSimpleName();

    private Context mContext;
    private List<ContactInfo> infos = new ArrayList<ContactInfo>();

    public ContactAdapter(Context ctx) {
        mContext = ctx;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id; rows carry no stable ids here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItemHolder holder = null;
        // A new row is inflated only when there is no recycled view; a recycled one keeps its
        // holder in the view tag, so findViewById runs once per row view.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.view_contact_item, null);
            holder = new ContactItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactItemHolder) convertView.getTag();
        }
        holder.fillInfo(infos.get(position));
        return convertView;
    }

    public void addInfo(ContactInfo info) {
        infos.add(info);
    }

    /**
     * Appends rather than replaces, which is why callers call removeAllInfos first.
     */
    public void addInfos(List<ContactInfo> infos) {
        this.infos.addAll(infos);
    }
    
    public void removeAllInfos() {
        infos.clear();
    }

    private class ContactItemHolder {
        public ImageView headImg;
        public TextView name;

        public ContactItemHolder(View convertView) {
            headImg = (ImageView) convertView.findViewById(R.id.header_img);
            name = (TextView) convertView.findViewById(R.id.name);
        }

        public void fillInfo(ContactInfo info) {
            // Type "2" gets the person icon; any other type, including departments ("1"), gets the
            // organisation icon.
            if (info.getType().equals("2")) {
                headImg.setImageResource(R.drawable.icon_head_per);
            } else {
                headImg.setImageResource(R.drawable.icon_head_org);
            }
            name.setText(info.getName());
        }
    }
}
