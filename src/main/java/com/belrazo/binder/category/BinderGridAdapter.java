/*
 * Binds each CategoryChangeTracker to a board cover cell in a grid and reports the cell's approve,
 * reject and info buttons to a BoardActionListener by position. newView inflates one layout,
 * caches its child views in a CoverHolder kept as the view's tag, sizes the cell and makes the
 * adapter the click listener of the three buttons. bindView hands the tracker and position to that
 * holder, which writes the position into each button's tag for onClick to read back. removeBoard,
 * addOrUpdateBoard and containsBoard search the backing items by board, and sortBoards orders them
 * with BY_SORT_ORDER.
 */
package com.belrazo.binder.category;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.ScreenSize;
import com.belrazo.binder.adapter.ObjectArrayAdapter;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;

import java.util.Comparator;

public class BinderGridAdapter extends ObjectArrayAdapter<CategoryChangeTracker> implements View.OnClickListener {
    public static final String TAG = BinderGridAdapter.class.getSimpleName();

    /**
     * Also used by LoadBindersTask, so the first load and later sortBoards calls give one order:
     * the later updated time comes first, e.g. times 300 and 100 sort as 300, 100.
     */
    public static final Comparator<CategoryChangeTracker> BY_SORT_ORDER = new BinderComparator();

    /**
     * Read at bind time, not when set: while true, loadThumbnail passes an empty URL.
     * GridScrollListener sets it back to false and then calls notifyDataSetChanged, so visible
     * cells bind again with their real URLs.
     */
    private boolean hideThumbnails = false;

    public void setHideThumbnails(boolean hideThumbnails) {
        this.hideThumbnails = hideThumbnails;
    }

    /**
     * Implemented by BinderGridFragment; each position is the one bind last stored in the clicked
     * button's tag.
     */
    public static interface BoardActionListener {

        void onApprove(int position);

        void onReject(int position);

        void onInfo(int position);

    }

    /**
     * Caches the child views of one inflated row_binder_cover layout; stored as the row view's tag
     * by newView.
     */
    private class CoverHolder {
        public TextView pageCountView;
        public TextView commentCountView;
        public TextView memberCountView;
        public TextView ownerView;
        public TextView nameView;
        public ViewSwitcher bottomSwitcher;
        public Button approveButton;
        public Button rejectButton;
        public ImageView thumbnailView;
        public ImageView infoButton;

