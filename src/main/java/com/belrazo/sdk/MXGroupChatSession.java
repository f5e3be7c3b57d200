package com.belrazo.sdk;

import java.util.List;

/**
 * GroupChat session information.
 */
public class MXGroupChatSession {
    private String topic;
    private String coverImagePath;
    private String sessionID;
    private String lastFeedContent;
    /**
     * Count of unread feeds; the setter accepts any int, including negatives.
     */
    private int unreadFeedCount;
    /**
     * Time of the last feed, stored exactly as supplied; this class applies no unit or conversion.
     */
    private long lastFeedTimeStamp;
    private boolean isOwner;
    private List<MXGroupChatMember> members;

    /**
     * Get the GroupChat session ID.
     *
     * @return the GroupChat session ID.
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * Set the GroupChat session ID.
     *
     * @param sessionID the GroupChat session ID.
     */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Get the GroupChat session topic.
     *
     * @return the GroupChat session topic.
     */
    public String getTopic() {
        return topic;
    }

    /**
     * Set the GroupChat session topic.
     *
     * @param topic the GroupChat session topic.
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Get the GroupChat session cover image path.
     *
     * @return The GroupChat session cover image path.
     */
    public String getCoverImagePath() {
        return coverImagePath;
    }

    /**
     * Set the GroupChat session cover image path.
     *
     * @param coverImagePath The GroupChat session cover image path.
     */
    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    /**
     * Get the GroupChat session last feed content.
     *
     * @return The GroupChat session last feed content.
     */
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    /**
     * Set the GroupChat session last feed content.
     *
     * @param lastFeedContent The GroupChat session last feed content.
     */
    public void setLastFeedContent(String lastFeedContent) {
        this.lastFeedContent = lastFeedContent;
    }

    /**
     * Get the GroupChat session last feed time stamp.
     *
     * @return the GroupChat session last feed time stamp.
     */
    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    /**
     * Set the GroupChat session last feed time stamp.
     *
     * @param lastFeedTimeStamp the GroupChat session last feed time stamp.
     */
    public void setLastFeedTimeStamp(long lastFeedTimeStamp) {
        this.lastFeedTimeStamp = lastFeedTimeStamp;
    }

    /**
     * Get the GroupChat session unread feed count.
     *
     * @return the GroupChat session unread feed count.
     */
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    /**
     * Set the GroupChat session unread feed count.
     *
     * @param unreadFeedCount the GroupChat session unread feed count.
     */
    public void setUnreadFeedCount(int unreadFeedCount) {
        this.unreadFeedCount = unreadFeedCount;
    }

    /**
     * Get the members of the GroupChat session.
     *
     * @return the members of the GroupChat session.
     */
    public List<MXGroupChatMember> getMembers() {
        return members;
    }

    /**
     * Set the members of the GroupChat session.
     *
     * @param members the members of the GroupChat session.
     */
    public void setMembers(List<MXGroupChatMember> members) {
        this.members = members;
    }

    /**
     * Whether the current user is the owner of the GroupChat session.
     *
     * @return true or false
     */
    public boolean isOwner() {
        return isOwner;
    }

    /**
     * Set the owner of the GroupChat session.
     *
     * @param owner true or false
     */
    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(topic).append(": [")
                .append("lastFeedContent = ").append(lastFeedContent).append(", ")
                .append("unreadFeedCount = ").append(unreadFeedCount).append(", ")
                .append("sessionID = ").append(sessionID)
                .append("]");
        return sb.toString();
    }
}
