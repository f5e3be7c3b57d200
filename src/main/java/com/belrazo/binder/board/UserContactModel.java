/*
 * Keeps a process-wide contact and board-member model on top of a ContactRepository obtained from
 * the SDK, and turns the repository's listener callbacks into SelectMessage events posted on the
 * shared bus. getInstance creates the singleton and, unless the application reports a logout, runs
 * initialize, which creates the contact-info list and the store and registers this object as the
 * store's listener; cleanup undoes both. Query methods read through the store and fall back to
 * empty lists, null or no-ops when it is absent. Wrappers in contactInfos are matched to
 * repository contacts by reference and guarded by contactLock, and the page callbacks are ignored
 * until setReady(true) has been called.
 */
package com.belrazo.binder.board;

import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class UserContactModel extends Observable implements BinderEventListener
{
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile UserContactModel instance;

    /**
     * Gate for the page callbacks addPage, removePage and restorePage; it changes only through
     * setReady, and cleanup resets it to false.
     */
    private boolean contactsReady;

    /**
     * Set by initialize and cleared by cleanup; ensureInitialized reads it to decide whether the
     * store still has to be built.
     */
    private volatile boolean ready;

    private ContactRepository store;

    private BoardUserProfile selectedItem;

    private com.belrazo.binder.contacts.ContactItem<?> currentContact;

    /**
     * Monitor for contactInfos in the lookup, selection and page callbacks; Java monitors are
     * reentrant, so addPage can call findContactInfo while it already holds this lock.
     */
    private Object contactLock = new Object();

    /**
     * Wrapper objects, one per repository contact seen so far; null before initialize and again
     * after cleanup.
     */
    private List<com.belrazo.binder.contacts.ContactItem<?>> contactInfos;

    private ContactItem pendingGroup;

    private UserContactModel()
    {
    }

    /**
     * Double-checked locking creates the single instance, then ensureInitialized runs on every
     * call outside the lock, so the first call after a cleanup rebuilds the store unless the app
     * is logged out.
     */
    public static UserContactModel getInstance()
    {
        if (null == instance) {
            synchronized (UserContactModel.class) {
                if (null == instance)
                    instance = new UserContactModel();
            }
        }
        instance.ensureInitialized();
        return instance;
    }

    /**
     * Replaces the store with a fresh repository from the SDK and registers this model for its
     * callbacks; only initialize calls it.
     */
    private void initStore()
    {
        store = ApplicationDelegate.getSdk().createContactRepository();
        store.setListener(this);
    }

    // creates contact infos for contacts that do not have one yet.
    public void addMissingContacts()
    {
        // Contacts come from the store, so before initialize or after cleanup this returns without
        // doing anything.
        List<ContactItem> items = getContacts();
        if (items == null)
            return;

        for (ContactItem item : items) {
            if (item == null)
                continue;

            // The match is by object reference, so a different object carrying the same address
            // still gets its own wrapper.
            com.belrazo.binder.contacts.ContactItem<?> ci = findContactInfo(item);
            if (null == ci) {
                createContactInfo(item);
            }
        }
    }

    public ContactRepository getStore()
    {
        return store;
    }

    public com.belrazo.binder.contacts.ContactItem<?> getCurrentContact()
    {
        return currentContact;
    }

    /**
     * Observers registered through java.util.Observable receive the new contact as the notify
     * argument; setChanged has to come first, otherwise notifyObservers does nothing.
     */
    public void setCurrentContact(com.belrazo.binder.contacts.ContactItem<?> ci)
    {
        currentContact = ci;
        super.setChanged();
        super.notifyObservers(ci);
    }

    public BoardUserProfile getSelectedItem()
    {
        return selectedItem;
    }

    /**
     * Same notification pattern as setCurrentContact, with the selected profile as the argument.
     */
    public void setSelectedItem(BoardUserProfile item)
    {
        selectedItem = item;
        super.setChanged();
        super.notifyObservers(selectedItem);
    }

    /**
     * ready is set before the store is created, so if initStore throws, the model stays marked
     * ready without a store and later calls return early; contactInfos is recreated, dropping any
     * earlier wrappers.
     */
    public void initialize()
    {
        if (ready) {
            Logger.logInfo("UIUserContactModel", "initialize(), already been initialized");
            return;
        }
        Logger.logInfo("UIUserContactModel", "initialize()");

        ready = true;

        contactInfos = new ArrayList<>();
        initStore();
    }

    /**
     * Releases the store and the wrapper list and clears both readiness flags, so the next
     * getInstance call can initialize again.
     */
    public void cleanup()
    {
        Logger.logInfo("UIUserContactModel", "cleanup()");

        currentContact = null;
        selectedItem = null;

        // cleanup store
        if (store != null) {
            store.cleanup();
            store = null;
        }

        if (contactInfos != null) {
            contactInfos.clear();
            contactInfos = null;
        }

        // Clearing contactsReady makes page callbacks that arrive after cleanup return at once
        // instead of touching the now-null list.
        setReady(false);

        ready = false;
    }

    /**
     * A null or empty email or a missing store makes this a no-op, and the store's return code is
     * discarded.
     */
    public void lookupEmailStatus(String email)
    {
        if (!TextUtils.isEmpty(email)) {
            if (store != null) {
                store.lookupEmailStatus(email);
            }
        }
    }

    /**
     * Adds the current user to the request: the user's email goes into emails if it is non-empty,
     * otherwise the server path goes into ids. A caller's non-null list is changed in place.
     * Throws when the model or its store has not been initialized.
     */
    public static int startChat(List<String> emails, List<String> ids,
            String message)
    {
        if (instance == null || instance.store == null) {
            throw new IllegalStateException("model not initialized");
        }
        String email = UserProfileModel.getInstance().getEmail();
        String userId = UserProfileModel.getInstance().getServerPath();
        if (!TextUtils.isEmpty(email)) {
            if (emails == null) {
                emails = new ArrayList<String>();
            }
            emails.add(email);
        } else if (!TextUtils.isEmpty(userId)) {
            if (ids == null) {
                ids = new ArrayList<String>();
            }
            ids.add(userId);
        }
        int rc;
        // The store is asked for existing members that match the lists after the current user has
        // been added to them.
        List<BoardItem> members = instance.store.findMembers(emails, ids);
        // If any member matches, the first one is announced through addBinderWithName with the
        // message as its label, and 10000 is returned without creating anything.
        if (members != null && !members.isEmpty()) {
            BoardItem b = members.get(0);
            instance.addBinderWithName(b, message);
            rc = 10000;
        } else {
            // With no match, the store's own result is returned, with null aliases and the message
            // as the last argument.
            rc = instance.store.addMembersToBoard(emails, ids, null, message);
        }
        return rc;
    }

    public BoardItem getMember(String param)
    {
        return (store == null) ? null : store.findMember(param);
    }

    /**
     * Returns a new list copied from the store's members, so callers may change it freely; it is
     * empty when there is no store.
     */
    public List<BoardItem> getAllMembers()
    {
        List<BoardItem> result;

        if (store == null) {
            result = new ArrayList<BoardItem>();
        } else {
            result = new ArrayList<BoardItem>();
            List<BoardItem> members = store.getMembers();
            for (BoardItem b : members) {
                result.add(b);
            }
        }

        return result;
    }

    /**
     * Keeps only non-null members that are not trial boards, not templates when templateFilter is
     * set, not on boardId when filterBoard is set, and whose access level is read-write or owner.
     * Example: with filterBoard true and boardId "b1", a writable member on board "b1" is skipped,
     * while the same member passes when filterBoard is false.
     */
    public List<BoardItem> getFilteredMembers(boolean templateFilter, boolean filterBoard,
            String boardId)
    {
        List<BoardItem> result;

        if (store == null) {
            result = new ArrayList<BoardItem>();
        } else {
            result = new ArrayList<BoardItem>();
            List<BoardItem> members = store.getMembers();
            for (BoardItem b : members) {

                if (b != null) {
                    if (b.isTrialBoard()) {
                        continue;
                    }

                    if (templateFilter && b.isTemplate()) {
                        continue;
                    }

                    // TextUtils.equals treats two nulls as equal, so a null boardId excludes
                    // members whose board id is also null.
                    if (filterBoard && TextUtils.equals(boardId, b.getBoardId())) {
                        continue;
                    }

                    BinderTypes.BoardAccessLevel acl = b.getAccessLevel();
                    boolean writable = acl == BinderTypes.BoardAccessLevel.BOARD_READ_WRITE
                            || acl == BinderTypes.BoardAccessLevel.BOARD_OWNER;
                    if (!writable) {
                        continue;
                    }
                    result.add(b);
                }
            }
        }

        return result;
    }

    /**
     * Linear scan over a copy of all members that returns the first whose email exactly equals the
     * argument, or null if none does.
     */
    public BoardItem findMemberByEmail(String email)
    {
        BoardItem result = null;
        List<BoardItem> members = getAllMembers();
        for (BoardItem b : members) {
            if (TextUtils.equals(email, b.getEmailId())) {
                result = b;
                break;
            }
        }

        return result;
    }

    /**
     * Unlike getAllMembers, the store's list is returned as it is and not copied.
     */
    public List<BoardItem> searchMembers(String param)
    {
        List<BoardItem> result;

        if (store == null) {
            result = new ArrayList<BoardItem>();
        } else {
            result = store.getMembersByGroup(param);
        }

        return result;
    }

    public void addMember(String email, String first, String last)
    {
        if (store != null) {
            store.addContact(email, first, last, null);
        }
    }

    /**
     * Delegates with a null group id, so an empty email or a missing store makes this a no-op as
     * well.
     */
    public void addMemberDirect(String email, String first, String last)
    {
        addMemberWithInfo(email, first, last, null);
    }

    public void addMemberWithInfo(String email, String first, String last, String groupId)
    {
        if (store != null) {
            if (!TextUtils.isEmpty(email)) {
                store.addContactWithNote(email, first, last, null, groupId);
            }
        }
    }

    /**
     * Returns true for any non-null list, whatever happens to the single addresses; each address
     * goes through the checks in addContactWithEmail.
     */
    public boolean addContacts(List<String> emails, String groupId)
    {
        if (emails == null)
            return false;

        for (String email : emails) {
            addContactWithEmail(email, groupId);
        }

        return true;
    }

    /**
     * Returns true when the address is non-empty and not yet a contact, even if the store is
     * missing and nothing is sent; otherwise false. Example: an address already among the contacts
     * gives false and sends nothing.
     */
    public boolean addContactWithEmail(String email, String groupId)
    {
        boolean result = false;
        if (!TextUtils.isEmpty(email)) {
            if (!hasContact(email)) {
                if (store != null) {
                    store.addContactWithNote(email, null, null, null, groupId);
                }
                result = true;
            }
        }

        return result;
    }

    public boolean hasContact(String email)
    {
        UserContactModel manager = UserContactModel.getInstance();
        List<ContactItem> contacts = manager.getContacts();
        if (contacts == null || contacts.isEmpty())
            return false;

        for (ContactItem other : contacts) {
            if (other == null)
                continue;

            if (!TextUtils.isEmpty(other.getAddress())) {
                if (TextUtils.equals(other.getAddress(), email))
                    return true;
            }
        }
        return false;
    }

    public List<ContactItem> getContacts()
    {
        List<ContactItem> result = (store == null) ? null : store.getContacts();
        return result;
    }

    /**
     * Keeps the active members whose rank is non-zero; with no store the result is an empty list.
     */
    public List<BoardItem> getMembersWithUnread()
    {
        List<BoardItem> result = new ArrayList<BoardItem>();
        if (store != null) {
            List<BoardItem> members = store.getActiveMembers();
            for (BoardItem b : members) {
                long rank = b.getRank();
                if (rank != 0)
                    result.add(b);
            }
        }
        return result;
    }

    public void deleteContactRecord(ContactItem item)
    {
        if (store != null) {
            store.deleteContactRecord(item);
        }
    }

    public List<com.belrazo.binder.contacts.ContactItem<?>> getContactInfos()
    {
        return contactInfos;
    }

    /**
     * Clears the selected flag on every wrapper under contactLock; contactInfos must be non-null,
     * so the model has to be initialized first.
     */
    public void clearSelections()
    {
        synchronized (contactLock) {
            int size = contactInfos.size();
            for (int i = 0; i < size; i++) {
                com.belrazo.binder.contacts.ContactItem<?> info = contactInfos.get(i);
                if (info != null) {
                    info.setSelected(false);
                }
            }
        }
    }

    /**
     * Wraps a repository contact, takes its address as alias, and picks an index letter from the
     * first character of the title: A to Z stays as that uppercase letter, a character in the CJK
     * range goes through pinyinInitial, anything else becomes "#". Example: a title starting with
     * "m" gets "M", one starting with "7" gets "#". An empty title makes substring throw. The list
     * is appended without taking contactLock; addPage holds the lock when it calls this.
     */
    private com.belrazo.binder.contacts.ContactItem<ContactItem> createContactInfo(ContactItem c)
    {
        Logger.logDebug("UIUserContactModel", "createContactInfo(), contact = " + c.getAddress());
        com.belrazo.binder.contacts.ContactItem<ContactItem> ci = new com.belrazo.binder.contacts.ContactItem<ContactItem>(c);
        ci.setAlias(c.getAddress());
        ci.setNodeType(3);

        String s = ci.getTitle().substring(0, 1).toUpperCase();
        if (s.matches("[A-Z]")) {
            ci.setIndexLetter(s.toUpperCase());
        } else if (s.matches("[\u4e00-\u9fa5]+")) {
            // split chinese into pinyin
            s = com.belrazo.binder.contacts.ContactItem.pinyinInitial(s);
            ci.setIndexLetter(s);
        } else {
            // show "#" index
            ci.setIndexLetter("#");
        }

        contactInfos.add(ci);
        return ci;
    }

    /**
     * Reference comparison under contactLock; returns null when no wrapper holds this exact
     * contact object.
     */
    private com.belrazo.binder.contacts.ContactItem<?> findContactInfo(ContactItem c)
    {
        com.belrazo.binder.contacts.ContactItem<?> result = null;

        synchronized (contactLock) {
            // find the corresponding contact-info
            int size = contactInfos.size();
            for (int i = 0; i < size; i++) {
                com.belrazo.binder.contacts.ContactItem<?> info = contactInfos.get(i);
                if (info == null)
                    continue;

                if (c == info.getValue()) {
                    result = info;
                    break;
                }
            }
        }

        return result;
    }

    /*******************************************************************************
     * BinderEventListener
     ******************************************************************************/

    public void addPage(ContactItem c)
    {
        // Page callbacks are dropped until setReady(true); after that the contact's wrapper is
        // found or created and posted with code 4 while contactLock is held.
        if (!contactsReady) {
            return;
        }

        synchronized (contactLock) {
            com.belrazo.binder.contacts.ContactItem<?> ci = findContactInfo(c);
            if (ci == null)
                ci = createContactInfo(c);
            SelectMessage msg = new SelectMessage(4);
            msg.setItem(ci);
            SharedInstances.getSharedInstance().post(msg);
        }
    }

    /**
     * For the matching wrapper, the index letter is recalculated with the same rules as
     * createContactInfo and the wrapper stays in the list; whatever found holds after the scan is
     * posted with code 5.
     */
    public void removePage(ContactItem c)
    {
        if (!contactsReady) {
            return;
        }

        synchronized (contactLock) {
            // find the corresponding contact-info
            int size = contactInfos.size();
            com.belrazo.binder.contacts.ContactItem<?> found = null;
            for (int i = 0; i < size; i++) {
                found = contactInfos.get(i);
                if (found == null)
                    continue;

                if (found.getValue() == c) {
                    // re-calculate the index letter
                    String s = found.getTitle().substring(0, 1).toUpperCase();
                    if (s.matches("[A-Z]")) {
                        found.setIndexLetter(s.toUpperCase());
                    } else if (s.matches("[\u4e00-\u9fa5]+")) {
                        // split chinese into pinyin
                        s = com.belrazo.binder.contacts.ContactItem.pinyinInitial(s);
                        found.setIndexLetter(s);
                    } else {
                        // show "#" index
                        found.setIndexLetter("#");
                    }
                    break;
                }
            }

            SelectMessage msg = new SelectMessage(5);
            msg.setItem(found);
            SharedInstances.getSharedInstance().post(msg);
        }
    }

    /**
     * The matching wrapper is taken out of contactInfos and posted with code 6; the loop breaks
     * right after the removal, so the shortened list is never indexed with the old size.
     */
    public void restorePage(ContactItem c)
    {
        if (!contactsReady) {
            return;
        }

        synchronized (contactLock) {
            // find the corresponding contact-info
            int size = contactInfos.size();
            com.belrazo.binder.contacts.ContactItem<?> found = null;
            for (int i = 0; i < size; i++) {
                // A miss leaves found as null, and null is posted.
                found = contactInfos.get(i);
                if (found == null)
                    continue;

                if (found.getValue() == c) {
                    contactInfos.remove(found);
                    break;
                }
            }
            // After a full scan with no match, found still holds the last entry inspected; this
            // reset keeps that unrelated entry from being reported.
            if (found != null && found.getValue() != c)
                found = null;

            SelectMessage msg = new SelectMessage(6);
            msg.setItem(found);
            SharedInstances.getSharedInstance().post(msg);
        }
    }

    @Override
    public void open()
    {
    }

    /**
     * Posts the pending group with code 11 and then clears it, so a later callback cannot report
     * the same group again.
     */
    @Override
    public void close()
    {
        SelectMessage msg = new SelectMessage(11);
        msg.setItem(pendingGroup);
        SharedInstances.getSharedInstance().post(msg);
        pendingGroup = null;
    }

    /**
     * Same pattern as close, with code 12, the action as index and the error text attached before
     * pendingGroup is cleared.
     */
    public void deleteGroup(int action, String error)
    {
        SelectMessage msg = new SelectMessage(12);
        msg.setItem(pendingGroup);
        msg.setIndex(action);
        msg.setText(error);
        SharedInstances.getSharedInstance().post(msg);
        pendingGroup = null;
    }

    /**
     * Each board callback from here on posts one SelectMessage that carries the item, with a
     * separate code for each callback.
     */
    @Override
    public void deleteBinder(BoardItem item)
    {
        SelectMessage msg = new SelectMessage(2);
        msg.setItem(item);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void addBinder(BoardItem item)
    {
        SelectMessage msg = new SelectMessage(0);
        msg.setItem(item);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void updateBinder(BoardItem item)
    {
        SelectMessage msg = new SelectMessage(1);
        msg.setItem(item);
        SharedInstances.getSharedInstance().post(msg);
    }

    public void removeBinder(BoardItem item)
    {
        SelectMessage msg = new SelectMessage(3);
        msg.setItem(item);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void deletePage(ContactItem item)
    {

    }

    @Override
    public void updatePage(ContactItem item)
    {
        SelectMessage msg = new SelectMessage(10);
        msg.setItem(item);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void archivePage(ContactItem item)
    {

    }

    /**
     * The text and the status travel together as a two-element Object array in the message item.
     */
    @Override
    public void sendText(String text, BinderTypes.EmailContactStatus status)
    {
        SelectMessage msg = new SelectMessage(13);
        msg.setItem(new Object[] {
                text,
                status
        });
        SharedInstances.getSharedInstance().post(msg);
    }

    /**
     * The status string becomes the message item and the numeric status its index.
     */
    @Override
    public void sendMessage(String apiStatus, int status, BinderTypes.EmailContactStatus type)
    {
        SelectMessage msg = new SelectMessage(14);
        msg.setItem((Object) apiStatus);
        msg.setIndex(status);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void archiveBinder(BoardItem item)
    {
        SelectMessage msg = new SelectMessage(15);
        msg.setItem(item);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void updateGroup(int status, String errorMsg)
    {

    }

    @Override
    public void leaveGroup(int status, String errorMsg)
    {

    }

    @Override
    public void joinGroup(int status, String errorMsg)
    {

    }

    /**
     * This overload is the listener callback, not the contact-adding method with three strings; it
     * only posts code 16.
     */
    @Override
    public void addMember(ResourceItem item)
    {
        SelectMessage msg = new SelectMessage(16);
        msg.setItem(item);
        SharedInstances.getSharedInstance().post(msg);

    }

    @Override
    public void addMemberWithRole(ResourceItem item, int status, String errorMsg)
    {
        SelectMessage msg = new SelectMessage(17);
        msg.setItem(item);
        msg.setIndex(status);
        msg.setText(errorMsg);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void removeMember(ResourceItem item)
    {
        SelectMessage msg = new SelectMessage(18);
        msg.setItem(item);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void removeMemberWithRole(ResourceItem item, int status, String msg)
    {
        SelectMessage d = new SelectMessage(19);
        d.setItem(item);
        d.setIndex(status);
        d.setText(msg);
        SharedInstances.getSharedInstance().post(d);
    }

    @Override
    public void addBinderWithName(BoardItem item, String name)
    {
        SelectMessage msg = new SelectMessage(20);
        msg.setItem(item);
        msg.setLabel(name);
        SharedInstances.getSharedInstance().post(msg);
    }

    /**
     * Unlike addPage, this path has no contactsReady check and no outer lock: findContactInfo
     * locks on its own, while createContactInfo appends without the lock.
     */
    @Override
    public void addPageWithName(ContactItem item, String name)
    {
        com.belrazo.binder.contacts.ContactItem<?> ci = findContactInfo(item);
        if (ci == null)
            ci = createContactInfo(item);

        SelectMessage msg = new SelectMessage(7);
        msg.setItem(ci);
        msg.setLabel(name);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void leaveGroupWithNote(int status, String errorMsg, String apiStatus)
    {
        SelectMessage msg = new SelectMessage(8);
        msg.setIndex(status);
        msg.setText(errorMsg);
        msg.setLabel(apiStatus);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void joinGroupWithNote(int status, String errorMsg, String apiStatus)
    {
        SelectMessage msg = new SelectMessage(21);
        msg.setIndex(status);
        msg.setText(errorMsg);
        msg.setLabel(apiStatus);
        SharedInstances.getSharedInstance().post(msg);
    }

    /**
     * Reports contactsReady, not the flag set by initialize; the two are set independently.
     */
    public boolean isReady()
    {
        return contactsReady;
    }

    public void setReady(boolean ready)
    {
        this.contactsReady = ready;
    }

    /**
     * Lazy initialization is skipped while ApplicationDelegate reports a logout, so getInstance
     * then returns a model with no store.
     */
    private void ensureInitialized()
    {
        if (!ready && !ApplicationDelegate.isLoggedOut()) {
            Logger.logInfo("UIUserContactModel", "Not initialized");
            initialize();
        }
    }
}
