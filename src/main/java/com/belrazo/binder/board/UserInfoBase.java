/*
 * Turns the current user's cached profile and current group, taken from the session's client info,
 * into display values such as names, contact fields, group roles, picture URIs and branding
 * settings. bindPictureProvider registers this object as a queue listener, keeps the returned
 * queue in currentUser and stores the ResponseHandler that turns picture keys and paths into URI
 * strings; cleanup undoes the registration. Profile, group and picture getters read currentUser
 * and return null or false until then. getNameById and the custom-field and branding methods read
 * the session's current user data on each call. Missing data mostly yields null, false or 0.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.cache.OfflineRequestListener;
import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.GroupBoard;
import com.belrazo.media.Messages.GroupRole;
import com.belrazo.media.Messages.Group;
import com.belrazo.media.Messages.MediaStream;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserRole;
import com.belrazo.media.Messages.UserGroup;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserTag;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides cleanup() from CleanupHelper to undo the listener registration made by
 * bindPictureProvider.
 */
public class UserInfoBase extends CleanupHelper implements OfflineRequestListener {
    private static final TagLogger LOG = TagLogger.forClass(UserInfoBase.class);
    /**
     * Queue returned when this object registers as a listener. It is null until
     * bindPictureProvider runs with a session, and the profile, group and picture getters read it.
     */
    protected OfflineRequestQueue currentUser;
    /**
     * Turns a resource key and path into a string. When it is null, the picture URIs from streams
     * are null and the watermark falls back to the content manager's cached path.
     */
    protected ResponseHandler pictureProvider;
    /**
     * Session given at construction. getCustomFields, isBrandingEnabled and getNoteWatermarkUrl
     * call it without a null check, so they need a non-null session.
     */
    protected BinderSession binderContext;

    public UserInfoBase(BinderSession session) {
        this.binderContext = session;
    }

    /**
     * Finds a board name by id, first among the user's boards and then among the current group's
     * boards. Returns null for id 0, for no session or user info, or when neither list has a
     * match.
     */
    public String getNameById(long id) {
        String result = null;
        if (id == 0) {
            return result;
        }
        if (binderContext == null) {
            return result;
        }
        final OfflineRequestQueue offlineRequestQueue =
                binderContext.getClientInfo().getCurrentUserData();
        if (offlineRequestQueue == null || offlineRequestQueue.getPreviousUserInfo() == null) {
            return result;
        }
        if (offlineRequestQueue.getPreviousUserInfo().getUserBoardCount() > 0) {
            UserBoardItem item =
                    SyncMerger.findByLongKeyOrScan(offlineRequestQueue.getPreviousUserInfo().getUserBoards(),
                            id);
            if (item != null) {
                return item.getBoard().getName();
            }
        }
        // Reached only when the user's own boards held no entry with this id.
        if (offlineRequestQueue.getPreviousGroup().getGroupBoardCount() > 0) {
            GroupBoard item =
                    SyncMerger.findByLongKeyOrScan(offlineRequestQueue.getPreviousGroup().getGroupBoards(), id);
            if (item != null) {
                return item.getBoard().getName();
            }
        }
        return result;
    }

    /**
     * True only for a non-null item that is not removed, is visible, and whose board is not
     * locked, archived, a template or ready per isBinderReady, and whose role is BOARD_MEMBER or
     * BOARD_INVITED. Any other role gives false.
     */
    public static boolean isVisibleMember(UserBoardItem item) {
        if (item == null) {
            return false;
        }
        if (item.isRemoved()) {
            return false;
        }
        if (!item.isVisible()) {
            return false;
        }
        if (item.getBoard().isLocked()) {
            return false;
        }
        if (item.getBoard().isArchived()) {
            return false;
        }
        if (item.getBoard().isTemplate()) {
            return false;
        }
        // A board for which isBinderReady is true is excluded even when the role would qualify.
        if (OfflineRequestQueue.isBinderReady(item.getBoard())) {
            return false;
        }
        if (item.getRole() == UserRole.BOARD_MEMBER) {
            return true;
        }
        if (item.getRole() == UserRole.BOARD_INVITED) {
            return true;
        }
        return false;
    }

