package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.resource.BinderListener;

import java.util.List;

/**
 * Abstract contact and board store. Instances come from the SDK's createContactRepository and report
 * changes to one BinderEventListener set through setListener.
 */
public abstract class ContactRepository extends UserInfoBase implements BoardListener,
        ResponseHandler, BinderListener {

    public ContactRepository(BinderSession binder) {
        super(binder);
    }

    public abstract void setListener(BinderEventListener listener);

    public abstract BoardItem findMember(String userId);

    /**
     * Either list may carry the lookup keys; callers pass the current user's email or path in one
     * of them.
     */
    public abstract List<BoardItem> findMembers(List<String> emails, List<String> ids);

    public abstract int addContact(String email, String first, String last, String message);

    public abstract int addContactWithNote(String email, String first, String last, String message,
            String groupId);

    public abstract int lookupEmailStatus(String email);

    /**
     * The return value is handed back unchanged by UserContactModel.startChat as its result code.
     */
    public abstract int addMembersToBoard(List<String> emails, List<String> ids, List<String> alias,
            String groupId);

    public abstract int addMembers(List<String> emails, List<String> ids, List<String> alias);

    public abstract List<ContactItem> getContacts();

    public abstract List<BoardItem> getMembersByGroup(String group);

    public abstract void updateMember(BoardItem boardItem);

    public abstract int deleteContactRecord(ContactItem item);

    public abstract int setTodoFlagged(ResourceItem item, boolean flagged);

    public abstract int setTodoCompleted(ResourceItem item, boolean completed);

    public abstract int insertMember(BoardItem item, boolean post);

    public abstract int markAsRead(BoardItem item);

    public abstract List<ContactItem> getRecentContacts();

    public abstract List<BoardItem> getMembers();

    public abstract List<BoardItem> getActiveMembers();

}
