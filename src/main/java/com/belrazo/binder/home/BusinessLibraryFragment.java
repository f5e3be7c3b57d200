/*
 * Shows the business library tab: on a fresh create it puts a binder grid for the selected
 * category into the binders_hold container. It stays registered on the shared Otto bus from
 * onCreate to onDestroy. The slide button posts an event to that bus, and onClick also routes the
 * search button to global search. Page messages of types 3, 8 and 10 arrive through the bus, close
 * the progress HUD and may show an upgrade dialog.
 */
package com.belrazo.binder.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorAlerts;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.UpgradeDialogFragment;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.category.BinderGridFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.PageMessage;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.search.GlobalSearchActivity;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.widget.ProgressHud;

public class BusinessLibraryFragment extends BaseDialogHostFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the child fragment manager brings the grid back by itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            Category category = LibraryManager.getInstance().getSelectedCategory();
            // With no selected category the container is left empty.
            if (category != null) {
                Fragment fragment = BinderGridFragment.newInstance((int) category.getCategoryId());
                FragmentUtil.addFragment(getChildFragmentManager(), fragment, null, R.id.binders_hold);
            }
        }
        // Registration lasts until onDestroy unregisters it, so bus messages still reach this
        // fragment after its view is gone.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_business_library, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.nav_slide_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_slide_button) {
            // 168: toggle the side menu
            Event evt = new Event(168);
            SharedInstances.getSharedInstance().post(evt);
        } else if (id == R.id.nav_search_button) {
            Intent intent = new Intent(getActivity(), GlobalSearchActivity.class);
            intent.putExtra("global_search_from", "BINDER_LIST");
            getActivity().startActivity(intent);
        }
    }

    private void showBinderDialog(int errorCode, String msg) {
        Bundle args = new Bundle();
        // putLimitMessage fills args and returns whether a message applies; when it returns false
        // no dialog is shown.
        if (ErrorAlerts.putLimitMessage(ApplicationDelegate.getContext(), errorCode, msg, args)) {
            UpgradeDialogFragment dlgFragment = UpgradeDialogFragment.newInstance(args);
            dlgFragment.show(getFragmentManager(), null);
        }
    }

    @com.squareup.otto.Subscribe
    public void onBoardListViewEvent(PageMessage msg) {
        switch (msg.getType()) {
            // These three types share one handling path; any other type is ignored.
            case 3:
            case 8:
            case 10:
                ProgressHud.dismiss();
                showBinderDialog(msg.getErrorCode(), msg.getMessage());
                break;
        }
    }
}
