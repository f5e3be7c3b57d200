/*
 * Lets the user pick a destination binder for pages from a source binder, either copying them
 * (save or forward) or moving them. onCreate reads the fragment arguments and resolves the source
 * binder and its pages through a board cache, whose BoardEventListener reports outcomes. It also
 * opens a resource store, whose BoardModelListener catches newly created binders. The list shows
 * the other binders newest first under a header with new-binder and current-binder cells, filtered
 * by the search box. A tap or an entered name starts copyPages or movePages; completion reaches
 * onCopyFinished, which opens a binder or shows a toast and then posts the dismiss event.
 */
package com.belrazo.binder.copy;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.adapter.FilterableArrayAdapter;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.InputDialogFragment;
import com.belrazo.binder.widget.ProgressHud;
import com.belrazo.binder.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PageCopyBaseFragment extends BaseListFragment implements TextWatcher, OnClickListener,
        OnFocusChangeListener, ActionBarConfigurerProvider {

    private static final String TAG = PageCopyBaseFragment.class.getSimpleName();
    private View headerView;
    private EditText searchEdit;

    /**
     * Created in onCreate and set to null in onDestroy; ScrollListener and DateComparator reach
     * into it directly.
     */
    protected BinderListAdapter adapter;

    /**
     * True copies pages (save or forward) and false moves them; it is read from the copy argument
     * once in onCreate.
     */
    protected boolean isCopyMode = false;
    /**
     * Created only when a source binder was resolved, so it is null otherwise and again after
     * onDestroy.
     */
    protected BoardBase2 boardModel;
    protected AbstractResourceStore binderListModel;
    /**
     * Source binder of the pages, looked up by the board argument; it stays null if that lookup
     * fails and no live meeting replaces it.
     */
    protected BoardItem currentBinder = null;
    /**
     * Destination read by onCopyFinished. copyPagesToBinder sets it for an existing binder;
     * BoardModelListener sets it when the named new binder appears.
     */
    protected BoardItem targetBinder;
    /**
     * Name of a binder being created by the current request. A non-empty value makes
     * onCopyFinished open the new binder instead of showing a toast; copyToCurrentBinder clears
     * it.
     */
    String pendingBinderName;
    protected LinearLayout customContainer;

    /**
     * Pages resolved in onCreate from the pages argument; any identifier that matches neither a
     * page id nor a page name is dropped.
     */
    private List<PageAssets> selectedPages = new ArrayList<PageAssets>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists so that onViewCreated can attach it to the list.
        adapter = new BinderListAdapter(getActivity());
        isCopyMode = isCopyMode();
        int caller = getCaller();
        String boardId = getBoardId();
        UserContactModel model = UserContactModel.getInstance();
        currentBinder = model.getMember(boardId);
        // Caller 1 with an active meeting replaces the contact-model lookup with the live
        // meeting's board.
        if (caller == 1 && MeetManager.getMeetModel() != null) {
            currentBinder = MeetManager.getMeetModel().getLiveModel().getBoardItem();
        }

        if (currentBinder != null) {
            boardModel = ApplicationDelegate.getSdk().createBoardCache();
            // The listener routes copy and move outcomes from this cache back into onCopyFinished.
            boardModel.loadBoardFrom(new BoardEventListener(this), currentBinder, true);
            List<String> pageIds = getPageIds();

            // getStringArrayList returns null when the key is absent, hence this check; without
            // any arguments the helper returns an empty list instead.
            if (pageIds != null) {
                for (String pageId : pageIds) {
                    // Each entry is tried as a page id and then as a page name. For example,
                    // pages=[p1, Intro], where p1 is an id and Intro only a name, still yields two
                    // pages.
                    PageAssets pageAssets = boardModel.findPageAssets(pageId);
                    if (pageAssets == null)
                        pageAssets = boardModel.findPageByName(pageId);
                    if (pageAssets != null)
                        selectedPages.add(pageAssets);
                }
            }
        }
        // The store is created even when no source binder resolved, so new-binder notifications
        // are always watched.
        binderListModel = ApplicationDelegate.getSdk().createResourceStore();
        binderListModel.addListener(new BoardModelListener(this));
        // Registration delivers the @Subscribe handlers below; onDestroy unregisters.
        SharedInstances.getSharedInstance().register(this);
    }

    private List<String> getPageIds() {
        return getArguments() == null ? new ArrayList<String>() : getArguments()
                .getStringArrayList("pages");
    }

    final int getCaller() {
        // Defaults to 2 when there are no arguments or no caller key. Value 1 selects the save
        // wording and the live meeting board, and hides the current-binder cell.
        return getArguments() != null ? getArguments().getInt("caller", 2) : 2;
    }

    private boolean isCopyMode() {
        return getArguments() != null ? getArguments().getBoolean("copy", false) : false;
    }

    private String getBoardId() {
        return getArguments() == null ? null : getArguments().getString("board");
    }

    /**
     * Releases both models, leaves the bus and frees the tracked row views. adapter becomes null,
     * which onTextChanged checks for.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (boardModel != null) {
            boardModel.cleanup();
            boardModel = null;
        }

        if (binderListModel != null) {
            binderListModel.cleanup();
            binderListModel = null;
        }

        SharedInstances.getSharedInstance().unregister(this);

        ViewRecycler.releaseViews(adapter);
        adapter = null;
    }

    /**
     * A subclass returning true skips loadBinders in onViewCreated and can fill the list later.
     */
    protected boolean isDeferredLoad() {
        return false;
    }

    @Subscribe
    public void onBoardViewEvent(DataMessage event) {
        // Type 13 dismisses with success and 14 with failure; other types are ignored.
        switch (event.getType()) {
            case 13:
                dismissWithResult(true);
                break;
            case 14:
                dismissWithResult(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it is attached later as the list header.
        headerView = inflater.inflate(R.layout.copy_page_list_header, null);
        rootView = inflater.inflate(R.layout.fragment_copy_page, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEdit = (EditText) view.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnFocusChangeListener(this);
        customContainer = (LinearLayout) view.findViewById(R.id.custom);

        // add listeners for view events
        headerView.findViewById(R.id.new_binder).setOnClickListener(this);

        View currentBinderCell = headerView.findViewById(R.id.current_binder);
        currentBinderCell.setOnClickListener(this);

        View dividerView = headerView.findViewById(R.id.divider);
        // The current-binder cell is offered only when copying for a caller other than 1; move and
        // save modes hide it together with its divider.
        if (!isCopyMode || getCaller() == 1) {
            dividerView.setVisibility(View.GONE);
            currentBinderCell.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            currentBinderCell.setVisibility(View.VISIBLE);
        }

        TextView tvHeaderTitle = (TextView) headerView.findViewById(R.id.header_title);
        if (isCopyMode) {
            if (getCaller() == 1) {
                tvHeaderTitle.setText(R.string.Save_to_);
            } else {
                tvHeaderTitle.setText(R.string.Forward_to_);
            }
        } else {
            tvHeaderTitle.setText(R.string.Move_to_);
        }

        // Add header of list view.
        super.getListView().addHeaderView(headerView);
        // Scroll state switches thumbnail loading in the adapter on and off.
        super.getListView().setOnScrollListener(new ScrollListener(this));

        // The header is added before setListAdapter, which older platform versions require for
        // header views.
        super.setListAdapter(adapter);

        if (!isDeferredLoad()) {
            loadBinders();
        }
    }

    @Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            // 110 is the request code that showNewBinderDialog passes, so the dialog's text
            // arrives here under textInput.
            case 110:
                onNewBinderNameEntered(event.getBundle().getString("textInput"));
                break;
        }
    }

    private void onNewBinderNameEntered(String name) {
        // Ignores blank names, a name equal to the source binder's, and calls with no source
        // binder. Otherwise it copies or moves the pages into a new binder with that name.
        if (!StringUtils2.isBlank(name)
                && (currentBinder != null) && (!currentBinder.getName().equals(name))) {
            if (isCopyMode)
                copyPagesToNamedBinder(false, name);
            else
                movePagesToNewBinder(false, name);
        }
    }

    protected void showNewBinderDialog() {
        if (currentBinder != null) {
            // The suggested default name is built from the source binder's name through the
            // _s_Copy format string.
            String defaultName = getString(R.string._s_Copy, currentBinder.getName());

            Bundle args = new Bundle();
            args.putString("textInput", defaultName);
            InputDialogFragment.showTextInput(getFragmentManager(), args,
                    110, getString(R.string.Binder_Name), null,
                    R.string.Create);
        }
    }

    private void copyPagesToNamedBinder(boolean copyOriginal, String name) {
        if (name != null) {
            int ret = boardModel.copyPages(selectedPages, name, copyOriginal);
            // Only a return of 10001 counts as started. In that case the HUD shows and
            // pendingBinderName is kept so BoardModelListener can match the created binder; any
            // other value shows a failure toast.
            if (ret == 10001) {
                ProgressHud.show(getActivity(), getString(R.string.Copying));
                pendingBinderName = name;
            } else
                ActivityUtils.showLongToastResId(getActivity(), R.string.Failed_to_forward);
        }
    }

    private void copyPagesToBinder(boolean copyOriginal, BoardItem binder) {
        // A null binder ends the picker as a failure at once, while a null board cache only logs
        // and leaves the picker open.
        if (binder == null) {
            onCopyFinished(false);
            return;
        }
        if (boardModel == null) {
            Logger.logError(TAG, "mBoardModel is NULL!");
            return;
        }

        // Set before the request so onCopyFinished can tell a copy into the source binder (toast)
        // from a copy into another binder (open it).
        targetBinder = binder;
        int ret = boardModel.copyPages(selectedPages, binder, copyOriginal);
        Logger.logInfo(TAG, "copy pages to binder " + binder.getName() + ", ret=" + ret);

        if (ret == 10001)
            ProgressHud.show(getActivity(), getString(R.string.Copying));
        else
            ActivityUtils.showLongToastResId(getActivity(), R.string.Failed_to_forward);
    }

    private void movePagesToNewBinder(boolean copyOriginal, final String name) {
        // Acts only for copyOriginal false, which is what onNewBinderNameEntered passes. It
        // follows the same 10001 rule as the copy path, with the Moving HUD.
        if (copyOriginal == false) {
            int ret = boardModel.movePages(selectedPages, name, false);
            Logger.logInfo(TAG, "move pages to new binder " + name + ", ret=" + ret);

            if (ret == 10001) {
                pendingBinderName = name;
                ProgressHud.show(getActivity(), getString(R.string.Moving));
            } else
                ActivityUtils.showLongToastResId(getActivity(), R.string.Failed_to_forward);
        }
    }

    private void movePagesToBinder(boolean copyOriginal, BoardItem binder) {
        // copyOriginal true or a null binder fails at once through onCopyFinished(false); a null
        // board cache only logs.
        if (copyOriginal) {
            onCopyFinished(false);
            return;
        }
        if (binder == null) {
            onCopyFinished(false);
            return;
        }

        if (boardModel == null) {
            Logger.logError(TAG, "mBoardModel is NULL!");
            return;
        }

        int ret = boardModel.movePages(selectedPages, binder, false);
        Logger.logInfo(TAG, "move pages to binder " + binder.getName() + ", ret=" + ret);

        if (ret == 10001)
            ProgressHud.show(getActivity(), getString(R.string.Moving));
        else
            ActivityUtils.showLongToastResId(getActivity(), R.string.Failed_to_forward);
    }

    protected void onCopyFinished(boolean success) {
        // On success with a non-empty pendingBinderName, targetBinder is opened if
        // BoardModelListener has found it, and nothing is opened otherwise. With no pending name,
        // a target equal to currentBinder (or null) gives a toast, and any other target is opened.
        // Event 198 goes out only on success; dismissWithResult runs either way.
        if (success) {
            if (!TextUtils.isEmpty(pendingBinderName)) {
                if (targetBinder != null) {
                    // Show new binder only if user created it.
                    MXConversationActivity.openBinder(getActivity(), targetBinder);
                }
            } else if (targetBinder == currentBinder || targetBinder == null)
                ActivityUtils.showLongToastResId(getActivity(), R.string.Forwarded_successfully);
            else {
                MXConversationActivity.openBinder(getActivity(), targetBinder);
            }
            Event event = new Event(198);
            SharedInstances.getSharedInstance().post(event);
        }
        dismissWithResult(success);
    }

    protected void loadBinders() {
        List<BoardItem> binderList = getBinderList();

        // Notification stays off while the list is cleared, refilled and sorted, so only the final
        // notifyDataSetChanged refreshes the view.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(binderList);
        adapter.sortByDate();
        adapter.notifyDataSetChanged();
    }

    private List<BoardItem> getBinderList() {
        return UserContactModel.getInstance().getFilteredMembers(false, true, getBoardId());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        UiUtils.hideKeyboard(getActivity(), getView());

        // getItemAtPosition accounts for the header row. A tap on the header itself yields null,
        // which copyToBinder ignores.
        BoardItem item = (BoardItem) l.getItemAtPosition(position);
        copyToBinder(item);
    }

    /**
     * Base routing for a tapped binder: copy or move by mode, always with copyOriginal false.
     */
    protected void copyToBinder(BoardItem binder) {
        if (binder != null) {
            if (isCopyMode)
                copyPagesToBinder(false, binder);
            else
                movePagesToBinder(false, binder);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // btn_right_text dismisses with failure; new_binder and current_binder are the list
        // header's cells.
        if (R.id.btn_right_text == id) {
            dismissWithResult(false);
        } else if (R.id.new_binder == id) {
            showNewBinderDialog();
        } else if (R.id.current_binder == id) {
            copyToCurrentBinder();
        }
    }

    protected void copyToCurrentBinder() {
        // Cleared so that onCopyFinished treats this as a copy into an existing binder. Because
        // targetBinder then equals currentBinder, success ends with the toast. Nothing happens in
        // move mode.
        pendingBinderName = null;
        if (currentBinder != null && isCopyMode) {
            copyPagesToBinder(false, currentBinder);
        }
    }

    private void dismissWithResult(boolean result) {
        ActivityUtils.getDensityDpi(getActivity());

        // Posts event 184 with the caller code as its extra.
        Event event = new Event(184);
        event.setExtra(Integer.valueOf(getCaller()));
        SharedInstances.getSharedInstance().post(event);
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean isActivity) {
        return new ActionBarListener(this);
    }

    /**
     * Binder rows for the picker, with title filtering and a newest-first sort.
     */
    static class BinderListAdapter extends FilterableArrayAdapter<BoardItem> {

        public static class ViewHolder {
            public RoundedImageView thumbnail;
            public TextView titleView;
            public TextView subtitleView;
            public ImageView accessoryView;
        }

        /**
         * Set by ScrollListener while the list scrolls; bindView then passes an empty URL in place
         * of the binder's thumbnail URL.
         */
        private boolean hideSubtitle;

        /**
         * Scratch values that DateComparator overwrites on every comparison.
         */
        Time leftTime = new Time();
        Time rightTime = new Time();
        private Comparator<BoardItem> dateComparator = new DateComparator(this);

        public BinderListAdapter(Context context) {
            super(context);
        }

        public void setHideSubtitle(boolean hide) {
            this.hideSubtitle = hide;
        }

        public void sortByDate() {
            super.sort(dateComparator);
        }

        @Override
        public Filter getFilter() {
            // Created on the first request and reused afterwards.
            if (filter == null) {
                filter = new BinderFilter();
            }

            return filter;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BoardItem item = super.getItem(position);
            // A null item leaves the recycled row showing whatever it was last bound to.
            if (item == null) {
                return;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            // The value named subtitle holds the thumbnail URL.
            String subtitle = hideSubtitle ? "" : item.getThumbnailUrl();
            ImageLoader.displayImage(holder.thumbnail, subtitle);

            // Every bind forces the thumbnail to a 48dp square, overriding the size from the
            // layout.
            int pxSize = ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 48f);
            RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams(pxSize, pxSize);
            holder.thumbnail.setLayoutParams(thumbnailParams);

            holder.titleView.setText(BinderHelper.getBoardTitle(item));

            holder.accessoryView.setImageResource(R.drawable.accessory_disclosure);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.table_cell_v2, null);
            // The holder is built once per new row: the subtitle is hidden and the disclosure
            // accessory is shown.
            ViewHolder holder = new ViewHolder();
            holder.thumbnail = (RoundedImageView) view.findViewById(R.id.image);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.subtitleView = (TextView) view.findViewById(R.id.subtitle2);
            holder.subtitleView.setVisibility(View.GONE);

            holder.titleView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            holder.titleView.setTextColor(context.getResources().getColor(
                    R.color.uitableview_text_color_selector));

            view.setMinimumHeight(ActivityUtils.dpToPx(context, 60f));
            holder.accessoryView = (ImageView) view.findViewById(R.id.accessory);
            holder.accessoryView.setVisibility(View.VISIBLE);

            view.setTag(holder);

            // Tracked so that ViewRecycler.releaseViews in onDestroy can release this row.
            ViewRecycler.trackView(this, view);

            return view;
        }

        @Override
        protected boolean matches(BoardItem object) {
            // Untitled binders never match; otherwise the title must contain filterText, compared
            // case-insensitively under English rules. For example, filterText pro keeps Project
            // Alpha (index 0) and drops Budget, and an empty filterText keeps every titled binder.
            boolean result = true;

            String title = BinderHelper.getBoardTitle(object);
            if (TextUtils.isEmpty(title)) {
                result = false;
            } else if (!TextUtils.isEmpty(filterText)
                    && title.toLowerCase(Locale.ENGLISH).indexOf(
                    filterText.toString().toLowerCase(Locale.ENGLISH)) == -1) {
                result = false;
            }

            return result;
        }

        /**
         * Filtering runs on Filter's worker thread, so copies of the shared lists are taken under
         * lock.
         */
        private class BinderFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // The first run snapshots the full list, so later filters start from it rather
                // than from an already filtered items.
                if (originalItems == null) {
                    synchronized (lock) {
                        originalItems = new ArrayList<BoardItem>(items);
                    }
                }

                // An empty constraint restores the whole snapshot, untitled binders included,
                // because matches is skipped on this path.
                if (constraint == null || constraint.length() == 0) {
                    List<BoardItem> list;
                    synchronized (lock) {
                        list = new ArrayList<BoardItem>(originalItems);
                    }

                    results.values = list;
                    results.count = list.size();
                } else {
                    String prefixString = constraint.toString().toLowerCase();

                    List<BoardItem> values;
                    synchronized (lock) {
                        values = new ArrayList<BoardItem>(originalItems);
                    }

                    final int count = values.size();
                    final List<BoardItem> newValues = new ArrayList<BoardItem>();

                    for (int i = 0; i < count; i++) {
                        final BoardItem value = values.get(i);
                        // Matching uses the adapter's filterText, so the constraint only decides
                        // whether this branch runs.
                        if (matches(value)) {
                            newValues.add(value);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // noinspection unchecked

                // Now we have to inform the adapter about the new list filtered
                items = (List<BoardItem>) results.values;
                // An empty result invalidates the data set rather than only reporting a change.
                if (results.count > 0) {
                    BinderListAdapter.this.notifyDataSetChanged();
                } else {
                    BinderListAdapter.this.notifyDataSetInvalidated();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // Filtering is driven through the adapter's filterText field, which matches reads.
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
            // Clearing the search box also hides the keyboard.
            if (TextUtils.isEmpty(s)) {
                // hide keyboard
                ActivityUtils.hideKeyboard(getActivity(), searchEdit);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus hides the keyboard so it does not stay over the list.
        if (!hasFocus)
            UiUtils.hideKeyboard(getActivity(), view);
    }

}
