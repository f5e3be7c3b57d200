/*
 * Shows the library's categories as swipeable pages under a title that names the current category,
 * and keeps that category in step with LibraryManager. Selecting a page writes that page's
 * category into LibraryManager as the business category, and refreshTitle reads it back through
 * resolveBusinessCategory. Tapping the title opens a 450 by 400 dp popup list on tablets or a
 * picker screen on other devices. The fragment stays on the event bus from onCreate to onDestroy,
 * longer than its view lives, so the handlers that touch the pager or title check those fields for
 * null first.
 */
package com.belrazo.binder.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorAlerts;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.UpgradeDialogFragment;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.category.CategoryListFragment;
import com.belrazo.binder.category.CategoryListView;
import com.belrazo.binder.category.CategoryPagerAdapter;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.PageMessage;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.search.GlobalSearchActivity;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;

import java.util.List;

public class BinderListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CategoryListView.CategoryListener {

    /**
     * TitlePositionUpdater reads this field and categoryPopup directly; it stays null until
     * onViewCreated runs.
     */
    TextView titleView;
    /**
     * Holds only the most recent popup, because each tablet title tap builds a new one;
     * onCategoriesChanged dismisses whichever one is held.
     */
    PopupWindow categoryPopup;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * True until setupPager first attaches the adapter, so only the first view creation forces
     * page 0.
     */
    private boolean firstLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstLoad = true;
        // The adapter is built once per fragment instance, not once per view, so pages added or
        // removed by events survive the view being destroyed and recreated.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());

        List<Category> categoryList = LibraryManager.getInstance().getCategoriesWithoutBusiness();
        pagerAdapter.addItems(0, categoryList);

