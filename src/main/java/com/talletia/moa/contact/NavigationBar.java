/*
 * Builds a horizontal breadcrumb bar. Each added NavibarItemInfo becomes a fixed-width text tab
 * chained to the right of the previous one, and the bar scrolls to show the newest. With one entry
 * a single label is shown instead of the tab row. Tapping a tab removes every newer entry and
 * reports the tapped entry and its index to the listener. naviInfos holds entries oldest first,
 * while naviContainer holds their views newest first, so child index i matches entry size - i - 1.
 */
package com.talletia.moa.contact;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletia.moa.R;

import java.util.ArrayList;

/**
 * Description：导航栏
 */
public class NavigationBar extends FrameLayout {

	public NavigationBar(Context context) {
		super(context);
		init();
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private TextView naviSingle;
	BallHorizontalScrollView naviScroll;
	RelativeLayout naviContainer;
	private View mainView;
	// 箭头占用的宽度
	private int ARROW_WIDTH = 0;
	// navigation bar每个item设置的宽度，图片宽度px
	private int itemWidth = 0;
	private int mClickViewIndex = -1;
	// 保存每一个item的信息
	ArrayList<NavibarItemInfo> naviInfos = new ArrayList<NavibarItemInfo>();
	OnNaviClickListener listener;


	private void init() {
		mainView = LayoutInflater.from(getContext()).inflate(
				R.layout.view_navigation_bar, null);
		naviSingle = (TextView) mainView.findViewById(R.id.navi_single);
		naviScroll = (BallHorizontalScrollView) mainView
				.findViewById(R.id.horizontal_scroll);
		naviContainer = (RelativeLayout) mainView
				.findViewById(R.id.navi_container);
		addView(mainView);
		naviInfos.clear();
		// Needs an Activity context, because the screen width is read through its window manager.
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		// 设置每个item占比5/17
		itemWidth = (int) ((double) width * 5 / 17d);
		// For a 1080-pixel-wide screen, itemWidth is 317 (1080 * 5 / 17 truncated) and ARROW_WIDTH
		// is 63 (1080 / 17 truncated).
		ARROW_WIDTH = (int) ((double) width / 17d);

	}

	public void addNaviItem(NavibarItemInfo naviBarItemInfo) {
		naviInfos.add(naviBarItemInfo);

		addItemView(naviBarItemInfo);

	}

	/**
	 * 在界面添加内容，只存在两种情况：1.添加第一个item；2.添加新的item，此时第一个item应该刷新状态
	 */
	private void addItemView(NavibarItemInfo itemInfo) {
		// The entry has already been appended, so itemNum is the new count. The first tab gets id
		// 1 and tab n gets id n, which the RIGHT_OF rule below relies on.
		int itemNum = naviInfos.size();
		if (itemNum == 1) {// 添加第一个item
			naviSingle.setVisibility(View.VISIBLE);
			naviSingle.setText(itemInfo.value);
			naviContainer.setVisibility(View.INVISIBLE);

			// With one entry the first tab is still built and added to the hidden container, so
			// later branches can find it as a child.
			TextView item = getNavibarItem(naviInfos.get(0));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			item.setId(1);
			item.setTextColor(getContext().getResources().getColor(
					R.color.black));
			item.setBackgroundResource(R.drawable.bg_navi_first);
			item.setPadding(0, 0, 0, 0);
			naviContainer.addView(item);

		} else if (itemNum > 1) {

			// 第一个刷新状态
			TextView firstItem = (TextView) naviContainer.getChildAt(0);
			firstItem.setTextColor(getContext().getResources().getColor(
					R.color.black));
			firstItem.setBackgroundResource(R.drawable.bg_navi_first);
			// Once a second tab overlaps it, the first tab gets the same arrow-wide side padding
			// as the later tabs.
			firstItem.setPadding(ARROW_WIDTH, 0, ARROW_WIDTH, 0);

			TextView item = getNavibarItem(naviInfos.get(itemNum - 1));
			item.setId(itemNum);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLayoutParams();
			// Placed right of the tab with id itemNum - 1 and pulled left by ARROW_WIDTH so the
			// two overlap; the third entry goes RIGHT_OF id 2.
			params.addRule(RelativeLayout.RIGHT_OF, itemNum - 1);
			params.setMargins(0 - ARROW_WIDTH, 0, 0, 0);

			item.setTextColor(getContext().getResources().getColor(
					R.color.white));
			item.setBackgroundResource(R.drawable.bg_navi_select);
			item.setPadding(ARROW_WIDTH, 0, ARROW_WIDTH, 0);

			// Inserting at child index 0 keeps the container's children newest first.
			naviContainer.addView(item, 0, params);
			naviContainer.setVisibility(View.VISIBLE);
			naviSingle.setVisibility(View.INVISIBLE);

		}
		// Posted so the scroll runs after the new tab is laid out and counted in the scroll width.
		naviScroll.post(new Runnable() {
			public void run() {
				// 滚动到最右面
				naviScroll.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * 删除最后一个navigation item，该方法只是将item删除，而不引起fragment的回退
	 */
	final void removeLastItem() {
		// Assumes at least one entry. Container child 0 is the view for this entry and is removed
		// next.
		naviInfos.remove(naviInfos.size() - 1);
		// 界面移除最后一个item
		removeItemView();
	}

	/**
	 * 界面移除最后一个item，刷新第一个item的状态
	 */
	private void removeItemView() {

		naviContainer.removeViewAt(0);

		if (naviInfos.size() == 1) {// 这里一定>0,如果只剩0一个item的时候是不允许移除的
			naviSingle.setText(naviInfos.get(0).value);
			naviSingle.setVisibility(View.VISIBLE);
			naviContainer.setVisibility(View.INVISIBLE);
		} else {
			// 刷新第一个item的状态
			TextView firstItem = (TextView) naviContainer.getChildAt(0);
			// The new newest tab takes the selected look; older tabs keep the styling they got
			// when they were added.
			firstItem.setTextColor(getContext().getResources().getColor(
					R.color.white));
			firstItem.setBackgroundResource(R.drawable.bg_navi_select);
			naviSingle.setVisibility(View.INVISIBLE);
			naviContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Each tab is itemWidth wide and as tall as the bar. All tabs share one click listener, which
	 * finds the tapped tab by identity.
	 */
	private TextView getNavibarItem(NavibarItemInfo itemInfo) {
		TextView item = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				itemWidth, LayoutParams.MATCH_PARENT);

		item.setText(itemInfo.value);
		item.setGravity(Gravity.CENTER);
		item.setLayoutParams(params);
		item.setOnClickListener(onClickListener);

		return item;
	}

	// 设置navi栏item的点击监听
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 判断点击了哪个item
			int count = naviContainer.getChildCount();
			int position = -1;
			// Finds the tapped view's child index. A view not in the container leaves position at
			// -1, and the tap is ignored.
			for (int i = 0; i < count; i++) {
				View item = naviContainer.getChildAt(i);
				if (item == v) {
					position = i;
					break;
				}
			}
			if (position != -1) {
				// 移除被点击item之后的所有item
				int size = naviInfos.size();
				// removePosition is the tapped entry's index in naviInfos, and the loop runs
				// position times. With 4 entries, tapping child 1 gives removePosition 2 and
				// removes one entry, leaving the tapped entry last. size keeps the pre-removal
				// count, so size - position - 1 still points at that entry. Tapping the newest tab
				// removes nothing but still reports it.
				int removePosition = size - position - 1;
				for (int i = size - 1; i > removePosition; i--) {
					removeLastItem();
				}
				naviScroll.post(new Runnable() {
					public void run() {
						// 滚动到最右面
						naviScroll.fullScroll(ScrollView.FOCUS_RIGHT);
					}
				});
				// 容器中的子view是倒序排列的，回调被点击项在naviInfos中的位置
				if (listener != null)
					listener.onNaviClickListener(
							naviInfos.get(size - position - 1),
							size - position - 1);
			}
		}
	};

	public void setOnNaviClickListener(OnNaviClickListener l) {
		listener = l;
	}

	public int getItemSize() {
		return naviInfos.size();
	}

	/**
	 * Description：点击navigation中的某一项的监听
	 */
	public interface OnNaviClickListener {
		/**
		 * 点击了某一项
		 */
		public void onNaviClickListener(NavibarItemInfo item, int position);
	}

}
