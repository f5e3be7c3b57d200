package com.belrazo.binder.board;

/**
 * Entry points for registration and login. Each method returns an immediate status code, and the
 * final result is delivered to the LoginListener.
 */
public abstract class LoginManager extends CleanupHelper
{

    public LoginManager()
    {
        super();
    }

    public abstract void setListener(LoginListener delegate);

    /**
     * Register to a board service.
     * 
     * 
     * @param email
     *            The email address of a user.
     * @param firstName
     *            The first name.
     * @param lastName
     *            The last name.
     * @param pass
     *            The password.
     * @return The error code.
     */
    public abstract int register(String email, String firstName, String lastName, String pass);

    /**
     * Login to a board service.
     * 
     * 
     * @param email
     *            The email address of a user.
     * @param password
     *            The password.
     * @return The error code.
     */
    public abstract int login(String email, String password);

    /**
     * Logs in with an existing access token; success is reported as a login success.
     */
    public abstract int verifyToken(String token);

    /**
     * Logs in for a client by requesting an app group token signed with the client secret.
     */
    public abstract int loginWithGroup(String client_id, String client_secret, String group_id,
            String unique_id);


}
