/*
 * Wraps the SDK's user account controller and exposes the signed-in user's profile, unread count
 * and branding configuration, with fixed defaults when the controller is absent. getInstance
 * creates the singleton and initializes it lazily unless the app is logged out; initialize creates
 * the controller, makes this model its listener and registers it on the shared bus, and cleanup
 * reverses those steps. Controller callbacks are reposted as ShareMessage events with one code per
 * callback, and bus events with code 207 make the controller fetch its total count.
 */
package com.belrazo.binder.board;

import android.text.TextUtils;
import android.text.format.Time;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.ShareMessage;
import com.belrazo.binder.util.Logger;

import java.net.URI;
import java.util.Map;

public class UserProfileModel implements UnreadCountListener {

    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile UserProfileModel instance;

    /**
     * Both Time objects are static and shared across the class; cutoffTime is fixed once in the
     * static block below.
     */
    private static Time cutoffTime = new Time("GMT");
    private static Time utcTime = new Time("GMT");

    private UserCounterBase profileStore;

    /**
     * Guards initialize against repeated calls and decides whether cleanup has to unregister from
     * the bus.
     */
    private boolean initialized;

    private boolean refreshing;

    private boolean enabled;

    static {
        cutoffTime.set(0, 0, 0, 1, 10, 2013);
    }

    private UserProfileModel() {
    }

    public int getUnreadCount() {
        // Without a controller this reports 500, not zero.
        return (profileStore == null) ? 500 : profileStore.getUnreadCount();
    }

    public boolean isSignedIn() {
        return profileStore == null ? false : profileStore.isActive();
    }

    public boolean isGuest() {
        // A guest here is a controller with no user id; with no controller the answer is false.
        return profileStore == null ? false : (profileStore.getUserId() == null);
    }

    public boolean isCurrentUser(String email) {
        return profileStore == null ? false : TextUtils.equals(email,
                profileStore.getEmail());
    }

    public static UserProfileModel getInstance() {
        if (null == instance) {
            synchronized (UserProfileModel.class) {
                if (null == instance)
                    instance = new UserProfileModel();
            }
        }
        instance.ensureInitialized();
        return instance;
    }

    public UserCounterBase getProfileStore() {
        return profileStore;
    }

    /**
     * Subscribed on the shared bus from initialize; only code 207 is acted on, and every other
     * code is ignored.
     */
    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            case 207:
                handleEvent(event);
                break;

