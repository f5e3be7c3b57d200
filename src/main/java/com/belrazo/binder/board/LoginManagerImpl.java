/*
 * Sends registration, password login, access-token login and app-group token requests for the
 * session and turns the asynchronous answers into LoginListener callbacks. Each board request
 * passes this object as handler plus a string tag, and onResponse uses the tag to pick which
 * callbacks fire. Group login runs in two steps. First a signed HTTP GET is sent, and its redirect
 * URL carries the token to onRedirect. Then verifyToken sends that token, and the reply arrives
 * back in onResponse. The caller's listener is reached only through the ListenerRelay held in
 * callback, which cleanup detaches.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.net.HttpCallback;
import com.belrazo.binder.net.HttpTransport;
import com.belrazo.binder.util.Base64Util;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.UserInfo2;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;

public class LoginManagerImpl extends LoginManager
        implements BoardListener, HttpCallback
{
    private static final TagLogger logger = TagLogger.forClass(LoginManagerImpl.class);

    /**
     * Transport of the latest app-group request; each requestAppGroupLogin replaces it, and the
     * failure, completion and success callbacks set it back to null.
     */
    private HttpTransport tokenRequest = null;
    private BinderSession sdkContext = null;
    /**
     * Relay around the caller's listener; it stays null until setListener gets a non-null
     * delegate, and every callback site checks it first.
     */
    private LoginListener callback = null;

    public LoginManagerImpl(BinderSession sdk)
    {
        super();
        this.sdkContext = sdk;
    }

    public void setListener(LoginListener delegate)
    {
        // A null delegate is ignored, so a relay installed earlier keeps receiving events.
        if (delegate != null)
        {
            this.callback = new ListenerRelay(delegate);
        }
    }

    public void cleanup()
    {
        // The cast holds because setListener only ever stores a ListenerRelay. The relay stays in
        // place with its inner listener cleared, so later replies still pass the null checks and
        // reach the relay.
        if (this.callback != null)
        {
            ((ListenerRelay) this.callback).setListener(null);
        }
    }

    public int register(String email, String firstName, String lastName, String pass)
    {
        // Any null argument returns 400 before the session is looked at; a missing session then
        // returns 500.
        if (email == null || firstName == null || lastName == null || pass == null)
        {
            return 400;
        }
        if (sdkContext == null)
        {
            return 500;
        }
        /* Now build the registration object for the board service. */
        UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
        // Lowercasing with a fixed locale keeps the address independent of the device language,
        // for example the dotted and dotless i rules of some locales.
        builder.setEmail(email.toLowerCase(Locale.ENGLISH));
        builder.setFirstName(firstName);
        builder.setLastName(lastName);
        // The display name is the first and last name joined by one space, e.g. Ann and Lee give
        // "Ann Lee".
        builder.setName(firstName + " " + lastName);
        builder.setPassword(pass);

        // The REGISTER tag routes the reply to the registration branch of onResponse; the value
        // returned here is whatever register gives back when sending.
        int ret = sdkContext.getClientInfo().register(builder.build(), this, "REGISTER");
        return ret;
    }

    public int login(String email, String pass)
    {
        if (email == null || pass == null)
        {
            return 400;
        }
        if (sdkContext == null)
        {
            return 500;
        }
        /* Now build the login object for the board service. */
        UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
        builder.setEmail(email.toLowerCase(Locale.ENGLISH));
        builder.setPassword(pass);
        // Login sends only the lowercased email and the password; the LOGIN tag selects the login
        // branch of onResponse.
        int ret = sdkContext.getClientInfo().login(builder.build(), this, "LOGIN");
        return ret;
    }

    public int verifyToken(String token)
    {
        if (sdkContext == null)
        {
            return 500;
        }
        // With the VERIFY_TOKEN tag, onResponse counts RESPONSE_CONNECTION_TOKEN_VERIFIED as
        // success, not RESPONSE_SUCCESS.
        int ret = sdkContext.getClientInfo().loginWithAccessToken(token, this, "VERIFY_TOKEN");
        return ret;
    }

    public void onResponse(ClientResponse r, OfflineRequest req, Object tag)
    {
        // A null response fires no callback at all.
        if (r == null)
        {
            return;
        }
        // The cast expects a String tag; a tag matching none of the four names fires nothing.
        String cmd = (String) tag;
        if ("LOGIN".equals(cmd))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                if (this.callback != null)
                {
                    this.callback.onLoginSucceeded();
                }
            }
            else
            {
                // A timeout first dispatches a logout request over the web socket. An
                // upgrade-required code calls onUpgradeRequired. In both cases the failure below
                // is still reported.
                if (r.getCode() == ResponseCode.RESPONSE_ERROR_TIMEOUT)
                {
                    sdkContext.getWebSocket().dispatch(RequestType.USER_REQUEST_LOGOUT, null, null, null,
                            null, null, null);
                }
                else if (r.getCode() == ResponseCode.RESPONSE_ERROR_UPGRADE_REQUIRED
                        && this.callback != null)
                {
                    this.callback.onUpgradeRequired();
                }
                // The detail code takes priority over the main code whenever the response carries
                // one.
                if (r.hasDetailCode())
                {
                    if (this.callback != null)
                    {
                        this.callback.onLoginFailed2(r.getDetailCode().getNumber(), r.getMessage());
                    }
                }
                else
                {
                    if (this.callback != null)
                    {
                        this.callback.onLoginFailed2(r.getCode().getNumber(), r.getMessage());
                    }
                }
            }
        }
        else if ("REGISTER".equals(cmd))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                if (this.callback != null)
                {
                    this.callback.onRegisterSucceeded();
                }
            }
            else
            {
                // Same timeout, upgrade and detail-code handling as the login branch, reported
                // through onRegisterFailed.
                if (r.getCode() == ResponseCode.RESPONSE_ERROR_TIMEOUT)
                {
                    sdkContext.getWebSocket().dispatch(RequestType.USER_REQUEST_LOGOUT, null, null, null,
                            null, null, null);
                }
                else if (r.getCode() == ResponseCode.RESPONSE_ERROR_UPGRADE_REQUIRED
                        && this.callback != null)
                {
                    this.callback.onUpgradeRequired();
                }
                if (r.hasDetailCode())
                {
                    if (this.callback != null)
                    {
                        this.callback.onRegisterFailed(r.getDetailCode().getNumber(), r.getMessage());
                    }
                }
                else
                {
                    if (this.callback != null)
                    {
                        this.callback.onRegisterFailed(r.getCode().getNumber(), r.getMessage());
                    }
                }
            }
        }
        else if ("VERIFY_TOKEN".equals(cmd))
        {
            // Only the token-verified code counts as success here; a plain RESPONSE_SUCCESS falls
            // into the failure path.
            if (r.getCode() == ResponseCode.RESPONSE_CONNECTION_TOKEN_VERIFIED)
            {
                if (this.callback != null)
                {
                    this.callback.onLoginSucceeded();
                }
            }
            else
            {
                if (r.getCode() == ResponseCode.RESPONSE_ERROR_TIMEOUT)
                {
                    sdkContext.getWebSocket().dispatch(RequestType.USER_REQUEST_LOGOUT, null, null, null,
                            null, null, null);
                }
                else if (r.getCode() == ResponseCode.RESPONSE_ERROR_UPGRADE_REQUIRED
                        && this.callback != null)
                {
                    this.callback.onUpgradeRequired();
                }
                if (r.hasDetailCode())
                {
                    if (this.callback != null)
                    {
                        // Token verification failures are reported through onLoginFailed2, the
                        // same callback as password login.
                        this.callback.onLoginFailed2(r.getDetailCode().getNumber(), r.getMessage());
                    }
                }
                else
                {
                    if (this.callback != null)
                    {
                        this.callback.onLoginFailed2(r.getCode().getNumber(), r.getMessage());
                    }
                }
            }
        }
        else if ("READSSOOPTIONS".equals(cmd))
        {
            if (r.getCode() == ResponseCode.RESPONSE_SUCCESS)
            {
                // Success alone is not enough: the response must also carry an object with a user,
                // otherwise onSsoOptionsFailed gets 500.
                if (r.hasObject() && (r.getObject().hasUser()))
                {
                    UserInfo2 vcard = r.getObject().getUser();
                    // The profile is built from the returned user with no URL resolver and an
                    // empty second argument.
                    BoardUserProfile user = new BoardUserProfile(sdkContext);
                    user.setUrlResolver(null);
                    user.setBoardUserFromUser(vcard, "");
                    if (this.callback != null)
                    {
                        this.callback.onSsoOptionsLoaded(user);
                    }
                }
                else
                {
                    if (this.callback != null)
                    {
                        this.callback.onSsoOptionsFailed(500, "read user sso options failed");
                    }
                }
            }
            else
            {
                // SSO failures use the same detail-code-first rule but have no timeout or upgrade
                // handling.
                if (r.hasDetailCode())
                {
                    if (this.callback != null)
                    {
                        this.callback.onSsoOptionsFailed(r.getDetailCode().getNumber(), r.getMessage());
                    }
                }
                else
                {
                    if (this.callback != null)
                    {
                        this.callback.onSsoOptionsFailed(r.getCode().getNumber(), r.getMessage());
                    }
                }
            }
        }
    }

    public int loginWithGroup(String aid, String privateToken, String groupId, String ddi)
    {
        // Forwards the arguments in the helper's order, with the unique id before the group id,
        // plus empty first and last names. The LoginAfterGetAccessToken tag makes onRedirect
        // verify the token itself instead of handing it to the listener.
        return requestAppGroupLogin(aid, privateToken, ddi, groupId, "", "",
                "LoginAfterGetAccessToken");
    }

    /**
     * Requests an access token through the app group login URL, signed with the client secret.
     * The result is delivered to the HTTP callbacks of this class.
     * 
     * @param aid
     *            The client id.
     * @param privateToken
     *            The client secret used to sign the request.
     * @param ddi
     *            The unique id of the user.
     * @param groupId
     *            The group id, may be blank.
     * @param tag
     *            Passed back to the HTTP callbacks.
     * @return 400 if a required argument is blank, else 10001.
     */
    public int requestAppGroupLogin(String aid, String privateToken, String ddi, String groupId,
            String firstName, String lastName, Object tag)
    {
        // 400 is returned unless the three required values below are present.
        int ret = 400;

        // Client id, secret and unique id are required; group id and names are optional.
        if (StringUtils2.isBlank(aid) || StringUtils2.isBlank(privateToken)
                || StringUtils2.isBlank(ddi))
        {
            return ret;
        }

        // Blank names become empty strings so URLEncoder.encode is never given null.
        if (StringUtils2.isBlank(firstName))
        {
            firstName = "";
        }
        if (StringUtils2.isBlank(lastName))
        {
            lastName = "";
        }

        String url = SDKConstant.BOARD_DOMAIN_URL + "/user";
        tokenRequest = new HttpTransport();
        // One timestamp serves both the signed text and the timestamp query parameter, so the two
        // always match. For example, client id c1, unique id u9 and timestamp 42 give the signed
        // string c1u942.
        long timestampe = System.currentTimeMillis();
        String plain = aid + ddi + timestampe;
        try
        {
            // The client secret serves only as the signing key and is not put into the URL.
            String ciphered = Base64Util.sign(plain, privateToken);
            // Each value is URL-encoded as UTF-8, so an & or = inside an id cannot split the
            // query; the timestamp is digits and is appended as is.
            url += "/appgrouplogin?client_id=" + URLEncoder.encode(aid, "utf-8") + "&"
                    + "unique_id=" + URLEncoder.encode(ddi, "utf-8") + "&" + "first_name="
                    + URLEncoder.encode(firstName, "utf-8") + "&" + "last_name="
                    + URLEncoder.encode(lastName, "utf-8") + "&" + "timestamp=" + timestampe + "&"
                    + "signature=" + URLEncoder.encode(ciphered, "utf-8");
            // group_id is appended only when a non-blank group id is given.
            if (!StringUtils2.isBlank(groupId))
            {
                url += "&group_id=" + URLEncoder.encode(groupId, "utf-8");
            }

            // The answer comes back asynchronously to this object's HttpCallback methods, with the
            // tag as their second argument.
            tokenRequest.getWithHeaders(url, null, this, tag);
        }
        catch (SignatureException e)
        {
            logger.error(e.toString());
        }
        catch (UnsupportedEncodingException e)
        {
            logger.error(e.toString());
        }
        // Reached after the try block in every case, so 10001 comes back whenever the three
        // required values are present.
        ret = 10001;
        return ret;
    }

    @Override
    public void onRedirect(HttpTransport req, Object session, String url, HttpResponse rsp)
    {
        // A blank redirect location is reported to onAccessTokenFailed with 404.
        if (StringUtils2.isBlank(url))
        {
            if (this.callback != null)
            {
                this.callback.onAccessTokenFailed(404, "token not found in redirect url");
            }
            return;
        }
        // Reads exactly three &-separated pieces by position: access token, scope and expiry, each
        // taken after its =. For x=T&y=S&z=60 the values are T, S and 60. Any other piece count
        // leaves the token and scope empty and the expiry 0. A piece that does not split into
        // exactly two parts on = keeps its default.
        StringTokenizer tok = new StringTokenizer(url, "&");
        String access_token = "";
        String scope = "";
        String expires_token = "0";
        if (tok.countTokens() == 3)
        {
            String t1 = tok.nextToken();
            String t2 = tok.nextToken();
            String t3 = tok.nextToken();
            StringTokenizer tok1 = new StringTokenizer(t1, "=");
            if (tok1.countTokens() == 2)
            {
                tok1.nextToken(); /* skip the key */
                access_token = tok1.nextToken(); /* get the value */
            }
            StringTokenizer tok2 = new StringTokenizer(t2, "=");
            if (tok2.countTokens() == 2)
            {
                tok2.nextToken(); /* skip the key */
                scope = tok2.nextToken(); /* get the value */
            }
            StringTokenizer tok3 = new StringTokenizer(t3, "=");
            if (tok3.countTokens() == 2)
            {
                tok3.nextToken(); /* skip the key */
                expires_token = tok3.nextToken(); /* get the value */
                // A blank expiry falls back to 0 before it is parsed.
                if (StringUtils2.isBlank(expires_token))
                {
                    expires_token = "0";
                }
            }
        }
        String cmd = "";
        // A session that is null or not a String leaves cmd empty, so the token goes to the
        // listener.
        if (session != null && (session instanceof String))
        {
            cmd = (String) session;
        }
        if (cmd.equals("LoginAfterGetAccessToken"))
        {
            // Group login continues by verifying the extracted token, even if it is empty; the
            // reply lands in the VERIFY_TOKEN branch of onResponse, and the listener never sees
            // the raw token.
            verifyToken(access_token);
        }
        else
        {
            if (this.callback != null)
            {
                // The expiry must be a decimal number, because Long.parseLong converts it here.
                this.callback.onTokenRedirect(access_token, scope, Long.parseLong(expires_token));
            }
        }
    }

    @Override
    public void onProgress(HttpTransport req, Object pri, String location, long now, long total)
    {
    }

    @Override
    public void onFailure(HttpTransport req, Object pri, String location, int code)
    {
        // The finished transport is released before the listener hears about the failure.
        if (tokenRequest != null)
        {
            tokenRequest = null;
        }
        if (this.callback != null)
        {
            this.callback.onAccessTokenFailed(code, "failed to get access token");
        }
    }

    @Override
    public void onComplete(HttpTransport req, Object pri, String location, int code)
    {
        // Completion is reported to the listener as a token failure carrying the HTTP code.
        if (tokenRequest != null)
        {
            tokenRequest = null;
        }
        if (this.callback != null)
        {
            this.callback.onAccessTokenFailed(code, "failed to get access token");
        }
    }

    @Override
    public void onSuccess(HttpTransport req, Object pri, String location, int code, String cntype,
            byte[] bytes)
    {
        if (tokenRequest != null)
        {
            tokenRequest = null;
        }
        // The body is parsed only when both a content type and bytes are present; otherwise the
        // HTTP code is reported.
        if (StringUtils2.isBlank(cntype) || bytes == null)
        {
            if (this.callback != null)
            {
                this.callback.onAccessTokenFailed(code, "failed to get access token");
            }
            return;
        }
        try
        {
            // Even a parsed protobuf ClientResponse goes to onAccessTokenFailed, with its own code
            // and message; in this class a token reaches the listener only through onRedirect.
            ClientResponse r = ClientResponse.PARSER.parseFrom(bytes);
            if (this.callback != null)
            {
                this.callback.onAccessTokenFailed(r.getCode().getNumber(), r.getMessage());
            }
        }
        catch (InvalidProtocolBufferException e)
        {
            // Bytes that fail to parse are reported with the HTTP code instead.
            logger.error(e.toString());
            if (this.callback != null)
            {
                this.callback.onAccessTokenFailed(code, "failed to get access token");
            }
        }
    }
}
