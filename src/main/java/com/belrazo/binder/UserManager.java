/*
 * Tracks the signed-in user and its state (NONE, OFFLINE, ONLINE) for a BinderSession. It derives
 * login tokens, the cookie header and group facts from the current UserInfo2 and the synced user
 * queue. User requests go out through the session's web socket with this object as callback.
 * onResponse routes connect replies to handleSessionResponse and all others to handleResponse,
 * which call saveUser or resetUserState, the two main transitions. Both persist the last user to
 * file storage and announce state changes through the session. Logout while offline runs as a
 * reactor task, and a stored pending logout can be sent later over HTTP.
 */
package com.belrazo.binder;

import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.cache.OfflineRequestListener;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.connection.ExecutableTask;
import com.belrazo.binder.connection.ListenerHolder;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.net.HttpCallback;
import com.belrazo.binder.net.HttpTransport;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Group;
import com.belrazo.media.Messages.GroupUser;
import com.belrazo.media.Messages.MemberRole;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserTag;
import com.belrazo.media.Messages.UserType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;

public class UserManager implements BoardListener, HttpCallback {

  private final static TagLogger logger = TagLogger.forClass(UserManager.class);

  BinderSession client = null;
  /**
   * Null when no user is known; most getters then return null, and getUserId returns an empty
   * string.
   */
  private UserInfo2 currentUser = null;
  /**
   * Overwritten by every response handled in handleSessionResponse and sent as the sessionid
   * cookie; unlike sessionId it is readable with no user set.
   */
  private String rosterId = null;
  /**
   * Cache for the Server tag value. No method here resets it to null. saveUser also writes it as a
   * Server tag into the stored last user.
   */
  private String serverAddress = null;
  /**
   * NONE means no user; restoreLastUser and goOffline set OFFLINE; saveUser sets ONLINE. Most
   * requests check it before sending.
   */
  private UserState userState = UserState.USER_STATE_NONE;
  /**
   * The listener given to loginWithAccessToken. The next connect response handled calls it once,
   * and then it is cleared.
   */
  private ListenerHolder pendingCallback = null;
  /**
   * Replaced only when a connect response carries a session id; getSessionId hides it while no
   * user is set.
   */
  private String sessionId = null;

  public UserManager(BinderSession session) {
    client = session;
  }

  public UserState getUserState() {
    return userState;
  }

  /**
   * An empty string rather than null with no user, which is why callers such as getCookieHeader
   * test its length.
   */
  public String getUserId() {
    return currentUser == null ? "" : currentUser.getId();
  }

  public String getSessionId() {
    return currentUser == null ? null : sessionId;
  }

  /**
   * Uses the first tag named Server and caches its value, so later calls skip the scan even after
   * the user changes.
   */
  public String getServerAddress() {
    if (currentUser == null)
      return null;
    if (serverAddress != null)
      return serverAddress;

    List<UserTag> tags = currentUser.getTagsList();
    if (tags == null)
      return null;

    for (UserTag t : tags) {
      if (t.getName().equals("Server")) {
        serverAddress = t.getValue();
        return serverAddress;
      }
    }
    return null;
  }

  /**
   * Device users log in with their device token; all other users use the first entry of their
   * tokens list, or null when that list is empty.
   */
  public String getLoginToken() {
    if (currentUser == null) {
      return null;
    }

    if (currentUser.getType() == UserType.USER_TYPE_DEVICE) {
      return currentUser.getDeviceToken();
    }

    if (currentUser.getTokensCount() > 0) {
      return currentUser.getTokens(0);
    }

    return null;
  }

  /**
   * Same rule as getLoginToken but for any given user; httpLogout uses it on the saved
   * pending-logout user.
   */
  public String getLoginTokenOf(UserInfo2 user) {
    if (user == null) {
      return null;
    }

    if (user.getType() == UserType.USER_TYPE_DEVICE) {
      return user.getDeviceToken();
    }

    if (user.getTokensCount() > 0) {
      return user.getTokens(0);
    }

    return null;
  }

