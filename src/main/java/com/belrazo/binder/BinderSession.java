/*
 * Central client session. initialize creates the local store, the resource and object caches, the
 * websocket and the user, request, subscription, API and board-access helpers, each given this
 * session. It then restores the last user and opens the websocket with a URL built from the
 * caller's flags and headers built from the stored cookie. A TickableRegistry runs tick, which
 * advances the resource and cache managers, expires cached push notifications and flushes board
 * state. secondTimer on the shared Reactor calls refreshProxySettings, which reconnects the
 * websocket when a system proxy appears, disappears or moves. Websocket, network and push events
 * go to the host listener; shutdown undoes initialize and closes the websocket from a Reactor
 * timer.
 */
package com.belrazo.binder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BinderManagerBase;
import com.belrazo.binder.board.EntryBinderManager;
import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardCache;
import com.belrazo.binder.board.BoardListController;
import com.belrazo.binder.board.ContactManager;
import com.belrazo.binder.board.ContactRepository;
import com.belrazo.binder.board.LiveShareSession;
import com.belrazo.binder.board.LoginManager;
import com.belrazo.binder.board.LoginManagerImpl;
import com.belrazo.binder.board.MeetingSession;
import com.belrazo.binder.board.PageController;
import com.belrazo.binder.board.UserAccountController;
import com.belrazo.binder.board.UserCounterBase;
import com.belrazo.binder.cache.ObjectCache;
import com.belrazo.binder.connection.AudioEvent;
import com.belrazo.binder.connection.ProxySettings;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.connection.TimerTask2;
import com.belrazo.binder.connection.WebSocketListener;
import com.belrazo.binder.localstore.LocalFileStore;
import com.belrazo.binder.net.HttpTransport;
import com.belrazo.binder.network.NetworkReceiver;
import com.belrazo.binder.resource.ResourceManager;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.binder.util.callback.Tickable;
import com.belrazo.binder.util.callback.TickableRegistry;
import com.belrazo.media.Messages.PushNotification;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class BinderSession implements WebSocketListener, Tickable {

    private static final TagLogger log = TagLogger.forClass(BinderSession.class);

    /**
     * Static, so getCurrentUserId works without a session reference; written through
     * setCurrentUserId.
     */
    static String currentUserId = null;

    private UserManager clientInfo = null;
    private RequestSender dataManager = null;
    private BoardSubscriber notificationManager = null;
    private BinderApiWrapper contentManager = null;
    private BoardAccessCache pingTask = null;
    private LocalFileStore fileStorage = null;
    private ResourceManager networkHandler = null;
    private ObjectCache syncManager = null;
    /**
     * Package-private so WebSocketShutdownTimer can detach this session from it and close it.
     */
    AudioEvent websocket = null;
    private TickableRegistry listenerRegistry = null;
    private MeetingSession meetingSession = null;

    NetworkReceiver connectivityMonitor = null;
    /**
     * Null when initialize got no listener; every notify and websocket callback checks for null
     * before forwarding, so events are then dropped.
     */
    BinderEventListener listener = null;
    private String appName = null;

    private boolean websocketConnected = false;

    /**
     * Set to 0 in initialize and returned unchanged by getMaxCacheSize.
     */
    private long maxCacheSize = 0;

    private boolean subscriptionEnabled = false;

    // Cache push notifications received for 30 min.
    private Map<String, Long> cachedNotifications = new ConcurrentHashMap<String, Long>();
    // Purge counter to determine when to purge push notifications.
    private int purgeCounter = 0;

    /**
     * Proxy state from the last refreshProxySettings scan, or forced true by saveProxyCredentials;
     * the next scan compares against it to decide whether to reconnect.
     */
    private boolean proxyDetected = false;
    /**
     * When true, each websocket connect also calls enterForeground on the user manager; set
     * through setNeedsSync.
     */
    private boolean needsSync = false;

    /**
     * Calls refreshProxySettings(true) when it fires; initialize adds it to the Reactor last and
     * shutdown removes it first.
     */
    private TimerTask2 secondTimer = new ProxyCheckTimer(this, "WebSocketSecondTimer", 1000, 0);

    /**
     * Counts ticks between pruneBoardFlags calls; see tick.
     */
    private int keepAliveCounter = 0;

    public void initialize(Context appContext, String applicationName, String storageRoot,
                           boolean isSubscriptionEnabled, Map<String, String> flags, BinderEventListener listener) {

        log.info("appName=" + applicationName + ", dataFolder=" + storageRoot);

        appName = applicationName;
        subscriptionEnabled = isSubscriptionEnabled;

        // The host listener is wrapped in a MainThreadListener before it is stored.
        if (listener != null) {
            this.listener = new MainThreadListener(listener);
        }
        maxCacheSize = 0;

        // The session adds itself to the registry, so its own tick is among those the registry
        // drives.
        listenerRegistry = new TickableRegistry();
        listenerRegistry.add(this);

        connectivityMonitor = new NetworkReceiver(this);
        connectivityMonitor.register(appContext);

        fileStorage = new LocalFileStore(storageRoot);
        networkHandler = new ResourceManager(this);
        syncManager = new ObjectCache(this);

        // The websocket gets this session as its listener before the user manager exists; connect
        // later receives that user manager.
        websocket = new AudioEvent(this);
        websocket.addListener(this);
        clientInfo = new UserManager(this);
        dataManager = new RequestSender(this);
        notificationManager = new BoardSubscriber(this);
        contentManager = new BinderApiWrapper(this);
        pingTask = new BoardAccessCache(this);

        // Must run before the URL and headers are built, because buildHeaders reads the restored
        // user's cookie, server address and user id.
        clientInfo.restoreLastUser();

        String url = SDKConstant.BOARD_DOMAIN_WSS + "/board?";
        // Each flag becomes key=value, or just key when its value is null, and the flags are
        // joined with '&'. For {a=1, b=null} this gives '/board?a=1&b' in the map's iteration
        // order, and appendUrlFlags then adds '&suboff' or '&pnoff'.
        if (flags != null && !flags.isEmpty()) {
            String[] arr = new String[flags.size()];

            int idx = 0;
            for (Map.Entry<String, String> entry : flags.entrySet()) {
                if (entry.getValue() == null) {
                    arr[idx] = entry.getKey();
                } else {
                    arr[idx] = String.format("%s=%s", entry.getKey(), entry.getValue());
                }
                idx++;
            }

            String s = StringUtils.join(arr, "&");
            // If the flags join to an empty string, for example a single empty key with a null
            // value, the URL stays '/board?' with no push flag.
            if (!TextUtils.isEmpty(s)) {
                url = appendUrlFlags(url + s, true);
            }
        } else {
            // With no flags, the push flag follows '?' directly: '/board?suboff' when
            // subscriptions are on, '/board?pnoff' when off.
            url = appendUrlFlags(url, false);
        }

        log.info("site url: " + url);

        HashMap<String, String> headers = buildHeaders(applicationName);

        ProxyRecheckTimer task = new ProxyRecheckTimer(this, "WebSocketSecondTimer", 0, 1);

        websocket.connect(url, headers, clientInfo);

        // Starts the proxy checks only after the websocket connect has been issued.
        Reactor.getInstance().addTimer(secondTimer);

        Reactor.getInstance().setContext(appContext);
    }

    public boolean isSubscriptionEnabled() {
        return subscriptionEnabled;
    }

    /**
     * isFirstFlag true means flags already follow '?', so a '&' separator is added first.
     * Subscriptions on add 'suboff'; subscriptions off add 'pnoff'.
     */
    private String appendUrlFlags(String url, boolean isFirstFlag) {
        if (isFirstFlag) {
            return subscriptionEnabled ? url + "&suboff" : url + "&pnoff";
        } else {
            return subscriptionEnabled ? url + "suboff" : url + "pnoff";
        }
    }

    /**
     * The cookie comes from the stored user. With subscriptions on, a non-blank server address is
     * added as an AWSELB cookie, so cookie 'a=1' and address 'x' give 'a=1;AWSELB=x', and a blank
     * cookie gives 'AWSELB=x'. Any resulting cookie also adds the user id to the user agent as
     * '<app>/<userId>'. Accept-Language is the default locale's string, such as en_US.
     */
    protected HashMap<String, String> buildHeaders(String appName) {
        HashMap<String, String> headers = new HashMap<String, String>();

        String cookie = clientInfo.getCookieHeader();
        if (subscriptionEnabled) {
            String elbCookie = clientInfo.getServerAddress();
            if (!StringUtils2.isBlank(elbCookie)) {
                if (StringUtils2.isBlank(cookie)) {
                    cookie = "AWSELB=" + elbCookie;
                } else {
                    cookie += ";AWSELB=" + elbCookie;
                }
            }
        }

        if (!StringUtils2.isBlank(cookie)) {
            headers.put("Cookie", cookie);
            appName += "/" + clientInfo.getUserId();
        }

        headers.put("User-Agent", appName);
        log.debug("user-agent: " + appName);

        headers.put("Accept-Language", Locale.getDefault().toString());

        return headers;
    }

    /**
     * The proxy timer and the tick registry are stopped before the object cache closes. The
     * websocket is not closed here: WebSocketShutdownTimer detaches and closes it when the Reactor
     * fires it. The HTTP transport is shut down and the connectivity receiver unregistered right
     * away.
     */
    public void shutdown(Context appContext) {
        Reactor.getInstance().removeTimer(secondTimer);

        listenerRegistry.remove(this);
        listenerRegistry.stop();

        if (syncManager != null) {
            syncManager.close();
        }

        WebSocketShutdownTimer task = new WebSocketShutdownTimer(this, "ShutdownWebsocket", 0, 1);
        Reactor.getInstance().addTimer(task);

        HttpTransport.shutdown();

        connectivityMonitor.unregister(appContext);
    }

    /**
     * Relies on initialize having created syncManager.
     */
    public void pause() {
        syncManager.flush();
    }

    @Override
    public void tick() {
        if (networkHandler != null) {
            networkHandler.tick();
        }

        if (syncManager != null) {
            syncManager.tick();
        }

        // The counter is checked after incrementing, so it passes 300 on the 301st tick and
        // notifications are purged once every 301 ticks.
        purgeCounter++;

        if (purgeCounter > 300) {
            purgeOldNotifications();
            purgeCounter = 0;
        }

        // Checked before the increment: the counter first reaches 61 on tick 62, then every 61
        // ticks after that, so pruneBoardFlags runs at those points.
        if (keepAliveCounter > 60) {
            keepAliveCounter = 0;

            if (pingTask != null) {
                pingTask.pruneBoardFlags();
            }
        }

        // Increment ticks
        keepAliveCounter++;

        // Boards are flushed on every tick, after any pruning.
        if (pingTask != null) {
            pingTask.flushBoards();
        }
    }

	/**
	 * Asks the default ProxySelector about the board URL and takes the first HTTP proxy that has
	 * an InetSocketAddress, storing its host and port in ProxySettings. With updateTransports, a
	 * proxy that vanished disables the HTTP transport proxy and reconnects, and a new or moved
	 * proxy enables it and reconnects. Synchronized so overlapping calls cannot interleave their
	 * updates to proxyDetected and ProxySettings.
	 */
	final synchronized void refreshProxySettings(boolean updateTransports) {
		List<Proxy> proxyList = null;

		boolean proxyFound = false;
		boolean channged = false;

		try {
			ProxySelector selector = ProxySelector.getDefault();
			proxyList = selector.select(new URI(SDKConstant.BOARD_DOMAIN_URL));

			if (proxyList != null) {
				for (int index = 0; index < proxyList.size(); index++) {
					Proxy proxy = proxyList.get(index);

					if (proxy.type() == Proxy.Type.HTTP) {
						if (proxy.address() instanceof InetSocketAddress) {
							InetSocketAddress address = (InetSocketAddress) proxy.address();

							// A stored null host or a port of 0 or less counts as unset, so the
							// first proxy found is not a change. Stored p:8080 with a found p:3128
							// is a change.
							if ((ProxySettings.proxyHost != null && !address.getHostName().equals(ProxySettings.proxyHost)) ||
								(ProxySettings.proxyPort > 0 && address.getPort() != ProxySettings.proxyPort)) {
								channged = true;
							}

							ProxySettings.setProxyAddress(address.getHostName(), address.getPort());
							proxyFound = true;
							break;
						}
					}
				}
			}
		} catch (URISyntaxException ex) {
			log.errorWithThrowable(ex.getMessage(), ex);
		}

		// Set whether or not transports are updated, so ProxySettings matches the scan that just
		// ran.
		ProxySettings.setProxyEnabled(proxyFound);

		if (updateTransports) {
			if (!proxyFound && proxyDetected) {
				ProxySettings.setProxyEnabled(false);

				HttpTransport.disableProxy();

				if (websocket != null) {
					websocket.reconnect();
				}
			}

			// && binds tighter than ||, so this runs for a newly found proxy or a moved one. At
			// most one of the two branches runs, because a change is flagged only when a proxy was
			// found.
			if (proxyFound && !proxyDetected || channged) {
				ProxySettings.setProxyEnabled(true);

				HttpTransport.enableProxy();

				if (websocket != null) {
					websocket.reconnect();
				}
			}
		}

		// Stored last so the next scan compares against this result.
		proxyDetected = proxyFound;
	}

    public UserState getUserState() {
        return getClientInfo().getUserState();
    }

    public void notifyUserStateChanged(UserState state) {
        log.info("user state change, state=" + state);

        if (listener != null) {
            listener.onUserStateChanged(state);
        }
    }

    /**
     * Logs and returns false when no NetworkReceiver exists, as before initialize.
     */
    public boolean isNetworkReachable() {
        boolean result = false;

        if (connectivityMonitor != null) {
            result = connectivityMonitor.isConnected();
        } else {
            log.error("no connectivity registered");
        }

        return result;
    }

    /**
     * The resource manager and the websocket learn the new reachability before the host listener
     * is told.
     */
    public void notifyNetworkStateChanged(boolean reachable) {
        log.warn("network state change, reachable=" + reachable);

        // Notify network handler to allow downloads
        if (networkHandler != null) {
            networkHandler.setReady(reachable);
        }

        if (websocket != null) {
            websocket.setNetworkReachable(reachable);
        }

        if (listener != null) {
            listener.onNetworkStateChanged(reachable);
        }
    }

    /**
     * Marks the session connected and notifies the host. It then calls httpLogout on the user
     * manager and, after setNeedsSync(true), enterForeground.
     */
    @Override
    /**
     * Implement WebSocketListener
     */ public void onWebSocketConnected() {
        log.info("websocket connected");

        websocketConnected = true;

        if (listener != null) {
            listener.onWebSocketConnected();
        }

        if (clientInfo != null) {
            clientInfo.httpLogout();
        }

        if (needsSync) {
            getClientInfo().enterForeground();
        }
    }

    /**
     * The connected flag is cleared and the user manager taken offline before the host is
     * notified.
     */
    @Override
    /**
     * Implement WebSocketListener
     */ public void onWebSocketDisconnected() {
        log.info("websocket disconnected");

        websocketConnected = false;
        clientInfo.goOffline();
        if (listener != null) {
            listener.onWebSocketDisconnected();
        }
    }

    @Override
    /**
     * Implement WebSocketListener
     */ public void onProxyAuthFailed() {
        log.error("http proxy authorization failed");

        if (listener != null) {
            listener.onProxyAuthFailed();
        }
    }

    /**
     * Forces proxyDetected to true, so a later refreshProxySettings(true) that finds the same
     * proxy does not reconnect, while one that finds none disables the proxy again. The
     * credentials are stored, the HTTP transport proxy is enabled and the websocket reconnects so
     * it retries with them.
     */
    public void saveProxyCredentials(String username, String password) {
        Log.d("BinderSDK", "saveHttpProxyCredential userName=" + username);
        if (StringUtils2.isBlank(ProxySettings.proxyHost)) {
            ProxyCredentialTimer task = new ProxyCredentialTimer(this, "WebSocketSecondTimer", 0, 1);
        }

        proxyDetected = true;
        ProxySettings.setProxyCredentials(username, password);

        HttpTransport.enableProxy();

        Log.d("BinderSDK", "saveHttpProxyCredential m_websocket=" + this.websocket);
        if (this.websocket != null) {
            this.websocket.reconnect();
        }
    }

    /**
     * Return session websocket connectivity state
     */
    public boolean isWebSocketConnected() {
        return websocketConnected;
    }

    /**
     * Return user session information
     */
    public UserManager getClientInfo() {
        return clientInfo;
    }

    public RequestSender getDataManager() {
        return dataManager;
    }

    public BoardSubscriber getNotificationManager() {
        return notificationManager;
    }

    public BinderApiWrapper getContentManager() {
        return contentManager;
    }

    public BoardAccessCache getPingTask() {
        return pingTask;
    }

    public LocalFileStore getFileStorage() {
        return fileStorage;
    }

    public ResourceManager getNetworkHandler() {
        return networkHandler;
    }

    public ObjectCache getSyncManager() {
        return syncManager;
    }

    public AudioEvent getWebSocket() {
        return websocket;
    }

    public NetworkReceiver getConnectivityMonitor() {
        return connectivityMonitor;
    }

    public LoginManager createLoginManager() {
        return new LoginManagerImpl(this);
    }

    public AbstractResourceStore createResourceStore() {
        return new BoardListController(this);
    }

    public UserCounterBase createUserAccountController() {
        return new UserAccountController(this);
    }

    public ContactRepository createContactRepository() {
        return new ContactManager(this);
    }

    public BoardBase2 createBoardCache() {
        return new BoardCache(this);
    }

    public BoardBase createPageController() {
        return new PageController(this);
    }

    public MeetingSession createMeetingSession() {
        return new LiveShareSession(this);
    }

    /**
     * The session's meeting, made on first use and kept, so the notification and scheme handlers
     * reach the same one.
     */
    public synchronized MeetingSession getMeetingSession() {
        if (meetingSession == null) {
            meetingSession = createMeetingSession();
        }
        return meetingSession;
    }

    public BinderManagerBase createBinderManager() {
        return new EntryBinderManager(this);
    }

    public String getAppName() {
        return appName;
    }

    public void notifyGroupStatusChanged() {
        log.info("group status changed");

        if (listener != null) {
            listener.onGroupStatusChanged();
        }
    }

    public void notifyPresenceChanged(Map<String, Boolean> presenceMap) {
        log.info("presence status changed");

        if (listener != null) {
            listener.onPresenceChanged(presenceMap);
        }
    }

    /**
     * Copies each field present in the message into a Bundle under a snake_case key; absent fields
     * add no key. Badge is stored as a string, page and feed sequences as longs. Nothing is sent
     * when subscriptions are off or there is no listener.
     */
    public void dispatchPushNotification(PushNotification pushNotification) {
        // Only notify when subscription is enabled
        if (subscriptionEnabled && listener != null) {
            Bundle payload = new Bundle();

            if (pushNotification.hasSequence()) {
                payload.putString("sequence", pushNotification.getSequence());
            }

            if (pushNotification.hasBody()) {
                payload.putString("body", pushNotification.getBody());
            }

            if (pushNotification.hasActionLocKey()) {
                payload.putString("action_loc_key", pushNotification.getActionLocKey());
            }

            if (pushNotification.hasLocKey()) {
                payload.putString("loc_key", pushNotification.getLocKey());
            }

            if (pushNotification.hasArg1()) {
                payload.putString("arg1", pushNotification.getArg1());
            }

            if (pushNotification.hasArg2()) {
                payload.putString("arg2", pushNotification.getArg2());
            }

            if (pushNotification.hasArg3()) {
                payload.putString("arg3", pushNotification.getArg3());
            }

            if (pushNotification.hasArg4()) {
                payload.putString("arg4", pushNotification.getArg4());
            }

            if (pushNotification.hasBadge()) {
                payload.putString("badge", String.valueOf(pushNotification.getBadge()));
            }

            if (pushNotification.hasSound()) {
                payload.putString("sound", pushNotification.getSound());
            }

            if (pushNotification.hasSessionKey()) {
                payload.putString("session_key", pushNotification.getSessionKey());
            }

            if (pushNotification.hasBoardId()) {
                payload.putString("board_id", pushNotification.getBoardId());
            }

            if (pushNotification.hasPageSequence()) {
                payload.putLong("page_sequence", pushNotification.getPageSequence());
            }

            if (pushNotification.hasFeedSequence()) {
                payload.putLong("feed_sequence", pushNotification.getFeedSequence());
            }

            if (pushNotification.hasUserId()) {
                payload.putString("user_id", pushNotification.getUserId());
            }

            if (pushNotification.hasId()) {
                payload.putString("id", pushNotification.getId());
            }

            listener.onNotification(payload);
        }
    }

    /**
     * Removes entries whose timestamp is older than now minus 1,800,000 ms. At now = 2,000,000 an
     * entry at 100,000 is removed and one at 300,000 stays. Removal goes through the iterator
     * while walking the ConcurrentHashMap.
     */
    private void purgeOldNotifications() {
        long expiration = System.currentTimeMillis() - 1800000L;

        Iterator<Map.Entry<String, Long>> i = cachedNotifications.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Long> entry = i.next();

            if (entry.getValue().longValue() < expiration) {
                i.remove();
            }
        }

        log.warn("cached notifications=" + cachedNotifications.size());
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    static void setCurrentUserId(String value) {
        BinderSession.currentUserId = value;
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * Null before initialize has set the store and user manager; otherwise the temp directory for
     * the current user id.
     */
    public String getStoragePath() {
        if (fileStorage != null && clientInfo != null) {
            return fileStorage.getTempDir(clientInfo.getUserId());
        }

        return null;
    }

    /**
     * Looser than isUserOnline: an OFFLINE user counts as active. A connected websocket makes both
     * true whatever the state.
     */
    public boolean isUserActive() {
        return getUserState() != UserState.USER_STATE_NONE || isWebSocketConnected();
    }

    public boolean isUserOnline() {
        return getUserState() == UserState.USER_STATE_ONLINE || isWebSocketConnected();
    }

    void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    /**
     * Ignored before initialize creates the registry; removeListener behaves the same.
     */
    public void addListener(Tickable listener) {
        if (listenerRegistry != null) {
            listenerRegistry.add(listener);
        }
    }

    public void removeListener(Tickable listener) {
        if (listenerRegistry != null) {
            listenerRegistry.remove(listener);
        }
    }
}
