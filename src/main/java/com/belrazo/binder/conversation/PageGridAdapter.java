/*
 * Feeds a selectable grid of page thumbnails, picking one of five layouts per item: media, plain
 * image, web or URL, whiteboard, or a group card that previews up to three child pages.
 * getItemViewType chooses the layout, newView inflates it and stores a ViewHolder in its tag, and
 * bindView fills that holder from the item. Group membership comes from the BoardBase2 passed in,
 * and the binder's getUnreadCount result sets the threshold for new badges. Play and
 * group-settings buttons carry their item in their tag, so onClick can open the media or a group
 * menu. The registered listener reads that menu's group back through getSelectedGroup.
 */
package com.belrazo.binder.conversation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.ScreenSize;
import com.belrazo.binder.adapter.SelectableArrayAdapter;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardPageAssets;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.loader.UriScheme;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.SquareImageView;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

public class PageGridAdapter extends SelectableArrayAdapter<PageAssets> implements View.OnClickListener {
    private final static String TAG = PageGridAdapter.class.getSimpleName();

    // must match number of page view types
    private static final int PAGE_VIEW_TYPES = 5;
    /**
     * Group cards cycle through these colours by position, e.g. position 7 gets 7 % 5 = 2, the
     * third colour.
     */
    public static final int[] GROUP_COLORS = {0xff004499, 0xff425900, 0xff660000, 0xff630063, 0xff7a5100};

    /**
     * When true, thumbnail URLs are not loaded: single pages get a generated drawable and group
     * slots get a null URL.
     */
    private boolean hideThumbnails;

    private PopupMenu.OnMenuItemClickListener menuItemListener;
    private boolean selectionMode;

    public void setHideThumbnails(boolean hide) {
        hideThumbnails = hide;
    }

    private BoardItem binder;
    private BoardBase2 groupSource;

    public PageGridAdapter(Context mContext, BoardItem binder, BoardBase2 groupSource) {
        super(mContext);
        this.binder = binder;
        this.groupSource = groupSource;
    }