  /**
   * Returns the most complete cookie the data allows. First choice is user id, token, both
   * revisions and roster id; then the same without roster id; then roster id alone; otherwise an
   * empty string.
   */
  public String getCookieHeader() {
    String userId = getUserId();
    String token = getLoginToken();
    String rosterId = getRosterId();
    long userRevision = 0;
    long groupRevision = 0;
    // This is null while the state is NONE, which leaves both revisions at 0.
    OfflineRequestQueue queue = getCurrentUserData();
    if (queue != null) {
      UserInfo2 previousUserInfo = queue.getPreviousUserInfo();
      if (previousUserInfo != null)
        userRevision = previousUserInfo.getRevision();
      Group group = queue.getPreviousGroup();
      if (group != null)
        groupRevision = group.getRevision();
    }

    // Example: id u1, token t1, previous user revision 5, no group and roster r1 give "c_user=u1;
    // token=t1; user.revision=5; group.revision=0; sessionid=r1".
    if (userId != null && userId.length() > 0 && token != null && token.length() > 0
        && rosterId != null && rosterId.length() > 0) {
      return "c_user=" + userId + "; token=" + token + "; user.revision=" + userRevision
          + "; group.revision=" + groupRevision + "; sessionid=" + rosterId;
    }

    if (userId != null && userId.length() > 0 && token != null && token.length() > 0) {
      return "c_user=" + userId + "; token=" + token + "; user.revision=" + userRevision
          + "; group.revision=" + groupRevision;
    }

    if (rosterId != null && rosterId.length() > 0) {
      return "sessionid=" + rosterId;
    }

    return "";

  }

  public String getRosterId() {
    return rosterId;
  }

  public String getUserToken() {
    return currentUser == null ? null : currentUser.getToken();
  }

  public String getUserEmail() {
    return currentUser == null ? null : currentUser.getEmail();
  }

  /**
   * The group comes from the synced queue's previous group, not from currentUser, so it is null
   * while the state is NONE.
   */
  public String getGroupId() {
    OfflineRequestQueue queue = getCurrentUserData();
    if (queue == null)
      return null;

    Group grp = queue.getPreviousGroup();
    return grp == null ? null : grp.getId();
  }

  public boolean isGroupAdmin() {
    // With no current user data there is no group, so this returns false.
    OfflineRequestQueue queue = getCurrentUserData();
    if (queue == null)
      return false;
    Group grp = queue.getPreviousGroup();
    // A group whose id is blank counts as no group.
    if (grp == null || StringUtils2.isBlank(grp.getId()))
      return false;

    List<GroupUser> members = grp.getMembersList();
    if (members == null)
      return false;

    // the active group member matching the current user is checked
    for (GroupUser u : members) {
      // Deleted entries and entries whose type is not GROUP_MEMBER are skipped, so only an active
      // member can grant admin.
      if (u.isDeleted() || u.getType() != MemberRole.GROUP_MEMBER)
        continue;
      String id = u.getUser().getId();
      // The first matching member decides: a role value of 200 or more gives true and anything
      // lower gives false. A blank id never matches, which covers the empty id returned when there
      // is no user.
      if (!StringUtils2.isBlank(id) && id.equals(getUserId()))
        return u.getRole().getValue() >= 200;
    }

    return false;
  }

  /**
   * Restores the stored last user only when it has both an id and a login token. It then switches
   * sync and network handling to that id and enters OFFLINE; otherwise currentUser is dropped
   * again.
   */
  public void restoreLastUser() {
    SerializableMessage msg = client.getFileStorage().loadLastUser();
    if (msg == null || !msg.hasUser()) {
      logger.debug("last user not exists");
    } else {
      currentUser = msg.getUser();
      String id = getUserId();
      String token = getLoginToken();
      BinderSession.setCurrentUserId(id);
      if (id != null && id.length() > 0 && token != null && token.length() > 0) {
        logger.debug("last user, id=" + id);
        client.getSyncManager().switchUser(getUserId());
        client.getNetworkHandler().loadUser(getUserId());
        userState = UserState.USER_STATE_OFFLINE;
        client.notifyUserStateChanged(userState);
      } else {
        logger.debug("last user with invalid id/token");
        currentUser = null;
      }
    }

    // If the state is still NONE here, sync and network handling are pointed at no user.
    if (userState == UserState.USER_STATE_NONE) {
      clearUserData();
    }
  }

