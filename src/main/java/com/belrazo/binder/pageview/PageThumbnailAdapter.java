/*
 * Binds page thumbnails for a horizontal list. Each row shows the page's thumbnail, a white
 * placeholder for a whiteboard page without one, or a spinner otherwise, plus a colored strip
 * grouping pages that share a cover URL. Group colors come from a static list of cover URLs in the
 * order first seen, so a cover keeps the same color across all adapter instances.
 */
package com.belrazo.binder.pageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.ObjectArrayAdapter;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.ViewRecycler;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;

public class PageThumbnailAdapter extends ObjectArrayAdapter<PageAssets> {

	private final static Drawable placeholderDrawable = new ColorDrawable(Color.WHITE);

	public PageThumbnailAdapter(Context context) {
		super(context);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup container, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_page_thumbnail, null);
		ViewHolder holder = new ViewHolder();
		holder.thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.loading);
		holder.colorIndicator = view.findViewById(R.id.color_indicator);
		ViewRecycler.trackView(this, view);
		view.setTag(holder);

		// Every row gets a fixed size from dimension resources.
		int width = ApplicationDelegate.getDimensionPixelSize(R.dimen.page_view_thumb_width);
		int height = ApplicationDelegate.getDimensionPixelSize(R.dimen.page_view_thumb_height_2);
		AbsHListView.LayoutParams lp = new AbsHListView.LayoutParams(width, height);
		view.setLayoutParams(lp);
		return view;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		PageAssets currPage = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		String url = currPage.getThumbnailUrl();
		// A URL loads the image and hides the spinner; the whiteboard branch sets the placeholder
		// without touching the spinner.
		if (url != null) {
			ImageLoader.displayImage(holder.thumbnail, url);
			holder.progressBar.setVisibility(View.GONE);
		} else if (currPage.getPageType() == BinderTypes.PageType.PAGE_TYPE_WHITEBOARD) {
			holder.thumbnail.setImageDrawable(placeholderDrawable);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
		}

		String groupTag = currPage.getCoverUrl();
		if (!TextUtils.isEmpty(groupTag)) {
			if (!seenPageTags.contains(groupTag)) {
				seenPageTags.add(groupTag);
			}
			// The color index wraps over the five colors: the first new cover is red, and the
			// sixth gets index 5, and 5 % 5 = 0 gives red again.
			int groupIndex = seenPageTags.indexOf(groupTag);
			holder.colorIndicator.setVisibility(View.VISIBLE);
			holder.colorIndicator.setBackgroundColor(indicatorColors[groupIndex % indicatorColors.length]);
		} else {
			holder.colorIndicator.setVisibility(View.GONE);
		}
		return;

	}

	private static final int[] indicatorColors = {
			0xffe64d3d, // red
			0xff2ecc70, // green
			0xff3399db, // blue
			0xff1cbd9c, // teal
			0xff9c59b5, // purple
	};

	/**
	 * Grows by one for each new cover URL and is never cleared here.
	 */
	private static final List<String> seenPageTags = new ArrayList<String>();

	public class ViewHolder {
		public ImageView thumbnail;
		public ProgressBar progressBar;
		public View colorIndicator;
	}
}
