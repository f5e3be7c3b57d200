/*
 * Hosts the invite screen: a tab host with one hidden tab holding PeopleListFragment, which gets
 * this fragment's arguments. The invite type from the arguments decides the action bar title, the
 * left button and the right button set by InviteMemberController, and which action runs when the
 * right button is pressed. The fragment registers with the shared event bus in onCreate and
 * unregisters in onDestroy, and closes its stack activity when event 212 arrives or the left
 * button is pressed.
 */
package com.belrazo.binder.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.member.InviteMemberController;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ActionBarView;

public class InviteMembersFragment extends BaseDialogHostFragment implements View.OnClickListener, ActionBarConfigurerProvider {

    protected int inviteType;
    protected ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();
        SharedInstances.getSharedInstance().register(this);
    }

    /**
     * Defaults to 2 when there are no arguments or no "invite_type" key.
     */
    protected int getInviteType() {
        int inviteType = 2;
        if (getArguments() != null) {
            inviteType = getArguments().getInt("invite_type", 2);
        }
        return inviteType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_invite_members, container, false);

        FragmentTabHost tabHost = (FragmentTabHost)view.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, and the tab widget is hidden, so only the
        // single content fragment is visible.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setVisibility(View.GONE);

        TabHost.TabSpec contact = tabHost.newTabSpec("Contacts").setIndicator("Contacts");
        tabHost.addTab(contact, PeopleListFragment.class, getArguments());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity a = getActivity();
        // actionBar stays null unless the host activity is MXStackActivity.
        if (a instanceof MXStackActivity) {
            actionBar = ((MXStackActivity) a).getActionBarView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedInstances.getSharedInstance().unregister(this);
    }

    /**
     * Called by the Otto bus only while the fragment is registered, that is between onCreate and
     * onDestroy.
     */
    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            case 212:
                ActivityUtils.finishStackActivity(getActivity());
                break;
        }
    }

    /**
     * Types 1, 2 and 12 get a back button. Types 4, 5, 7, 8, 9 and 10 get a Cancel button, and
     * type 3 gets no left button. Unlisted types keep whatever title and buttons are already set.
     * The right button is only set when ContactSourceFactory returns a source for this type, and
     * it is told whether that source has contacts.
     */
    protected void setupActionBar(ActionBarView actionbar) {
        if (actionbar != null) {
            switch (inviteType) {
                case 10:
                    actionbar.showLeftButton(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite_to_Chat);
                    break;
                case 3:
                    actionbar.setTitle(R.string.Invite_to_Meet);
                    break;
                case 4:
                    actionbar.showLeftButton(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite_to_Binder);
                    break;
                case 5:
                    actionbar.showLeftButton(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite_to_Meet);
                    break;
                case 7:
                case 8:
                    actionbar.showLeftButton(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite_to_Meet);
                    break;
                case 9:
                    actionbar.showLeftButton(R.string.Cancel);
                    actionbar.setTitle(R.string.Send_by_Email);
                    break;
                case 1:
                case 2:
                case 12:
                    actionbar.showLeftBackButton(R.string.Back);
                    actionbar.setTitle(R.string.Invite);
                    break;
            }

            // Reads the type again from the arguments rather than using the inviteType field
            // stored in onCreate.
            ContactListModel contactSource = ContactSourceFactory.forType(getInviteType());
            if (contactSource != null)
                InviteMemberController.getInstance().setActionBarButton(actionbar, getInviteType(),
                        !contactSource.isEmpty());
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean landscape) {
        return new InviteActionBarListener(this);
    }

    /**
     * Dispatches on the id of the action bar text buttons: left closes the stack activity, and
     * right hides the keyboard before running the invite action for this type.
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_left_text:
                ActivityUtils.finishStackActivity(getActivity());
                break;
            case R.id.btn_right_text:
                UiUtils.hideKeyboard(ApplicationDelegate.getContext(), view);
                InviteMemberController.getInstance().performAction(getActivity(), getInviteType());
                break;
        }
    }

    /**
     * Opens this fragment in a new MXStackActivity with invite type 3. The FragmentManager
     * argument is not read.
     */
    public static void show(final FragmentManager fm, final Context context) {
        final Bundle data = new Bundle();
        data.putInt("invite_type", 3);
        ActivityUtils.startStackActivityWithFragmentName(context, MXStackActivity.class, InviteMembersFragment.class.getName(), data);
    }

}
