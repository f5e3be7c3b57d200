package binderserver;

import com.belrazo.media.MeetingData.DialInNumber;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.media.Messages.AudioConf;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardSession;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.BoardViewToken;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.ContactRecord;
import com.belrazo.media.Messages.DesktopShareConf;
import com.belrazo.media.Messages.FeedType;
import com.belrazo.media.Messages.MessageBody;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageElement;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.PageType;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.Roster;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.Session;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.SessionState;
import com.belrazo.media.Messages.UserBoardCategory;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserGroup;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserRole;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the SDK's server keeps, in memory: users with their binders, categories and contacts; binders with their
 * members, comments, pages (with their comments and elements), page groups and feed (a meet's binder also holds its session);
 * meets with their attendees. They start as the data file gives them and change as the requests create, change and
 * delete them. A change raises the revision of the binder
 * or user it touches, and each item carries the revision it last changed in, so what changed since a revision is
 * what a client that holds that revision is sent. Not thread-safe: BinderServer handles one request at a time.
 */
class Binders {
    /** A request the server refuses, with the answer's code. */
    static class Refused extends Exception {
        final ResponseCode code;

        Refused(ResponseCode code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Map<String, String> clients = new HashMap<String, String>();
    final Map<String, UserInfo2.UserInfoBuilder> users = new LinkedHashMap<String, UserInfo2.UserInfoBuilder>();
    final Map<String, String> passwords = new HashMap<String, String>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, Board.BoardBuilder> boards = new LinkedHashMap<String, Board.BoardBuilder>();
    final Map<String, Session.SessionBuilder> sessions = new HashMap<String, Session.SessionBuilder>();
    /** The numbers a meet's audio conference is dialled in at. */
    final List<DialInNumber> dialIns = new ArrayList<DialInNumber>();
    /** The binders and users the requests so far changed, with their revision before the first change. */
    final Map<String, Long> changedBoards = new LinkedHashMap<String, Long>();
    final Map<String, Long> changedUsers = new LinkedHashMap<String, Long>();
    /**
     * The sequence of a binder's item in its members' binder lists: one for every member, as the SDK maps a binder
     * to that sequence once for the process (OfflineRequestQueue), which two users' sessions in one test share.
     */
    final Map<String, Long> itemSequences = new HashMap<String, Long>();
    private long sequence = 100;
    /** The timestamp of the latest feed entry. */
    private long stamp;

    Binders(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split(";", -1);
            if (line.startsWith("#") || f.length < 3) {
                continue;
            }
            if (f[0].equals("client")) {
                clients.put(f[1], f[2]);
            } else if (f[0].equals("user")) {
                users.put(f[1], UserInfo2.newBuilder().setId(f[1]).setEmail(f[2]).setFirstName(f[4]).setLastName(f[5])
                        .setUniqueId(f[6]).setFieldsRevision(1).setRevision(1));
                passwords.put(f[1], f[3]);
            } else if (f[0].equals("contact")) {
                contact(f[1], f[2]);
                contact(f[2], f[1]);
            } else if (f[0].equals("binder")) {
                Board.BoardBuilder b = Board.newBuilder().setId(f[1]).setName(f[2]).setOwnerId(f[3])
                        .setIsConversation(f[4].length() > 0);
                boards.put(f[1], b);
                b.setFieldsRevision(touch(b));
                join(b, f[3], AccessType.BOARD_OWNER, UserRole.BOARD_MEMBER);
                feed(b, FeedType.FEED_BOARD_CREATE, f[3], null);
            } else if (f[0].equals("member")) {
                join(boards.get(f[1]), f[2], AccessType.valueOf(f[3]), UserRole.BOARD_MEMBER);
            } else if (f[0].equals("comment")) {
                comment(boards.get(f[1]), f[2], Comment.newBuilder().setText(f[3]).build());
            } else if (f[0].equals("page")) {
                Board.BoardBuilder b = boards.get(f[1]);
                long seq = next();
                b.addPages(visible(Page.newBuilder().setSequence(seq).setOrder(seq).setClientUuid(f[3])
                        .setPageType(PageType.valueOf(f[2])).setWidth(800).setHeight(600).setRevision(touch(b))
                        .build()));
            } else if (f[0].equals("session")) {
                sessions.put(f[1], Session.newBuilder().setSessionKey(f[1]).setBoardId(f[2]).setTopic(f[3])
                        .setState(SessionState.SESSION_STARTED).setAudioConf(audio(f[1])));
            } else if (f[0].equals("dialin")) {
                dialIns.add(DialInNumber.newBuilder().setNumber(f[1]).setLocation(f[2]).build());
            }
        }
        settle();
        changedBoards.clear();
        changedUsers.clear();
    }

    long next() {
        return ++sequence;
    }

    /** The new revision of the binder for the request being handled (raised once per request). */
    long touch(Board.BoardBuilder b) {
        if (!changedBoards.containsKey(b.getId())) {
            changedBoards.put(b.getId(), b.getRevision());
            b.setRevision(b.getRevision() + 1).setUpdatedTime(System.currentTimeMillis());
        }
        return b.getRevision();
    }

    long touch(UserInfo2.UserInfoBuilder u) {
        if (!changedUsers.containsKey(u.getId())) {
            changedUsers.put(u.getId(), u.getRevision());
            u.setRevision(u.getRevision() + 1);
        }
        return u.getRevision();
    }

    /** A field (a bool set true, a string or a long) as encoded, for fields the builders have no setter for. */
    static byte[] field(int field, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            if (value instanceof String) {
                out.writeString(field, (String) value);
            } else if (value instanceof Long) {
                out.writeInt64(field, (Long) value);
            } else {
                out.writeBool(field, true);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message with a bool field set that its builder has no setter for (is_visible, is_removed). */
    @SuppressWarnings("unchecked")
    static <T extends MessageLite> T flag(T message, int field) {
        try {
            return (T) message.toBuilder().mergeFrom(field(field, true)).build();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Page visible(Page page) {
        return flag(page, 55);
    }

    /** Id, names and email: how a user stands in a binder, a comment or a contact. */
    UserInfo2 card(String userId) {
        UserInfo2.UserInfoBuilder u = users.get(userId);
        UserInfo2.UserInfoBuilder c = UserInfo2.newBuilder().setId(u.getId()).setEmail(u.getEmail()).setFirstName(u.getFirstName())
                .setLastName(u.getLastName()).setName(u.getFirstName() + " " + u.getLastName()).setUniqueId(u.getUniqueId());
        // an app's user is known to the app by its unique id, which is its alias
        return (u.getUniqueId().isEmpty() ? c : c.setAlias(u.getUniqueId())).build();
    }

    /** How a comment names its author: the user's id and full name. */
    MessageBody author(String userId) {
        UserInfo2 u = card(userId);
        return MessageBody.newBuilder().setUserId(userId).setUserName(u.getFirstName() + " " + u.getLastName())
                .build();
    }

    /** A contact as the SDK reads it: its user, and the contact's info with its given name and address (email). */
    private void contact(String userId, String other) {
        UserInfo2.UserInfoBuilder u = users.get(userId);
        UserInfo2 card = card(other);
        u.addContacts(ContactRecord.newBuilder().setSequence(next()).setUser(card).setContactInfo(card.toBuilder()
                .setNickname(card.getFirstName()).setAddress(card.getEmail())).setRevision(touch(u)).build());
    }

    UserInfo2.UserInfoBuilder userByEmail(String email) {
        for (UserInfo2.UserInfoBuilder u : users.values()) {
            if (u.getEmail().equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The user of that unique id, created on its first log-in or invitation. */
    UserInfo2.UserInfoBuilder userByUniqueId(String uniqueId, String firstName, String lastName) {
        for (UserInfo2.UserInfoBuilder u : users.values()) {
            if (u.getUniqueId().equals(uniqueId)) {
                return u;
            }
        }
        String id = "U" + next();
        UserInfo2.UserInfoBuilder u = UserInfo2.newBuilder().setId(id).setUniqueId(uniqueId).setEmail("")
                .setFirstName(firstName == null ? "" : firstName).setLastName(lastName == null ? "" : lastName);
        users.put(id, u);
        u.setFieldsRevision(touch(u));
        return u;
    }

    /** The user as the user's own client is sent it: changed since that revision (0: all of it). */
    SerializableMessage user(String userId, long since) {
        UserInfo2.UserInfoBuilder u = users.get(userId);
        UserInfo2.UserInfoBuilder d = UserInfo2.newBuilder().setId(userId).setRevision(u.getRevision());
        if (u.getFieldsRevision() > since) {
            d.mergeFrom(card(userId)).setFieldsRevision(u.getFieldsRevision());
        }
        for (UserBoardItem i : u.getBoardsList()) {
            if (i.getRevision() > since && !(since == 0 && i.getIsDeleted())) {
                d.addBoards(i);
            }
        }
        for (UserBoardCategory c : u.getCategoriesList()) {
            if (c.getRevision() > since && !(since == 0 && c.getIsDeleted())) {
                d.addCategories(c);
            }
        }
        for (ContactRecord c : u.getContactsList()) {
            if (c.getRevision() > since) {
                d.addContacts(c);
            }
        }
        return SerializableMessage.newBuilder().setUser(d.build()).build();
    }

    /** The binder as a subscriber is sent it: changed since that revision (0: all of it). */
    Board board(Board.BoardBuilder b, long since) {
        Board.BoardBuilder d = Board.newBuilder().setId(b.getId()).setRevision(b.getRevision())
                .setUpdatedTime(b.getUpdatedTime()).setOwnerId(b.getOwnerId());
        if (b.getFieldsRevision() > since || b.getIsDeleted()) {
            d.setName(b.getName()).setEmailAddress(emailAddress(b)).setIsConversation(b.getIsConversation()).setFieldsRevision(b.getFieldsRevision())
                    .setIsDeleted(b.getIsDeleted()).setIsLive(b.getIsLive()).addAllSessions(b.getSessionsList());
        }
        for (BoardUser x : b.getUsersList()) {
            if (x.getRevision() > since && !(since == 0 && x.getIsDeleted())) {
                d.addUsers(x);
            }
        }
        for (Comment x : b.getCommentsList()) {
            if (x.getRevision() > since && !(since == 0 && x.getIsDeleted())) {
                d.addComments(x);
            }
        }
        for (Page x : b.getPagesList()) {
            if (x.getRevision() > since && !(since == 0 && x.getIsDeleted())) {
                d.addPages(x);
            }
        }
        for (PageGroup x : b.getPageGroupsList()) {
            if (x.getRevision() > since && !(since == 0 && x.getIsDeleted())) {
                d.addPageGroups(x);
            }
        }
        for (ObjectFeed x : b.getFeedsList()) {
            if (x.getRevision() > since) {
                d.addFeeds(x);
            }
        }
        for (Todo x : b.getTodosList()) {
            if (x.getRevision() > since && !(since == 0 && x.getIsDeleted())) {
                d.addTodos(x);
            }
        }
        return d.build();
    }

    /** The address that mail to the binder goes to, which the server gives each binder from its id. */
    static String emailAddress(Board.BoardBuilder b) {
        return b.getId().toLowerCase() + "@binders.example";
    }

    private BoardUser member(Board.BoardBuilder b, String userId) {
        for (BoardUser m : b.getUsersList()) {
            if (!m.getIsDeleted() && m.getUser().getId().equals(userId)) {
                return m;
            }
        }
        return null;
    }

    private int memberIndex(Board.BoardBuilder b, long id) throws Refused {
        for (int i = 0; i < b.getUsersCount(); i++) {
            if (b.getUsers(i).getId() == id && !b.getUsers(i).getIsDeleted()) {
                return i;
            }
        }
        throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no member " + id);
    }

    /** Whether the user attends a meet of the binder. */
    private boolean attends(String userId, String boardId) {
        for (Session.SessionBuilder s : sessions.values()) {
            for (Roster a : s.getBoardId().equals(boardId) ? s.getRostersList() : new java.util.ArrayList<Roster>()) {
                if (a.getUser().getId().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The binder, if the user is a member (or invited) or attends its meet, and it is not deleted. */
    Board.BoardBuilder board(String userId, String boardId) throws Refused {
        Board.BoardBuilder b = boards.get(boardId);
        if (b == null || b.getIsDeleted() || (member(b, userId) == null && !attends(userId, boardId))) {
            throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no binder " + boardId);
        }
        return b;
    }

    /** The binder, if the user may change it: its owner or a member with write access. */
    private Board.BoardBuilder editable(String userId, String boardId, boolean ownerOnly) throws Refused {
        Board.BoardBuilder b = board(userId, boardId);
        AccessType access = member(b, userId).getType();
        if (access != AccessType.BOARD_OWNER && (ownerOnly || access != AccessType.BOARD_READ_WRITE)) {
            throw new Refused(ResponseCode.RESPONSE_ERROR_FAILED, "not allowed");
        }
        return b;
    }

    private void join(Board.BoardBuilder b, String userId, AccessType access, UserRole status) {
        long seq = next();
        b.addUsers(BoardUser.newBuilder().setSequence(seq).setId(seq).setUser(card(userId)).setType(access)
                .setStatus(status).setRevision(touch(b)).build());
    }

    /** A feed entry, stamped later than the one before, as a server stamps them in the order they happen. */
    ObjectFeed feed(Board.BoardBuilder b, FeedType type, String actor, Board about) {
        ObjectFeed.ObjectFeedBuilder f = ObjectFeed.newBuilder().setSequence(next()).setType(type)
                .setTimestamp(stamp = Math.max(System.currentTimeMillis(), stamp + 1)).setActor(card(actor)).setRevision(touch(b));
        if (about != null) {
            f.setBoard(about);
        }
        ObjectFeed built = f.build();
        b.addFeeds(built);
        return built;
    }

    /** The feed of the pages a request added, the binder's last ones, which it carries. */
    void pagesCreated(Board.BoardBuilder b, String userId, int count) {
        Board.BoardBuilder added = Board.newBuilder().setId(b.getId());
        for (int i = b.getPagesCount() - count; i < b.getPagesCount(); i++) {
            added.addPages(b.getPages(i));
        }
        feed(b, FeedType.FEED_PAGES_CREATE, userId, added.build());
    }

    /** The feed of an invitation, which carries the member invited. */
    private void invited(Board.BoardBuilder b, String userId, String inviteeId) {
        feed(b, FeedType.FEED_RELATIONSHIP_INVITE, userId,
                Board.newBuilder().setId(b.getId()).addUsers(member(b, inviteeId)).build());
    }

    private Comment comment(Board.BoardBuilder b, String userId, Comment sent) {
        Comment c = Comment.newBuilder().mergeFrom(sent).setSequence(next()).setCreator(card(userId))
                .mergeMessageBody(author(userId)).setCreatedTime(System.currentTimeMillis()).setRevision(touch(b)).build();
        b.addComments(c);
        feed(b, FeedType.FEED_BOARD_COMMENT, userId, Board.newBuilder().setId(b.getId()).addComments(c).build());
        return c;
    }

    private static long sequenceOf(Board.BoardBuilder b, String clientUuid) {
        for (Page p : b.getPagesList()) {
            if (p.getClientUuid().equals(clientUuid)) {
                return p.getSequence();
            }
        }
        return 0;
    }

    /** The binder's comment the client names, by its sequence or else its client uuid. */
    private int commentIndex(Board.BoardBuilder b, Comment sent) throws Refused {
        for (int i = 0; i < b.getCommentsCount(); i++) {
            Comment c = b.getComments(i);
            if (!c.getIsDeleted() && Todos.same(c.getSequence(), c.getClientUuid(), sent.getSequence(), sent.getClientUuid())) {
                return i;
            }
        }
        throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no comment " + sent.getSequence());
    }

    int pageIndex(Board.BoardBuilder b, long sequence) throws Refused {
        for (int i = 0; i < b.getPagesCount(); i++) {
            if (b.getPages(i).getSequence() == sequence && !b.getPages(i).getIsDeleted()) {
                return i;
            }
        }
        throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no page " + sequence);
    }

    private int elementIndex(Page.PageBuilder p, PageElement sent) throws Refused {
        for (int i = 0; i < p.getElementsCount(); i++) {
            PageElement e = p.getElements(i);
            if (!e.getIsDeleted() && (e.getSequence() == sent.getSequence()
                    || sent.getClientUuid().length() > 0 && e.getClientUuid().equals(sent.getClientUuid()))) {
                return i;
            }
        }
        throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no element " + sent.getSequence());
    }

    /** The page's comment the client names, by its sequence (sent as its id) or else its client uuid. */
    private int commentIndex(Page.PageBuilder p, Comment sent) throws Refused {
        for (int i = 0; i < p.getCommentsCount(); i++) {
            Comment c = p.getComments(i);
            if (!c.getIsDeleted() && Todos.same(c.getSequence(), c.getClientUuid(), sent.getId(), sent.getClientUuid())) {
                return i;
            }
        }
        throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no comment " + sent.getId());
    }

    /** The binder's page group the client names, by its sequence or else its client uuid. */
    private static int groupIndex(Board.BoardBuilder b, PageGroup sent) throws Refused {
        for (int i = 0; i < b.getPageGroupsCount(); i++) {
            PageGroup g = b.getPageGroups(i);
            if (!g.getIsDeleted() && Todos.same(g.getSequence(), g.getClientUuid(), sent.getSequence(), sent.getClientUuid())) {
                return i;
            }
        }
        throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no page group " + sent.getSequence());
    }

    private static boolean has(OfflineRequest r, ResourceRequestType type) {
        for (ResourceRequest p : r.getParamsList()) {
            if (p.getType() == type) {
                return true;
            }
        }
        return false;
    }

    private UserBoardItem item(UserInfo2.UserInfoBuilder u, UserBoardItem sent) throws Refused {
        for (UserBoardItem i : u.getBoardsList()) {
            if (!i.getIsDeleted() && (sent.getId() != 0 || sent.getSequence() != 0
                    ? i.getId() == sent.getId() || i.getSequence() == sent.getSequence()
                    : i.getBoard().getId().equals(sent.getBoard().getId()))) {
                return i;
            }
        }
        throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no binder item " + sent.getId());
    }

    private void setItem(UserInfo2.UserInfoBuilder u, UserBoardItem i) {
        for (int k = 0; k < u.getBoardsCount(); k++) {
            if (u.getBoards(k).getSequence() == i.getSequence()) {
                u.setBoards(k, i.toBuilder().setRevision(touch(u)).build());
                return;
            }
        }
        u.addBoards(i.toBuilder().setRevision(touch(u)).build());
    }

    private int categoryIndex(UserInfo2.UserInfoBuilder u, long id) throws Refused {
        for (int k = 0; k < u.getCategoriesList().size(); k++) {
            if (u.getCategories(k).getId() == id && !u.getCategories(k).getIsDeleted()) {
                return k;
            }
        }
        throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no category " + id);
    }

    /**
     * Carries out a request of the logged-in user (from the client of that roster id): changes what it names and
     * fills in the answer. A request of a type this server does not take is refused.
     */
    void handle(String userId, String rosterId, OfflineRequest r, ClientResponse.ClientResponseBuilder answer) throws Refused {
        Board in = r.getObject().getBoard();
        UserInfo2 info = r.getObject().getUser();
        UserInfo2.UserInfoBuilder me = users.get(userId);
        Board.BoardBuilder b;
        switch (r.getType()) {
        case USER_REQUEST_ENTER_FOREGROUND:
            break;
        case USER_REQUEST_UPDATE:
            if (info.hasFirstName() || info.hasLastName()) {
                me.setFirstName(info.getFirstName()).setLastName(info.getLastName()).setFieldsRevision(touch(me));
            }
            // a binder the user opened (its accessed time): what its feed holds is seen
            for (UserBoardItem sent : info.getBoardsList()) {
                UserBoardItem i = item(me, sent);
                Board.BoardBuilder opened = boards.get(i.getBoard().getId());
                setItem(me, i.toBuilder().setAccessedTime(System.currentTimeMillis()).setLastFeedSequence(
                        opened.getFeeds(opened.getFeedsCount() - 1).getSequence()).build());
            }
            break;
        case USER_REQUEST_EMAIL_LOOKUP:
            // whether the address is a user's (a profile's call button)
            answer.setData(SerializableMessage.newBuilder().setUser(UserInfo2.newBuilder().setEmail(info.getEmail())).build());
            if (userByEmail(info.getEmail()) == null) {
                throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no user " + info.getEmail());
            }
            break;
        case USER_REQUEST_UPDATE_USER_BOARD:
        case USER_REQUEST_UPDATE_USER_BOARD_ENTER:
            for (UserBoardItem sent : info.getBoardsList()) {
                UserBoardItem.UserBoardItemBuilder i = item(me, sent).toBuilder();
                if (sent.hasSortKey()) {
                    i.setSortKey(sent.getSortKey());
                }
                i.setLastFeedSequence(Math.max(i.getLastFeedSequence(), sent.getLastFeedSequence()));
                setItem(me, i.build());
            }
            break;
        case USER_REQUEST_CATEGORY_CREATE: {
            long seq = next();
            UserBoardCategory c = UserBoardCategory.newBuilder().setSequence(seq).setId(seq)
                    .setName(info.getCategories(0).getName()).setRevision(touch(me)).build();
            me.addCategories(c);
            answer.setData(SerializableMessage.newBuilder().setUser(UserInfo2.newBuilder().setId(userId)
                    .addCategories(c).build()).build());
            break;
        }
        case USER_REQUEST_CATEGORY_RENAME: {
            int k = categoryIndex(me, info.getCategories(0).getId());
            me.setCategories(k, me.getCategories(k).toBuilder().setName(info.getCategories(0).getName())
                    .setRevision(touch(me)).build());
            break;
        }
        case USER_REQUEST_CATEGORY_DELETE: {
            long id = info.getCategories(0).getId();
            int k = categoryIndex(me, id);
            me.setCategories(k, me.getCategories(k).toBuilder().setIsDeleted(true).setRevision(touch(me)).build());
            for (UserBoardItem i : me.getBoardsList()) {
                if (i.getCategoryId() == id) {
                    setItem(me, i.toBuilder().setCategoryId(0).build());
                }
            }
            break;
        }
        case USER_REQUEST_CATEGORY_ASSIGN:
            for (UserBoardItem sent : info.getBoardsList()) {
                if (sent.getCategoryId() != 0) {
                    categoryIndex(me, sent.getCategoryId());
                }
                setItem(me, item(me, sent).toBuilder().setCategoryId(sent.getCategoryId()).build());
            }
            break;
        case BOARD_REQUEST_SUBSCRIBE:
            if (in.hasId()) {
                answer.setObject(SerializableMessage.newBuilder().setBoard(board(board(userId, in.getId()),
                        in.getRevision())).build());
            }
            if (r.hasSession()) {
                answer.setSession(session(r.getSession().getSessionKey()).build());
            }
            break;
        case BOARD_REQUEST_UNSUBSCRIBE:
            break;
        case BOARD_REQUEST_READ:
            b = board(userId, r.hasSession() ? session(r.getSession().getSessionKey()).getBoardId() : in.getId());
            answer.setObject(SerializableMessage.newBuilder().setBoard(board(b, 0)).build());
            break;
        case BOARD_REQUEST_CREATE: {
            String id = "B" + next();
            b = Board.newBuilder().setId(id).setName(in.getName()).setOwnerId(userId)
                    .setIsConversation(in.getIsConversation()).setIsLive(in.getIsLive());
            boards.put(id, b);
            b.setFieldsRevision(touch(b));
            join(b, userId, AccessType.BOARD_OWNER, UserRole.BOARD_MEMBER);
            feed(b, FeedType.FEED_BOARD_CREATE, userId, null);
            answer.setData(SerializableMessage.newBuilder().setBoard(board(b, 0)).build());
            break;
        }
        case BOARD_REQUEST_UPDATE:
        case BOARD_REQUEST_UPDATE_BOARD:
            b = editable(userId, in.getId(), false);
            if (in.hasName()) {
                b.setName(in.getName());
            }
            if (in.hasIsConversation()) {
                b.setIsConversation(in.getIsConversation());
            }
            if (in.getSessionsCount() > 0) {
                // a meet's edit: its title, and its session's schedule (start and end, and its topic: the agenda)
                BoardSession.BoardSessionBuilder change = BoardSession.newBuilder();
                if (in.hasTitle()) {
                    b.setName(in.getTitle());
                    change.setTopic(in.getTitle());
                }
                if (in.getSessions(0).getSchedule().hasTopic()) {
                    change.setAgenda(in.getSessions(0).getSchedule().getTopic());
                }
                if (in.getSessions(0).getSchedule().hasStartTime()) {
                    change.setScheduledStartTime(in.getSessions(0).getSchedule().getStartTime())
                            .setScheduledEndTime(in.getSessions(0).getSchedule().getEndTime());
                }
                meeting(b, change);
            }
            b.setFieldsRevision(touch(b));
            break;
        case BOARD_REQUEST_DELETE:
            b = editable(userId, in.getId(), true);
            b.setIsDeleted(true).setFieldsRevision(touch(b));
            for (int i = 0; i < b.getUsersCount(); i++) {
                b.setUsers(i, b.getUsers(i).toBuilder().setIsDeleted(true).setRevision(touch(b)).build());
            }
            break;
        case BOARD_REQUEST_LEAVE:
            b = board(userId, in.getId());
            b.setUsers(memberIndex(b, member(b, userId).getId()),
                    member(b, userId).toBuilder().setIsDeleted(true).setRevision(touch(b)).build());
            break;
        case BOARD_REQUEST_JOIN:
            b = board(userId, in.getId());
            b.setUsers(memberIndex(b, member(b, userId).getId()), member(b, userId).toBuilder()
                    .setStatus(UserRole.BOARD_MEMBER).setRevision(touch(b)).build());
            break;
        case BOARD_REQUEST_INVITE:
            b = editable(userId, in.getId(), false);
            for (BoardUser sent : in.getUsersList()) {
                AccessType access = sent.hasType() ? sent.getType() : AccessType.BOARD_READ_WRITE;
                if (sent.getId() != 0) {
                    int k = memberIndex(editable(userId, in.getId(), true), sent.getId());
                    b.setUsers(k, b.getUsers(k).toBuilder().setType(access).setRevision(touch(b)).build());
                    continue;
                }
                UserInfo2 who = sent.getUser();
                // an app's user is named by the unique id the app gave it (as unique id or user name)
                String uniqueId = who.hasUniqueId() ? who.getUniqueId() : who.getUsername();
                UserInfo2.UserInfoBuilder invitee = who.hasId() ? users.get(who.getId())
                        : uniqueId.length() > 0 ? userByUniqueId(uniqueId, null, null)
                        : who.hasEmail() ? userByEmail(who.getEmail()) : null;
                if (invitee == null && who.hasEmail()) {
                    invitee = UserInfo2.newBuilder().setId("U" + next()).setEmail(who.getEmail()).setUniqueId("")
                            .setFirstName("").setLastName("");
                    users.put(invitee.getId(), invitee);
                    invitee.setFieldsRevision(touch(invitee));
                }
                if (invitee == null) {
                    throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no user to invite");
                }
                if (member(b, invitee.getId()) == null) {
                    join(b, invitee.getId(), access, uniqueId.length() > 0
                            || has(r, ResourceRequestType.BOARD_REQUEST_INVITE_ADD_DIRECTLY)
                            ? UserRole.BOARD_MEMBER : UserRole.BOARD_INVITED);
                    invited(b, userId, invitee.getId());
                }
            }
            break;
        case BOARD_REQUEST_EXPEL:
            b = board(userId, in.getId());
            if (in.getUsersCount() == 1 && in.getUsers(0).getId() == member(b, userId).getId()) {
                // removing oneself: a member leaves, the owner ends the binder for every member
                handle(userId, rosterId, r.toBuilder().setType(member(b, userId).getType() == AccessType.BOARD_OWNER
                        ? RequestType.BOARD_REQUEST_DELETE : RequestType.BOARD_REQUEST_LEAVE).build(), answer);
                return;
            }
            b = editable(userId, in.getId(), true);
            for (BoardUser sent : in.getUsersList()) {
                int k = memberIndex(b, sent.getId());
                b.setUsers(k, b.getUsers(k).toBuilder().setIsDeleted(true).setRevision(touch(b)).build());
                feed(b, FeedType.FEED_RELATIONSHIP_REMOVE, userId,
                        Board.newBuilder().setId(b.getId()).addUsers(b.getUsers(k)).build());
            }
            break;
        case BOARD_REQUEST_CREATE_COMMENT:
            b = board(userId, in.getId());
            for (Comment sent : in.getCommentsList()) {
                comment(b, userId, sent);
            }
            break;
        case BOARD_REQUEST_DELETE_COMMENT:
            b = board(userId, in.getId());
            for (Comment sent : in.getCommentsList()) {
                int k = commentIndex(b, sent);
                if (!b.getComments(k).getCreator().getId().equals(userId) && !b.getOwnerId().equals(userId)) {
                    throw new Refused(ResponseCode.RESPONSE_ERROR_FAILED, "not allowed");
                }
                b.setComments(k, b.getComments(k).toBuilder().setIsDeleted(true).setRevision(touch(b)).build());
            }
            break;
        case BOARD_REQUEST_CREATE_PAGE_COMMENT:
        case BOARD_REQUEST_CREATE_PAGE_ELEMENT:
            b = board(userId, in.getId());
            for (Page sent : in.getPagesList()) {
                int k = pageIndex(b, sent.getSequence());
                Page.PageBuilder p = b.getPages(k).toBuilder().setRevision(touch(b));
                for (Comment c : sent.getCommentsList()) {
                    p.addComments(Comment.newBuilder().mergeFrom(c).setSequence(next()).setCreator(card(userId))
                            .mergeMessageBody(author(userId)).setCreatedTime(System.currentTimeMillis())
                            .setRevision(touch(b)).build());
                }
                for (PageElement e : sent.getElementsList()) {
                    p.addElements(PageElement.newBuilder().mergeFrom(e).setSequence(next()).setRevision(touch(b))
                            .build());
                }
                b.setPages(k, p.build());
            }
            break;
        case BOARD_REQUEST_UPDATE_PAGE:
            b = editable(userId, in.getId(), false);
            for (Page sent : in.getPagesList()) {
                // a rename or a flag names the page by its client uuid (with a sequence of 0), which the page keeps
                int k = pageIndex(b, sent.getSequence() != 0 ? sent.getSequence() : sequenceOf(b, sent.getClientUuid()));
                b.setPages(k, b.getPages(k).toBuilder().mergeFrom(sent).setSequence(b.getPages(k).getSequence())
                        .setRevision(touch(b)).setFieldsRevision(touch(b)).build());
            }
            break;
        case BOARD_REQUEST_UPDATE_PAGE_ELEMENT:
        case BOARD_REQUEST_DELETE_PAGE_ELEMENT:
            b = board(userId, in.getId());
            for (Page sent : in.getPagesList()) {
                int k = pageIndex(b, sent.getSequence());
                Page.PageBuilder p = b.getPages(k).toBuilder().setRevision(touch(b));
                for (PageElement e : sent.getElementsList()) {
                    int i = elementIndex(p, e);
                    // a delete marks the element deleted; an update replaces its content (its svg) and stamps its fields
                    // revision, which tells the app to take them
                    PageElement.PageElementBuilder kept = p.getElements(i).toBuilder();
                    p.setElements(i, (r.getType() == RequestType.BOARD_REQUEST_DELETE_PAGE_ELEMENT ? kept.setIsDeleted(true)
                            : kept.setContent(e.getContent()).setFieldsRevision(touch(b))).setRevision(touch(b)).build());
                }
                b.setPages(k, p.build());
            }
            break;
        case BOARD_REQUEST_UPDATE_PAGE_COMMENT:
        case BOARD_REQUEST_DELETE_PAGE_COMMENT:
            b = board(userId, in.getId());
            for (Page sent : in.getPagesList()) {
                int k = pageIndex(b, sent.getSequence());
                Page.PageBuilder p = b.getPages(k).toBuilder();
                for (Comment c : sent.getCommentsList()) {
                    int n = commentIndex(p, c);
                    if (!p.getComments(n).getCreator().getId().equals(userId) && !b.getOwnerId().equals(userId)) {
                        throw new Refused(ResponseCode.RESPONSE_ERROR_FAILED, "not allowed");
                    }
                    p.setComments(n, p.getComments(n).toBuilder().setText(c.hasText() ? c.getText() : p.getComments(n)
                            .getText()).setIsDeleted(c.getIsDeleted()).setRevision(touch(b)).build());
                }
                b.setPages(k, p.setRevision(touch(b)).build());
            }
            break;
        case BOARD_REQUEST_DELETE_PAGE:
            b = editable(userId, in.getId(), false);
            for (Page sent : in.getPagesList()) {
                int k = pageIndex(b, sent.getSequence());
                b.setPages(k, b.getPages(k).toBuilder().setIsDeleted(true).setRevision(touch(b)).build());
                // a desktop-share page deleted ends the desktop-share conference of the binder's meet
                PageType type = b.getPages(k).getType();
                sessions.values().stream().filter(m -> type == PageType.PAGE_TYPE_DESKTOPSHARE && m.getBoardId().equals(in.getId())
                        && m.hasDesktopShareConf()).forEach(m -> m.setDesktopShareConf(m.getDesktopShareConf().toBuilder().setIsDeleted(true).build()));
            }
            break;
        case BOARD_REQUEST_CREATE_PAGE_GROUP:
        case BOARD_REQUEST_UPDATE_PAGE_GROUP:
        case BOARD_REQUEST_DELETE_PAGE_GROUP:
            b = editable(userId, in.getId(), false);
            for (PageGroup sent : in.getPageGroupsList()) {
                // a new group keeps the client uuid the app gave it; a rename or a deletion names it by its sequence or client uuid
                int k = r.getType() == RequestType.BOARD_REQUEST_CREATE_PAGE_GROUP ? -1 : groupIndex(b, sent);
                PageGroup.PageGroupBuilder g = k < 0 ? sent.toBuilder().setSequence(next())
                        : b.getPageGroups(k).toBuilder().mergeFrom(sent).setSequence(b.getPageGroups(k).getSequence());
                g.setIsDeleted(r.getType() == RequestType.BOARD_REQUEST_DELETE_PAGE_GROUP).setRevision(touch(b));
                if (k < 0) {
                    b.addPageGroups(g.build());
                } else {
                    b.setPageGroups(k, g.build());
                }
                // a group deleted takes its pages with it: deleted, they are in no group
                for (int i = 0; i < b.getPagesCount() && g.getIsDeleted(); i++) {
                    if (b.getPages(i).getPageGroupId().equals(g.getClientUuid())) {
                        b.setPages(i, b.getPages(i).toBuilder().setIsDeleted(true).setPageGroupId("").setRevision(touch(b)).build());
                    }
                }
            }
            break;
        case BOARD_REQUEST_CREATE_VIEW_TOKEN: {
            b = board(userId, in.getId());
            BoardViewToken.BoardViewTokenBuilder t = in.getViewTokensCount() > 0 ? in.getViewTokens(0).toBuilder()
                    : BoardViewToken.newBuilder();
            b.addViewTokens(t.setSequence(next()).setToken(UUID.randomUUID().toString().replace("-", "")).build());
            answer.setData(SerializableMessage.newBuilder().setBoard(Board.newBuilder().setId(b.getId())
                    .addViewTokens(b.getViewTokens(b.getViewTokensCount() - 1))).build());
            break;
        }
        case BOARD_REQUEST_DUPLICATE: {
            Board.BoardBuilder source = board(userId, info.getBoards(0).getBoard().getId());
            String id = "B" + next();
            b = Board.newBuilder().setId(id).setName(in.getName()).setOwnerId(userId)
                    .setIsConversation(source.getIsConversation());
            boards.put(id, b);
            b.setFieldsRevision(touch(b));
            join(b, userId, AccessType.BOARD_OWNER, UserRole.BOARD_MEMBER);
            feed(b, FeedType.FEED_BOARD_CREATE, userId, null);
            for (Page p : source.getPagesList()) {
                long seq = next();
                if (!p.getIsDeleted()) {
                    b.addPages(p.toBuilder().setSequence(seq).setOrder(seq).setClientUuid(UUID.randomUUID().toString())
                            .setRevision(touch(b)).build());
                }
            }
            // its data marked valid (is_valid), as the app takes a copy's answer
            answer.setData(flag(SerializableMessage.newBuilder().setBoard(board(b, 0)).build(), 10));
            break;
        }
        case BOARD_REQUEST_CREATE_PAGE:
            b = editable(userId, in.getId(), false);
            for (Page sent : in.getPagesList()) {
                long seq = next();
                b.addPages(visible(sent.toBuilder().setSequence(seq).setOrder(seq).setRevision(touch(b)).build()));
                // a desktop-share page opens the desktop-share conference of the binder's meet
                sessions.values().stream().filter(m -> sent.getType() == PageType.PAGE_TYPE_DESKTOPSHARE
                        && m.getBoardId().equals(in.getId())).forEach(m -> m.setDesktopShareConf(desktopShare(m.getSessionKey())));
            }
            pagesCreated(b, userId, in.getPagesCount());
            // the answer holds the pages created, as the feed of their creation does
            answer.setObject(SerializableMessage.newBuilder().setBoard(b.getFeeds(b.getFeedsCount() - 1).getBoard()));
            break;
        case BOARD_REQUEST_COPY_PAGES: {
            b = editable(userId, in.getId(), false);
            Board from = info.getBoards(0).getBoard();
            Board.BoardBuilder source = board(userId, from.getId());
            for (Page sent : from.getPagesList()) {
                long seq = next();
                b.addPages(source.getPages(pageIndex(source, sent.getSequence())).toBuilder().setSequence(seq)
                        .setOrder(seq).setClientUuid(UUID.randomUUID().toString()).setRevision(touch(b)).build());
            }
            pagesCreated(b, userId, from.getPagesCount());
            break;
        }
        case SESSION_REQUEST_START: {
            b = board(userId, r.getSession().getBoardId());
            String key = String.valueOf(100000000 + next());
            sessions.put(key, Session.newBuilder().setSessionKey(key).setBoardId(r.getSession().getBoardId())
                    .setTopic(r.getSession().getTopic()).setStartTime(System.currentTimeMillis())
                    .setState(SessionState.SESSION_STARTED).setAudioConf(audio(key)));
            meeting(b, BoardSession.newBuilder().setSessionKey(key).setTopic(r.getSession().getTopic())
                    .setStartTime(System.currentTimeMillis()).setState(SessionState.SESSION_STARTED));
            answer.setSession(attend(key, userId, rosterId, true, true).build());
            break;
        }
        case SESSION_REQUEST_SCHEDULE: {
            b = Board.newBuilder().setId("B" + next()).setName(in.getTitle()).setOwnerId(userId);
            boards.put(b.getId(), b);
            join(b, userId, AccessType.BOARD_OWNER, UserRole.BOARD_MEMBER);
            feed(b, FeedType.FEED_BOARD_CREATE, userId, null);
            meeting(b, BoardSession.newBuilder().setSessionKey(String.valueOf(100000000 + next()))
                    .setTopic(in.getTitle()).setAgenda(in.getSessions(0).getSchedule().getTopic())
                    .setScheduledStartTime(in.getSessions(0).getSchedule().getStartTime())
                    .setScheduledEndTime(in.getSessions(0).getSchedule().getEndTime()));
            answer.setData(SerializableMessage.newBuilder().setBoard(board(b, 0)).build());
            break;
        }
        case SESSION_REQUEST_INVITE: {
            Session meet = session(r.getSession().getSessionKey()).build();
            b = editable(userId, meet.getBoardId(), false);
            for (Roster sent : r.getSession().getRostersList()) {
                UserInfo2 who = sent.getUser();
                UserInfo2.UserInfoBuilder invitee = who.hasId() ? users.get(who.getId())
                        : who.hasEmail() ? userByEmail(who.getEmail()) : null;
                if (invitee == null) {
                    throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no user to invite");
                }
                if (member(b, invitee.getId()) == null) {
                    join(b, invitee.getId(), AccessType.BOARD_READ, UserRole.BOARD_INVITED);
                    invited(b, userId, invitee.getId());
                }
            }
            answer.setSession(meet);
            break;
        }
        case SESSION_REQUEST_JOIN:
            answer.setSession(attend(r.getSession().getSessionKey(), userId, rosterId, true, false).build());
            break;
        case SESSION_REQUEST_LEAVE:
            answer.setSession(attend(r.getSession().getSessionKey(), userId, rosterId, false, false).build());
            break;
        case SESSION_REQUEST_KEEP_ALIVE:
            answer.setSession(session(r.getSession().getSessionKey()).build());
            break;
        case SESSION_REQUEST_SET_PRESENTER:
        case BOARD_PUBLISH_ACTION: {
            // the meet keeps what an attendee changes on roster entries (audio, mute, its presenter); the answer
            // holds the entries changed, as they now stand
            Session old = session(r.getSession().getSessionKey()).build();
            boolean naming = r.getType() == RequestType.SESSION_REQUEST_SET_PRESENTER;
            if (naming && old.getRostersList().stream()
                    .noneMatch(a -> a.getId().equals(rosterId) && (a.getIsPresenter() || a.getIsHost()))) {
                throw new Refused(ResponseCode.RESPONSE_ERROR_FAILED, "only the host or the presenter names a presenter");
            }
            Session.SessionBuilder s = withoutRosters(old);
            Session.SessionBuilder changed = Session.newBuilder().setSessionKey(old.getSessionKey());
            for (Roster a : old.getRostersList()) {
                // one presenter: the one named takes over from the one before
                Roster.RosterBuilder e = naming && a.getIsPresenter() ? a.toBuilder().setIsPresenter(false) : a.toBuilder();
                for (Roster sent : r.getSession().getRostersList()) {
                    if (sent.getId().equals(a.getId())) {
                        e.mergeFrom(sent);
                    }
                }
                s.addRosters(e.build());
                if (!e.build().toByteString().equals(a.toByteString())) {
                    changed.addRosters(e.build());
                }
            }
            sessions.put(old.getSessionKey(), s);
            answer.setSession(changed.build());
            break;
        }
        case SESSION_REQUEST_END:
            answer.setSession(session(r.getSession().getSessionKey()).setState(SessionState.SESSION_ENDED).build());
            meeting(boards.get(answer.getSession().getBoardId()), BoardSession.newBuilder()
                    .setEndTime(System.currentTimeMillis()).setState(SessionState.SESSION_ENDED));
            sessions.remove(r.getSession().getSessionKey());
            break;
        default:
            if (!Todos.handle(this, userId, r)) {
                throw new Refused(ResponseCode.RESPONSE_ERROR_FAILED, "request not taken: " + r.getType());
            }
        }
        settle();
    }

    /** The meet with the user's client (its roster id) among its attendees (or, leaving, no longer); its starter hosts it. */
    private Session.SessionBuilder attend(String key, String userId, String rosterId, boolean in, boolean host) throws Refused {
        Session old = session(key).build();
        Session.SessionBuilder s = withoutRosters(old);
        boolean presented = false;
        for (Roster a : old.getRostersList()) {
            if (!a.getId().equals(rosterId)) {
                s.addRosters(a);
                presented |= a.getIsPresenter();
            }
        }
        if (in) {
            // one who comes into a meet that nobody presents in presents, as its starter does
            s.addRosters(Roster.newBuilder().setId(rosterId).setSessionId(rosterId).setUser(card(userId))
                    .setIsPresenter(!presented).setIsHost(host).build());
        }
        sessions.put(key, s);
        return s;
    }

    /** The binder as a meet, its meet session (the first of its sessions) changed as given. */
    private void meeting(Board.BoardBuilder b, BoardSession.BoardSessionBuilder change) {
        change.setRevision(touch(b));
        if (b.getSessionsCount() == 0) {
            b.addSessions(change.setSequence(next()));
        } else {
            b.setSessions(0, b.getSessions(0).toBuilder().mergeFrom(change.build()).build());
        }
        b.setIsLive(true).setFieldsRevision(touch(b));
    }

    /** The meet as it stands but its attendees: what a change of its roster entries starts from. */
    private static Session.SessionBuilder withoutRosters(Session old) {
        Session.SessionBuilder s = Session.newBuilder().setSessionKey(old.getSessionKey()).setBoardId(old.getBoardId())
                .setTopic(old.getTopic()).setStartTime(old.getStartTime()).setState(old.getState())
                .setAudioConf(old.getAudioConf());
        return old.hasDesktopShareConf() ? s.setDesktopShareConf(old.getDesktopShareConf()) : s;
    }

    /** A meet's audio conference: its id and token, and the numbers to dial in at. */
    private AudioConf audio(String key) {
        return AudioConf.newBuilder().setConfId("A" + key).setToken(UUID.randomUUID().toString())
                .setStartTime(System.currentTimeMillis()).addAllDialInNumbers(dialIns).build();
    }

    /** A meet's desktop-share conference: its id, and where and as whom its presenter and attendees connect. */
    private static DesktopShareConf desktopShare(String key) {
        return DesktopShareConf.newBuilder().setId("D" + key).setConfId("D" + key).setServerAddr(DesktopShares.HOST)
                .setUser("ds" + key).setToken(UUID.randomUUID().toString()).setStartTime(System.currentTimeMillis()).build();
    }

    private Session.SessionBuilder session(String key) throws Refused {
        Session.SessionBuilder s = sessions.get(key);
        if (s == null) {
            throw new Refused(ResponseCode.RESPONSE_ERROR_NOT_FOUND, "no meet " + key);
        }
        return s;
    }

    /**
     * The binder lists of the changed binders' members follow the binders: a member's item holds the binder's
     * name, members and latest feed entry; an item of a binder the user no longer belongs to is removed.
     */
    void settle() {
        for (String id : changedBoards.keySet().toArray(new String[0])) {
            Board.BoardBuilder b = boards.get(id);
            Board.BoardBuilder shown = Board.newBuilder().setId(id).setName(b.getName()).setEmailAddress(emailAddress(b)).setOwnerId(b.getOwnerId())
                    .setIsConversation(b.getIsConversation()).setRevision(b.getRevision())
                    .setUpdatedTime(b.getUpdatedTime()).setIsLive(b.getIsLive()).addAllSessions(b.getSessionsList());
            for (BoardUser m : b.getUsersList()) {
                if (!m.getIsDeleted()) {
                    shown.addUsers(m);
                }
            }
            shown.addAllFeeds(b.getFeedsList());
            for (BoardUser m : b.getUsersList()) {
                UserInfo2.UserInfoBuilder u = users.get(m.getUser().getId());
                UserBoardItem old = null;
                for (UserBoardItem i : u.getBoardsList()) {
                    if (i.getBoard().getId().equals(id) && !i.getIsDeleted()) {
                        old = i;
                    }
                }
                boolean member = !m.getIsDeleted() && !b.getIsDeleted();
                // what the member did in the binder, the member has seen
                long seen = old == null ? 0 : old.getLastFeedSequence();
                for (ObjectFeed f : b.getFeedsList()) {
                    seen = f.getActor().getId().equals(u.getId()) ? Math.max(seen, f.getSequence()) : seen;
                }
                if (old == null && member) {
                    long seq = itemSequences.computeIfAbsent(id, key -> next());
                    // the item names the binder's group (the binder itself), which an edit of a meet names as its session's
                    setItem(u, flag(UserBoardItem.newBuilder().setSequence(seq).setId(seq).setRole(m.getStatus())
                            .setBoard(shown.build()).setUpdatedTime(b.getUpdatedTime()).setLastFeedSequence(seen)
                            .mergeGroupInfo(UserInfo2.newBuilder().addGroups(UserGroup.newBuilder().setId(id).build())
                            .build()).build(), 21));
                } else if (old != null && member) {
                    setItem(u, old.toBuilder().setRole(m.getStatus()).setBoard(shown.build())
                            .setUpdatedTime(b.getUpdatedTime()).setLastFeedSequence(seen).build());
                } else if (old != null && member(b, u.getId()) == null) {
                    setItem(u, flag(old.toBuilder().setIsDeleted(true).setBoard(shown.build()).build(), 19));
                }
            }
        }
    }
}
