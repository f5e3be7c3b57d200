package com.belrazo.sdk;

/**
 * One member of a group chat as the SDK gives it to the app: names and avatar file.
 */
public class MXGroupChatMember {
    private String firstName;
    private String lastName;
    private String avatarPath;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
