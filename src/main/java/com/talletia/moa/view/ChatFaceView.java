/*
 * Shows emoticon icons from BaseUtil.faceResIds in a ViewPager, split into pages of 24 icons. When
 * inflation finishes, initPages inflates one grid layout per page, fills its GridView with a
 * FaceGridAdapter over that page's slice of ids, and keeps the layouts in pages. The pager adapter
 * then adds and removes those same prebuilt views as pages are shown or dropped.
 * setOnItemClickListener works only after inflation, because pages is empty before then.
 */
package com.talletia.moa.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天会话界面表情框
 * @see ChatFaceView.FacePagerAdapter
 * @see ChatFaceView.FaceGridAdapter
 *
 */

public class ChatFaceView extends ViewPager {

	private Context context;

	class FacePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's view is its own key object, as instantiateItem returns the view it
			// added.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}
	}

	private LayoutInflater inflater;
	private GridView gridView;
	private List<View> pages = new ArrayList<View>();

	public ChatFaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflater = LayoutInflater.from(context);
		initPages();
		setAdapter(new FacePagerAdapter());
	}

	private void initPages() {
		int[] icons = BaseUtil.faceResIds;
		int pageNum;
		// Rounds the page count up; for example, 50 icons give 50 / 24 + 1 = 3 pages. An empty id
		// array gives 0 pages.
		if (icons.length % 24 == 0) {
			pageNum = icons.length / 24;
		} else {
			pageNum = icons.length / 24 + 1;
		}

		// Stays 24 for every page but the last; with 50 icons the last page gets 50 - 2 * 24 = 2
		// icons, and with 48 it stays 24.
		int pageSize=24;
		for (int i = 0; i < pageNum; i++) {
			if (i == pageNum - 1) {
				pageSize = icons.length - i * 24;
			}
			int[] datas = getPageIcons(i * 24, pageSize);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.view_chatface_grid, null);
			GridView gridView = (GridView) layout
					.findViewById(R.id.gv_face_list);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setAdapter(new FaceGridAdapter(datas));
			pages.add(layout);
		}

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l, int page) {
		// The page index must be below pages.size(). The gridView field keeps only the grid that
		// was most recently wired.
		gridView = (GridView) pages.get(page).findViewById(R.id.gv_face_list);
		gridView.setOnItemClickListener(l);
	}

	/**
	 * 表情集合
	 * @param start		起始位置
	 * @param count		有效个数
	 * @return			表情资源数组
	 */
	private int[] getPageIcons(int start, int count) {
		// Copies count ids starting at start, so start + count must not exceed faceResIds.length.
		int[] faces = new int[count];
		int[] data = BaseUtil.faceResIds;
		for (int i = 0; i < count; i++) {
			faces[i] = data[start + i];
		}
		return faces;
	}

	/**
	 * 表情适配器，每个GridView的表情通过此适配器拼装
	 *
	 */
	class FaceGridAdapter extends BaseAdapter {
		public int[] icons;

		public FaceGridAdapter(int[] icons) {
			this.icons = icons;
		}

		@Override
		public int getCount() {
			return icons.length;
		}

		@Override
		public Object getItem(int position) {
			return icons[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled ImageView is reused, and only its image is replaced.
			if (view == null) {
				view = new ImageView(context);
			}
			((ImageView) view).setImageResource(icons[position]);
			return view;
		}
	}

}
