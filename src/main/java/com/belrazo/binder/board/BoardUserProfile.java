/*
 * Answers display and status questions about one board member: names, board role and access level,
 * avatar URLs in three sizes, invited group, admin, group-member and online flags. A setter stores
 * the member record and its board id, and most getters read that record first. When the record
 * lacks a field, they look for a matching contact among the session user's contacts, and then at
 * the session user's own info when the member is the session user. Avatar getters pick a picture
 * id and find its stream in the user's resources. They then build a resource path and hand
 * filename, path and context to the URL resolver, whose answer is parsed as a URI. A resolver has
 * to be set before the avatar getters can return anything from a picture stream.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.UserState;
import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.ContactRecord;
import com.belrazo.media.Messages.MediaStream;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserGroup;
import com.belrazo.media.Messages.UserInfo2;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Wraps one board member record together with the key of its board; every lookup beyond the record
 * itself goes through the session's current-user data.
 */
public class BoardUserProfile {

    private static final TagLogger LOG = TagLogger.forClass(BoardUserProfile.class);
    /**
     * Source of the current-user data read by the fallbacks and avatar lookups, of the session
     * user's id and email used by isCurrentUser, and of the ping task and user state used by the
     * online checks.
     */
    private BinderSession session = null;
    private Object context = null;
    /**
     * Board key as given by the caller; getSequenceByKey turns it into the numeric key searched in
     * the user's board list, and the fallback avatar path embeds it unchanged.
     */
    private String boardId = null;
    private BoardUser boardUser = null;
    /**
     * Turns a filename and resource path into a URL string; while it is null, an avatar getter
     * that finds a picture stream returns null without trying its fallbacks.
     */
    private ResponseHandler urlResolver = null;
    /**
     * Object passed back as the third argument of every sendRequest call; the one-argument setter
     * makes it this profile.
     */
    private Object urlContext = null;
    /**
     * Copied from the record's updated time by both record setters; mergeBoardUser leaves it
     * unchanged and setTimestamp can overwrite it.
     */
    private long timestamp = 0;

    /**
     * The record starts null, so until a setter runs the member getters give null, 0, false or
     * BOARD_NO_ACCESS.
     */
    public BoardUserProfile(BinderSession s) {
        session = s;
    }

    public void setUrlResolver(ResponseHandler resolver) {
        urlResolver = resolver;
        // With this overload the profile itself is passed back to the resolver as the context
        // argument of every sendRequest call.
        urlContext = this;
    }

    /**
     * The caller chooses the context object; whatever is passed, null included, reaches
     * sendRequest as is.
     */
    public void setUrlResolver(ResponseHandler resolver, Object context) {
        urlResolver = resolver;
        urlContext = context;
    }

    /**
     * Returns the first non-deleted contact of the session user whose user id or email matches
     * this member's, ignoring case. Null comes back when the member has neither id nor email, when
     * there is no current-user data, or when the contact list is empty. A null id or email just
     * fails its half of the test, because equalsIgnoreCase(null) is false, so a member with an
     * email only is matched by email alone.
     */
    private com.belrazo.media.Messages.ContactRecord findMatchingContact() {
        com.belrazo.media.Messages.ContactRecord contact = null;
        String uid = getUserId();
        String uem = getUserEmail();
        if (StringUtils2.isBlank(uid) && StringUtils2.isBlank(uem)) {
            return null;
        }

        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue == null || queue.getPreviousUserInfo().getContactsCount() <= 0) {
            return null;
        }

