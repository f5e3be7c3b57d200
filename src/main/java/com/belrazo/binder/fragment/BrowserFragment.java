/*
 * Generic folder browser shown in a multiple-choice list; subclasses create an adapter per folder,
 * tell files from folders and perform the import. Each opened folder pushes its adapter on
 * backStack and displays it; popLevel drops the top and returns to the level below, or pops the
 * whole fragment when nothing remains. Tapping a file keeps it checked only if it is supported and
 * within the size limit. Tapping a folder records it as selected and calls onItemSelected, which a
 * subclass can answer with pushSubList. The right action-bar button reads Import while any item is
 * checked and Cancel otherwise, and onClick acts on the tag stored with each button.
 */
package com.belrazo.binder.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.adapter.KeyedArrayAdapter;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class BrowserFragment<T> extends DialogQueueListFragment
        implements View.OnClickListener, ActionBarConfigurerProvider {
    private ActionBarView actionBar;
    /**
     * The current folder's adapter, matching the top of backStack after each push or pop; null
     * until the first pushSubList and again after onDestroy.
     */
    protected KeyedArrayAdapter<T> adapter;
    /**
     * Set to null in onDestroy; pushSubList and popLevel then return at once, and isAtRoot reports
     * true.
     */
    private Stack<KeyedArrayAdapter<T>> backStack = new Stack<>();
    /**
     * The last folder tapped; pushSubList passes it to the new adapter through setSelected.
     */
    protected T selected;

    private enum BrowserAction {
        BACK,
        SIGN_OUT
    }

    private enum BrowserButton {
        CANCEL,
        UPLOAD
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an MXStackActivity, or this cast throws ClassCastException.
        this.actionBar = ((MXStackActivity) getActivity()).getActionBarView();
        // Multiple choice lets getCheckedItemPositions track every checked file for
        // getSelectedItems.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Loads the root level; subclasses fill it in.
        onRefresh2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the selection hooks and the right button, since checks may have changed while
        // paused.
        onSelectionChanged();
        updateUploadButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.backStack != null) {
            this.backStack.clear();
            this.backStack = null;
        }
        this.adapter = null;
    }

    private void updateActionBar() {
        if (this.actionBar == null) {
            return;
        }
        if (isAtRoot()) {
            actionBar.hideLeftButton();
        } else {
            actionBar.setLeftButton(BrowserAction.BACK, R.string.Back);
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean isTablet) {
        return new BrowserActionBarConfigurer(this);
    }

    @Override
    public void onClick(View v) {
        // Button tags must hold the enum matching the button id, or the casts below throw
        // ClassCastException.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            BrowserAction action = (BrowserAction) v.getTag();
            if (action == BrowserAction.SIGN_OUT) {
                onSignOut();
            } else if (action == BrowserAction.BACK) {
                popLevel();
            }
        } else if (id == R.id.btn_right_text) {
            BrowserButton action = (BrowserButton) v.getTag();
            if (action == BrowserButton.CANCEL) {
                // Cancel finishes the whole stack activity, not just this fragment.
                ActivityUtils.finishStackActivity(getActivity());
            } else if (action == BrowserButton.UPLOAD) {
                onImport(getSelectedItems());
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // At the root (empty backStack) any tap reloads through onRefresh2 instead of inspecting
        // the item.
        if (this.isAtRoot()) {
            onRefresh2();
        } else if (this.adapter != null) {
            // Read from the list's current adapter at the tapped position, with an unchecked cast
            // to T.
            T item = (T) l.getAdapter().getItem(position);
            // Items for which isFolder is false are treated as checkable files to import;
            // folders are opened through onItemSelected.
            if (!isFolder(item)) {
                if (isSupportedItem(item)) {
                    // An oversize file is unchecked again before the toast, so it never reaches
                    // getSelectedItems.
                    if (isSizeExceeded(item)) {
                        l.setItemChecked(position, false);
                        ActivityUtils.showToast(getActivity(), getString(R.string.You_have_exceeded_the_limit_on_file_size));
                    } else {
                        // A tap that unchecks the last file also lands here, so the button goes
                        // back to Cancel.
                        updateUploadButton();
                    }
                } else {
                    l.setItemChecked(position, false);
                    ActivityUtils.showToast(
                            getActivity(),
                            getString(R.string.This_file_format_is_not_currently_supported));
                }

            } else {
                // Stored before the callback so a pushSubList made from onItemSelected hands this
                // folder to the new adapter.
                this.selected = item;
                onItemSelected(selected);
            }
        }
        // Runs after every tap, root or not, so the Back button tracks the stack depth.
        this.updateActionBar();
        this.onSelectionChanged();
    }

    /**
     * Does nothing while no adapter exists, that is, before the first pushSubList or after
     * onDestroy.
     */
    protected void setItems(List<T> list) {
        if (this.adapter != null) {
            adapter.clear();
            this.adapter.addAll(list);
            updateUploadButton();
        }
    }

    /**
     * Ignores a null or empty folder name and any call after onDestroy. The name becomes the
     * title, and popLevel later reads it back from the adapter's key. Example: pushing Docs then
     * Reports leaves backStack holding [Docs, Reports] with Reports shown.
     */
    protected void pushSubList(String folder) {
        if (folder == null || folder.isEmpty() || this.backStack == null) {
            return;
        }
        if (this.actionBar != null) {
            this.actionBar.setTitle(folder);
            // A freshly opened folder has no checks yet, so the right button is reset to Cancel.
            this.actionBar.setRightButton(R.string.Cancel, BrowserButton.CANCEL);
        }
        this.adapter = createAdapter(folder);
        this.adapter.setSelected(this.selected);
        this.backStack.push(this.adapter);
        getListView().setAdapter(this.adapter);
    }

    protected abstract KeyedArrayAdapter<T> createAdapter(String str);

    protected abstract void onRefresh2();

    /**
     * With an empty stack, or with one entry that this pop removes, the whole fragment is popped.
     * Otherwise the new top is shown and titled from its key; for example, from [Docs, Reports] it
     * returns to Docs.
     */
    public void popLevel() {
        if (this.backStack == null) {
            return;
        }
        if (this.actionBar != null) {
            this.actionBar.setRightButton(R.string.Cancel, BrowserButton.CANCEL);
        }
        if (this.backStack.isEmpty()) {
            ActivityUtils.popFragment(getActivity());
            return;
        }
        this.backStack.pop();
        if (this.backStack.isEmpty()) {
            ActivityUtils.popFragment(getActivity());
            return;
        }
        updateActionBar();
        onSelectionChanged();
        KeyedArrayAdapter<T> adapter = this.backStack.peek();
        this.adapter = adapter;
        getListView().setAdapter(adapter);
        if (this.actionBar != null) {
            this.actionBar.setTitle(((KeyedArrayAdapter) adapter).getKey());
        }
    }

    protected abstract void onImport(List<T> selected);

    protected abstract boolean isSupportedItem(T t);

    protected abstract boolean isSizeExceeded(T t);

    protected abstract void onItemSelected(T t);

    protected abstract boolean isFolder(T t);

    protected void onSelectionChanged() {
    }

    protected abstract void onSignOut();

    /**
     * A null stack, after onDestroy, counts as the root.
     */
    protected boolean isAtRoot() {
        return this.backStack == null ? true : this.backStack.isEmpty();
    }

    public boolean canGoBack() {
        // True only with two or more levels, the case in which popLevel stays inside this
        // fragment.
        return this.backStack != null && this.backStack.size() > 1;
    }

    /**
     * With fewer than two levels the left button is Sign Out when atRoot is true and hidden
     * otherwise; deeper levels get Back. Dereferences actionBar without a null check, so it must
     * only be called after onViewCreated.
     */
    protected void configureActionBar(boolean atRoot) {
        if (this.backStack == null || this.backStack.size() < 2) {
            if (atRoot) {
                this.actionBar.setLeftButton(getSignOutLabel(), BrowserAction.SIGN_OUT);
            } else {
                this.actionBar.hideLeftButton();
            }
            return;
        }
        this.actionBar.setLeftButton(BrowserAction.BACK, R.string.Back);
    }

    /**
     * Subclasses override this to relabel the sign-out button.
     */
    protected int getSignOutLabel() {
        return R.string.Sign_Out;
    }

    /**
     * Returns an empty array when there is no list view, so callers need no null check on that
     * path.
     */
    private SparseBooleanArray getCheckedItems() {
        if (getListView() == null) {
            return new SparseBooleanArray();
        }
        return getListView().getCheckedItemPositions();
    }

    /**
     * Keeps only positions whose value is true and that still fall inside the current adapter,
     * because checks can outlast an adapter swap. Example: checks {0:true, 3:false, 5:true} with 4
     * items yield only item 0.
     */
    protected List<T> getSelectedItems() {
        List<T> list = new ArrayList<>();
        SparseBooleanArray selected = getCheckedItems();
        if (selected == null || selected.size() == 0 || this.adapter == null) {
            return list;
        }
        for (int i0 = 0; i0 < selected.size(); i0++) {
            boolean isChecked = selected.valueAt(i0);
            if (isChecked) {
                int position = selected.keyAt(i0);
                if (position < getListView().getAdapter().getCount()) {
                    list.add((T) getListView().getAdapter().getItem(position));
                }
            }
        }
        return list;
    }

    /**
     * Package-private so BrowserActionBarConfigurer can call it; does nothing before the action
     * bar is fetched.
     */
    void updateUploadButton() {
        List<T> selectedItems = this.getSelectedItems();
        if (this.actionBar != null) {
            if (selectedItems == null || selectedItems.isEmpty()) {
                this.actionBar.setRightButton(R.string.Cancel, BrowserButton.CANCEL);
            } else {
                this.actionBar.setRightButton(R.string.Import, BrowserButton.UPLOAD);
            }
        }
    }

    @Override
    public ListView getListView() {
        return super.getListView();
    }
}
