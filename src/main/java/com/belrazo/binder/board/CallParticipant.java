/*
 * Presents one roster entry of a board call as a participant. Nearly every getter reads the held
 * Roster message and returns null, zero or false when the roster or the needed sub-field is
 * absent. setSession supplies the roster along with the board id and access key. The audio, video
 * and screen URI methods put those into a request path and pass it to the listener's sendRequest
 * to get a URL, so setListener and setSession must come before any URI call. Join state,
 * connection quality and the list of update types are kept apart from the roster and change only
 * through their setters.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.board.BinderTypes.ResponseState;
import com.belrazo.binder.board.BinderTypes.UpdatedType;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.media.Messages.Roster;
import com.belrazo.media.Messages.MediaStream;
import com.belrazo.media.Messages.UserInfo2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class CallParticipant {
    private static final TagLogger log = TagLogger.forClass(CallParticipant.class);
    //The callback.
    private ResponseHandler listener = null;
    private Object tag = null;
    private BinderSession client = null;
    private String boardId = null;
    private String accessKey = null;
    /**
     * Starts at Good and changes only through setQuality; nothing here derives it from the roster.
     */
    private ConnectionQuality quality = ConnectionQuality.Good;
    private Roster session = null;
    /**
     * Starts as an empty list, not null; setUpdateTypes stores the caller's list object itself,
     * and getUpdatedTypes returns that same object.
     */
    private List<UpdatedType> updateTypes = new ArrayList<UpdatedType>();
    /**
     * Defaults to JOINED, so a new participant counts as joined unless its roster marks it on
     * hold.
     */
    private ResponseState joinState = ResponseState.JOINED;

    /**
     * constructor.
     *
     * @param client: the binder client.
     */
    public CallParticipant(BinderSession client) {
        this.client = client;
    }

    /**
     * Set the callback of listener.
     *
     * @param listener: the callback listener.
     */
    public void setListener(ResponseHandler listener) {
        this.listener = listener;
    }

    public Roster getSession() {
        return this.session;
    }

    /**
     * The board id and access key are kept only for the three URI getters, which concatenate them
     * into the request path sent to the listener.
     */
    public void setSession(Roster session, String boardId, String accessKey) {
        this.boardId = boardId;
        this.accessKey = accessKey;
        this.session = session;
    }

    public boolean isMuted() {
        return session != null ? session.getMuted() : false;
    }

    public long getTimestamp() {
        return (session != null && session.hasState()) ? session.getState().getTimestamp() : 0;
    }

    public String getSessionId() {
        return (session != null && session.hasSessionId()) ? session.getSessionId() : null;
    }

    public String getUserId() {
        return (session != null && session.hasUser()) ? session.getUser().getUserId() : null;
    }

    public String getCompany() {
        return (session != null && session.hasUser()) ? session.getUser().getCompany() : null;
    }

    public String getFirstName() {
        return (session != null && session.hasUser()) ? session.getUser().getFirstName() : null;
    }

    public String getLastName() {
        return (session != null && session.hasUser()) ? session.getUser().getLastName() : null;
    }

    public String getDisplayName() {
        // Picks the first usable name. A non-blank display name wins; otherwise, if the first name
        // is non-blank, first and last name are joined by a space. If the first name is blank, the
        // last name is used, and the email when both names are blank. For example, a blank display
        // name with first "Ana" and last "Ruiz" gives "Ana Ruiz".
        return (session != null && session.hasUser()) ? (StringUtils2.isBlank(session.getUser().getDisplayName()) ? (StringUtils2.isBlank(session.getUser().getFirstName()) ? (StringUtils2.isBlank(session.getUser().getLastName()) ? session.getUser().getEmail() : session.getUser().getLastName()) : session.getUser().getFirstName() + " " + session.getUser().getLastName() ) : session.getUser().getDisplayName()) : null;
    }

    public String getEmail() {
        return (session != null && session.hasUser()) ? session.getUser().getEmail() : null;
    }

    /**
     * Returns null unless the roster has a user with a user id, a stream entry is found for the
     * chosen id, and the listener answers with a non-blank, parseable URL.
     */
    public URI getAudioUri() {
        if (session != null && session.hasUser() && session.getUser().hasUserId()) {
            UserInfo2 userInfo = session.getUser();
            long id1 = userInfo.getAudioStreamId(), id2 = userInfo.getVideoStreamId(), id3 = userInfo.getScreenStreamId();
            // Key preference is audio, then video, then screen: a non-zero audio id overwrites the
            // video slot, and a non-zero video slot overwrites the screen slot, so id3 ends as the
            // first non-zero id. With audio 0, video 7, screen 9 the lookup key is 7.
            if (id1 != 0) {
                id2 = id1;
            }
            if (id2 != 0) {
                id3 = id2;
            }
            // SyncMerger locates the entry for that key in the user's stream list; a null result
            // skips the request.
            MediaStream entry = SyncMerger.findByLongKeyOrScan(userInfo.getStreamsList(), id3);
            if (entry != null) {
                String name = entry.getName();
                // A blank stream name is replaced by the user id and entry id joined with an
                // underscore, such as "u1_7".
                if (StringUtils2.isBlank(name))
                    name = getUserId() + "_" + entry.getId();
                //Request audio URI
                String path = "/board/" + boardId + "/" + session.getUser().getUserId() + "/" + entry.getId() + "?key=" + accessKey;
                // Requires setListener to have been called; the listener receives the stream name,
                // the board path carrying the access key, and this participant, and returns the
                // URL as a string.
                String url = listener.sendRequest(name, path, this);
                if (!StringUtils2.isBlank(url)) {
                    try {
                        return new URI(url);
                    } catch (URISyntaxException e) {
                        // A malformed URL is only logged, and the method goes on to return null.
                        log.errorWithThrowable(e.getMessage(), e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same flow as getAudioUri but with video preferred: the key is the video id if non-zero, else
     * the audio id, else the screen id.
     */
    public URI getVideoUri() {
        if (session != null && session.hasUser() && session.getUser().hasUserId()) {
            UserInfo2 userInfo = session.getUser();
            long id1 = userInfo.getAudioStreamId(), id2 = userInfo.getVideoStreamId(), id3 = userInfo.getScreenStreamId();
            // With video 0, audio 5, screen 9 the first step leaves id1 at 5 and the second copies
            // it into id3, so stream 5 is requested.
            if (id2 != 0) {
                id1 = id2;
            }
            if (id1 != 0) {
                id3 = id1;
            }
            MediaStream entry = SyncMerger.findByLongKeyOrScan(userInfo.getStreamsList(), id3);
            if (entry != null) {
                String name = entry.getName();
                if (StringUtils2.isBlank(name))
                    name = getUserId() + "_" + entry.getId();
                //Request video URI
                String path = "/board/" + boardId + "/" + session.getUser().getUserId() + "/" + entry.getId() + "?key=" + accessKey;
                String url = listener.sendRequest(name, path, this);
                if (!StringUtils2.isBlank(url)) {
                    try {
                        return new URI(url);
                    } catch (URISyntaxException e) {
                        log.errorWithThrowable(e.getMessage(), e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same flow as getAudioUri with screen preferred: the key, carried in id1, ends as the screen
     * id if non-zero, else video, else audio.
     */
    public URI getScreenUri() {
        if (session != null && session.hasUser() && session.getUser().hasUserId()) {
            UserInfo2 userInfo = session.getUser();
            long id1 = userInfo.getAudioStreamId(), id2 = userInfo.getVideoStreamId(), id3 = userInfo.getScreenStreamId();
            if (id3 != 0) {
                id2 = id3;
            }
            if (id2 != 0) {
                id1 = id2;
            }
            MediaStream entry = SyncMerger.findByLongKeyOrScan(userInfo.getStreamsList(), id1);
            if (entry != null) {
                String name = entry.getName();
                if (StringUtils2.isBlank(name))
                    name = getUserId() + "_" + entry.getId();
                //Request screen URI
                String path = "/board/" + boardId + "/" + session.getUser().getUserId() + "/" + entry.getId() + "?key=" + accessKey;
                String url = listener.sendRequest(name, path, this);
                if (!StringUtils2.isBlank(url)) {
                    try {
                        return new URI(url);
                    } catch (URISyntaxException e) {
                        log.errorWithThrowable(e.getMessage(), e);
                    }
                }
            }
        }
        return null;
    }

    public boolean isCurrentUser() {
        // True only when the roster has a session id and the client's own session id is non-null
        // and equal to it; any missing side gives false.
        return (session != null && session.hasSessionId()) ? ((client.getClientInfo().getSessionId() != null) ? client.getClientInfo().getSessionId().equals(session.getSessionId()) : false) : false;
    }

    public boolean isAudioOn() {
        return (session != null && session.hasState()) ? session.getState().getAudio() : false;
    }

    public boolean isVideoOn() {
        return (session != null && session.hasState()) ? session.getState().getVideo() : false;
    }

    public boolean isScreenSharing() {
        return (session != null && session.hasScreenSharing()) ? session.getScreenSharing() : false;
    }

    public void setUpdateTypes(List<UpdatedType> types) {
        updateTypes = types;
    }

    public List<UpdatedType> getUpdatedTypes() {
        return updateTypes;
    }

    public boolean isAudioStatusChanged() {
        // A change counts as audio-related if the list holds the audio type or either the
        // telephony or VoIP join-state change; a null list gives false.
        return (updateTypes != null)
                && (updateTypes.contains(UpdatedType.UpdatedTypeAudio)
                || updateTypes.contains(UpdatedType.UpdatedTypeTelephonyJoinStateChanged)
                || updateTypes.contains(UpdatedType.UpdatedTypeVoipJoinStateChanged)
        );
    }

    public String getRosterId() {
        return (session != null && session.hasId()) ? session.getId() : null;
    }

    /** The RTP source id of this roster's VoIP audio, 0 without one. */
    public long getSsrc() {
        return (session != null && session.hasVoipState()) ? session.getVoipState().getSsrc() : 0;
    }

    public boolean isInVoipSession() {
        return (session != null && session.hasVoipState()) ? session.getVoipState().getIsJoined() : false;
    }

    public boolean isInTelephony() {
        return (session != null && session.hasTelephonyState()) ? session.getTelephonyState().getIsJoined() : false;
    }

    public boolean isOnHold() {
        return (session != null && session.hasOnHold()) ? session.getOnHold() : false;
    }

    public boolean isJoined() {
        // Being on hold overrides a JOINED state, so a held participant reports false here.
        return (joinState == ResponseState.JOINED) && !isOnHold();
    }

    public boolean isSameParticipant(BoardUserProfile ofc) {
        boolean isSame = false;
        if ((session != null) && (ofc != null) && session.hasUser() && ofc.getBoardUser() != null && ofc.getBoardUser().hasUser()) {
            // Matches if any one of user id, email or unique id is non-blank on this roster and
            // equal to the other profile's value; a blank value on this side never matches by that
            // field.
            isSame = (!StringUtils2.isBlank(session.getUser().getUserId()) && session.getUser().getUserId().equals(ofc.getBoardUser().getUser().getUserId()))
                    || (!StringUtils2.isBlank(session.getUser().getEmail()) && session.getUser().getEmail().equals(ofc.getBoardUser().getUser().getEmail()))
                    || (!StringUtils2.isBlank(session.getUser().getUniqueId()) && session.getUser().getUniqueId().equals(ofc.getBoardUser().getUser().getUniqueId()))
            ;
        }
        return isSame;
    }

    public boolean isMicMuted() {
        return (session != null && session.hasMediaState()) ? session.getMediaState().getAudio() : false;
    }

    public long getBitrate() {
        return (session != null && session.hasBitrate()) ? session.getBitrate() : 0;
    }

    public boolean isCameraMuted() {
        return (session != null && session.hasMediaState()) ? session.getMediaState().getVideo() : false;
    }

    public ResponseState getJoinState() {
        return joinState;
    }

    public void setJoinState(ResponseState joinState) {
        this.joinState = joinState;
    }

    public ConnectionQuality getQuality() {
        return quality;
	}

	public void setQuality(ConnectionQuality quality) {
		this.quality = quality;
	}

    public enum ConnectionQuality {
        Good, Medium, Weak, Bad
    }
}