        // Registered here and removed in onDestroy, so events can arrive while no view exists.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading on every resume makes the title follow any change to LibraryManager's
        // business category made while this fragment was paused.
        refreshTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tab_binders, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.tv_category);
        titleView.setOnClickListener(this);

        view.findViewById(R.id.nav_slide_button).setOnClickListener(this);

        setupPager(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_slide_button) {
            // HomeActivity.processEvent handles code 168 by opening its drawer.
            Event event = new Event(168);
            SharedInstances.getSharedInstance().post(event);
        } else if (id == R.id.tv_category) {
            // Tablets get a popup anchored to the title; other devices open CategoryListFragment
            // in a stack activity.
            if (UiUtils.isTablet(ApplicationDelegate.getContext())) {
                showCategoryPopup(v);
            } else {
                showCategoryPicker();
            }
        } else if (id == R.id.nav_search_button) {
            Intent intent = new Intent(getActivity(), GlobalSearchActivity.class);
            intent.putExtra("global_search_from", "BINDER_LIST");
            getActivity().startActivity(intent);
        }
    }

    private void showCategoryPopup(View anchor) {
        categoryPopup = new PopupWindow(getActivity());
        // PopupWindow dismisses on outside touches and the back key only when it has a background,
        // so an empty drawable is set.
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());
        // Sizes are converted from dp to pixels; TitlePositionUpdater repeats the same 450 and 400
        // dp values when it re-anchors the popup.
        categoryPopup.setWidth(ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 450.0F));
        categoryPopup.setHeight(ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 400.0F));
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setFocusable(true);

        // Passing this fragment as the listener routes the list's callbacks to onCategorySelected
        // and onCategoriesChanged.
        CategoryListView categoryListView = new CategoryListView(getActivity(), this);
        categoryListView.setBackgroundResource(R.drawable.dropdown_bg_white);
        categoryPopup.setContentView(categoryListView);
        // The x offset centres the popup under the anchor: with a 300 px wide title and a 900 px
        // popup, (300 - 900) / 2 = -300 shifts it 300 px left; it sits 10 px below the anchor.
        categoryPopup.showAsDropDown(anchor, (anchor.getWidth() - categoryPopup.getWidth()) / 2, 10);
    }

    @Subscribe
    public void processEvent(Event event) {
        int code = event.getCode();
        // Code 134 carries a Category to switch to. Code 142 only refreshes the title, and
        // postRefresh also sends 142, so this fragment receives its own refresh posts.
        switch (code) {
            case 134:
                selectCategory((Category) event.getExtra());
                break;
            case 142:
                refreshTitle();
                break;
        }
    }

    @Subscribe
    public void onBoardListViewEvent(PageMessage event) {
        // Codes 3, 8 and 10 carry a flags value and a tag for the limit dialog; codes 12, 13 and
        // 14 carry a Category in getData.
        switch (event.getCode()) {
            case 3:
            case 8:
            case 10:
                ProgressHud.dismiss();
                // The message's flags value is passed on as the resId argument of
                // showBinderDialog.
                showBinderDialog(event.getFlags(), event.getTag());
                break;
            case 12:
                refreshCategory((Category) event.getData());
                break;
            case 14:
                Category category = (Category) event.getData();
                removeCategory(category);
                // Posting 142 after the removal makes this fragment, and any other subscriber to
                // that code, refresh its title.
                postRefresh(category);
                break;
            case 13:
                category = (Category) event.getData();
                // The title is first set from LibraryManager's business category; updateCategory
                // then rewrites it from the page now at the current position.
                String tab = LibraryManager.getInstance().resolveBusinessCategory()
                        .getName();
                onCategorySelected(tab);
                updateCategory(category);
                postRefresh(category);
                break;
        }
    }

    private void postRefresh(Object data) {
        Event event = new Event(142);
        event.setExtra(data);
        SharedInstances.getSharedInstance().post(event);
    }

    @Override
    public void onCategoriesChanged() {
        // This stays null until the first tablet title tap builds a popup.
        if (categoryPopup != null) {
            categoryPopup.dismiss();
        }
    }

    @Override
    public void onCategorySelected(String title) {
        // Also reached from refreshTitle and from the bus handlers, which can run before
        // onViewCreated or after the view is gone.
        if (titleView != null) {
            titleView.setText(title);
            // Posted rather than run at once, so the popup is re-centred after the title has been
            // laid out with its new text width.
            titleView.post(new TitlePositionUpdater(this));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter != null) {
            // A null category leaves LibraryManager's business category unchanged, but the null is
            // still passed to BinderHelper.getCategoryName to set the title.
            Category category = pagerAdapter.getItemAt(position);
            if (category != null) {
                LibraryManager.getInstance().setBusinessCategory(category);
            }
            if (titleView != null) {
                titleView.setText(BinderHelper.getCategoryName(category));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void refreshTitle() {
        Category category = LibraryManager.getInstance().resolveBusinessCategory();
        String title = BinderHelper.getCategoryName(category);
        onCategorySelected(title);
    }

    private void showCategoryPicker() {
        Bundle args = new Bundle();
        Category category = LibraryManager.getInstance().resolveBusinessCategory();
        // With no business category, the picker gets an empty bundle and no preselected id.
        if (category != null) {
            // The picker receives the category's id under the key "selectedCategorySequence".
            args.putLong("selectedCategorySequence", category
                    .getCategoryId());
        }
        ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, CategoryListFragment.class.getName(), args);
    }

    private void showBinderDialog(int resId, String tag) {
        Bundle args = new Bundle();
        // The upgrade dialog is shown only when ErrorAlerts.putLimitMessage returns true for this
        // resId and tag, after it has had the chance to fill args.
        if (ErrorAlerts.putLimitMessage(ApplicationDelegate.getContext(),
                resId, tag, args)) {
            UpgradeDialogFragment dialog = UpgradeDialogFragment.newInstance(args);
            dialog.show(getFragmentManager(), null);
        }
    }

    private void setupPager(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(this);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        // Asks the pager's parent and its ancestors not to intercept touch events.
        viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        viewPager.setAdapter(pagerAdapter);
        if (firstLoad) {
            // The pager already sits at 0, so setCurrentItem(0) does not fire onPageSelected; the
            // direct call writes page 0's category into LibraryManager and sets the title.
            viewPager.setCurrentItem(0);
            onPageSelected(0);
            firstLoad = false;
        }
    }

    private void refreshCategory(Category category) {
        // addItemIfAbsent reports whether it added anything, so the pager is redrawn only when the
        // list actually changed.
        if (pagerAdapter != null && pagerAdapter.addItemIfAbsent(category)) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void removeCategory(Category category) {
        if (pagerAdapter != null) {
            pagerAdapter.removeItem(category);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void updateCategory(Category category) {
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.replaceItem(category);
            pagerAdapter.notifyDataSetChanged();
            int currentItem = viewPager.getCurrentItem();
            // Setting the same position again changes nothing by itself; the direct onPageSelected
            // call pushes the replaced Category at that position into LibraryManager and onto the
            // title.
            viewPager.setCurrentItem(currentItem);
            onPageSelected(currentItem);
        }
    }

    private void selectCategory(Category category) {
        if (pagerAdapter != null && viewPager != null) {
            // The category is added first if it is missing, so indexOf can find it. setCurrentItem
            // then fires onPageSelected, which updates LibraryManager and the title; when the
            // pager is already at that position, nothing is re-selected.
            refreshCategory(category);
            int position = pagerAdapter.indexOf(category);
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
        }
    }

}
