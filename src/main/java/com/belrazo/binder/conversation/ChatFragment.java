/*
 * Runs the chat view of a board: a list of feed items, a text or hold-to-talk input bar, and menus
 * that share, forward, download, delete or annotate what a feed holds. Board data comes from the
 * ConversationHost given to setModelDelegate. Changes arrive as Otto bus events in
 * onBoardViewEvent and onBelrazoEvent, which update the PagedFeedAdapter and redraw the list.
 * Voice notes are recorded into a comment feed and posted with their duration, while one
 * MediaPlayer plays one audio feed at a time and each feed keeps its PlaybackState as its tag.
 * Sharing takes two steps: a request for a link or resource URL is sent first, and the event that
 * returns it opens the share context menu on a hidden view. Recording and playback both lock
 * screen orientation, and most places that release the lock first check that the other is not
 * active.
 */
package com.belrazo.binder.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.chat.ChatAdapter;
import com.belrazo.binder.chat.ChatAdapter.ItemAction;
import com.belrazo.binder.chat.ChatAdapter.PlaybackState;
import com.belrazo.binder.chat.PagedFeedAdapter;
import com.belrazo.binder.chat.VoiceRecorder;
import com.belrazo.binder.contacts.InviteMembersFragment;
import com.belrazo.binder.copy.CopyToBinderFragment;
import com.belrazo.binder.copy.PageCopyBaseFragment;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.AddViewFragment;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.member.ContactListFragment;
import com.belrazo.binder.member.MXInviteActivity;
import com.belrazo.binder.member.ProfileFragment;
import com.belrazo.binder.board.AbstractSessionController;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.CreateMeetModel;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.board.BinderTypes.FeedEventType;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.loader.UriScheme;
import com.belrazo.binder.pageview.BasePageViewActivity;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.share.ShareMenu;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ClipboardUtils;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.util.MediaUtils;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.CheckableImageButton;
import com.belrazo.binder.widget.InputDialogFragment;
import com.belrazo.binder.widget.ProgressHud;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A specialized fragment that hosts chatting model
 *
 * @see {@link ConversationHost}
 */
