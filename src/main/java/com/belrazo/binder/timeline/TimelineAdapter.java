/*
 * Supplies the rows of a board list, choosing one of five row layouts per board and filling it
 * from the board and its latest feed event. getItemViewType picks the layout: 0 for trial boards
 * (meet row), 2 to 4 for template boards by member count, and 1 for everything else. newView
 * inflates that layout and caches its child views in a ViewHolder stored as the view's tag;
 * bindView reads the holder back and delegates to the bind helpers. Buttons carry an ActionTag
 * that onClick dispatches to invitation and meet actions. Items are deduplicated with isSameBoard,
 * kept sorted by itemComparator, and filtered by matchesFilter using filterText together with
 * filterType.
 */
package com.belrazo.binder.timeline;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.FilterableArrayAdapter;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.BadgeView;
import com.belrazo.binder.widget.MXAvatarImageView;
import com.belrazo.binder.widget.RoundedImageView;

import java.net.URI;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the click listener for the accept, reject and right-icon views of every row it inflates,
 * so onClick tells them apart by view id.
 */
public class TimelineAdapter extends FilterableArrayAdapter<BoardItem> implements
        View.OnClickListener {

    private static final String TAG = TimelineAdapter.class.getSimpleName();

    /**
     * The superclass filtering calls this hook; it shares its rule with matchesFilter so both
     * paths accept the same boards.
     */
    @Override
    protected boolean matches(BoardItem item) {
        return matchesFilter(item);
    }

    /**
     * Read only at bind time: setHideAvatars does not redraw anything, so rows already on screen
     * keep their images until they are bound again.
     */
    private boolean hideAvatars = false;

    /**
     * Values other than 1 and 2, including the default 0, add no condition beyond the text match.
     */
    int filterType = 0;

    Time timeFirst = new Time();

    Time timeSecond = new Time();

    /**
     * Pairs an action code with the board it applies to and is stored as a button's tag. onClick
     * reads codes 0 (accept), 1 (join), 3 (start) and 4 (return) from the accept button and code 2
     * (decline) from the reject button.
     */
    private static class ActionTag {
        int action;
        BoardItem item;

        ActionTag(int action, BoardItem item) {
            super();
            this.action = action;
            this.item = item;
        }
    }

    /**
     * Which fields are filled depends on the view type chosen in newView: thumbnail for types 0
     * and 1, avatar for type 2, avatars for types 3 and 4, badge and the three indicator views for
     * types 1 to 4. The fields not used by a type stay null, which is why bindAvatar, bindAvatars
     * and bindIndicators test for null first.
     */
    public static class ViewHolder {

        public RoundedImageView thumbnail;

        public MXAvatarImageView avatar;

        /**
         * Has 4 slots for view type 3 and 2 slots for view type 4, matching the avatar views in
         * the two group layouts.
         */
        public MXAvatarImageView[] avatars;

        public TextView timeText;

        public TextView subtitleText;

        public TextView titleText;

        public TextView infoText;

        public ImageView rightIcon;

        public Button acceptButton;

        public ImageButton rejectButton;

        public BadgeView badge;

        public ImageView notificationOffIcon;

        public ImageView alertingOffIcon;

        public TextView todoIndicator;
    }

    /**
     * The list starts out as UserContactModel's getAllMembers result and is sorted right away.
     * itemComparator is already set at this point because field initializers run after super(...)
     * and before the rest of the constructor body.
     */
    public TimelineAdapter(Context context) {
        super(context, UserContactModel.getInstance().getAllMembers());
        super.sort(itemComparator);
    }

    /**
     * Sets whether to hide avatars
     * <p/>
     * All the contact views will show default "no avatar" icon if this flag
     * is set.
     */
    public void setHideAvatars(boolean hide) {
        hideAvatars = hide;
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * Re-runs the filter immediately, so visible rows reflect the new type without a new text
     * query.
     */
    public void setFilterType(int type) {
        this.filterType = type;
        applyFilter();
    }

    /**
     * Board identity is tested with isSameBoard, not equals. When originalItems is set it is
     * searched instead of items, so a board hidden by the current filter still counts as present.
     * Null entries are skipped.
     */
    private boolean containsItem(BoardItem item2) {
        List<BoardItem> items = originalItems != null ? originalItems : super.items;
        if (items != null) {
            for (BoardItem item1 : items) {
                if (item1 == null)
                    continue;
                if (item1.isSameBoard(item2))
                    return true;
            }
        }
        return false;
    }

    /**
     * A duplicate board is ignored and the order is left alone; only an actual insert triggers a
     * re-sort.
     */
    public void addItem(BoardItem item) {
        if (!containsItem(item)) {
            super.add(item);
            super.sort(itemComparator);
        }
    }

    /**
     * Unlike addItem, this sorts even when the board was already present, so it can be used to
     * re-establish order after a known board changed.
     */
    public void appendItem(BoardItem item) {
        if (!containsItem(item)) {
            super.add(item);
        }
        super.sort(itemComparator);
    }

    /**
     * Removes at most one matching board from each list, matching by isSameBoard. originalItems is
     * changed directly, while items goes through super.remove.
     */
    public void removeItem(BoardItem item) {
        if (originalItems != null) {
            for (BoardItem item2 : originalItems) {
                if (item2 == null)
                    continue;
                if (item2.isSameBoard(item)) {
                    originalItems.remove(item2);
                    // The break must follow the remove: continuing the for-each over a list that
                    // was just modified would throw ConcurrentModificationException.
                    break;
                }
            }
        }
        if (items != null) {
            for (BoardItem item2 : items) {
                if (item2 == null)
                    continue;
                if (item2.isSameBoard(item)) {
                    super.remove(item2);
                    // Same reason as above: leave the loop right after removing from the list
                    // being iterated.
                    break;
                }
            }
        }
    }

    /**
     * Unlike removeItem, the lookup here uses indexOf, which matches by equals rather than
     * isSameBoard, and searches only the visible items. If nothing matches, the call does nothing.
     * The replacement is written straight into items and then re-sorted, because the new version
     * may belong at another position.
     */
    public void replaceItem(BoardItem item) {
        int pos = super.indexOf(item);
        if (pos != -1) {
            items.set(pos, item);
            super.sort(itemComparator);
        }
    }

    /**
     * This must stay a field initializer. The constructor sorts with it, and that only works
     * because instance initializers run before the constructor body.
     */
    private Comparator<BoardItem> itemComparator = new ItemComparator(this);

    public static String describeFeed(FeedItem event) {
        if (event == null)
            return "";

        BinderTypes.FeedEventType type = event.getFeedType();
        if (type == null)
            return "";

        String description = "";
        switch (type) {
            case FEED_RELATIONSHIP_JOIN:
                // Every joining member is listed, joined with ", ", so two joiners named A and B
                // give "A, B".
                description = StringUtils.join(BinderHelper.getFeedMemberNames(event), ", ");
                break;
            case FEED_RELATIONSHIP_LEAVE:
                // For a leave event the subject is the primary member, shown by invited group
                // description if it has one, otherwise by display name. With no primary member it
                // falls back to the feed item title.
                BoardUserProfile member1 = event.getPrimaryMember();
                if (member1 != null) {
                    if (member1.hasInvitedGroupName()) {
                        description = member1.getInvitedGroupDescription();
                    }
                    else {
                        description = BinderHelper.getMemberDisplayName(member1);
                    }
                }
                else {
                    description = BinderHelper.getFeedItemTitle(event);
                }
                break;
            case FEED_RELATIONSHIP_INVITE:
            case FEED_RELATIONSHIP_DECLINE:
            case FEED_RELATIONSHIP_CANCEL:
            case FEED_RELATIONSHIP_REMOVE:
            case FEED_RELATIONSHIP_CHANGE_ROLE:
                // These relationship events take their subject from the event owner instead of the
                // primary member, still preferring an invited group description.
                BoardUserProfile member = event.getOwner();
                if (member != null && member.hasInvitedGroupName()) {
                    description = member.getInvitedGroupDescription();
                }
                else {
                    description = BinderHelper.getFeedItemTitle(event);
                }
                break;
            case FEED_TODO_DUE_DATE_ARRIVE:
                ResourceItem todo = event.getTodoItem();
                if (todo != null) {
                    description = String.format("\"%s\"", todo.getName());
                }
                else {
                    description = "\"\"";
                }
                break;
            default:
                description = BinderHelper.getFeedItemTitle(event);
        }
        return description;
    }

    /**
     * Picks the first non-empty value from the current user's profile, trying display name, then
     * getAvatarUrl, then email, and inserts it into the _Meet string. Meet rows use it when the
     * board has no title.
     */
    private String getMeetTitle() {
        String meetTitle = UserProfileModel.getInstance().getDisplayName();
        if (TextUtils.isEmpty(meetTitle)) {
            meetTitle = UserProfileModel.getInstance().getAvatarUrl();
        }
        if (TextUtils.isEmpty(meetTitle)){
            meetTitle = UserProfileModel.getInstance().getEmail();
        }
        return ApplicationDelegate.getFormattedString(R.string._Meet, meetTitle);
    }

    /**
     * Fills a recycled or fresh row. The sequence is: title and time, then per-type content, then
     * a final reset when the board has no feed event. That reset must come last, because it
     * overrides values the type-specific code may have just set.
     */
    @Override
    protected void bindView(View view, Context context, int position) {

        BoardItem item = super.getItem(position);
        if (item == null)
            return;

        // The holder was attached in newView; the cast assumes this view was inflated there for
        // the same view type.
        ViewHolder vh = (ViewHolder) view.getTag();

        // The type decides which holder fields are non-null, so it must match the type the view
        // was created with. The list recycles views per view type, which keeps the two in step.
        final int type = getItemViewType(position);

        // A board with no title shows an empty subtitle rather than text left over from the row's
        // previous board.
        String caption = BinderHelper.getBoardTitle(item);
        if (!TextUtils.isEmpty(caption)) {
            vh.subtitleText.setText(caption);

        } else {
            vh.subtitleText.setText("");
        }

        FeedItem event = item.getLatestFeed();
        if (event != null) {
            vh.timeText.setText(formatTime(event.getTimestamp()));
        }
        else {
            // With no feed event, getBoardUpdatedTime is formatted as the row's time. The same value
            // is written again in the reset block below.
            vh.timeText.setText(formatTime(item.getBoardUpdatedTime()));
        }

        // Type 0 is the meet row; types 1 to 4 share bindChatItem and differ only in the image
        // shown beside it.
        switch (type) {
            case 0:
                if (TextUtils.isEmpty(caption)) {
                    // An untitled meet row shows the current user's meet title instead of a blank
                    // subtitle.
                    vh.subtitleText.setText(getMeetTitle());

                }
                // Both buttons and the right icon are hidden first, and then at most one branch
                // below reveals its buttons. The checks are ordered: a meeting that is soon wins
                // over a pending invitation, which wins over a valid upcoming meeting.
                vh.acceptButton.setVisibility(View.GONE);
                vh.rejectButton.setVisibility(View.GONE);
                vh.rightIcon.setVisibility(View.GONE);
                if (BinderHelper.isMeetingSoon(item)) {
                    vh.acceptButton.setVisibility(View.VISIBLE);
                    // If this board's session is the meet already running, the button returns to
                    // it (code 4); otherwise it joins (code 1).
                    if (MeetManager.isCurrentMeet(item.getSessionKey())) {
                        vh.acceptButton.setText(R.string.Return);
                        vh.acceptButton.setTag(new ActionTag(4, item));
                    } else {
                        vh.acceptButton.setText(R.string.Join);
                        vh.acceptButton.setTag(new ActionTag(1, item));
                    }

                } else if (BinderHelper.isBoardInvited(item)) {
                    vh.acceptButton.setVisibility(View.VISIBLE);
                    vh.acceptButton.setTag(new ActionTag(0, item));
                    vh.acceptButton.setText(R.string.Accept);

                    vh.rejectButton.setVisibility(View.VISIBLE);
                    vh.rejectButton.setTag(new ActionTag(2, item));

                } else if (BinderHelper.isValidUpcoming(item)) {
                    vh.acceptButton.setVisibility(View.VISIBLE);
                    vh.acceptButton.setText(R.string.Start);
                    vh.acceptButton.setTag(new ActionTag(3, item));
                }

                // The title line shows the host via the Host_ format, or stays blank when the
                // board has no owner.
                vh.titleText.setVisibility(View.VISIBLE);
                BoardUserProfile host = item.getOwner();
                if (host != null) {
                    String name = BinderHelper.getMemberDisplayName(host);
                    vh.titleText.setText(ApplicationDelegate.getFormattedString(
                            R.string.Host_, name));
                }
                else {
                    vh.titleText.setText("");
                }
                // A started session shows "In Progress". Otherwise the start time is shown as a
                // short date followed by a short time, but only when both start and end are
                // non-zero. The end value is only tested, never displayed.
                long time_begin = item.getSessionStartTime();
                long time_end = item.getSessionEndTime();
                if (item.isStarted())
                    vh.infoText.setText(ApplicationDelegate.getString(R.string.In_Progress));
                else if (time_begin != 0 && time_end != 0) {
                    Date date = new Date(time_begin);
                    String str_time = String.format("%s %s", DateFormat.getDateInstance(
                            DateFormat.SHORT).format(date), DateFormat.getTimeInstance(
                            DateFormat.SHORT).format(date));
                    vh.infoText.setText(str_time);
                }
                else {
                    vh.infoText.setText("");
                }
                vh.infoText.setVisibility(View.VISIBLE);

                break;

            case 1:
                bindChatItem(vh, item);
                bindThumbnail(item, vh);
                bindBadge(item, vh);
                break;

            case 2:
                bindChatItem(vh, item);
                bindAvatar(vh, item.getMembers());
                bindBadge(item, vh);
                break;

            case 3:
            case 4:
                bindChatItem(vh, item);
                bindAvatars(vh, item.getMembers());
                bindBadge(item, vh);
                break;
        }

        // A board without any feed event ends with blank info, no right-icon image, no title line
        // and no buttons, whatever its type. This includes meet rows, so a type 0 row with no feed
        // shows no Join, Accept or Start button.
        if (event == null) {
            vh.infoText.setText("");
            vh.rightIcon.setImageDrawable(null);
            vh.timeText.setText(formatTime(item.getBoardUpdatedTime()));
            vh.titleText.setVisibility(View.GONE);
            vh.acceptButton.setTag(null);
            vh.rejectButton.setTag(null);
            vh.acceptButton.setVisibility(View.GONE);
            vh.rejectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when there is no feed, leaving the info line, icon and buttons as the recycled
     * view had them. bindView's final block clears them for that case.
     */
    private void bindChatItem(ViewHolder vh, BoardItem item) {
        FeedItem feed = item.getLatestFeed();
        if (feed == null)
            return;

        vh.titleText.setVisibility(View.GONE);

        BinderTypes.FeedEventType eventType = feed.getFeedType();

        // Builds "subject: " for a board comment and "subject " otherwise, then appends the
        // action. For example, a subject X commenting on page T gives "X: T".
        String text = describeFeed(feed);
        if (eventType == BinderTypes.FeedEventType.FEED_BOARD_COMMENT)
            text = String.format("%s: ", text);
        else
            text = String.format("%s ", text);

        StringBuffer info = new StringBuffer();
        info.append(text);
        if (eventType == BinderTypes.FeedEventType.FEED_BOARD_COMMENT) {
            PageItem page = feed.getCommentItem();
            // If the comment has no page, the whole info line is blanked, the subject included.
            if (page != null) {
                info.append(page.getTitle());
                vh.infoText.setText(info.toString());
            } else {
                vh.infoText.setText("");
            }

        } else if (eventType == BinderTypes.FeedEventType.FEED_PAGES_COMMENT) {
            info.append(ApplicationDelegate.getString(R.string.commented_on_a_page_));
            vh.infoText.setText(info.toString());

        }
        else if (eventType == BinderTypes.FeedEventType.FEED_PAGES_ANNOTATION) {
            info.append(ApplicationDelegate.getString(R.string.annotated_a_page_));
            vh.infoText.setText(info.toString());

        }
        else {
            info.append(TimelineAdapter.describeFeedAction(feed, item));
            vh.infoText.setText(info.toString());
        }

        // The right icon shows the favorite state and carries the board as its tag. onClick reads
        // that tag to toggle the favorite.
        int icon = getFavoriteIcon(item);
        vh.rightIcon.setTag(item);
        if (icon != 0) {
            vh.rightIcon.setImageResource(icon);
        } else {
            vh.rightIcon.setImageDrawable(null);
        }

        vh.rightIcon.setVisibility(View.VISIBLE);
        // A board the user is invited to shows accept and decline buttons (codes 0 and 2) in place
        // of the favorite icon. Any other board hides the buttons and clears their tags, so a
        // recycled button cannot act on a previous board.
        if (item.getType() == BinderTypes.BoardUserStatus.BOARD_INVITED) {
            vh.rightIcon.setVisibility(View.GONE);
            vh.acceptButton.setTag(new ActionTag(0, item));
            vh.rejectButton.setTag(new ActionTag(2, item));
            vh.acceptButton.setVisibility(View.VISIBLE);
            vh.rejectButton.setVisibility(View.VISIBLE);

        } else {
            vh.rightIcon.setVisibility(View.VISIBLE);
            vh.acceptButton.setTag(null);
            vh.rejectButton.setTag(null);
            vh.acceptButton.setVisibility(View.GONE);
            vh.rejectButton.setVisibility(View.GONE);
        }

        bindIndicators(vh, item);
    }

    private void bindIndicators(ViewHolder vh, BoardItem item) {
        if (vh == null || item == null)
            return;
        if(vh.notificationOffIcon != null) {
            vh.notificationOffIcon.setVisibility(item.isHidden() ? View.VISIBLE : View.GONE);
        }
        if (vh.alertingOffIcon != null) {
            vh.alertingOffIcon.setVisibility(item.isCurrentUserAdmin() ? View.VISIBLE : View.GONE);
        }
        if (vh.todoIndicator != null) {
            vh.todoIndicator.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            vh.todoIndicator.setText(String.valueOf(item.getUnreadCount()));
        }
    }

    /**
     * Only called for types 1 to 4, the ones whose holder gets a BadgeView in newView. A count of
     * zero or less hides the badge.
     */
    private void bindBadge(BoardItem item, ViewHolder vh) {

        int count = item.getNewCount();
        if (count > 0) {
            vh.badge.setText(String.valueOf(count));
            vh.badge.show();
        } else {
            vh.badge.hide();
        }
    }

    /**
     * The 1 dp border is converted to pixels for the current display. When avatars are hidden, an
     * empty URL is passed so the loader gets no image address. The board's archived flag is passed
     * along as well.
     */
    private void bindThumbnail(BoardItem item, ViewHolder vh) {
        if (item == null)
            return;

        vh.thumbnail.setVisibility(View.VISIBLE);
        vh.thumbnail.setBorderWidth(ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 1.0f));

        String thumbUrl = hideAvatars ? "" : item.getAvatarUrl();
        ImageLoader.displayImage(vh.thumbnail, thumbUrl, item.isArchived());

    }

    /**
     * Shows the first member who is neither null nor the current user, using the path of their
     * large profile URI, their index key and their online state. If avatars are hidden, the list
     * is null, or no other member exists, the default avatar picture is used instead.
     */
    public void bindAvatar(ViewHolder vh, List<BoardUserProfile> users) {
        if (vh.avatar == null)
            return;

        vh.avatar.setVisibility(View.VISIBLE);
        boolean found = false;
        
        if (!hideAvatars && users != null) {
            for (BoardUserProfile p : users) {
                if (p == null)
                    continue;
                if (p.isCurrentUser())
                    continue;
                URI avatarUri = p.getUserProfileLargeUri();
                String url = avatarUri != null ? avatarUri.getPath() : null;
                vh.avatar.setAvatar(url, ContactItem.getIndexKey(p));
                vh.avatar.setOnline(p.isOnline());
                found = true;
                break;
            }
        }

        if (!found) {
            vh.avatar.setAvatarPictureResource(R.drawable.user_default_avatar);
        }
    }

    /**
     * All slots are hidden first so that a recycled row shows no stale faces. Non-null,
     * non-current members then fill slots in order until the array is full.
     */
    public void bindAvatars(ViewHolder vh, List<BoardUserProfile> users) {
        if (vh.avatars == null)
            return;

        for (int i = 0; i < vh.avatars.length; i++) {
            vh.avatars[i].setVisibility(View.GONE);
        }
        
        int count = 0;
        if (users != null) {
            if (!hideAvatars) {
                for (BoardUserProfile p : users) {
                    if (p == null)
                        continue;
                    if (p.isCurrentUser())
                        continue;

                    URI avatarUri = p.getAvatarUri();
                    String url = avatarUri != null ? avatarUri.getPath() : null;
                    vh.avatars[count].setVisibility(View.VISIBLE);
                    vh.avatars[count].setAvatar(url, ContactItem.getIndexKey(p));
                    vh.avatars[count].setOnline(p.isOnline());
                    count++;
                    if (count >= vh.avatars.length)
                        break;
                }
            }
            
            // Slots beyond the filled ones, up to one less than the member count and at most 4,
            // get blank avatars. For example, five members with hideAvatars set leave count at 0,
            // and num = min(4, 4) = 4 blank slots are shown.
            int num = Math.min(4, users.size()-1);
            for (int i = count; i <num; i++) {
                vh.avatars[i].setVisibility(View.VISIBLE);
                vh.avatars[i].setAvatar(null, null);
                vh.avatars[i].setOnline(false);
            }
        }
    }

    /**
     * Inflates the layout for the position's view type and caches every child view in a new
     * ViewHolder. Each type wires the same accept, reject and right-icon views to this adapter as
     * click listener. Types 1 to 4 also attach a white, centred BadgeView with minimum width 40 to
     * the layout's badge_holder.
     */
    @Override
    protected View newView(Context context, final int position, ViewGroup parent, int layoutResId) {
        ViewHolder vh = new ViewHolder();

        final int type = getItemViewType(position);

        View view = null;
        switch (type) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_meet, null);
                vh.thumbnail = (RoundedImageView) view.findViewById(R.id.iv_thumbnail);
                vh.timeText = (TextView) view.findViewById(R.id.time);
                vh.subtitleText = (TextView) view.findViewById(R.id.text2);
                vh.titleText = (TextView) view.findViewById(R.id.text);
                vh.infoText = (TextView) view.findViewById(R.id.info);
                vh.rightIcon = (ImageView) view.findViewById(R.id.right_icon);
                vh.rightIcon.setOnClickListener(this);
                vh.acceptButton = (Button) view.findViewById(R.id.btn_accept);
                vh.acceptButton.setOnClickListener(this);
                vh.rejectButton = (ImageButton) view.findViewById(R.id.btn_reject);
                vh.rejectButton.setOnClickListener(this);
                break;

            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder, null);
                View holder = view.findViewById(R.id.badge_holder);
                vh.badge = new BadgeView(context, holder);
                vh.badge.setBackgroundResource(R.drawable.badge_bg);
                vh.badge.setTextColor(Color.WHITE);
                vh.badge.setMinWidth(40);
                vh.badge.setGravity(Gravity.CENTER);

                vh.thumbnail = (RoundedImageView) view.findViewById(R.id.iv_thumbnail);
                vh.timeText = (TextView) view.findViewById(R.id.time);
                vh.subtitleText = (TextView) view.findViewById(R.id.text2);
                vh.titleText = (TextView) view.findViewById(R.id.text);
                vh.infoText = (TextView) view.findViewById(R.id.info);
                vh.rightIcon = (ImageView) view.findViewById(R.id.right_icon);
                vh.rightIcon.setOnClickListener(this);
                vh.acceptButton = (Button) view.findViewById(R.id.btn_accept);
                vh.acceptButton.setOnClickListener(this);
                vh.rejectButton = (ImageButton) view.findViewById(R.id.btn_reject);
                vh.rejectButton.setOnClickListener(this);
                vh.notificationOffIcon = (ImageView) view.findViewById(R.id.iv_notification_off);
                vh.alertingOffIcon = (ImageView) view.findViewById(R.id.iv_alerting_off);
                vh.todoIndicator = (TextView) view.findViewById(R.id.iv_todo_indicator);
                break;

            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_chat, null);
                View holder1 = view.findViewById(R.id.badge_holder);
                vh.badge = new BadgeView(context, holder1);
                vh.badge.setBackgroundResource(R.drawable.badge_bg);
                vh.badge.setTextColor(Color.WHITE);
                vh.badge.setMinWidth(40);
                vh.badge.setGravity(Gravity.CENTER);

                vh.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                vh.timeText = (TextView) view.findViewById(R.id.time);
                vh.subtitleText = (TextView) view.findViewById(R.id.text2);
                vh.titleText = (TextView) view.findViewById(R.id.text);
                vh.infoText = (TextView) view.findViewById(R.id.info);
                vh.rightIcon = (ImageView) view.findViewById(R.id.right_icon);
                vh.rightIcon.setOnClickListener(this);
                vh.acceptButton = (Button) view.findViewById(R.id.btn_accept);
                vh.acceptButton.setOnClickListener(this);
                vh.rejectButton = (ImageButton) view.findViewById(R.id.btn_reject);
                vh.rejectButton.setOnClickListener(this);
                vh.notificationOffIcon = (ImageView) view.findViewById(R.id.iv_notification_off);
                vh.alertingOffIcon = (ImageView) view.findViewById(R.id.iv_alerting_off);
                vh.todoIndicator = (TextView) view.findViewById(R.id.iv_todo_indicator);
                break;

            case 3:
            case 4:
                if(type == 3)
                    view = LayoutInflater.from(context).inflate(R.layout.timeline_item_group_chat,
                            null);
                else
                    view = LayoutInflater.from(context).inflate(R.layout.timeline_item_group_chat2,
                            null);

                View holder2 = view.findViewById(R.id.badge_holder);
                vh.badge = new BadgeView(context, holder2);
                vh.badge.setBackgroundResource(R.drawable.badge_bg);
                vh.badge.setTextColor(Color.WHITE);
                vh.badge.setMinWidth(40);
                vh.badge.setGravity(Gravity.CENTER);
                
                // Group layout type 3 has four avatar views and type 4 has two, so only type 3
                // looks up iv_avatar2 and iv_avatar3.
                vh.avatars = new MXAvatarImageView[type == 3 ? 4 : 2];
                vh.avatars[0] = (MXAvatarImageView) view.findViewById(R.id.iv_avatar0);
                vh.avatars[1] = (MXAvatarImageView) view.findViewById(R.id.iv_avatar1);
                if(type == 3) {
                    vh.avatars[2] = (MXAvatarImageView) view.findViewById(R.id.iv_avatar2);
                    vh.avatars[3] = (MXAvatarImageView) view.findViewById(R.id.iv_avatar3);
                }

                vh.timeText = (TextView) view.findViewById(R.id.time);
                vh.subtitleText = (TextView) view.findViewById(R.id.text2);
                vh.titleText = (TextView) view.findViewById(R.id.text);
                vh.infoText = (TextView) view.findViewById(R.id.info);
                vh.rightIcon = (ImageView) view.findViewById(R.id.right_icon);
                vh.rightIcon.setOnClickListener(this);
                vh.acceptButton = (Button) view.findViewById(R.id.btn_accept);
                vh.acceptButton.setOnClickListener(this);
                vh.rejectButton = (ImageButton) view.findViewById(R.id.btn_reject);
                vh.rejectButton.setOnClickListener(this);
                vh.notificationOffIcon = (ImageView) view.findViewById(R.id.iv_notification_off);
                vh.alertingOffIcon = (ImageView) view.findViewById(R.id.iv_alerting_off);
                vh.todoIndicator = (TextView) view.findViewById(R.id.iv_todo_indicator);
                break;
        }

        // Subtitle and info are forced to a single line with a trailing ellipsis, so long titles
        // or feed text never change row height.
        if (vh.subtitleText != null) {
            vh.subtitleText.setEllipsize(TextUtils.TruncateAt.END);
            vh.subtitleText.setHorizontallyScrolling(true);
            vh.subtitleText.setLines(1);
        }
        if (vh.infoText != null) {
            vh.infoText.setEllipsize(TextUtils.TruncateAt.END);
            vh.infoText.setHorizontallyScrolling(true);
            vh.infoText.setLines(1);
        }

        // bindView reads the holder back from this tag, so the tag must be set on every inflated
        // view.
        if (view != null)
            view.setTag(vh);

        ViewRecycler.trackView(this, view);
        return view;
    }

    /**
     * Produces the action phrase shown after describeFeed's subject, or "" for a null event or
     * type. item is dereferenced for relationship and create events, so it must be non-null for
     * those. isTemplate chooses chat wording over binder wording.
     */
    public static String describeFeedAction(FeedItem event, BoardItem item) {
        String description = "";
        if (event == null)
            return description;

        BinderTypes.FeedEventType type = event.getFeedType();
        if (type == null)
            return description;

        switch (type) {
            case FEED_RELATIONSHIP_JOIN:
                if (item.isTemplate()) {
                    description = ApplicationDelegate.getString(R.string.joined_this_chat);
                }
                else {
                    description = ApplicationDelegate.getString(R.string.joined_this_group);
                }
                break;
            case FEED_RELATIONSHIP_LEAVE:
                if (item.isTemplate()) {
                    description = ApplicationDelegate.getString(R.string.left_this_chat);
                }
                else {
                    description = ApplicationDelegate.getString(R.string.left_this_binder);
                }
                break;
            case FEED_RELATIONSHIP_INVITE:
                // All invitees are named, joined with ", ", inside the invitation text.
                List<String> names = BinderHelper.getFeedMemberNames(event);
                if (item.isTemplate()) {
                    description = ApplicationDelegate.getFormattedString(
                            R.string.invited_to_join_this_chat, StringUtils.join(names, ", "));
                }
                else {
                    description = ApplicationDelegate.getFormattedString(
                            R.string.invited_to_join_this_binder, StringUtils.join(names, ", "));
                }
                break;
            case FEED_RELATIONSHIP_DECLINE:
                if (item.isTemplate()) {
                    description = ApplicationDelegate.getString(R.string.declined_to_join_this_chat);
                }
                else {
                    description = ApplicationDelegate
                            .getString(R.string.declined_to_join_this_binder);
                }
                break;
            case FEED_RELATIONSHIP_CANCEL:
                description = ApplicationDelegate.getFormattedString(
                        R.string.cancelled_the_invitation_to, describeSender(event));
                break;
            case FEED_RELATIONSHIP_REMOVE:
                if (item.isTemplate()) {
                    description = ApplicationDelegate.getFormattedString(
                            R.string.removed_from_this_chat, describeSender(event));
                }
                else {
                    description = ApplicationDelegate.getFormattedString(R.string.removed_from_this_binder,
                            describeSender(event));
                }
                break;
            case FEED_RELATIONSHIP_CHANGE_ROLE:
                // The role starts as BOARD_NO_ACCESS so that an event without a primary member
                // falls through to the generic changed_roles wording.
                BinderTypes.BoardAccessLevel accessLevel = BinderTypes.BoardAccessLevel.BOARD_NO_ACCESS;
                BoardUserProfile member = event.getPrimaryMember();
                if (member != null) {
                    accessLevel = member.getBoardAccessLevel();
                }
                if (BinderTypes.BoardAccessLevel.BOARD_READ == accessLevel) {
                    description = ApplicationDelegate.getFormattedString(
                            R.string.changed_role_to_viewer, describeSender(event));
                } else if (BinderTypes.BoardAccessLevel.BOARD_READ_WRITE == accessLevel) {
                    description = ApplicationDelegate.getFormattedString(
                            R.string.changed_role_to_editor, describeSender(event));
                } else {
                    description = ApplicationDelegate.getFormattedString(R.string.changed_roles,
                            describeSender(event));
                }
                break;
            case FEED_BOARD_NAME_CHANGE:
                description = ApplicationDelegate.getFormattedString(R.string.renamed_this_binder_to,
                        event.getBoardTitle());
                break;
            case FEED_BOARD_CREATE:
                if (item.isTemplate()) {
                    // getMemberCount() == 2 selects the wording that names another member: the
                    // first member whose user id differs from the event's subject name. If no such
                    // member exists, the text stays empty.
                    if (item.getMemberCount() == 2) {
                        List<BoardUserProfile> members = item.getMembers();
                        if (members != null) {
                            for (BoardUserProfile p : members) {
                                if (!TextUtils.equals(p.getUserId(), event.getSubjectName())) {
                                    String name = BinderHelper.getMemberDisplayName(p);
                                    description = ApplicationDelegate.getFormattedString(
                                            R.string.has_invited_to_join_this_chat, name);
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        description = ApplicationDelegate
                                .getString(R.string.has_started_a_new_group_chat);
                    }
                }
                else {
                    description = ApplicationDelegate.getString(R.string.created_binder);
                }
                break;
            case FEED_PAGES_CREATE:
            case FEED_PAGES_CREATE_WITH_ANNOTATION:
                // More than one page gives the plural text with the count, so 3 pages pass 3. Zero
                // or one page describes the single page built by createPageItem according to its
                // type. Types not listed, or no page at all, give added_a_new_page.
                List<PageAssets> pages = event.getPages();
                int count = pages != null ? pages.size() : 0;
                if (count > 1) {
                    description = ApplicationDelegate.getFormattedString(R.string.added_new_pages, pages.size());
                }
                else {
                    PageAssets page = event.createPageItem();
                    if (page != null) {
                        BinderTypes.PageType pageType = page.getPageType();
                        if (pageType == BinderTypes.PageType.PAGE_TYPE_WHITEBOARD) {
                            description = ApplicationDelegate
                                    .getString(R.string.added_a_whiteboard);
                        } else if (pageType == BinderTypes.PageType.PAGE_TYPE_IMAGE) {
                            description = ApplicationDelegate.getString(R.string.added_a_photo);
                        } else if (pageType == BinderTypes.PageType.PAGE_TYPE_WEB) {
                            description = ApplicationDelegate.getString(R.string.added_a_note);
                        } else if (pageType == BinderTypes.PageType.PAGE_TYPE_VIDEO) {
                            description = ApplicationDelegate.getString(R.string.added_a_video);
                        } else if (pageType == BinderTypes.PageType.PAGE_TYPE_AUDIO) {
                            description = ApplicationDelegate.getString(R.string.added_an_audio);
                        } else if (pageType == BinderTypes.PageType.PAGE_TYPE_URL) {
                            description = ApplicationDelegate.getString(R.string.added_a_link_);
                        } else if (pageType == BinderTypes.PageType.PAGE_TYPE_NOTE) {
                            description = ApplicationDelegate
                                    .getString(R.string.recorded_a_video_clip);
                        } else if (pageType == BinderTypes.PageType.PAGE_TYPE_NOT_SUPPORTED
                                || pageType == BinderTypes.PageType.PAGE_TYPE_PDF) {
                            description = ApplicationDelegate.getString(R.string.added_a_file);
                        } else {
                            description = ApplicationDelegate.getString(R.string.added_a_new_page);
                        }
                    }
                    else {
                        description = ApplicationDelegate.getString(R.string.added_a_new_page);
                    }
                }

                break;

            case FEED_PAGES_DELETE:
                List<PageAssets> pages1 = event.getPages();
                // Two or more deleted pages give the counted form; zero, one or an unknown list
                // give the singular text.
                if (pages1 != null && pages1.size() > 1) {
                    description = ApplicationDelegate.getFormattedString(R.string.removed_pages, pages1.size());
                } else
                    description = ApplicationDelegate.getString(R.string.removed_a_page);
                break;
            case FEED_PAGES_ANNOTATION:
                description = ApplicationDelegate.getString(R.string.annotated_a_page);
                break;
            case FEED_PAGES_COMMENT:
                // With no comment page the description stays empty; otherwise isAvailable chooses
                // between the two wordings.
                PageItem page = event.getComment();
                if (page != null) {
                    if (page.isAvailable()) {
                        description = ApplicationDelegate.getString(R.string.recorded_a_video);
                    } else {
                        description = ApplicationDelegate.getString(R.string.commented_on_a_page);
                    }
                }
                break;
            case FEED_EMAIL_RECEIVE:
                description = ApplicationDelegate.getString(R.string.sent_a_message_via_email);
                break;

            case FEED_TODO_CREATE:
                description = ApplicationDelegate.getString(R.string.added_a_to_do_item);
                break;
            case FEED_TODO_DELETE:
                description = ApplicationDelegate.getString(R.string.deleted_a_to_do_item);
                break;
            case FEED_TODO_ASSIGN:
                // Without a primary member the assignment text stays empty rather than naming
                // nobody.
                BoardUserProfile member1 = event.getPrimaryMember();
                if (member1 != null) {
                    String memberName = BinderHelper.getMemberDisplayName(member1);
                    description = ApplicationDelegate.getFormattedString(R.string.assigned_a_to_do_item_to_, memberName);
                }
                break;
            case FEED_TODO_COMMENT:
                description = ApplicationDelegate.getString(R.string.commented_a_to_do_item);
                break;
            case FEED_TODO_DUE_DATE:
                description = ApplicationDelegate.getString(R.string.set_due_date_to_a_to_do_item);
                break;
            case FEED_TODO_ATTACHMENT:
                description = ApplicationDelegate.getString(R.string.updated_the_attachment_to_a_to_do_item);
                break;
            case FEED_TODO_COMPLETE:
                description = ApplicationDelegate.getString(R.string.completed_a_to_do_item);
                break;
            case FEED_TODO_UPDATE:
                description = ApplicationDelegate.getString(R.string.updated_a_to_do_item);
                break;
            case FEED_TODO_REOPEN:
                description = ApplicationDelegate.getString(R.string.reopened_a_to_do_item);
                break;
            case FEED_TODO_DUE_DATE_ARRIVE:
                description = ApplicationDelegate.getString(R.string.is_due);
                break;
            case FEED_PAGES_VIEW:
                // Only a first page of web type produces text; any other view event gives an empty
                // action.
                List<PageAssets> pages2 = event.getPages();
                if (pages2 != null && pages2.size() > 0) {
                    PageAssets page2 = pages2.get(0);
                    if (page2 != null
                            && page2.getPageType() == BinderTypes.PageType.PAGE_TYPE_WEB) {
                        description = ApplicationDelegate.getString(R.string.updated_a_Note);
                    }
                }
                break;

            default:
                // Every feed type not listed above ends here and gets viewed-page wording, counted
                // when more than one page is attached.
                List<PageAssets> pages3 = event.getPages();
                if (pages3 != null && pages3.size() > 1) {
                    description = ApplicationDelegate.getFormattedString(R.string.viewed_pages_, pages3.size());
                }
                else
                    description = ApplicationDelegate.getString(R.string.viewed_page);
        }

        return description;
    }

    /**
     * Names the primary member by invited group description when there is one, else by display
     * name. With no primary member it returns "".
     */
    private static String describeSender(FeedItem event) {
        if (event == null)
            return "";

        String sender = "";
        BoardUserProfile member = event.getPrimaryMember();
        if (member != null) {
            if (member.hasInvitedGroupName()) {
                sender = member.getInvitedGroupDescription();
            }
            else {
                sender = BinderHelper.getMemberDisplayName(member);
            }
        }
        return sender;
    }

    /**
     * Both branches pick a drawable, so the result is never 0. A board counts as a favorite when
     * isReady is true; a null board gets the plain icon.
     */
    private int getFavoriteIcon(BoardItem item) {
        int icon = 0;
        if (item != null && item.isReady()) {
            icon = R.drawable.topiclist_favorite_selected;
        } else {
            icon = R.drawable.topiclist_favorite;
        }
        return icon;
    }

    /**
     * time is in epoch milliseconds. A timestamp from today shows only the time, using the app's
     * time-format flags; any other day shows an abbreviated numeric date with year.
     */
    private String formatTime(long time) {
        if (DateUtils.isToday(time)) {
            return DateUtils.formatDateTime(ApplicationDelegate.getContext(), time,
                    UiUtils.getTimeFormatFlags() | DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_NUMERIC_DATE);
        } else {
            return DateUtils.formatDateTime(ApplicationDelegate.getContext(), time,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }
    }


    // filter type 1 keeps favorites, 2 keeps boards with new content
    protected boolean matchesFilter(BoardItem binder) {
        // With no filter text, only filterType decides.
        if (TextUtils.isEmpty(filterText)) {
            if (filterType == 1)
                return binder.isReady();
            else if (filterType == 2)
                return binder.hasNewContent();
            else
                return true;
        } else {
            // Otherwise the board title must contain the filter text, compared in lower case under
            // the English locale so results do not depend on the device locale. For example, title
            // "Design Review" and text "rev" give "design review".indexOf("rev") = 7, which is a
            // match. A board with an empty title never matches while text is set.
            boolean valid = true;
            String match = BinderHelper.getBoardTitle(binder);
            if (!TextUtils.isEmpty(match)) {
                valid = match.toLowerCase(Locale.ENGLISH).indexOf(
                        filterText.toString().toLowerCase(Locale.ENGLISH)) != -1 ? true : false;
                if (filterType == 1) {
                    valid = valid && binder.isReady();
                } else if (filterType == 2) {
                    valid = valid && binder.hasNewContent();
                }
            } else {
                valid = false;
            }
            return valid;
        }
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused, so all callers share one filter bound
        // to this adapter.
        if (filter == null)
            filter = new ItemFilter(this);
        return filter;
    }

    /**
     * A tag may be missing, since buttons get null tags when hidden. A tag with an action code not
     * expected for its button is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept) {
            ActionTag tag = (ActionTag) v.getTag();
            if (tag != null) {
                if (tag.action == 0) {
                    acceptInvitation(tag.item);
                } else if (tag.action == 1) {
                    joinMeetButtonPressed(tag.item);
                } else if (tag.action == 3) {
                    startMeet(tag.item);
                } else if(tag.action == 4) {
                    returnToMeet(tag.item);
                }
            }

        } else if (id == R.id.btn_reject) {
            ActionTag tag = (ActionTag) v.getTag();
            if (tag != null) {
                if (tag.action == 2) {
                    declineInvitation(tag.item);
                }
            }

        } else if (id == R.id.right_icon) {
            // Toggles the favorite: insertMember receives the negation of the current isReady
            // state. The row's look changes only when it is bound again.
            BoardItem item = (BoardItem) v.getTag();

            boolean isFavorite = item != null && item.isReady();
            if (item != null)
                UserContactModel.getInstance().getStore().insertMember(item, !isFavorite);
        }
    }

    /**
     * Brings the current meet back to full screen; the board argument is not consulted.
     */
    private void returnToMeet(BoardItem item) {
        MeetManager meetManager = MeetManager.getInstance();
        if (meetManager != null)
            meetManager.switchToFullScreenView();
    }

    /**
     * A MeetStartedListener bound to this adapter is handed to startScheduledCall, and only when a
     * MeetManager instance exists.
     */
    private void startMeet(BoardItem item) {
        MeetManager meetManager = MeetManager.getInstance();
        if (meetManager != null){
            MeetManager.startScheduledCall(item, new MeetStartedListener(this));
        }
    }

    private void joinMeetButtonPressed(BoardItem item) {
        MeetManager.joinScheduledCall(item, null);
    }

    /**
     * Restores the board through the library controller when one exists. Then, unless it is a
     * trial board, the conversation opens without starting a call.
     */
    private void acceptInvitation(BoardItem item) {
        AbstractResourceStore controller = LibraryManager.getInstance().getController();
        if (controller != null)
            controller.restoreEntry(item);
        if (item != null && !item.isTrialBoard()) {
            MXConversationActivity.openBinderNoCall(getContext(), item);
        }
    }

    /**
     * Declining purges the board through the library controller; with no controller, nothing
     * happens.
     */
    private void declineInvitation(BoardItem item) {
        AbstractResourceStore controller = LibraryManager.getInstance().getController();
        if (controller != null)
            controller.purgeEntry(item);
    }

    /**
     * Adds getNewCount over every position the adapter reports through getCount, skipping nulls.
     * The adapter lock is held so the list cannot change partway through the sum.
     */
    public int getTotalCount() {
        synchronized (lock) {
            int count = 0;
            int length = super.getCount();
            for (int i = 0; i < length; i++) {
                BoardItem item = super.getItem(i);
                if (item != null)
                    count += item.getNewCount();
            }
            return count;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 4; a smaller number would break
        // view recycling by type.
        return 5;
    }

    /**
     * Trial boards get type 0. Template boards get type by member count: 4 for exactly three
     * members, 3 for more than three, and 2 for two or fewer. For example, a template with five
     * members gives 3 and its four-slot layout. Null items, non-template boards and templates
     * without a member list all get type 1.
     */
    @Override
    public int getItemViewType(int position) {
        BoardItem item = super.getItem(position);
        if (item == null) {
            return 1;
        }

        if (item.isTrialBoard()) {
            return 0;
        }

        if (item.isTemplate()) {
            List<BoardUserProfile> members = item.getMembers();
            if (members != null && members.size() > 2)
                return members != null && members.size() == 3 ? 4 : 3;
            else if (members != null)
                return 2;
        }

        return 1;
    }

    @Override
    public boolean isEmpty() {
        // When originalItems is set, emptiness is judged on it, so a filter that hides every row
        // does not make the adapter report empty.
        if (originalItems != null)
            return originalItems.isEmpty();
        else
            return super.isEmpty();
    }
}
