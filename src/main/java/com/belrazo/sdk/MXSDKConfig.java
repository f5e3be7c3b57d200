package com.belrazo.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.util.Logger;

/**
 * MXSDKConfig.java
 * <p>
 * It is an SDK Config class.
 * <p>
 */
public class MXSDKConfig {

    /**
     * With the <code>MXUserIdentityType</code>, you can specify the type of user identity.
     */
    public enum MXUserIdentityType {
        /**
         * Specify this type if you want to set/get user's identity with unique id.
         */
        IdentityUniqueId,

        /**
         * Specify this type if you want to set/get user's identity with belrazo id.
         */
        IdentityBelrazoId,

        /**
         * Specify this type if you want to set/get user's identity with SSO access token.
         */
        IdentityTypeSSOAccessToken
    }

    /**
     * With the <code>MXUserInfo</code>, you can set/get user's info
     */
    public static class MXUserInfo {

        /**
         * User's identity.
         */
        public String userIdentity;

        /**
         * User's identity type.
         */
        public MXUserIdentityType identityType;

        /**
         * Constructor for <code>MXUserInfo</code>
         */
        public MXUserInfo(String identity, MXUserIdentityType type) {
            // Both values are stored as given; neither is checked for null.
            this.userIdentity = identity;
            this.identityType = type;
        }
    }

    /**
     * With the <code>MXContact</code>, you can specify one contact.
     */
    public static class MXContact {

        /**
         * The Contact's phone numbers
         */
        public String phoneNumber;

        /**
         * The Contact's email address
         */
        public String email;

        /**
         * The Contact's Belrazo User ID
         */
        public String userId;
    }

    /**
     * With the <code>MXInvitee</code>, you can specify one invitee.
     */
    public static class MXInvitee {

        /**
         * Invitee's identity.
         */
        public String userIdentity;

        /**
         * Invitee's identity type.
         */
        public MXUserIdentityType identityType;
    }

    /**
     * With the <code>MXAccount</code>, you can get account info of the current authenticated user.
     */
    public static class MXAccount {

        /**
         * User's identity.
         */
        public String userIdentity;

        /**
         * User's identity type.
         */
        public MXUserIdentityType identityType;

        /**
         * Whether user has account in Belrazo.
         */
        public boolean isLinked;

        /**
         * User's first name
         */
        public String firstName;

        /**
         * User's last name
         */
        public String lastName;

        /**
         * User's avatar path
         */
        public String userAvatarPath;

        public MXAccount() {}

        /**
         * Constructor for <code>MXAccount</code>
         *
         * @param account <code>MXAccount</code>
         */
        public MXAccount(MXAccount account) {
            // A null source leaves every field at its default, the same as the no-argument
            // constructor.
            if (account != null) {
                // userAvatarPath is not copied, so the copy has a null avatar path even when the
                // source has one.
                this.identityType = account.identityType;
                this.userIdentity = account.userIdentity;
                this.isLinked = account.isLinked;
                this.firstName = account.firstName;
                this.lastName = account.lastName;
            }
        }

        /**
         * Is Same user
         *
         * @param b <code>MXAccount</code>
         *
         * @return if true, the user with the same <code>userIdentity</code> and
         * <code>identityType</code>
         */
        public boolean equals(MXAccount b) {
            if (b == null)
                return false;
            // Only identity and type count; names, link state and avatar are ignored.
            // TextUtils.equals treats two null identities as equal, so two reset accounts match.
            if (TextUtils.equals(b.userIdentity, this.userIdentity) && this.identityType == b.identityType)
                return true;
            else
                return false;
        }

        @Override
        public String toString() {
            return "[identity=(" + userIdentity + ") type=(" + identityType + ") linked="
                    + isLinked + " (firstName=" + firstName + " lastName=" + lastName
                    + " avatar=" + userAvatarPath + ")]";
        }

        /**
         * Returns the account to the state of the no-argument constructor, with isLinked false and
         * all other fields null.
         */
        public void reset() {
            Logger.logVerbose("MXAccount", "reset()");
            this.userIdentity = null;
            this.identityType = null;
            this.isLinked = false;
            this.firstName = null;
            this.lastName = null;
            this.userAvatarPath = null;
        }
    }

    /**
     * With the <code>MXProfileInfo</code>, you can set/get user's profile info
     */
    public static class MXProfileInfo {
        public String firstName;
        public String lastName;
        public String avatarPath;
        public Bitmap avatarBitmap;

        /**
         * Only one avatar source is set per constructor; the other stays null.
         */
        public MXProfileInfo(String firstName, String lastName, String avatarPath) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatarPath = avatarPath;
        }

        /**
         * The bitmap is held by reference, so later changes to it show through this object.
         */
        public MXProfileInfo(String firstName, String lastName, Bitmap avatarBitmap) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatarBitmap = avatarBitmap;
        }
    }

    /**
     * With the <code>MXNotificationMessage</code>, you can set the Custom Remote Notification Message.
     */
    public static class MXNotificationMessage {
        /**
         * The text message
         */
        public String message;

        /**
         * The sound of the notification.
         */
        public Uri sound;

        /**
         * Whether the notification message has been handled.
         */
        public boolean handled;
    }
}
