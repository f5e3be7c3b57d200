/*
 * Hosts the signed-in home screen. A left drawer's item positions switch among five tabbed
 * fragments, and bus events and user-state broadcasts are turned into progress HUD changes,
 * toasts, confirmation alerts and conversation screens. onCreate sends a signed-out user to the
 * landing page, and only after that check passes does it register on the bus and with the local
 * broadcast manager; onDestroy undoes both. A fresh launch, but not a recreation, resets shared
 * models and routes the launch intent to the view, notification and URL-scheme handlers, and
 * onNewIntent routes later intents the same way. Leaving or deleting a board takes two steps: an
 * alert stores the board in BoardSelection, then event 201 deletes it.
 */
package com.belrazo.binder.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.ErrorCodeUtil;
import com.belrazo.binder.InviteDialogActivity;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardSelection;
import com.belrazo.binder.board.CreateBinderModel;
import com.belrazo.binder.board.CreateChatModel;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.MeetListViewModel;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.board.XeAgentViewModel;
import com.belrazo.binder.calendar.MeetListFragment;
import com.belrazo.binder.category.AddBinderFragment;
import com.belrazo.binder.contacts.ContactsManager;
import com.belrazo.binder.contacts.PeopleListFragment;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.PageMessage;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.event.ShareMessage;
import com.belrazo.binder.handlers.BelrazoSchemeFilter;
import com.belrazo.binder.handlers.NotificationHandler;
import com.belrazo.binder.handlers.OpenInHelper;
import com.belrazo.binder.landingpage.SignedOutActivity;
import com.belrazo.binder.landingpage.UpdateDialogFragment;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.profile.SettingsActivity;
import com.belrazo.binder.service.BroadcastSender;
import com.belrazo.binder.service.UserStateBroadcasts;
import com.belrazo.binder.sliding.BaseSlidingFragment;
import android.support.v4.app.FragmentTabHost;
import com.belrazo.binder.timeline.TimelineFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;

