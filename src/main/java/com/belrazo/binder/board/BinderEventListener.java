/*
 * Declares callbacks for changes to members, binders, pages and groups, plus open and close around
 * them. Members, binders and pages arrive as ResourceItem, BoardItem and ContactItem objects,
 * while groups are identified only by a media item type int and a group id string. No
 * implementation appears here, so nothing fixes the order in which these are called.
 */
package com.belrazo.binder.board;

public interface BinderEventListener {
    void open();

    void sendText(String text, BinderTypes.EmailContactStatus emailFlag);

    /**
     * Like sendText but also carries a media item type. Both take the email contact status flag.
     */
    void sendMessage(String text, int mediaItemType, BinderTypes.EmailContactStatus emailFlag);

    void addMember(ResourceItem member);

    void addMemberWithRole(ResourceItem member, int flag, String role);

    void addBinder(BoardItem binder);

    void addBinderWithName(BoardItem binder, String phoneNumber);

    void addPage(ContactItem contact);

    void addPageWithName(ContactItem contact, String phoneNumber);

    void joinGroup(int mediaItemType, String groupId);

    void joinGroupWithNote(int mediaItemType, String groupId, String methodSignature);

    void close();

    void removeMember(ResourceItem member);

    void removeMemberWithRole(ResourceItem member, int flag, String role);

    void removeBinder(BoardItem binder);

    void removePage(ContactItem contact);

    void leaveGroup(int mediaItemType, String groupId);

    void leaveGroupWithNote(int mediaItemType, String groupId, String note);

    void updateBinder(BoardItem binder);

    void updatePage(ContactItem contact);

    void updateGroup(int mediaItemType, String groupId);

    void deleteBinder(BoardItem binder);

    void deletePage(ContactItem contact);

    void deleteGroup(int mediaItemType, String groupId);

    void archiveBinder(BoardItem binder);

    void archivePage(ContactItem contact);

    void restorePage(ContactItem contact);
}
