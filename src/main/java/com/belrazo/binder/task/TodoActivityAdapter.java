/*
 * Shows a to-do's activity feed, mixing comment rows and other event rows in one list.
 * getItemViewType puts FEED_TODO_COMMENT items in type 1 and other feed items in type 0, and
 * getView inflates the matching comment or activity layout. ActivityViewHolder fills either kind
 * through bindComment or bindActivity. The adapter keeps its own list copy, so later changes to
 * the caller's list show only after updateItems.
 */
package com.belrazo.binder.task;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BinderTypes.FeedEventType;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class TodoActivityAdapter extends BaseAdapter {
    private final Context context;
    private List<FeedItem> items = new ArrayList<>();

    /**
     * Maps a feed type to the icon shown left of the text. Comments and unlisted types return 0,
     * which setCompoundDrawablesWithIntrinsicBounds takes as no drawable.
     */
    static int getActivityIcon(FeedItem item) {
        int id = 0;
        FeedEventType type = item.getFeedType();
        switch (type) {
            case FEED_TODO_ASSIGN:
                id = R.drawable.todo_activity_assign;
                break;
            case FEED_TODO_COMMENT:
                break;
            case FEED_TODO_ATTACHMENT:
                id = R.drawable.todo_activity_attachment;
                break;
            case FEED_TODO_DUE_DATE:
                id = R.drawable.todo_activity_due;
                break;
            case FEED_TODO_UPDATE:
                id = R.drawable.todo_activity_annotation;
                break;
            default:
                break;
        }
        return id;
    }

    public TodoActivityAdapter(List<FeedItem> items, Context context) {
        this.context = context;
        // addAll copies the entries into this adapter's own list; a null argument throws.
        this.items.addAll(items);
    }

    public void updateItems(List<FeedItem> items) {
        // Clearing first makes this a replacement rather than an append.
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return (items != null && position < items.size()) ?  items.get(position) : null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof FeedItem) {
            return ((FeedItem)item).getFeedType()== BinderTypes.FeedEventType.FEED_TODO_COMMENT ? 1 : 0;
        }
        // Anything that is not a FeedItem, including the null past the end, counts as a comment
        // row.
        return 1;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ActivityViewHolder item;

        // A view without an ActivityViewHolder tag is inflated afresh. Otherwise per-type
        // recycling keeps comment and activity layouts apart.
        if (itemView == null || !(itemView.getTag() instanceof ActivityViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(context);

            if (getItemViewType(position) == 0) {
                itemView = inflater.inflate(R.layout.row_todo_activity, null);
            } else {
                itemView = inflater.inflate(R.layout.row_todo_comment, null);
            }

            // Both layouts share one holder type. Views absent from a layout stay null, and the
            // bind methods check for that before use.
            item = new ActivityViewHolder(itemView);
            itemView.setTag(item);
        }

        item = (ActivityViewHolder) itemView.getTag();
        bindViewHolder(item, position);
        return itemView;
    }

    private void bindViewHolder(ActivityViewHolder holder, int position) {
        FeedItem item = items.get(position);
        if (item != null) {
            if (item.getFeedType() == FeedEventType.FEED_TODO_COMMENT) {
                holder.bindComment(item);
            } else {
                holder.bindActivity(item);
            }
        }
    }

    public static class ActivityViewHolder {
        public MXAvatarImageView avatarView;
        public TextView dateView;
        public TextView contentView;

        public ActivityViewHolder(View view) {
            this.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
            this.dateView = (TextView) view.findViewById(R.id.tv_create_date);
            this.contentView = (TextView) view.findViewById(R.id.tv_comment_content);
        }

        /**
         * Writes the bold feed title followed by the action text as HTML, with the type's icon
         * drawn to the left.
         */
        void bindActivity(FeedItem item) {
            if (item != null) {
                String target = BinderHelper.getFeedItemTitle(item);
                String action = BinderHelper.getFeedActionText(item);

                if (this.contentView != null) {
                    int drawableId = TodoActivityAdapter.getActivityIcon(item);
                    this.contentView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                    String text = String.format("<b>%s</b> %s", target, action);
                    this.contentView.setText(Html.fromHtml(text));
                }

                if (dateView != null) {
                    this.dateView.setText(BinderHelper.getRelativeDateTime(item.getTimestamp()));
                }
            }
        }

        void bindComment(FeedItem item) {
            if (item != null) {
                PageItem comment = item.getReplyItem();
                if (comment != null) {
                    String path = null;
                    // The avatar path is the share URI's path, or null when there is none;
                    // setAvatar also gets the owner's index key.
                    URI avatarUri = comment.getShareUri();
                    if (avatarUri != null) {
                        path = avatarUri.getPath();
                    }
                    if (avatarView != null) {
                        this.avatarView.setAvatar(path, ContactItem.getIndexKey(item.getOwner()));
                    }

                    String description = comment.getTitle();
                    String title = BinderHelper.getFeedItemTitle(item);

                    // The content text is set only when both description and title are non-empty.
                    if (this.contentView != null && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(title)) {
                        String text = String.format("<b>%s</b> %s", title, description);
                        this.contentView.setText(Html.fromHtml(text));
                    }

                    if (dateView != null) {
                        // The date passed to getRelativeDateTime is the comment's getFileSize
                        // value, where bindActivity uses the item's timestamp.
                        this.dateView.setText(BinderHelper.getRelativeDateTime(comment.getFileSize()));
                    }
                }
            }
        }
    }
}
