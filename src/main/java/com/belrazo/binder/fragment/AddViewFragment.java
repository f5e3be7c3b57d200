/*
 * Shows the add-content options as icon cells in a paged view, plus an optional add-page toggle
 * below them. onViewCreated builds the option list from a branding bitmask, hands it and this
 * fragment to the pager adapter, and registers the fragment on the shared bus until onDestroy.
 * Gallery and Camera taps open a popup menu whose listener finishes the choice. Any other tap
 * posts event 160 and forwards the option's string resource id to the OnItemSelectListener.
 */
package com.belrazo.binder.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.adapter.CellPagerAdapter;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.widget.CheckableImageButton;
import com.belrazo.binder.widget.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AddViewFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private CellPagerAdapter adapter;
    private View addPageButton;
    private ViewPager pager;
    /**
     * Each entry is {drawable id, string id}; onItemClick compares the row id against these string
     * ids, so the adapter has to report the string id as the item id.
     */
    private List<int[]> menuItems;
    /**
     * Package-private so the popup menu listeners can read it; may be null, in which case
     * selections are only announced by the posted event.
     */
    OnItemSelectListener listener;

    public AddViewFragment() {
        this.menuItems = new ArrayList<>();
    }

    public interface OnItemSelectListener {
        void onItemSelected(int i, View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the base class field so onDestroyView can recycle it.
        rootView = inflater.inflate(R.layout.fragment_addview_viewpager, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.pager = (ViewPager) view.findViewById(R.id.vp_mainview);
        buildMenuItems();
        this.adapter = new CellPagerAdapter(this.menuItems, view.getContext(), this);
        this.pager.setAdapter(this.adapter);
        ((IconPageIndicator) view.findViewById(R.id.addview_indicator)).setViewPager(this.pager);
        this.pager.setCurrentItem(0);
        this.addPageButton = view.findViewById(R.id.rl_btn_add_page);
        // Saved state takes precedence over the arguments, and both use the same key that
        // onSaveInstanceState writes; with neither present the button stays hidden.
        boolean enableAddPageButton = false;
        if (savedInstanceState != null) {
            enableAddPageButton = savedInstanceState.getBoolean("@show_add_page_button@");
        } else if (getArguments() != null) {
            enableAddPageButton = getArguments().getBoolean("@show_add_page_button@");
        }
        this.addPageButton.setVisibility(enableAddPageButton ? View.VISIBLE : View.GONE);
        CheckableImageButton checkBox = (CheckableImageButton) view.findViewById(R.id.btn_add_page);
        // The toggle starts checked and gets its click handler only when the row is shown; when
        // hidden it is left untouched.
        if (checkBox != null) {
            if (enableAddPageButton) {
                checkBox.setChecked(true);
                checkBox.setOnClickListener(new AddButtonClickListener(this));
            }
        }
        // Paired with unregister in onDestroy.
        SharedInstances.getSharedInstance().register(this);
    }

    public void setAddPageChecked(boolean checked) {
        // Requires a live view: getView() is null before onCreateView and after onDestroyView, and
        // this line would then throw.
        CheckableImageButton checkBox = (CheckableImageButton) getView().findViewById(R.id.btn_add_page);
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    @Override
    public void onDestroy() {
        SharedInstances.getSharedInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Persists the current visibility so a recreated fragment restores it ahead of its
        // arguments; needs onViewCreated to have set addPageButton.
        outState.putBoolean("@show_add_page_button@", this.addPageButton.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PopupMenu menu;
        // Row ids are string resource ids widened to long, so they are compared with the cast
        // resource values.
        if (id == ((long) R.string.Gallery)) {
            menu = new PopupMenu(getActivity(), view);
            menu.setOnMenuItemClickListener(new GalleryMenuListener(this, view));
            menu.inflate(R.menu.menu_addview_gallery);
            menu.show();
        } else if (id == ((long) R.string.Camera)) {
            menu = new PopupMenu(getActivity(), view);
            menu.setOnMenuItemClickListener(new CameraMenuListener(this, view));
            menu.inflate(R.menu.menu_addview_camera);
            menu.show();
        } else {
            Event event = new Event(160);
            SharedInstances.getSharedInstance().post(event);
            if (this.listener != null) {
                this.listener.onItemSelected((int) id, view);
            }
        }
    }

    /**
     * Clears first so repeated calls do not duplicate entries. Mask bits: 1 New Page, 2 Gallery, 4
     * Camera, 16 Desktop, 32 Binder Page; bit 8 is not tested. Local is always present, and More
     * is added last only while a chat click listener is installed. Example: mask 6 with no chat
     * listener yields Local, Gallery, Camera in that order.
     */
    private void buildMenuItems() {
        this.menuItems.clear();
        int mask = BrandingConfig.getInstance().getAddPageOptionMask();
        if ((mask & 1) != 0) {
            this.menuItems.add(new int[]{R.drawable.menu_add_newpage, R.string.New_Page});
        }
        this.menuItems.add(new int[]{R.drawable.menu_add_local_sd, R.string.Local});
        if ((mask & 2) != 0) {
            this.menuItems.add(new int[]{R.drawable.menu_add_gallery, R.string.Gallery});
        }
        if ((mask & 4) != 0) {
            this.menuItems.add(new int[]{R.drawable.menu_add_photo, R.string.Camera});
        }
        if ((mask & 16) != 0) {
            this.menuItems.add(new int[]{R.drawable.menu_add_desktop, R.string.Desktop});
        }
        if ((mask & 32) != 0) {
            this.menuItems.add(new int[]{R.drawable.menu_add_binderpage, R.string.Binder_Page});
        }
        if (InviteManager.getInstance().getChatClickListener() != null) {
            this.menuItems.add(new int[]{R.drawable.menu_add_more, R.string.More});
        }
    }

    /**
     * Pass null to stop receiving selections.
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }
}
