/*
 * Row adapter for SelectBinderFragment2 that shows each board with its title and a picture.
 * newView builds a cell once, sizing the image to 48dp, hiding the subtitle and showing the
 * disclosure accessory only when the owner allows selection, then registers the view with
 * ViewRecycler so the fragment's onDestroy can release it; bindView fills it from the board at
 * that position. Images are skipped while the list is scrolling, as flagged by
 * SelectBinderScrollListener, and loaded once it settles.
 */
package com.belrazo.binder.member;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

class SelectBinderAdapter2 extends ContactListAdapter{
    final SelectBinderFragment2 owner;

    SelectBinderAdapter2(final SelectBinderFragment2 owner, final Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void bindView(final View v, final Context context, final int position) {
        BoardItem board = super.getItem(position);
        if(board != null) {
            // Relies on the tag set by newView, so every view bound here must have been built by
            // this adapter.
            ViewHolder viewHolder = (ViewHolder) v.getTag();

            String boardName = BinderHelper.getBoardTitle(board);
            // A null or empty title shows as a blank row title.
            boardName = TextUtils.isEmpty(boardName) ? "" : boardName;

            viewHolder.titleView.setText(boardName);

            viewHolder.accessoryView.setImageResource(R.drawable.accessory_disclosure);

            String imageUrl = board.getAvatarUrl();
            if (board.isTemplate()) {
                // Template boards get 25dp rounded corners and, when not scrolling, the picture of
                // the first member that is neither null nor the current user and has a profile
                // URI, falling back to the board avatar. Example: members [current user, A without
                // URI, B with URI path /b] show /b.
                viewHolder.imageView.setCornerRadius(ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 25));
                if (!super.isScrolling()) {
                    for(BoardUserProfile member : board.getMembers()){
                        if(member == null || member.isCurrentUser()){
                            continue;
                        }

                        if(member.getUserProfileUri() != null) {
                            imageUrl = member.getUserProfileUri().getPath();
                            break;
                        }
                    }

                    ImageLoader.displayImage(viewHolder.imageView, imageUrl);
                } else {
                    ImageLoader.displayImage(viewHolder.imageView, null);
                }
            } else {
                // While scrolling the image is cleared instead of loaded; the archived flag is
                // passed either way.
                if (super.isScrolling()) {
                    ImageLoader.displayImage(viewHolder.imageView, null, board.isArchived());
                } else {
                    ImageLoader.displayImage(viewHolder.imageView, imageUrl, board.isArchived());
                }
            }
        }
    }

    @Override
    protected View newView(final Context context, final int position, final ViewGroup parent, final int itemType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.table_cell_v2, null);

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (RoundedImageView) view.findViewById(R.id.image);
        viewHolder.titleView = (TextView) view.findViewById(R.id.title);
        viewHolder.subtitleView = (TextView) view.findViewById(R.id.subtitle2);
        viewHolder.subtitleView.setVisibility(View.GONE);
        viewHolder.titleView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.uitableview_text_color_selector));

        // Rows are at least 60dp tall, converted to pixels for the current screen density.
        view.setMinimumHeight(ActivityUtils.dpToPx(context, 60.0F));

        viewHolder.accessoryView = (ImageView) view.findViewById(R.id.accessory);
        viewHolder.accessoryView.setVisibility(owner.allowsSelection() ? View.VISIBLE : View.GONE);

        int maxwh = ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 48.0F);
        viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(maxwh, maxwh));

        view.setTag(viewHolder);

        ViewRecycler.trackView(this, view);

        return view;
    }
}
