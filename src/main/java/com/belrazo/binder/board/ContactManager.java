/*
 * Keeps the current user's boards and contacts in memory and reports server results to a UI
 * listener. setListener rebuilds both maps from the cached user info. onKeyState then applies
 * pushed changes, adding, updating or removing entries and telling the listener. Outgoing requests
 * pass this object as the callback together with a tag, either a String, a List, a ContactItem or
 * a HashMap with a "type" key. onResponse picks its branch from that tag, so a request and its
 * result handling must agree on the tag. Email lookup answers are cached in two lists so repeated
 * lookups can be answered without a request.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.UserRole;
import com.belrazo.media.Messages.BoardSession;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.ContactRecord;
import com.belrazo.media.Messages.Group;
import com.belrazo.media.Messages.GroupUser;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.SessionState;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relies on the inherited binderContext, currentUser and pictureProvider fields. It is also the
 * callback object for the requests it sends, so the data manager and content manager call back
 * into onResponse and onRemoved here.
 */
public class ContactManager extends ContactRepository
{
    private static final TagLogger LOG4 = TagLogger.forClass(ContactManager.class);

    /**
     * Keyed by the user board sequence (UserBoardItem.getSequence()), not the board id, so a
     * pushed item with a known sequence updates the stored entry instead of adding a second one.
     * Lookups by board id must scan the values.
     */
    ConcurrentHashMap<Long, BoardItem> boards = new ConcurrentHashMap<Long, BoardItem>();
    /**
     * Keyed by the contact record sequence. onAddContactResult finds the newly created contact by
     * this key once a push has stored it.
     */
    ConcurrentHashMap<Long, ContactItem> contacts = new ConcurrentHashMap<Long, ContactItem>();

    /**
     * This is declared as Object but holds a String, so the tag.equals(DELETE_CONTACT_TYPE) check
     * in onResponse matches the "type" entry that deleteContactRecord stores.
     */
    private static final Object DELETE_CONTACT_TYPE = "DELETECONTACT";

    /**
     * Holds a UiListenerForwarder around the caller's listener. It stays null until setListener
     * gets a non-null listener, which is why every notification checks it first.
     */
    BinderEventListener listener;

    /**
     * Filled only by successful EMAIL_LOOKUP responses and read by lookupEmailStatus. Entries are
     * added but not removed in this class, and contains() scans the whole list.
     */
    private List<String> registeredEmails = new ArrayList<String>();
    /**
     * Filled only when an EMAIL_LOOKUP answers with code 400. A 404 answer does not add the email
     * here.
     */
    private List<String> unregisteredEmails = new ArrayList<String>();

    /**
     * The session goes to ContactRepository, which supplies the binderContext used by every
     * request method below.
     */
    public ContactManager(BinderSession session) {
        super(session);
    }

    @Override
    public void setListener(BinderEventListener listener) {
        // After these two lines pictureProvider points at this manager, and getRecentContacts
        // later hands it to each ContactItem as its URL resolver.
        super.bindPictureProvider(null);
        this.pictureProvider = this;
        if (listener != null) {
            this.listener = new UiListenerForwarder(listener);
        }
        // Clearing before loadInitialData ensures entries from an earlier user info do not survive
        // the reload.
        boards.clear();
        contacts.clear();
        loadInitialData();
    }

    /**
     * Non-meeting boards are always visible. A meeting starts visible only when it has a session
     * item and its first session is not in SESSION_ENDED. The current user's own entry in the
     * board user list then narrows this. Ownership is read from that entry's permission, while the
     * member and invited cases read the role on the user board item. If the current user has no
     * entry, the meeting stays visible.
     */
    private boolean isMemberVisible(UserBoardItem conversation) {
        boolean result = false;
        if (conversation.getBinder().isMeeting()) {
            if (conversation.getBinder().getSessionItemCount() != 0
                    && (conversation.getBinder().getSessionItemCount() <= 0
                    || !conversation.getBinder().getSessionItem(0).isDeleted())
                    && conversation.getBinder().getSessionItem(0).getSession().getState() != SessionState.SESSION_ENDED) {
                result = true;
                //get user permission from conversation board
                if (conversation.getBinder().getUserCount() > 0) {
                    for (BoardUser u: conversation.getBinder().getUserList()) {
                        if (!u.isDeleted() && binderContext.getCurrentUserId().equals(u.getUser().getId())) {
                            if (u.getPermission() == AccessType.BOARD_OWNER) {
                                // An owner sees the meeting only while it is running. A scheduled
                                // meeting that has not started is hidden from the owner.
                                if (conversation.getBinder().getSessionItem(0).getSession().getState() != SessionState.SESSION_STARTED) {
                                    result = false;
                                }
                            }
                            else if (conversation.getRole() == UserRole.BOARD_MEMBER) {
                                if (conversation.getBinder().getSessionItem(0).getSession().getState() != SessionState.SESSION_STARTED) {
                                    result = false;
                                }
                            } else if (conversation.getRole() == UserRole.BOARD_INVITED){
                                // An invited user sees a meeting while it runs or until its
                                // scheduled time passes. For example, scheduled at 10:00 and not
                                // started, it is visible at 09:50 and hidden at 10:01.
                                BoardSession session = conversation.getBinder().getSessionItem(0);
                                long sessionStartTime = session.getScheduledTime();
                                long curTime = System.currentTimeMillis();
                                result = (session.getState() == SessionState.SESSION_STARTED
                                        || curTime < sessionStartTime);
                            }
                            // Only the first non-deleted entry that matches the current user id
                            // decides the result. Later duplicates are ignored.
                            break;
                        }
                    }
                }
            }
        }
        else {
            result = true;
        }
        return result;
    }