  private void clearUserData() {
    client.getSyncManager().switchUser(null);
    client.getNetworkHandler().loadUser(null);
  }

  /**
   * Only ONLINE moves to OFFLINE; NONE and OFFLINE stay as they are, with no notification.
   */
  public void goOffline() {
    if (userState == UserState.USER_STATE_ONLINE) {
      userState = UserState.USER_STATE_OFFLINE;
      client.notifyUserStateChanged(userState);
    }
  }

  /**
   * Null while NONE; otherwise the sync manager's queue for the current id, which holds the merged
   * user and group.
   */
  public OfflineRequestQueue getCurrentUserData() {
    return userState == UserState.USER_STATE_NONE ? null : client.getSyncManager().loadObject(getUserId());
  }

  /**
   * Like getCurrentUserData, but it also subscribes l to the queue; detachQueueListener undoes the
   * subscription.
   */
  public OfflineRequestQueue getUserDataWithListener(OfflineRequestListener l) {
    return userState == UserState.USER_STATE_NONE ? null : client.getSyncManager().subscribe(getUserId(),
        l);
  }

  public void detachQueueListener(OfflineRequestListener l) {
    client.getSyncManager().unsubscribe(getUserId(), l);
  }

  /**
   * Always forgets the user and erases the stored last user. It clears handlers and notifies only
   * when the state was not already NONE, so repeated resets notify once.
   */
  private void resetUserState() {
    currentUser = null;
    client.getFileStorage().saveLastUser((SerializableMessage) null);

    if (userState != UserState.USER_STATE_NONE) {
      userState = UserState.USER_STATE_NONE;
      clearUserData();
      client.notifyUserStateChanged(userState);
    }
  }

  /**
   * Stores a pending-logout copy of the user with boards, contacts, groups, categories,
   * notifications, favorites and presences cleared and every other field kept, then resets state;
   * httpLogout reads that copy.
   */
  final void saveUserOnLogout() {
    if (currentUser != null) {
      SerializableMessage tmp = null;
      UserInfo2.UserInfoBuilder ub = UserInfo2.newBuilder();
      ub.mergeFrom(currentUser);
      ub.clearBoards();
      ub.clearContacts();
      ub.clearGroups();
      ub.clearCategories();
      ub.clearNotifications();
      ub.clearFavorites();
      ub.clearPresences();
      SerializableMessage.SerializableMessageBuilder mb = SerializableMessage.newBuilder();
      mb.setUser(ub.build());
      tmp = mb.build();
      client.getFileStorage().savePendingLogout(tmp);
    }
    resetUserState();
  }

  // save user object
  private void saveUser(SerializableMessage userMsg) {
    if (userMsg == null || !userMsg.hasUser()) {
      return;
    }

    // A response with the same id as the previous user is merged into the synced data. A first or
    // different user replaces all synced data and points the network handler at the new id.
    UserInfo2 oldUser = currentUser;
    currentUser = userMsg.getUser();
    if (oldUser != null && oldUser.hasId() && oldUser.getId().equals(currentUser.getId())) {
      client.getSyncManager().applyUpdate(userMsg);
    } else {
      client.getSyncManager().replaceAll(userMsg);
      client.getNetworkHandler().loadUser(currentUser.getId());
    }
    // currentUser becomes the queue's merged copy rather than the raw response, so it keeps
    // earlier data plus this update; loadObject must return a queue for this id.
    currentUser = client.getSyncManager().loadObject(currentUser.getId()).getPreviousUserInfo();
    if (currentUser != null)
      BinderSession.setCurrentUserId(currentUser.getId());
    // The stored last user is built from the response message, with the cached server address
    // added as a Server tag so it survives a restore.
    if (serverAddress != null) {
      UserTag.UserTagBuilder b = UserTag.newBuilder();
      b.setName("Server");
      b.setValue(serverAddress);

      SerializableMessage.SerializableMessageBuilder mb = SerializableMessage.newBuilder();
      mb.mergeFrom(userMsg);

      UserInfo2.UserInfoBuilder ub = UserInfo2.newBuilder();
      ub.mergeFrom(userMsg.getUser());
      ub.addTags(b.build());
      mb.setUser(ub.build());
      client.getFileStorage().saveLastUser(mb.build());
    } else {
      client.getFileStorage().saveLastUser(userMsg);
    }

    logger.debug("save user id=" + getUserId());
    // The state turns ONLINE and the web socket headers are rebuilt before listeners hear of the
    // change.
    userState = UserState.USER_STATE_ONLINE;
    client.getWebSocket().setHeaders(client.buildHeaders(client.getAppName()));

    // A board that the notification manager already has open is subscribed again, with no
    // listener, for the new user.
    OfflineRequestQueue queue = client.getNotificationManager().getCurrentBoard();
    if (queue != null) {
      client.getNotificationManager().subscribeBoard(queue.getPreviousBinderInfo().getId(), null);
    }
    client.notifyUserStateChanged(userState);
  }

