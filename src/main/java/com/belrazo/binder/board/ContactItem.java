/*
 * Wraps one contact record and derives names, display text, media URIs and availability from it.
 * setContact stores a record as given, while setContactInfo builds a fresh one from a group user
 * and also sets name, email and hasInfo, which makes isReady true and switches the URI getters to
 * the group path form. The page, thumbnail and icon getters share one flow: pick an asset id by
 * priority, find its media stream, build a server path and have the resolver from setUrlResolver
 * turn title and path into a URI string. Availability needs an online session and asks the
 * session's ping task about the first name.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.UserState;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.ContactRecord;
import com.belrazo.media.Messages.ContactType;
import com.belrazo.media.Messages.GroupUser;
import com.belrazo.media.Messages.MediaStream;
import com.belrazo.media.Messages.GroupRole;
import com.belrazo.media.Messages.UserGroup;

import java.net.URI;
import java.net.URISyntaxException;

public class ContactItem {

    private final static TagLogger LOG = TagLogger.forClass(ContactItem.class);

    /**
     * Session the item reads the client user id, ping task and user state from; the constructor
     * keeps it as given, so a null session throws in isAvailable and in the group URI path.
     */
    private BinderSession binder = null;

    private Object  guard = null;

    private ContactRecord contact = null;

    /**
     * Turns a title and a server path into a URI string; while it is null the URI getters return
     * null once they have found a media stream.
     */
    private ResponseHandler urlResolver = null;
    /**
     * Set to this item by setUrlResolver and passed as the third argument of every sendRequest
     * call.
     */
    private Object resolverOwner = null;

    /**
     * Set only by setContactInfo and never cleared, so a later setContact keeps the group path
     * form in the URI getters.
     */
    private boolean hasInfo = false;

    /**
     * Filled only by setContactInfo and left untouched by setContact, so they can outlive the
     * record they came from.
     */
    private String  name  = null;
    private String  email = null;

    public ContactItem(BinderSession binder) {
        this.binder = binder;
    }

    public boolean isReady() {
        return hasInfo;
    }

    public void setUrlResolver(ResponseHandler resolver) {
        this.urlResolver = resolver;
        resolverOwner = this;
    }

    public void setContact(ContactRecord contact) {
        this.contact = contact;
    }

    /**
     * Replaces the whole contact with one built from the group user. The stored name and email
     * come from the group user's nickname and its user's email, and they take precedence in
     * getDisplayName and getDisplayEmail.
     */
    public void setContactInfo(GroupUser groupInfo) {
        // The new record gets only first name, type and roster flag from the builder, so any id or
        // media streams held by the previous record are not carried over.
        contact = ContactRecord.builder().
            setFirstName(groupInfo.getFirstName()).
            setType(ContactType.CONTACT_NORMAL).
            setInRoster(groupInfo.isInRoster()).
            build();

        name = groupInfo.getNickname();
        email = groupInfo.getUser().getEmail();

        hasInfo = true;
    }

    public ContactRecord getContact() {
        return contact;
    }

    public long getContactId() {
        // Returns 0 both when there is no record and when the record has no id.
        return contact != null && contact.hasId() ? contact.getId() : 0;
    }

    public String getName() {
        // This and the next two getters return an empty string, never null, when the record, its
        // contact info or the field is missing.
        return (contact != null && contact.hasContactInfo() && contact.getContactInfo().hasFirstName()) ?
            contact.getContactInfo().getFirstName() : "";
    }

    public String getNickname() {
        return (contact != null && contact.hasContactInfo() && contact.getContactInfo().hasNickname()) ?
                contact.getContactInfo().getNickname() : "";
    }

    public String getLastName() {
        return (contact != null && contact.hasContactInfo() && contact.getContactInfo().hasLastName()) ?
                contact.getContactInfo().getLastName() : "";
    }

    /**
     * Falls back when the full name is absent or empty: nickname plus a space plus last name, else
     * the last name alone, else the address. Example: nickname Ann and last name Lee give Ann Lee;
     * with no nickname the result is Lee.
     */
    public String getFullName() {
        if (contact == null || !contact.hasContactInfo()) {
            return "";
        }

        if (!contact.getContactInfo().hasFullName() || contact.getContactInfo().getFullName().length() == 0) {
            if (contact.getContactInfo().hasNickname() && contact.getContactInfo().getNickname().length() != 0) {
                // The last name is appended unchecked, so an empty one leaves a trailing space
                // after the nickname.
                return contact.getContactInfo().getNickname() + " " + contact.getContactInfo().getLastName();
            }

            if (contact.getContactInfo().hasLastName() && contact.getContactInfo().getLastName().length() != 0) {
                return contact.getContactInfo().getLastName();
            }

            return contact.getContactInfo().getAddress();
        }

        return contact.getContactInfo().getFullName();
    }

    public String getAvatarUrl() {
        // Returns null rather than an empty string when any level is missing, unlike the name
        // getters; getAddress does the same.
        return (contact != null && contact.hasContactInfo() && contact.getContactInfo().hasAvatar()) ?
            contact.getContactInfo().getAvatarUrl() : null;
    }

    public String getAddress() {
        return (contact != null && contact.hasContactInfo() && contact.getContactInfo().hasAddress()) ?
            contact.getContactInfo().getAddress() : null;
    }

    /**
     * Picks an asset id, finds its stream and resolves a URI for it; the result is null when there
     * is no contact info, no matching stream, no resolver, an empty resolver reply or a malformed
     * URI. Example: preview 0, picture 7, original 9 selects 7; all three 0 looks up id 0.
     */
    public URI getPageUri() {
        URI uri = null;

        if (contact != null && contact.hasContactInfo()) {
            long assetId = 0;

            long previewId = contact.getContactInfo().getPreviewId();
            long pictureId = contact.getContactInfo().getPictureId();
            long originalId = contact.getContactInfo().getOriginalId();

            // preview first, then picture, then original
            if (previewId != 0) {
                assetId = previewId;

            } else if (pictureId != 0) {
                assetId = pictureId;

            } else {
                assetId = originalId;
            }

            // Looks the chosen id up in the contact info's stream list; a null result skips
            // everything below and leaves the URI null.
            MediaStream mediaStream = SyncMerger.findByLongKeyOrScan(
                    contact.getContactInfo().getMediaStreams(), assetId);

            if (mediaStream != null) {
                String title = mediaStream.getName();

                // A missing or empty stream name becomes first name, underscore and stream id,
                // e.g. Ann with stream 42 gives Ann_42; with no first name it is _42.
                if (title == null || title.length() == 0) {
                    title = getName() + "_" + mediaStream.getStreamId();
                }

                if (urlResolver == null) {
                    return null;
                }

                String url;
                // Group form after setContactInfo, using the session's client user id; otherwise
                // the contact form, e.g. contact 5 with stream 42 gives /user/contact/5/42.
                if (hasInfo) {
                    url = "/group/" + binder.getClientInfo().getUserId() + "/member/" + contact.getId() + "/" + mediaStream.getStreamId();
                } else {
                    url = "/user/contact/" + contact.getId() + "/" + mediaStream.getStreamId();
                }

                String result = urlResolver.sendRequest(title, url, resolverOwner);

                // A null or empty reply leaves the URI null; a reply that fails to parse is logged
                // and also yields null.
                if (result != null && result.length() > 0) {
                    try {
                        uri = new URI(result);

                    } catch (URISyntaxException e) {
                        LOG.errorWithThrowable(e.getMessage(), e);
                        uri = null;
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Same stream lookup, title, path, resolver steps and null cases as getPageUri; only the asset
     * priority differs. Example: preview 3, picture 0, original 9 selects 9.
     */
    public URI getThumbnailUri() {
        URI uri = null;

        if (contact != null && contact.hasContactInfo()) {
            long assetId = 0;

            long previewId = contact.getContactInfo().getPreviewId();
            long pictureId = contact.getContactInfo().getPictureId();
            long originalId = contact.getContactInfo().getOriginalId();

            // picture first, then original, then preview
            if (pictureId != 0) {
                assetId = pictureId;

            } else if (originalId != 0) {
                assetId = originalId;

            } else {
                assetId = previewId;
            }

            MediaStream mediaStream = SyncMerger.findByLongKeyOrScan(
                    contact.getContactInfo().getMediaStreams(), assetId);

            if (mediaStream != null) {
                String title = mediaStream.getName();

                if (title == null || title.length() == 0) {
                    title = getName() + "_" + mediaStream.getStreamId();
                }

                if (urlResolver == null) {
                    return null;
                }

                String url;
                if (hasInfo) {
                    url = "/group/" + binder.getClientInfo().getUserId() + "/member/" + contact.getId() + "/" + mediaStream.getStreamId();
                } else {
                    url = "/user/contact/" + contact.getId() + "/" + mediaStream.getStreamId();
                }

                String result = urlResolver.sendRequest(title, url, resolverOwner);

                if (result != null && result.length() > 0) {
                    try {
                        uri = new URI(result);

                    } catch (URISyntaxException e) {
                        LOG.errorWithThrowable(e.getMessage(), e);
                        uri = null;
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Same steps as getPageUri with the original id preferred. Example: original 0, picture 0,
     * preview 3 selects 3.
     */
    public URI getIconUri() {
        URI uri = null;

        if (contact != null && contact.hasContactInfo()) {
            long assetId = 0;

            long previewId = contact.getContactInfo().getPreviewId();
            long pictureId = contact.getContactInfo().getPictureId();
            long originalId = contact.getContactInfo().getOriginalId();

            // original first, then picture, then preview
            if (originalId != 0) {
                assetId = originalId;

            } else if (pictureId != 0) {
                assetId = pictureId;

            } else {
                assetId = previewId;
            }

            MediaStream mediaStream = SyncMerger.findByLongKeyOrScan(
                    contact.getContactInfo().getMediaStreams(), assetId);

            if (mediaStream != null) {
                String title = mediaStream.getName();

                if (title == null || title.length() == 0) {
                    title = getName() + "_" + mediaStream.getStreamId();
                }

                if (urlResolver == null) {
                    return null;
                }

                String url;
                if (hasInfo) {
                    url = "/group/" + binder.getClientInfo().getUserId() + "/member/" + contact.getId() + "/" + mediaStream.getStreamId();
                } else {
                    url = "/user/contact/" + contact.getId() + "/" + mediaStream.getStreamId();
                }

                String result = urlResolver.sendRequest(title, url, resolverOwner);

                if (result != null && result.length() > 0) {
                    try {
                        uri = new URI(result);

                    } catch (URISyntaxException e) {
                        LOG.errorWithThrowable(e.getMessage(), e);
                        uri = null;
                    }
                }
            }
        }

        return uri;
    }

    /**
     * True only when the contact info has a non-blank first name and the session's ping task
     * reports the board enabled for that name; otherwise false.
     */
    public boolean isInRoster() {
        boolean result = false;

        if (contact != null && contact.hasContactInfo()) {
            if (!StringUtils2.isBlank(contact.getContactInfo().getFirstName())) {
                String user = getName();

                if (StringUtils2.isBlank(user)) {
                    result = false;

                } else {
                    result = binder.getPingTask().isBoardEnabled(user);
                }
            }
        }

        return result;
    }

    public boolean hasPendingInvite() {
        return contact != null ? contact.isPendingInvite() : false;
    }

    /**
     * An offline session always gives false. The non-short-circuit | runs hasPendingInvite even
     * when isInRoster already returned true.
     */
    public boolean isAvailable() {
        if (binder.getUserState() != UserState.USER_STATE_ONLINE) {
            return false;
        }

        return isInRoster() |
               hasPendingInvite();
    }

    /**
     * Hidden when the contact info is not public or is flagged hidden; without a record or contact
     * info it counts as visible.
     */
    public boolean isHidden() {
        return (contact != null && contact.hasContactInfo()) ?
            (!contact.getContactInfo().isPublic() || contact.getContactInfo().isHidden()) :
            false;
    }

    /**
     * Scans the groups in order, skipping removed ones, and returns true at the first whose member
     * type is GROUP_MEMBER; other roles do not count, and no groups gives false.
     */
    public boolean hasGroupMembership() {
        if (contact == null || !contact.hasContactInfo()) {
            return false;
        }

        if (contact.getContactInfo().getGroupCount() == 0) {
            return false;
        }

        for (UserGroup that : contact.getContactInfo().getGroups()) {
            if (that.isRemoved()) {
                continue;
            }

            if (that.getMemberType() == GroupRole.GROUP_MEMBER) {
                return true;
            }
        }
        return false;
    }

    public boolean isActive() {
        return contact != null ? contact.isActive() : false;
    }

    /**
     * Order: the stored nickname when not blank, then the first group's name, then null.
     */
    public String getDisplayName() {
        if (StringUtils2.isNotBlank(name)) {
            return name;
        }

        if (contact != null && contact.hasContactInfo() && contact.getContactInfo().getGroupCount() > 0) {
            return contact.getContactInfo().getGroup(0).getName();
        }

        return null;
    }

    /**
     * Same order as getDisplayName: stored email, then the first group's email, then null.
     */
    public String getDisplayEmail() {
        if (StringUtils2.isNotBlank(email)) {
            return email;
        }

        if (contact != null && contact.hasContactInfo() && contact.getContactInfo().getGroupCount() > 0) {
            return contact.getContactInfo().getGroup(0).getEmail();
        }

        return null;
    }
}
