/*
 * Binds each dial-in number to a dial_in_item row that shows its location and number, reusing a
 * recycled row when the list supplies one.
 */
package com.belrazo.binder.livemeet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;

import java.util.List;

/**
 * Adapter for dial-in numbers.
 */
public class DialInNumberAdapter extends ArrayAdapter<com.belrazo.media.MeetingData.DialInNumber> {

    public DialInNumberAdapter(Context context, List<com.belrazo.media.MeetingData.DialInNumber> dialInNumbers) {
        // Resource 0 is passed because getView inflates its own layout, so the default
        // ArrayAdapter row is never used.
        super(context, 0, dialInNumbers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.belrazo.media.MeetingData.DialInNumber dialInNumber = getItem(position);
        if (convertView == null) {
            // Inflated against the parent for layout params but not attached, because the list
            // attaches rows itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dial_in_item, parent, false);
        }
        TextView locationView = (TextView) convertView.findViewById(R.id.tv_location);
        TextView numberView = (TextView) convertView.findViewById(R.id.tv_number);
        locationView.setText(dialInNumber.getLocation());
        numberView.setText(dialInNumber.getNumber());
        return convertView;
    }
}