  /**
   * Allowed only with no user; otherwise it returns 10101 without sending. A successful reply goes
   * through handleResponse, which saves the returned user.
   */
  public int register(UserInfo2 user, BoardListener listener, Object context) {
    logger.debug("register, user state=" + userState);
    if (userState != UserState.USER_STATE_NONE) {
      return 10101;
    }

    SerializableMessage.SerializableMessageBuilder mb = SerializableMessage.newBuilder();
    mb.setUser(user);

    ListenerHolder holder = new ListenerHolder(listener, context);
    return client.getWebSocket().sendRequest(RequestType.USER_REQUEST_REGISTER, mb.build(), null, null, null,
        this, holder);
  }

  /**
   * Same as register but sends a login request; the result is whatever sendRequest returns.
   */
  public int login(UserInfo2 user, BoardListener listener, Object context) {
    logger.debug("login, user state=" + userState);
    if (userState != UserState.USER_STATE_NONE) {
      return 10101;
    }
    SerializableMessage.SerializableMessageBuilder mb = SerializableMessage.newBuilder();
    mb.setUser(user);

    ListenerHolder holder = new ListenerHolder(listener, context);
    return client.getWebSocket().sendRequest(RequestType.USER_REQUEST_LOGIN, mb.build(), null, null, null, this,
        holder);
  }

  /**
   * Returns 400 for an empty token and 10101 when a user exists. Otherwise the listener waits in
   * pendingCallback while the socket connects with the token, and the reply arrives through
   * handleSessionResponse.
   */
  public int loginWithAccessToken(String token, BoardListener listener, Object context) {
    logger.debug("login with access token, user state=" + userState);
    if (token == null || token.length() == 0) {
      return 400;
    }
    if (userState != UserState.USER_STATE_NONE) {
      return 10101;
    }

    pendingCallback = new ListenerHolder(listener, context);
    return client.getWebSocket().connectWithToken(token);
  }

  /**
   * Returns 10102 with no user. An ONLINE user sends a logout request, and its success resets
   * state in handleResponse. An OFFLINE user logs out locally through LogoutOfflineTask.
   */
  public int logout(BoardListener listener, Object context) {
    logger.debug("logout, user state=" + userState);
    if (userState == UserState.USER_STATE_NONE) {
      return 10102;
    }

    if (userState == UserState.USER_STATE_OFFLINE) {
      Object sync = new Object();
      ExecutableTask t = new LogoutOfflineTask(this, "logoutOffline", sync);
      // On the reactor thread the task runs inline, because posting it and then waiting would
      // block the very thread that must run it.
      if (Reactor.getInstance().isReactorThread()) {
        t.execute();
      } else {
        // The lock is held while posting, so the task's notify cannot come before this thread
        // waits. The isDone loop also absorbs spurious wake-ups and interrupts, which are only
        // logged.
        synchronized (sync) {
          Reactor.getInstance().postEvent(t);
          while (!t.isDone()) {
            try {
              sync.wait();
            } catch (InterruptedException e) {
              logger.errorWithThrowable(e.getMessage(), e);
            }
          }
        }
      }
      // Reached only after the offline logout has finished, whichever thread ran it.
      return 10000;
    }

    ListenerHolder holder = new ListenerHolder(listener, context);
    return client.getWebSocket().sendRequest(RequestType.USER_REQUEST_LOGOUT, null, null, null, null, this,
        holder);
  }

