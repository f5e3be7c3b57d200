/*
 * Hosts the category list as a full screen and reacts to bus events by code for as long as the
 * fragment exists. Tapping a row picks that category, finishing the stack and posting code 134
 * with it. In edit mode, a row tap opens a rename dialog whose result comes back as code 140. The
 * footer controls open a create dialog that returns code 138, or toggle edit mode. Accessory taps
 * in edit mode post code 139 with the category, which processEvent turns into a delete.
 */
package com.belrazo.binder.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;
import com.belrazo.binder.widget.uitableview.listener.CellAccessoryClickListener;
import com.belrazo.binder.widget.uitableview.listener.CellClickListener;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.view.UITableView;

public class CategoryListFragment extends BaseDialogHostFragment implements
		View.OnClickListener, ActionBarConfigurerProvider, CellAccessoryClickListener,
		CellClickListener {

	protected UITableView tableView;
	protected CategoryListAdapter adapter;
	protected Button editButton, newButton;
	private View footerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new CategoryListAdapter();
		// The initial checkmark comes from the fragment arguments.
		adapter.setSelectedSequence(getSelectedSequence());
		// Registered in onCreate and unregistered in onDestroy, so bus events are received for the
		// whole fragment lifetime rather than only while its view exists.
		SharedInstances.getSharedInstance().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SharedInstances.getSharedInstance().unregister(this);
	}

	@com.squareup.otto.Subscribe
	public void processEvent(Event event) {
		switch (event.getCode()) {
		case 138:
			createCategory(event);
			// After a create request, only tablets close the screen right away.
			if (UiUtils.isTablet(ApplicationDelegate.getContext()))
				done();
			break;
		case 139:
			deleteCategory(event);
			break;
		case 140:
			applyRename(event);
			// A rename always closes the screen, whether or not a name was applied.
			done();
			break;
		case 142:
			refresh();
			break;
		default:
			break;
		}
	}

	protected void applyRename(Event event) {
		String newName = event.getBundle().getString("textInput");
		// Empty or missing names are ignored and nothing is renamed.
		if (!TextUtils.isEmpty(newName)) {
			long sequence = event.getBundle().getLong("categorySequence");
			LibraryManager.getInstance().renameCategoryById(sequence, newName);
		}
	}

	protected void createCategory(Event event) {
		// The HUD is shown only for a name that is sent; CoverUploadCallback dismisses it.
		final String displayName = event.getBundle().getString(
				"textInput");
		if (!TextUtils.isEmpty(displayName)) {
			ProgressHud.show(getActivity(),
					ApplicationDelegate.getString(R.string.Create_Category));
			AbstractResourceStore operation = ApplicationDelegate.getSdk().createResourceStore();
			operation
					.addListener(new CoverUploadCallback(this, operation));
			operation.createCategory(displayName);
		}
	}

	protected void refresh() {
		this.adapter.reloadCategories();
		this.tableView.reloadData();
	}

	protected void deleteCategory(Event event) {
		Category folder = (Category) event.getExtra();
		LibraryManager.getInstance().deleteCategory(folder);
		done();
	}

	private long getSelectedSequence() {
		// Missing arguments or a missing key both yield 0.
		return getArguments() == null ? 0 : getArguments().getLong(
				"selectedCategorySequence");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; onViewCreated adds it to the table as a footer.
		footerView = inflater.inflate(R.layout.row_category_list_footer, null);
		return inflater.inflate(R.layout.fragment_categories, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tableView = (UITableView) view.findViewById(R.id.tableView);
		tableView.addFooterView(footerView);
		tableView.setAdapter(adapter);

		tableView.setOnCellClickListener(this);
		tableView.setOnCellAccessoryClickListener(this);

		// The buttons and their surrounding rows all route to onClick, which treats each button
		// and its row as one action.
		editButton = (Button) footerView.findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);
		newButton = (Button) footerView.findViewById(R.id.btn_new);
		newButton.setOnClickListener(this);

		View row = footerView.findViewById(R.id.rl_new_category);
		row.setOnClickListener(this);
		row = footerView.findViewById(R.id.rl_edit_category);
		row.setOnClickListener(this);
	}

	@Override
	public ActionBarConfigurer createConfigurer(boolean fromRestored) {
		return new CategoriesActionBarConfig(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btn_left_text == id) {
			cancel();
			return;
		} else if (R.id.btn_right_text == id) {
			done();
			return;
		} else if (R.id.rl_new_category == id || R.id.btn_new == id) {
			showCreateDialog();
			return;
		} else if (R.id.rl_edit_category == id || R.id.btn_edit == id) {
			if (adapter != null) {
				// After toggling, the button label and the new button's enabled state follow the
				// adapter's mode, and reloadData redraws the rows with their check or delete
				// accessories.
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

	protected void done() {
		ActivityUtils.finishStackActivity(getActivity());
	}

	protected void cancel() {
		ActivityUtils.popFragment(getActivity());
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
		// Empty and flagged categories cannot be renamed, the same ones that never show a delete
		// accessory.
		if (category == null || category.isEmpty() || category.isFlagged())
			return;
		Bundle extra = new Bundle();
		// The category id is sent under the sequence key, and applyRename passes it back as the
		// id.
		extra.putLong("categorySequence", category.getCategoryId());
		extra.putString("textInput", category.getName());
		super.showInput(
				getString(R.string.Rename_Category), null,
				140, R.string.Rename,
				extra);
	}

	private void showCreateDialog() {
		super.showInput(
				getString(R.string.Category_Name), null,
				138, R.string.Create,
				null);
	}

	protected void selectCategory(Category item) {
		// The stack is finished before code 134 is posted; item is null when getCategory found no
		// row at that index.
		done();
		Event event = new Event(134);
		event.setExtra(item);
		SharedInstances.getSharedInstance().post(event);
	}

	@Override
	public void onCellAccessoryClick(View parent, IndexPath indexPath) {
		if (this.adapter != null) {
			// Outside edit mode an accessory tap acts as a row tap; inside it, a delete event is
			// posted instead of deleting directly, so processEvent performs the delete and closes
			// the screen.
			if (!this.adapter.getSelectionMode()) {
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

}
