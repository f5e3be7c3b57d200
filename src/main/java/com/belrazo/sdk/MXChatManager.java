package com.belrazo.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorCodeUtil;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.UserState;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.InviteToBinderModel;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.LiveSessionController;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.board.ContactRepository;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.conversation.ConversationPageFragment;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.PageMessage;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.LiveMeetFragment;
import com.belrazo.binder.livemeet.MeetEventBus;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.pageview.BasePageViewActivity;
import com.belrazo.binder.pageview.PageViewFragment;
import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.InviteToMeetCallback;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.timeline.TimelineAdapter;
import com.belrazo.binder.util.ActivityMonitor;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.MXAlertDialog;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.widget.ProgressHud;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * MXChat provides the controller to manage the conversations of the user.
 * <p>
 *
 * MXChatManager is the Singleton controller, obtained through {@link #getInstance()}.
 *
 */
public class MXChatManager implements ApplicationDelegate.UserStateListener, ActivityMonitor.ActivityStateListener {
    static {
        // Binds each activity to the fragment class it will host; this runs once, when the class
        // is loaded, so the bindings hold before any chat, page or meet screen can be opened
        // through this manager.
        BasePageViewActivity.setFragmentClass(PageViewFragment.class);
        MXConversationActivity.setConversationClass(ConversationPageFragment.class);
        LiveMeetActivity.setFragmentClass(LiveMeetFragment.class);
    }

    private static final String TAG = "MXChatManager";
    private static final String ACTION_TAG_CREATE_CHAT = "com.belrazo.sdk.createChat";
    private static volatile MXChatManager INSTANCE = null;
    private OnOpenChatListener mOnOpenChatCallback;
    private OnCreateChatListener mOnCreateChatCallback;
    private MXGroupChatSessionCallback mGroupChatSessionCallback;
    private OnEndMeetListener mOnEndMeetListener;

    public static final int MAX_GROUP_CHAT_MEMBERS = 4;

    private String mBinderID;
    private List<String> mUniqueIds;
    private boolean mInitialized;
    boolean mIsBusRegistered;

    /**
     * The Singleton lazy loading instance method.
     *
     * @return MXChatManager The single instance.
     */
    public static MXChatManager getInstance() {
        // Double-checked locking: the volatile INSTANCE makes a fully built object visible to
        // other threads, and the second null check inside the lock stops two threads that both saw
        // null from creating two instances.
        if (INSTANCE == null) {
            synchronized (MXChatManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MXChatManager();
                }
            }
        }
        // Runs on every call, not just the first, so a manager that was cleaned up by unlink() or
        // created while logged out initializes itself on the first getInstance() after a login.
        INSTANCE.checkState();
        return INSTANCE;
    }

    /**
     * The private constructor.
     */
    private MXChatManager() {
    }

    private void checkState() {
        if (!mInitialized) {
            // While logged out, initialization is put off, so no listeners or bus registration
            // exist until a later getInstance() finds the user logged in.
            if (!ApplicationDelegate.isLoggedOut()) {
                initialize();
            }
        }
    }

    private void initialize() {
        // Guards against registering listeners and the shared bus subscriber a second time.
        if (mInitialized) {
            Log.w(TAG, "already been initialized");
            return;
        }

        ApplicationDelegate.getInstance().setUserStateListener(this);
        ActivityMonitor.getInstance().setStateListener(this);
        // After this call the @Subscribe handlers below receive events. cleanup() must undo it, otherwise
        // the instance stays subscribed after unlink().
        SharedInstances.getSharedInstance().register(this);

        // Only reached if the login state changed after checkState() passed. Cached contact,
        // profile and library models are dropped so no data from an earlier user remains.
        if (ApplicationDelegate.isLoggedOut()) {
            cleanupModels();
        }
        mInitialized = true;
    }

    private void cleanup() {
        // Makes unlink() a no-op when nothing was registered, so it can be called repeatedly.
        if (!mInitialized) {
            return;
        }

        // Clears the remembered binder so a later session does not start with the previous user's
        // chat id.
        mBinderID = null;

        ApplicationDelegate.getInstance().setUserStateListener(null);
        ActivityMonitor.getInstance().setStateListener(null);
        SharedInstances.getSharedInstance().unregister(this);
        // Resetting the flag allows the next getInstance() to initialize again.
        mInitialized = false;
    }

    /**
     * Set the callback for more button clicked.
     *
     * @param listener the callback
     */
    public void setMoreButtonClickListener(View.OnClickListener listener) {
        Log.d(TAG, "setMoreButtonClickListener()");
        InviteManager.getInstance().setChatClickListener(listener);
    }

    /**
     * Set chat invite callback.
     *
     * @param callback The invite callback.
     */
    public void setChatInviteCallback(InviteToChatCallback callback) {
        Log.d(TAG, "setChatInviteCallback()");
        InviteManager.getInstance().setInviteToChatCallback(callback);
    }

    /**
     * Set meet invite callback.
     *
     * @param callback The invite callback.
     */
    public void setMeetInviteCallback(InviteToMeetCallback callback) {
        Log.d(TAG, "setMeetInviteCallback()");
        InviteManager.getInstance().setInviteToMeetCallback(callback);
    }

    /**
     * Set the callback for group chat session changed.
     */
    public void setGroupChatSessionCallback(MXGroupChatSessionCallback callback) {
        this.mGroupChatSessionCallback = callback;
    }

    /**
     * Set user profile info callback.
     *
     * @param callback The user profile callback.
     */
    public void setUserProfileCallback(UserProfileCallback callback) {
        InviteManager.getInstance().setUserProfileCallback(callback);
    }

    /**
     * Delegate public method from ActivityStateListener interface.
     *
     * @param activity the top activity
     */
    @Override
    public void onActivityChanged(Activity activity) {
        // A null top activity is ignored, so the account manager keeps the last activity it knew.
        if (null != activity) {
            MXAccountManager accountMgr = MXAccountManager.getAccountMgr();
            if (null != accountMgr) {
                accountMgr.updateTopActivity(activity);
            }
        }
    }

    /**
     * Delegate public method from ActivityStateListener interface.
     *
     * @param isBackground true means background, vice versa.
     */
    @Override
    public void onAppStateChanged(boolean isBackground) {
        Log.d(TAG, "onAppStateChanged isBackground=" + isBackground);
        // Only on return to foreground is the current activity pushed as the top activity; going
        // to background changes nothing.
        if (!isBackground) {
            onActivityChanged(ActivityMonitor.getInstance().getCurrentActivity());
        }
    }

    /**
     * User contact event handler.
     *
     * @param event the SelectMessage event
     */
    @Subscribe
    public void onUserContactEvent(SelectMessage event) {
        // Action codes as used here: 0 created, 1 updated, 2 deleted, 20 conversation created, 21
        // conversation creation failed. Any other code is ignored.
        int action = event.getAction();
        switch (action) {
            // session created
            case 0: {
                BoardItem item = (BoardItem) event.getData();
                // Boards that isMeet() reports are kept out of the group chat session callbacks. A
                // null item is passed through and turns into an empty session.
                if (null != mGroupChatSessionCallback && !isMeet(item)) {
                    mGroupChatSessionCallback.onGroupChatSessionCreated(convert2GroupChatSession(item));
                }
            }
            break;
            // session deleted
            case 2: {
                BoardItem item = (BoardItem) event.getData();
                if (null != mGroupChatSessionCallback && !isMeet(item)) {
                    mGroupChatSessionCallback.onGroupChatSessionDeleted(convert2GroupChatSession(item));
                }
            }
            break;
            // session updated
            case 1: {
                BoardItem item = (BoardItem) event.getData();
                if (null != mGroupChatSessionCallback && !isMeet(item)) {
                    mGroupChatSessionCallback.onGroupChatSessionUpdated(convert2GroupChatSession(item));
                }
            }
            break;
            // conversation created
            case 20: {
                BoardItem board = (BoardItem) event.getData();
                if (null == board) {
                    Log.e(TAG, "Action_onCreateConversationSuccess, board is null");
                    // Returns without touching the progress indicator or the pending create
                    // callback, so both stay as they were.
                    return;
                }
                mBinderID = board.getBoardId();
                Log.d(TAG, String.format("Action_onCreateConversationSuccess, binder id: %s", mBinderID));
                if (null != this.mOnCreateChatCallback) {
                    this.mOnCreateChatCallback.onCreateChatSuccess(mBinderID);
                    // The create callback fires at most once. It is cleared so a later creation
                    // event cannot report to an earlier caller.
                    mOnCreateChatCallback = null;
                }

                ProgressHud.dismissAndRestoreOrientation();

                // Opens the new conversation from the current top activity once the progress
                // indicator is gone.
                MXConversationActivity.openBinderNoCall(MXAccountManager.getTopActivity(), board);
            }
            break;
            // conversation creation failed
            case 21: {
                int errCode = event.getErrorCode();
                String errMsg = event.getMessage();

                Log.d(TAG, String.format("onCreateConversationFailed(), errorCode = %d, message = %s", errCode, errMsg));

                if (null != this.mOnCreateChatCallback) {
                    this.mOnCreateChatCallback.onCreateChatFailed(errCode, errMsg);
                    // Cleared after reporting, the same as on success, so each createChat call
                    // gets exactly one outcome.
                    this.mOnCreateChatCallback = null;
                }

                ProgressHud.dismissAndRestoreOrientation();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Meet status listener.
     *
     * @param event The MeetStatusEvent event.
     */
    @Subscribe
    public void onSDKSessionEvent(MeetEventBus.MeetStatusEvent event) {
        // Types 1537 and 1538 both unregister from the meet bus and report the end. 1539 only
        // unregisters and does not notify the listener.
        int type = event.getType();
        switch (type) {
            case 1537:
                // Unregistering happens before the listener runs, so no further meet events reach
                // this instance even if the listener starts a new meet.
                unregisterBus();
                if (mOnEndMeetListener != null) {
                    // The value passed comes from getMeetTitle(), so it is the meet title, not the
                    // meet id.
                    mOnEndMeetListener.onMeetEnded(getMeetTitle());
                }
                break;
            case 1538:
                unregisterBus();
                if (mOnEndMeetListener != null) {
                    mOnEndMeetListener.onMeetEnded(getMeetTitle());
                }
                break;
            case 1539:
                unregisterBus();
                break;
        }
    }

    /**
     * BoardListViewModel event listener.
     *
     * @param event The BoardListViewModel event.
     */
    @Subscribe
    public void onBoardListViewModelEvent(PageMessage event) {
        // Action codes as used here: 0 and 1 copy result, 11 and 16 board created or failed, 17
        // and 18 the same but tagged.
        int action = event.getAction();

        switch (action) {
            // copy done
            case 0:
                ActivityUtils.showCenteredToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Copy_Done));
                ProgressHud.dismissAndRestoreOrientation();
                break;
            // copy failed
            case 1:
                ActivityUtils.showCenteredToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Copy_Failed));
                ProgressHud.dismissAndRestoreOrientation();
                break;
            // board created
            case 11:
                onBoardCreatedSuccess(event);
                break;

            // board created with a tag
            case 17:
                // Tagged results from other callers are ignored. Only boards created by
                // createChat() carry ACTION_TAG_CREATE_CHAT.
                if (!ACTION_TAG_CREATE_CHAT.equals(event.getTag())) {
                    break;
                }

                mBinderID = null;
                onBoardCreatedSuccess(event);
                Log.d(TAG, String.format("Action_onBoardCreatedSuccessWithTag, binder id: %s", mBinderID));
                // onBoardCreatedSuccess() leaves mBinderID as it was when the item is null or a
                // trial board. An empty id then skips the callback and the sharing, and the
                // pending invitees stay set.
                if (TextUtils.isEmpty(mBinderID)) {
                    return;
                }
                if (this.mOnCreateChatCallback != null) {
                    this.mOnCreateChatCallback.onCreateChatSuccess(mBinderID);
                    this.mOnCreateChatCallback = null;
                }
                if (mUniqueIds != null) {
                    AbstractResourceStore controller = LibraryManager.getInstance().getController();
                    if (controller != null) {
                        // The invitees stored by createChat() get read-write access to the new
                        // board.
                        controller.shareEntryById(mBinderID, BinderTypes.BoardAccessLevel.BOARD_READ_WRITE,
                                null, null, mUniqueIds, null, false);
                    }
                    // Invitees are consumed once so a later creation does not share with them
                    // again.
                    mUniqueIds = null;
                }

                break;

            // board creation failed
            case 16:
                onBoardCreatedFailed(event);
                break;
            // board creation with a tag failed
            case 18:
                if (!ACTION_TAG_CREATE_CHAT.equals(event.getTag())) {
                    break;
                }

                onBoardCreatedFailed(event);
                int errCode = event.getErrorCode();
                String errMsg = event.getMessage();
                if (null != this.mOnCreateChatCallback) {
                    this.mOnCreateChatCallback.onCreateChatFailed(errCode, errMsg);
                    this.mOnCreateChatCallback = null;
                }

                if (mUniqueIds != null) {
                    // Pending invitees are dropped on failure so they are not applied to a later
                    // board.
                    mUniqueIds = null;
                }
                break;
        }
    }

    /**
     * Listener interface for create chat.
     */
    public interface OnCreateChatListener {
        /**
         * Callback method when a chat was created successfully.
         *
         * @param binderID The binder id.
         */
        void onCreateChatSuccess(String binderID);

        /**
         * Callback method when a chat was created failed.
         */
        void onCreateChatFailed(int errCode, String message);
    }

    /**
     * Listener interface for open chat.
     */
    public interface OnOpenChatListener {
        /**
         * Callback method when a chat was opened successfully.
         */
        void onOpenChatSuccess();

        /**
         * Callback method when a chat was opened failed.
         */
        void onOpenChatFailed(int errCode, String message);
    }

    public interface OnStartMeetListener {
        void onStartMeetDone(String meetId, String url);
    }

    public interface OnJoinMeetListener {
        void onJoinMeetDone(String meetId, String url);

        void onJoinMeetFailed();
    }

    public interface OnEndMeetListener {
        void onMeetEnded(String url);
    }

    public interface OnInviteListener {
        void onInviteSuccess();

        void onInviteFailed(int errCode, String message);
    }

    public enum PushNotificationType {
        LONG_CONNECTION,
        GCM,
    }

    /**
     * Select a push notification type. Only {@link com.belrazo.sdk.MXChatManager.PushNotificationType#LONG_CONNECTION} is supported.
     *
     * @param notificationType type
     */
    public void setRemoteNotificationType(PushNotificationType notificationType) {
        Log.d(TAG, "setRemoteNotificationType(), notificationType = " + notificationType);
        // Only a long connection is supported. GCM always throws, and a null type throws
        // NullPointerException from the switch.
        switch (notificationType) {
            case LONG_CONNECTION:
                ApplicationDelegate.startRemoteService();
                break;
            case GCM:
                throw new UnsupportedOperationException(notificationType + " not support");
        }
    }

    /**
     * Create a group chat.
     */
    private void createGroupChat(List<String> uniqueIds, final OnCreateChatListener listener)
        throws MXException.AccountManagerIsNotValid {
        Log.d(TAG, "createGroupChat()");
        // Group chats must have invitees; an empty or null list is rejected before any state
        // changes.
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            throw new IllegalArgumentException("Cannot create group chat with empty invitation list.");
        }
        ContactRepository model = UserContactModel.getInstance().getStore();
        if (null == model) {
            Log.e(TAG, "createGroupChat(), model is null");
            // Returns quietly when the contact store is missing; the listener is never called in
            // that case.
            return;
        }
        // Stored before the request is sent, so a result event that arrives during or after
        // addMembers finds the listener.
        this.mOnCreateChatCallback = listener;
        int ret = model.addMembers(null, null, uniqueIds);
        Log.d(TAG, "createGroupChat(), ret = " + ret);
        // A retryable code means the request did not go out, so no result event will follow. The
        // stored callback is cleared and the listener is called directly instead.
        if (ErrorCodeUtil.isRetryableErrorCode(ret)) {
            this.mOnCreateChatCallback = null;

            if (null == listener) {
                return;
            }

            listener.onCreateChatFailed(ret, null);
            return;
        }
        // The indicator is shown only after a successful send. Event actions 20 and 21 dismiss it.
        ProgressHud.show(MXAccountManager.getTopActivity(), false);
    }

    /**
     * Create a new chat.
     *
     * @param topic       The topic of the new chat.
     * @param uniqueIds   The unique ids.
     * @param objListener The callback listener when the create action on the chat done.
     */
    public void createChat(final String topic, final List<String> uniqueIds, final OnCreateChatListener objListener)
        throws MXException.AccountManagerIsNotValid {
        Log.d(TAG, "createChat()");

        // When offline, an alert is shown and the method returns without calling the listener.
        if (!ApplicationDelegate.isOnline()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Can_t_create_a_new_binder_when_you_are_offline), null);
            return;
        }
        // getAccountManager() already throws when the manager is null, so the check below never
        // succeeds.
        MXAccountManager accountManager = getAccountManager();
        if (null == accountManager) {
            throw new MXException.AccountManagerIsNotValid();
        }

        if (accountManager.isLinked()) {
            Log.d(TAG, "createChat(), account is linked");
            // No topic but some invitees: a group chat is created through the contact store
            // instead of a named binder.
            if (StringUtils2.isBlank(topic) && uniqueIds != null && !uniqueIds.isEmpty()) {
                createGroupChat(uniqueIds, objListener);
                return;
            }

            // At least topic must be not empty here.
            if (StringUtils2.isBlank(topic)) {
                // Neither a topic nor invitees leaves nothing to create.
                throw new IllegalArgumentException("No topic and invitees.");
            }

            AbstractResourceStore controller = LibraryManager.getInstance().getController();
            if (null == controller) {
                Log.e(TAG, "createChat(), model is null");
                return;
            }

            // Invitees and callback are kept until the tagged board-creation event (17 or 18)
            // consumes them.
            this.mUniqueIds = uniqueIds;
            this.mOnCreateChatCallback = objListener;
            // The tag ties the asynchronous result to this request, so untagged board events do
            // not fire the chat callback.
            int ret = controller.renameEntryById(topic, ACTION_TAG_CREATE_CHAT);
            if (ErrorCodeUtil.isRetryableErrorCode(ret)) {
                // The request did not go out, so the pending state is rolled back before the
                // listener is told.
                mUniqueIds = null;
                mOnCreateChatCallback = null;

                if (null == objListener) {
                    return;
                }

                objListener.onCreateChatFailed(ret, null);
                return;
            }
            ProgressHud.show(MXAccountManager.getTopActivity(), false);
        } else {
            // Unlinked accounts are linked first, and then the whole call is retried with the same
            // arguments. 10102 is the error code reported here when linking fails.
            accountManager.linkAccount(new MXAccountManager.MXAccountLinkListener() {
                @Override
                public void onLinkAccountDone(boolean isSucceed) {
                    if (isSucceed) {
                        try {
                            createChat(topic, uniqueIds, objListener);
                        } catch (MXException.AccountManagerIsNotValid e) {
                            // An exception on the retry is only printed; the listener hears
                            // nothing in that case.
                            e.printStackTrace();
                        }
                    } else {
                        if (null != objListener) {
                            objListener.onCreateChatFailed(10102, "login failed");
                        }
                    }
                }
            });
        }
    }

    /**
     * Create a chat, with the topic Group Chat.
     *
     * @param objListener The callback listener when the create action on the chat done.
     */
    public void createChat(final OnCreateChatListener objListener) throws MXException.AccountManagerIsNotValid {
        Log.d(TAG, "createChat()");
        createChat(ApplicationDelegate.getString(R.string.Group_Chat), null, objListener);
    }

    /**
     * Open a chat by id.
     *
     * @param binderID    the id of the board
     * @param objListener callback listener
     */
    public void openChat(final String binderID, final OnOpenChatListener objListener)
        throws MXException.AccountManagerIsNotValid {
        Log.d(TAG, "openChat(), binderID=" + binderID);

        // The callback is stored before the validation checks. An empty id returns without calling
        // it, and it stays pending until the next openChat call replaces it.
        mOnOpenChatCallback = objListener;
        MXAccountManager accountManager = getAccountManager();
        if (null == accountManager) {
            throw new MXException.AccountManagerIsNotValid();
        }

        if (TextUtils.isEmpty(binderID)) {
            return;
        }
        if (accountManager.isLinked()) {
            this.mBinderID = binderID;
            if (null != mOnOpenChatCallback) {
                // Success is reported before the activity is launched, so it only means a launch
                // was attempted.
                mOnOpenChatCallback.onOpenChatSuccess();
                mOnOpenChatCallback = null;
            }

            MXConversationActivity.openChatById(MXAccountManager.getTopActivity(), binderID);
        } else {
            accountManager.linkAccount(new MXAccountManager.MXAccountLinkListener() {
                @Override
                public void onLinkAccountDone(boolean isSucceed) {
                    if (isSucceed) {
                        try {
                            // Retried after the link succeeds; the listener is passed again
                            // because the stored callback was overwritten.
                            openChat(binderID, objListener);
                        } catch (MXException.AccountManagerIsNotValid e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (null != objListener) {
                            objListener.onOpenChatFailed(10102, "login failed");
                        }
                    }
                }
            });
        }
    }

    /**
     * Delete a chat by id.
     *
     * @param binderID the id of the board
     * @return the result code.
     */
    public int deleteChat(String binderID) {
        // 500 is returned when the id is empty, the chat is unknown or no controller exists;
        // otherwise the controller's own code is returned.
        int ret = 500;
        Log.d(TAG, "deleteChat(), binderID = " + binderID);
        if (!TextUtils.isEmpty(binderID)) {
            BoardItem item = UserContactModel.getInstance().getMember(binderID);
            if (item != null) {
                AbstractResourceStore controller = LibraryManager.getInstance().getController();
                if (null != controller) {
                    ret = controller.deleteEntry(item);
                }
            }
        }

        return ret;
    }

    /**
     * Unlink, disconnect the current user from the MXChatManager.
     */
    public void unlink() {
        Log.d(TAG, "unlink()");
        cleanup();
    }

    /**
     * Invite members to MXChat by emails.
     *
     * @param binderID  The binder id.
     * @param emails    The email address list.
     * @param objListener The callback listener when the invite action done.
     */
    public void inviteByEmails(String binderID, List<String> emails, OnInviteListener objListener) {
        inviteMembers(binderID, emails, null, objListener);
    }

    /**
     * Invite members to MXChat by IDs.
     *
     * @param binderID    The binder id.
     * @param uniqueIds     The unique ids.
     * @param objListener The callback listener when the invite action done.
     */
    public void inviteByUniqueIds(String binderID, List<String> uniqueIds, OnInviteListener objListener) {
        inviteMembers(binderID, null, uniqueIds, objListener);
    }

    private void inviteMembers(String binderID, List<String> emails, List<String> uniqueIds, OnInviteListener objListener) {
        Log.d(TAG, "inviteMembers(), binderID: " + binderID + ", emails = " + emails + ", uniqueIds = " + uniqueIds + ", listener = " + objListener);
        // Only a retryable result code counts as failure. Every other code, including other
        // errors, is reported as success.
        int ret = InviteToBinderModel.getInstance().sendInvite(binderID, uniqueIds, emails);

        if (ErrorCodeUtil.isRetryableErrorCode(ret)) {
            if (null != objListener) {
                objListener.onInviteFailed(ret, null);
            }
        } else {
            if (null != objListener) {
                objListener.onInviteSuccess();
            }
        }
    }

    /**
     * EventBus callback method.
     *
     * @param event {@link Event}
     */
    @Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            // open a binder
            case 197:
                // The event extra is expected to be the binder id as a String; any other type
                // throws ClassCastException.
                String binderID = (String) event.getExtra();
                MXConversationActivity.openBinderTodo(ApplicationDelegate.getContext(), binderID);
                break;
        }
    }

    /**
     * Invite users into an in-progress meeting session. You can use either email or unique id.
     *
     * @param emails    string list of email address
     * @param uniqueIds string list of unique ids.
     */
    public void inviteParticipants(List<String> emails, List<String> uniqueIds, String msg) {
        Log.d(TAG, "inviteParticipants(), emails: " + emails +", uniqueIds = " + uniqueIds + ", message = " + msg);
        LiveSessionController controller = MeetManager.getMeetModel();
        if (controller != null) {
            // Email and id invitations are separate requests. The message goes only with the id
            // invitations.
            if (emails != null && !emails.isEmpty()) {
                controller.inviteParticipants(emails, null);
            }
            if (uniqueIds != null && !uniqueIds.isEmpty()) {
                controller.inviteParticipantsByIds(uniqueIds, msg);
            }
        } else {
            Log.e(TAG, "inviteParticipants(), model is null");
        }

    }

    /**
     * Pass local files to the registered invite listener.
     *
     * @param files the file list.
     */
    public void importLocalFiles(List<String> files) {
        Log.d(TAG, "getGroupChatSessions(), files: " + files);
        InviteManager.InviteListener inviteListener = InviteManager.getInstance().getInviteListener();
        if (null != inviteListener) {
            inviteListener.onInvite(files);
        }
    }

    /**
     * Get the group chat sessions of the user.
     * @return the collection of group chat session.
     */
    public List<MXGroupChatSession> getGroupChatSessions() {
        Log.d(TAG, "getGroupChatSessions()");
        // Always returns a list, never null; it is empty when logged out or when no members are
        // found.
        List<MXGroupChatSession> groupChatSessions = new ArrayList<MXGroupChatSession>();
        if (!ApplicationDelegate.isLoggedIn()) {
            Log.w(TAG, "The user is not logged in");
            return groupChatSessions;
        }
        List<BoardItem> itemList = UserContactModel.getInstance().getAllMembers();
        if (null != itemList) {
            Log.d(TAG, "getGroupChatSessions(), empty? " + itemList.isEmpty());
            for (BoardItem item : itemList) {
                MXGroupChatSession session = convert2GroupChatSession(item);
                groupChatSessions.add(session);
            }
        }
        return groupChatSessions;
    }

    /**
     * Get the total number of unread messages from group chat list.
     *
     * @return the number of unread messages.
     */
    public int getTotalNumberOfUnreadMessages() {
        int unreadCount = 0;
        if (!ApplicationDelegate.isLoggedIn()) {
            Log.w(TAG, "The user is not logged in");
        } else {
            List<BoardItem> itemList = UserContactModel.getInstance().getAllMembers();
            if (null != itemList) {
                for (BoardItem item : itemList) {
                    // Adds up the new-item counts across all chats, for example 3 + 0 + 5 gives 8.
                    unreadCount += item.getNewCount();
                }
            }
        }
        return unreadCount;
    }

    /**
     * User state change listener.
     *
     * @param state the user state.
     */
    @Override
    public void onUserStateChanged(UserState state) {
        if (state != null) {
            switch (state) {
                case USER_STATE_NONE:
                    // USER_STATE_NONE clears the cached models. The listeners stay registered.
                    cleanupModels();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * get the account manager.
     *
     * @return the account manager
     * @throws com.belrazo.sdk.MXException.AccountManagerIsNotValid instance
     */
    private MXAccountManager getAccountManager() throws MXException.AccountManagerIsNotValid {
        MXAccountManager accountManager = MXAccountManager.getAccountMgr();
        if (null == accountManager) {
            throw new MXException.AccountManagerIsNotValid();
        }
        return accountManager;
    }

    /**
     * Cleanup models.
     */
    private void cleanupModels() {
        Log.d(TAG, "onUserStateNone()");
        UserContactModel.getInstance().cleanup();
        UserProfileModel.getInstance().cleanup();
        LibraryManager.getInstance().release();
    }


    private MXGroupChatSession convert2GroupChatSession(BoardItem item) {
        if (item == null) {
            // A null item yields an empty session rather than null, so callbacks always receive an
            // object.
            return new MXGroupChatSession();
        }
        MXGroupChatSession session = new MXGroupChatSession();
        session.setSessionID(item.getBoardId());
        session.setCoverImagePath(item.getAvatarUrl());
        session.setTopic(BinderHelper.getBoardTitle(item));
        session.setOwner(item.isOwner());
        FeedItem feedItem = item.getLatestFeed();
        if (feedItem != null) {
            BinderTypes.FeedEventType fetType = feedItem.getFeedType();

            String feedDescription = TimelineAdapter.describeFeed(feedItem);
            String feedTypeStr;
            // Board comments get a colon after the description, for example "Ann: " followed by
            // the comment's text. Other feed types get a space.
            if (fetType == BinderTypes.FeedEventType.FEED_BOARD_COMMENT) {
                feedTypeStr = String.format("%s: ", feedDescription);
            }
            else {
                feedTypeStr = String.format("%s ", feedDescription);
            }

            StringBuffer sb = new StringBuffer();
            sb.append(feedTypeStr);
            if (fetType == BinderTypes.FeedEventType.FEED_BOARD_COMMENT) {
                PageItem page = feedItem.getCommentItem();
                if (page != null) {
                    sb.append(page.getText());
                    session.setLastFeedContent(sb.toString());
                } else {
                    session.setLastFeedContent(null);
                }
            } else if (fetType == BinderTypes.FeedEventType.FEED_PAGES_COMMENT) {
                sb.append(ApplicationDelegate.getString(R.string.commented_on_a_page_));
                session.setLastFeedContent(sb.toString());
            } else if (fetType == BinderTypes.FeedEventType.FEED_PAGES_ANNOTATION) {
                sb.append(ApplicationDelegate.getString(R.string.annotated_a_page_));
                session.setLastFeedContent(sb.toString());
            } else {
                sb.append(TimelineAdapter.describeFeedAction(feedItem, item));
                session.setLastFeedContent(sb.toString());
            }
            session.setLastFeedTimeStamp(feedItem.getTimestamp());
        } else {
            session.setLastFeedContent(null);
            // With no feed item, the timestamp is taken from getBoardUpdatedTime().
            session.setLastFeedTimeStamp(item.getBoardUpdatedTime());
        }
        session.setUnreadFeedCount(item.getNewCount());
        // Members are filled in only for items where isTemplate() is true; otherwise the session
        // has no member list.
        if (item.isTemplate()) {
            List<BoardUserProfile> profileList = item.getMembers();
            if (null != profileList) {
                List<MXGroupChatMember> members = null;
                int count = 0;
                for (BoardUserProfile profile : profileList) {
                    if (profile == null) {
                        continue;
                    }
                    // The current user is left out of the member list.
                    if (!profile.isCurrentUser()) {
                        URI uri = profile.getAvatarUri();
                        String avatarPath = (null != uri) ? uri.getPath() : null;
                        // Created lazily, so if every profile is the current user or null,
                        // setMembers receives null rather than an empty list.
                        if (null == members) {
                            members = new ArrayList<MXGroupChatMember>(MAX_GROUP_CHAT_MEMBERS);
                        }
                        MXGroupChatMember member = new MXGroupChatMember();
                        member.setFirstName(profile.getFirstName());
                        member.setLastName(profile.getLastName());
                        member.setAvatarPath(avatarPath);
                        members.add(member);
                        ++count;
                    }
                    // Stops at MAX_GROUP_CHAT_MEMBERS other users, so with six others only the
                    // first four are kept.
                    if (count >= MAX_GROUP_CHAT_MEMBERS) {
                        break;
                    }
                }
                session.setMembers(members);
            }
        }
        return session;
    }

    private boolean isMeet(BoardItem item) {
        if (item == null) {
            return false;
        }
        // isMeet() is true only for trial boards; a null item counts as not a meet.
        if (item.isTrialBoard()) {
            return true;
        }
        return false;
    }

    private void onBoardCreatedSuccess(PageMessage event) {
        BoardItem item = (BoardItem) event.getData();
        if (item == null) {
            return;
        }
        // Trial boards are ignored here, so mBinderID keeps its previous value and no conversation
        // opens.
        if (item.isTrialBoard())
            return;
        mBinderID = item.getBoardId();
        Log.d(TAG, String.format("onBoardCreatedSuccess(), binder id: %s", mBinderID));
        ProgressHud.dismissAndRestoreOrientation();
        MXConversationActivity.openBinderNoCall(MXAccountManager.getTopActivity(), item);
    }

    private void onBoardCreatedFailed(PageMessage event) {
        int errCode = event.getErrorCode();
        String errMsg = event.getMessage();

        Log.d(TAG, String.format("onBoardCreatedFailed(), errorCode = %d, message = %s", errCode, errMsg));

        ProgressHud.dismissAndRestoreOrientation();
    }

    /**
     * Start a new meet, and invite members when it starts.
     * The operation is an asynchronized operation.
     * If you want to get meet start result, add the relative code to your implement of method
     * {@link com.belrazo.sdk.MXChatManager.OnStartMeetListener#onStartMeetDone(String, String )}.
     *
     * @param title    the title of the meet.
     * @param emails   invitees list by emails.
     * @param uniqueIds invitees list by ids.
     * @param listener the call back listener when the meet start done.
     */
    public void startMeet(String title, List<String> emails, List<String> uniqueIds, final OnStartMeetListener listener)
        throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        if (!ApplicationDelegate.isLoggedIn()) {
            Log.w(TAG, "The user is not logged in");
            throw new MXSDKException.Unauthorized();
        }
        // Only one meet at a time; this throws before any title or request work is done.
        if (isAMeetingInProgress()) {
            throw new MXSDKException.MeetIsInProgress();
        }

        if (TextUtils.isEmpty(title)) {
            // An empty title defaults to a formatted string built from the user's email.
            title = ApplicationDelegate.getFormattedString(R.string._Meet, UserProfileModel.getInstance().getEmail());
        }

        MeetManager.startCall(title, uniqueIds, emails, new MeetManager.MeetStartListener() {
            @Override
            public void onMeetStarted(String meetNo, BoardBase2 board) {
                // The meet bus is registered only after the start succeeds, so status events that
                // come before that are not seen. onSDKSessionEvent unregisters when the meet ends.
                MeetEventBus.register(MXChatManager.this);
                mIsBusRegistered = true;
                if (null != listener) {
                    listener.onStartMeetDone(meetNo, getMeetId());
                }

                LiveMeetActivity.startLiveMeet(ApplicationDelegate.getContext());
            }
        });
    }

    /**
     * Join a meet by id.
     * The operation is an asynchronous operation.
     *
     * @param meetNo   The meet No.
     * @param password the meet password.
     * @param listener the call back listener when the meet join done.
     */
    public void joinMeet(final String meetNo, String password, final OnJoinMeetListener listener)
        throws MXSDKException.MeetIsInProgress {
        if (isAMeetingInProgress()) {
            throw new MXSDKException.MeetIsInProgress();
        }
        MeetManager.joinMeetById(meetNo, password, new MeetManager.MeetJoinListener() {
            @Override
            public void onMeetJoined(String meetNo, BoardBase2 board) {
                // Same registration as startMeet: the flag lets unregisterBus() run exactly once.
                MeetEventBus.register(MXChatManager.this);
                mIsBusRegistered = true;
                if (null != listener) {
                    listener.onJoinMeetDone(meetNo, getMeetId());
                }

                LiveMeetActivity.joinLiveMeet(ApplicationDelegate.getContext());
            }

            @Override
            public void onMeetJoinFailed() {
                if (null != listener) {
                    listener.onJoinMeetFailed();
                }
            }
        });
    }

    /**
     * Whether a meeting is in progress.
     *
     * @return true if the user is in a meeting.
     */
    public boolean isAMeetingInProgress() {
        return MeetManager.isMeetInProgress();
    }

    final String getMeetId() {
        if (isAMeetingInProgress()) {
            // The null result when no meet is in progress keeps getMeetModel() from being
            // dereferenced outside a meet.
            return MeetManager.getMeetModel().getMeetId();
        }
        return null;
    }

    private String getMeetTitle() {
        if (isAMeetingInProgress()) {
            // This is the value passed to onMeetEnded.
            return MeetManager.getMeetModel().getMeetTitle();
        }
        return null;
    }

    public void setOnMeetEndListener(OnEndMeetListener listener) {
        this.mOnEndMeetListener = listener;
    }

    private void unregisterBus() {
        // The flag keeps a second end event from unregistering twice.
        if (mIsBusRegistered) {
            MeetEventBus.unregister(this);
            mIsBusRegistered = false;
        }
    }

    /**
     * Set the callback for add file option clicked.
     * @param listener the callback
     */
    public void setAddFileBtnClickedListener(View.OnClickListener listener) {
        Log.d(TAG, "setAddFileBtnClickedListener()");
        InviteManager.getInstance().setMoreClickListener(listener);
    }
}