            default:
                break;
        }
    }

    /**
     * Only asks the controller for its total count; the return value is dropped and nothing is
     * posted here.
     */
    private void handleEvent(Event event) {
        if (null != profileStore) {
            profileStore.getTotalCount();
        }
    }

    /**
     * Only the path part of the picture URI is returned, so scheme, host and query are dropped;
     * for example "/avatar/1.png?s=2" yields "/avatar/1.png".
     */
    public String getProfilePath() {
        String result = null;
        if (profileStore != null) {
            URI uri = profileStore.getPictureUri();
            if (uri != null) {
                result = uri.getPath();
            }
        }

        return result;
    }

    public String getEmail() {
        return profileStore == null ? "" : profileStore.getEmail();
    }

    public String getDisplayName() {
        return profileStore == null ? "" : profileStore.getFullName();
    }

    /**
     * Sends the signed-in user's new email (USER_REQUEST_UPDATE); returns the request status code,
     * 400 without a session or email.
     */
    public int updateEmail(String email) {
        // The request is built from the session's user id and the new email and sent through the
        // data manager under the tag "UPDATEEMAIL"; its return code is passed straight back.
        com.belrazo.binder.BinderSession sdk = ApplicationDelegate.getSdk();
        if (sdk == null || email == null || sdk.getClientInfo().getUserId() == null) {
            return 400;
        }
        com.belrazo.media.Messages.UserInfo2.UserInfoBuilder user = com.belrazo.media.Messages.UserInfo2.newBuilder();
        user.setId(sdk.getClientInfo().getUserId());
        user.setEmail(email);
        return sdk.getDataManager().updateUser(user.build(), null, "UPDATEEMAIL");
    }

    public String getAvatarUrl() {

        return profileStore == null ? "" : (profileStore.getPictureUri() != null ? profileStore.getPictureUri().toString() : "");
    }

    /**
     * Creates the controller, makes this model its listener, registers on the bus and only then
     * sets initialized, so if creating the controller throws, the next getInstance call tries
     * again.
     */
    public void initialize() {
        if (initialized) {
            Logger.logInfo("UIUserProfileModel", "initialize(), already been initialized");
            return;
        }
        Logger.logInfo("UIUserProfileModel", "initialize()");

        profileStore = ApplicationDelegate.getSdk().createUserAccountController();
        profileStore.setListener(this);

        SharedInstances.getSharedInstance().register(this);

        initialized = true;
    }

    public void cleanup() {
        Logger.logInfo("UIUserProfileModel", "cleanup()");

        // stop profileStore
        if (profileStore != null) {
            profileStore.cleanup();
            profileStore = null;
        }

        // Unregistering only when initialized keeps it paired with the register in initialize; the
        // refreshing flag is cleared in the same step.
        if (initialized) {
            // unregister from sharedInstances
            SharedInstances.getSharedInstance().unregister(this);
            // stop refreshing
            setRefreshing(false);
            initialized = false;
        }
    }

    /**
     * onRefresh and onStop post codes 0 and 1 without a payload.
     */
    public void onRefresh() {
        ShareMessage msg = new ShareMessage(0);
        SharedInstances.getSharedInstance().post(msg);
    }

    public void onStop() {
        ShareMessage msg = new ShareMessage(1);
        SharedInstances.getSharedInstance().post(msg);
    }

    /**
     * Among the listener callbacks below, only add, start, move and badge updates post a
     * ShareMessage; the others do nothing.
     */
    @Override
    public void onAdd(int index, String text) {
        ShareMessage msg = new ShareMessage(2);
        msg.setIndex(index);
        msg.setText(text);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onRemove(int index, String text) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onUpdate(int index, String text) {

    }

    @Override
    public void onStart() {
        ShareMessage msg = new ShareMessage(7);
        SharedInstances.getSharedInstance().post(msg);

    }

    @Override
    public void onMove(int index, String text) {
        ShareMessage msg = new ShareMessage(8);
        msg.setIndex(index);
        msg.setText(text);
        SharedInstances.getSharedInstance().post(msg);

    }

    public void getUnreadCountFor(String apiStatus) {
        if (profileStore != null) {
            profileStore.getUnreadCountFor(apiStatus);
        }
    }

    public String getSessionToken() {
        return profileStore == null ? "" : profileStore.getSessionToken();
    }

    /**
     * Returns the controller's email, or null without a controller, whereas getEmail falls back to
     * an empty string.
     */
    public String getServerPath() {
        return profileStore == null ? null : profileStore.getEmail();
    }

    /**
     * -1 means that no controller exists; otherwise the controller's logout result is returned.
     */
    public int logout() {
        return profileStore == null ? -1 : profileStore
                .logout();
    }

    @Override
    public void applyBadges(Map<String, Long> apiStatus) {
        ShareMessage msg = new ShareMessage(9);
        msg.setItem(apiStatus);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onReplace(int index, String text) {

    }

    public void applyUnread(Map<String, Long> badges) {

    }

    @Override
    public void onInsert(int index, String text) {

    }

    @Override
    public void onPatch(int index, String text) {

    }

    public void applyMentions(Map<String, Long> badges) {

    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public String getServerUrlPath() {
        String result = null;
        if (profileStore != null) {
            URI uri = profileStore.getPicture2xUri();
            if (uri != null) {
                result = uri.getPath();
            }
        }

        return result;
    }

    public CharSequence getWelcomeText() {
        return null != profileStore ? profileStore.getTitle() : "";
    }

    /**
     * Static and reading the instance field directly, so it never triggers initialization; it is
     * false until a controller exists.
     */
    public static boolean isBrandingEnabled() {
        return (null != instance && null != instance.profileStore) ? instance.profileStore
                .isBrandingEnabled() : false;
    }

    /**
     * defValue comes back only when there is no instance, no controller, no branding or no custom
     * field map; otherwise the map's value is returned, and that is null for a missing key.
     */
    public static String getConfigValue(String key, String defValue) {
        String configValue = defValue;
        if (null != instance && null != instance.profileStore && isBrandingEnabled()) {
            Map<String, String> customConfig = instance.profileStore.getCustomFields();
            if (customConfig != null) {
                configValue = customConfig.get(key);
            }
        }

        return configValue;
    }

    /**
     * An empty or missing value keeps defValue, and a non-numeric one makes Integer.valueOf throw
     * NumberFormatException. Example: a field of "12" returns 12, while an empty field returns
     * defValue.
     */
    public static int getConfigInt(String key, int defValue) {
        int intValue = defValue;
        if (null != instance && null != instance.profileStore && isBrandingEnabled()) {
            Map<String, String> customConfig = instance.profileStore.getCustomFields();
            if (customConfig != null) {
                String value = customConfig.get(key);
                if (!TextUtils.isEmpty(value)) {
                    intValue = Integer.valueOf(value);
                }
            }
        }

        return intValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Same lazy rule as in the contact model: initialize unless a logout is in effect.
     */
    private void ensureInitialized() {
        if (!initialized && !ApplicationDelegate.isLoggedOut()) {
            Logger.logInfo("UIUserProfileModel", "Not initialized");
            initialize();
        }
    }
}