    /**
     * Does nothing unless currentUser and its previous user info exist, leaving both maps empty.
     * Archived items, items without a binder and items with a deleted binder are skipped. Only
     * BOARD_MEMBER and BOARD_INVITED roles are kept. Two items with the same sequence overwrite
     * each other and the last one wins.
     */
    private void loadInitialData() {
        if(currentUser != null && currentUser.getPreviousUserInfo() != null) {
            //load boards
            if (currentUser.getPreviousUserInfo().getBoardCount() > 0) {
                for (UserBoardItem conversation : currentUser.getPreviousUserInfo().getBoardList()) {

                    if (conversation.isArchived()) {
                        continue;
                    }

                    if (!conversation.hasBinder() || conversation.getBinder().isDeleted()) {
                        continue;
                    }

                    // Short-circuit: non-meeting boards never call isMemberVisible. Meetings must
                    // pass it.
                    if (!conversation.getBinder().isMeeting() || isMemberVisible(conversation)) {
                        if ((conversation.getRole() == UserRole.BOARD_MEMBER || conversation.getRole() == UserRole.BOARD_INVITED)) {
                            BoardItem board = new BoardItem(binderContext);
                            board.setAvatarLoader(this);
                            board.setBoard(conversation);
                            boards.put(conversation.getSequence(), board);
                        }
                    }
                }
            }
            //load contacts
            if (currentUser.getPreviousUserInfo().getContactCount() > 0) {
                // Deleted records are left out. A record with a sequence already seen replaces the
                // earlier item.
                for (ContactRecord c : currentUser.getPreviousUserInfo().getContactList()) {
                    if (!c.isDeleted()) {
                        ContactItem contact = new ContactItem(binderContext);
                        contact.setUrlResolver(this);
                        contact.setContact(c);
                        contacts.put(c.getSequence(), contact);
                    }
                }
            }
        }
    }

    @Override
    public void cleanup() {
        // The content manager listener is removed before the superclass cleanup runs. Detaching
        // the delegate keeps the forwarder object in place, so later callbacks still pass the
        // listener null checks but reach no UI listener.
        binderContext.getContentManager().removeListener(this);
        if (listener!=null){
            ((UiListenerForwarder)listener).setDelegate((BinderEventListener)null);
        }
        super.cleanup();
    }

    @Override
    public List<ContactItem> getContacts() {
        // Returns a new list on each call, so callers can change it freely. Its order follows
        // ConcurrentHashMap iteration, not insertion or sequence.
        List<ContactItem> list = new ArrayList<ContactItem>();
        for (ContactItem item : contacts.values()) {
            list.add(item);
        }
        return list;
    }

