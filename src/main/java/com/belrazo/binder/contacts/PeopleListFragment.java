/*
 * Shows the user's contacts in a searchable list, either for browsing or, when the invite type is
 * nonzero, for picking people to invite. Contacts come from the UserContactModel singleton: if it
 * is not ready, onCreate starts a LoadContactsTask that ends in populateAdapter; otherwise
 * onViewCreated fills the adapter directly. In pick mode, row taps toggle a contact's selected
 * flag and mirror it into the ContactListModel that ContactSourceFactory gives for the invite
 * type. Typing swaps the navigation header rows for a type-an-email row and filters the adapter.
 */
package com.belrazo.binder.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.fragment.ActionBarConfigurerEx;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.member.ContactInfoFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.SmsSender;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.ActionBarView;
import com.belrazo.binder.widget.ProgressHud;

import java.util.List;

public class PeopleListFragment extends BaseFragment implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, ActionBarConfigurerProvider {
    /**
     * Built in onCreate and nulled in onDestroy. Bus events, which arrive until onDetach, and the
     * load task can still come in after that, hence the null checks around it.
     */
    protected ContactsAdapter adapter;
    private ListView listView;

    private View addFriendsRow;
    private View businessDirRow;

    /**
     * Each *ViewAdded flag records whether its row is currently a header of listView, so
     * onTextChanged never adds or removes a row twice; the flags survive recreation through
     * onSaveInstanceState.
     */
    private boolean addFriendsViewAdded;
    private boolean businessDirViewAdded;

    private boolean inviteViaSmsViewAdded;
    private View inviteViaSmsRow;

    private boolean typeEmailViewAdded;
    private View typeEmailRow;
    private EditText searchQuery;
    /**
     * 0 means browse mode and any other value turns on select mode (see isSelectMode); 5 also
     * offers the invite-via-SMS row on devices that report telephony.
     */
    private int inviteType;

    private static Class<? extends Object> fragmentClass;

    public static Class<? extends Object> getFragmentClass() {
        return fragmentClass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the invite type comes from the arguments; on recreation the saved type
        // and header flags replace what onAttach read.
        if (savedInstanceState == null) {
            inviteType = getInviteType();
            // clear the previous selections on a fresh creation
            UserContactModel.getInstance().clearSelections();
        } else {
            inviteType = savedInstanceState.getInt("invite_type");
            inviteViaSmsViewAdded = savedInstanceState.getBoolean("invite_via_sms_view_added");
            typeEmailViewAdded = savedInstanceState.getBoolean("type_email_view_added");
            addFriendsViewAdded = savedInstanceState.getBoolean("add_friends_view_added");
            businessDirViewAdded = savedInstanceState.getBoolean("business_dir_view_added");
        }

        adapter = new ContactsAdapter(ApplicationDelegate.getContext());
        // Checkboxes are shown only in select mode.
        adapter.setShowCheckbox(isSelectMode());

        // Must follow the adapter's creation, because the load task ends by calling
        // populateAdapter on it.
        fetchContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            ViewRecycler.releaseViews(adapter);
            adapter = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<com.belrazo.binder.board.ContactItem> contacts = UserContactModel.getInstance().getContacts();
        if (contacts == null || contacts.isEmpty()) {
            // With no contacts at all, the fragment immediately opens the screen given by
            // getFragmentClass (see openFragment).
            openFragment();
        }
    }

