/*
 * Lists the user's recent contacts as a tree of group nodes, filtered by the search box, either
 * for browsing or, when an invite type is passed in, for picking invitees. loadContacts builds
 * leaf items and nests them under groups keyed by display name and display email. Tapping a group
 * saves the adapter's state, shows the group's children and pushes its name onto titleStack;
 * goBack undoes one level or leaves the screen. In invite mode a tap toggles a leaf and mirrors it
 * into the list model that ContactSourceFactory picks for the type, and bus event 157 clears the
 * check of an invitee removed elsewhere.
 */
package com.belrazo.binder.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.board.ContactRepository;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.member.ContactInfoFragment;
import com.belrazo.binder.member.InviteMemberController;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BizDirectoryFragment extends BaseListFragment implements TextWatcher,
        View.OnClickListener,
        ActionBarConfigurerProvider {

    private ContactsAdapter adapter;

    /**
     * Cached from the invite_type argument in onAttach: 0 means plain browsing, and any other
     * value selects invite mode and a contact list.
     */
    private int inviteType;

    /**
     * Set by BizDirectoryActionBarHandler when the bar is configured and null until then; the
     * title stack is only changed while it is set.
     */
    ActionBarView actionBar;

    /**
     * Titles of the open levels, with the root title at the bottom; a title is pushed when a group
     * opens, popped by goBack, and read by the action bar handler.
     */
    Stack<String> titleStack = new Stack<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ContactsAdapter(ApplicationDelegate.getContext());
        // Checkboxes appear only in invite mode; inviteType is already set here because onAttach
        // runs before onCreate.
        adapter.setShowCheckbox(isInviteMode());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        super.setListAdapter(adapter);

        ((EditText) view.findViewById(R.id.search_query)).addTextChangedListener(this);

        // The tree is filled after the adapter has been set on the list, so it is built each time
        // the view is created.
        loadContacts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_biz_directory, container, false);
        return this.rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_left_text) {
            goBack();
        } else if (viewId == R.id.btn_right_text) {
            InviteMemberController.getInstance().performAction(getActivity(), getInviteType());
        }
    }

    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {
        // Events arrive through the shared bus only while the fragment is registered, between
        // onAttach and onDetach.
        switch (event.getCode()) {
        // avatar removed from the invitee list
        case 157:
            // The check flag is cleared only when the adapter currently holds the removed item.
            if (inviteType != 0) {
                Object tag = event.getExtra();
                if (tag instanceof ContactItem) {
                    @SuppressWarnings("unchecked")
                    ContactItem<Object> contactItem = (ContactItem) tag;
                    if (adapter != null && adapter.indexOf(contactItem) != -1) {
                        contactItem.setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;

        // Event 171 carries no item; the rows are simply redrawn from their current state.
        case 171:
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        inviteType = getInviteType();

        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter != null) {
            // The item is read through the ListView's own adapter at the clicked position, and
            // anything that is not a ContactItem is ignored.
            Object value = l.getAdapter().getItem(position);
            if (value instanceof ContactItem) {
                @SuppressWarnings("unchecked")
                ContactItem<Object> contactItem = (ContactItem<Object>) value;
                // node type 5 is a group
                if (contactItem.getNodeType() == 5) {
                    // The group's name goes on the title stack only while the action bar is set,
                    // which matches goBack reading the stack only in that case.
                    if (actionBar != null) {
                        titleStack.push(contactItem.getDisplayName());
                        actionBar.setTitle(contactItem.getDisplayName());
                    }
                    openGroup(contactItem);
                } else {
                    if (isInviteMode()) {
                        selectContact(contactItem);
                    } else {
                        openMemberDetail(contactItem);
                    }
                }
            }
        }
    }

    private void openGroup(ContactItem<?> contactItem) {
        // Saving the current items first lets closeGroup restore this level with popState; the
        // children then replace the list and are sorted.
        adapter.pushState();

        adapter.clear();
        adapter.addAll(contactItem.getChildren());
        adapter.sort();
    }

    private void closeGroup() {
        adapter.popState();
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean includeSystemItem) {
        return new BizDirectoryActionBarHandler(this);
    }

    final boolean isInviteMode() {
        return inviteType != 0;
    }

    private void loadContacts() {
        ContactRepository contactRepository = UserContactModel.getInstance().getStore();
        if (contactRepository != null) {
            List<com.belrazo.binder.board.ContactItem> contacts = contactRepository.getRecentContacts();
            if (contacts != null && !contacts.isEmpty()) {

                // Null when the invite type is 0 or unknown to ContactSourceFactory, in which case
                // no contact starts out selected.
                ContactListModel selectedContactListModel = ContactSourceFactory
                        .forType(inviteType);
                List<ContactItem<com.belrazo.binder.board.ContactItem>> children = new ArrayList<>();
                for (com.belrazo.binder.board.ContactItem contact : contacts) {
                    if (contact != null) {
                        ContactItem<com.belrazo.binder.board.ContactItem> contactItem = new ContactItem<>(
                                contact);
                        // The address becomes the alias, so getAliasOrName and sameAs compare
                        // these items by address.
                        contactItem.setAlias(contact.getAddress());
                        // Node type 4 marks a leaf; only type 5 nodes get a children list.
                        contactItem.setNodeType(4);
                        contactItem.setIndexLetter(indexLetter(contactItem.getTitle()));

                        if (selectedContactListModel != null) {
                            ContactItem<?> selectedContactItem = selectedContactListModel
                                    .findContactByEmail(contact.getAddress());
                            // A contact already in the invite list starts out checked, and the
                            // list's old entry is swapped for this new item, so later toggles and
                            // removals act on the object the list now holds.
                            if (selectedContactItem != null) {
                                contactItem.setSelected(true);
                                selectedContactListModel.removeContact(selectedContactItem);
                                selectedContactListModel.addContact(contactItem);
                            }
                        }

                        addContactToGroup(contact, contactItem, children);
                    }
                }
                // Only the top level goes into the adapter; nested leaves are reached through
                // their groups' children.
                adapter.addAll(children);
                adapter.sort();
            }
        }
    }

    private void addContactToGroup(com.belrazo.binder.board.ContactItem contact,
            ContactItem<com.belrazo.binder.board.ContactItem> contactItem,
            List<ContactItem<com.belrazo.binder.board.ContactItem>> children) {
        // Places the leaf at the deepest level its fields allow. For example, name "Ann" with
        // email "Sales" gives top, then group "Ann", then group "Sales", then the leaf. An empty
        // name with email "Sales" gives top, then group "Sales", then the leaf. When both are
        // empty the leaf stays at the top. Reassigning children only changes which list this call
        // adds to.
        if (!TextUtils.isEmpty(contact.getDisplayName())) {
            children = getOrCreateNameGroup(contact, children);
            if (!TextUtils.isEmpty(contact.getDisplayEmail())) {
                children = getOrCreateTitleGroup(contact, children);
            }
        } else {
            if (!TextUtils.isEmpty(contact.getDisplayEmail())) {
                children = getOrCreateTitleGroup(contact, children);
            }
        }
        children.add(contactItem);
    }

    private List<ContactItem<com.belrazo.binder.board.ContactItem>> getOrCreateTitleGroup(
            com.belrazo.binder.board.ContactItem contact,
            List<ContactItem<com.belrazo.binder.board.ContactItem>> children) {
        ContactItem<com.belrazo.binder.board.ContactItem> contactItem = findTitleGroup(
                contact.getDisplayEmail(), children);
        // A group is created once per distinct text at a level and reused for every later contact
        // with the same text.
        if (contactItem == null) {
            contactItem = new ContactItem<>();
            contactItem.setNodeType(5);
            contactItem.setDisplayName(contact.getDisplayEmail());
            contactItem.setIndexLetter(indexLetter(contact.getDisplayEmail()));
            children.add(contactItem);
        }
        return contactItem.getChildren();
    }

    private ContactItem<com.belrazo.binder.board.ContactItem> findTitleGroup(String title,
            List<ContactItem<com.belrazo.binder.board.ContactItem>> children) {
        for (ContactItem<com.belrazo.binder.board.ContactItem> contactItem : children) {
            // This matches any type 5 node with the same display name, so an email group and a
            // name group with equal text at one level are the same group.
            if (contactItem.getNodeType() == 5
                    && contactItem.getDisplayName().equals(title)) {
                return contactItem;
            }
        }
        return null;
    }

    private List<ContactItem<com.belrazo.binder.board.ContactItem>> getOrCreateNameGroup(
            com.belrazo.binder.board.ContactItem contact,
            List<ContactItem<com.belrazo.binder.board.ContactItem>> children) {
        ContactItem<com.belrazo.binder.board.ContactItem> contactItem = findNameGroup(
                contact.getDisplayName(), children);
        if (contactItem == null) {
            contactItem = new ContactItem<>();
            contactItem.setNodeType(5);
            contactItem.setDisplayName(contact.getDisplayName());
            contactItem.setIndexLetter(indexLetter(contact.getDisplayName()));
            children.add(contactItem);
        }
        return contactItem.getChildren();
    }

    private ContactItem<com.belrazo.binder.board.ContactItem> findNameGroup(String name,
            List<ContactItem<com.belrazo.binder.board.ContactItem>> children) {
        for (ContactItem<com.belrazo.binder.board.ContactItem> contactItem : children) {
            // This is the same test as in findTitleGroup, so name groups and email groups share
            // one set of names per level.
            if (contactItem.getNodeType() == 5
                    && contactItem.getDisplayName().equals(name)) {
                return contactItem;
            }
        }
        return null;
    }

    private void goBack() {
        // With no saved adapter state the root level is showing, so back leaves the screen;
        // otherwise it closes one group level.
        if (adapter == null || adapter.isStackEmpty()) {
            ActivityUtils.popFragment(getActivity());
        } else {
            // Popping the open group's title leaves the parent's title on top, and that becomes
            // the bar title.
            if (actionBar != null && !titleStack.isEmpty()) {
                titleStack.pop();
                String title = titleStack.peek();
                actionBar.setTitle(title);
            }
            closeGroup();
        }
    }

    private void toggleSelection(ContactItem<?> contactItem) {
        if (adapter != null) {
            if (contactItem != null) {
                contactItem.setSelected(!contactItem.isSelected());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void openMemberDetail(ContactItem<?> contactItem) {
        UserContactModel.getInstance().setCurrentContact(contactItem);
        ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
                ContactInfoFragment.class.getName(), null);
    }

    final int getInviteType() {
        // Reads the argument on each call; missing arguments or a missing key give 0, which means
        // plain browsing.
        return getArguments() != null ? getArguments().getInt("invite_type", 0) : 0;
    }

    private void selectContact(ContactItem<?> contactItem) {
        // The flag is flipped first, so its new value decides whether the item is added to or
        // removed from the invite list.
        toggleSelection(contactItem);

        ContactListModel contactListModel = ContactSourceFactory.forType(getInviteType());
        if (contactListModel != null) {
            if (contactItem.isSelected()) {
                contactListModel.addContact(contactItem);
            } else {
                contactListModel.removeContact(contactItem);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // Each keystroke sets the new query and reapplies the filter to the adapter's items.
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private String indexLetter(String title) {
        // Examples: "alice" gives "A" and "3M" gives "#". A first character matched by the Chinese
        // range goes to its pinyin initial through ContactItem.pinyinInitial, and an empty title
        // gives "#".
        if (TextUtils.isEmpty(title)) {
            return "#";
        } else {
            String indexLetter = title.substring(0, 1).toUpperCase();
            if (indexLetter.matches("[A-Z]")) {
                indexLetter = indexLetter.toUpperCase();
            } else if (indexLetter.matches("[\u4e00-\u9fa5]+")) {
                indexLetter = ContactItem.pinyinInitial(indexLetter);
            } else {
                indexLetter = "#";
            }
            return indexLetter;
        }
    }

}