public class HomeActivity extends InviteDialogActivity implements View.OnClickListener, TabHost.OnTabChangeListener,
        BaseSlidingFragment.ItemSelectListener {

    private static final String TAG = HomeActivity.class.getName();
    /**
     * Found by fragment id and may be null, in which case no item listener is set on it.
     */
    private BaseSlidingFragment slidingPanel;

    private DrawerLayout drawerLayout;
    private FragmentTabHost tabHost;
    /**
     * Set once bus registration has happened, so onDestroy unregisters and reports the stop only
     * when onCreate got past the login check.
     */
    private boolean receiverRegistered;
    private AsyncTask<Void, Void, Void> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // Returns before any registration or layout when signed out, which leaves drawerLayout and
        // tabHost null.
        if (!ensureLoggedIn()) {
            return;
        }

        // Phones are locked to portrait; other devices keep their normal orientation handling.
        if (UiUtils.isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The lookup may return null, and then the start notice is skipped; onDestroy sends the
        // matching stop notice.
        BroadcastSender service = (BroadcastSender) ActivityUtils.getSystemServiceOf(
                ApplicationDelegate.getContext(), "com.belrazo.binder.service.PushNotificationService");
        if (service != null) {
            service.notifyStarted(ApplicationDelegate.getContext());
        }

        // These resets run only on a fresh start, so a recreation with saved state does not reset
        // the models again.
        if (savedInstanceState == null) {
            ContactsManager.getInstance().reset();
            CreateBinderModel.getInstance().initialize();
            CreateChatModel.getInstance().initialize();

            // try to log brand configuration information
            if (BrandingConfig.getInstance().hasClipWatermark()) {
                String clipWatermarkPath = BrandingConfig.getInstance().getClipWatermarkImagePath();
                Log.d(TAG, "onCreate(), clip watermark image path:" + clipWatermarkPath);
            }
        }

        SharedInstances.getSharedInstance().register(this);
        receiverRegistered = true;

        setContentView(R.layout.activity_belrazo_main);

        mRootView = super.findViewById(R.id.MX_RootView);

        drawerLayout = (DrawerLayout) super.findViewById(R.id.drawer);
        drawerLayout.setFocusableInTouchMode(false);

        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // The tab strip is hidden; tabs change only through setCurrentTabByTag, called from drawer
        // selections and bus events.
        tabWidget.setVisibility(View.GONE);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);
        tabHost.setup(this, super.getSupportFragmentManager(), R.id.realtabcontent);

        // The conversation id is read once and removed from the intent, so later reads of this
        // intent no longer see it; it is handed to the timeline tab, possibly as null.
        String conversationId = getIntent().getStringExtra("@mainactivity_conversation_id@");
        if (conversationId != null) {
            getIntent().removeExtra("@mainactivity_conversation_id@");
        }

        Bundle args = new Bundle();
        args.putString("@mainactivity_conversation_id@", conversationId);
        // These tab tags are the strings that onItemSelected and processEvent pass to
        // setCurrentTabByTag, so renaming a tag means changing it in every one of those places.
        tabHost.addTab(tabHost.newTabSpec("Timeline").setIndicator("Timeline"),
                TimelineFragment.class, args);

        tabHost.addTab(tabHost.newTabSpec("BinderShelf").setIndicator("BinderShelf"),
                BinderListFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("BusinessLibrary").setIndicator("BusinessLibrary"),
                BusinessLibraryFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("Meet").setIndicator("Meet"),
                MeetListFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("Todo").setIndicator("Todo"),
                TodoFragment.class, null);
        slidingPanel = (BaseSlidingFragment) super
                .findFragmentById(R.id.left_sliding_panel);
        if (slidingPanel != null) {
            slidingPanel.setListener(this);
        }

        // Paired with the unregisterReceiver call in onDestroy, which runs without a guard.
        LocalBroadcastManager.getInstance(this).registerReceiver(userStateReceiver,
                UserStateBroadcasts.createIntentFilter());

        if (savedInstanceState == null && super.isInviteEnabled()) {
            ActivityUtils.startStackActivityWithFragmentName(this, MXStackActivity.class, UpdateDialogFragment.class.getName(), null);
        }

        // Launch intents are dispatched only on a fresh start, so a recreated activity does not
        // act on the same intent twice; onNewIntent covers intents delivered later.
        if (savedInstanceState == null) {
            OpenInHelper.handleViewIntent(this, getIntent());

            NotificationHandler.processIntent(this, getIntent());

            BelrazoSchemeFilter.dispatchIfBelrazoScheme(this, getIntent());
        }

        Log.d(TAG, "onCreate() done");

    }

    // returns whether the user is logged in; otherwise leaves for the landing page
    private boolean ensureLoggedIn() {
        boolean isLoggedIn = ApplicationDelegate.isLoggedIn();
        if (!isLoggedIn) {
            goToLandingPage();

            super.finish();
        }
        return isLoggedIn;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each call toggles the start drawer; returning false means no options menu is shown.
        if (drawerLayout != null) {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();

        // A pending exit is cleared on return, so one back press before leaving and one after
        // resuming do not count as a double press.
        exitPending = false;

        handlePendingRefresh();

        Log.d(TAG, "onResume done");
    }

    boolean exitPending;
    private Handler handler = new Handler();

    private boolean isDrawerOpen() {
        return drawerLayout != null
                && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // With the drawer closed, back opens it. With it open, when ActivityUtils.isEnabled() is
        // true and no meeting is running, two presses within 2000 ms shut down the SDK and end the
        // process; in every other case back is handled normally.
        if (isDrawerOpen()) {
            if (ActivityUtils.isEnabled() && !MeetManager.isMeetInProgress()) {
                if (exitPending) {
                    super.onBackPressed();
                    // exit
                    ApplicationDelegate.getSdk().shutdown(getApplicationContext());
                    // Ending the process after the SDK shutdown stops the app entirely rather than
                    // leaving it cached.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    exitPending = true;
                    ActivityUtils.showToastResId(this,
                            R.string.Please_click_BACK_again_to_exit);
                    // ExitPendingResetter clears the flag after 2000 ms, which closes the window
                    // for the second press.
                    handler.postDelayed(new ExitPendingResetter(this), 2000);
                }
            } else {
                super.onBackPressed();
            }
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void handlePendingRefresh() {
        // Runs on each resume: if the profile model is still marked as refreshing, the group
        // status change is announced and the mark is cleared, so it fires only once.
        if (UserProfileModel.getInstance().isRefreshing()) {
            ApplicationDelegate.getInstance().onGroupStatusChanged();
            UserProfileModel.getInstance().setRefreshing(false);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = null;
        // Dialog id 1 is the logout confirmation: confirming calls showSignOutProgress and
        // cancelling only dismisses it.
        if (id == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.Are_you_sure_you_want_to_Logout);
            builder.setPositiveButton(R.string.Logout, new LogoutConfirmListener(this));
            builder.setNegativeButton(R.string.Cancel, new CancelDialogListener(this));
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id, bundle);
        }
        return dialog;
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // A signed-out user is sent to the landing page and this activity finishes before any
        // handler sees the intent.
        if (!ensureLoggedIn()) {
            return;
        }
        super.onNewIntent(newIntent);

        OpenInHelper.handleViewIntent(this, newIntent);

        NotificationHandler.processIntent(this, newIntent);

        BelrazoSchemeFilter.dispatchIfBelrazoScheme(this, newIntent);

    }

    /**
     * Called by UserStateReceiver; coming online needs no action here.
     */
    final void onUserOnline() {
    }

    /**
     * Losing the user state sends the user to the signed-out screen.
     */
    final void onUserOffline() {
        goToLandingPage();
    }

    private void goToLandingPage() {
        super.removeMainActivity();

        Intent signedOutIntent = new Intent(this, SignedOutActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the back stack so the user cannot
        // navigate back into signed-in screens.
        signedOutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        signedOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        signedOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(signedOutIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onPause() {

        super.removeMainActivity();

        // Model cleanup is skipped when the activity only pauses behind another screen, and runs
        // only when it is finishing.
        if (super.isFinishing()) {
            MeetListViewModel.getInstance().cleanup();
            XeAgentViewModel.getInstance().cleanup();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiverRegistered) {
            SharedInstances.getSharedInstance().unregister(this);
            receiverRegistered = false;

            BroadcastSender service = (BroadcastSender) ActivityUtils.getSystemServiceOf(
                    ApplicationDelegate.getContext(), "com.belrazo.binder.service.PushNotificationService");
            if (service != null) {
                service.notifyStopped(ApplicationDelegate.getContext());
            }
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(userStateReceiver);

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private BroadcastReceiver userStateReceiver = new UserStateReceiver(this);

    private void openContacts() {
        ActivityUtils.startStackActivityWithFragmentName(this, MXStackActivity.class, PeopleListFragment.class.getName(), null);
    }

    @Override
    public void onItemSelected(int pos) {
        switch (pos) {
            case 1:
                tabHost.setCurrentTabByTag("Timeline");
                break;
            case 2:
                // Todo
                tabHost.setCurrentTabByTag("Todo");
                break;
            case 3:
                tabHost.setCurrentTabByTag("BinderShelf");
                break;
            case 4:
                // Meet
                tabHost.setCurrentTabByTag("Meet");
                break;
            case 5:
                // Setting
                ActivityUtils.startStackActivity(this, SettingsActivity.class);
                break;
            case 6:
                openContacts();
                break;
            case 7:
                tabHost.setCurrentTabByTag("BusinessLibrary");
                break;
            default:
                break;
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add-binder view is handled; it opens AddBinderFragment with an empty bundle.
        switch (v.getId()) {
            case R.id.iv_add_binder:
                ActivityUtils.startStackActivityWithFragmentName(this, MXStackActivity.class, AddBinderFragment.class.getName(), new Bundle());
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    // /////////////////////////////////////////////////////////////////////
    // SharedInstance events
    @Subscribe
    public void onBoardListViewModelEvent(PageMessage msg) {
        // Codes 0 and 1 end the copy started by event 202 with a toast. Code 11 opens a board, and
        // codes 17 and 18 act only when their operation id is the create-binder one.
        switch (msg.getCode()) {
            case 0:
                ActivityUtils.showCenteredToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Copy_Done));
                ProgressHud.dismiss();
                break;
            case 1:
                ActivityUtils.showCenteredToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Copy_Failed));
                ProgressHud.dismiss();
                break;
            case 11:
                BoardItem board = (BoardItem) msg.getData();
                // A null or trial board leaves the HUD showing and is not opened.
                if (board != null && !board.isTrialBoard()) {
                    ProgressHud.dismiss();
                    MXConversationActivity.openBinderNoCall(this, board);
                }
                break;
            case 17:
                BoardItem boardItem = (BoardItem) msg.getData();
                // For create-binder, the contacts are attached, the creation is recorded, the
                // board is opened and the model is cleaned up, in that order; messages for other
                // operations are ignored.
                if ("com.belrazo.binder.createBinder".equals(msg.getOperationId())) {
                    // create binder here.
                    CreateBinderModel.getInstance().createBinderWithContacts(boardItem);
                    CreateBinderModel.getInstance().onBinderCreated(boardItem);
                    ProgressHud.dismiss();

                    MXConversationActivity.openBinderNoCall(this, boardItem);

                    CreateBinderModel.getInstance().cleanup();
                }
                break;
            case 18:
                if ("com.belrazo.binder.createBinder".equals(msg.getOperationId())) {
                    ProgressHud.dismiss();
                    CreateBinderModel.getInstance().cleanup();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onUserProfileEvent(ShareMessage msg) {
        // Both codes only end the progress HUD; any other code is ignored.
        switch (msg.getCode()) {
            case 1:
                ProgressHud.dismiss();
                break;
            case 2:
                ProgressHud.dismiss();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onUserContactEvent(SelectMessage msg) {
        switch (msg.getCode()) {
            case 20:
                // A result titled invite_contacts leaves the HUD up and does not open the board;
                // any other title opens it.
                if (!"invite_contacts".equals(msg.getTitle())) {
                    ProgressHud.dismiss();
                    BoardItem item = (BoardItem) msg.getData();
                    MXConversationActivity.openBinderNoCall(this, item);
                }
                break;
            case 21:
                ProgressHud.dismiss();
                break;
        }
    }

    @Subscribe
    public void processEvent(Event event) {
        int code = event.getCode();
        switch (code) {
            case 107:
                ProgressHud.show(this, null);
                // A retryable result code reports the failure at once. Otherwise the HUD stays up
                // until a later handler, such as PageMessage case 17 or 18, dismisses it.
                int result = CreateBinderModel.getInstance().createBinder((CreateBinderModel.BinderCallback) null);
                if (ErrorCodeUtil.isRetryableErrorCode(result)) {
                    ProgressHud.dismiss();
                    ActivityUtils.showLongToastResId(this, R.string.Created_binder_failed);
                }
                break;
            case 104:
                showSignOutProgress();
                break;
            case 202:
                // The Copying HUD stays up until PageMessage code 0 or 1 arrives.
                ProgressHud.show(this, ApplicationDelegate.getString(R.string.Copying));
                break;
            case 159: {
                String boardId = (String) event.getExtra();
                MXConversationActivity.openChatById(this, boardId);
                break;
            }
            case 188: {
                String boardId = (String) event.getExtra();
                MXConversationActivity.openBinderById(this, boardId);
                break;
            }
            case 197: {
                String boardId = (String) event.getExtra();
                MXConversationActivity.openBinderTodo(this, boardId);
                break;
            }
            case 158:
                tabHost.setCurrentTabByTag("Timeline");
                break;
            case 163:
                handleSignUpInfo(event);
                break;
            case 168:
                openDrawer();
                break;
            case 199:
                showLeaveBinderAlert(event);
                break;
            case 200:
                showEndChatAlert(event);
                break;
            case 201: {
                // Acts on the board that showLeaveBinderAlert or showEndChatAlert stored. The
                // selection is cleared even when no controller is available, so a repeated 201
                // then does nothing.
                BoardItem board = BoardSelection.getInstance().getBoard();
                if (board != null) {
                    AbstractResourceStore controller = LibraryManager.getInstance()
                            .getController();
                    if (controller != null) {
                        controller.deleteEntry(board);
                    }

                    BoardSelection.getInstance().setBoard(null);
                }
            }
            break;
        }
    }

    private void showEndChatAlert(Event event) {
        BoardItem board = (BoardItem) event.getExtra();
        if (board != null) {
            BoardSelection.getInstance().setBoard(board);
            // Owners are asked to end the chat for all members and others to leave it; both alerts
            // carry event code 201.
            if (board.isOwner()) {
                String msg = ApplicationDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
                super.showAlertAction(0, msg, R.string.Delete, 201, null);
            } else {
                String msg = ApplicationDelegate.getString(R.string.Do_you_want_to_leave_chat);
                super.showAlertAction(0, msg, R.string.Leave, 201, null);
            }
        }
    }

    private void showLeaveBinderAlert(Event event) {
        BoardItem board = (BoardItem) event.getExtra();
        if (board != null) {
            // The board is stored before the alert is shown, so the 201 handler can find it.
            BoardSelection.getInstance().setBoard(board);
            int resId = R.string.Do_you_want_to_leave;
            int rbtnTitle = R.string.Leave;
            if (board.isOwner()) {
                resId = R.string.Do_you_want_to_delete_permanently;
                rbtnTitle = R.string.Delete;
            }

            // The board name fills the string's format argument; owners get the delete wording and
            // the Delete button.
            String msg = getString(resId, board.getName());
            int evtId = 201;
            super.showAlertAction(0, msg, rbtnTitle, evtId, null);
        }
    }

    private void openDrawer() {
        // This only opens the drawer and never closes it, unlike onCreateOptionsMenu;
        // BinderListFragment's slide button reaches it through event 168.
        if (drawerLayout != null && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void handleSignUpInfo(Event event) {
        Bundle bundle = event.getBundle();
        // Email takes precedence: the Facebook id is used only when the email is empty, and with
        // neither one, no member is added.
        if (bundle != null) {
            String email = bundle.getString("email");
            String fbId = bundle.getString("facebookID");
            String firstName = bundle.getString("firstName");
            String lastName = bundle.getString("lastName");
            if (!TextUtils.isEmpty(email)) {
                UserContactModel.getInstance().addMember(email, firstName, lastName);
            } else if (!TextUtils.isEmpty(fbId)) {
                UserContactModel.getInstance().addMemberDirect(fbId, firstName, lastName);
            }
        }

    }

    protected void showSignOutProgress() {
        // Logs out and shows a non-cancellable progress HUD only when the logout returns 10001,
        // otherwise it does nothing.
        if (UserProfileModel.getInstance().logout() == 10001) {
            ProgressHud.show(this, getString(R.string.Sign_Out),
                    false);
        }

    }
}