    protected int getInviteType() {
        // Reads invite_type from the arguments, defaulting to 0 (browse mode) when there are no
        // arguments or no such key.
        if (getArguments() != null)
            return getArguments().getInt("invite_type", 0);
        else
            return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so on recreation this value is overwritten by the saved
        // one.
        inviteType = getInviteType();
        // Registration on the shared bus is paired with unregister in onDetach; the @Subscribe methods
        // below receive events only while attached.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Subscribe
    public void onUserContactEvent(SelectMessage selectMessage) {
        // For codes 4, 5 and 6 the payload must be a ContactItem, since it is cast directly; codes
        // other than these and 10 are ignored.
        switch (selectMessage.getCode()) {
            case 4:
                applyContactUpdate((ContactItem) selectMessage.getData());
                break;
            case 5:
                refreshList((ContactItem) selectMessage.getData());
                break;
            case 6:
                removeContact((ContactItem) selectMessage.getData());
                break;
            case 10:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Redraws after an item changed in place; a null item does nothing.
     */
    private void refreshList(ContactItem item) {
        if (item != null && adapter != null) {
            // notifyDataSetChanged cannot aware of the adapter size changes if it has a filter.
            // So call applyFilter to refresh the view
            if (!TextUtils.isEmpty(adapter.getFilterText())) {
                adapter.applyFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void removeContact(ContactItem item) {
        if (adapter != null) {
            adapter.remove(item);
        }
    }

    private void applyContactUpdate(ContactItem updateItem) {
        // With notifications off, adding and sorting do not each redraw, and one redraw follows. A
        // non-empty filter is then re-run so the current query shows or hides the new item.
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.add(updateItem);
            adapter.sort();
            adapter.notifyDataSetChanged();

            // notifyDataSetChanged cannot aware of the adapter size changes if it has a filter.
            // So call applyFilter to refresh the view
            if (!TextUtils.isEmpty(adapter.getFilterText())) {
                adapter.applyFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putInt("invite_type", inviteType);
        outState.putBoolean("add_friends_view_added", addFriendsViewAdded);
        outState.putBoolean("business_dir_view_added", businessDirViewAdded);
        outState.putBoolean("invite_via_sms_view_added", inviteViaSmsViewAdded);
        outState.putBoolean("type_email_view_added", typeEmailViewAdded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_people_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchQuery = (EditText) view.findViewById(R.id.search_query);
        searchQuery.setHint(R.string.Search_or_type_email_to_invite);
        searchQuery.addTextChangedListener(this);
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // The SMS invite row exists only when inviteType is 5 and the device reports telephony;
        // otherwise it stays null and every later step skips it.
        if (inviteType == 5
                && ActivityUtils.hasTelephony(ApplicationDelegate.getContext())) {
            inviteViaSmsRow = inflater.inflate(R.layout.row_invite_via_sms, null);
        } else {
            inviteViaSmsRow = null;
        }
        addFriendsRow = inflater.inflate(R.layout.row_add_friends, null);
        // Select mode uses a checkbox variant of the email row, and browse mode a variant with an
        // invite button; onTextChanged looks up the matching control by id.
        if (isSelectMode()) {
            typeEmailRow = inflater.inflate(R.layout.row_type_email_selectable, null);
        } else {
            typeEmailRow = inflater.inflate(R.layout.row_type_email, null);
        }
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setRecyclerListener(new PeopleListFragment.RecycleListener(this));

        // Long-press menus are offered only when browsing, not while picking contacts.
        if (!isSelectMode()) {
            super.registerForContextMenu(listView);
        }

        // The email row is re-added here only when the saved flag says it was showing.
        // onTextChanged attaches its listener only when it first adds the row, so the listener
        // must also be set here.
        if (typeEmailViewAdded && typeEmailRow != null) {
            if (isSelectMode()) {
                typeEmailRow.findViewById(R.id.checkbox).setOnClickListener(new PeopleListFragment.InviteEmailClickListener(this));
            } else {
                typeEmailRow.findViewById(R.id.btn_invite).setOnClickListener(new PeopleListFragment.InviteButtonClickListener(this));
            }
            listView.addHeaderView(typeEmailRow);
        }
        // addFriendsRow is inflated just above, so this header is attached on every view creation
        // and its flag set to true, whatever was saved.
        if (addFriendsRow != null) {
            addFriendsRow.setOnClickListener(this);
            listView.addHeaderView(addFriendsRow);
            addFriendsViewAdded = true;
        }
        if (businessDirRow != null) {
            businessDirRow.setOnClickListener(this);
            listView.addHeaderView(businessDirRow);
            businessDirViewAdded = true;
        }
        if (inviteViaSmsRow != null) {
            inviteViaSmsRow.setOnClickListener(this);
            listView.addHeaderView(inviteViaSmsRow);
            inviteViaSmsViewAdded = true;
        }
        if (isSelectMode()) {
            // Multiple choice lets several rows be checked at once when picking.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        listView.setItemsCanFocus(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // If the model is not ready yet, LoadContactsTask fills the adapter when it finishes
        // instead.
        if (UserContactModel.getInstance().isReady()) {
            populateAdapter();
        }
        listView.setOnScrollListener(new PeopleListFragment.ScrollListener(this));

        // On a fresh view the source model's contacts are cleared before its pending emails are
        // matched; on recreation they are kept. Matching runs after populateAdapter, so names are
        // looked up in whatever the adapter holds at this point.
        ContactListModel contactListModel = ContactSourceFactory.forType(inviteType);
        if (savedInstanceState == null) {
            if (contactListModel != null) {
                contactListModel.clearContacts();
                selectInvitedItems(contactListModel);
            }
        } else {
            selectInvitedItems(contactListModel);
        }

        TextView tv = (TextView) view.findViewById(R.id.tv_contacts_tilte);
        if (tv != null) {
            // Uses the argument value, not the field: 0 gives the Add Contacts title, and anything
            // else gives More Contacts.
            if (getInviteType() == 0) {
                tv.setText(R.string.Add_Contacts);
            } else {
                tv.setText(R.string.More_Contacts);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_contacts, menu);
        if (listView != null) {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo =
                    (AdapterView.AdapterContextMenuInfo) menuInfo;
            // listView.getAdapter() counts header rows too. A header's item is null and fails the
            // instanceof test, so the title is set only for contact rows.
            if (adapterMenuInfo.position >= 0
                    && adapterMenuInfo.position < listView.getAdapter().getCount()) {
                Object item = listView.getAdapter().getItem(adapterMenuInfo.position);
                if (item instanceof ContactItem) {
                    ContactItem ci = (ContactItem) item;
                    menu.setHeaderTitle(ci.getTitle());
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ContactItem contactItem = null;
        if (listView != null && menuInfo.position >= 0 && menuInfo.position < listView.getAdapter().getCount()) {
            Object itemObject = listView.getAdapter().getItem(menuInfo.position);
            if (itemObject instanceof ContactItem) {
                contactItem = (ContactItem) itemObject;
            }
        }
        // A press on a header row leaves contactItem null, so neither action does anything there.
        switch (item.getItemId()) {
            case R.id.menu_open_profile:
                if (contactItem != null) {
                    openContactProfile(contactItem);
                }
                break;
            case R.id.menu_delete:
                if (contactItem != null) {
                    // Deletion goes through UserContactModel and happens only when the row wraps a
                    // board-level ContactItem; the adapter itself is not changed here.
                    Object cio = contactItem.getValue();
                    if (cio instanceof com.belrazo.binder.board.ContactItem) {
                        UserContactModel.getInstance().deleteContactRecord((com.belrazo.binder.board.ContactItem) cio);
                    }
                }
                break;
            default:
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Marks each adapter contact whose name matches one of the model's pending emails as selected
     * and adds it through addContactSilently. Emails with no match are not added, and the email
     * list is cleared either way. One adapter redraw and one model notification follow the loop.
     */
    private void selectInvitedItems(ContactListModel model) {
        if (model == null) {
            return;
        }

        if (model.getEmails().size() > 0) {
            Log.d("PeopleListFragment", "selectSelectedItems have inputEmails");
        }

        for (String name : model.getEmails()) {
            ContactItem contact = adapter.findByName(name);
            if (contact != null) {
                contact.setSelected(true);
                model.addContactSilently(contact);
            }
        }

        model.clearEmails();
        adapter.notifyDataSetChanged();
        model.notifyContactsAdded();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id across the action-bar button and the header rows; other ids are
        // ignored.
        int vid = v.getId();

        if (vid == R.id.btn_right_text) {
            closeActivity();
        } else if (vid == R.id.row_invite_via_sms) {
            // The stack activity is finished before the SMS is sent, and no SMS goes out when the
            // current meet has an empty id.
            ActivityUtils.finishStackActivity(getActivity());
            String meetId = MeetManager.getMeetModel().getMeetId();
            if (!TextUtils.isEmpty(meetId)) {
                SmsSender.sendSms(ApplicationDelegate.getContext(), meetId);
            }
        } else if (vid == R.id.row_add_friends) {
            // The keyboard is hidden before leaving the list so it does not stay open over the
            // next screen.
            UiUtils.hideKeyboard(ApplicationDelegate.getContext(), v);
            openFragment();
        } else if (vid == R.id.row_biz_directory) {
            UiUtils.hideKeyboard(ApplicationDelegate.getContext(), v);
            // The business directory is pushed with this fragment's arguments, so it receives the
            // same invite type.
            Fragment fragment = Fragment.instantiate(getActivity(), BizDirectoryFragment.class.getName());
            ActivityUtils.pushFragment(getActivity(), fragment, getArguments(), true);
        }
    }

    private void openFragment() {
        // Instantiates the class from getFragmentClass by name and pushes it with this fragment's
        // arguments; used both when the contact list is empty and from the add-friends row.
        Fragment fragment = Fragment.instantiate(ApplicationDelegate.getContext(), getFragmentClass().getName());
        ActivityUtils.pushFragment(getActivity(), fragment, getArguments(), true);
    }

    private void closeActivity() {
        ActivityUtils.finishStackActivity(getActivity());
    }

    @Override
    public ActionBarConfigurerEx createConfigurer(boolean animation) {
        return new PeopleListFragment.ActionBarConfigurer(this);
    }

    private void toggleContactSelection(ContactItem item) {
        // Flips the flag on the item object itself, so every holder of that object sees the
        // change, then redraws.
        if (adapter != null && item != null) {
            item.setSelected(!item.isSelected());
            adapter.notifyDataSetChanged();
        }
    }

    private static class ActionBarConfigurer implements ActionBarConfigurerEx {
        final PeopleListFragment fragment;

        ActionBarConfigurer(PeopleListFragment contactsFragment) {
            this.fragment = contactsFragment;
        }

        @Override
        public void configure(ActionBarView actionBarView) {
            actionBarView.setTitle(R.string.Contacts);
            actionBarView.clearActions();
            actionBarView.setLeftText(R.string.Close);
        }

    }

    static class ScrollListener implements AbsListView.OnScrollListener {
        private int scrollState;
        final PeopleListFragment fragment;

        ScrollListener(PeopleListFragment contactsFragment) {
            this.fragment = contactsFragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Avatars are hidden while the list moves and restored when it stops. Only the idle
            // case redraws: rows bound during a scroll pick up the hidden flag, and the idle
            // redraw rebinds the visible rows with it cleared.
            this.scrollState = scrollState;
            if (this.scrollState == SCROLL_STATE_IDLE) {
                fragment.adapter.setAvatarHidden(false);
                fragment.adapter.notifyDataSetChanged();
            } else {
                fragment.adapter.setAvatarHidden(true);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    static class RecycleListener implements AbsListView.RecyclerListener {
        final PeopleListFragment fragment;

        RecycleListener(PeopleListFragment contactsFragment) {
            this.fragment = contactsFragment;
        }

        @Override
        public void onMovedToScrapHeap(View view) {

        }

    }

    @Subscribe
    public void processEvent(Event event) {
        // Code 171 only redraws. Code 157 matters only in select mode and unselects the item
        // carried in the event if the adapter holds it. Other codes are ignored.
        switch (event.getCode()) {
            case 171:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 157:
                if (inviteType != 0) {
                    Object extra = event.getExtra();
                    if (extra instanceof ContactItem) {
                        ContactItem selectedItem = (ContactItem) extra;
                        if (adapter != null) {
                            int index = adapter.indexOf(selectedItem);
                            if (index != -1) {
                                // The flag is cleared on the object taken from the event, not on
                                // the adapter's entry at index.
                                selectedItem.setSelected(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With an empty query the navigation rows come back and the email row goes away. Any text
        // does the reverse and shows the text in the email row.
        if (listView != null) {
            if (TextUtils.isEmpty(s)) {
                if (addFriendsRow != null && !addFriendsViewAdded) {
                    listView.addHeaderView(addFriendsRow);
                    addFriendsViewAdded = true;
                }
                if (businessDirRow != null && !businessDirViewAdded) {
                    listView.addHeaderView(businessDirRow);
                    businessDirViewAdded = true;
                }
                if (inviteViaSmsRow != null && !inviteViaSmsViewAdded) {
                    listView.addHeaderView(inviteViaSmsRow);
                    inviteViaSmsViewAdded = true;
                }
                if (typeEmailRow != null && typeEmailViewAdded) {
                    listView.removeHeaderView(typeEmailRow);
                    typeEmailViewAdded = false;
                }
            } else {
                if (addFriendsViewAdded) {
                    listView.removeHeaderView(addFriendsRow);
                    addFriendsViewAdded = false;
                }
                if (businessDirViewAdded) {
                    listView.removeHeaderView(businessDirRow);
                    businessDirViewAdded = false;
                }
                if (inviteViaSmsViewAdded) {
                    listView.removeHeaderView(inviteViaSmsRow);
                    inviteViaSmsViewAdded = false;
                }
                // The row's control is enabled only when the whole text matches
                // Patterns.EMAIL_ADDRESS, so a bare name such as "bo" leaves it disabled. The text
                // is stored on the control's tag for the click listeners, and the checkbox is
                // unchecked again on every keystroke.
                if (typeEmailRow != null) {
                    ((TextView) typeEmailRow.findViewById(R.id.tv_title)).setText(s);
                    if (isSelectMode()) {
                        CheckBox cbx = (CheckBox) typeEmailRow.findViewById(R.id.checkbox);
                        cbx.setChecked(false);
                        cbx.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
                        cbx.setTag(s);
                        // The listener is attached only when the row is about to be added; a row
                        // already showing keeps the listener from its first addition or from
                        // onViewCreated.
                        if (!typeEmailViewAdded) {
                            cbx.setOnClickListener(new PeopleListFragment.InviteEmailClickListener(this));
                        }
                    } else {
                        Button button = (Button) typeEmailRow.findViewById(R.id.btn_invite);
                        button.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
                        button.setTag(s);
                        if (!typeEmailViewAdded) {
                            button.setOnClickListener(new PeopleListFragment.InviteButtonClickListener(this));
                        }
                    }

                    if (!typeEmailViewAdded) {
                        listView.addHeaderView(typeEmailRow);
                        typeEmailViewAdded = true;
                    }
                }
            }
        }
        // Filtering runs on every change, even before listView exists.
        if (adapter != null) {
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
        }
    }

    /**
     * Browse-mode path: the invite button passes the typed address to sendInvite.
     */
    static class InviteButtonClickListener implements View.OnClickListener {
        final PeopleListFragment fragment;

        InviteButtonClickListener(PeopleListFragment contactsFragment) {
            this.fragment = contactsFragment;
        }

        @Override
        public void onClick(View v) {
            fragment.sendInvite(v);
        }

    }

    /**
     * Pick-mode path: wraps the typed text in a new ContactItem, adds it to the invite model, then
     * clears the search box. Clearing re-enters onTextChanged with empty text, which restores the
     * navigation rows and removes the email row.
     */
    private void addInviteEmail(View v) {
        CharSequence email = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(email)) {
            ContactItem item = new ContactItem<String>();
            item.setValue(email.toString());
            ContactListModel model = ContactSourceFactory.forType(inviteType);
            if (model != null) {
                model.addContact(item);
            }
            searchQuery.setText("");
        }
    }

    /**
     * Browse-mode path: closes the stack activity and posts event 213 with the address string on
     * the shared bus; empty text does nothing.
     */
    private void sendInvite(View v) {
        CharSequence email = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(email)) {
            ActivityUtils.finishStackActivity(getActivity());
            Event event = new Event(213);
            event.setExtra(email.toString());
            SharedInstances.getSharedInstance().post(event);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    static class InviteEmailClickListener implements View.OnClickListener {
        final PeopleListFragment fragment;

        InviteEmailClickListener(PeopleListFragment contactsFragment) {
            this.fragment = contactsFragment;
        }

        @Override
        public void onClick(View v) {
            fragment.addInviteEmail(v);
        }

    }

    /**
     * Notifications are off so that clear, addAll and sort do not each redraw, and one notify
     * follows. A null list from the model leaves the current rows untouched.
     */
    final void populateAdapter() {
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            List contacts = UserContactModel.getInstance().getContactInfos();
            if (contacts != null) {
                adapter.clear();
                adapter.addAll(contacts);
                adapter.sort();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs only while the model is not ready; LoadContactsTask.onPostExecute dismisses the HUD
     * shown here. A second call before the task finishes starts another task.
     */
    public void fetchContacts() {
        if (!UserContactModel.getInstance().isReady()) {
            ProgressHud.show(getActivity());
            new LoadContactsTask(this).execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UiUtils.hideKeyboard(getActivity(), view);
        if (adapter != null) {
            // The parent's adapter includes header rows, whose items are not ContactItem, so
            // tapping a header does nothing here; headers have their own click listeners.
            Object itemObject = parent.getAdapter().getItem(position);
            if (itemObject instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) itemObject;
                if (isSelectMode()) {
                    onInviteItemClicked(contactItem);
                } else {
                    openContactProfile(contactItem);
                }
            }
        }
    }

    private void openContactProfile(ContactItem contact) {
        // The contact is stored on the model before the profile screen starts, so it is already in
        // place when that screen opens.
        UserContactModel.getInstance().setCurrentContact(contact);
        ActivityUtils.startStackActivityWithFragmentName(getActivity(),
                MXStackActivity.class, ContactInfoFragment.class.getName(), null);
    }

    private void onInviteItemClicked(ContactItem contactItem) {
        // Toggles first, then reads the new state to decide between adding the contact to the
        // invite model and removing it.
        toggleContactSelection(contactItem);
        ContactListModel contactListModel = ContactSourceFactory.forType(inviteType);
        if (contactListModel != null) {
            if (contactItem.isSelected()) {
                contactListModel.addContact(contactItem);
            } else {
                contactListModel.removeContact(contactItem);
            }
        }
    }

    private boolean isSelectMode() {
        return inviteType != 0;
    }
}
