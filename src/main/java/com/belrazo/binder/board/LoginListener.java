/*
 * Receives the outcomes of registration, password and token login, single sign-on option reads,
 * access-token requests and account actions. Every method has an empty default body, so an
 * implementer overrides only the events it needs. Failure methods carry an integer code and a
 * message. In LoginManagerImpl, failures report the response's detail code when it has one and its
 * main code otherwise. Token requests end in onTokenRedirect or onAccessTokenFailed.
 */
package com.belrazo.binder.board;

public interface LoginListener
{
    default void onRegisterSucceeded() {
    }

    default void onRegisterFailed(int code, String err) {
    }

    default void onLoginSucceeded() {
    }

    default void onLoginFailed2(int code, String err) {
    }

    default void onSsoOptionsLoaded(BoardUserProfile user) {
    }

    default void onSsoOptionsFailed(int code, String err) {
    }

    /**
     * LoginManagerImpl fills expires from the third value of a redirect, using 0 when that value
     * is missing or blank.
     */
    default void onTokenRedirect(String token, String partner, long expires) {
    }

    default void onAccessTokenFailed(int code, String err) {
    }

    default void onUpgradeRequired() {
    }

    default void onError(int code, String message) {
    }

    default void onFailure(int code, String message) {
    }

    default void onStop() {
    }

    default void onProgress(int code, String message) {
    }

    default void onCancel() {
    }

    default void onFile(String oprId, String key, long length) {
    }

    default void onResult(BoardUserProfile result) {
    }

    default void onAlert(int code, String message) {
    }

    default void onStart() {
    }

    default void onLoginFailed(int errorCode, String message) {
    }

    default void onLogoutStarted() {
    }

    default void onRemoveSucceeded() {
    }

    default void onUpdateSucceeded() {
    }

    default void onSyncSucceeded() {
    }

    default void onSyncFailed(int errorCode, String message) {
    }

    default void onUnreadFailed(int errorCode, String message) {
    }

    default void onMentionsFailed(int errorCode, String message) {
    }

    default void onBadgesFailed(int errorCode, String message) {
    }

    default void onDeleted() {
    }
}