    /**
     * Returns the id of the user's board entry matching binderItem's board. Returns 0 when the
     * item, its board id, the session, the cached user info or the board list is missing, or when
     * no entry matches.
     */
    public static long resolveGroupId(BinderSession binder, BoardItem binderItem) {
        long result = 0;
        if (binderItem == null) {
            return result;
        }
        if (binderItem.getBoardId() == null) {
            return result;
        }
        if (binder == null) {
            return result;
        }
        final OfflineRequestQueue offlineRequestQueue =
                binder.getClientInfo().getCurrentUserData();
        if (offlineRequestQueue == null || offlineRequestQueue.getPreviousUserInfo() == null) {
            return result;
        }
        if (offlineRequestQueue.getPreviousUserInfo().getUserBoardCount() == 0) {
            return result;
        }
        // The board id key is turned into a sequence. A sequence of 0 or less skips the lookup and
        // returns 0. Unlike getNameById, this uses findByLongKey rather than the OrScan variant.
        final long binderId = OfflineRequestQueue.getSequenceByKey(binderItem.getBoardId());
        if (binderId > 0) {
            UserBoardItem item = SyncMerger.findByLongKey(
                    offlineRequestQueue.getPreviousUserInfo().getUserBoards(), binderId);
            if (item != null) {
                return item.getId();
            }
        }
        return result;
    }

    /**
     * Must run before the profile getters return data. With no session it does nothing and leaves
     * both fields unchanged.
     */
    protected void bindPictureProvider(ResponseHandler handler) {
        if (binderContext != null) {
            pictureProvider = handler;
            currentUser = binderContext.getClientInfo().getUserDataWithListener(this);
        }
    }

    @Override
    public void cleanup() {
        if (binderContext != null) {
            binderContext.getClientInfo().detachQueueListener(this);
            pictureProvider = null;
        }
    }

    /**
     * Like the other plain getters below, returns null until currentUser and its user info exist.
     */
    public String getUserName() {
        return currentUser != null && currentUser.getPreviousUserInfo() != null
                ? currentUser.getPreviousUserInfo().getUserName() : null;
    }

    public String getEmail() {
        return currentUser != null && currentUser.getPreviousUserInfo() != null
                ? currentUser.getPreviousUserInfo().getEmail() : null;
    }

    public String getPhone() {
        return currentUser != null && currentUser.getPreviousUserInfo() != null
                ? currentUser.getPreviousUserInfo().getPhone() : null;
    }

    public String getAddress() {
        return currentUser != null && currentUser.getPreviousUserInfo() != null
                ? currentUser.getPreviousUserInfo().getAddress() : null;
    }

    /**
     * Display name priority: name, then phone followed by a space and the address, then
     * address alone, then the user id.
     */
    public String getFullName() {
        final OfflineRequestQueue info = currentUser;
        if (info != null && info.getPreviousUserInfo() != null) {
            if (info.getPreviousUserInfo().getName() != null
                    && info.getPreviousUserInfo().getName().length() != 0) {
                return info.getPreviousUserInfo().getName();
            } else if (info.getPreviousUserInfo().getPhone() != null
                    && info.getPreviousUserInfo().getPhone().length() != 0) {
                // The address is appended even when null or empty; phone "123" with a null address
                // gives "123 null".
                return info.getPreviousUserInfo().getPhone() + " "
                        + info.getPreviousUserInfo().getAddress();
            } else if (info.getPreviousUserInfo().getAddress() != null
                    && info.getPreviousUserInfo().getAddress().length() != 0) {
                return info.getPreviousUserInfo().getAddress();
            }
            // Reached when name, phone and address are all null or empty.
            return info.getPreviousUserInfo().getUserId();
        }
        return null;
    }

    /**
     * True as soon as one non-deleted group entry has the GROUP_MEMBER role. False with no user
     * info, no groups, or only deleted entries or other roles.
     */
    public boolean hasGroupMember() {
        boolean result = false;
        final OfflineRequestQueue info = currentUser;
        if (info == null || info.getPreviousUserInfo() == null) {
            return result;
        }
        UserInfo2 userInfo = info.getPreviousUserInfo();
        if (userInfo.getGroups() == null || userInfo.getGroups().size() == 0) {
            return result;
        }
        for (UserGroup item : userInfo.getGroups()) {
            if (item.isDeleted()) {
                continue;
            }
            if (item.getRole() == GroupRole.GROUP_MEMBER) {
                return true;
            }
        }
        return result;
    }

