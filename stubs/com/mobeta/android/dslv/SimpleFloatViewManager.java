package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/** Replacement for DragSortListView's default float view: a picture of the dragged row. */
public class SimpleFloatViewManager implements DragSortListView.FloatViewManager {
	private final ListView listView;
	private int backgroundColor = Color.BLACK;

	public SimpleFloatViewManager(ListView listView) {
		this.listView = listView;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public View onCreateFloatView(int position) {
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
			return null;
		}
		row.setPressed(false);
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		ImageView image = new ImageView(listView.getContext());
		image.setBackgroundColor(backgroundColor);
		image.setImageBitmap(bitmap);
		image.setLayoutParams(new ViewGroup.LayoutParams(row.getWidth(), row.getHeight()));
		return image;
	}

	public void onDragFloatView(View floatView, Point location, Point touch) {
	}

	public void onDestroyFloatView(View floatView) {
		((ImageView) floatView).setImageDrawable(null);
	}
}
