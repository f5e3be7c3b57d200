/*
 * Embeds the category list as a view that reports to a CategoryListener instead of finishing an
 * activity. It is subscribed to the shared event bus only while attached to a window, and routes
 * dialog results by code. Code 138 creates a category through a resource store with
 * CategoryCreateCallback2, 139 deletes, 140 renames and 142 reloads. Input dialogs are shown only
 * when the context is a MediaActivity. The initially checked row is the category LibraryManager
 * resolves as the business one.
 */
package com.belrazo.binder.category;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;
import com.belrazo.binder.widget.uitableview.listener.CellAccessoryClickListener;
import com.belrazo.binder.widget.uitableview.listener.CellClickListener;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.view.UITableView;

public class CategoryListView extends LinearLayout implements
        View.OnClickListener, CellAccessoryClickListener, CellClickListener {

    private UITableView tableView;
    private CategoryListAdapter adapter;
    private View footerView;
    private Button editButton, newButton;
    /**
     * Package-visible so CategoryCreateCallback2 can report the created name; may be null, and
     * every use checks it.
     */
    CategoryListener listener;

    public CategoryListView(Context context, CategoryListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.row_category_list_footer, null);
        adapter = new CategoryListAdapter();
        // Set before the adapter is attached in initViews, so the first rows drawn already carry
        // the checkmark.
        adapter.setSelectedSequence(getSelectedCategorySequence());
        // Inflating with this as the root attaches the layout to this LinearLayout, so root is
        // this view itself.
        View root = inflater.inflate(R.layout.fragment_categories, this);
        initViews(root);
    }

    private void initViews(View root) {
        tableView = (UITableView) root.findViewById(R.id.tableView);
        tableView.addFooterView(footerView);
        tableView.setAdapter(adapter);
        tableView.setOnCellClickListener(this);
        tableView.setOnCellAccessoryClickListener(this);

        editButton = (Button) footerView.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        newButton = (Button) footerView.findViewById(R.id.btn_new);
        newButton.setOnClickListener(this);

        View row = footerView.findViewById(R.id.rl_new_category);
        row.setOnClickListener(this);
        row = footerView.findViewById(R.id.rl_edit_category);
        row.setOnClickListener(this);

    }

    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            case 138:
                createCategory(event);
                // Only tablets report a change right after a create request; the name reaches the
                // listener later, from the callback.
                if (UiUtils.isTablet(ApplicationDelegate.getContext()))
                    notifyChanged();
                break;
            case 139:
                deleteCategory(event);
                break;
            case 140:
                applyRename(event);
                // The listener is told of a change even when the name was empty and nothing was
                // renamed.
                notifyChanged();
                break;
            case 142:
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so a detached view receives no bus events.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    public void onCellAccessoryClick(View parent, IndexPath indexPath) {
        if (this.adapter != null) {
            if (!this.adapter.getSelectionMode()) {
                // Outside edit mode an accessory tap acts as a row tap; inside it, the delete goes
                // through a code 139 bus event that processEvent handles.
                onCellClick(parent, indexPath);
            } else {
                int index = indexPath.getRow();
                Category item = this.adapter.getCategory(index);
                Event deleteCategoryEvent = new Event(139);
                deleteCategoryEvent.setExtra(item);
                SharedInstances.getSharedInstance().post(
                        deleteCategoryEvent);
            }
        }
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        if (this.adapter != null) {
            int index = indexPath.getRow();
            Category item = this.adapter.getCategory(index);
            if (this.adapter.getSelectionMode()) {
                showRenameDialog(item);
            } else {
                selectCategory(item);
            }
        }
    }

    private void showRenameDialog(Category category) {
        if (category == null || category.isEmpty() || category.isFlagged())
            return;
        Bundle extra = new Bundle();
        // The category id is sent under the sequence key, and applyRename hands it back as the
        // id to rename.
        extra.putLong("categorySequence", category.getCategoryId());
        extra.putString("textInput", category.getName());
        this.showInput5(ApplicationDelegate.getString(R.string.Rename_Category),
                null, 140, R.string.Rename, extra);
    }

    public void showInput5(CharSequence title, CharSequence hint,
                           int eventCode, int positiveBtnTextId, Bundle extra) {
        Context ctx = super.getContext();
        // With any other context no dialog appears, so no 138 or 140 event follows.
        if (ctx instanceof MediaActivity) {
            MediaActivity act = (MediaActivity) ctx;
            act.showInput(title, hint, eventCode, positiveBtnTextId, extra);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both action bar text buttons only notify the listener; nothing is cancelled or finished
        // here.
        if (R.id.btn_right_text == id || R.id.btn_left_text == id) {
            notifyChanged();
            return;
        }
        if (R.id.rl_new_category == id || R.id.btn_new == id) {
            showCreateDialog();
            return;
        }
        if (R.id.rl_edit_category == id || R.id.btn_edit == id) {
            if (adapter != null) {
                adapter.toggleEditing();
                if (adapter.getSelectionMode()) {
                    editButton.setText(R.string.Done);
                    newButton.setEnabled(false);
                } else {
                    editButton.setText(R.string.Edit);
                    newButton.setEnabled(true);
                }
                if (null != tableView)
                    tableView.reloadData();
            }
            return;
        }
    }

    private void showCreateDialog() {
        this.showInput5(ApplicationDelegate.getString(R.string.Category_Name),
                null, 138, R.string.Create,
                null);
    }

    protected void applyRename(Event event) {
        String newName = event.getBundle().getString("textInput");
        if (!TextUtils.isEmpty(newName)) {
            long sequence = event.getBundle().getLong("categorySequence");
            LibraryManager.getInstance().renameCategoryById(sequence, newName);
        }
    }

    protected void createCategory(Event event) {
        // CategoryCreateCallback2 dismisses this HUD when the request succeeds or fails.
        ProgressHud.show(getContext(), ApplicationDelegate
                .getString(R.string.Create_Category));
        String displayName = event.getBundle().getString("textInput");
        if (!TextUtils.isEmpty(displayName)) {
            AbstractResourceStore operation = ApplicationDelegate.getSdk().createResourceStore();
            // The callback keeps the operation so it can clean it up, and keeps displayName so it
            // can pass it to the listener on success.
            operation.addListener(new CategoryCreateCallback2(this, operation,
                    displayName));
            operation.createCategory(displayName);
        }
    }

    private void refresh() {
        this.adapter.reloadCategories();
        this.tableView.reloadData();
    }

    private void deleteCategory(Event event) {
        Category folder = (Category) event.getExtra();
        LibraryManager.getInstance().deleteCategory(folder);
        notifyChanged();
    }

    /**
     * Assumes resolveBusinessCategory returns non-null; its id serves as the selected marker.
     */
    private long getSelectedCategorySequence() {
        Category category = LibraryManager.getInstance()
                .resolveBusinessCategory();
        return category.getCategoryId();
    }

    private void notifyChanged() {
        if (listener != null)
            listener.onCategoriesChanged();
    }

    private void selectCategory(Category item) {
        // Order: the listener hears of the change, the bus gets code 134 with the category, the
        // checkmark target is re-read from LibraryManager rather than taken from item, and finally
        // the listener gets the display name.
        notifyChanged();
        Event event = new Event(134);
        event.setExtra(item);
        SharedInstances.getSharedInstance().post(event);
        this.adapter.setSelectedSequence(getSelectedCategorySequence());
        if (listener != null)
            listener.onCategorySelected(BinderHelper
                    .getCategoryName(item));
    }

    /**
     * onCategoriesChanged follows creates on tablets, renames, deletes, action bar taps and
     * selections; onCategorySelected follows a pick or a successful create.
     */
    public interface CategoryListener {
        public void onCategoriesChanged();

        public void onCategorySelected(String name);
    }
}
