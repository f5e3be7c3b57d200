/*
 * Lists every category LibraryManager returns without the business one as rows of a single
 * section, and checks the row whose id matches selectedSequence. toggleEditing switches between
 * selection and edit mode. Entering edit mode takes the first empty category out of the list, and
 * leaving it puts that category back at the same index. In edit mode, non-empty and unflagged
 * categories are marked deletable. getCell builds a fresh CategoryItem per call, and getCellView
 * turns its checked and deletable flags into an accessory.
 */
package com.belrazo.binder.category;

import android.content.Context;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.widget.uitableview.adapter.TableAdapter;
import com.belrazo.binder.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.model.TableCell;
import com.belrazo.binder.widget.uitableview.model.TableHeader;
import com.belrazo.binder.widget.uitableview.view.SimpleTableCell;
import com.belrazo.binder.widget.uitableview.view.TableHeaderView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CategoryListAdapter extends TableAdapter<SimpleTableCell> {

	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Compared with category ids in getCell; it is 0 until a caller sets it.
	 */
	private long selectedSequence;
	/**
	 * Holds the empty category hidden during edit mode together with its former index;
	 * reloadCategories clears it because the reload already brings that category back.
	 */
	private Category removedCategory;
	private int removedIndex;

	public long getSelectedSequence() {
		return selectedSequence;
	}

	public void setSelectedSequence(long selectedSequence) {
		this.selectedSequence = selectedSequence;
	}

	private boolean selectionMode;

	protected boolean getSelectionMode() {
		return this.selectionMode;
	}

	public CategoryListAdapter() {
        Collection<Category> list = LibraryManager.getInstance()
				.getCategoriesWithoutBusiness();
		categories.addAll(list);
	}

	public void reloadCategories() {
		if (categories != null) {
			categories.clear();
			this.removedCategory = null;
            Collection<Category> list = LibraryManager.getInstance()
					.getCategoriesWithoutBusiness();
			categories.addAll(list);
		}
	}

	public Category getCategory(int index) {
		// An index at or past the size gives null instead of throwing.
		if (categories == null || categories.isEmpty()
				|| index >= categories.size())
			return null;
		return categories.get(index);
	}

	public void toggleEditing() {
		selectionMode = !selectionMode;
		if (categories != null) {
			if (selectionMode) {
				int i = 0;
				// i counts positions, so removedIndex records where the category sat; only the
				// first empty one is removed, since the loop breaks right after it.remove().
				for (Iterator<Category> it = categories.iterator(); it
						.hasNext(); i++) {
					Category category = it.next();
					if (category != null && category.isEmpty()) {
						this.removedCategory = category;
						this.removedIndex = i;
						it.remove();
						break;
					}
				}
			} else {
				if (this.removedCategory != null) {
					// The bound allows an index equal to the size, which appends; for example, a
					// category removed from index 3 of 4 leaves 3 items and is reinserted at 3.
					if (this.removedIndex >= 0
							&& this.removedIndex <= categories.size()) {
						categories.add(this.removedIndex, this.removedCategory);
					}
					// The category is reinserted only once.
					this.removedCategory = null;
				}
			}
		}
	}

	@Override
	public int getSectionCount() {
		return 1;
	}

	@Override
	public int getRowCount(int section) {
		if (categories == null)
			return 0;
		return categories.size();
	}

	@Override
	public TableHeader getHeader(Context context, IndexPath indexPath) {
		TableHeader header = new TableHeader();
		return header;
	}

	@Override
	public TableCell getCell(Context context, IndexPath indexPath) {
		int index = indexPath.getRow();
		CategoryItem row = new CategoryItem();
        if (categories != null) {
			Category category = categories.get(index);
			if (category != null) {
				row.setTitle(BinderHelper.getCategoryName(category));
				AbstractResourceStore operation = LibraryManager.getInstance()
						.getController();
				// Falls back to a count of 0 when no controller exists.
				int count = 0;
				if (operation != null) {
					count = operation.countEntries(category);
				}
				row.setSubtitle(ApplicationDelegate.getFormattedString(R.string._binder,
						count));
				// In edit mode checked stays false, so getCellView shows either the delete
				// accessory or none, never a checkmark.
				if (!this.selectionMode) {
					// A row is checked when its category id equals the selected sequence, for
					// example selected 5 matches the category whose id is 5.
					if (this.getSelectedSequence() == category.getCategoryId()) {
						row.setChecked(true);
					} else
						row.setChecked(false);
				}
				// Deletable requires edit mode and a category that is neither empty nor flagged,
				// the same categories showRenameDialog accepts for rename.
				if (this.selectionMode
						&& !category.isEmpty() && !category.isFlagged())
					row.setDeletable(true);
				else
					row.setDeletable(false);
				row.setAccessoryType(AccessoryType.NONE);
			}
		}
		return row;
	}

	@Override
	public TableHeaderView getHeaderView(Context context, IndexPath indexPath,
			TableHeader header, TableHeaderView recycleView) {
		if (null == recycleView) {
			recycleView = new TableHeaderView(context, indexPath);
		}
		return recycleView;
	}

	@Override
	public SimpleTableCell getCellView(Context context, IndexPath indexPath,
			TableCell row, SimpleTableCell recycleView) {
		// The cast holds because getCell only ever creates CategoryItem rows.
		CategoryItem item = (CategoryItem) row;
		if (null == recycleView) {
			recycleView = new SimpleTableCell(context, indexPath);
		}
		recycleView.setTitle(row.getTitle());
		recycleView.setImage(0);
		recycleView.setSubtitle2(row.getSubtitle());
		// Checked is tested first, but getCell sets it only outside edit mode, so it never hides a
		// delete accessory.
		if (item.getChecked()) {
			recycleView.setAccessory(AccessoryType.CHECKMARK);
		} else if (item.getDeletable()) {
			recycleView.setAccessory(R.drawable.button_delete);
		} else {
			recycleView.setAccessory(0);
		}
		return recycleView;
	}

	private static class CategoryItem extends TableCell {
		private boolean checked;
		private boolean deletable;

		public boolean getChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public boolean getDeletable() {
			return deletable;
		}

		public void setDeletable(boolean deletable) {
			this.deletable = deletable;
		}
	}
}