public class ChatFragment extends BaseDialogHostFragment implements View.OnClickListener,
        View.OnFocusChangeListener,
        ChatAdapter.ChatListener {
    private final static String TAG = ChatFragment.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read back in setupInputField, so the add
     * panel and the text or voice toggle come back in the state the user left them.
     */
    private static final String KEY_TOOLBAR_STATE = "ToolbarState";
    private static final String KEY_VOICE_BUTTON_STATE = "VoiceButtonState";

    // context menu groups
    private static final int CATEGORY_FEED = 1;
    /**
     * Group ids that onContextItemSelected routes on: CATEGORY_FEED goes to handleFeedMenu,
     * CATEGORY_SHARE to handleShareMenu and CATEGORY_OPERATIONS to onFeedContextItem.
     */
    private static final int CATEGORY_SHARE = 4;
    private static final int CATEGORY_OPERATIONS = 6;

    // feed action flags, also used as context menu item ids
    private static final int ACTION_SHARE = 1;
    /**
     * Each action flag is a distinct power of two, so getFeedActionFlags can OR them into one int
     * and addContextMenuItems can test each with a bitwise AND. The same value is the menu item id
     * that onFeedContextItem switches on. For example ACTION_FORWARD | ACTION_DOWNLOAD is 2 + 512
     * = 514.
     */
    private static final int ACTION_FORWARD = 2;
    private static final int ACTION_DELETE = 4;
    private static final int ACTION_ANNOTATE = 8;
    private static final int ACTION_COMMENT = 16;
    private static final int ACTION_NOTE = 32;
    private static final int ACTION_TODO = 128;
    private static final int ACTION_DOWNLOAD = 512;
    private static final int ACTION_EDIT = 1024;

    /**
     * Request code for the invite screen started from handleShareMenu; onActivityResult acts only
     * on a result carrying this code.
     */
    private static final int REQUEST_INVITE_MEMBERS = 101;
    /**
     * Ids handed to the dialogs opened by deleteFeedFile and addTodoFromFeed; onBelrazoEvent has a
     * case for each id, and that case handles the dialog's answer.
     */
    private static final int ID_DELETE_FEED_FILE = 156;
    private static final int ID_INPUT_TODO = 193;

    /**
     * Menu for the feed that showFeedMenu opened most recently; the page action methods set it
     * back to null after they act.
     */
    private PageActionMenu pageActionMenu;

    /**
     * Created in onCreate, bound to chatListView in attachAdapter, then released and set to null
     * in onDestroy.
     */
    PagedFeedAdapter chatAdapter;

    ConversationHost modelDelegate;

    View chatControlLayout;

    private ProgressBar loadingProgress;

    boolean isRecordButtonPressed;
    /**
     * Becomes true on event 61 in onBoardViewEvent. While it is false, event 54 adds the footer
     * loading bar.
     */
    private boolean feedsUpToDate;

    SwipeRefreshLayout refreshLayout;

    /**
     * Hidden view registered for a context menu. The share options appear when its menu is shown,
     * once a link or URL has arrived.
     */
    private View dummyContextView;
    /**
     * A share uses at most one of these two values: publicLink for pages (event 1) and shareUrl
     * for a resource (event 110). Each handler clears the other value.
     */
    private String publicLink;
    private String shareUrl;
    /**
     * Share state filled by prepareShare or shareFeedResource, and read later by handleShareMenu
     * when the user picks an option.
     */
    private FeedItem shareFeed;
    private BoardResource shareResource;
    private List<PageAssets> sharePages;

    private ShareMenu shareHelper;

    /**
     * Holds the id of the most recent download under the key download_id.
     */
    SharedPreferences prefs;
    /**
     * Assigned in startDownload; checkDownloadStatus reads it, so a download must have started
     * first in this instance.
     */
    DownloadManager downloadManager;

    /* chat control */
    Button sendButton;

    /**
     * Toggle for the add panel. setupAddButton disables it, and event 54 in onBoardViewEvent
     * enables it again once the feeds have loaded.
     */
    CheckableImageButton addButton;

    /**
     * Checked means the text input is shown; unchecked means the hold-to-talk button is shown (see
     * updateInputSwitcher).
     */
    CheckableImageButton voiceToggleButton;

    /**
     * Stays null when InviteManager supplies its own listener for the add button.
     * toggleButtonsPanel and closeAddPanel then do nothing.
     */
    private LinearLayout buttonsLayout;

    EditText inputEditText;

    private ViewSwitcher viewSwitcher;

    private AddViewFragment buttonsFragment;

    ListView chatListView;

    /**
     * Button for Hold-to-Talk
     */
    private Button holdTalkButton;

    // records
    FeedItem recordingFeed;
    /**
     * recordingFeed is the comment feed created in startRecording, kept until event 9 reports an
     * update for it. isRecording is true only from a started recording until finishRecording or
     * cancelRecording runs.
     */
    boolean isRecording;

    /**
     * One bar, built from the application context, that showFooterLoading and hideFooterLoading
     * add to and remove from the list footer.
     */
    private ProgressBar footerLoadingBar = new ProgressBar(ApplicationDelegate.getContext());

    // voice chat
    private static final int TEXT_STATE = 0;
    /**
     * Child indexes of viewSwitcher that updateInputSwitcher selects: TEXT_STATE when the toggle
     * is checked, VOICE_STATE when it is not.
     */
    private static final int VOICE_STATE = 1;

    // chat input options
    private static final int CHAT_OPTION_TODO = 0;
    /**
     * Possible values of chatOption, also used as item ids in showChatPopupMenu. They decide what
     * sendInput creates and which hint updateInputHint shows.
     */
    private static final int CHAT_OPTION_SILENT_MESSAGE = 1;
    private static final int CHAT_OPTION_MESSAGE = 2;

    /**
     * Restored from the bundle key chat_option in onCreate, and reset to CHAT_OPTION_MESSAGE after
     * each send.
     */
    int chatOption = CHAT_OPTION_MESSAGE;

    // playback
    float recordingSeconds = 0f;
    /**
     * A single player shared by all audio feeds. onDestroy releases it and sets it to null, and
     * togglePlayback builds a new one when it finds null.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The feed whose audio is playing or is waiting for its file to download; code compares it by
     * reference.
     */
    FeedItem playingFeed = null;
    /**
     * The last progress views passed to updateAudioPlayback.
     */
    ProgressBar feedProgressBar = null;
    TextView feedProgressText = null;

    /**
     * Selects which BasePageViewActivity entry point openPage calls.
     */
    private enum PageOpenMode {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
    }

    /**
     * The last list that loadAllFeeds read from the session.
     */
    private List<FeedItem> feedList = null;

    /**
     * prepareShare sets this from isNonImageFile. Together with shareIsResource it decides which
     * extra items onCreateContextMenu adds and which path the Email item takes in handleShareMenu.
     */
    private boolean shareIsGroup = false;

    private boolean shareIsResource = false;

    /** Set while this chat waits for the link it asked for: the pages tab asks for links of its own. */
    private boolean waitingPublicLink;

    /**
     * The feed waiting for delete confirmation. deleteFeedFile sets it, and the
     * ID_DELETE_FEED_FILE case in onBelrazoEvent clears it. Because it is static, every instance
     * of this fragment shares it.
     */
    private static FeedItem pendingDeleteFeed = null;

    /**
     * The page that addTodoItem attaches to the new to-do. addTodoFromFeed sets it before the
     * title dialog returns.
     */
    private PageAssets pendingTodoPage = null;

    /**
     * Registered in onResume and unregistered in onPause, so download completion broadcasts are
     * received only while the fragment is resumed.
     */
    private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

    /**
     * Receives messages 0 and 1 from updateAudioPlayback, and the deferred refresh that event 9
     * posts in onBoardViewEvent.
     */
    Handler handler = new ChatHandler(this);

    View.OnCreateContextMenuListener contextMenuListener = new ChatContextMenuListener(this);

    /**
     * Should be called before onActivityCreated and onViewCreated run. Both read modelDelegate and
     * skip their board work while it is null.
     */
    public void setModelDelegate(ConversationHost presenter) {
        this.modelDelegate = presenter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // addButton and voiceToggleButton are assigned in onViewCreated, so this method needs the
        // view to have been created.
        outState.putBoolean(KEY_TOOLBAR_STATE, addButton.isChecked());
        outState.putBoolean(KEY_VOICE_BUTTON_STATE, voiceToggleButton.isChecked());
        outState.putInt("chat_option", chatOption);
        super.onSaveInstanceState(outState);
    }

    /**
     * Taps the add button rather than hiding the panel directly, so the panel closes through the
     * same listener a user tap runs. Returns true only when the panel was visible, which tells the
     * caller that something was closed.
     */
    public boolean closeAddPanel() {
        boolean consumed = false;
        if (buttonsLayout != null && buttonsLayout.getVisibility() == View.VISIBLE
                && addButton != null) {
            addButton.performClick();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The adapter is built here, not in onCreateView, so it lives through view recreation;
        // attachAdapter binds it to each new list view.
        chatAdapter = new PagedFeedAdapter(ApplicationDelegate.getContext());
        chatAdapter.setListener(this);

        // Registers for bus events, which delivers onBoardViewEvent and onBelrazoEvent. It must be
        // matched by the unregister call in onDestroy.
        SharedInstances.getSharedInstance().register(this);

        shareHelper = ShareMenu.create();
        prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());

        feedsUpToDate = false;

        // Only chatOption is restored here. The button states are restored in setupInputField,
        // once their views exist.
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt("chat_option", CHAT_OPTION_MESSAGE);
        } else {
            chatOption = CHAT_OPTION_MESSAGE;
        }
        Log.d(TAG, "onCreate done");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity first becomes available here, and the share helper needs it along with the
        // board session for its actions.
        shareHelper.setActivity(getActivity());
        if (modelDelegate != null) {
            shareHelper.setBoardModel(modelDelegate.getBoardSession());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any audio, which also releases its orientation lock, before the fragment leaves
        // the screen. The receiver registered in onResume is unregistered here so the two calls
        // stay paired.
        stopPlayback();
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens for DownloadManager completion broadcasts while the fragment is resumed.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        getActivity().registerReceiver(downloadReceiver, filter);

        Log.d(TAG, "onResume");
    }

    /**
     * Rebuilds the whole list from the feeds the session currently holds.
     */
    private void reloadFeeds() {
        loadAllFeeds(false);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus first, so no event reaches the fields released below.
        SharedInstances.getSharedInstance().unregister(this);

        if (chatAdapter != null) {
            // Releases the adapter's views and its listener reference back to this fragment before
            // the adapter is discarded.
            ViewRecycler.releaseViews(chatAdapter);
            chatAdapter.clearListener();
            chatAdapter = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // rootView is a field inherited from the base dialog host fragment.
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds a menu only for the hidden share view; the list's own listener, installed in
        // attachAdapter, builds the row menus. The item ids must match handleShareMenu: 5 is the
        // public link, 1 copy, 2 save to album and 3 email. Resource and group shares get Save to
        // Album and Email; other shares get only Save to Album.
        if (v == dummyContextView) {
            menu.setHeaderTitle(R.string.Share_Options);
            menu.addSubMenu(CATEGORY_SHARE, 5, 0, R.string.Public_Link);
            menu.addSubMenu(CATEGORY_SHARE, 1, 0, R.string.Copy);
            if (shareIsResource) {
                menu.add(CATEGORY_SHARE, 2, 0, ApplicationDelegate
                        .getString(R.string.Save_to_Album));
                menu.add(CATEGORY_SHARE, 3, 0,
                        ApplicationDelegate.getString(R.string.Email));
            } else if (shareIsGroup) {
                menu.add(CATEGORY_SHARE, 2, 0, ApplicationDelegate
                        .getString(R.string.Save_to_Album));
                menu.add(CATEGORY_SHARE, 3, 0,
                        ApplicationDelegate.getString(R.string.Email));
            } else {
                menu.add(CATEGORY_SHARE, 2, 0, ApplicationDelegate
                        .getString(R.string.Save_to_Album));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registerForContextMenu call made in onViewCreated.
        if (dummyContextView != null) {
            super.unregisterForContextMenu(dummyContextView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. The list and adapter are bound before reloadFeeds fills the adapter,
        // and the buttons fragment and input field are set up before updateInputHint styles the
        // input.
        chatControlLayout = view.findViewById(R.id.layout_chat_control);
        chatListView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        chatListView.setOnScrollListener(new ScrollStateListener(this));
        chatListView.setDivider(null);

        bindChatAdapter();
        initEmptyHook();

        // add fragment for buttons
        setupButtonsFragment(savedInstanceState);

        setupInputField(view, savedInstanceState);

        // A new view starts with no recording feed and no playing feed.
        isRecording = false;
        recordingFeed = null;
        playingFeed = null;

        holdTalkButton = (Button) view.findViewById(R.id.btn_hold_talk);
        holdTalkButton.setOnTouchListener(new RecordTouchListener(this));

        reloadFeeds();

        dummyContextView = view.findViewById(R.id.MX_DummyView);
        // Registered so that calling showContextMenu on this view runs onCreateContextMenu with
        // the share options.
        super.registerForContextMenu(dummyContextView);

        loadingProgress = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        // The spinner is shown while the board is not loaded yet and stays until the "all feeds
        // loaded" or "up to date" event hides it.
        if (modelDelegate != null && !modelDelegate.isBoardLoaded()) {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        CheckBox showChatBox = (CheckBox) view.findViewById(R.id.show_chat);
        showChatBox.setVisibility(View.GONE);
        showChatBox.setOnClickListener(new ChatModeClickListener(this, showChatBox));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new ChatRefreshListener(this));
        refreshLayout.setColorScheme(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);

        sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new SendClickListener(this));
        ((ImageButton) view.findViewById(R.id.btn_chat_dropdown)).setOnClickListener(new PopupMenuClickListener(this));

        updateInputHint();
    }

    /**
     * Item ids are CHAT_OPTION values. In to-do mode the first item leads back to a normal
     * message; in other modes a To-Do item is offered when branding allows it. The last item
     * depends on push state: with push off it is a normal message, with push on a silent one. For
     * example, CHAT_OPTION_MESSAGE with push on and to-dos shown gives To-Do (id 0) and silent
     * message (id 1).
     */
    void showChatPopupMenu(View anchor) {
        if (modelDelegate != null) {
            BoardBase2 presenter = modelDelegate.getBoardSession();
            PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
            popupMenu.setOnMenuItemClickListener(new ChatOptionMenuListener(this));
            // the first option depends on the current chat option
            if (chatOption == CHAT_OPTION_TODO) {
                popupMenu.getMenu().add(0, CHAT_OPTION_MESSAGE, 0,
                        R.string.Send_a_message);
            } else {
                if (BrandingConfig.getInstance().showTodo()) {
                    popupMenu.getMenu().add(0, CHAT_OPTION_TODO, 0,
                            R.string.Add_a_To_Do_item);
                }
            }
            if (presenter != null) {
                popupMenu.getMenu().add(0,
                        presenter.isPushOff() ? CHAT_OPTION_MESSAGE : CHAT_OPTION_SILENT_MESSAGE,
                        0,
                        presenter.isPushOff() ? R.string.Send_a_message : R.string.Send_a_silent_message);
            }
            popupMenu.show();
        }
    }

    /**
     * Stops recording and keeps the file, unlocks orientation unless audio is playing, then hands
     * off to uploadRecording.
     */
    final void finishRecording() {
        // Passing false keeps the recorded file, so uploadRecording can still read it from
        // getFilePath.
        VoiceRecorder.getInstance().stopRecording(false);
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            UiUtils.lockOrientation(false, getActivity());
        }
        isRecording = false;
        recordingSeconds = 0f;

        VoiceRecorder.getInstance().stopRecording(false);
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            UiUtils.lockOrientation(false, getActivity());
        }
        recordingSeconds = 0f;
        // recordingFeed is still set at this point, and uploadRecording needs it to post the feed.
        uploadRecording();
    }

    /**
     * Stops recording and deletes the file. Orientation is unlocked only if no audio is still
     * playing, because playback holds its own lock.
     */
    final void cancelRecording() {
        // Passing true discards the recorded file.
        VoiceRecorder.getInstance().stopRecording(true);
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            UiUtils.lockOrientation(false, getActivity());
        }
        isRecording = false;
        recordingSeconds = 0f;

        // recordingFeed is dropped so that a later feed update is not mistaken for this
        // recording's upload by event 9 in onBoardViewEvent.
        if (recordingFeed != null) {
            recordingFeed.deselect();
            recordingFeed = null;
        }
    }

    /**
     * Runs these steps in order: create a file, build a comment feed for its path, mark the feed
     * RECORDING so its row shows, then stop any playback and lock orientation before the recorder
     * starts. stopPlayback runs before the lock because stopPlayback releases the orientation lock
     * itself.
     */
    final void startRecording() {
        if (modelDelegate == null) {
            Log.e(TAG, "ConversationModelDelegate not be implemented");
            return;
        }

        VoiceRecorder.getInstance().createFile();

        String recordPath = VoiceRecorder.getInstance().getFilePath();
        if (recordPath == null) {
            Log.e(TAG, "getRecordAbsPath is null");
            return;
        }

        // The session builds the feed that is posted when recording finishes. If the session
        // returns null, recording does not start and isRecording stays false.
        recordingFeed = modelDelegate.getBoardSession().createComment(recordPath);
        setFeedState(recordingFeed, PlaybackState.RECORDING);
        chatAdapter.notifyDataSetChanged();

        if (recordingFeed == null) {
            return;
        }

        isRecording = true;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopPlayback();
        }

        UiUtils.lockOrientation(true, getActivity());
        VoiceRecorder.getInstance().startRecording();
    }

    /**
     * Restores both toggle states from the bundle. On a fresh start the text input shows and the
     * add panel is closed.
     */
    private void setupInputField(View view, Bundle savedInstanceState) {
        inputEditText = (EditText) view.findViewById(R.id.et_input);
        inputEditText.addTextChangedListener(new InputTextWatcher(this));
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnLongClickListener(new InputLongClickListener(this));

        if (savedInstanceState != null) {
            setupVoiceToggle(view, savedInstanceState.getBoolean(KEY_VOICE_BUTTON_STATE));
            setupAddButton(view, savedInstanceState.getBoolean(KEY_TOOLBAR_STATE));
        } else {
            setupVoiceToggle(view, true);
            setupAddButton(view, false);
        }
    }

    /**
     * On a fresh start the buttons fragment is added. On a restore the child fragment manager has
     * already recreated it, so it is looked up by container id instead of being added a second
     * time. The listener is set in both cases. The parent fragment must implement
     * AddViewFragment.OnItemSelectListener, or the cast throws ClassCastException.
     */
    private void setupButtonsFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            buttonsFragment = new AddViewFragment();
            buttonsFragment.setOnItemSelectListener((AddViewFragment.OnItemSelectListener) getParentFragment());
            FragmentUtil.addFragment(getChildFragmentManager(),
                    buttonsFragment, null, R.id.layout_chat_buttons);
        } else {
            buttonsFragment = (AddViewFragment) FragmentUtil.findFragment(
                    getChildFragmentManager(),
                    R.id.layout_chat_buttons);
            if (buttonsFragment != null) {
                buttonsFragment.setOnItemSelectListener((AddViewFragment.OnItemSelectListener) getParentFragment());
            }
        }
    }

    private void initEmptyHook() {
    }

    /**
     * Reads the duration from the file with MediaMetadataRetriever, in milliseconds, then posts
     * recordingFeed titled with the Audio string. A blank duration value posts 0. Any error while
     * reading returns without posting and leaves recordingFeed set. The finally block closes the
     * stream and releases the retriever on every path.
     */
    private void uploadRecording() {
        if (modelDelegate == null) {
            Log.e(TAG, "ConversationModelDelegate not be implemented");
            return;
        }

        String filePath = VoiceRecorder.getInstance().getFilePath();
        if (TextUtils.isEmpty(filePath) || recordingFeed == null || getActivity() == null) {
            return;
        }

        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            retriever.setDataSource(inputStream.getFD());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!StringUtils2.isBlank(value)) {
                duration = Long.parseLong(value);
            }
        } catch (Throwable e) {
            Log.e(TAG, "uploadRecording()", e);
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }

            }
            try {
                retriever.release();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }

        modelDelegate.getBoardSession().postFeedItem(recordingFeed,
                getActivity().getString(R.string.Audio), duration);
    }

    /**
     * The button starts disabled, and event 54 in onBoardViewEvent enables it. When InviteManager
     * supplies a listener, that listener takes the place of the panel: buttonsLayout stays null,
     * the request source is set to CHAT (the value event 166 in onBelrazoEvent expects under
     * REQUEST_FROM), and the button starts unchecked.
     */
    private void setupAddButton(View view, boolean checked) {
        addButton = (CheckableImageButton) view.findViewById(R.id.iv_addbutton);
        addButton.setEnabled(false);
        addButton.setChecked(checked);
        addButton.setVisibility(BrandingConfig.getInstance().showAddFile() ?
                View.VISIBLE : View.GONE);

        View.OnClickListener listener = InviteManager.getInstance().getMoreClickListener();
        if (listener == null) {
            listener = new ToolbarClickListener(this);
            buttonsLayout = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
            // Applies the restored checked state, so a panel that was open before a restore opens
            // again.
            toggleButtonsPanel();
        } else {
            InviteManager.getInstance().setRequestFrom("CHAT");
            addButton.setChecked(false);
        }

        addButton.setOnClickListener(listener);
    }

    /**
     * Shows or hides the panel to match the add button's checked state. It reads that state, so
     * callers must set the state first. The keyboard is hidden in both cases. Opening the panel
     * also focuses the input and posts bus event 167.
     */
    final void toggleButtonsPanel() {
        if (buttonsLayout != null && addButton != null) {
            ActivityUtils.hideKeyboard(inputEditText.getContext(), inputEditText);
            if (addButton.isChecked()) {
                inputEditText.requestFocus();
                SharedInstances.getSharedInstance().post(new Event(167));
                buttonsLayout.setVisibility(View.VISIBLE);
            } else {
                buttonsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * updateInputSwitcher runs right after setChecked, so the shown child matches the restored
     * state before the listener is attached.
     */
    private void setupVoiceToggle(View view, boolean checked) {
        voiceToggleButton = (CheckableImageButton) view.findViewById(R.id.iv_textorvoice);
        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.vs_viewSwitcher);

        voiceToggleButton.setChecked(checked);
        updateInputSwitcher();

        if (voiceToggleButton != null) {
            voiceToggleButton.setOnClickListener(new ToolbarActionListener(this));
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }
    }

    /**
     * Checked shows the text input. Unchecked shows hold-to-talk and hides the keyboard, because
     * the text field is no longer on screen.
     */
    final void updateInputSwitcher() {
        if (voiceToggleButton != null && viewSwitcher != null) {
            if (voiceToggleButton.isChecked()) {
                viewSwitcher.setDisplayedChild(TEXT_STATE);
            } else {
                ActivityUtils.hideKeyboard(getActivity(), inputEditText);
                viewSwitcher.setDisplayedChild(VOICE_STATE);
            }
        }
    }

    /**
     * Binding needs an attached activity; without one, the list is left without an adapter.
     */
    private void bindChatAdapter() {
        if (null != getActivity()) {
            attachAdapter();
        } else {
            Log.d("MXChatFragment", "mBoardViewModel is null");
        }
    }

    /**
     * Delivered by the Otto bus registered in onCreate. Each case reacts to one message code, and
     * several of them only log.
     */
    @com.squareup.otto.Subscribe
    public void onBoardViewEvent(DataMessage msg) {
        switch (msg.getCode()) {
            case 1: {
                // Ignores links this chat did not ask for; only prepareShare sets
                // waitingPublicLink.
                if (!waitingPublicLink) {
                    break;
                }
                waitingPublicLink = false;
                String url = (String) msg.getData();
                ProgressHud.dismissAndRestoreOrientation();
                if (TextUtils.isEmpty(url)) {
                    super.showAlert(getString(R.string.Public_share_link_is_not_ready_yet_please_try_later));
                } else {
                    // publicLink replaces shareUrl so the share items act on the page link.
                    // Showing the hidden view's context menu then opens the options.
                    publicLink = url;
                    shareUrl = null;

                    if (dummyContextView != null) {
                        dummyContextView.showContextMenu();
                    }
                }
                break;
            }
            case 2:
                // Ends the wait and dismisses the progress HUD that prepareShare showed.
                waitingPublicLink = false;
                ProgressHud.dismissAndRestoreOrientation();
                break;
            case 8: {
                FeedItem newItem = (FeedItem) msg.getData();
                if (chatAdapter != null && newItem != null) {
                    Log.d(TAG, "Action_onBoardFeedCreated, " + newItem.toString());
                    // The item is added to the adapter only when containsEvent returns false for it.
                    if (!chatAdapter.containsEvent(newItem)) {
                        chatAdapter.addItem(ConversationItems.toChatItem(newItem));
                        chatAdapter.notifyDataSetChanged();
                    }
                }

                break;
            }
            case 9: {
                Log.d(TAG, "Action_onBoardFeedUpdated");
                FeedItem feedItem = (FeedItem) msg.getData();
                // An update for recordingFeed means the recording was posted. Its row goes back to
                // NORMAL and the field is cleared so the next recording starts fresh. The refresh
                // is posted so it runs after this handler returns.
                if (feedItem != null && feedItem == recordingFeed) {
                    setFeedState(recordingFeed, PlaybackState.NORMAL);
                    recordingFeed = null;

                    if (handler != null) {
                        handler.post(new DeferredRefreshRunnable(this));
                    }
                }
                chatAdapter.notifyDataSetChanged();
                break;
            }
            case 10: {
                Log.d(TAG, "Action_onFeedResourceReady");
                FeedItem feedThatReady = (FeedItem) msg.getData();

                // When a feed's file is missing, togglePlayback marks it DOWNLOAD and keeps it as
                // playingFeed. When that file is reported ready here, playback starts. Any other
                // feed that becomes ready just goes back to NORMAL.
                if (isCurrentPlaying(feedThatReady)) {
                    PageItem item = feedThatReady.getCommentItem();
                    if (item != null) {
                        String commentPath = item.loadLocalComment(feedThatReady);
                        playAudioFile(feedThatReady, commentPath);
                    }
                } else {
                    setFeedState(feedThatReady, PlaybackState.NORMAL);
                }

                break;
            }
            case 11:
                Log.d("BoardViewEvent", "Action_onResourceFeedDownloadProgress");
                break;
            case 12:
                Log.d("BoardViewEvent", "Action_onBoardCommentCreate");
                break;
            case 16:
                chatAdapter.notifyDataSetChanged();
                break;
            case 17:
                chatAdapter.notifyDataSetChanged();
                break;
            case 18: {
                // The data holds the feed, the page count and the pages done, in that order.
                Object[] convertArgs = (Object[]) msg.getData();
                FeedItem convertingFeed = (FeedItem) convertArgs[0];

                if (null == convertingFeed) {
                    Log.e("#####ConvertProgress", "Feed is null");
                    break;
                }

                int totalCount = (Integer) convertArgs[1];
                int doneCount = (Integer) convertArgs[2];

                if (totalCount > 0) {
                    // Maps convert progress into the upper band above about 66. The cast makes the
                    // division floating point, and the totalCount > 0 guard keeps it from dividing
                    // by zero. For example, doneCount 2 and totalCount 4 give 2/4 = 0.5, then
                    // 0.5/3 ≈ 0.167, plus 0.66 ≈ 0.827, which is about 82.7%.
                    double progress = ((float) doneCount / totalCount / 3 + 0.66) * 100;

                    // Caps the value at 100, because doneCount can exceed totalCount and push the
                    // result past 100.
                    if (progress >= 100) {
                        progress = 100;
                    }

                    // Keeps the larger of the old and new progress, so a late or smaller report
                    // never moves the bar backward.
                    convertingFeed.setProgress(progress > convertingFeed.getProgress() ? progress : convertingFeed
                            .getProgress());

                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }

                break;
            }
            case 48:
                Log.d("BoardViewEvent", "Action_boardPageCreated");
                break;
            case 49:
                chatAdapter.notifyDataSetChanged();
                Log.d("BoardViewEvent", "Action_boardPageUpdated");
                break;
            case 50: {
                FeedItem deletedFeed = (FeedItem) msg.getData();
                chatAdapter.removeEvent(deletedFeed);
                chatAdapter.notifyDataSetChanged();
                break;
            }
            case 51:
                chatAdapter.notifyDataSetChanged();
                break;
            case 52:
                chatAdapter.notifyDataSetChanged();
                break;
            case 53:
                refreshIfBoardCreate();
                break;
            case 54:
                Log.d("BoardViewEvent", "Action_onAllFeedsLoaded");
                // The payload is read as a Boolean. The list is rebuilt, the add button is enabled
                // and the spinner hidden. The footer bar stays until event 61 removes it.
                loadAllFeeds(((Boolean) msg.payload).booleanValue());
                addButton.setEnabled(true);
                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.GONE);
                }

                if (!feedsUpToDate) {
                    showFooterLoading();
                }

                break;
            case 59:
                Log.d("BoardViewEvent", "Action_onBoardUpToDate");
                break;
            case 61:
                Log.d("BoardViewEvent", "Action_onBoardUpToDate");
                // Marks the feeds as current, so a later event 54 no longer adds the footer bar.
                feedsUpToDate = true;
                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.GONE);
                }

                hideFooterLoading();
                break;
            case 100:
                Log.d("BoardViewEvent", "Action_onBoardResourceUploadFailedWithFeed");
                break;
            case 101: {
                Object[] uploadArgs = (Object[]) msg.getData();
                FeedItem feed = (FeedItem) uploadArgs[0];
                if (null != feed) {
                    // Upload progress is treated as a fraction from 0 to 1. Media files map it to
                    // about 33 to 66, which leaves the band above for the convert step of event
                    // 18. Other files map it to 50 to 100. For example, 0.5 gives (0.5/3 + 0.33) *
                    // 100 ≈ 49.7 for media and (0.5 + 0.25) * 100 = 75 for other files.
                    double progress = (Double) uploadArgs[1];
                    if (MediaUtils.isMediaExtension(MediaUtils.extensionOf(feed.getFirstPageTitle()))) {
                        progress = (progress / 3 + 0.33) * 100;

                        if (progress >= 66) {
                            progress = 66;
                        }
                    } else {
                        progress = (0.5 + progress / 2) * 100;

                        if (progress >= 100) {
                            progress = 100;
                        }
                    }

                    feed.setProgress(progress > feed.getProgress() ? progress : feed.getProgress());
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 102:
                Log.d("BoardViewEvent", "Action_onBoardResourcesUploadPathReadyWithFeed");
                break;
            case 103:
                Log.d("BoardViewEvent", "Action_onMediaCommentPublicViewUrlRequestSuccess");
                break;
            case 104:
                Log.d("BoardViewEvent", "Action_onMediaCommentPublicViewUrlRequestFailed");
                break;
            case 105:
                Log.d("BoardViewEvent", "Action_onPagePublicViewUrlRequestSuccess");
                break;
            case 106:
                Log.d("BoardViewEvent", "Action_onPagePublicViewUrlRequestFailed");
                break;
            case 107: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.Failed));
                builder.setMessage(getActivity().getString(R.string.Failed_to_convert_uploaded_file_to_pages));
                builder.setPositiveButton(getActivity().getString(R.string.OK), null);
                builder.show();
                break;
            }
            case 110: {
                // Unlike event 1, this case does not check waitingPublicLink. On success the
                // resource, its pages for that revision and its URL become the share state,
                // publicLink is cleared, and the share menu opens.
                BoardResource resource = (BoardResource) msg.getPayload();
                String resourceUrl = (String) msg.getData();
                ProgressHud.dismissAndRestoreOrientation();
                if (TextUtils.isEmpty(resourceUrl)) {
                    super.showAlert(getString(R.string.Public_share_link_is_not_ready_yet_please_try_later));
                } else {
                    shareResource = resource;
                    sharePages = resolvePages(shareFeed, resource);
                    shareUrl = resourceUrl;
                    publicLink = null;

                    if (dummyContextView != null) {
                        dummyContextView.showContextMenu();
                    }
                }
                break;
            }
            case 111:
                ProgressHud.dismissAndRestoreOrientation();
                break;
            default:
                break;
        }
    }

    /**
     * Redraws only when the first visible row is a board-create feed. The index check guards
     * against INVALID_POSITION and against a position past the end of the adapter.
     */
    private void refreshIfBoardCreate() {
        if (chatListView != null && chatAdapter != null) {
            int firstIndex = chatListView.getFirstVisiblePosition();
            if (firstIndex != ListView.INVALID_POSITION && firstIndex < chatAdapter.getCount()) {
                com.belrazo.binder.chat.FeedItem visibleItem = chatAdapter.getItem(firstIndex);
                if (visibleItem != null
                        && visibleItem.getFeedType() == FeedEventType.FEED_BOARD_CREATE) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // /////////////////////////////////////////////
    // All binder feeds
    // ////////////////////////////////////////////

    private void loadAllFeeds(boolean onlyRefresh) {
        Log.d(TAG, "getAllFeeds");

        // Reads the full feed list from the session and replaces the adapter's items with chat
        // items built from it. Nothing is merged, so items the session no longer returns disappear
        // from the list.
        if (modelDelegate == null || modelDelegate.getBoardSession() == null) {
            Log.e(TAG, "ConversationModelDelegate not be implemented");
            return;
        }

        BoardBase2 presenter = modelDelegate.getBoardSession();
        int prevSize = feedList != null ? feedList.size() : 0;
        feedList = presenter.getFeedItems();

        chatAdapter.clearItems();
        chatAdapter.replaceItems(ConversationItems.toChatItems(feedList));
        chatAdapter.notifyDataSetChanged();
        chatListView.setHeaderDividersEnabled(false);

        int newSize = feedList.size();
        if (prevSize != newSize) {
        }

        if (modelDelegate.isBoardLoaded()) {
        }

        Log.d(TAG, "getAllFeeds  done");
    }

    /**
     * Adds the bar only when the list holds exactly one footer, so repeated calls never stack a
     * second bar.
     */
    private void showFooterLoading() {
        if (chatListView != null && chatListView.getFooterViewsCount() == 1) {
            chatListView.addFooterView(footerLoadingBar);
        }
    }

    /**
     * Mirrors showFooterLoading: the bar is removed only when more than one footer is present.
     */
    private void hideFooterLoading() {
        if (chatListView != null && chatListView.getFooterViewsCount() > 1) {
            chatListView.removeFooterView(footerLoadingBar);
        }
    }

    /**
     * Also installs contextMenuListener on the list, which builds the row menus whose picks reach
     * onContextItemSelected.
     */
    private void attachAdapter() {
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnCreateContextMenuListener(contextMenuListener);
    }

    /**
     * Builds a PageActionMenu from the same action flags the context menu uses, and passes the
     * chat item as extra data to ChatFeedActionListener.
     */
    private void showFeedMenu(com.belrazo.binder.chat.FeedItem feed, View anchor) {
        if (feed != null) {
            pageActionMenu = new PageActionMenu(anchor);
            pageActionMenu.addItems(getFeedActionFlags(feed));
            pageActionMenu.setExtraData(feed);
            pageActionMenu.setActionListener(new ChatFeedActionListener(this));
            pageActionMenu.show();
        }
    }

    /**
     * View type 4 downloads the resource under its own name. View type 5 downloads the page as
     * "<page name>.mp4". Other types leave the URL null, and startDownload then shows a failure
     * toast.
     */
    void downloadFeedResource(com.belrazo.binder.chat.FeedItem feed) {
        // name defaults to the empty string, so an unlisted view type reaches startDownload with a
        // null URL and an empty name.
        URI url = null;
        String name = "";

        switch (feed.getViewType()) {
            case 4:
                BoardResource resource = feed.getEvent().getLatestResourceItem();
                if (resource != null) {
                    url = resource.getWebUri();
                    name = resource.getName();
                }
                break;

            case 5:
                PageAssets page = feed.getEvent().getFirstPageItem();
                if (page != null) {
                    url = page.getPageUri();
                    name = page.getPageName() + ".mp4";
                }
                break;
            default:
                break;
        }

        startDownload(url, name);
    }

    /**
     * Saves into Downloads/Belrazo and stores the id under "download_id" so checkDownloadStatus can
     * query it. Only the most recent download is tracked.
     */
    private void startDownload(URI url, String name) {
        if (url == null) {
            ActivityUtils.showToast(getActivity(), getString(R.string.Download_failed_please_try_again, ""));
            return;
        }

        // The MIME type is looked up from the lowercased name, so the lookup ignores the case of
        // the file extension. The title shown in the notification is the file name.
        downloadManager = (DownloadManager) ApplicationDelegate.getContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.toString()));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + "/Belrazo",
                name);
        request.setTitle(name);
        request.setDescription(getString(R.string.belrazo_app_name));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setMimeType(MediaUtils.mimeTypeOf(name.toLowerCase()));
        long downloadId = downloadManager.enqueue(request);
        // commit writes the id at once and replaces any earlier id, so checkDownloadStatus only
        // ever sees the latest download.
        SharedPreferences.Editor e = prefs.edit();
        e.putLong("download_id", downloadId);
        e.commit();
        ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Downloading);
    }

    /**
     * Looks up the download stored under download_id (0 when none was saved) and logs its status.
     * A failed or paused download also logs its reason as the constant's name. It changes no state
     * and reads only the first row of the query result.
     */
    final void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(prefs.getLong("download_id", 0));
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            switch (status) {
                case DownloadManager.STATUS_FAILED:
                    String error_code = "";
                    switch (reason) {
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            error_code = "ERROR_CANNOT_RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            error_code = "ERROR_DEVICE_NOT_FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            error_code = "ERROR_FILE_ALREADY_EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            error_code = "ERROR_FILE_ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            error_code = "ERROR_HTTP_DATA_ERROR";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            error_code = "ERROR_INSUFFICIENT_SPACE";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            error_code = "ERROR_TOO_MANY_REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            error_code = "ERROR_UNHANDLED_HTTP_CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            error_code = "ERROR_UNKNOWN";
                            break;
                    }
                    Log.e(TAG, "download failed = " + error_code);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    String resume_code = "";
                    switch (reason) {
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            resume_code = "PAUSED_QUEUED_FOR_WIFI";
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                            resume_code = "PAUSED_UNKNOWN";
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            resume_code = "PAUSED_WAITING_FOR_NETWORK";
                            break;
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            resume_code = "PAUSED_WAITING_TO_RETRY";
                            break;
                    }
                    Log.e(TAG, "download paused = " + resume_code);
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.e(TAG, "download pending");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.e(TAG, "download running");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.e(TAG, "download successful");
                    break;
            }
        }
    }

    /**
     * Read-only boards allow only forward, plus download for view types 4 and 5. On editable
     * boards, type 4 gets share, forward, delete and download, plus note when the file is
     * convertible. Type 5 gets share, forward, delete, to-do and download; types 8 and 12 get the
     * same without download. actionFlags starts at -1, which has every bit set, so a view type
     * with no case passes every flag test in addContextMenuItems. Example: an editable type 5
     * gives 1 + 2 + 4 + 128 + 512 = 647.
     */
    int getFeedActionFlags(com.belrazo.binder.chat.FeedItem feed) {
        int actionFlags = -1;

        if (feed.isBoardReadOnly()) {
            switch (feed.getViewType()) {
                case 4:
                case 5:
                    actionFlags = ACTION_FORWARD | ACTION_DOWNLOAD;
                    break;

                case 8:
                case 12:
                    actionFlags = ACTION_FORWARD;
                    break;
            }
        } else {
            switch (feed.getViewType()) {
                case 4:
                    actionFlags = (feed.isConvertibleFile()) ? (ACTION_SHARE
                            | ACTION_FORWARD
                            | ACTION_DELETE
                            | ACTION_NOTE
                            | ACTION_DOWNLOAD) : (ACTION_SHARE
                            | ACTION_FORWARD
                            | ACTION_DELETE
                            | ACTION_DOWNLOAD);
                    break;

                case 5:
                    actionFlags = ACTION_SHARE | ACTION_FORWARD | ACTION_DELETE | ACTION_TODO | ACTION_DOWNLOAD;
                    break;

                case 8:
                case 12:
                    actionFlags = ACTION_SHARE | ACTION_FORWARD | ACTION_DELETE | ACTION_TODO;
                    break;
            }
        }

        return actionFlags;
    }

    @Override
    public void onItemAction(ItemAction action, com.belrazo.binder.chat.FeedItem data, View view, Object extra) {
        switch (action) {
            case AUDIO:
                togglePlayback(data.getEvent());
                break;

            case AVATAR:
                showUserProfile(data.getEvent(), view);
                break;

            case AVATAR_LONG:
                switchToTextAndMention(data, view);
                break;

            case VIDEO:
                openMediaResource(data.getEvent());
                break;

            case EXTRA:
                showFeedMenu(data, view);
                break;

            case PAGE:
                openPage(data.getEvent(), PageOpenMode.NORMAL_PAGE);
                break;

            case ANNOTATE:
                openPage(data.getEvent(), PageOpenMode.ANNOTATE_PAGE);
                break;

            case EDIT:
                openPage(data.getEvent(), PageOpenMode.EDIT_PAGE);
                break;

            case COMMENT:
                openPage(data.getEvent(), PageOpenMode.COMMENT_PAGE);
                break;

            case SHARE:
                prepareShare(data);
                break;

            case EMAIL_RESOURCE:
                openResourcePage(data.getEvent(), (Integer) extra);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareFeedResource(data.getEvent(), ((Integer) extra).intValue());
                break;
            case TODO:
                processExtraAction(extra);
                break;
            case NOTE:
                recordPage(data.getEvent());
                break;
            case CONTAINER_LONG:
            case TODO_LONG:
                // Long presses on containers and to-dos open the context menu for that view, which
                // the list's contextMenuListener builds.
                getActivity().openContextMenu(view);
                break;
            case BEGINNING_ADD_MEMBERS:
                if (modelDelegate != null) {
                    modelDelegate.refresh();
                }
                break;
            case BEGINNING_EDIT:
                if (modelDelegate != null && (extra instanceof String)) {
                    modelDelegate.setDescription((String) extra);
                }
                break;
            default:
                break;
        }
    }

    private void processExtraAction(Object extra) {
        if (extra != null && modelDelegate != null) {
            ResourceItem todo = (ResourceItem) extra;
            modelDelegate.openTodo(todo);
        }
    }

    /**
     * Resets the share state to a single resource taken from the feed's other pages, then sends a
     * request to the session. If the request cannot be sent, an alert asks for network access.
     * Otherwise a HUD shows, and events 110 and 111 in onBoardViewEvent dismiss it.
     */
    private void shareFeedResource(FeedItem data, int index) {
        List<BoardResource> resources = data.getOtherPageItems();
        if (resources != null) {
            sharePages = null;
            shareIsGroup = false;
            shareFeed = data;
            shareIsResource = true;
            BoardResource resource = getFeedResource(data, index);
            if (resource != null) {
                if (!BoardPagesFragment.isRequestSent(getPresenter().addResource(resource))) {
                    super.showAlert(getString(R.string.Network_connectivity_is_required_to_complete_the_task));
                } else {
                    ProgressHud.show(getActivity());
                }
            }
        }
    }

    /**
     * Returns null for a null feed, a negative index, or an index at or past the list size. For
     * example, index 2 in a list of 2 returns null.
     */
    private BoardResource getFeedResource(FeedItem feed, int index) {
        BoardResource resource = null;
        if (feed != null && index >= 0) {
            List<BoardResource> resources = feed.getOtherPageItems();
            if (index < resources.size()) {
                resource = resources.get(index);
            }
        }
        return resource;
    }

    /**
     * Never returns null: the list is empty when feed or resource is missing, and otherwise holds
     * the feed's pages for the resource's revision id.
     */
    private List<PageAssets> resolvePages(FeedItem feed, BoardResource resource) {
        List<PageAssets> pages = new ArrayList<>();
        if (feed != null && resource != null) {
            pages.addAll(feed.getPagesByRevision(resource.getResourceId()));
        }
        return pages;
    }

    /**
     * Opens the first page of the resource's revision, and only when the resource name has a media
     * extension; other resources are left alone.
     */
    private void openResourcePage(FeedItem feed, Integer index) {
        BoardResource resource = getFeedResource(feed, index);
        if (resource == null) {
            Log.e(TAG, "No resource");
        } else {

            String extension = MediaUtils.extensionOf(resource.getName());
            if (!TextUtils.isEmpty(extension) && MediaUtils.isMediaExtension(extension)) {
                List<PageAssets> pages = resolvePages(feed, resource);
                if (pages != null && !pages.isEmpty()) {
                    BasePageViewActivity.startPageView(getActivity(), feed.getBoard(), pages.get(0));
                }
            }
        }
    }

    /**
     * Tapping the feed that is playing stops it. Otherwise any other playing feed is stopped and
     * set back to NORMAL, then this feed plays if its comment item is available. When the local
     * file is missing, the feed is marked DOWNLOAD and kept as playingFeed, and event 10 in
     * onBoardViewEvent starts it once the file is ready. reset returns the player to its idle
     * state, which setDataSource in playAudioFile needs.
     */
    private void togglePlayback(FeedItem feed) {
        if (feed != null) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            if (isPlayingFeed(feed)) {
                mediaPlayer.reset();
                // Orientation stays locked while recording, because the recording holds the lock
                // too.
                if (!isRecording) {
                    UiUtils.lockOrientation(false, getActivity());
                }

                setFeedState(feed, PlaybackState.NORMAL);
                playingFeed = null;
                return;
            }

            if (isMediaPlaying()) {
                mediaPlayer.reset();
                if (!isRecording) {
                    UiUtils.lockOrientation(false, getActivity());
                }

                setFeedState(playingFeed, PlaybackState.NORMAL);
            }

            PageItem pageItem = feed.getCommentItem();

            if (pageItem != null && pageItem.isAvailable()) {
                playingFeed = feed;

                String commentPath = pageItem.loadLocalComment(feed);

                if (isMissingPath(commentPath)) {
                    setFeedState(feed, PlaybackState.DOWNLOAD);
                } else {
                    playAudioFile(feed, commentPath);
                }
            }
        }
    }

    /**
     * A page-create feed qualifies when any of its pages is a media page. A comment feed qualifies
     * when its comment is available and its local size is above zero. Other feed types never
     * qualify.
     */
    private boolean hasPlayableMedia(FeedItem feed) {
        if (feed == null) {
            return false;
        }

        FeedEventType type = feed.getFeedType();

        if (type == FeedEventType.FEED_PAGES_CREATE) {
            List<PageAssets> pages = feed.getPages();
            if (pages != null) {
                for (PageAssets page : pages) {
                    if (page != null && page.isMediaPage()) {
                        return true;
                    }
                }
            }
        } else if (type == FeedEventType.FEED_PAGES_COMMENT) {
            PageItem pageItem = feed.getComment();
            if (pageItem.isAvailable() && pageItem.getLocalSize() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first media page of a page-create feed, or null for any other feed type.
     */
    private PageAssets findMediaPage(FeedItem feed) {
        if (feed == null) {
            return null;
        }

        if (feed.getFeedType() == FeedEventType.FEED_PAGES_CREATE) {
            List<PageAssets> pages = feed.getPages();
            if (pages != null) {
                for (PageAssets page : pages) {
                    if (page != null && page.isMediaPage()) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Plays the first media page of a page-create feed through ActivityUtils. A vector URL is
     * treated as a local path and wrapped with the file scheme; when there is none, the display
     * URI is used. Video and note pages open as video, audio pages as audio, and other page types
     * open nothing. Audio playing in the chat stops first.
     */
    private void openMediaResource(FeedItem feed) {
        if (feed != null && hasPlayableMedia(feed)
                && feed.getFeedType() == FeedEventType.FEED_PAGES_CREATE) {
            PageAssets mediaPage = findMediaPage(feed);
            if (mediaPage != null) {
                String path = mediaPage.getVectorUrl();
                if (TextUtils.isEmpty(path)) {
                    URI uri = mediaPage.getDisplayUri();
                    if (uri != null) {
                        path = uri.toString();
                    }
                } else {
                    path = UriScheme.FILE.wrap(path);
                }

                if (!TextUtils.isEmpty(path)) {
                    stopPlayback();

                    PageType pageType = mediaPage.getPageType();
                    if (pageType == PageType.PAGE_TYPE_VIDEO ||
                            pageType == PageType.PAGE_TYPE_NOTE) {
                        ActivityUtils.playVideo(ApplicationDelegate.getContext(), path);
                    } else if (pageType == PageType.PAGE_TYPE_AUDIO) {
                        ActivityUtils.playAudio(ApplicationDelegate.getContext(), path);
                    }
                }
            }
        }
    }

    /**
     * Opens the feed's first page in the given mode. Nothing opens when the feed has no pages or
     * no board. Playback stops first, so audio does not go on behind the page view.
     */
    private void openPage(FeedItem feed, PageOpenMode pageOpenModel) {
        if (feed == null || feed.getPages() == null) {
            return;
        }

        PageAssets page = null;
        if (feed.getPages().size() > 0) {
            page = feed.getPages().get(0);
        }

        BoardItem board = feed.getBoard();

        if (modelDelegate != null) {
            List<PageAssets> pages = modelDelegate.getBoardSession().getPages();
            for (PageAssets p : pages) {
                if (p.isSamePage(page)) {
                    break;
                }
            }
        }

        if (page != null && board != null) {
            stopPlayback();

            switch (pageOpenModel) {
                case RECORDING_PAGE:
                    BasePageViewActivity.startRecording(getActivity(), board, page);
                    break;

                case NORMAL_PAGE:
                    BasePageViewActivity.startPageView(getActivity(), board, page);
                    break;

                case ANNOTATE_PAGE:
                    BasePageViewActivity.startPageViewWithAnnotation(getActivity(), board, page,
                            false);
                    break;

                case COMMENT_PAGE:
                    BasePageViewActivity.startPageViewWithComment(getActivity(), board, page);
                    break;

                case EDIT_PAGE:
                    BasePageViewActivity.startWebDocEdit(getActivity(), board, page, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Compares feeds by reference and also needs the player to be playing, so a feed marked
     * DOWNLOAD does not count as playing yet.
     */
    private Boolean isPlayingFeed(FeedItem feed) {
        return (feed == playingFeed && mediaPlayer != null && mediaPlayer.isPlaying());
    }

    final Boolean isMediaPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    private Boolean isMissingPath(String commentPath) {
        return (commentPath == null) ? true : false;
    }

    /**
     * True for the feed held in playingFeed even while its file is still downloading; event 10 in
     * onBoardViewEvent depends on this.
     */
    private Boolean isCurrentPlaying(FeedItem feedThatReady) {
        return (playingFeed == null) ? false : (feedThatReady == playingFeed);
    }

    /**
     * Stores the state as the feed's tag, which updateAudioPlayback reads back. A null feed only
     * redraws the list.
     */
    void setFeedState(FeedItem feedItem, PlaybackState state) {
        if (feedItem != null) {
            feedItem.setTag(state);
        }

        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the file, hands its descriptor to the player, prepares synchronously and starts
     * playback. Orientation is locked only when not recording, because a recording already holds
     * the lock. Any failure clears playingFeed and sets the feed back to NORMAL; an empty path
     * shows a Failed toast instead. The finally block closes the stream once the player has the
     * descriptor.
     */
    private void playAudioFile(final FeedItem feedItem, String path) {
        if (TextUtils.isEmpty(path)) {
            ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Failed);
        } else {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(path);
                mediaPlayer.setDataSource(stream.getFD());
                mediaPlayer.prepare();
                if (!isRecording) {
                    UiUtils.lockOrientation(true, getActivity());
                }
                mediaPlayer.start();
                setFeedState(feedItem, PlaybackState.PLAYING);
            } catch (FileNotFoundException fe) {
                Log.e(TAG, "", fe);
                playingFeed = null;
                setFeedState(feedItem, PlaybackState.NORMAL);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "", e);
                playingFeed = null;
                setFeedState(feedItem, PlaybackState.NORMAL);
            } catch (SecurityException se) {
                Log.e(TAG, "", se);
                playingFeed = null;
                setFeedState(feedItem, PlaybackState.NORMAL);
            } catch (IllegalStateException eise) {
                Log.e(TAG, "", eise);
                playingFeed = null;
                setFeedState(feedItem, PlaybackState.NORMAL);
            } catch (IOException ioe) {
                Log.e(TAG, "", ioe);
                playingFeed = null;
                setFeedState(feedItem, PlaybackState.NORMAL);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }
            // The completion listener is installed after the try block, whether or not playback
            // began.
            mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this, feedItem));
        }
    }

    /**
     * Asks the adapter for the item after feedItem and plays it only when both items share a
     * subject name, so consecutive audio from the same subject plays in sequence. Otherwise the
     * chain stops and orientation is unlocked, unless a recording is running.
     */
    final void playFeedAudio(FeedItem feedItem) {
        FeedItem audio = chatAdapter.nextItemAfter(feedItem);
        if (audio == null || feedItem == null ||
                !audio.getSubjectName().equals(feedItem.getSubjectName())) {
            if (!isRecording) {
                UiUtils.lockOrientation(false, getActivity());
            }
            return;
        } else {
            togglePlayback(audio);
        }
    }

    /**
     * Called by the adapter with a row's progress views. The progress bar's tag must hold the
     * FeedItem, and that feed's own tag gives its PlaybackState. A RECORDING feed sends message 0
     * to the handler; any other feed sends 1. A null text view leaves the stored views unchanged.
     */
    @Override
    public void updateAudioPlayback(ProgressBar progress, TextView text, boolean stopRefresh) {
        if (text != null) {
            feedProgressBar = progress;
            feedProgressText = text;
            // Check for recording feed
            FeedItem feedItem = (FeedItem) feedProgressBar.getTag();
            if (feedItem.getTag() == PlaybackState.RECORDING) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    // /////// ChatListener (end) //////

    @Override
    public BoardBase2 getPresenter() {
        // Returns null when no host has been set.
        return modelDelegate != null ? modelDelegate.getBoardSession() : null;
    }

    /**
     * Each page action opens the page in its own mode and then drops the action menu reference.
     */
    final void annotatePage(FeedItem feedItem) {
        if (feedItem != null) {
            openPage(feedItem, PageOpenMode.ANNOTATE_PAGE);
            pageActionMenu = null;
        }
    }

    final void editPage(FeedItem feedItem) {
        if (feedItem != null) {
            openPage(feedItem, PageOpenMode.EDIT_PAGE);
            pageActionMenu = null;
        }
    }

    final void commentPage(FeedItem feedItem) {
        if (feedItem != null) {
            openPage(feedItem, PageOpenMode.COMMENT_PAGE);
            pageActionMenu = null;
        }
    }

    final void recordPage(FeedItem feedItem) {
        if (feedItem != null) {
            openPage(feedItem, PageOpenMode.RECORDING_PAGE);
            pageActionMenu = null;
        }
    }

    /**
     * Clears the shared CreateMeetModel, loads it with the feed's board and pages, then opens the
     * invite members dialog. Playback stops first.
     */
    final void showPageShare(FeedItem feedItem) {
        if (feedItem == null) {
            return;
        }

        stopPlayback();

        CreateMeetModel.getInstance().cleanup();
        CreateMeetModel.getInstance().setMeet(feedItem.getBoard());
        CreateMeetModel.getInstance().addPendingItems(feedItem.getPages());

        InviteMembersFragment.show(getFragmentManager(), getActivity());
        pageActionMenu = null;
    }

    /**
     * First half of a page share: it records what is being shared, asks the session for a view
     * token for the pages, and waits. The link comes back in event 1 of onBoardViewEvent, which
     * opens the share menu; event 2 ends the wait. Non-image files count as a group share.
     */
    void prepareShare(com.belrazo.binder.chat.FeedItem feedItem) {
        if (feedItem == null || modelDelegate == null) {
            return;
        }

        BoardBase2 presenter = modelDelegate.getBoardSession();
        if (presenter == null) {
            return;
        }

        shareResource = null;
        shareIsGroup = feedItem.isNonImageFile();
        shareIsResource = false;
        shareFeed = feedItem.getEvent();
        sharePages = shareFeed.getPages();

        if (!BoardPagesFragment.isRequestSent(presenter.requestViewTokenForPages(sharePages))) {
            super.showAlert(getString(R.string.Network_connectivity_is_required_to_complete_the_task));
        } else {
            ProgressHud.show(getActivity());
            waitingPublicLink = true;
            pageActionMenu = null;
        }
    }

    /**
     * When the feed has pages, their uids go to the page copy screen. When it has none, the feed
     * is handed over through the static CopyToBinderFragment.sourceBoard field. Both screens get
     * the board id and copy=true.
     */
    final void copyFeedPages(FeedItem feedItem) {
        if (feedItem != null) {
            Bundle args = new Bundle();
            args.putBoolean("copy", true);
            args.putString("board", feedItem.getBoardId());

            ArrayList<String> pages = new ArrayList<String>();
            List<PageAssets> array = feedItem.getPages();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < feedItem.getPages().size(); i++) {
                    pages.add(array.get(i).getPageUid());
                }
                args.putStringArrayList("pages", pages);

                ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
                        PageCopyBaseFragment.class.getName(), args);
            } else {
                CopyToBinderFragment.sourceBoard = feedItem;
                ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
                        CopyToBinderFragment.class.getName(), args);
            }
        }
        pageActionMenu = null;
    }

    /**
     * Only asks for confirmation. The work happens when the ID_DELETE_FEED_FILE case of
     * onBelrazoEvent runs.
     */
    final void deleteFeedFile(FeedItem feedItem) {
        if (feedItem != null) {
            pendingDeleteFeed = feedItem;
            InputDialogFragment.showDialogWithDefaultCancel(getFragmentManager(), null, ID_DELETE_FEED_FILE,
                    getString(R.string.Delete_this_file), getString(R.string.Pages_related_with_this_file_also_will_be_deleted),
                    R.string.Delete);
        }
        pageActionMenu = null;
    }

    /**
     * Opens the to-do title input and stores the feed's first page for addTodoItem, which runs
     * from the ID_INPUT_TODO case of onBelrazoEvent.
     */
    final void addTodoFromFeed(FeedItem feedItem) {
        if (feedItem != null) {
            super.showInput(ApplicationDelegate.getString(R.string.Add_a_To_Do_item),
                    null, ID_INPUT_TODO, R.string.Completed, null);
            pendingTodoPage = feedItem.getFirstPageItem();
            pageActionMenu = null;
        }
    }

    /**
     * Acts only while audio plays. reset returns the player to idle for the next file.
     * startRecording calls this before it takes its own lock, so the unlock here does not undo a
     * recording's lock.
     */
    private void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();

            setFeedState(playingFeed, PlaybackState.NORMAL);
            playingFeed = null;

            UiUtils.lockOrientation(false, getActivity());
        }
    }

    /**
     * Adds one item per set flag, using the flag as the item id and a running order, so the menu
     * shows Note, Share, To-Do, Forward, Delete, Annotation, Edit, Comments and Download, in that
     * order, for the flags that are set. To-Do also needs branding to allow it. Example: flags 514
     * give Forward at order 0 and Download at order 1.
     */
    void addContextMenuItems(ContextMenu menu, int flags) {
        int order = 0;

        if ((flags & ACTION_NOTE) != 0) {
            menu.add(CATEGORY_OPERATIONS, ACTION_NOTE, order,
                    getString(R.string.Note));
            order++;
        }

        if ((flags & ACTION_SHARE) != 0) {
            menu.add(CATEGORY_OPERATIONS, ACTION_SHARE, order,
                    getString(R.string.Share));
            order++;
        }

        if ((flags & ACTION_TODO) != 0) {
            if (BrandingConfig.getInstance().showTodo()) {
                menu.add(CATEGORY_OPERATIONS, ACTION_TODO, order,
                        getString(R.string.Add_a_To_Do));
                order++;
            }
        }

        if ((flags & ACTION_FORWARD) != 0) {
            menu.add(CATEGORY_OPERATIONS, ACTION_FORWARD, order,
                    getString(R.string.Forward));
            order++;
        }

        if ((flags & ACTION_DELETE) != 0) {
            menu.add(CATEGORY_OPERATIONS, ACTION_DELETE, order,
                    getString(R.string.Delete));
            order++;
        }

        if ((flags & ACTION_ANNOTATE) != 0) {
            menu.add(CATEGORY_OPERATIONS, ACTION_ANNOTATE, order,
                    getString(R.string.Annotation));
            order++;
        }

        if ((flags & ACTION_EDIT) != 0) {
            menu.add(CATEGORY_OPERATIONS, ACTION_EDIT, order,
                    getString(R.string.Edit));
            order++;
        }

        if ((flags & ACTION_COMMENT) != 0) {
            menu.add(CATEGORY_OPERATIONS, ACTION_COMMENT, order,
                    getString(R.string.Comments));
            order++;
        }

        if ((flags & ACTION_DOWNLOAD) != 0) {
            menu.add(CATEGORY_OPERATIONS, ACTION_DOWNLOAD, order,
                    getString(R.string.Download));
            order++;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int category = item.getGroupId();
        if (category == CATEGORY_FEED) {
            handleFeedMenu(item);
        } else if (category == CATEGORY_SHARE) {
            handleShareMenu(item);
        } else if (category == CATEGORY_OPERATIONS) {
            onFeedContextItem(item);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The menu info is cast to AdapterContextMenuInfo, so this handles menus opened on list rows,
     * and the row's chat item is found by its position. Share and download take the chat item; the
     * other actions take the board feed from getEvent.
     */
    private void onFeedContextItem(MenuItem item) {
        int id = item.getItemId();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        com.belrazo.binder.chat.FeedItem feedItem = (com.belrazo.binder.chat.FeedItem) chatListView.getItemAtPosition(info.position);

        if (feedItem == null) {
            return;
        }

        switch (id) {
            case ACTION_SHARE:
                prepareShare(feedItem);
                break;

            case ACTION_FORWARD:
                copyFeedPages(feedItem.getEvent());
                break;

            case ACTION_DELETE:
                deleteFeedFile(feedItem.getEvent());
                break;

            case ACTION_ANNOTATE:
                annotatePage(feedItem.getEvent());
                break;

            case ACTION_COMMENT:
                commentPage(feedItem.getEvent());
                break;

            case ACTION_NOTE:
                recordPage(feedItem.getEvent());
                break;

            case ACTION_TODO:
                addTodoFromFeed(feedItem.getEvent());
                break;

            case ACTION_DOWNLOAD:
                downloadFeedResource(feedItem);
                break;

            case ACTION_EDIT:
                editPage(feedItem.getEvent());
                break;
        }

    }

    /**
     * The ids match the items added in onCreateContextMenu. Copy and public link use shareUrl for
     * a resource share and publicLink for any other share. Email takes the group or the resource
     * path and does nothing for other shares. Id 4 gives the pages to the helper and opens the
     * invite screen, whose result returns in onActivityResult.
     */
    private void handleShareMenu(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (shareHelper != null) {
                    shareHelper.copyLinkToClipboard(shareIsResource ? shareUrl : publicLink);
                }
                break;
            case 2:
                if (shareHelper != null) {
                    shareHelper.saveToAlbum(sharePages);
                }
                break;
            case 3:
                if (shareHelper != null) {
                    if (shareIsGroup) {
                        shareHelper.shareFeedItem(shareFeed, publicLink);
                    } else if (shareIsResource) {
                        shareHelper.setResource(shareResource);
                        shareHelper.shareResource(shareResource, shareUrl);
                    }
                }
                break;
            case 4:
                if (modelDelegate != null) {
                    if (shareHelper != null) {
                        shareHelper.setPages(sharePages);
                    }
                    Bundle args = new Bundle();
                    args.putInt("invite_type", 9);
                    ActivityUtils.startFragmentForResult(getActivity(), super.getParentFragment(),
                            REQUEST_INVITE_MEMBERS,
                            MXInviteActivity.class, null, args);
                }
                break;
            case 5:
                if (shareHelper != null) {
                    ShareMenu.shareText(shareIsResource ? shareUrl : publicLink);
                } else {
                    ActivityUtils.shareText(getActivity(), "", shareIsResource ? shareUrl : publicLink);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the recipients from the data extra to the share helper.
        if (data != null && requestCode == REQUEST_INVITE_MEMBERS && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra("data");
            if (shareHelper != null) {
                shareHelper.shareToRecipients(results);
            }
        }
    }

    /**
     * Dispatches on the item id, then on the item order within that id, so the code that builds
     * these items must use the same id and order pairs. The row's feed is found through the menu
     * info's position.
     */
    private void handleFeedMenu(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        FeedItem feed = ((com.belrazo.binder.chat.FeedItem) chatListView.getItemAtPosition(info.position)).getEvent();

        switch (item.getItemId()) {
            case 0:
                switch (item.getOrder()) {
                    case 0:
                        ClipboardUtils.copyText(getActivity(), feed.getCommentItem().getTitle());
                        break;
                    case 1:
                        // This slot is shared: its title decides whether the feed is deselected or
                        // its author is mentioned.
                        if (item.getTitle().equals(getString(R.string.Delete))) {
                            feed.deselect();
                        } else {
                            mentionUser(feed);
                        }
                        break;
                    case 2:
                        PageItem itemToForward = feed.getCommentItem();
                        if (itemToForward != null) {
                            Bundle args = new Bundle();
                            args.putString("sourceBoardId", feed.getBoardId());
                            args.putString("data", itemToForward.getTitle());
                            args.putString("invite_type", "CHAT");
                            ActivityUtils.startStackActivityWithFragmentName(getActivity(),
                                    MXStackActivity.class,
                                    ContactListFragment.class.getName(), args);
                        }
                        break;
                    case 3:
                        PageItem pageToTodo = feed.getCommentItem();
                        if (pageToTodo != null) {
                            String todoTitle = pageToTodo.getTitle();
                            if (!TextUtils.isEmpty(todoTitle)) {
                                modelDelegate.getBoardSession().createOfflineTodo(todoTitle, null);
                            }
                        }
                        break;
                }
                break;
            case 1:
                switch (item.getOrder()) {
                    case 0:
                        feed.deselect();
                        // Also stops the audio when this feed is the one playing.
                        if (feed == playingFeed) {
                            stopPlayback();
                        }
                        break;
                }
                break;
            case 2:
                ResourceItem resourceItem = feed.getTodoItem();
                if (resourceItem != null) {
                    String text = resourceItem.getName();
                    switch (item.getOrder()) {
                        case 0:
                            ClipboardUtils.copyText(getActivity(), text);
                            break;
                        case 1:
                            forwardTodo(resourceItem);
                            break;
                        case 2:
                            getPresenter().deleteTodo(resourceItem);
                            break;
                    }
                }
                break;
        }

    }

    /**
     * Replaces the input text with "@", the trimmed user name and one space, moves the cursor to
     * the end, and shows the keyboard after 200 ms through ShowKeyboardTask. A blank user name
     * leaves the input unchanged.
     */
    private void mentionUser(FeedItem feed) {
        if (inputEditText != null && feed != null && !TextUtils.isEmpty(feed.getUserName())) {
            String text = String.format("@%s ", feed.getUserName().trim());
            inputEditText.setText(text);
            Editable editable = inputEditText.getText();
            if (!TextUtils.isEmpty(editable)) {
                Selection.setSelection(editable, editable.length());
            }
            inputEditText.postDelayed(new ShowKeyboardTask(this), 200);
        }
    }

    public void forwardTodo(ResourceItem item) {
        if (modelDelegate != null) {
            modelDelegate.forwardTodo(item);
        }
    }

    /**
     * Uses the callback from InviteManager when one exists. Otherwise it stores the profile as the
     * selected item in UserContactModel and opens ProfileFragment.
     */
    private void showUserProfile(FeedItem feed, View v) {
        if (feed != null) {
            BoardUserProfile userProfile = feed.getOwner();
            if (userProfile != null) {
                UserProfileCallback profileCallback = InviteManager.getInstance()
                        .getUserProfileCallback();
                if (profileCallback != null && userProfile != null) {
                    profileCallback.openUserProfile(userProfile.getUserAlias(), null);
                } else {
                    UserContactModel.getInstance().setSelectedItem(userProfile);
                    ActivityUtils.startStackActivityWithFragmentClass(getActivity(),
                            MXStackActivity.class,
                            ProfileFragment.class, null);
                }
            }
        }
    }

    /**
     * Skips the mention for a selected feed but always switches to the text input. It sets the
     * switcher child directly rather than through updateInputSwitcher, so the keyboard is not
     * hidden.
     */
    private void switchToTextAndMention(com.belrazo.binder.chat.FeedItem feed, View v) {
        if (feed != null) {
            if (!feed.isSelected()) {
                mentionUser(feed.getEvent());
            }
            voiceToggleButton.setChecked(true);
            viewSwitcher.setDisplayedChild(0);
        }
    }

    public void refreshChat() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    public void stopAndHideKeyboard() {
        stopPlayback();

        if (inputEditText != null) {
            ActivityUtils.hideKeyboard(inputEditText.getContext(), inputEditText);
        }
    }

    /**
     * Second bus entry point, for app events that carry a Bundle and an extra object.
     */
    @com.squareup.otto.Subscribe
    public void onBelrazoEvent(Event event) {
        switch (event.getCode()) {
            case 154: {
                Bundle args = event.getBundle();
                if (args != null) {
                    BoardItem board = (BoardItem) event.getExtra();
                    // Handles only forwards started from chat, which carry invite_type CHAT as
                    // handleFeedMenu sets it. The forwarded text then becomes a new feed item in
                    // the picked board.
                    if (!args.getString("invite_type").equals("CHAT")) {
                        break;
                    }
                    final String feedId = args.getString("data");
                    if (!TextUtils.isEmpty(feedId) && board != null) {
                        if (modelDelegate == null) {
                            Log.e(TAG, "ConversationModelDelegate not be implemented");
                            return;
                        }
                        modelDelegate.getBoardSession().createFeedItem(feedId, null, 0, board);
                        ActivityUtils.showLongToastResId(getActivity(),
                                R.string.Forwarded_successfully);
                    }
                }
                break;
            }
            case ID_DELETE_FEED_FILE:
                // Handles the delete confirmation result. A feed with a first page title is
                // selected; one without a title is deselected. The pending feed is cleared in both
                // cases.
                if (pendingDeleteFeed != null) {
                    String title = pendingDeleteFeed.getFirstPageTitle();
                    if (title != null && title.length() > 0) {
                        pendingDeleteFeed.select();
                    } else {
                        pendingDeleteFeed.deselect();
                    }

                    pendingDeleteFeed = null;
                }
                break;
            case 160:
                // Closes the add panel. The button state is set first, because toggleButtonsPanel
                // reads it.
                if (addButton != null) {
                    addButton.setChecked(false);
                    toggleButtonsPanel();
                }
                break;
            case 166:
                // Takes only events whose REQUEST_FROM is CHAT, and sends each string in the extra
                // list through sendTextMessages.
                if ("CHAT".equals(event.getBundle().getString("REQUEST_FROM"))) {
                    List<String> contactsChatList = (List<String>) event.getExtra();
                    sendTextMessages(contactsChatList);
                }
                break;
            case ID_INPUT_TODO: {
                String todoText = event.getBundle().getString("textInput");
                if (!TextUtils.isEmpty(todoText)) {
                    addTodoItem(todoText);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Needs pendingTodoPage, which addTodoFromFeed sets. It creates the to-do, opens its view
     * controller and attaches the page. The success toast shows only when a controller was
     * returned.
     */
    private void addTodoItem(String title) {
        if (getPresenter() != null && pendingTodoPage != null) {
            ResourceItem todo = getPresenter().createOfflineTodo(title, null);
            if (todo != null) {
                AbstractSessionController controller = getPresenter().openTodoView(todo, null);
                if (controller != null) {
                    controller.indexOfPages(Arrays.asList(pendingTodoPage));
                    ActivityUtils.showLongToastResId(getActivity(), R.string.New_To_Do_added);
                }
            }
        }
    }

    /**
     * Tapping the input while the add panel is open hides the panel and unchecks the button, so
     * the button state matches the hidden panel.
     */
    @Override
    public void onClick(View v) {
        if (v == inputEditText && addButton.isChecked()) {
            buttonsLayout.setVisibility(View.GONE);
            addButton.setChecked(!addButton.isChecked());

        }
    }

    /**
     * Passes each entry to sendMessage as the message text, with a fresh random UUID as its item
     * id. Returns true whenever a host is set, even for an empty list, and false otherwise.
     */
    public boolean sendTextMessages(List<String> contactList) {
        boolean ret = false;
        if (modelDelegate != null) {
            BoardItem board = modelDelegate.getBoardSession().getBoardItem();
            for (int i = 0; i < contactList.size(); i++) {
                String userId = contactList.get(i);
                String uuid = UUID.randomUUID().toString();
                sendMessage(userId, uuid, board);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Creates nothing when the board is null.
     */
    private void sendMessage(final String message, final String todoItemId, BoardItem board) {
        if (board != null && modelDelegate != null) {
            modelDelegate.getBoardSession().createFeedItem(message, todoItemId, 0, board);
        }
    }

    final void clearInputFocus() {
        inputEditText.clearFocus();
        ActivityUtils.hideKeyboard(getActivity(), inputEditText);
    }

    /**
     * When the input gains focus, a task posted to the list scrolls it to the bottom on a later
     * pass of the UI thread's queue.
     */
    @Override
    public void onFocusChange(View v, boolean focus) {

        switch (v.getId()) {

            case R.id.et_input:
                if (focus) {
                    if (chatAdapter != null && chatListView != null) {
                        chatListView.post(new ScrollToBottomTask(this));
                    }
                }
                break;
        }
    }

    /**
     * Switches the adapter's filter and redraws; disableChatMode below sets the filter back to
     * NONE.
     */
    final void enableChatMode() {
        if (chatAdapter != null) {
            chatAdapter.setFilterMode(ChatAdapter.ChatFilter.CHAT);
            chatAdapter.notifyDataSetChanged();
        }
    }

    final void disableChatMode() {
        if (chatAdapter != null) {
            chatAdapter.setFilterMode(ChatAdapter.ChatFilter.NONE);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignores empty text. The chat option decides what is created: a to-do, or a page item for
     * both message kinds. setPushOff(false) is called after any send. The input is cleared and the
     * option reset to a normal message even when no session exists.
     */
    final void sendInput() {
        if (inputEditText != null) {
            String text = inputEditText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                UiUtils.hideKeyboard(ApplicationDelegate.getContext(), inputEditText);
                if (modelDelegate != null) {
                    BoardBase2 presenter = modelDelegate.getBoardSession();
                    if (presenter != null) {
                        switch (chatOption) {
                            case CHAT_OPTION_TODO:
                                modelDelegate.getBoardSession().createOfflineTodo(text, null);
                                break;
                            case CHAT_OPTION_SILENT_MESSAGE:
                            case CHAT_OPTION_MESSAGE:
                                if (Patterns.WEB_URL.matcher(text).matches()) {
                                    presenter.createPageItem(text, null, 0, null);
                                } else {
                                    presenter.createPageItem(text, null, 0, null);
                                }
                                break;
                        }

                        presenter.setPushOff(false);
                    }
                }
                // No matter success or not, clear input text.
                if (inputEditText != null) {
                    inputEditText.setText("");
                }
                chatOption = CHAT_OPTION_MESSAGE;
                updateInputHint();
            }
        }
    }

    /**
     * Each option sets its hint and a left indicator drawable; a plain message clears the
     * drawable.
     */
    final void updateInputHint() {
        switch (chatOption) {
            case CHAT_OPTION_TODO:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Add_a_To_Do_item_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(
                            ApplicationDelegate.getDrawable(R.drawable.chat_todo_indicator),
                            null, null, null);
                }
                break;

            case CHAT_OPTION_SILENT_MESSAGE:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_a_silent_message_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(
                            ApplicationDelegate.getDrawable(R.drawable.chat_silent_indicator),
                            null, null, null);
                }
                break;

            case CHAT_OPTION_MESSAGE:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_message);

                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null, null);
                }
                break;
        }

    }
}
