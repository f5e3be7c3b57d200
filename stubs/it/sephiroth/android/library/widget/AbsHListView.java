package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** Replacement for the HListView library's list base: list choice modes and item layout params. */
public abstract class AbsHListView extends AdapterView<ListAdapter> {
	public static final int CHOICE_MODE_NONE = 0;
	public static final int CHOICE_MODE_SINGLE = 1;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
