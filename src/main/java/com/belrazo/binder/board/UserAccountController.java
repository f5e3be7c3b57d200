/*
 * Carries out account actions for the signed-in user through the session: resending the
 * verification email, joining a pending group invitation, changing the email, logging out, and
 * offline updates of pictures, name and phone. Server-bound actions pass this object and a string
 * tag to the client info. onResponse then maps each tag's reply to a pair of success and failure
 * calls on the wrapped UnreadCountListener. Offline updates go through the data manager and return
 * its result directly. When that result is 10000, they re-read the current user's cached info and
 * log any field that did not take the new value. Content events about a changed user or any
 * removal call onClear, and the board lookups all return null.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Group;
import com.belrazo.media.Messages.GroupRole;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserGroup;
import com.belrazo.media.Messages.UserInfo2;

import java.util.HashMap;
import java.util.Map;

public class UserAccountController extends UserCounterBase
{
    private static final TagLogger logger = TagLogger.forClass(UserAccountController.class);
    /**
     * Wrapper around the caller's listener; while it is null, onResponse ignores every reply.
     */
    private UnreadCountListener listener = null;

    public UserAccountController(BinderSession sdk)
    {
        super(sdk);
    }

    @Override
    public void setListener(UnreadCountListener l)
    {
        // The base binding is reset with null before the field is pointed at this object.
        super.bindPictureProvider(null);
        pictureProvider = this;

        // A null listener keeps any earlier wrapper in place.
        if (l != null)
        {
            this.listener = new TodoListenerWrapper(l);
        }
    }

    @Override
    public void cleanup()
    {
        super.binderContext.getContentManager().removeListener(this);

        if (listener != null)
        {
            ((TodoListenerWrapper) listener).setDelegate(null);
        }
        super.cleanup();
    }

    @Override
    public BoardResource getBoardById(long id)
    {
        // All three board lookups in this class return null.
        return null;
    }

    @Override
    public BoardResource getBoardByToken(String token)
    {
        return null;
    }

    @Override
    public void onKeyState(String guid, SerializableMessage msg)
    {
        // Only a message carrying a user flagged as changed triggers onClear; every other key
        // state is ignored.
        if (msg != null && msg.hasUser() && msg.getUser().isChanged())
        {
            if (listener != null)
            {
                listener.onClear();
            }
        }
    }

    @Override
    public void onDataChanged(Object session, String feed, String guid, OfflineRequest request, ClientResponse response)
    {
    }

    @Override
    public void onProgress(Object session, String id, long progress, long channel)
    {
    }

    @Override
    public void onDone(Object session, String guid)
    {
    }

    @Override
    public void onRemoved(Object session, String guid, String type)
    {
        // Any removal, whatever its type, triggers onClear.
        if (listener != null)
        {
            listener.onClear();
        }
    }

    @Override
    public String sendRequest(String url, String dir, Object tag)
    {
        // Starts a download of url into dir with this object as callback and the tag passed
        // through; returns the content manager's result, or null without a session.
        return super.binderContext == null ? null : super.binderContext.getContentManager().download(url,
                dir, this, tag);
    }

    @Override
    public int getUnreadCount()
    {
        // Resends the verification email: 500 without a session, otherwise the send result. The
        // reply later arrives as onRefresh on success or onRemove on failure.
        return super.binderContext == null ? 500 :
                super.binderContext.getClientInfo().resendVerificationEmail(this, "ResendVerifyEmail");
    }

    @Override
    public int getTotalCount()
    {
        int ret = 500;
        // Any missing link on the way from the session to the groups list returns 500.
        if (super.binderContext == null || super.currentUser == null
                || super.currentUser.getPreviousUserInfo() == null
                || super.currentUser.getPreviousUserInfo().getGroupsList() == null)
        {
            return ret;
        }

        // Uses the first group invitation that is still pending.
        String gid = null;
        // Takes the first group that is not deleted and still has GROUP_INVITED status. For
        // example, among A (deleted, invited), B (invited) and C (invited), B is chosen.
        for (UserGroup g : super.currentUser.getPreviousUserInfo().getGroupsList())
        {
            if (!g.isDeleted() && g.getStatus() == GroupRole.GROUP_INVITED)
            {
                gid = g.getGroup().getId();
                break;
            }
        }

        // With no pending invitation, 400 is returned and nothing is sent.
        if (StringUtils2.isBlank(gid))
        {
            logger.error("user was not invited by a group");
            return 400;
        }
        Group.GroupBuilder builder = Group.newBuilder();
        builder.setId(gid);
        // The JoinGroup tag routes the reply to onStart on success or onUpdate on failure.
        ret = super.binderContext.getClientInfo().joinGroup(builder.build(), this, "JoinGroup");
        return ret;
    }

    @Override
    public int getUnreadCountFor(String email)
    {
        int ret = 500;
        if (super.binderContext == null)
        {
            return ret;
        }

        UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
        // Sends the current user id with the new email; the reply arrives as onStop on success or
        // onMove on failure.
        builder.setId(super.binderContext.getClientInfo().getUserId());
        builder.setEmail(email);
        ret = super.binderContext.getClientInfo().updateEmail(builder.build(), this, "UpdateEmail");
        return ret;
    }

    @Override
    public int logout()
    {
        // Needs both a session and a current user, else 500; the Logout reply maps to onReset on
        // success and onAdd on failure.
        return super.binderContext == null || super.currentUser == null ? 500 :
                super.binderContext.getClientInfo().logout((BoardListener) this, "Logout");
    }

    @Override
    public int getItemCount()
    {
        int ret = 500;
        if (super.binderContext == null || super.currentUser == null)
        {
            return ret;
        }

        UserInfo2.UserInfoBuilder userBuilder = UserInfo2.newBuilder();
        userBuilder.setId(super.binderContext.getClientInfo().getUserId());

        // The whole update is the user id plus three picture sequences of 0; no picture paths are
        // sent.
        userBuilder.setPictureSequence(0L);
        userBuilder.setPicture2xSequence(0L);
        userBuilder.setPicture4xSequence(0L);

        ret = super.binderContext.getDataManager().updateUserPictures(userBuilder.build());
        // On 10000, each cached sequence still non-zero or picture still present is logged, but
        // the return value stays the data manager's result.
        if (ret == 10000)
        {
            UserInfo2 u = super.currentUser.getPreviousUserInfo();
            if (u.getPictureSequence() != 0 || u.hasPicture())
            {
                logger.error("offlineUpdateUserPicture, picture not cleared");
            }

            if (u.getPicture2xSequence() != 0 || u.hasPicture2x())
            {
                logger.error("offlineUpdateUserPicture, picture2x not cleared");
            }

            if (u.getPicture4xSequence() != 0 || u.hasPicture4x())
            {
                logger.error("offlineUpdateUserPicture, picture4x not cleared");
            }
        }
        else
        {
            logger.error("offlineUpdateUserPicture failed, clear result=" + ret);
        }
        return ret;
    }

    @Override
    public int getCountForPair(String s1, String s2)
    {
        // Null names return 400 before the session check, which returns 500.
        int ret = 400;
        if (s1 == null || s2 == null)
        {
            return ret;
        }

        ret = 500;
        if (super.binderContext == null || super.currentUser == null)
        {
            return ret;
        }

        UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
        builder.setId(super.binderContext.getClientInfo().getUserId());
        builder.setFirstName(s1);
        builder.setLastName(s2);
        // s1 becomes the first name and s2 the last, and the full name joins them with one space,
        // e.g. Ann and Lee give "Ann Lee".
        builder.setName(s1 + " " + s2);

        ret = super.binderContext.getDataManager().updateUserName(builder.build());
        if (ret == 10000)
        {
            UserInfo2 u = super.currentUser.getPreviousUserInfo();
            // The cached names are compared with the inputs after the update, and mismatches are
            // only logged.
            if (!SyncMerger.equalsNullSafe(u.getFirstName(), s1))
            {
                logger.error("offlineUpdateUserName, first name not updated");
            }

            if (!SyncMerger.equalsNullSafe(u.getLastName(), s2))
            {
                logger.error("offlineUpdateUserName, last name not updated");
            }
        }
        else
        {
            logger.error("offlineUpdateUserName failed, result=" + ret);
        }
        return ret;
    }

    @Override
    public int getCountFor(String s)
    {
        int ret = 400;
        if (s == null)
        {
            return ret;
        }

        ret = 500;
        if (super.binderContext == null || super.currentUser == null)
        {
            return ret;
        }

        UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
        builder.setId(super.binderContext.getClientInfo().getUserId());
        // Only the user id and the phone number are sent.
        builder.setPhoneNumber(s);

        ret = super.binderContext.getDataManager().updateUserPhone(builder.build());
        if (ret == 10000)
        {
            UserInfo2 u = super.currentUser.getPreviousUserInfo();
            // A cached phone number that differs from the input is only logged.
            if (!SyncMerger.equalsNullSafe(u.getPhoneNumber(), s))
            {
                logger.error("offlineUpdateUserPhone, phone number not updated");
            }
        }
        else
        {
            logger.error("offlineUpdateUserPhone failed, result=" + ret);
        }
        return ret;
    }

    @Override
    public int getCountForTriple(String s1, String s2, String s3)
    {
        int ret = 500;
        if (super.binderContext == null || super.currentUser == null)
        {
            return ret;
        }

        UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
        // The user id is set only when present, and each path only when non-null, so null
        // arguments are left out of the update.
        if (super.binderContext.getClientInfo().getUserId() != null)
        {
            builder.setId(super.binderContext.getClientInfo().getUserId());
        }
        if (s1 != null)
        {
            builder.setPicturePath(s1);
        }
        if (s2 != null)
        {
            builder.setPicture2xPath(s2);
        }
        if (s3 != null)
        {
            builder.setPicture4xPath(s3);
        }
        ret = super.binderContext.getDataManager().updateUserPictures(builder.build());
        if (ret == 10000)
        {
            UserInfo2 u = super.currentUser.getPreviousUserInfo();
            // Each cached path is compared with its argument, a null argument included, and
            // mismatches are only logged.
            if (!SyncMerger.equalsNullSafe(u.getPicturePath(), s1))
            {
                logger.error("offlineUpdateUserPicture, picture path not updated");
            }

            if (!SyncMerger.equalsNullSafe(u.getPicture2xPath(), s2))
            {
                logger.error("offlineUpdateUserPicture, picture2x path not updated");
            }

            if (!SyncMerger.equalsNullSafe(u.getPicture4xPath(), s3))
            {
                logger.error("offlineUpdateUserPicture, picture4x path not updated");
            }
        }
        else
        {
            logger.error("offlineUpdateUserPicture failed, result=" + ret);
        }
        return ret;
    }

    @Override
    public void onResponse(ClientResponse r, OfflineRequest req, Object tag)
    {
        // With no listener, no reply is processed.
        if (listener == null)
        {
            return;
        }

        // Each tag pairs a success call with a failure call: Logout gives onReset or onAdd,
        // ResendVerifyEmail onRefresh or onRemove, UpdateEmail onStop or onMove, and JoinGroup
        // onStart or onUpdate. The read tags use applyUnread or onReplace, applyMentions or
        // onInsert, and applyBadges or onPatch. Comparing from the literal side means a null tag
        // matches nothing.
        if ("Logout".equals(tag))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                listener.onReset();
            }
            else
            {
                listener.onAdd(r.getCode().getNumber(), r.getMessage());
            }
        }
        else if ("ResendVerifyEmail".equals(tag))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                listener.onRefresh();
            }
            else
            {
                listener.onRemove(r.getCode().getNumber(), r.getMessage());
            }
        }
        else if ("UpdateEmail".equals(tag))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                listener.onStop();
            }
            else
            {
                listener.onMove(r.getCode().getNumber(), r.getMessage());
            }
        }
        else if ("JoinGroup".equals(tag))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                listener.onStart();
            }
            else
            {
                listener.onUpdate(r.getCode().getNumber(), r.getMessage());
            }
        }
        else if ("ReadBandWidth".equals(tag))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                if (listener != null)
                {
                    SerializableMessage msg = r.getObject();
                    if (msg != null)
                    {
                        UserInfo2 userInfo = msg.getUser();
                        if (userInfo != null && userInfo.hasCap())
                        {
                            // Four cap values go into one map under fixed keys before a single
                            // applyUnread call: the current, maximum and remaining monthly upload,
                            // and the meeting duration maximum.
                            Map<String, Long> userWidthCaps = new HashMap<String, Long>();
                            long monthly_upload_current = userInfo.getCap()
                                    .getMonthlyUploadCurrent();
                            long monthly_upload_max = userInfo.getCap().getMonthlyUploadMax();
                            long monthly_upload_time_left = userInfo.getCap()
                                    .getMonthlyUploadTimeLeft();
                            long meetDuration = userInfo.getCap().getMeetDurationMax();

                            userWidthCaps.put("monthly_upload_current",
                                    monthly_upload_current);
                            userWidthCaps.put("monthly_upload_max", monthly_upload_max);
                            userWidthCaps.put("monthly_upload_time_left",
                                    monthly_upload_time_left);
                            userWidthCaps.put("meet_duration_max", meetDuration);

                            listener.applyUnread(userWidthCaps);
                        }
                        else
                        {
                            // A successful reply without a user or cap data is reported to
                            // onReplace with 500.
                            listener.onReplace(500, "no cap value in this user");
                        }
                    }
                    else
                    {
                        listener.onReplace(500, "no cap value in this user");
                    }
                }
                else
                {
                    listener.onReplace(500, "no cap value in this user");
                }
            }
            else
            {
                // Non-success replies pass the server code and message to onReplace.
                listener.onReplace(r.getCode().getNumber(), r.getMessage());
            }

        }
        else if ("ReadCloudSizeMax".equals(tag))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                if (listener != null)
                {
                    SerializableMessage msg = r.getObject();
                    if (msg != null)
                    {
                        UserInfo2 userInfo = msg.getUser();
                        if (userInfo != null && userInfo.hasCap())
                        {
                            // Only the cloud maximum is passed on, keyed user_cloud_max.
                            Map<String, Long> mentionCaps = new HashMap<String, Long>();
                            long user_cloud_max = userInfo.getCap().getUserCloudMax();
                            mentionCaps.put("user_cloud_max", user_cloud_max);
                            listener.applyMentions(mentionCaps);
                        }
                        else
                        {
                            // A successful reply without a user or cap data is reported to
                            // onInsert with 500.
                            listener.onInsert(500, "no cap value in this user");
                        }
                    }
                    else
                    {
                        listener.onInsert(500, "no cap value in this user");
                    }
                }
                else
                {
                    listener.onInsert(500, "no cap value in this user");
                }
            }
            else
            {
                listener.onInsert(r.getCode().getNumber(), r.getMessage());
            }

        }
        else if ("ReadUserCap".equals(tag))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                if (listener != null)
                {
                    SerializableMessage msg = r.getObject();
                    if (msg != null)
                    {
                        UserInfo2 userInfo = msg.getUser();
                        if (userInfo != null && userInfo.hasCap())
                        {
                            // All fourteen cap values are gathered into one map for a single
                            // applyBadges call.
                            Map<String, Long> caps = new HashMap<String, Long>();

                            long user_boards_max = userInfo.getCap().getUserBoardsMax();
                            long board_users_max = userInfo.getCap().getBoardUsersMax();
                            long board_pages_max = userInfo.getCap().getBoardPagesMax();
                            long session_users_max = userInfo.getCap().getSessionUsersMax();
                            long user_cloud_max = userInfo.getCap().getUserCloudMax();
                            long monthly_upload_max = userInfo.getCap().getMonthlyUploadMax();
                            long monthly_upload_current = userInfo.getCap().getMonthlyUploadCurrent();
                            long monthly_upload_time_left = userInfo.getCap().getMonthlyUploadTimeLeft();
                            long client_max_body_size = userInfo.getCap().getClientMaxBodySize();
                            long meet_duration_max = userInfo.getCap().getMeetDurationMax();
                            boolean allow_meet_recording = userInfo.getCap().getAllowMeetRecording();
                            long user_agent_max = userInfo.getCap().getUserAgentMax();
                            boolean require_domain_suffix = userInfo.getCap().getRequireDomainSuffix();
                            long group_boards_max = userInfo.getCap().getGroupBoardsMax();

                            caps.put("user_boards_max", user_boards_max);
                            caps.put("board_users_max", board_users_max);
                            caps.put("board_pages_max", board_pages_max);
                            caps.put("session_users_max", session_users_max);
                            caps.put("user_cloud_max", user_cloud_max);
                            caps.put("monthly_upload_max", monthly_upload_max);
                            caps.put("monthly_upload_current", monthly_upload_current);
                            caps.put("monthly_upload_time_left",
                                    monthly_upload_time_left);
                            caps.put("client_max_body_size", client_max_body_size);
                            caps.put("meet_duration_max", meet_duration_max);
                            // Booleans are stored as 1L or 0L so every value fits the Long map,
                            // e.g. allow_meet_recording true becomes 1.
                            caps.put("allow_meet_recording", allow_meet_recording ? 1L : 0L);
                            caps.put("user_agent_max", user_agent_max);
                            caps.put("require_domain_suffix",
                                    require_domain_suffix ? 1L : 0L);
                            caps.put("group_boards_max", group_boards_max);
                            listener.applyBadges(caps);
                        }
                        else
                        {
                            // A successful reply without a user or cap data is reported to onPatch
                            // with 500.
                            listener.onPatch(500, "no cap value in this user");
                        }
                    }
                    else
                    {
                        listener.onPatch(500, "no cap value in this user");
                    }
                }
                else
                {
                    listener.onPatch(500, "no cap value in this user");
                }
            }
            else
            {
                // Non-success replies pass the server code and message to onPatch.
                listener.onPatch(r.getCode().getNumber(), r.getMessage());
            }
        }
    }

    @Override
    public BoardResource getBoardByGuid(long sequence)
    {
        // Returns null for every sequence.
        return null;
    }
}
