/*
 * Shows the boards of one library category in a grid and keeps the grid in step with board events.
 * onCreate resolves the category and makes the adapter, then posts GridLoadRunnable, which runs
 * LoadBindersTask to fill the adapter. onViewCreated connects the adapter and the helper listeners
 * to the grid. Between onAttach and onDetach the fragment is on the shared bus, and its Subscribe
 * methods add, update, remove or refresh cells, while button clicks come back by position and act
 * through the library store.
 */
package com.belrazo.binder.category;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.ScreenSize;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.ActiveBinderHolder;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.PageMessage;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.member.BinderOptionsFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.BounceGridView;

import java.util.List;

public class BinderGridFragment extends BaseDialogHostFragment implements AdapterView.OnItemLongClickListener, BinderGridAdapter.BoardActionListener {

    private static final String TAG = BinderGridFragment.class.getSimpleName();

    private BounceGridView gridView;

    /**
     * Resolved once in onCreate and read by LoadBindersTask on its background thread; null when
     * the fragment was detached or the sequence matches no category.
     */
    Category category;
    /**
     * Written by LoadBindersTask and used only in log lines.
     */
    String categoryName;
    /**
     * Read directly by LoadBindersTask and the grid listeners. onDestroy sets it to null, and the
     * event handlers check for that.
     */
    BinderGridAdapter adapter = null;

    public static Fragment newInstance(int categorySequence) {
        Fragment f = new BinderGridFragment();

        Bundle args = new Bundle();
        args.putInt("categorySequence", categorySequence);
        f.setArguments(args);

        return f;
    }

    public static Fragment newInstanceWithIndex(int categorySequence, int index) {
        Fragment f = new BinderGridFragment();

        Bundle args = new Bundle();
        args.putInt("categorySequence", categorySequence);
        args.putInt("categoryIndex", index);
        f.setArguments(args);

        return f;
    }