        /**
         * Bind calls this after setting icons from the change flags, so an editing tracker ends up
         * with normal icons whatever its flags say.
         */
        private void resetIcons() {
            pageCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pages_normal, 0, 0, 0);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comments_normal, 0, 0, 0);
            memberCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_normal, 0, 0, 0);
        }

        /**
         * On a null tracker or board it returns before touching any view, so a reused cell keeps
         * what it showed for its last position. A counter shows its active drawable only when the
         * tracker flags that count as changed.
         */
        public void bind(CategoryChangeTracker tracker, int pos) {

            if (tracker == null) {
                Logger.logError("board is null!!!");
                return;
            }

            BoardItem board = tracker.getBoardItem();

            if (board == null) {
                return;
            }

            boolean isGroupBoard = board.isGroupBoard();
            // onClick reads these tags, so they must be rewritten on every bind of a reused cell.
            approveButton.setTag(pos);
            rejectButton.setTag(pos);
            infoButton.setTag(pos);
            // The info button shows for boards that are not group boards, or that the user owns.
            infoButton.setVisibility(!isGroupBoard || board.isOwner() ? View.VISIBLE : View.GONE);

            loadThumbnail(board);

            if (tracker.isPageCountChanged()) {
                pageCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pages_actived, 0, 0, 0);
            } else {
                pageCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pages_normal, 0, 0, 0);
            }
            pageCountView.setText(String.valueOf(board.getPageCount()));

            if (tracker.isCommentCountChanged()) {
                commentCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comments_actived, 0, 0, 0);
            } else {
                commentCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comments_normal, 0, 0, 0);
            }
            commentCountView.setText(String.valueOf(board.getCommentCount()));

            if (tracker.isMemberCountChanged()) {
                memberCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_actived, 0, 0, 0);
            } else {
                memberCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_normal, 0, 0, 0);
            }

            // A member count of 0 or 1 hides the member counter and switches the owner text to the
            // private-binder wording.
            boolean visible = board.getMemberCount() > 1;
            memberCountView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            memberCountView.setText(String.valueOf(board.getMemberCount()));

            // For a member of a board that is not a group board, the text is Library_Binder in
            // blue whatever the count. Otherwise, with more than one member, the owner sees
            // My_Shared_Binder and others see Shared_by with the owner's full name, or empty text
            // when there is no owner. With one member or none, it shows My_Private_Binder.
            if (visible) {
                if (board.isMember() && !isGroupBoard) {
                    ownerView.setTextColor(Color.BLUE);
                    ownerView.setText(R.string.Library_Binder);
                } else {
                    ownerView.setTextColor(Color.WHITE);

                    if (board.isOwner()) {
                        ownerView.setText(R.string.My_Shared_Binder);
                    } else {
                        BoardUserProfile author = board.getOwner();
                        if (author != null) {
                            ownerView.setText(ApplicationDelegate.getFormattedString(R.string.Shared_by,
                                    author.getFullName()));
                        } else {
                            ownerView.setText("");
                        }
                    }
                }
            } else {
                if (board.isMember() && !isGroupBoard) {
                    ownerView.setTextColor(Color.BLUE);
                    ownerView.setText(R.string.Library_Binder);
                } else {
                    ownerView.setTextColor(Color.WHITE);
                    ownerView.setText(R.string.My_Private_Binder);
                }
            }

            setNameText(board.getName());

            updateBottomBar(board);

            // GridItemClickListener sets the editing flag when the cell is opened. Clearing it
            // here limits the icon reset to this one bind.
            if (tracker.isEditing()) {
                resetIcons();
                tracker.setEditing(false);
            }
        }

        private void setNameText(CharSequence name) {
            nameView.setText(name);
        }

        private void loadThumbnail(BoardItem board) {
            if (board != null) {
                // Empty URL while thumbnails are hidden; ImageLoader.displayImage still gets the view
                // and the archived flag.
                String url = "";
                if (!hideThumbnails) {
                    url = board.getAvatarUrl();
                }
                ImageLoader.displayImage(thumbnailView, url, board.isArchived());
            }
        }

        /**
         * Members and group boards show child 0 of the bottom switcher with a white name.
         * Others show child 1, the approve/reject bar, with an orange name.
         */
        private void updateBottomBar(BoardItem board) {
            nameView.setVisibility(View.VISIBLE);
            if (board != null) {
                if (board.getType() == BinderTypes.BoardUserStatus.BOARD_MEMBER || board.isGroupBoard()) {
                    bottomSwitcher.setDisplayedChild(0);
                    nameView.setTextColor(ScreenSize.colorWhite);
                } else {
                    bottomSwitcher.setDisplayedChild(1);
                    nameView.setTextColor(ScreenSize.colorOrange);
                }
            }
        }
    }

    /**
     * The context comes from ApplicationDelegate, not the caller. A null listener is allowed,
     * since every button path checks it.
     */
    public BinderGridAdapter(BoardActionListener listener) {
        super(ApplicationDelegate.getContext());
        this.listener = listener;
    }

    private BoardActionListener listener;

    @Override
    public int getItemViewType(int position) {
        // Every cell uses one layout, so this and getViewTypeCount agree on the single type 0, the
        // only case bindView and newView handle.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        Logger.logDebug(TAG, "bindView(), position = " + position);

        final CategoryChangeTracker b = getItem(position);
        int type = getItemViewType(position);

        CoverHolder holder = (CoverHolder)v.getTag();

        switch (type) {
            case 0: {

                holder.bind(b, position);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected View newView(final Context context, int position, ViewGroup parent, int viewType) {
        Logger.logDebug(TAG, "newView(), position = " + position);

        View v = null;
        CoverHolder holder = new CoverHolder();
        int viewtype = getItemViewType(position);

        switch (viewtype) {
            case 0: {
                v = LayoutInflater.from(context).inflate(R.layout.row_binder_cover, null);

                holder.bottomSwitcher = (ViewSwitcher)v.findViewById(R.id.vs_bottom);
                holder.thumbnailView = (ImageView)v.findViewById(R.id.iv_binder_thumbnail);
                holder.pageCountView = (TextView)v.findViewById(R.id.img_tv_page_count);
                holder.commentCountView = (TextView)v.findViewById(R.id.img_tv_comment_count);
                holder.memberCountView = (TextView)v.findViewById(R.id.img_tv_member_count);
                holder.ownerView = (TextView)v.findViewById(R.id.tv_binder_owner);
                holder.nameView = (TextView)v.findViewById(R.id.tv_binder_name);
                holder.approveButton = (Button)v.findViewById(R.id.btn_binder_approve);
                holder.rejectButton = (Button)v.findViewById(R.id.btn_binder_reject);
                holder.approveButton.setOnClickListener(this);
                holder.rejectButton.setOnClickListener(this);
                holder.infoButton = (ImageView)v.findViewById(R.id.btn_info);
                holder.infoButton.setOnClickListener(this);

                ui.typeface.FontHelper.applyFontFromAsset(context, holder.pageCountView, "fonts/ProximaNova-Reg.otf");
                ui.typeface.FontHelper.applyFontFromAsset(context, holder.commentCountView, "fonts/ProximaNova-Reg.otf");
                ui.typeface.FontHelper.applyFontFromAsset(context, holder.memberCountView, "fonts/ProximaNova-Reg.otf");
                ui.typeface.FontHelper.applyFontFromAsset(context, holder.ownerView, "fonts/ProximaNova-Reg.otf");
                ui.typeface.FontHelper.applyFontFromAsset(context, holder.nameView, "fonts/ProximaNova-Reg.otf");
                ui.typeface.FontHelper.applyFontFromAsset(context, holder.approveButton, "fonts/ProximaNova-Reg.otf");
                ui.typeface.FontHelper.applyFontFromAsset(context, holder.rejectButton, "fonts/ProximaNova-Reg.otf");

                ViewRecycler.trackImageView(this, holder.thumbnailView);
                break;
            }
            default:
                break;
        }

        if (v != null) {
            applyLayoutParams(context, v);
            v.setTag(holder);
        }

        ViewRecycler.trackView(this, v);

        return v;
    }

    /**
     * Cells fill the column width. The height is index 1 of the card size array for the device
     * class times the density, e.g. 150 at density 1.5 gives 225 pixels, and the int cast turns
     * 199.5 into 199.
     */
    private void applyLayoutParams(final Context context, View v) {
        float density = ActivityUtils.getDensity(context);

        int width = 0;
        int height = 0;
        if (UiUtils.isTablet(context)) {
            width =
                    ViewGroup.LayoutParams.MATCH_PARENT;
            height = (int)(ScreenSize.cardSizeSmallLarge[1] * density);
        } else {
            width =
                    ViewGroup.LayoutParams.MATCH_PARENT;

            height = (int)(ScreenSize.cardSizeMedium[1] * density);
        }

        v.setLayoutParams(new AbsListView.LayoutParams(width, height));
    }

    /**
     * Only the first match is removed, whether it matches by isSameBoard or is the same object. It
     * returns false with no change when nothing matches, and onBoardRemoved uses that to decide
     * whether to alert.
     */
    public boolean removeBoard(BoardItem b) {
        for (int i = 0; i < items.size(); ++i) {
            CategoryChangeTracker oldBoard = items.get(i);
            if (oldBoard != null) {
                BoardItem board = oldBoard.getBoardItem();
                if (board != null && (board.isSameBoard(b) || b == board)) {
                    items.remove(i);
                    notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by isSameBoard or identity, like removeBoard. A matching row is updated in place;
     * otherwise the board gets inserted as a new row.
     */
    public void addOrUpdateBoard(BoardItem board) {
        boolean found = false;

        for (int i = 0; i < items.size(); ++i) {
            CategoryChangeTracker oldBoard = items.get(i);
            if (oldBoard != null) {
                BoardItem oldObj = oldBoard.getBoardItem();
                if (oldObj != null && (oldObj.isSameBoard(board) || oldObj == board)) {
                    // The tracker stays in place and only its board is replaced; the order is not
                    // sorted again.
                    oldBoard.setBoardItem(board);
                    notifyDataSetChanged();

                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            // A new cell goes before the last one, not at the end: with 5 cells newPos is 4, so
            // the old last cell moves to index 5. An empty adapter gives -1, which is clamped to
            // 0.
            int newPos = getCount() - 1;
            super.insert(new CategoryChangeTracker(board), newPos >= 0 ? newPos : 0);
            notifyDataSetChanged();
        }
    }

    private void approveBoard(int position) {
        if (listener != null) {
            listener.onApprove(position);
        }
    }

    private void rejectBoard(int position) {
        if (listener != null) {
            listener.onReject(position);
        }
    }

    /**
     * Unlike removeBoard and addOrUpdateBoard, this matches by isSameBoard alone, with no identity
     * check.
     */
    public boolean containsBoard(BoardItem b) {
        for (int i = 0; i < items.size(); i++) {
            CategoryChangeTracker oldBoard = items.get(i);
            if (oldBoard != null) {
                BoardItem board = oldBoard.getBoardItem();
                if (board != null && board.isSameBoard(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each tag is the Integer position that bind stored. The approve and reject helpers check
        // for a null listener, and the info branch checks it inline.
        int id = v.getId();
        if (id == R.id.btn_binder_approve) {
            approveBoard(((Integer)v.getTag()).intValue());
        } else if (id == R.id.btn_binder_reject) {
            rejectBoard(((Integer)v.getTag()).intValue());
        } else if (id == R.id.btn_info && listener != null) {
            listener.onInfo(((Integer)v.getTag()).intValue());
        }
    }

    public void sortBoards() {
        super.sort(BY_SORT_ORDER);
    }
}
