/*
 * Defines the checked exceptions the SDK throws, one nested subclass per failure condition. Each
 * subclass has a no-argument constructor that passes a fixed message to the base constructor, so
 * every instance of a given subclass carries the same text. Because they extend Exception, callers
 * must catch or declare them.
 */
package com.belrazo.sdk;

/**
 * Constructors are package-private, so only code in com.belrazo.sdk can throw these; callers catch
 * them by subtype.
 */
public class MXSDKException extends Exception {

    /**
     * The single constructor every subclass funnels into; it only forwards the message to
     * Exception.
     */
    MXSDKException(String message) {
        super(message);
    }

    public static class AnnotationIsInProgress extends MXSDKException {
        AnnotationIsInProgress() {
            super("There is a Belrazo Annotation in progress!");
        }
    }

    public static class ClipIsInProgress extends MXSDKException {
        ClipIsInProgress() {
            super("There is a Belrazo Clip in progress!");
        }
    }

    public static class MeetIsNotStarted extends MXSDKException {
        MeetIsNotStarted() {
            super("There isn't any Belrazo Meet in progress!");
        }
    }

    public static class MeetIsInProgress extends MXSDKException {
        MeetIsInProgress() {
            super("There is a Belrazo Meet in progress!");
        }
    }

    public static class AccountManagerIsNotValid extends MXSDKException {
        AccountManagerIsNotValid() {
            super("MXAccountManager is not valid.Make sure createInstance is called!");
        }
    }

    public static class Unauthorized extends MXSDKException {
        Unauthorized() {
            super("Application or user isn't authorized. Or it has unlinked");
        }
    }

    public static class InvalidParameter extends MXSDKException {
        InvalidParameter() {
            super("Invalid parameters, please check Context, clientID,clientSecret...");
        }
    }
    
}