    /**
     * -1 when there are no arguments or the fragment came from newInstance.
     */
    public int getCategoryIndex() {
        int index = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt("categoryIndex", -1);
        }
        return index;
    }

    private int getCategorySequence() {
        int sequence = -1;
        if (getArguments() != null)
            sequence = getArguments().getInt("categorySequence", -1);

        return sequence;
    }

    /**
     * Null while detached; otherwise it looks up the sequence, which is -1 when no arguments are
     * set.
     */
    public Category getCategory() {
        if (super.isDetached())
            return null;
        return LibraryManager.getInstance().getCategoryById(getCategorySequence());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logDebug(TAG, "onCreate()");
        category = getCategory();
        adapter = new BinderGridAdapter(this);

        // The Handler posts to the thread running onCreate, so the load starts 800 ms later on
        // that thread.
        Handler h = new Handler();
        h.postDelayed(new GridLoadRunnable(this), 800);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(TAG, "onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_binder_grid, container, false);
        gridView = (BounceGridView) rootView.findViewById(R.id.gridview);
        gridView.setOnScrollListener(new GridScrollListener(this));

        // Inflate the layout for this fragment
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The column width uses index 0 of the same card size array whose index 1 sets the
        // adapter's cell height.
        int width = 0;
        if (UiUtils.isTablet(ApplicationDelegate.getContext())) {
            width = (int) (ActivityUtils.getDensity(ApplicationDelegate.getContext()) * ScreenSize.cardSizeSmallLarge[0]);
        } else
            width = (int) (ActivityUtils.getDensity(ApplicationDelegate.getContext()) * ScreenSize.cardSizeMedium[0]);

        gridView.setAdapter(adapter);
        gridView.setColumnWidth(width);

        gridView.setOnItemClickListener(new GridItemClickListener(this));
        gridView.setRecyclerListener(new GridRecyclerListener(this));
        gridView.setOnItemLongClickListener(this);
    }

    final void loadBinders() {

        AsyncTask<Void, Void, List<CategoryChangeTracker>> loaderdBoardList = new LoadBindersTask(this);
        loaderdBoardList.execute();
    }

    @Override
    public void onPause() {
        Logger.logDebug(TAG, "onPause()");

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logDebug(TAG, "onResume() - category: " + categoryName);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy() - category: " + categoryName);
        super.onDestroy();

        if (adapter != null) {
            ViewRecycler.releaseViews(adapter);
            adapter = null;
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach means the Subscribe methods receive
        // events only while the fragment is attached.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDetach() {
        SharedInstances.getSharedInstance().unregister(this);
        super.onDetach();
    }

    /**
     * The flag is ignored. Refreshing makes the visible cells bind again, which lets an editing
     * tracker reset its icons.
     */
    private void onEditingChanged(boolean isEditing) {
        refreshAdapter();
    }

    private void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Templates are skipped, as in the first load. With one cell, newPos is 0 and the board is
     * appended; otherwise it goes before the last cell. sortBoards then reorders every cell by
     * updated time.
     */
    private void onBoardCreated(BoardItem b) {
        if (!b.isTemplate() && adapter != null) {
            if (LibraryManager.getInstance().isInCategory(b, category)) {
                int newPos = adapter.getCount() - 1;
                if (newPos == 0) {
                    adapter.add(new CategoryChangeTracker(b));
                } else {
                    adapter.insert(new CategoryChangeTracker(b), newPos >= 0 ? newPos : 0);
                }
                adapter.sortBoards();
                refreshAdapter();
            }
        } else {
            Logger.logDebug(TAG, "userBoardCreated, it is conversation! name=" + b.getName());
        }
    }

    /**
     * A board in this category is updated in place or inserted. A board outside it is removed if
     * present, and no sort follows.
     */
    private void onBoardUpdated(BoardItem b) {
        if (b != null && !b.isTemplate() && adapter != null) {
            if (LibraryManager.getInstance().isInCategory(b, category)) {
                adapter.addOrUpdateBoard(b);
            } else {
                boolean isContains = adapter.containsBoard(b);
                // A board that has left the category is removed.
                if (isContains) {
                    adapter.removeBoard(b);
                }
            }
        }
    }

    private void onBoardRemoved(BoardItem b) {
        // The alert shows only if a row was actually removed and the board is a group board.
        if (adapter != null && adapter.removeBoard(b)) {
            if (b.isGroupBoard()) {
                super.showAlert(getString(R.string.Binder_is_removed_from_Business_Library, b.getName()));
            }
        }
    }

    /**
     * Returns null for a position outside the current cells. The adapter must not be null here.
     */
    private BoardItem getBoardAt(int pos) {
        BoardItem b = null;
        if (pos >= 0 && pos < adapter.getCount()) {
            CategoryChangeTracker tracker = adapter.getItem(pos);
            b = tracker.getBoardItem();
        }
        return b;
    }

    /**
     * Restores the entry when a store exists, then opens the binder in either case.
     */
    @Override
    public void onApprove(int position) {
        BoardItem b = getBoardAt(position);
        if (b != null) {
            AbstractResourceStore store = LibraryManager.getInstance().getController();
            if (store != null) {
                store.restoreEntry(b);
            }
            MXConversationActivity.openBinderNoCall(getActivity(), b);
        }
    }

    @Override
    public void onReject(int position) {
        BoardItem b = getBoardAt(position);
        if (b != null) {
            AbstractResourceStore store = LibraryManager.getInstance().getController();
            if (store != null) {
                store.purgeEntry(b);
            }
        }
    }

    /**
     * Code 127 carries an isEditing flag and 113 a position; other codes are ignored.
     */
    @Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            case 127:
                boolean mode = event.getBundle().getBoolean("isEditing");
                onEditingChanged(mode);
                break;
            case 113: {
                handleBinderEvent(event);
            }
        }
    }

    /**
     * Codes 4, 5 and 6 pass the message's object as a BoardItem to the create, update and remove
     * handlers; 2 and 7 only rebind the visible cells.
     */
    @Subscribe
    public void onBoardListViewEvent(PageMessage e) {
        switch (e.getCode()) {
            case 4:
                onBoardCreated((BoardItem) e.getObject());
                break;
            case 5:
                onBoardUpdated((BoardItem) e.getObject());
                break;
            case 6:
                onBoardRemoved((BoardItem) e.getObject());
                break;
            case 2:
            case 7:
                Logger.logDebug(TAG, "onBoardRequestSuccess()");
                refreshAdapter();
                break;

        }
    }

    /**
     * Does the same store restore as onApprove, without opening the binder; a missing position
     * defaults to -1 and is skipped.
     */
    private void handleBinderEvent(Event event) {
        final Bundle bundle = event.getBundle();
        if (bundle != null) {
            int pos = bundle.getInt("position", -1);
            if (pos != -1) {
                BoardItem b = getBoardAt(pos);
                AbstractResourceStore store = LibraryManager.getInstance().getController();
                if (b != null && store != null)
                    store.restoreEntry(b);
            }
        }
    }

    /**
     * Returning true consumes the long press, so the grid does nothing further with it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    @Override
    public void onInfo(int position) {
        BoardItem b = getBoardAt(position);
        if (b != null) {
            Bundle data = new Bundle();
            data.putString("board_id", b.getBoardId());
            data.putInt("binder_option_src", 2);
            // The board is put in ActiveBinderHolder before the options screen starts.
            ActiveBinderHolder.getInstance().setBoard(b);
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
                    BinderOptionsFragment.class.getName(), data);
        }
    }

    /**
     * Routes a queued object by its type to the matching Subscribe handler.
     */
    @Override
    protected void handlePendingAction(Object pendingAction) {
        if (pendingAction instanceof Event) {
            processEvent((Event) pendingAction);
        }
        if (pendingAction instanceof PageMessage) {
            onBoardListViewEvent((PageMessage) pendingAction);
        }
    }
}