    public void setMenuItemListener(PopupMenu.OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    /**
     * Matches by isSamePage rather than identity and returns the first hit. Returns -1 for a null
     * page or an empty or unset list.
     */
    public int indexOfPage(PageAssets page) {
        if (items == null || items.isEmpty() || page == null) {
            return -1;
        }
        for (int n = 0; n < items.size(); n++) {
            if (page.isSamePage(items.get(n))) {
                return n;
            }
        }
        return -1;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        PageAssets item = getItem(position);
        ViewHolder vh = (ViewHolder) view.getTag();
        // Group cards (type 4) skip bindPageInfo, so they get no new badge, comment count or web
        // indicator, only the selection state.
        switch (getItemViewType(position)) {
            case 0:
                bindMediaItem(item, vh);
                bindPageInfo(position, item, vh);
                break;

            case 1:
            case 2:
            case 3:
                bindImageItem(item, vh);
                bindPageInfo(position, item, vh);
                break;

            case 4:
                bindGroupThumbnails(item, vh, position);
                updateSelection(position, item, vh);
                break;

            default:
                break;
        }
    }

    /**
     * The checkbox and the group settings button are shown alternately: selection mode shows the
     * box and hides the settings button, and normal mode does the reverse.
     */
    private void updateSelection(int position, PageAssets item, ViewHolder vh) {
        boolean selected = this.checkedStates.get(position);
        if (vh.selectBox != null) {
            vh.selectBox.setVisibility(selectionMode ?  View.VISIBLE  : View.GONE);
            vh.selectBox.setChecked(selected);
        }
        if (vh.groupSettings != null) {
            vh.groupSettings.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        }
    }

    private void bindPageInfo(int position, PageAssets item, ViewHolder vh) {
        String displayName = item.getPageName();
        // Two spaces separate the label from the page name.
        vh.pageInfo.setText(String.format("%s  %s", pageLabel(position), displayName));
        // checkedStates is looked up by adapter position, so the check follows the position rather
        // than the page.
        boolean checked = checkedStates.get(position);
        vh.selectBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        vh.selectBox.setChecked(checked);
        // The new badge must be bound before the comment count, because bindCommentCount reads the
        // badge's visibility to decide whether to show the count.
        bindNewIndicator(item, vh);
        bindCommentCount(item, vh);
        // Only the web layout (type 2) looks up this view, so other types leave it null and skip
        // this block.
        if (vh.webIndicator != null) {
            if (item.getPageType() == PageType.PAGE_TYPE_WEB) {
                vh.webIndicator.setVisibility(View.VISIBLE);
                vh.webIndicator.setImageResource(R.drawable.note_indicator);
            } else if (item.getPageType() == PageType.PAGE_TYPE_URL) {
                vh.webIndicator.setVisibility(View.VISIBLE);
                vh.webIndicator.setImageResource(R.drawable.web_indicator);
            } else {
                vh.webIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label is the 1-based position, e.g. position 0 shows "1". Subclasses override it to add
     * a group prefix.
     */
    protected String pageLabel(int position) {
        return String.valueOf(position + 1);
    }

    private void applyGroupColor(ViewHolder vh, int position) {
        if (vh.groupIndicator != null) {
            vh.groupIndicator.setBackgroundColor(GROUP_COLORS[position % GROUP_COLORS.length]);
        }
    }

    private void bindNewIndicator(PageAssets item, ViewHolder vh) {
        // The threshold is the value returned by the binder's getUnreadCount. With no binder, the
        // current time in milliseconds is used, which hides the badge for any revision not above
        // that time.
        long lastSeen = this.binder != null ? binder.getUnreadCount() : System.currentTimeMillis();
        if (vh.newBadge != null) {
            if (item != null) {
                vh.newBadge.setText(R.string.New);
                // Example: with a threshold of 10, a page at revision 11 shows the badge and one
                // at revision 10 does not.
                if (item.getRevision() > lastSeen) {
                    vh.newBadge.setVisibility(View.VISIBLE);
                } else {
                    vh.newBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindCommentCount(PageAssets item, ViewHolder vh) {
        boolean newVisible = vh.newBadge != null ? vh.newBadge.getVisibility() == View.VISIBLE : false;
        if (vh.commentCount != null) {
            if (item != null) {
                int count = item.countUndeletedComments();
                vh.commentCount.setText(String.valueOf(count));
                // The count is shown only when it is positive, the new badge is hidden and
                // selection mode is off. For example, a page with 3 comments and a visible new
                // badge shows no count.
                if (count > 0 && !newVisible && !selectionMode) {
                    vh.commentCount.setVisibility(View.VISIBLE);
                } else {
                    vh.commentCount.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindGroupThumbnails(PageAssets item, ViewHolder vh, int position) {
        if (groupSource == null) {
            return;
        }
        if (!(item instanceof BoardPageAssets)) {
            return;
        }
        // The settings tag is set before the child-count check, so the settings button still knows
        // its group even when the card is left unfilled.
        if (vh.groupSettings != null) {
            vh.groupSettings.setTag(item);
        }
        BoardPageAssets group = (BoardPageAssets) item;
        List<PageAssets> children = groupSource.getPagesInGroup(group);
        // A group with one child or none returns here, leaving the holder's name, label and
        // thumbnails as they were last bound.
        if (children == null || children.size() <= 1) {
            return;
        }
        if (vh.groupName != null) {
            vh.groupName.setText(group.getSourceUrl());
        }
        if (vh.pageInfo != null) {
            String hint = String.format("%d %s", children.size(), ApplicationDelegate.getString(R.string.Pages));
            // The label joins the position label and the page count with a "・" separator, e.g.
            // "2・5 " followed by the Pages string in the base adapter.
            vh.pageInfo.setText(String.format("%s・%s", pageLabel(position), hint));
        }
        // All three slots are hidden first, because a recycled card may still show thumbnails from
        // a group with more children.
        for (int n = 0; n < 3; n++) {
            if (vh.groupThumbs[n] != null) {
                vh.groupThumbs[n].setVisibility(View.INVISIBLE);
            }
        }
        // At most three children are previewed: 5 children fill all three slots, while 2 children
        // leave the third hidden.
        int count = children.size() > 3 ? 3 : children.size();
        String thumbUrl = null;
        for (int n = 0; n < count; n++) {
            if (vh.groupThumbs[n] != null) {
                // When thumbnails are hidden, thumbUrl is never assigned, so every slot is given a
                // null URL.
                if (!hideThumbnails) {
                    thumbUrl = children.get(n).getThumbnailUrl();
                }
                ImageLoader.displayImage(vh.groupThumbs[n], thumbUrl);
                vh.groupThumbs[n].setVisibility(View.VISIBLE);
            }
        }
        applyGroupColor(vh, position);
    }

    private void bindThumbnail(PageAssets item, ViewHolder vh) {
        if (item != null) {
            String thumbUrl = "";
            if (!hideThumbnails) {
                thumbUrl = item.getThumbnailUrl();
            }
            // A missing or hidden thumbnail falls back to a drawable built from the page itself.
            if (TextUtils.isEmpty(thumbUrl)) {
                Drawable drawable = BinderHelper.createPageDrawable(item);
                vh.thumbnail.setImageDrawable(drawable);
            } else {
                ImageLoader.displayImage(vh.thumbnail, thumbUrl);
            }
        }
    }

    private void bindMediaItem(PageAssets item, ViewHolder vh) {
        bindThumbnail(item, vh);
        // Tagging the play button with its item lets onClick find the page to open without knowing
        // its position.
        if (vh.playButton != null) {
            vh.playButton.setTag(item);
            vh.playButton.setImageResource(R.drawable.play_button);
        }
        if (vh.mediaIcon != null) {
            vh.mediaIcon.setVisibility(View.GONE);
        }
    }

    private void bindImageItem(PageAssets item, ViewHolder vh) {
        bindThumbnail(item, vh);
    }

    @Override
    public int getViewTypeCount() {
        return PAGE_VIEW_TYPES;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item uses the image layout. A supported item becomes a group card when it has no
        // page type or when groupSource lists more than one page for it. Everything else,
        // including unsupported items, is classified by page type.
        PageAssets item = getItem(position);
        if (item == null) {
            return 1;
        }
        if (item.isSupported()) {
            PageType ptype = item.getPageType();
            if (ptype == null) {
                return 4;
            }
            // groupSize queries groupSource afresh on every call, and both newView and bindView
            // call this method for the same position.
            if (groupSize(item) > 1) {
                return 4;
            }
        }
        return viewTypeOf(item);
    }

    /**
     * Media (video, note, audio) => 0
     * Web, URL                   => 2
     * Whiteboard                 => 3
     * Anything else              => 1
     */
    private int viewTypeOf(PageAssets item) {
        // Page types not listed in the switch, and a null type, keep this default of 1.
        int itemViewType = 1;
        PageType pageType = item.getPageType();
        if (pageType != null) {
            switch (pageType) {
                case PAGE_TYPE_WEB:
                case PAGE_TYPE_URL: {
                    return 2;
                }
                case PAGE_TYPE_AUDIO:
                case PAGE_TYPE_VIDEO:
                case PAGE_TYPE_NOTE: {
                    itemViewType = 0;
                    break;
                }
                case PAGE_TYPE_WHITEBOARD: {
                    return 3;
                }
            }
        }
        return itemViewType;
    }

    @Override
    protected View newView(Context mContext, int position, ViewGroup parent) {
        View v = null;
        ViewHolder vh = new ViewHolder();
        switch (getItemViewType(position)) {
            case 0:
                // Inflating without a parent and then calling setItemSize gives each cell
                // AbsListView layout params with a fixed height.
                v = LayoutInflater.from(mContext).inflate(R.layout.page_grid_item_media, null);
                findViews(v, vh);
                vh.thumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
                vh.playButton = (ImageView) v.findViewById(R.id.iv_media_play);
                // The adapter itself is the click listener for the play and settings buttons;
                // onClick tells them apart by view id.
                vh.playButton.setOnClickListener(this);
                vh.mediaIcon = (ImageView) v.findViewById(R.id.media_icon);
                break;

            case 1:
                v = LayoutInflater.from(mContext).inflate(R.layout.page_grid_item_image, null);
                findViews(v, vh);
                vh.thumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
                break;

            case 2:
                v = LayoutInflater.from(mContext).inflate(R.layout.page_grid_item_web, null);
                findViews(v, vh);
                vh.thumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
                vh.webIndicator = (ImageView) v.findViewById(R.id.web_indicator);
                break;

            case 3:
                v = LayoutInflater.from(mContext).inflate(R.layout.page_grid_item_whiteboard, null);
                findViews(v, vh);
                vh.thumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
                break;

            case 4:
                v = LayoutInflater.from(mContext).inflate(R.layout.page_grid_item_group, null);
                findViews(v, vh);
                vh.groupThumbs[0] = (SquareImageView) v.findViewById(R.id.iv_page0);
                vh.groupThumbs[1] = (SquareImageView) v.findViewById(R.id.iv_page1);
                vh.groupThumbs[2] = (SquareImageView) v.findViewById(R.id.iv_page2);
                vh.groupName = (TextView) v.findViewById(R.id.tv_group_name);
                vh.groupIndicator = v.findViewById(R.id.group_indicator_container);
                vh.groupSettings = (ImageButton) v.findViewById(R.id.btn_group_setting);
                vh.groupSettings.setOnClickListener(this);
                break;

            default:
                break;
        }
        if (v != null) {
            // The holder is stored as the view's tag so bindView can fetch it when the view is
            // reused.
            v.setTag(vh);
            setItemSize(mContext, v);
        }
        ViewRecycler.trackView(this, v);
        return v;
    }

    /**
     * Looks up the views found in every layout. Any id a layout lacks leaves its field null.
     */
    private void findViews(View view, ViewHolder vh) {
        vh.pageInfo = (TextView) view.findViewById(R.id.tv_page_info);
        vh.selectBox = (CheckBox) view.findViewById(R.id.iv_page_selected);
        vh.commentCount = (TextView) view.findViewById(R.id.tv_page_comments);
        vh.newBadge = (TextView) view.findViewById(R.id.iv_new_indicator);
    }

    /**
     * Returns 0 when there is no groupSource or it has no list for the item, so such items never
     * become group cards.
     */
    private int groupSize(PageAssets item) {
        int ret = 0;
        if (groupSource != null) {
            List<PageAssets> children = groupSource.getPagesInGroup(item);
            if (children != null) {
                ret = children.size();
            }
        }
        return ret;
    }

    private void setItemSize(Context ctx, View v) {
        float density = ActivityUtils.getDensity(ctx);
        int height;
        // Height is the density times the second entry of the card size for the device class,
        // tablet or not. Width fills the column.
        if (UiUtils.isTablet(ctx)) {
            height = (int) (density * ScreenSize.cardSizeXLarge[1]);
        } else {
            height = (int) (density * ScreenSize.cardSizeLarge[1]);
        }
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * There is one holder per inflated view. Only the fields for that view's layout are filled and
     * the rest stay null, while groupThumbs always has three slots.
     */
    static public class ViewHolder {
        public ImageView thumbnail;
        public TextView pageInfo;
        public ImageView webIndicator;
        public SquareImageView[] groupThumbs = new SquareImageView[3];
        public ImageView playButton;
        public ImageView mediaIcon;
        public TextView groupName;
        public ImageButton groupSettings;
        public CheckBox selectBox;
        public View groupIndicator;
        public TextView commentCount;
        public TextView newBadge;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_media_play) {
            Log.d(TAG, "Play media");
            openMedia(view);
        } else if (id == R.id.btn_group_setting) {
            showGroupMenu(view);
        }
    }

    private void showGroupMenu(View source) {
        Object tag = source.getTag();
        // The tagged group is stored before the menu opens, so the registered listener can read it
        // through getSelectedGroup when an entry is picked.
        if (tag instanceof PageAssets) {
            selectedGroup = (PageAssets) tag;
        } else {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), source);
        menu.setOnMenuItemClickListener(menuItemListener);
        // All three entries share group 10 and order 0, so the listener tells them apart by item
        // ids 0, 1 and 2.
        menu.getMenu().add(10, 0, 0, R.string.Rename);
        menu.getMenu().add(10, 1, 0, R.string.Ungroup);
        menu.getMenu().add(10, 2, 0, R.string.Share);
        menu.show();
    }

    private void openMedia(View view) {
        PageAssets item = (PageAssets) view.getTag();
        if (item != null) {
            // A local vector path is preferred and wrapped as a file URI. Only when it is empty
            // does playback fall back to the display URI, and nothing plays if that is null too.
            String vectorPath = item.getVectorUrl();
            Log.d(TAG, "getVectorPath() = " + vectorPath);
            // Video and note pages both go to the video player and audio pages to the audio
            // player; other types do nothing.
            if (item.getPageType() == PageType.PAGE_TYPE_VIDEO ||
                    item.getPageType() == PageType.PAGE_TYPE_NOTE) {
                if (!TextUtils.isEmpty(vectorPath)) {
                    ActivityUtils.playVideo(ApplicationDelegate.getContext(),
                            UriScheme.FILE.wrap(vectorPath));
                } else {
                    URI uri = item.getDisplayUri();
                    if (uri != null) {
                        ActivityUtils.playVideo(ApplicationDelegate.getContext(),
                                uri.toString());
                    }
                }
            } else if (item.getPageType() == PageType.PAGE_TYPE_AUDIO) {
                if (!TextUtils.isEmpty(vectorPath)) {
                    ActivityUtils.playAudio(ApplicationDelegate.getContext(),
                            UriScheme.FILE.wrap(vectorPath));
                } else {
                    URI uri = item.getDisplayUri();
                    if (uri != null) {
                        ActivityUtils.playAudio(ApplicationDelegate.getContext(),
                                uri.toString());
                    }
                }
            }
        }
    }

    /**
     * The last group whose settings menu was opened; null until one is.
     */
    private PageAssets selectedGroup;

    /**
     * @return true if item removed
     */
    public boolean removeGroup(BoardPageAssets oldItem) {
        // Removes every BoardPageAssets matching oldItem through the iterator, which permits
        // removal during the loop. It does not notify the view, so the grid updates only after the
        // caller calls notifyDataSetChanged.
        boolean changed = false;
        if (this.items != null && this.items.size() != 0) {
            for (Iterator<PageAssets> it = items.iterator(); it.hasNext(); ) {
                PageAssets other = it.next();
                if (other instanceof BoardPageAssets) {
                    BoardPageAssets page = (BoardPageAssets) other;
                    if (oldItem.isSamePageAs(page)) {
                        it.remove();
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode clears all checks. In either case every visible cell is rebound,
        // so checkboxes and settings buttons switch visibility.
        if (!selectionMode) {
            super.clearChecked();
        }
        super.notifyDataSetChanged();
    }

    public void notifySelectionChanged() {
    }

    PageAssets getSelectedGroup() {
        return selectedGroup;
    }

}