  /**
   * Sends a GET to the board domain's /user/logout with the URL-encoded id and token as query
   * parameters, and this object handles the HTTP callbacks. Returns 400 for a blank id or token
   * and 10001 in every other case, including when encoding throws.
   */
  public int logoutWithToken(BoardListener listener, String userId, String token, Object context) {
    logger.debug("logout, user state=" + userState);

    String BASE_URI = SDKConstant.BOARD_DOMAIN_URL + "/user";
    if (StringUtils2.isBlank(userId) || StringUtils2.isBlank(token))
      return 400;

    HttpTransport transport = new HttpTransport();
    try {
      String postUri = BASE_URI + "/logout?c_user=" + URLEncoder.encode(userId, "utf-8")
          + "&token=" + URLEncoder.encode(token, "utf-8");
      transport.getWithHeaders(postUri, null, this, context);
    } catch (UnsupportedEncodingException e) {
      logger.error(e.getMessage());
    }
    return 10001;
  }

  /**
   * Changes state only for login, register and logout replies. Success saves or resets the user,
   * and an invalid-token reply to login or register resets it. Null responses and all other codes
   * or types are ignored.
   */
  public void handleResponse(ClientResponse response, OfflineRequest request, Object context) {
    if (response == null) {
      return;
    }
    if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
      switch (response.getType()) {
        case USER_REQUEST_LOGIN:
        case USER_REQUEST_REGISTER:
          saveUser(response.getData());
          break;
        case USER_REQUEST_LOGOUT:
          resetUserState();
          break;
        default:
          break;
      }
    } else if (response.getCode() == ResponseCode.RESPONSE_ERROR_INVALID_TOKEN) {
      switch (response.getType()) {
        case USER_REQUEST_LOGIN:
        case USER_REQUEST_REGISTER:
          resetUserState();
          break;
        default:
          break;
      }
    }
  }

  // login and logout related
  public void handleSessionResponse(ClientResponse response) {
    if (response == null) {
      return;
    }

    // The roster id is replaced on every call, while the server address and session id change only
    // when present.
    rosterId = response.getRosterId();
    if (response.hasServerAddress()) {
      serverAddress = response.getServerAddress();
    }

    if (response.hasSessionId())
      sessionId = response.getSessionId();
    switch (response.getCode()) {
      case RESPONSE_ERROR_SERVICE_UNAVAILABLE:
        logger.debug("Service unavaliable, roster id=" + rosterId);
        break;
      case RESPONSE_CONNECT_SUCCESS:
        logger.debug("Connect success, roster id=" + rosterId);
        break;
      // A verified token carries the user data, which is saved and turns the state ONLINE.
      case RESPONSE_CONNECTION_TOKEN_VERIFIED:
        logger.debug("Token verified, roster id=" + rosterId);
        saveUser(response.getData());
        break;
      case RESPONSE_ERROR_INVALID_TOKEN:
        logger.debug("Invalid token, roster id=" + rosterId);
        resetUserState();
        break;
      default:
        break;
    }

    // handle the pending callback
    if (pendingCallback != null) {
      // The pending listener gets any connect response, success or failure, with a null request;
      // it is cleared even when its listener is null, so it fires at most once.
      if (pendingCallback.getListener() != null) {
        pendingCallback.getListener().onResponse(response, null, pendingCallback.getContext());
      }
      pendingCallback = null;
    }
  }

  @Override
  public void onResponse(ClientResponse response, OfflineRequest request, Object context) {
    if (response != null && response.getType() == RequestType.CLIENT_REQUEST_CONNECT) {
      handleSessionResponse(response);
    } else if (context != null) {
      // The marker is set by enterForeground, and its reply is not passed to handleResponse.
      if (context instanceof String && ((String) context).equals("DIDENTERFOREGROUND")) {
        client.setNeedsSync(false);
      } else {
        ListenerHolder holder = (ListenerHolder) context;
        holder.getContext();
        // State is updated before the caller's listener runs, so the listener already sees the new
        // user or the reset.
        handleResponse(response, request, holder.getContext());
        if (holder.getListener() != null) {
          holder.getListener().onResponse(response, request, holder.getContext());
        }
      }
    } else {
      handleResponse(response, request, null);
    }
  }

  /**
   * Needs an ONLINE user, else returns 10103. The request message is empty, and the email is
   * carried only as the holder's context.
   */
  public int resendVerificationEmail(BoardListener listerner, String email) {
    if (userState != UserState.USER_STATE_ONLINE) {
      logger.error("userState=" + userState);
      return 10103;
    }

    SerializableMessage.SerializableMessageBuilder mb = SerializableMessage.newBuilder();
    ListenerHolder holder = new ListenerHolder(listerner, email);
    return client.getWebSocket().sendRequest(RequestType.USER_REQUEST_RESEND_VERIFICATION_EMAIL, mb.build(),
        null, null, null, this, holder);
  }

  /**
   * Needs ONLINE, else 10103; the group goes in the request and the token only as the holder's
   * context.
   */
  public int joinGroup(Group group, BoardListener listener, String token) {
    if (userState != UserState.USER_STATE_ONLINE) {
      logger.error("userState=" + userState);
      return 10103;
    }

    SerializableMessage.SerializableMessageBuilder mb = SerializableMessage.newBuilder();
    mb.setGroup(group);
    ListenerHolder holder = new ListenerHolder(listener, token);
    return client.getWebSocket().sendRequest(RequestType.GROUP_REQUEST_JOIN, mb.build(), null, null, null, this,
        holder);
  }

  /**
   * Needs ONLINE, else 10103; newUser is sent as the request's user.
   */
  public int updateEmail(UserInfo2 newUser, BoardListener listerner, String context) {
    if (userState != UserState.USER_STATE_ONLINE) {
      logger.error("userState=" + userState);
      return 10103;
    }

    SerializableMessage.SerializableMessageBuilder mb = SerializableMessage.newBuilder();
    mb.setUser(newUser);
    ListenerHolder holder = new ListenerHolder(listerner, context);
    return client.getWebSocket().sendRequest(RequestType.USER_REQUEST_UPDATE_EMAIL, mb.build(), null, null,
        null, this, holder);
  }

  @Override
  public void onProgress(HttpTransport task, Object context, String url, long bytesTransferred,
      long totalBytes) {

  }

  @Override
  public void onFailure(HttpTransport task, Object context, String url, int errorCode) {

  }

  @Override
  public void onComplete(HttpTransport task, Object context, String url, int statusCode) {
    client.getFileStorage().clearPendingLogout();
  }

  @Override
  public void onSuccess(HttpTransport task, Object context, String url, int statusCode,
      String statusMessage, byte[] responseData) {
    client.getFileStorage().clearPendingLogout();
  }

  @Override
  public void onRedirect(HttpTransport task, Object context, String url, HttpResponse httpResponse) {

  }

  /**
   * Sends the logout stored by saveUserOnLogout, if any, using that saved user's id and login
   * token rather than the current user's.
   */
  public void httpLogout() {
    SerializableMessage msg = client.getFileStorage().loadPendingLogout();
    if (msg != null && msg.hasUser()) {
      UserInfo2 currentUser = msg.getUser();
      logoutWithToken(this, currentUser.getId(), getLoginTokenOf(currentUser), "HttpLogout");
    }
  }

  public String getDeviceToken() {
    return currentUser == null ? null : currentUser.getDeviceToken();
  }

  /**
   * Sends an empty enter-foreground request without any state check; onResponse recognizes the
   * reply by the marker context.
   */
  public int enterForeground() {
    SerializableMessage.SerializableMessageBuilder mb = SerializableMessage.newBuilder();

    return client.getWebSocket().sendRequest(RequestType.USER_REQUEST_ENTER_FOREGROUND, mb.build(), null,
        null, null, this, "DIDENTERFOREGROUND");
  }

  /**
   * Needs ONLINE, else 10103; the contact to delete is sent as the request's user.
   */
  public int deleteContact(UserInfo2 contact, BoardListener listener, Object context) {
    if (userState != UserState.USER_STATE_ONLINE) {
      logger.error("userState=" + userState);
      return 10103;
    }

    SerializableMessage.SerializableMessageBuilder mb = SerializableMessage.newBuilder();
    mb.setUser(contact);
    ListenerHolder holder = new ListenerHolder(listener, context);
    return client.getWebSocket().sendRequest(RequestType.USER_REQUEST_DELETE_CONTACT, mb.build(), null, null,
        null, this, holder);

  }
}