        // Order decides ties: with contacts [deleted match, live match, second live match] the
        // middle one is returned and the loop stops.
        for (ContactRecord r : queue.getPreviousUserInfo().getContactsList()) {
            if (!r.isDeleted()
                    && (r.getUser().getId().equalsIgnoreCase(uid) || r.getUser()
                            .getEmail().equalsIgnoreCase(uem))) {
                contact = r;
                break;
            }
        }
        return contact;
    }

    /**
     * Builds a new board record carrying only the given user, so sequence, status, group and
     * access level are not set on it and getBoardRole returns null for such a member; the
     * timestamp is read from that new record.
     */
    public void setBoardUserFromUser(final UserInfo2 u, String bid) {
        boardId = bid;
        BoardUser.BoardUserBuilder b = BoardUser.newBuilder();
        b.setUser(u);
        boardUser = b.build();
        timestamp = boardUser.getUpdatedTime();
    }

    /**
     * Record and board key are replaced together; bu must not be null, because its updated time is
     * read at once.
     */
    public void setBoardUser(BoardUser bu, String bid) {
        boardId = bid;
        boardUser = bu;
        timestamp = boardUser.getUpdatedTime();
    }

    // merges the given board user into the current one
    public void mergeBoardUser(BoardUser bu) {
        // Order matters: the current record is merged into the builder first and bu second, so
        // bu's data is layered on top of what was stored.
        BoardUser.BoardUserBuilder b = BoardUser.newBuilder();
        b.mergeFrom(boardUser);
        b.mergeFrom(bu);
        boardUser = b.build();
    }

    public BoardUser getBoardUser() {
        return boardUser;
    }

    /**
     * The record's sequence acts as the member's id inside the board and goes into the avatar
     * paths; 0 means there is no record.
     */
    public long getBoardUserId() {
        return boardUser != null ? boardUser.getSequence() : 0;
    }

    /**
     * Converts by constant name with valueOf, so both enums must keep matching names or an
     * IllegalArgumentException is thrown; an unset status gives null.
     */
    public BinderTypes.BoardUserStatus getBoardRole() {
        return (boardUser != null && boardUser.hasStatus()) ? BinderTypes.BoardUserStatus
                .valueOf(boardUser.getStatus().name()) : null;
    }

    /**
     * Same name-based conversion as getBoardRole, but a missing record or access level gives
     * BOARD_NO_ACCESS rather than null.
     */
    public BinderTypes.BoardAccessLevel getBoardAccessLevel() {
        return (boardUser != null && boardUser.hasAccessLevel()) ? BinderTypes.BoardAccessLevel
                .valueOf(boardUser.getAccessLevel().name())
                : BinderTypes.BoardAccessLevel.BOARD_NO_ACCESS;
    }

    /**
     * Null, never an empty default, when the record, its user or the id is missing; the contact
     * and group fallbacks below start from this value.
     */
    public String getUserId() {
        return (boardUser != null && boardUser.hasUser() && boardUser.getUser()
                .hasId()) ? boardUser.getUser().getId() : null;
    }

    /** The member's name that BoardCache.findByName matches: its user id. */
    public String getName() {
        return getUserId();
    }

    /**
     * The record's first name wins when set. Otherwise a matching contact supplies it, but only
     * while the member's status is BOARD_INVITED. Failing that, the session user's first name is
     * used when this member is the session user; every other case returns null.
     */
    public String getFirstName() {
        String first = null;
        if (boardUser != null && boardUser.hasUser() && boardUser.getUser().hasFirstName()) {
            first = boardUser.getUser().getFirstName();
        } else {
            com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
            // Compares the raw message enum, while getFullName and the avatar getters go through
            // getBoardRole.
            if (contact != null
                    && boardUser.getStatus() == com.belrazo.media.Messages.UserRole.BOARD_INVITED) {
                first = getContactFirstName(contact);
            } else {
                if (isCurrentUser()) {
                    first = getCurrentUserFirstName();
                }
            }
        }
        return first;
    }

    /**
     * The session user's info as last stored in the current-user data, or null when there is no
     * such data.
     */
    private UserInfo2 getCurrentUser() {
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        return queue != null ? queue.getPreviousUserInfo() : null;
    }

    /**
     * Same fallback order as getFirstName, decided separately, so the two names can come from
     * different sources, for example a first name from the record and a last name from an invited
     * contact.
     */
    public String getLastName() {
        String last = null;
        if (boardUser != null && boardUser.hasUser() && boardUser.getUser().hasLastName()) {
            last = boardUser.getUser().getLastName();
        } else {
            com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
            if (contact != null
                    && boardUser.getStatus() == com.belrazo.media.Messages.UserRole.BOARD_INVITED) {
                last = getContactLastName(contact);
            } else {
                if (isCurrentUser()) {
                    last = getCurrentUserLastName();
                }
            }
        }
        return last;
    }

    /**
     * Null only when there is no current-user data or no stored info; otherwise the stored last
     * name is returned as it is.
     */
    private String getCurrentUserLastName() {
        String last = null;
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue != null && queue.getPreviousUserInfo() != null) {
            last = queue.getPreviousUserInfo().getLastName();
        }
        return last;
    }

    private String getCurrentUserFirstName() {
        String first = null;
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue != null && queue.getPreviousUserInfo() != null) {
            first = queue.getPreviousUserInfo().getFirstName();
        }
        return first;
    }

    /**
     * A contact without a user yields null; otherwise the contact user's last name, unchecked.
     */
    private String getContactLastName(
            com.belrazo.media.Messages.ContactRecord contact) {
        String last = null;
        if (contact != null && contact.hasUser()) {
            last = contact.getUser().getLastName();
        }
        return last;
    }

    private String getContactFirstName(
            com.belrazo.media.Messages.ContactRecord contact) {
        String first = null;
        if (contact != null && contact.hasUser()) {
            first = contact.getUser().getFirstName();
        }
        return first;
    }

    /**
     * Records with a named group take the group branch. For user records the order is: display
     * name, then first and last name joined by a space, then last name alone, each used only when
     * non-empty. With none of these it falls back as getFirstName does. A member who is neither an
     * invited contact nor the session user ends with the record's email. No record or no user
     * gives null.
     */
    public String getFullName() {
        String fullname = null;
        if (boardUser != null && boardUser.hasGroup() && boardUser.getGroup().hasName()) {
            fullname = boardUser.getGroup().getDescription();
        } else {
            if (boardUser != null && boardUser.hasUser()) {
                if (boardUser.getUser().hasName()
                        && boardUser.getUser().getName().length() != 0) {
                    fullname = boardUser.getUser().getName();
                } else if (boardUser.getUser().hasFirstName()
                        && boardUser.getUser().getFirstName().length() != 0) {
                    // Example: first name Ana and last name Ruiz give "Ana Ruiz"; the last name is
                    // appended without its own emptiness check.
                    fullname = boardUser.getUser().getFirstName() + " "
                            + boardUser.getUser().getLastName();
                } else if (boardUser.getUser().hasLastName()
                        && boardUser.getUser().getLastName().length() != 0) {
                    fullname = boardUser.getUser().getLastName();
                } else {
                    com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
                    // Uses getBoardRole, so a record without a status never takes the contact
                    // branch.
                    if (contact != null
                            && getBoardRole() == BinderTypes.BoardUserStatus.BOARD_INVITED) {
                        fullname = getContactFullName(contact);
                    } else {
                        if (isCurrentUser()) {
                            fullname = getCurrentUserFullName();
                        } else {
                            fullname = boardUser.getUser().getEmail();
                        }
                    }
                }
            }
        }
        return fullname;
    }

    /**
     * Same order as the record branch of getFullName, ending with the email, but each field is
     * tested with StringUtils2.isBlank instead of a length check.
     */
    private String getCurrentUserFullName() {
        String fullname = null;
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue != null && queue.getPreviousUserInfo() != null) {
            if (StringUtils2.isBlank(queue.getPreviousUserInfo().getName())) {
                if (StringUtils2.isBlank(queue.getPreviousUserInfo().getFirstName())) {
                    if (StringUtils2.isBlank(queue.getPreviousUserInfo().getLastName())) {
                        fullname = queue.getPreviousUserInfo().getEmail();
                    } else {
                        fullname = queue.getPreviousUserInfo().getLastName();
                    }
                } else {
                    fullname = queue.getPreviousUserInfo().getFirstName() + " " + queue.getPreviousUserInfo().getLastName();
                }
            } else {
                fullname = queue.getPreviousUserInfo().getName();
            }
        }
        return fullname;
    }

    /**
     * Mirrors getCurrentUserFullName for a contact's user; a contact without a user gives null.
     */
    private String getContactFullName(
            com.belrazo.media.Messages.ContactRecord contact) {
        String fullname = null;
        if (contact != null && contact.hasUser()) {
            if (StringUtils2.isBlank(contact.getUser().getName())) {
                if (StringUtils2.isBlank(contact.getUser().getFirstName())) {
                    if (StringUtils2.isBlank(contact.getUser().getLastName())) {
                        fullname = contact.getUser().getEmail();
                    } else {
                        fullname = contact.getUser().getLastName();
                    }
                } else {
                    fullname = contact.getUser().getFirstName() + " "
                            + contact.getUser().getLastName();
                }
            } else {
                fullname = contact.getUser().getName();
            }
        }
        return fullname;
    }

    /**
     * This getter and the plain field getters after it return null, not an empty default, whenever
     * the record, its user or the field is absent.
     */
    public String getTitle() {
        return (boardUser != null && boardUser.hasUser() && boardUser.getUser().hasTitle())
                ? boardUser.getUser().getTitle() : null;
    }

    public String getAvatarName() {
        return (boardUser != null && boardUser.hasUser() && boardUser.getUser().hasAvatarName())
                ? boardUser.getUser().getAvatarName() : null;
    }

    public String getUserPhone() {
        return (boardUser != null && boardUser.hasUser() && boardUser.getUser().hasPhoneNumber())
                ? boardUser.getUser().getPhoneNumber() : null;
    }

    public String getUserEmail() {
        return (boardUser != null && boardUser.hasUser() && boardUser.getUser().hasEmail())
                ? boardUser.getUser().getEmail() : null;
    }

    /** A member known by email alone (invited by email, no name yet). */
    public boolean isEmailOnly() {
        // getFirstName and getLastName include the contact and session-user fallbacks, so a member
        // whose names come only from an invited contact is not email-only.
        return !StringUtils2.isBlank(getUserEmail()) && StringUtils2.isBlank(getFirstName())
                && StringUtils2.isBlank(getLastName());
    }

    public String getUserAlias() {
        return (boardUser != null && boardUser.hasUser() && boardUser.getUser().hasAlias())
                ? boardUser.getUser().getAlias() : null;
    }

    /**
     * Resolves the standard-size avatar of the member. It finds the picture stream, builds a path,
     * asks the resolver for a URL and parses it. When no URI results, it tries an invited
     * contact's avatar or, for the session user, the user's own avatar. A null session or a record
     * without a user gives null.
     */
    public URI getAvatarUri() {
        if (session == null) {
            return null;
        }

        if (boardUser != null && boardUser.hasUser()) {
            URI uri = null;

            // get user profile id
            long refId = boardUser.getUser().getPictureId();
            long refId1 = boardUser.getUser().getPicture2xId();
            long refId2 = boardUser.getUser().getPicture4xId();
            // First non-zero of the 1x, 2x and 4x ids: ids 0, 12 and 30 select 12; all three zero
            // gives 0.
            long pid = (refId != 0) ? refId : (refId1 != 0 ? refId1 : refId2);

            // The lookup runs even for id 0; when it yields null no path is built and only the
            // fallback further down can produce a URI.
            MediaStream stream = SyncMerger.findByLongKeyOrScan(boardUser.getUser().getResourcesList(), pid);
            if (stream != null) {
                String filename = stream.getName();
                // A stream without a name gets a generated one, for example user id U and stream
                // sequence 7 give "U_7".
                if (filename == null || filename.length() == 0) {
                    filename = getUserId() + "_" + stream.getSequence();
                }
                // Returning here also skips the contact and session-user fallbacks below.
                if (urlResolver == null) { // url resolver not set
                    return null;
                }

                String path = null;

                // Without a positive sequence no path is built; the error below is then logged
                // before the fallback runs.
                if (boardUser.hasSequence() && boardUser.getSequence() > 0) {
                    long buid = boardUser.getSequence();
                    // prefer the member picture synced into the current user's copy of the board
                    OfflineRequestQueue queue = this.session.getClientInfo().getCurrentUserData();
                    if (queue != null) {
                        // A result of 0 or less, or no stored user info, skips the synced-copy
                        // search and leaves the board-key path.
                        long seqBoardId = OfflineRequestQueue.getSequenceByKey(boardId);
                        if (seqBoardId > 0 && queue.getPreviousUserInfo() != null) {
                            if (queue.getPreviousUserInfo().getBoardsCount() > 0) {
                                // Three nested lookups: the board by its numeric key in the user's
                                // board list, this member by buid in that board, then the same
                                // stream sequence in that member's resources. Only when all three
                                // succeed is the per-user path used, for example board 5, member 9
                                // and stream 7 give /user/board/5/9/7.
                                UserBoardItem ub = SyncMerger
                                        .findByLongKeyOrScan(queue.getPreviousUserInfo().getBoardsList(), seqBoardId);
                                if (ub != null && ub.getBoard() != null && ub.getBoard().getUsersCount() > 0) {
                                    BoardUser buser = SyncMerger
                                            .findByLongKeyOrScan(ub.getBoard().getUsersList(),
                                                                 buid);
                                    if (buser != null && buser.getUser() != null
                                            && buser.getUser().getResourcesCount() > 0) {
                                        MediaStream s = SyncMerger
                                                .findByLongKeyOrScan(buser.getUser()
                                                                             .getResourcesList(),
                                                                     stream.getSequence());
                                        if (s != null) {
                                            path = "/user/board/" + seqBoardId + "/" + buid + "/" +
                                                    stream.getSequence();
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // Fallback path with the board key as given, for example key B, member 9 and
                    // stream 7 give /board/B/user/9/7.
                    if (path == null) {
                        path = "/board/" + boardId + "/user/" + boardUser
                                .getSequence() + "/" + stream.getSequence();
                    }
                }

                if (path != null) {
                    // A null or empty answer leaves uri null, which lets the fallback below run.
                    String url = urlResolver.sendRequest(filename, path, urlContext);
                    if (url != null && url.length() > 0) {
                        try {
                            uri = new URI(url);
                        } catch (URISyntaxException e) {
                            LOG.errorWithThrowable(e.getMessage(), e);
                            return null;
                        }
                    }
                } else {
                    LOG.error("board user profile not found, board id="
                            + boardId + ", user id=" + boardUser.getUser().getId());
                }

            }

            // Reached also when the member had no picture stream. An invited member with a
            // matching contact gets the contact's standard avatar; otherwise only the session user
            // gets their own avatar.
            if (uri == null) { // no user avatar, no board pic
                com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
                if (contact != null
                        && getBoardRole() == BinderTypes.BoardUserStatus.BOARD_INVITED) {
                    uri = getContactAvatarUri(contact);
                } else {
                    if (isCurrentUser()) {
                        uri = getUserAvatarUri();
                    }
                }
            }
            return uri;
        }

        return null;
    }

    /**
     * Same id order and filename rule as getAvatarUri, but the path is keyed by the contact's own
     * sequence, for example contact 4 and stream 7 give /user/contact/4/7. There is no board
     * search and no further fallback.
     */
    public URI getContactAvatarUri(
            com.belrazo.media.Messages.ContactRecord contact) {
        if (session == null) {
            return null;
        }
        if (contact != null && contact.hasUser()) {
            URI uri = null;
            String filename = null;
            String url = null;

            // get user profile id
            long refId = contact.getUser().getPictureId();
            long refId1 = contact.getUser().getPicture2xId();
            long refId2 = contact.getUser().getPicture4xId();
            long pid = (refId != 0) ? refId : (refId1 != 0 ? refId1
                    : refId2);

            MediaStream stream = SyncMerger.findByLongKeyOrScan(contact.getUser().getResourcesList(), pid);
            if (stream != null) {
                filename = stream.getName();
                if (filename == null || filename.length() == 0) {
                    filename = contact.getUser().getId() + "_" + stream.getSequence();
                }
                if (urlResolver == null) { // url resolver not set
                    return null;
                }
                String path = "/user/contact/" + contact.getSequence() + "/"
                        + stream.getSequence();
                url = urlResolver.sendRequest(filename, path, urlContext);
                if (url != null && url.length() > 0) {
                    try {
                        uri = new URI(url);
                    } catch (URISyntaxException e) {
                        LOG.errorWithThrowable(e.getMessage(), e);
                        return null;
                    }
                }
            }
            return uri;
        }

        return null;
    }

    /**
     * Avatar of the session user. A stored picture URL is returned when it parses. Otherwise the
     * resource lookup runs and builds the path /user/ followed by the stream sequence, for example
     * /user/7.
     */
    public URI getUserAvatarUri() {
        if (session == null) {
            return null;
        }
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue == null) {
            return null;
        }

        URI uri = null;
        // queue.getPreviousUserInfo() is used without a null check, unlike the other helpers.
        UserInfo2 user = queue.getPreviousUserInfo();

        // get user profile id
        if (user.hasPictureUrl()) {
            try {
                uri = new URI(user.getPictureUrl());
            } catch (URISyntaxException e) {
                // Unlike the resolver branches, a bad stored URL does not end the method; the
                // resource lookup is tried next.
                LOG.error("failed to get user profile picture");
            }
            if (uri != null) {
                return uri;
            }
        }
        long refId = user.getPictureId();
        long refId1 = user.getPicture2xId();
        long refId2 = user.getPicture4xId();
        long pid = (refId != 0) ? refId : (refId1 != 0 ? refId1 : refId2);

        MediaStream stream = SyncMerger.findByLongKeyOrScan(user.getResourcesList(), pid);
        if (stream != null) {
            String filename = stream.getName();
            if (filename == null || filename.length() == 0) {
                filename = user.getId() + "_" + stream.getSequence();
            }
            if (urlResolver == null) { // url resolver not set
                return null;
            }
            String path = "/user/" + stream.getSequence();
            String url = urlResolver.sendRequest(filename, path, urlContext);
            if (url != null && url.length() > 0) {
                try {
                    uri = new URI(url);
                } catch (URISyntaxException e) {
                    LOG.errorWithThrowable(e.getMessage(), e);
                    return null;
                }
            }
        }
        return uri;
    }

    /**
     * The 2x counterpart of getAvatarUri: the same path building and logging, with thumb variants
     * as fallbacks for an invited contact or the session user.
     */
    public URI getUserProfileUri() {
        if (boardUser != null && boardUser.hasUser()) {
            URI uri = null;

            // get user profile id
            long refId = boardUser.getUser().getPictureId();
            long refId1 = boardUser.getUser().getPicture2xId();
            long refId2 = boardUser.getUser().getPicture4xId();
            // Order is 2x, then 4x, then 1x: ids 10, 0 and 30 select 30, and ids 10, 0 and 0
            // select 10.
            long pid = (refId1 != 0) ? refId1 : (refId2 != 0 ? refId2
                    : refId);

            MediaStream stream = SyncMerger.findByLongKeyOrScan(boardUser.getUser().getResourcesList(), pid);
            if (stream != null) {
                String filename = stream.getName();
                if (filename == null || filename.length() == 0) {
                    filename = getUserId() + "_" + stream.getSequence();
                }
                if (urlResolver == null) { // url resolver not set
                    return null;
                }
                String path = null;

                if (boardUser.hasSequence() && boardUser.getSequence() > 0) {
                    long buid = boardUser.getSequence();
                    // prefer the member picture synced into the current user's copy of the board
                    OfflineRequestQueue queue = this.session.getClientInfo().getCurrentUserData();
                    if (queue != null) {
                        long seqBoardId = OfflineRequestQueue.getSequenceByKey(boardId);
                        if (seqBoardId > 0 && queue.getPreviousUserInfo() != null) {
                            if (queue.getPreviousUserInfo().getBoardsCount() > 0) {
                                UserBoardItem ub = SyncMerger
                                        .findByLongKeyOrScan(queue.getPreviousUserInfo().getBoardsList(), seqBoardId);
                                if (ub != null && ub.getBoard() != null && ub.getBoard().getUsersCount() > 0) {
                                    BoardUser buser = SyncMerger
                                            .findByLongKeyOrScan(ub.getBoard().getUsersList(),
                                                                 buid);
                                    if (buser != null && buser.getUser() != null
                                            && buser.getUser().getResourcesCount() > 0) {
                                        MediaStream s = SyncMerger
                                                .findByLongKeyOrScan(buser.getUser()
                                                                             .getResourcesList(),
                                                                     stream.getSequence());
                                        if (s != null) {
                                            path = "/user/board/" + seqBoardId + "/" + buid + "/" +
                                                    stream.getSequence();
                                        }
                                    }
                                }

                            }
                        }
                    }
                    if (path == null) {
                        path = "/board/" + boardId + "/user/" + boardUser
                                .getSequence() + "/" + stream.getSequence();
                    }
                }
                if (path != null) {
                    String url = urlResolver.sendRequest(filename, path, urlContext);
                    if (url != null && url.length() > 0) {
                        try {
                            uri = new URI(url);
                        } catch (URISyntaxException e) {
                            LOG.errorWithThrowable(e.getMessage(), e);
                            return null;
                        }
                    }
                } else {
                    LOG.error("board user profile2x not found, board id="
                            + boardId + ", user id=" + boardUser.getUser().getId());
                }
            }

            // Fallbacks give the 2x images: getContactThumbUri for an invited contact,
            // getUserThumbUri for the session user.
            if (uri == null) { // no user avatar, no board pic
                com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
                if (contact != null
                        && getBoardRole() == BinderTypes.BoardUserStatus.BOARD_INVITED) {
                    uri = getContactThumbUri(contact);
                } else {
                    if (isCurrentUser()) {
                        uri = getUserThumbUri();
                    }
                }
            }
            return uri;
        }

        return null;
    }

    /**
     * Contact thumb with the 2x-first id order; the path is keyed by the contact sequence and
     * there is no further fallback.
     */
    public URI getContactThumbUri(
            com.belrazo.media.Messages.ContactRecord contact) {
        if (session == null) {
            return null;
        }

        if (contact != null && contact.hasUser()) {
            URI uri = null;
            String filename = null;
            String url = null;

            // get user profile image id
            long refId = contact.getUser().getPictureId();
            long refId1 = contact.getUser().getPicture2xId();
            long refId2 = contact.getUser().getPicture4xId();
            // Example: ids 10, 0 and 30 select 30 here, while getContactAvatarUri would select 10.
            long pid = (refId1 != 0) ? refId1 : (refId2 != 0 ? refId2
                    : refId);

            MediaStream stream = SyncMerger.findByLongKeyOrScan(contact.getUser().getResourcesList(), pid);
            if (stream != null) {
                filename = stream.getName();
                if (filename == null || filename.length() == 0) {
                    filename = contact.getUser().getId() + "_" + stream.getSequence();
                }
                if (urlResolver == null) { // url resolver not set
                    return null;
                }
                String path = "/user/contact/" + contact.getSequence()
                        + "/" + stream.getSequence();
                url = urlResolver.sendRequest(filename, path, urlContext);
                if (url != null && url.length() > 0) {
                    try {
                        uri = new URI(url);
                    } catch (URISyntaxException e) {
                        LOG.errorWithThrowable(e.getMessage(), e);
                        return null;
                    }
                }
            }
            return uri;
        }

        return null;
    }

    /**
     * Session-user thumb: the stored 2x URL is preferred, then the 2x-first resource lookup under
     * /user/.
     */
    public URI getUserThumbUri() {
        if (session == null) {
            return null;
        }
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue == null) {
            return null;
        }

        URI uri = null;
        UserInfo2 user = queue.getPreviousUserInfo();

        // get user profile id
        if (user.hasPicture2xUrl()) {
            try {
                uri = new URI(user.getPicture2xUrl());
            } catch (URISyntaxException e) {
                LOG.error("failed to get user profile picture");
            }
            if (uri != null) {
                return uri;
            }
        }
        long refId = user.getPictureId();
        long refId1 = user.getPicture2xId();
        long refId2 = user.getPicture4xId();
        // Same 2x, 4x, 1x order as getUserProfileUri.
        long pid = (refId1 != 0) ? refId1 : (refId2 != 0 ? refId2 : refId);

        MediaStream stream = SyncMerger.findByLongKeyOrScan(user.getResourcesList(), pid);
        if (stream != null) {
            String filename = stream.getName();
            if (filename == null || filename.length() == 0) {
                filename = user.getId() + "_" + stream.getSequence();
            }
            if (urlResolver == null) { // url resolver not set
                return null;
            }
            String path = "/user/" + stream.getSequence();
            String url = urlResolver.sendRequest(filename, path, urlContext);
            if (url != null && url.length() > 0) {
                try {
                    uri = new URI(url);
                } catch (URISyntaxException e) {
                    LOG.errorWithThrowable(e.getMessage(), e);
                    return null;
                }
            }
        }
        return uri;
    }

    /**
     * The 4x counterpart of getAvatarUri, with the large-image variants as fallbacks.
     */
    public URI getUserProfileLargeUri() {
        if (boardUser != null && boardUser.hasUser()) {
            URI uri = null;

            // get user profile id
            long refId = boardUser.getUser().getPictureId();
            long refId1 = boardUser.getUser().getPicture2xId();
            long refId2 = boardUser.getUser().getPicture4xId();
            // Order is 4x, then 2x, then 1x: ids 10, 20 and 0 select 20.
            long pid = (refId2 != 0) ? refId2 : (refId1 != 0 ? refId1
                    : refId);

            MediaStream stream = SyncMerger.findByLongKeyOrScan(boardUser.getUser().getResourcesList(), pid);
            if (stream != null) {
                String filename = stream.getName();
                if (filename == null || filename.length() == 0) {
                    filename = getUserId() + "_" + stream.getSequence();
                }
                if (urlResolver == null) { // url resolver not set
                    return null;
                }
                String path = null;

                if (boardUser.hasSequence() && boardUser.getSequence() > 0) {
                    long buid = boardUser.getSequence();
                    // prefer the member picture synced into the current user's copy of the board
                    OfflineRequestQueue queue = this.session.getClientInfo().getCurrentUserData();
                    if (queue != null) {
                        long seqBoardId = OfflineRequestQueue.getSequenceByKey(boardId);
                        if (seqBoardId > 0 && queue.getPreviousUserInfo() != null) {
                            if (queue.getPreviousUserInfo().getBoardsCount() > 0) {
                                UserBoardItem ub = SyncMerger
                                        .findByLongKeyOrScan(queue.getPreviousUserInfo().getBoardsList(), seqBoardId);
                                if (ub != null && ub.getBoard() != null && ub.getBoard().getUsersCount() > 0) {
                                    BoardUser buser = SyncMerger
                                            .findByLongKeyOrScan(ub.getBoard().getUsersList(),
                                                                 buid);
                                    if (buser != null && buser.getUser() != null
                                            && buser.getUser().getResourcesCount() > 0) {
                                        MediaStream s = SyncMerger
                                                .findByLongKeyOrScan(buser.getUser()
                                                                             .getResourcesList(),
                                                                     stream.getSequence());
                                        if (s != null) {
                                            path = "/user/board/" + seqBoardId + "/" + buid + "/" +
                                                    stream.getSequence();
                                        }
                                    }
                                }

                            }
                        }
                    }
                    if (path == null) {
                        path = "/board/" + boardId + "/user/" + boardUser
                                .getSequence() + "/" + stream.getSequence();
                    }
                }
                if (path != null) {
                    String url = urlResolver.sendRequest(filename, path, urlContext);
                    if (url != null && url.length() > 0) {
                        try {
                            uri = new URI(url);
                        } catch (URISyntaxException e) {
                            LOG.errorWithThrowable(e.getMessage(), e);
                            return null;
                        }
                    }
                } else {
                    LOG.error("board user profile4x not found, board id="
                            + boardId + ", user id=" + boardUser.getUser().getId());
                }
            }

            // Falls back to getContactImageUri for an invited contact or getUserImageUri for the
            // session user.
            if (uri == null) { // no user avatar, no board pic
                com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
                if (contact != null
                        && getBoardRole() == BinderTypes.BoardUserStatus.BOARD_INVITED) {
                    uri = getContactImageUri(contact);
                } else {
                    if (isCurrentUser()) {
                        uri = getUserImageUri();
                    }
                }
            }
            return uri;
        }

        return null;
    }

    /**
     * Contact image with the 4x-first id order; keyed by the contact sequence, with no further
     * fallback.
     */
    public URI getContactImageUri(
            com.belrazo.media.Messages.ContactRecord contact) {
        if (session == null) {
            return null;
        }

        if (contact != null && contact.hasUser()) {
            URI uri = null;
            String filename = null;
            String url = null;

            // get user profile image id
            long refId = contact.getUser().getPictureId();
            long refId1 = contact.getUser().getPicture2xId();
            long refId2 = contact.getUser().getPicture4xId();
            // Example: ids 10, 20 and 30 select 30.
            long pid = (refId2 != 0) ? refId2 : (refId1 != 0 ? refId1
                    : refId);

            MediaStream stream = SyncMerger.findByLongKeyOrScan(contact.getUser().getResourcesList(), pid);
            if (stream != null) {
                filename = stream.getName();
                if (filename == null || filename.length() == 0) {
                    filename = contact.getUser().getId() + "_" + stream.getSequence();
                }
                if (urlResolver == null) { // url resolver not set
                    return null;
                }
                String path = "/user/contact/" + contact.getSequence()
                        + "/" + stream.getSequence();
                url = urlResolver.sendRequest(filename, path, urlContext);
                if (url != null && url.length() > 0) {
                    try {
                        uri = new URI(url);
                    } catch (URISyntaxException e) {
                        LOG.errorWithThrowable(e.getMessage(), e);
                        return null;
                    }
                }
            }
            return uri;
        }

        return null;
    }

    /**
     * Session-user large image: the stored 4x URL is preferred, then the 4x-first resource lookup
     * under /user/.
     */
    public URI getUserImageUri() {
        if (session == null) {
            return null;
        }
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue == null) {
            return null;
        }

        URI uri = null;
        UserInfo2 user = queue.getPreviousUserInfo();

        // get user profile id
        if (user.hasPicture4xUrl()) {
            try {
                uri = new URI(user.getPicture4xUrl());
            } catch (URISyntaxException e) {
                LOG.error("failed to get user profile picture");
            }
            if (uri != null) {
                return uri;
            }
        }
        long refId = user.getPictureId();
        long refId1 = user.getPicture2xId();
        long refId2 = user.getPicture4xId();
        long pid = (refId2 != 0) ? refId2 : (refId1 != 0 ? refId1 : refId);

        MediaStream stream = SyncMerger.findByLongKeyOrScan(user.getResourcesList(), pid);
        if (stream != null) {
            String filename = stream.getName();
            if (filename == null || filename.length() == 0) {
                filename = user.getId() + "_" + stream.getSequence();
            }
            if (urlResolver == null) { // url resolver not set
                return null;
            }
            String path = "/user/" + stream.getSequence();
            String url = urlResolver.sendRequest(filename, path, urlContext);
            if (url != null && url.length() > 0) {
                try {
                    uri = new URI(url);
                } catch (URISyntaxException e) {
                    LOG.errorWithThrowable(e.getMessage(), e);
                    return null;
                }
            }
        }
        return uri;
    }

    /**
     * Identity is decided by the first field present on the record's user. An id is compared with
     * the session user id, else an email with the session email, else a unique id with the session
     * user id. These comparisons use equals and so are case-sensitive, unlike findMatchingContact.
     * A user with none of the three is never the session user.
     */
    public boolean isCurrentUser() {
        if (session == null || getBoardUser() == null) {
            return false;
        }

        if (getBoardUser().getUser().hasId()) {
            return getBoardUser().getUser().getId().equals(
                    session.getClientInfo().getUserId());
        } else if (getBoardUser().getUser().hasEmail()) {
            return getBoardUser().getUser().getEmail().equals(
                    session.getClientInfo().getUserEmail());
        } else if (getBoardUser().getUser().hasUniqueId()) {
            return getBoardUser().getUser().getUniqueId().equals(
                    session.getClientInfo().getUserId());
        }
        return false;
    }

    /**
     * The same instance is always the same user; otherwise the ids must be present and equal, so
     * an argument without an id never matches.
     */
    public boolean isSameUserAs(BoardUserProfile user) {
        if (user == this) {
            return true;
        }
        if (user == null || user.getUserId() == null) {
            return false;
        }
        return user.getUserId().equals(getUserId());
    }

    // group name
    public String getInvitedGroupName() {
        // The record's group name wins when it is not blank.
        if (session != null && boardUser != null && boardUser.getGroup() != null
                && !StringUtils2.isBlank(boardUser.getGroup().getName())) {
            return boardUser.getGroup().getName();
        }

        // Without an id the search stops here, even though findMatchingContact could match by
        // email.
        String uid = getUserId();
        if (StringUtils2.isBlank(uid)) {
            return null;
        }

        // First non-deleted GROUP_INVITED group of a matching contact wins; then the same search
        // runs over the session user's groups, but only when this member is the session user.
        com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
        if (contact != null && contact.getUser().getGroupsCount() > 0) {
            for (UserGroup g : contact.getUser().getGroupsList()) {
                if (g.isDeleted()) {
                    continue;
                }
                if (g.getRole() == com.belrazo.media.Messages.GroupRole.GROUP_INVITED) {
                    return g.getGroup().getName();
                }
            }
        }

        if (isCurrentUser()) {
            UserInfo2 user = getCurrentUser();
            if (user != null && user.getGroupsCount() > 0) {
                for (UserGroup g : user.getGroupsList()) {
                    if (g.isDeleted()) {
                        continue;
                    }
                    if (g.getRole() == com.belrazo.media.Messages.GroupRole.GROUP_INVITED) {
                        return g.getGroup().getName();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same search order as getInvitedGroupName but returns the description. The final step reads
     * the session user's groups without an isCurrentUser test.
     */
    public String getInvitedGroupDescription() {
        if (session != null && boardUser != null && boardUser.getGroup() != null
                && !StringUtils2.isBlank(boardUser.getGroup().getDescription())) {
            return boardUser.getGroup().getDescription();
        }
        String uid = getUserId();
        if (StringUtils2.isBlank(uid)) {
            return null;
        }

        com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
        if (contact != null && contact.getUser().getGroupsCount() > 0) {
            for (UserGroup g : contact.getUser().getGroupsList()) {
                if (g.isDeleted()) {
                    continue;
                }
                if (g.getRole() == com.belrazo.media.Messages.GroupRole.GROUP_INVITED) {
                    return g.getGroup().getDescription();
                }
            }
        }

        UserInfo2 user = getCurrentUser();
        if (user == null) {
            return null;
        }

        if (user.getGroupsCount() > 0) {
            for (UserGroup g : user.getGroupsList()) {
                if (g.isDeleted()) {
                    continue;
                }
                if (g.getRole() == com.belrazo.media.Messages.GroupRole.GROUP_INVITED) {
                    return g.getGroup().getDescription();
                }
            }
        }

        return null;
    }

    /**
     * Checks the record only, so it can be false while getInvitedGroupName still finds a name
     * through a contact or the session user.
     */
    public boolean hasInvitedGroupName() {
        return session != null && boardUser != null
                && boardUser.getGroup() != null
                && !StringUtils2.isBlank(boardUser.getGroup().getName());
    }

    /**
     * The session user counts as their own contact; others need an id and are checked through the
     * ping task, whose Boolean result is unboxed.
     */
    public boolean isContactOfCurrentUser() {
        if (isCurrentUser()) {
            return true;
        }
        String uid = getUserId();
        if (StringUtils2.isBlank(uid)) {
            return false;
        }

        return session.getPingTask().isContact(uid).booleanValue();
    }

    /**
     * The session user counts as online. Others are searched in the contact list by exact id, and
     * the first match's online flag decides; no match or no current-user data gives false.
     */
    public boolean isContactOnline() {
        if (isCurrentUser()) {
            return true;
        }
        String uid = getUserId();
        if (StringUtils2.isBlank(uid)) {
            return false;
        }
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue == null) {
            return false;
        }
        if (queue.getPreviousUserInfo().getContactsCount() > 0) {
            for (com.belrazo.media.Messages.ContactRecord r : queue.getPreviousUserInfo()
                    .getContactsList()) {
                if (r.getUser().getId().equals(uid)) {
                    return r.isOnline();
                }
            }
        }

        return false;
    }

    public boolean isOnline() {
        // Nothing is online while the session itself is not in the online state.
        if (session.getUserState() != UserState.USER_STATE_ONLINE) {
            return false;
        }
        // Both checks must hold: the member is a contact and that contact is online.
        return isContactOfCurrentUser() && isContactOnline();
    }

    /**
     * An explicit flag on the board record wins. Otherwise a matching contact is used, and failing
     * that the session user's flag when this member is the session user.
     */
    public boolean isAdmin() {
        if (session != null && boardUser != null && boardUser.hasUser()
                && boardUser.getUser().hasIsAdmin()) {
            return boardUser.getUser().getIsAdmin();
        }

        String uid = getUserId();
        if (StringUtils2.isBlank(uid)) {
            return false;
        }

        com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
        // A matching contact decides even when the member is not invited, unlike the name and
        // avatar fallbacks.
        if (contact != null) {
            return contact.getUser().getIsAdmin();
        }

        UserInfo2 user = getCurrentUser();
        if (user != null && isCurrentUser()) {
            return user.getIsAdmin();
        }
        return false;
    }

    /**
     * True if any non-deleted group where the user has the member role is found on the board
     * record, a matching contact, or the session user when this member is the session user,
     * checked in that order.
     */
    public boolean isGroupMember() {
        if (session != null && boardUser != null && boardUser.hasUser()) {
            for (UserGroup grp : boardUser.getUser().getGroupsList()) {
                if (grp.isDeleted()) {
                    continue;
                }
                if (grp.getRole() == com.belrazo.media.Messages.GroupRole.GROUP_MEMBER) {
                    return true;
                }
            }
        }

        // A member without an id returns false here even though its own record was scanned above.
        String uid = getUserId();
        if (StringUtils2.isBlank(uid)) {
            return false;
        }

        com.belrazo.media.Messages.ContactRecord contact = findMatchingContact();
        if (contact != null && contact.getUser().getGroupsCount() > 0) {
            for (UserGroup g : contact.getUser().getGroupsList()) {
                if (g.isDeleted()) {
                    continue;
                }
                if (g.getRole() == com.belrazo.media.Messages.GroupRole.GROUP_MEMBER) {
                    return true;
                }
            }
        }

        // The session user's groups count only when this member is the session user.
        UserInfo2 user = getCurrentUser();
        if (user != null && isCurrentUser() && user.getGroupsCount() > 0) {
            for (UserGroup g : user.getGroupsList()) {
                if (g.isDeleted()) {
                    continue;
                }
                if (g.getRole() == com.belrazo.media.Messages.GroupRole.GROUP_MEMBER) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Overrides the value copied from the record's updated time; getTimestamp is the only reader.
     */
    public void setTimestamp(long t) {
        timestamp = t;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * False without a record or user; otherwise the user's own active flag.
     */
    public boolean isActive() {
        return boardUser != null && boardUser.hasUser()
                && boardUser.getUser().isActive();
    }

}
