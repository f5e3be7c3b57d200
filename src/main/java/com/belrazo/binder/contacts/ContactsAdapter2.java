/*
 * Turns a list of BoardItem objects into rows that each show a rounded avatar, a title and a
 * disclosure arrow. newView inflates a row once and stores a ContactViewHolder on its tag.
 * bindView casts that tag back to fill the row for an index, so every view handed to bindView must
 * come from newView. setHideDetails turns avatars off for rows bound after the call.
 */
package com.belrazo.binder.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.ObjectArrayAdapter;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.RoundedImageView;

public class ContactsAdapter2 extends ObjectArrayAdapter<BoardItem> {
    /**
     * When true, bindView passes an empty URL instead of the item's avatar URL; rows already bound
     * keep their image until they are bound again.
     */
    private boolean hideDetails;

    public void setHideDetails(boolean hideDetails) {
        this.hideDetails = hideDetails;
    }

    public ContactsAdapter2(Context context) {
        // A null context falls back to the application context, so the adapter can be built
        // without an activity.
        super(context == null ? ApplicationDelegate.getContext() : context);
    }

    @Override
    protected void bindView(View view, Context context, int index) {
        BoardItem item = super.getItem(index);
        // A missing item returns early, leaving the recycled row showing whatever it was last
        // bound to.
        if (item == null) {
            return;
        }

        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        String avatarUrl = hideDetails ? "" : item.getAvatarUrl();
        ImageLoader.displayImage(holder.imageView, avatarUrl, item.isArchived());

        // On every bind, a new 48dp-square params object converted to pixels replaces whatever
        // size the layout gave the image.
        int sizeForAvatarPx = ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 48.0F);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(sizeForAvatarPx, sizeForAvatarPx);
        holder.imageView.setLayoutParams(params);

        holder.titleView.setText(item.getName());
        holder.accessoryView.setImageResource(R.drawable.accessory_disclosure);
    }

    @Override
    protected View newView(Context context, int viewType, ViewGroup parent, int id) {
        // Row views are built once and reused; the holder on the tag lets bindView skip
        // findViewById.
        View v = LayoutInflater.from(context).inflate(R.layout.table_cell_v2, null);
        ContactViewHolder holder = new ContactViewHolder();
        holder.imageView = (RoundedImageView) v.findViewById(R.id.image);
        holder.titleView = (TextView) v.findViewById(R.id.title);
        holder.subtitleView = (TextView) v.findViewById(R.id.subtitle2);
        // This row type never shows a subtitle, and bindView never touches it.
        holder.subtitleView.setVisibility(View.GONE);
        holder.accessoryView = (ImageView) v.findViewById(R.id.accessory);
        holder.accessoryView.setVisibility(View.VISIBLE);
        holder.titleView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        holder.titleView.setTextColor(context.getResources().getColor(
                R.color.uitableview_text_color_selector));

        // The row is inflated without a parent, so its root's layout_* attributes are not applied;
        // the minimum height is set here in code instead, as 60dp converted to pixels.
        int height = ActivityUtils.dpToPx(context, 60.0F);
        v.setMinimumHeight(height);

        v.setTag(holder);
        ViewRecycler.trackView(this, v);
        return v;
    }

    public static class ContactViewHolder {
        public RoundedImageView imageView;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView accessoryView;
    }
}