    @Override
    public List<BoardItem> getMembersByGroup(String groupID) {
        Vector<BoardItem> list = new Vector<BoardItem>();
        if (!StringUtils2.isBlank(groupID)) {
            for (Enumeration<BoardItem> e = boards.elements(); e.hasMoreElements();) {
                BoardItem board = e.nextElement();
                UserBoardItem conversation = board.getBoard();
                if (conversation != null && !conversation.isArchived()
                        && conversation.getBinder().isMeeting() == false && !board.isTemplate()) {
                    List<BoardUserProfile> members = board.getMembers();
                    if (members != null) {
                        for (BoardUserProfile member : members) {
                            if (SyncMerger.equalsNullSafe(member.getUserId(), groupID)) {
                                list.add(board);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void onKeyState(String source, SerializableMessage data) {
        if ((data == null) || !data.hasUser()) {
            return;
        }
        UserInfo2 userInfo = data.getUser();
        if (userInfo.getBoardCount() != 0&&currentUser!=null&&currentUser.getPreviousUserInfo()!=null) {
            List<UserBoardItem> conversationList = userInfo.getBoardList();
            for (UserBoardItem conversation : conversationList) {

                long boardId = conversation.getSequence();
                BoardItem board = boards.get(boardId);

                //Add board
                if(board == null){
                    // Unknown boards go through the same filters as loadInitialData, except that a
                    // deleted binder is checked only when a binder is present.
                    if (conversation.isArchived()) {
                        continue;
                    }

                    if (conversation.hasBinder() && conversation.getBinder().isDeleted()) {
                        continue;
                    }

                    if (!conversation.getBinder().isMeeting() || isMemberVisible(conversation)) {
                        if ((conversation.getRole() == UserRole.BOARD_MEMBER || conversation.getRole() == UserRole.BOARD_INVITED)) {
                            BoardItem newBoard = new BoardItem(binderContext);
                            newBoard.setAvatarLoader(this);
                            newBoard.setBoard(conversation);

                            // Stored before the validity check, so a board that is hidden for now
                            // is still tracked and later pushes take the update path below.
                            this.boards.put(boardId, newBoard);
                            if (isBoardValid(newBoard)) {
                                if (listener != null) {
                                    listener.addBinder(newBoard);
                                }
                            }

                            // A new board that already has feeds gets updateBinder right after
                            // addBinder, so the listener can see two calls for one board.
                            if (conversation.getBinder().getFeedCount() > 0) {
                                if (listener != null) {
                                    listener.updateBinder(newBoard);
                                }
                            }
                        }
                    }

                    // New boards skip the archive and update steps for this push.
                    continue;
                }

                //Archive board
                if(conversation.isArchived() && board.getBoard()!=null){
                    if(listener!=null){
                        listener.deleteBinder(board);
                    }
                    boards.remove(boardId);
                    continue;
                }

                //Update board
                boolean hasNewFeed = false;
                // Compares the first feed's sequence before setBoard replaces the stored item. For
                // example, stored 41 and incoming 42 gives true, equal sequences give false, and a
                // stored board without feeds gives true whenever the incoming one has any.
                if (conversation.getBinder().getFeedCount() > 0) {
                    ObjectFeed newFeed = conversation.getBinder().getFeed(0);
                    ObjectFeed oldFeed = null;
                    if (board.getBoard().getBinder().getFeedCount() > 0) {
                        oldFeed = board.getBoard().getBinder().getFeed(0);
                    }
                    hasNewFeed = (oldFeed == null ? true : ((newFeed.getSequence() != oldFeed.getSequence()) ? true : false));
                }

                // Read before setBoard so a change in isReady can be seen. When it changes,
                // archiveBinder is sent before updateBinder.
                boolean oldBoardStatus = board.isReady();
                board.setBoard(conversation);
                long lCurTime = System.currentTimeMillis();
                // A trial board is dropped when it is no longer visible, or, failing that, once it
                // has ended. Any other board is updated only when it is valid and is either not a
                // trial board, already started, or before its session end time.
                if (board.isTrialBoard() && !isMemberVisible(conversation)) {
                    if(listener!=null){
                        listener.deleteBinder(board);
                    }
                    boards.remove(boardId);
                }
                else if (board.isTrialBoard() && board.isEnded()) {
                    if(listener!=null){
                        listener.deleteBinder(board);
                    }
                    boards.remove(boardId);
                }
                else if ((!board.isTrialBoard() || board.isStarted() || board.getSessionEndTime() >= lCurTime) && isBoardValid(board)) {
                    if (oldBoardStatus != board.isReady()) {
                        if (listener != null) {
                            listener.archiveBinder(board);
                        }
                    }
                    if (listener != null) {
                        listener.updateBinder(board);
                    }
                }

                // A non-trial board with a new first feed gets one more updateBinder, which can be
                // a second call in the same pass.
                if (!board.isTrialBoard() && hasNewFeed) {
                    if (listener != null) {
                        listener.updateBinder(board);
                    }
                }
            }
        }

        if(userInfo.getContactCount() > 0){
            List<ContactRecord> contactList = userInfo.getContactList();
            for (ContactRecord contactRecord : contactList) {
                long contactId = contactRecord.getSequence();
                ContactItem contact = contacts.get(contactId);

                //Add contact
                if(contact==null){
                    // A deleted record for an unknown contact is ignored, so no item is created
                    // just to be removed.
                    if(!contactRecord.isDeleted()){
                        ContactItem newContact = new ContactItem(binderContext);
                        newContact.setUrlResolver(this);
                        newContact.setContact(contactRecord);
                        this.contacts.put(contactId, newContact);
                        if(listener != null) {
                            listener.addPage(newContact);
                        }
                    }
                    continue;
                }

                //delete contact
                if(contactRecord.isDeleted()){
                    // The item is removed from the map first. The listener then gets the removed
                    // item through updatePage.
                    contacts.remove(contactId);
                    if(listener!=null){
                        listener.updatePage(contact);
                    }
                    continue;
                }

                //update contact
                contact.setContact(contactRecord);
                if(listener!=null){
                    listener.removePage(contact);
                }

            }

        }
        SerializableMessage.ContactsUpdate contactsUpdate = data.getContactsUpdate();
        if (contactsUpdate != null && contactsUpdate.getUserCount() > 0) {
            List<UserInfo2> userInfoList = contactsUpdate.getUserList();
            for (UserInfo2 u : userInfoList) {
                // The lookup compares each contact's getName() with the pushed user's id. Users
                // with no match are skipped without notice.
                ContactItem contact = findContactById(u.getId());
                if (contact != null) {
                    if (listener != null) {
                        listener.restorePage(contact);
                    }
                }
            }
        }
    }

    /**
     * A linear scan over the contacts map. It returns the first match in map iteration order, or
     * null for a blank id or no match.
     */
    private ContactItem findContactById(String id) {
        if (!StringUtils2.isBlank(id)) {
            for (ContactItem item : contacts.values()) {
                if (item.getName().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onResponse(ClientResponse response, OfflineRequest request, Object responseTag) {
        if (responseTag == null || response == null) {
            return;
        }
        if (responseTag instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) responseTag;
            // Only email, phone number, picture, last name and name are copied from the contact's
            // user. The copied user is invited with role BOARD_INVITED and permission
            // BOARD_READ_WRITE.
            UserInfo2 uInfo = contactItem.getContact().getUser();
            UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
            if (uInfo.hasEmail()) {
                userInfo.setEmail(uInfo.getEmail());
            }
            if (uInfo.hasPhoneNumber()) {
                userInfo.setPhoneNumber(uInfo.getPhoneNumber());
            }
            if (uInfo.hasPicture()) {
                userInfo.setPicture(uInfo.getPicture());
            }
            if (uInfo.hasLastName()) {
                userInfo.setLastName(uInfo.getLastName());
            }
            if (uInfo.hasName()) {
                userInfo.setName(uInfo.getName());
            }
            BoardUser.BoardUserBuilder boardUser = BoardUser.newBuilder();
            boardUser.setUser(userInfo.build());
            boardUser.setRole(UserRole.BOARD_INVITED);
            boardUser.setPermission(AccessType.BOARD_READ_WRITE);
            if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                LOG4.debug("create conversation board succeed");
                Board.BoardBuilder board = Board.newBuilder();
                board.setId(response.getData().getBoard().getId());
                board.addUser(boardUser.build());
                //create the board
                binderContext.getDataManager().inviteToBoard(board.build(), (String) null, this, "CREATECONVERSATION");
            }
            else {
                LOG4.error("create conversation board failed");
                if (listener != null) {
                    // For RESPONSE_ERROR_EXCEED_LIMIT the detail code is passed on instead of the main
                    // code. The same rule applies to every failure branch below.
                    if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                        listener.leaveGroupWithNote(response.getDetailCode().getValue(), response.getMessage(), null);
                    }
                    else {
                        listener.leaveGroupWithNote(response.getCode().getValue(), response.getMessage(), null);
                    }
                }
            }
        }else if(responseTag instanceof List){
            // Each string is treated as an email. The board id is read from the response before
            // the code is checked, and the current user's email is left out of the invite list.
            List<String> userList = (List<String>) responseTag;
            Board.BoardBuilder board = Board.newBuilder();
            board.setId(response.getData().getBoard().getId());
            for (String user : userList) {
                if(!binderContext.getClientInfo().getCurrentUserData().getPreviousUserInfo().getEmail().equals(user)){
                    UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
                    userInfo.setEmail(user);
                    BoardUser.BoardUserBuilder boardUser = BoardUser.newBuilder();
                    boardUser.setUser(userInfo.build());
                    boardUser.setRole(UserRole.BOARD_INVITED);
                    boardUser.setPermission(AccessType.BOARD_READ_WRITE);
                    board.addUser(boardUser.build());
                }
            }
            if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                LOG4.debug("create conversation board succeed");
                //create the board
                binderContext.getDataManager().inviteToBoard(board.build(), (String) null, this, "CREATECONVERSATION");
            }
            else {
                LOG4.error("create conversation board failed");
                if (listener != null) {
                    if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                        listener.leaveGroupWithNote(response.getDetailCode().getValue(), response.getMessage(), null);
                    }
                    else {
                        listener.leaveGroupWithNote(response.getCode().getValue(), response.getMessage(), null);
                    }
                }
            }
        }
        else if (responseTag instanceof String) {
            String tag = (String) responseTag;
            // Both plain-string tags report through onAddContactResult with no source. addContact
            // sends the plain "CONTACT_INVITE" tag, while addContactWithNote sends a map tag and
            // arrives in the Map branch instead.
            if (tag.equals("CONTACT_INVITE") || tag.equals("CREATECONTACT")) {
                onAddContactResult(response, null);
            }
            else if (tag.equals("CONTACT")) {
                // A successful "CONTACT" request only calls close(). A failure reports the code
                // through deleteGroup.
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null) {
                        listener.close();
                    }
                }
                else {
                    LOG4.error("contact request failed");
                    if (listener != null) {
                        if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                            listener.deleteGroup(response.getDetailCode().getValue(), response.getMessage());
                        }
                        else {
                            listener.deleteGroup(response.getCode().getValue(), response.getMessage());
                        }
                    }
                }
            }
            else if (tag.equals("CREATECONVERSATION")) {
                onAddConversationResult(response, null);
            }
            else if (tag.equals("EMAIL_LOOKUP")) {
                // The email is taken from the response, not from the request. A response without
                // an email is only logged and the listener is not told.
                String email = response.getData().getUser().getEmail();
                if (!StringUtils2.isBlank(email)) {
                    if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                        // Only successful lookups and code 400 are cached. lookupEmailStatus answers
                        // these from the cache. A 404 is not cached, so the same email is looked
                        // up again next time.
                        if (!registeredEmails.contains(email)) {
                            // The contains check keeps the cache free of duplicates when the same
                            // email is looked up twice before the first answer arrives.
                            registeredEmails.add(email);
                        }
                        if (listener != null) {
                            listener.sendText(email, BinderTypes.EmailContactStatus.EMAIL_CONTACT_REGISTERED);
                        }
                    }
                    else if (response.getCode() == ResponseCode.RESPONSE_ERROR_NOT_FOUND) {
                        if (listener != null) {
                            listener.sendText(email, BinderTypes.EmailContactStatus.EMAIL_CONTACT_UNREGISTERED);
                        }
                    }
                    else if (response.getCode().getValue() == 400) {
                        if (!unregisteredEmails.contains(email)) {
                            unregisteredEmails.add(email);
                        }
                        if (listener != null) {
                            listener.sendText(email, BinderTypes.EmailContactStatus.EMAIL_CONTACT_UNREGISTERED);
                        }
                    }
                    else {
                        // Other failures reach the listener through sendMessage, which carries the
                        // numeric code along with the unregistered status.
                        if (listener != null) {
                            listener.sendMessage(email, response.getCode().getValue(), BinderTypes.EmailContactStatus.EMAIL_CONTACT_UNREGISTERED);
                        }
                    }
                }
                else {
                    LOG4.error("response does not contain email");
                }
            }
            else if (tag.equals("BOARDMEMBER")) {
                // All success handling sits inside the listener check, so with no listener a
                // template board is not hidden after a join. For a join, the board is found by id
                // with a linear scan and the first match wins. Any other request type is logged as
                // a decline.
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null) {
                        if (request.getType() == RequestType.BOARD_REQUEST_JOIN) {
                            LOG4.debug("accept succeed");
                            BoardItem item = null;
                            for (BoardItem i : boards.values()) {
                                if (i.getBoardId().equals(response.getData().getBoard().getId())) {
                                    item = i;
                                    break;
                                }
                            }
                            if (item != null && item.isTemplate()) {
                                hideBoard(item);
                            }
                        }
                        else {
                            LOG4.error("decline succeed");
                        }
                        listener.open();
                    }
                }
                else {
                    LOG4.error("board member request failed");
                    if (listener != null) {
                        if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                            listener.updateGroup(response.getDetailCode().getValue(), response.getMessage());
                        }
                        else {
                            listener.updateGroup(response.getCode().getValue(), response.getMessage());
                        }
                    }
                }
            }
        }
        else if (responseTag instanceof Map) {
            String tag = (String) (((HashMap) responseTag).get("type"));
            ResourceItem resourceItem = (ResourceItem) ((HashMap) responseTag).get("object");
            if (tag.equals("SETTODOCOMPLETE")) {
                // setTodoCompleted has already updated the local item before this answer. The
                // listener gets the same item in both outcomes, with the code added on failure.
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null) {
                        listener.addMember(resourceItem);
                    }
                }
                else {
                    if (listener != null) {
                        listener.addMemberWithRole(resourceItem, response.getCode().getValue(), response.getMessage());
                    }
                }
            }
            else if (tag.equals("UPDATEBOARDTODO")) {
                // Answers setTodoFlagged, whose local flag change was also made before the request
                // was sent.
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null) {
                        listener.removeMember(resourceItem);
                    }
                }
                else {
                    if (listener != null) {
                        listener.removeMemberWithRole(resourceItem, response.getCode().getValue(), response.getMessage());
                    }
                }
            }
            else if (tag.equals("UPDATECONTACT")) {
                // On failure, unlike the board and contact-invite failures, the main code is
                // passed even when it is RESPONSE_ERROR_EXCEED_LIMIT.
                ContactItem contactItem = (ContactItem) ((HashMap) responseTag).get("contact");
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null) {
                        listener.deletePage(contactItem);
                    }
                }
                else {
                    if (listener != null) {
                        listener.joinGroup(response.getCode().getValue(), response.getMessage());
                    }
                }
            }
            else if (tag.equals(DELETE_CONTACT_TYPE)) {
                // Answers deleteContactRecord. The contact comes from the "contact" key, and on
                // failure the main code goes to leaveGroup.
                ContactItem contactItem = (ContactItem) ((HashMap) responseTag).get("contact");
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null) {
                        listener.archivePage(contactItem);
                    }
                }
                else {
                    if (listener != null) {
                        listener.leaveGroup(response.getCode().getValue(), response.getMessage());
                    }
                }
            }
            else if (tag.equals("CREATECONVERSATIONBYEMAILID")) {
                // This is the second step of createConversationInternal: the board now exists, and
                // the members stored in the tag are invited to it. Emails, ids and unique ids each
                // have the current user's matching value filtered out. For example, emails A and
                // B, where A is the current user's email, plus id u7 give two invitees, B and u7.
                List<String> emails = (List<String>) ((HashMap) responseTag).get("emails");
                List<String> userIds = (List<String>) ((HashMap) responseTag).get("ids");
                List<String> uniqueIds = (List<String>) ((HashMap) responseTag).get("uniqueIds");
                String source = (String) ((HashMap) responseTag).get("source");
                Board.BoardBuilder board = Board.newBuilder();
                board.setId(response.getData().getBoard().getId());
                if (emails != null) {
                    for (String user : emails) {
                        if (!binderContext.getClientInfo().getCurrentUserData().getPreviousUserInfo().getEmail().equals(user)) {
                            UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
                            userInfo.setEmail(user);
                            BoardUser.BoardUserBuilder boardUser = BoardUser.newBuilder();
                            boardUser.setUser(userInfo.build());
                            boardUser.setRole(UserRole.BOARD_INVITED);
                            boardUser.setPermission(AccessType.BOARD_READ_WRITE);
                            board.addUser(boardUser.build());
                        }
                    }
                }
                if (userIds != null) {
                    for (String user : userIds) {
                        if (!binderContext.getClientInfo().getCurrentUserData().getPreviousUserInfo().getId().equals(user)) {
                            UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
                            userInfo.setId(user);
                            BoardUser.BoardUserBuilder boardUser = BoardUser.newBuilder();
                            boardUser.setUser(userInfo.build());
                            boardUser.setRole(UserRole.BOARD_INVITED);
                            boardUser.setPermission(AccessType.BOARD_READ_WRITE);
                            board.addUser(boardUser.build());
                        }
                    }
                }
                // Set only when at least one unique id other than the current user's was added.
                boolean hasUniqueId = false;
                if (uniqueIds != null) {
                    for (String user : uniqueIds) {
                        String uUniqueId = binderContext.getClientInfo().getCurrentUserData().getPreviousUserInfo().getUniqueId();
                        if (uUniqueId != null
                                && uUniqueId.equals(user)) {
                            continue;
                        }
                        hasUniqueId = true;
                        UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
                        userInfo.setUniqueId(user);
                        BoardUser.BoardUserBuilder boardUser = BoardUser.newBuilder();
                        boardUser.setUser(userInfo.build());
                        boardUser.setRole(UserRole.BOARD_INVITED);
                        boardUser.setPermission(AccessType.BOARD_READ_WRITE);
                        board.addUser(boardUser.build());
                    }
                }
                //success
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    LOG4.debug("create conversation board succeed");
                    // The follow-up tag is a map, so the invite result returns through the
                    // "CREATECONVERSATION" map case with the caller's source. The "source" key is
                    // stored even when the source is null.
                    Map<String, Object> tag2 = new HashMap<String, Object>();
                    tag2.put("type", "CREATECONVERSATION");
                    tag2.put("source", source);
                    //create the board
                    if (hasUniqueId) {
                        // The two calls differ only in whether null is cast to String, which can
                        // make Java choose a different inviteToBoard overload.
                        binderContext.getDataManager().inviteToBoard(board.build(), null, this, tag2);
                    }
                    else {
                        binderContext.getDataManager().inviteToBoard(board.build(), (String) null, this, tag2);
                    }
                }
                //failed
                else {
                    LOG4.error("create conversation board failed");
                    if (listener != null) {
                        if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                            listener.leaveGroupWithNote(response.getDetailCode().getValue(), response.getMessage(), source);
                        }
                        else {
                            listener.leaveGroupWithNote(response.getCode().getValue(), response.getMessage(), source);
                        }
                    }
                }
            }
            else if ("CREATECONVERSATION".equals(tag)) {
                // Reached by invites sent from the CREATECONVERSATIONBYEMAILID case above, and
                // passes that request's source on.
                onAddConversationResult(response, (String) ((HashMap) responseTag).get("source"));
            }
            else if ("CONTACT_INVITE".equals(tag)){
                // Reached by addContactWithNote, whose map tag carries the optional source.
                onAddContactResult(response, (String) ((HashMap) responseTag).get("source"));
            }
        }
    }

    /**
     * On success, looks up the new contact by the sequence of the first contact in the response
     * user. It reports addPageWithName only when that contact is already in the map, for example
     * after a push has added it. In every other success case, including a sequence of zero, the
     * listener gets a joinGroupWithNote with RESPONSE_ERROR_FAILED and the text "add contact
     * failed".
     */
    private void onAddContactResult(ClientResponse response, String source) {
        if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
            LOG4.debug("add contact succeed");
            ContactItem item = null;

            if (response.getData().hasUser()) {
                UserInfo2 uinfo = response.getData().getUser();
                if (uinfo.getContactCount() > 0) {
                    long cid = uinfo.getContact(0).getSequence();
                    for (Long k : contacts.keySet()) {
                        // k is unboxed because cid is a primitive long, so this compares values
                        // rather than Long object identity.
                        if ((cid > 0) && (k == cid)) {
                            item = contacts.get(k);
                            break;
                        }
                    }
                }
                else {
                    LOG4.warn("contact not found");
                }
            }

            if (item != null) {
                if (listener != null) {
                    listener.addPageWithName(item, source);
                }
            }
            else {
                if (listener != null) {
                    listener.joinGroupWithNote(ResponseCode.RESPONSE_ERROR_FAILED.getValue(), "add contact failed", source);
                }
            }
        }
        else {
            LOG4.error("add contact failed");
            if (listener != null) {
                if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                    listener.joinGroupWithNote(response.getDetailCode().getValue(), response.getMessage(), source);
                }
                else {
                    listener.joinGroupWithNote(response.getCode().getValue(), response.getMessage(), source);
                }
            }
        }
    }

    /**
     * On success, the created board is searched by id among the tracked boards. addBinderWithName
     * is called even when no board matches yet, in which case it receives null. On failure,
     * leaveGroupWithNote is used.
     */
    private void onAddConversationResult(ClientResponse response, String source) {
        if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
            LOG4.debug("add conversation succeed");
            BoardItem item = null;
            for (BoardItem b : boards.values()) {
                if (b.getBoardId().equals(response.getData().getBoard().getId())) {
                    item = b;
                    break;
                }
            }
            if (listener != null) {
                listener.addBinderWithName(item, source);
            }
        }
        else {
            LOG4.error("add conversation failed");
            if (listener != null) {
                if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                    listener.leaveGroupWithNote(response.getDetailCode().getValue(), response.getMessage(), source);
                }
                else {
                    listener.leaveGroupWithNote(response.getCode().getValue(), response.getMessage(), source);
                }
            }
        }
    }

    @Override
    public String sendRequest(String data, String source, Object data2) {
        if (binderContext != null) {
            return binderContext.getContentManager().download(data, source, this, data2);
        }
        return null;
    }

    @Override
    public BoardResource getBoardById(long boardId) {
        return null;
    }

    @Override
    public BoardResource getBoardByToken(String binderToken) {
        return null;
    }

    @Override
    public void onProgress(Object responseTag, String url, long size, long totalSize) {
    }

    @Override
    public void onDone(Object responseTag, String url) {
    }

    @Override
    public void onRemoved(Object responseTag, String url, String path) {
        LOG4.debug("tag=" + responseTag + ", url=" + url + ", path=" + path);
        if (responseTag != null) {
            if (responseTag instanceof ContactItem) {
                ContactItem i = (ContactItem) responseTag;
                if (listener != null) {
                    listener.removePage(i);
                }
            }
            else if (responseTag instanceof BoardItem) {
                BoardItem item = (BoardItem) responseTag;
                // The item's avatar failure state is cleared before the listener is told, so the
                // listener sees the cleared state.
                item.clearAvatarFailure();
                if (listener != null) {
                    listener.removeBinder(item);
                }
            }
        }
    }

    @Override
    public List<ContactItem> getRecentContacts() {
        List<ContactItem> items = null;
        if (binderContext != null) {
            List<ContactItem> list = new ArrayList<ContactItem>();
            OfflineRequestQueue queue = binderContext.getClientInfo().getCurrentUserData();
            if (queue != null) {
                Group group = queue.getPreviousGroup();
                if (group != null && !StringUtils2.isBlank(group.getId()) && group.getUserCount() > 0) {
                    for (GroupUser u : group.getUserList()) {
                        if (!u.isDeleted()) {
                            ContactItem item = new ContactItem(binderContext);
                            item.setUrlResolver(pictureProvider);
                            item.setContactInfo(u);
                            list.add(item);
                        }
                    }
                }
                items = list;
            }
        }
        return items;
    }

    @Override
    public List<BoardItem> getMembers() {
        List<BoardItem> items = new ArrayList<BoardItem>();
        Iterator<BoardItem> iter = boards.values().iterator();
        long lCurTime = System.currentTimeMillis();
        while (iter.hasNext()) {
            BoardItem b = iter.next();
            if (!b.getBoard().isArchived()) {
                if (!b.getBoard().getBinder().isMeeting()
                        || b.isEnded() == false && (b.isTrialBoard())
                        && (b.isStarted() || b.getSessionEndTime() >= lCurTime)) {
                    if (b.getBoard().getRole() == UserRole.BOARD_MEMBER
                            || b.getBoard().getRole() == UserRole.BOARD_INVITED) {
                        if (isBoardValid(b)) {
                            items.add(b);
                        }
                    }
                }
            }
        }
        return items;
    }

    private boolean isBoardValid(BoardItem board) {
        // A board counts as valid only when isBinderReady reports false, a latest feed can be
        // read, and any hidden revision is older than the binder revision. For example, with a
        // hidden revision of 7, the board stays out at revision 7 and returns at revision 8.
        return (board != null && board.getBoard() != null && board.getBoard().hasBinder()
            && !OfflineRequestQueue.isBinderReady(board.getBoard().getBinder()) && board
            .getLatestFeed() != null)
                && (!board.getBoard().hasHiddenRevision() || board.getBoard().getHiddenRevision() < board.getBoard().getBinder().getRevision());
    }

    @Override
    public int addContactWithNote(String email, String firstName, String lastName, String note, String source) {
        if (binderContext.getClientInfo().getUserEmail().equals(email)) {
            return 400;
        }
        UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
        userInfo.setEmail(email);
        if(!StringUtils2.isBlank(firstName)){
            userInfo.setFirstName(firstName);
        } else {
            firstName = "";
        }
        if(!StringUtils2.isBlank(lastName)){
            userInfo.setLastName(lastName);
        } else {
            lastName = "";
        }
        String name = firstName + " " + lastName;
        if (!StringUtils2.isBlank(name.trim())) {
            userInfo.setName(name);
        }
        ContactRecord.ContactRecordBuilder contactRecord = ContactRecord.newBuilder();
        contactRecord.setUser(userInfo.build());

        UserInfo2.UserInfoBuilder userInfo2 = UserInfo2.newBuilder();
        userInfo2.addContact(contactRecord.build());

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", "CONTACT_INVITE");
        if (!StringUtils2.isBlank(source)) {
            data.put("source", source);
        }
        return binderContext.getDataManager().inviteContact(userInfo2.build(), (String)null, this, data);
    }

    @Override
    public int addContact(String email, String firstName, String lastName, String note) {
        UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
        userInfo.setPhoneNumber(email);
        if(!StringUtils2.isBlank(firstName)){
            userInfo.setFirstName(firstName);
        } else {
            firstName = "";
        }
        if(!StringUtils2.isBlank(lastName)){
            userInfo.setLastName(lastName);
        } else {
            lastName = "";
        }
        String name = firstName + " " + lastName;
        if (!StringUtils2.isBlank(name.trim())) {
            userInfo.setName(name);
        }
        ContactRecord.ContactRecordBuilder contactRecord = ContactRecord.newBuilder();
        contactRecord.setUser(userInfo.build());

        UserInfo2.UserInfoBuilder userInfo2 = UserInfo2.newBuilder();
        userInfo2.addContact(contactRecord.build());

        return binderContext.getDataManager().inviteContact(userInfo2.build(), (String)null, this, "CONTACT_INVITE");
    }

    /**
     * Records the binder's current revision as the hidden revision of the user's board entry.
     * isBoardValid then leaves the board out until the binder revision goes above that value. The
     * board stays in the local map. Returns 404 for a null item, a missing board list or no
     * matching board. Otherwise it returns the updateUserBoard result and logs any result other
     * than 10000.
     */
    public int hideBoard(BoardItem binderItem) {
        if (binderItem == null) {
            return 404;
        }
        OfflineRequestQueue offlineQueue = binderContext.getClientInfo().getCurrentUserData();
        UserInfo2 userInfo = offlineQueue.getPreviousUserInfo();
        List<UserBoardItem> previousUserBoard = userInfo.getBoardList();
        if (!(previousUserBoard!=null)) {
            return 404;
        }
        UserBoardItem itemBoard = null;
        for (UserBoardItem item : previousUserBoard) {
            // Matching is by binder id in the cached user info. The sequence sent is that cached
            // entry's, not one held by the BoardItem.
            if (binderItem.getBoardId().equals(item.getBinder().getId())) {
                itemBoard = item;
                break;
            }
        }
        if (itemBoard == null) {
            return 404;
        }
        else {
            UserBoardItem.UserBoardItemBuilder board = UserBoardItem.newBuilder();
            board.setSequence(itemBoard.getSequence());
            board.setHiddenRevision(itemBoard.getBinder().getRevision());
            UserInfo2.UserInfoBuilder userInfoUpdate = UserInfo2.newBuilder();
            userInfoUpdate.setId(binderContext.getClientInfo().getUserId());
            userInfoUpdate.addBoard(board.build());
            int result = binderContext.getDataManager().updateUserBoard(userInfoUpdate.build());
            if (result != 10000) {
                LOG4.error("hideConversation failed, result=" + result);
            }
            return result;
        }
    }

    @Override
    public int lookupEmailStatus(String email) {
        int result = 10001;
        if (StringUtils2.isBlank(email)) {
            return 400;
        }
        else if (email.equals(binderContext.getClientInfo().getUserEmail())) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("email", email);
            data.put("status", BinderTypes.EmailContactStatus.EMAIL_CONTACT_REGISTERED.getValue());
            notifyEmailStatus(data);
            return result;
        }
        else if (registeredEmails.contains(email)) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("email", email);
            data.put("status", BinderTypes.EmailContactStatus.EMAIL_CONTACT_REGISTERED.getValue());
            notifyEmailStatus(data);
            return result;
        }
        else if (unregisteredEmails.contains(email)) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("email", email);
            data.put("status", BinderTypes.EmailContactStatus.EMAIL_CONTACT_UNREGISTERED.getValue());
            notifyEmailStatus(data);
            return result;
        }
        else {
            LOG4.debug("lookupEmail=" + email);
            UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
            userInfo.setEmail(email);

            return binderContext.getDataManager().lookupEmail(userInfo.build(), this, "EMAIL_LOOKUP");
        }
    }

    public void notifyEmailStatus(Map<String, Object> data) {
        // Status travels as its Integer value and is turned back with fromValue, so "status" must
        // hold an Integer. Null data is ignored.
        if (data != null) {
            String email = (String) (data.get("email"));
            BinderTypes.EmailContactStatus status = BinderTypes.EmailContactStatus.fromValue((Integer) data.get("status"));
            if (listener!=null){
                listener.sendText(email, status);
            }
        }
    }

    @Override
    public void onDataChanged(Object responseTag, String url, String path, OfflineRequest request, ClientResponse response) {
    }

    @Override
    public BoardResource getBoardByGuid(long boardId) {
        return null;
    }

    private int createConversationInternal(List<String> listEmail, List<String> listUserId, List<String> listUniqueIds, boolean
            checkAlive, String source) {
        // count recipients other than the current user
        if (checkAlive) {
            int n = 0;
            String eId = binderContext.getClientInfo().getUserEmail();
            String uId = binderContext.getClientInfo().getUserId();
            String uniqueId = binderContext.getClientInfo().getUserId();
            if (listEmail != null) {
                for (int i = 0; i < listEmail.size(); i++) {
                    String email = listEmail.get(i);
                    if (eId != null && !email.equals(eId)) {
                        n++;
                    }
                }
            }
            if (listUserId != null) {
                for (int i = 0; i < listUserId.size(); i++) {
                    String email = listUserId.get(i);
                    if (uId != null && !email.equals(uId)) {
                        n++;
                    }
                }
            }
            if (listUniqueIds != null) {
                for (int i = 0; i < listUniqueIds.size(); i++) {
                    String email = listUniqueIds.get(i);
                    if (uniqueId != null && !email.equals(uniqueId)) {
                        n++;
                    }
                }
            }
            if (n == 0) {
                return 400;
            }
        }
        Board.BoardBuilder board = Board.newBuilder();
        // A fresh random client UUID is set for each call. The three lists are placed in the tag
        // as they are, so the CREATECONVERSATIONBYEMAILID case reads them after the board is
        // created.
        board.setClientUuid(UUID.randomUUID().toString());
        board.setConversation(true);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", "CREATECONVERSATIONBYEMAILID");
        data.put("emails", listEmail);
        data.put("ids", listUserId);
        data.put("uniqueIds", listUniqueIds);
        if (!StringUtils2.isBlank(source)) {
            data.put("source", source);
        }

        return binderContext.getDataManager().createBoard(board.build(), this, data);
    }

    @Override
    public int addMembers(List<String> listEmail, List<String> listUserId, List<String> listUniqueIds) {
        return createConversationInternal(listEmail, listUserId, listUniqueIds, false, null);
    }

    @Override
    public int addMembersToBoard(List<String> listEmail, List<String> listUserId, List<String> listUniqueIds, String boardId) {
        // The boardId argument becomes the source, so it reaches the listener through the
        // leaveGroupWithNote and addBinderWithName callbacks.
        return createConversationInternal(listEmail, listUserId, listUniqueIds, false, boardId);
    }

    @Override
    public List<BoardItem> findMembers(List<String> listEmail, List<String> emailPrivate) {
        return matchBoards(listEmail, emailPrivate);
    }

    /**
     * Returns at most one conversation board whose user count equals the number of emails plus
     * ids, and whose every member matches an id exactly or an email ignoring case. For example,
     * one email and one id give n = 2, and a two-user conversation with those members matches.
     * When several boards match, map iteration order decides which one is returned.
     */
    private List<BoardItem> matchBoards(List<String> emails, List<String> ids) {
        List<BoardItem> list = new ArrayList<BoardItem>();
        Iterator<BoardItem> iter = boards.values().iterator();
        int n = (emails == null) ? 0 : emails.size();
        n += (ids == null) ? 0 : ids.size();
        while (iter.hasNext()) {
            BoardItem b = iter.next();
            if (b.getBoard().getBinder().isConversation() && b.getBoard().getBinder().getUserCount() == n) {
                List<BoardUserProfile> members = b.getMembers();
                if (members == null || members.size() == n) {
                    boolean notMatch = false;
                    for (BoardUserProfile member : members) {
                        String cid = member.getUserId();
                        String email = member.getUserEmail();
                        boolean foundMatch = false;
                        if (cid != null && ids != null) {
                            for (String s : ids) {
                                if (s.equals(cid)) {
                                    foundMatch = true;
                                    break;
                                }
                            }
                        }
                        if (email != null && emails != null) {
                            for (String s : emails) {
                                if (s.equalsIgnoreCase(email)) {
                                    foundMatch = true;
                                    break;
                                }
                            }
                        }
                        if (!foundMatch) {
                            notMatch = true;
                            break;
                        }
                    }
                    if (!notMatch) {
                        list.add(b);
                        break;
                    }
                }
            }
        }
        return list;
    }

    @Override
    public int insertMember(BoardItem member, boolean state) {
        if (binderContext == null || member == null) {
            return 500;
        }
        OfflineRequestQueue offlineQueue = binderContext.getClientInfo().getCurrentUserData();
        UserInfo2 userInfo = offlineQueue.getPreviousUserInfo();
        // A user board id of zero is treated as unknown and returns 404. Otherwise the id is sent
        // as the board sequence.
        if (member.getUserBoardId() == 0) {
            return 404;
        }
        UserBoardItem.UserBoardItemBuilder board = UserBoardItem.newBuilder();
        board.setSequence(member.getUserBoardId());
        board.setMarked(state);
        // user info
        UserInfo2.UserInfoBuilder updateUserInfo = UserInfo2.newBuilder();
        updateUserInfo.setId(userInfo.getId());
        updateUserInfo.addBoard(board.build());
        int result = binderContext.getDataManager().updateUserBoard(updateUserInfo.build());
        if (result != 10000) {
            LOG4.error("markBoard failed, result=" + result);
            return result;
        }
        return result;
    }

    /**
     * Marks every feed of the board as seen: the user's board entry gets the latest feed sequence
     * (BoardItem.getNewCount counts the feeds above it).
     */
    public int markAsRead(BoardItem member) {
        if (binderContext == null || member == null || member.getBoard() == null) {
            return 500;
        }
        if (member.getUserBoardId() == 0) {
            return 404;
        }
        // Takes the largest sequence across all feeds, not the first feed's. For example, feeds
        // 12, 15 and 9 give 15. With no binder or no feeds, 0 is sent.
        long last = 0;
        Board binder = member.getBoard().getBinder();
        if (binder != null) {
            for (ObjectFeed f : binder.getFeedsList()) {
                last = Math.max(last, f.getSequence());
            }
        }
        UserBoardItem.UserBoardItemBuilder board = UserBoardItem.newBuilder();
        board.setSequence(member.getUserBoardId());
        board.setLastFeedSequence(last);
        UserInfo2.UserInfoBuilder updateUserInfo = UserInfo2.newBuilder();
        updateUserInfo.setId(binderContext.getClientInfo().getUserId());
        updateUserInfo.addBoard(board.build());
        int result = binderContext.getDataManager().updateUserBoard(updateUserInfo.build());
        if (result != 10000) {
            LOG4.error("markAsRead failed, result=" + result);
        }
        return result;
    }

    @Override
    public BoardItem findMember(String key) {
        if (binderContext == null || StringUtils2.isBlank(key)) {
            return null;
        }
        OfflineRequestQueue offlineQueue = binderContext.getClientInfo().getCurrentUserData();
        if (offlineQueue != null) {
            long seq = OfflineRequestQueue.getSequenceByKey(key);
            if (seq > 0) {
                BoardItem item = boards.get(seq);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public List<BoardItem> getActiveMembers() {
        List<BoardItem> items = new ArrayList<BoardItem>();
        for (BoardItem b : boards.values()) {
            if (!b.getBoard().isArchived()
                    && !b.getBoard().getBinder().isMeeting()
                    && b.getBoard().getRole() == UserRole.BOARD_MEMBER) {
                if (isBoardValid(b)) {
                    items.add(b);
                }
            }
        }
        return items;
    }

    @Override
    public int setTodoFlagged(ResourceItem item, boolean state) {
        if (binderContext != null && item != null) {
            Todo.TodoBuilder todo = Todo.newBuilder();
            if (item.getSequence() > 0) {
                todo.setSequence(item.getSequence());
            }
            todo.setFlagged(state);
            Board.BoardBuilder board = Board.newBuilder();
            board.setId(item.getResourceId());
            board.addTodo(todo.build());
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("type", "UPDATEBOARDTODO");
            item.setFlagged(state);
            data.put("object", item);
            return binderContext.getDataManager().updateTodo(board.build(), this, data);
        }
        return 406;
    }

    @Override
    public int setTodoCompleted(ResourceItem item, boolean state) {
        if (binderContext != null && item != null) {
            Todo.TodoBuilder todo = Todo.newBuilder();
            if (item.getSequence() > 0) {
                todo.setSequence(item.getSequence());
            }
            todo.setCompleted(state);
            Board.BoardBuilder board = Board.newBuilder();
            board.setId(item.getResourceId());
            board.addTodo(todo.build());
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("type", "SETTODOCOMPLETE");
            item.setCompleted(state);
            data.put("object", item);
            return binderContext.getDataManager().setTodoCompleted(board.build(), this, data);
        }
        return 406;
    }

    @Override
    public void updateMember(BoardItem binderItem) {
        if (binderItem != null) {
            String id = binderItem.getBoardId();
            if (!StringUtils2.isBlank(id)) {
                binderContext.getPingTask().addBoard(id, binderItem.isGroupBoard());
            }
        }
    }

    @Override
    public int deleteContactRecord(ContactItem contact) {
        if(contact != null && !contact.isActive() && contact.getContactId() != 0){
            ContactRecord.ContactRecordBuilder contactRecord = ContactRecord.newBuilder();
            contactRecord.setSequence(contact.getContactId());
            contactRecord.setDeleted(true);

            UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
            userInfo.addContact(contactRecord.build());

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("type", DELETE_CONTACT_TYPE);
            data.put("contact", contact);

            return binderContext.getClientInfo().deleteContact(userInfo.build(), this, data);
        } else {
            return 500;
        }
    }
}
