/*
 * Builds and binds rows for SelectBinderFragment's list. newView inflates a checkable row, sizes
 * it, stores a ViewHolder as its tag and registers it with ViewRecycler. bindView sets the title
 * and avatar. While the adapter is scrolling it passes a null image, and ListScrollListener later
 * triggers a rebind with real images. Template items use a rounded avatar taken from another
 * member; all other items use their own avatar URL along with their archived flag.
 */
package com.belrazo.binder.member;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.RoundedImageView;

import java.net.URI;
import java.util.List;

class SelectBinderAdapter extends ContactListAdapter {
    final SelectBinderFragment fragment;

    SelectBinderAdapter(SelectBinderFragment selectBinderFragment, Context context) {
        super(context);
        this.fragment = selectBinderFragment;
    }

    @Override
    protected View newView(Context context, int paramInt, ViewGroup parent, int inflator) {
        // Inflated with no parent, so the root's XML layout params are not applied; the height and
        // avatar size below are set in code instead.
        View cellView = LayoutInflater.from(context).inflate(R.layout.checkable_binder_list_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.image = (RoundedImageView) cellView.findViewById(R.id.image);
        viewHolder.title = (TextView) cellView.findViewById(R.id.title);
        viewHolder.title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        viewHolder.title.setTextColor(context.getResources().getColor(R.color.uitableview_text_color_selector));
        cellView.setMinimumHeight(ActivityUtils.dpToPx(context, 60.0F));
        int contactAvatarWidth = ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 48.0F);
        // A 48dp square. New RelativeLayout params replace whatever the XML declared for the
        // image.
        viewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(contactAvatarWidth, contactAvatarWidth));
        cellView.setTag(viewHolder);
        ViewRecycler.trackView(SelectBinderAdapter.this, cellView);
        return cellView;
    }

    @Override
    protected void bindView(View view, Context context, int paramInt) {
        BoardItem contactItem = getItem(paramInt);
        if (contactItem == null) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String personTitle = BinderHelper.getBoardTitle(contactItem);
        // An empty string clears any title left from a recycled row when this item has none.
        if (TextUtils.isEmpty(personTitle)) {
            personTitle = "";
        }
        viewHolder.title.setText(personTitle);

        String avatarUrl = contactItem.getAvatarUrl();
        if (contactItem.isTemplate()) {
            viewHolder.image.setCornerRadius(ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 25.0F));
            // No image is loaded during a scroll; the idle rebind fills it in.
            if (super.isScrolling()) {
                ImageLoader.displayImage(viewHolder.image, null);
            } else {
                // The first member that is not null, is not the current user and has a profile URI
                // supplies the avatar. Only the URI's path is used. If no member qualifies, the
                // item's own avatar URL is kept.
                List<BoardUserProfile> members = contactItem.getMembers();
                for (BoardUserProfile member : members) {
                    if (member == null || member.isCurrentUser()) {
                        continue;
                    }
                    URI userAvatarUri = member.getUserProfileUri();
                    if (userAvatarUri != null) {
                        avatarUrl = userAvatarUri.getPath();
                        break;
                    }
                }
                ImageLoader.displayImage(viewHolder.image, avatarUrl);
            }
        } else {
            if (super.isScrolling()) {
                // The archived flag is passed even when the image is null, so archived rows keep
                // their appearance during a scroll.
                ImageLoader.displayImage(viewHolder.image, null, contactItem.isArchived());
            } else {
                ImageLoader.displayImage(viewHolder.image, avatarUrl, contactItem.isArchived());
            }
        }
    }
}