    /**
     * An invite counts only when no non-deleted membership exists. A GROUP_MEMBER entry returns
     * false at once, even after an earlier GROUP_INVITED entry set result. For example, [INVITED,
     * MEMBER] gives false, and [INVITED, deleted MEMBER] gives true.
     */
    public boolean hasPendingGroupInvite() {
        boolean result = false;
        final OfflineRequestQueue info = currentUser;
        if (info == null || info.getPreviousUserInfo() == null) {
            return result;
        }
        UserInfo2 userInfo = info.getPreviousUserInfo();
        if (userInfo.getGroups() == null || userInfo.getGroups().size() == 0) {
            return result;
        }
        for (UserGroup item : userInfo.getGroups()) {
            if (item.isDeleted()) {
                continue;
            }
            if (item.getRole() == GroupRole.GROUP_MEMBER) {
                return false;
            } else if (item.getRole() == GroupRole.GROUP_INVITED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Prefers the first non-deleted GROUP_MEMBER group, otherwise the last non-deleted
     * GROUP_INVITED one. For example, [INVITED A, INVITED B] gives B, and [INVITED A, MEMBER C]
     * gives C.
     */
    public String getGroupName() {
        String result = null;
        final OfflineRequestQueue info = currentUser;
        if (info == null || info.getPreviousUserInfo() == null) {
            return result;
        }
        UserInfo2 userInfo = info.getPreviousUserInfo();
        if (userInfo.getGroups() == null || userInfo.getGroups().size() == 0) {
            return result;
        }
        for (UserGroup item : userInfo.getGroups()) {
            if (item.isDeleted()) {
                continue;
            }
            if (item.getRole() == GroupRole.GROUP_MEMBER) {
                return item.getGroup().getName();
            } else if (item.getRole() == GroupRole.GROUP_INVITED) {
                result = item.getGroup().getName();
            }
        }
        return result;
    }

    public String getTitle() {
        return currentUser != null && currentUser.getPreviousUserInfo() != null
                ? currentUser.getPreviousUserInfo().getTitle() : null;
    }

    public String getUserId() {
        return currentUser != null && currentUser.getPreviousUserInfo() != null
                ? currentUser.getPreviousUserInfo().getUserId() : null;
    }

    /**
     * False, not null, when no user info is loaded.
     */
    public boolean isActive() {
        return currentUser != null && currentUser.getPreviousUserInfo() != null
                ? currentUser.getPreviousUserInfo().isActive() : false;
    }

    /**
     * Resolves the standard-size picture. A temporary picture URL wins outright; otherwise the
     * chosen stream yields a key and a "/user/<sequence>" path, which pictureProvider turns into a
     * URI string. Returns null with no user info, no matching stream, no provider, an empty answer
     * or an unparsable URI.
     */
    public URI getPictureUri() {
        URI result = null;
        if (currentUser == null || currentUser.getPreviousUserInfo() == null) {
            return result;
        }
        final UserInfo2 info = currentUser.getPreviousUserInfo();
        // A temp picture bypasses the stream lookup and the provider, so it resolves even when
        // pictureProvider is null.
        if (info.isTempPicture()) {
            LOG.debug("picture=tmp " + info.getTempPictureUrl());
            try {
                result = new URI(info.getTempPictureUrl());
            } catch (URISyntaxException e) {
                LOG.errorWithThrowable(e.getMessage(), e);
            }
            return result;
        }
        long pictureXl = info.getPictureId();
        long picture2xLl = info.getPicture2xId();
        long picture4xLl = info.getPicture4xId();
        // Fall back from the standard picture to the 2x and then the 4x one.
        long id = pictureXl;
        if (id == 0) {
            id = picture2xLl;
        }
        if (id == 0) {
            id = picture4xLl;
        }
        MediaStream stream = SyncMerger.findByLongKeyOrScan(info.getMediaStreams(), id);
        if (stream == null) {
            return result;
        }
        String key = stream.getResourceKey();
        // A stream without a resource key gets one built from the user name and the sequence: user
        // "ann" with sequence 42 gives "ann_42", and a null user name gives "null_42".
        if (key == null || key.length() == 0) {
            key = getUserName() + "_" + stream.getSequence();
        }
        // Checked after the key is built, so a missing provider returns null without making a
        // request.
        if (pictureProvider == null) {
            return result;
        }
        String path = "/user/" + stream.getSequence();
        // Passes this object as the callback target. The answer is used only when non-empty.
        final String pad = pictureProvider.sendRequest(key, path, this);
        if (pad != null && pad.length() > 0) {
            try {
                result = new URI(pad);
            } catch (URISyntaxException e) {
                LOG.errorWithThrowable(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Same flow as getPictureUri, except that the 2x id is preferred; the null cases are the same.
     */
    public URI getPicture2xUri() {
        URI result = null;
        if (currentUser == null || currentUser.getPreviousUserInfo() == null) {
            return result;
        }
        final UserInfo2 info = currentUser.getPreviousUserInfo();
        if (info.isTempPicture()) {
            LOG.debug("picture2x=tmp " + info.getTempPictureUrl());
            try {
                result = new URI(info.getTempPictureUrl());
            } catch (URISyntaxException e) {
                LOG.errorWithThrowable(e.getMessage(), e);
            }
            return result;
        }
        long pictureXl = info.getPictureId();
        long picture2xLl = info.getPicture2xId();
        long picture4xLl = info.getPicture4xId();
        // Fall back from the 2x picture to the 4x and then the standard one.
        long id = picture2xLl;
        if (id == 0) {
            id = picture4xLl;
        }
        if (id == 0) {
            id = pictureXl;
        }
        MediaStream stream = SyncMerger.findByLongKeyOrScan(info.getMediaStreams(), id);
        if (stream == null) {
            return result;
        }
        String key = stream.getResourceKey();
        if (key == null || key.length() == 0) {
            key = getUserName() + "_" + stream.getSequence();
        }

        if (pictureProvider == null) {
            return result;
        }
        String path = "/user/" + stream.getSequence();
        final String pad = pictureProvider.sendRequest(key, path, this);
        if (pad != null && pad.length() > 0) {
            try {
                result = new URI(pad);
            } catch (URISyntaxException e) {
                LOG.errorWithThrowable(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Same flow as getPictureUri, except that the 4x id is preferred; the null cases are the same.
     */
    public URI getPicture4xUri() {
        URI result = null;
        if (currentUser == null || currentUser.getPreviousUserInfo() == null) {
            return result;
        }
        final UserInfo2 info = currentUser.getPreviousUserInfo();
        if (info.isTempPicture()) {
            LOG.debug("picture4x=tmp " + info.getTempPictureUrl());
            try {
                result = new URI(info.getTempPictureUrl());
            } catch (URISyntaxException e) {
                LOG.errorWithThrowable(e.getMessage(), e);
            }
            return result;
        }
        long pictureXl = info.getPictureId();
        long picture2xLl = info.getPicture2xId();
        long picture4xLl = info.getPicture4xId();
        // Fall back from the 4x picture to the 2x and then the standard one.
        long id = picture4xLl;
        if (id == 0) {
            id = picture2xLl;
        }
        if (id == 0) {
            id = pictureXl;
        }
        MediaStream stream = SyncMerger.findByLongKeyOrScan(info.getMediaStreams(), id);
        if (stream == null) {
            return result;
        }
        String key = stream.getResourceKey();
        if (key == null || key.length() == 0) {
            key = getUserName() + "_" + stream.getSequence();
        }

        if (pictureProvider == null) {
            return result;
        }
        String path = "/user/" + stream.getSequence();
        final String pad = pictureProvider.sendRequest(key, path, this);
        if (pad != null && pad.length() > 0) {
            try {
                result = new URI(pad);
            } catch (URISyntaxException e) {
                LOG.errorWithThrowable(e.getMessage(), e);
            }
        }
        return result;
    }

    @Override
    public void onKeyState(String propertyKey, SerializableMessage serverState) {

    }

    /**
     * Only logs an error, because a user object is not expected to receive key results; onKeyQueue
     * below does the same for queue events.
     */
    @Override
    public void onKeyResult(String propertyKey, ClientResponse response) {
        LOG.error("should not reach here for user object, key=" + propertyKey);
    }

    @Override
    public void onKeyQueue(String propertyKey, OfflineRequestQueue state) {
        LOG.error("should not reach here for user object, key=" + propertyKey);
    }

    /**
     * Failed queue events and the request and upload progress callbacks below are ignored.
     */
    @Override
    public void onKeyQueueFailed(String propertyKey, OfflineRequestQueue state) {

    }

    @Override
    public void onPageUploadProgress(OfflineRequest state, long localId, long serverId) {

    }

    @Override
    public void onRequestResult(OfflineRequest state, ClientResponse response) {

    }

    @Override
    public void onResourceUploadProgress(OfflineRequest state, long localId, long serverId) {

    }

    /**
     * Builds a new map from the current group's tags and skips hidden ones, so a list with only
     * hidden tags gives an empty map, not null. A later tag with the same key overwrites an
     * earlier one. Returns null when there is no group or no tags.
     */
    public Map<String, String> getCustomFields() {
        Map<String, String> fields = null;
        OfflineRequestQueue queue = binderContext.getClientInfo().getCurrentUserData();
        if (queue == null || queue.getPreviousGroup() == null) {
            return fields;
        }
        List<UserTag> tags = queue.getPreviousGroup().getTags();
        if (tags == null || tags.size() <= 0) {
            return fields;
        }
        fields = new HashMap<>();
        for (UserTag tag : tags) {
            if (!tag.isHidden()) {
                fields.put(tag.getKey(), tag.getValue());
            }
        }
        return fields;
    }

    /**
     * Null for a blank name or when no fields exist. The whole map is rebuilt on every call.
     */
    public String getCustomField(String customField) {
        String field = null;
        if (StringUtils2.isBlank(customField)) {
            return field;
        }
        Map<String, String> fields = getCustomFields();
        if (fields != null) {
            field = fields.get(customField);
        }
        return field;
    }

    /**
     * False with no group or no branding; otherwise the branding's own enabled flag.
     */
    public boolean isBrandingEnabled() {
        boolean enabled = false;
        OfflineRequestQueue queue = binderContext.getClientInfo().getCurrentUserData();
        if (queue == null || queue.getPreviousGroup() == null) {
            return enabled;
        }
        Group group = queue.getPreviousGroup();
        if (!group.hasBranding()) {
            return enabled;
        }
        return group.getBranding().isEnabled();
    }

    /**
     * Returns null for a blank name or a blank tag value. Returns an empty map when the value does
     * not split into exactly five parts, and otherwise the group_id and resource_sequence entries.
     */
    public Map<String, String> parseResourceTag(String customField) {
        Map<String, String> result = null;
        if (StringUtils2.isBlank(customField)) {
            return result;
        }
        String resource = getCustomField(customField);
        if (StringUtils2.isBlank(resource)) {
            return result;
        }
        result = new HashMap<>();
        // Expects five path segments: the third is the group id, the fifth the resource sequence.
        String[] parts = resource.split("/");
        // For example, "/group/g1/resource/77" splits into "", "group", "g1", "resource", "77",
        // giving group_id "g1" and resource_sequence "77".
        if (parts.length == 5) {
            String groupId = parts[2];
            String resourceId = parts[4];
            result.put("group_id", groupId);
            result.put("resource_sequence", resourceId);
        }
        return result;
    }

    /**
     * Without branding the note watermark is shown; with it, only the tag value "0"
     * hides it, and a missing tag still shows it.
     */
    public boolean shouldShowNoteWatermark() {
        if (!isBrandingEnabled()) {
            return true;
        }
        String value = getCustomField("Show_Note_Watermark");
        return !"0".equals(value);
    }

    /**
     * Resolves the Note_Watermark_Image tag to a string. When a provider is bound, it sends a
     * "/group/<id>/resource/<sequence>" path through it; otherwise it uses the content manager's
     * cached path for the stream key. Null when the tag, either id, the group, or an available
     * stream with a non-empty key is missing.
     */
    public String getNoteWatermarkUrl() {
        String result = null;
        Map<String, String> resource = parseResourceTag("Note_Watermark_Image");
        // A malformed tag value produces an empty map, which passes this check and reaches the
        // blank-id check below with both values null.
        if (resource == null) {
            LOG.error("get branding note watermark failed, no <Note_Watermark_Image> tag");
            return result;
        }
        String groupId = resource.get("group_id");
        String resId = resource.get("resource_sequence");
        if (StringUtils2.isBlank(groupId) || StringUtils2.isBlank(resId)) {
            LOG.error("get branding note watermark failed, group id or resource is null");
            return result;
        }
        OfflineRequestQueue queue = binderContext.getClientInfo().getCurrentUserData();
        if (queue == null || queue.getPreviousGroup() == null) {
            return result;
        }
        // Long.parseLong throws NumberFormatException when the fifth segment is not a decimal
        // long, such as "77a", and nothing here catches it.
        MediaStream stream = SyncMerger.findByLongKey(queue.getPreviousGroup().getMediaStreams(),
                Long.parseLong(resId));
        // An available stream with a non-empty resource key is needed before either lookup path
        // runs.
        if (stream == null || !stream.isAvailable() || stream.getResourceKey().length() == 0) {
            return result;
        }
        if (pictureProvider == null) {
            if (binderContext != null) {
                result = binderContext.getContentManager().getCachedPath(stream.getResourceKey());
            }
        } else {
            String path = "/group/" + groupId + "/resource/" + stream.getSequence();
            result = pictureProvider.sendRequest(stream.getResourceKey(), path, this);
        }
        return result;
    }

    /**
     * Like the getters above, this and getLastName return null until bindPictureProvider has
     * supplied user info.
     */
    public String getFirstName() {
        UserInfo2 user = currentUser != null ? currentUser.getPreviousUserInfo() : null;
        return user != null ? user.getFirstName() : null;
    }

    public String getLastName() {
        UserInfo2 user = currentUser != null ? currentUser.getPreviousUserInfo() : null;
        return user != null ? user.getLastName() : null;
    }
}
