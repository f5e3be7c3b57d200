package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Replacement for the HListView library's horizontal list: every adapter item is laid out in one
 * scrolling row (no view recycling), rebuilt when the data changes; a click on an item goes to
 * the item click listener, and in single choice mode the checked item is shown activated.
 */
public class HListView extends AbsHListView {
	private final LinearLayout row;
	private ListAdapter adapter;
	private int choiceMode = CHOICE_MODE_NONE;
	private int checkedPosition = -1;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	private void fill() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View item = adapter.getView(i, null, row);
			item.setActivated(choiceMode == CHOICE_MODE_SINGLE && i == checkedPosition);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (choiceMode == CHOICE_MODE_SINGLE) {
						setItemChecked(position, true);
					}
					performItemClick(item, position, adapter.getItemId(position));
				}
			});
			row.addView(item);
		}
	}

	public void setChoiceMode(int choiceMode) {
		this.choiceMode = choiceMode;
	}

	public void setItemChecked(int position, boolean checked) {
		if (choiceMode != CHOICE_MODE_SINGLE) {
			return;
		}
		checkedPosition = checked ? position : (checkedPosition == position ? -1 : checkedPosition);
		for (int i = 0; i < row.getChildCount(); i++) {
			row.getChildAt(i).setActivated(i == checkedPosition);
		}
	}

	public int getCheckedItemPosition() {
		return checkedPosition;
	}

	public void setSelection(final int position) {
		post(new Runnable() {
			public void run() {
				if (position >= 0 && position < row.getChildCount()) {
					smoothScrollTo(row.getChildAt(position).getLeft(), 0);
				}
			}
		});
	}
}
