package com.belrazo.sdk;

/**
 * MXException is class for developer using the MXSDK.
 *
 */
public class MXException extends Exception {
    MXException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * An exception for an SDK call while MXAccountManager isn't valid.
     * Make sure createInstance is called!
     */
    public static class AccountManagerIsNotValid extends MXException {
        AccountManagerIsNotValid() {
            super("MXAccountManager is not valid.Make sure createInstance is called!");
        }
    }

    /**
     * An exception for an input account that is different from the linked account.
     */
    public static class AccountDifferent extends MXException {
        AccountDifferent() {
            super("The input account is different with linked account");
        }
    }
    /**
     * An exception for an SDK call when it has unlinked or application/user isn't authorized.
     *
     */
    public static class Unauthorized extends MXException {
        Unauthorized() {
            super("Application or user isn't authorized. Or it has unlinked");
        }
    }

    /**
     * An exception for invalid parameters.
     * Check Context, clientID,clientSecret...
     */
    public static class InvalidParameter extends MXException {
        InvalidParameter() {
            super("Invalid parameters, please check Context, clientID,clientSecret...");
        }
    }
}
