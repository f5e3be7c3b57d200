package com.belrazo.binder.board;

/**
 * Callbacks for registration, login, SSO options and access-token requests. Failure codes are the
 * detail code when the response has one, otherwise the response code.
 */
public interface LoginListener
{
    public void onRegisterSucceeded();

    public void onRegisterFailed(int code, String err);

    public void onLoginSucceeded();

    public void onLoginFailed2(int code, String err);

    public void onSsoOptionsLoaded(BoardUserProfile user);

    public void onSsoOptionsFailed(int code, String err);

    /**
     * expires is parsed from the redirect URL and is 0 when absent.
     */
    public void onTokenRedirect(String token, String partner, long expires);

    public void onAccessTokenFailed(int code, String err);

    public void onUpgradeRequired();
}
