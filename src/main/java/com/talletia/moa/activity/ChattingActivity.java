/*
 * Runs one chat conversation screen. It reads the chat target and any shared content from the
 * launching Intent, loads stored messages into a list adapter page by page, and queues outgoing
 * text and media on two background sender threads. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, feeds incoming messages, send progress, failures and deletions
 * back into the adapter. The bottom input area switches between the soft keyboard, emoji pages, a
 * hold-to-talk recorder and an options grid, coordinated through panelOpen, waitingForKeyboard and
 * panelHeight. In b2c mode, numeric text can start an AsyncTask whose success replaces chatJid
 * with a returned address.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.adapter.BlockedListAdapter;
import com.talletia.moa.adapter.ChatOptionsAdapter;
import com.talletia.moa.adapter.MessageListAdapter.MessageListener;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.Bee2cGroupBean;
import com.talletia.moa.model.FileInfo;
import com.talletia.moa.model.MapPosition;
import com.talletia.moa.model.Model;
import com.talletia.moa.model.ShareStatue;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.task.ChatSendThread;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.FileUtil;
import com.talletia.moa.view.CLinearLayout;
import com.talletia.moa.view.CLinearLayout.KeyboardHeightListener;
import com.talletia.moa.view.ChatFaceView;
import com.talletia.moa.view.ChoiceDialog;
import com.talletia.moa.view.MyListView;
import com.talletia.moa.view.MyProgressBar;
import com.talletia.moa.view.RecorderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for several parts of its own UI. It handles recorder
 * dismissal (sending voice), emoji page changes and grid clicks, touches on the hold-to-talk icon,
 * resend requests from the message adapter, and keyboard height reports.
 */
@SuppressLint("NewApi")
public class ChattingActivity extends BaseActivity implements DialogInterface.OnDismissListener,
        ViewPager.OnPageChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener, MessageListener,
        KeyboardHeightListener {

    View chatLayout;
    /**
     * Used in onResume to mark the session read; other methods fetch the same helper through
     * ChatDatabaseHelper.getInstance instead.
     */
    private ChatDatabaseHelper messageStore;
    /**
     * Replaced with a fresh list on every loadNextPage call, so it holds only the most recently
     * queried page.
     */
    private List<Message> pageMessages;
    /**
     * Paging cursor: the index counts pages already shown and the view count is PAGE_SIZE;
     * loadNextPage multiplies the two to get how many messages are already loaded.
     */
    private Model pagingModel;
    LinearLayout bottomLayout;
    MyListView msgListView;
    BlockedListAdapter msgAdapter;
    private TextView nameText;
    EditText inputEdit;
    /**
     * Kept so onDestroy can cancel the initial message load if it is still running.
     */
    private FriendDataTask loadMessagesTask;
    /**
     * Number of messages fetched per page, both for the first load and for each pull-to-load-more.
     */
    private static final int PAGE_SIZE = 15;
    private ImageView indexImage;

    /**
     * Queue for image (3), voice (4), location (10) and file (12) messages; every other message
     * type goes to textSender. Both threads start in initData and are asked to stop in onDestroy.
     */
    ChatSendThread mediaSender;
    ChatSendThread textSender;
    private RecorderDialog recordDialog;
    /**
     * Read from the Intent in initData and used as the key for the saved input draft. After a
     * successful b2c connection it is replaced with the returned address, so later drafts and
     * sends use the new value.
     */
    String chatJid;
    private String chatName;
    String chatNumber;
    /**
     * Set during ACTION_MOVE when the finger slides far enough up, and read in onDismiss to decide
     * whether the recording is sent.
     */
    boolean cancelRecording;
    MOAConnection connection;
    boolean isB2c;
    /**
     * Stays false until Bee2cConnectTask succeeds. While false, non-numeric b2c text shows the
     * welcome tip instead of being forwarded, unless that tip is an empty string.
     */
    private boolean isBee2cConnected;
    /**
     * Raw list returned for the chosen b2c group; elements 0 to 5 are read by index in
     * Bee2cConnectTask.
     */
    private List<String> bee2cCustomerInfo;
    /**
     * handleChatOption option 2 refuses to open the call screen while this is blank.
     */
    String callTel = null;
    /**
     * Target file for the camera capture. It is written to and read from the saved instance state
     * so that the result for request 2 can still find the picture if the activity was recreated
     * while the camera was open.
     */
    Uri photoUri;
    /**
     * Index of the emoji page currently shown; onItemClick uses it to turn a grid position into an
     * index into BaseUtil.faceNames.
     */
    private int currentPage = 0;
    /**
     * Content shared into this chat from another screen. While it is non-null, onStop finishes the
     * chat unless another screen was started on purpose, and Back opens the main activity first.
     */
    private ShareStatue shareStatue;
    /**
     * Static, so it is shared across instances. It is set to true just before starting another
     * screen and reset in onResume or onStop, which lets onStop tell a deliberate launch from the
     * user leaving a share-launched chat.
     */
    public static boolean isLaunchingActivity = false;
    private ProgressDialog progressDialog;
    /**
     * Filled from the location screen result (request 5); sendMessage reads it when building a
     * type 10 message, so it must be set first.
     */
    private MapPosition mapPosition;
    /**
     * True until prepareInputPanel has run once; lets the first layout pass hide the panels
     * without waiting for the keyboard.
     */
    private boolean isFirstLayout = true;
    private boolean panelOpen;
    private boolean waitingForKeyboard; // 等待软盘盘打开Flag
    private int panelHeight; // 输入面板高度
    private boolean pendingHidePanels; // 打开软键盘前等待隐藏面板Flag
    private Button sendButton; // 发送按钮
    private Button optionsButton; // 选项按钮
    private Button redSendButton;
    private Button redCloseButton;
    private ChatFaceView faceView; // 表情面板
    private GridView chatViewGrid; // 扩展面板
    private ChatOptionsAdapter optionsAdapter;
    private RelativeLayout speakLayout;
    private LinearLayout faceLayout;
    private View sendOptionLayout;
    private View chatBackgroundView; // 聊天背景
    /**
     * Latest raw Y of the finger during hold-to-talk, compared with touchStartY to detect the
     * cancel gesture.
     */
    private int currentTouchY;
    Drawable chatBackground;
    private int touchStartY;
    RelativeLayout snapLayout;
    MyProgressBar chatProgressBar;
    ImageView snapImage;
    RelativeLayout loadProgressLayout;
    private boolean isIxinChat;
    private String audioFilePath;
    /**
     * 1 is the normal input bar, 2 is the alternate bar with the red buttons entered through
     * option 4; updateSendButtons and redbtn_close switch on it, and it is copied into each
     * outgoing message's auto-delete field.
     */
    int inputMode = 1;

    /**
     * Each action is tested in its own if-statement rather than an else-if chain, so the order of
     * the blocks only matters when one intent matches several of them.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String jid = intent.getStringExtra("jid");
            // -1 means the broadcast carried no message id, and then the failure status update is
            // skipped.
            int msgId = intent.getIntExtra("msg_id", -1);
            if ("com.talletia.moazte.MSG_SEND_FAILED".equals(action)) {
                if (msgId != -1) {
                    msgAdapter.updateStatus(msgId, 3);
                }
            }
            // The jid test is a substring check, so a bare address such as "a@x" also matches a
            // chatJid with a suffix such as "a@x/customersvc". Broadcasts for
            // BaseUtil.customerName pass whatever the current chat is.
            if (jid != null && chatJid.contains(jid) || BaseUtil.customerName.equals(jid)) {
                if (BroadcastActions.REFRESH_MESSAGES.equals(action)) {
                    // Clears the list and flags that the data must be reloaded; nothing is
                    // re-queried here.
                    needsRefresh = true;
                    msgAdapter.clearMessages();
                } else if (BroadcastActions.NEW_MESSAGE.equals(action)) {
                    Message msg = intent.getParcelableExtra("message");
                    msgAdapter.addMessage(msg);
                    // Selecting the position equal to the item count scrolls the list to its
                    // newest message.
                    msgListView.setSelection(msgAdapter.getCount());
                }
            }

            // Unlike NEW_MESSAGE, received messages are appended without any check that they
            // belong to this chat's jid.
            if (BroadcastActions.MESSAGE_RECEIVED.equals(action)) {
                Message msg = intent.getParcelableExtra("message");
                msgAdapter.addMessage(msg);
                msgListView.setSelection(msgAdapter.getCount());
            }
            if (BroadcastActions.BLOCK_SUCCESS.equals(action)) {
                msgAdapter.dismissProgress();
                Toast.makeText(context, getString(R.string.str_puls_block_success), Toast.LENGTH_SHORT).show();
            }
            if (BroadcastActions.ADD_FRIEND_FAILED.equals(action)) {
                msgAdapter.dismissProgress();
                Toast.makeText(context, getString(R.string.toast_add_friend_failure), Toast.LENGTH_SHORT).show();
            }
            if (BroadcastActions.ADD_FRIEND_BLOCKED.equals(action)) {
                msgAdapter.dismissProgress();
                Toast.makeText(context, getString(R.string.toast_had_add_friend_block), Toast.LENGTH_SHORT).show();
            }
            // 通知用户头像更新
            if (BroadcastActions.PUSER_HEADER_UPDATED.equals(action)) {
                boolean needrefresh = intent.getBooleanExtra("puser_header", false);
                if (needrefresh) {
                    msgAdapter.notifyDataSetChanged();
                }
            }
            if (BroadcastActions.PUSER_HEADER_UPDATED.equals(action)) {
                boolean needrefresh = intent.getBooleanExtra("puser_header", false);
                if (needrefresh) {
                    msgAdapter.notifyDataSetChanged();
                }
            }
            if (action.equals(BroadcastActions.CLOSE_CHAT)) {
                finish();
            }
            if (action.equals(BroadcastActions.SEND_PROGRESS)) {
                String progress = intent.getStringExtra("progress");
                int id = intent.getIntExtra("ID", -1);
                msgAdapter.updateProgress(id, progress);
                System.out.println("发送进度" + progress + "消息ID" + id);
            }
            // When the screen turns off, the keyboard is hidden and the send/options buttons are
            // brought back in line with the editor text.
            if (android.content.Intent.ACTION_SCREEN_OFF.equals(action)) {
                BaseUtil.hideSoftInput(context, inputEdit);
                updateSendButtons();
            }
            // The Message travels as the "ID" extra. The adapter row and the message's files are
            // removed only when the database delete reports success, so a failed delete leaves
            // everything in place.
            if (action.equals(BroadcastActions.DELETE_MESSAGE)) {
                Message m = intent.getParcelableExtra("ID");
                if (m != null) {
                    boolean deleted = ChatDatabaseHelper.getInstance(context).deleteMessageById(m.getId(),
                            m.getSessionType());
                    if (deleted) {
                        msgAdapter.deleteMessageById(m.getId());
                        FileUtil.deleteMessageFiles(m);
                    }
                }
            }
        }
    };

    /**
     * The order matters. photoUri is restored before anything can use it; readIntentExtras must
     * run before initData reads the share state; initViews must run before initData because
     * initData writes into nameText and inputEdit; and receivers are registered last, once
     * msgAdapter exists for onReceive to use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.view_chatting);

        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // The starting panel height is 9/20 of the screen height, for example 1920 * 9 / 20 = 864
        // px, until onKeyboardChanged reports the real keyboard height.
        panelHeight = screenHeight * 9 / 20;

        readIntentExtras();
        initViews();
        initData();
        registerReceivers();
    }

    // 初始化界面
    private void initViews() {
        // The default background is set at once; loadChatBackground then starts the background and
        // avatar load asynchronously.
        chatLayout = findViewById(R.id.ll_chat);
        chatLayout.setBackgroundResource(MOAApp.getMOAContext().getChatBg());// 设置默认背景
        loadChatBackground(); // 加载聊天背景和头像
        chatBackgroundView = chatLayout;

        snapLayout = (RelativeLayout) findViewById(R.id.ll_snap);
        chatProgressBar = (MyProgressBar) findViewById(R.id.chatprogressbar);
        loadProgressLayout = (RelativeLayout) findViewById(R.id.loadProgress);
        snapImage = (ImageView) findViewById(R.id.snapimage);
        indexImage = (ImageView) findViewById(R.id.iv_index);

        // The same dialog instance is handed to BlockedListAdapter, which dismisses it when
        // BLOCK_SUCCESS or an add-friend failure arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_title_remove));
        progressDialog.setCancelable(true);

        recordDialog = new RecorderDialog(this);
        // Dismissing the recorder, whether from a finger lift, from onPause or otherwise, runs
        // onDismiss, which is where a finished recording is sent.
        recordDialog.setOnDismissListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_view_chatting_bottom);
        speakLayout = (RelativeLayout) findViewById(R.id.rl_view_chatting_speak);
        faceLayout = (LinearLayout) findViewById(R.id.face_id);
        faceView = (ChatFaceView) findViewById(R.id.vp_contains);
        sendButton = (Button) findViewById(R.id.ibtn_send);
        optionsButton = (Button) findViewById(R.id.ibtn_chat_options);
        redSendButton = (Button) findViewById(R.id.redbtn_send);
        redCloseButton = (Button) findViewById(R.id.redbtn_close);
        optionsAdapter = new ChatOptionsAdapter(this, 0);
        chatViewGrid = (GridView) findViewById(R.id.chat_view_gv);
        chatViewGrid.setAdapter(optionsAdapter);
        chatViewGrid.setOnItemClickListener(new ItemClickListener(this));
        initListeners();

        msgListView = (MyListView) findViewById(R.id.lv_msg_list);
        msgListView.setOnTouchListener(new ChatTouchListener(this));
        nameText = (TextView) findViewById(R.id.tv_name);
        inputEdit = (EditText) findViewById(R.id.et_send_input);
        sendOptionLayout = findViewById(R.id.ll_send_option);
        // The activity is passed as the MessageListener, so resend requests from the rows come
        // back to resend below.
        msgAdapter = new BlockedListAdapter(this, this,progressDialog);
        msgListView.setAdapter(msgAdapter);

        // Starts with the non-adjusting soft-input mode; showPanel and prepareInputPanel switch it
        // while the keyboard and panels trade places.
        BaseUtil.setSoftInputAdjust(this, false);

        inputEdit.setOnTouchListener(new ChatTouchHideListener(this));

        // 监听布局
        ViewTreeObserver vto = chatLayout.getViewTreeObserver();
        LayoutChangeListener listener = new LayoutChangeListener(this);
        vto.addOnGlobalLayoutListener(listener);

        inputEdit.addTextChangedListener(new InputWatcher(this));
    }

    /** 注册广播 */
    private void registerReceivers() {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter(BroadcastActions.REFRESH_MESSAGES);
        filter.addAction(BroadcastActions.NEW_MESSAGE);
        filter.addAction(BroadcastActions.BLOCK_SUCCESS);
        filter.addAction(BroadcastActions.ADD_FRIEND_FAILED);
        filter.addAction(BroadcastActions.ADD_FRIEND_BLOCKED);
        filter.addAction(BroadcastActions.MESSAGE_RECEIVED);
        filter.addAction(BroadcastActions.PUSER_HEADER_UPDATED);
        filter.addAction(BroadcastActions.CLOSE_CHAT);
        filter.addAction("com.talletia.moazte.MSG_SEND_FAILED");
        filter.addAction(BroadcastActions.SEND_PROGRESS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(BroadcastActions.DELETE_MESSAGE);
        registerReceiver(chatReceiver, filter);
    }

    /** 获取intent拓展内容 */
    private void readIntentExtras() {
        // The share payload is kept only in shareStatue; removing the extra means later reads of
        // getIntent() in this instance no longer see it.
        shareStatue = (ShareStatue) getIntent().getSerializableExtra("send_msg_content_share");
        getIntent().removeExtra("send_msg_content_share");
        // A missing "isIxin" extra counts as true; the value is only passed on to
        // ChatSettingActivity.
        isIxinChat = getIntent().getBooleanExtra("isIxin", true);
    }

    /** 初始化数据 */
    private void initData() {
        messageStore = ChatDatabaseHelper.getInstance(mContext);
        connection = MOAConnection.getInstance();
        chatJid = getIntent().getStringExtra("jid");
        chatName = getIntent().getStringExtra("name");
        chatNumber = getIntent().getStringExtra("number");
        isB2c = getIntent().getBooleanExtra("is_b2c", false);
        nameText.setText(chatName);
        // Restores the draft that onPause saved under this chat's jid, turning emoji text back
        // into spans and placing the caret at the end.
        String existText = BaseUtil.getChatPref(this, chatJid);
        if (existText != null && existText.length() > 0) {
            // 处理只存储字符串情况
            SpannableString s = new SpannableString(existText);
            inputEdit.setText(BaseUtil.replaceEmojiSpans(this, null, s, 35));
            inputEdit.setSelection(inputEdit.length());
        }

        // Page index 0 with PAGE_SIZE rows is the state loadNextPage counts from.
        pagingModel = new Model(0, PAGE_SIZE);
        // The contact load runs on its own thread, concurrently with the message load and the rest
        // of initData.
        Thread t = new Thread(new ContactLoadRunnable(this));
        t.start();
        loadMessages();
        // The chat settings button is hidden for b2c chats and for the team chat.
        if (isB2c || chatJid.equals(BaseUtil.teamName))
            findViewById(R.id.btn_addchat).setVisibility(View.GONE);

        updateSendButtons();

        // Each sender gets the chat jid and the b2c flag at construction time, so a later change
        // to chatJid here does not reach these threads through this call.
        mediaSender = new ChatSendThread(this, chatJid, isB2c);
        mediaSender.start();
        textSender = new ChatSendThread(this, chatJid, isB2c);
        textSender.start();

    }

    /** 注册监听器(表情) */
    private void initListeners() {
        // Page changes update currentPage; the grid click listener is bound with the page index so
        // positions map to the right emoji.
        faceView.setOnPageChangeListener(this);
        faceView.setOnItemClickListener(this, currentPage);
        findViewById(R.id.iv_view_chatting_speak).setOnTouchListener(this);
        CLinearLayout clinear = new CLinearLayout(this);
        clinear.setKeyboardHeightListener(this);
    }

    /**
     * Loads the first page asynchronously with the current chat jid, the paging model and the b2c
     * flag; results arrive in MessageLoadCallback.
     */
    private void loadMessages() {
        loadMessagesTask = new FriendDataTask(this, new MessageLoadCallback(this), 3);
        loadMessagesTask.execute(chatJid, pagingModel, isB2c);

    }

    /**
     * Sends content handed over by the Intent. An image path (type 3) is sent directly. Text is
     * placed in the editor and the send button is clicked, so it goes through the same friend/b2c
     * choice as a typed message. Share status 1 is treated as text; any other status is sent as an
     * image path.
     */
    final void sendIntentContent() {
        String intentText = getIntent().getStringExtra("send_msg_content");
        if (!TextUtils.isEmpty(intentText)) {
            // 如果是图片
            int type = getIntent().getIntExtra("msg_type", 1);
            if (type == 3) {
                sendMessage(intentText, 3);
            } else {
                inputEdit.setText(intentText);
                findViewById(R.id.ibtn_send).performClick();
                // Only the text branch removes the extra, so a later call will not send the same
                // text twice.
                getIntent().removeExtra("send_msg_content");
            }
        }
        if (shareStatue != null) {
            if (shareStatue.getStatue() == 1) {
                inputEdit.setText(shareStatue.getValue());
                findViewById(R.id.ibtn_send).performClick();
            } else {
                sendMessage(shareStatue.getValue(), 3);
            }

        }
    }

    /**
     * Loads one older page only when more than a full page remains beyond what the paging index
     * covers. For example, with 40 stored messages and index 1, loaded = 15 and diff = 25 > 15, so
     * the index becomes 2 and 15 rows are queried from offset msgAdapter.getCount() and prepended.
     * With diff = 10 no query is made.
     */
    final void loadNextPage() {
        pageMessages = new ArrayList<Message>();
        // b2c messages are stored under BaseUtil.customerName (showSystemTip writes them there),
        // so counting and querying use that name instead of chatJid.
        String jid = isB2c ? BaseUtil.customerName : chatJid;
        int msgCount = ChatDatabaseHelper.getInstance(mContext).countMessages(jid, 1);
        int loadedCount = pagingModel.getIndex() * pagingModel.getView_Count();
        int diff = msgCount - loadedCount;
        if (diff > pagingModel.getView_Count()) {
            pagingModel.setIndex(pagingModel.getIndex() + 1); // 分页+1
            pageMessages = ChatDatabaseHelper.getInstance(mContext).queryNormalMessages(msgAdapter.getCount(),
                    pagingModel.getView_Count(), jid);
            msgAdapter.prependMessages(pageMessages);
        }
        // Called on every path, so the pull-to-refresh indicator stops even when no page was
        // added.
        msgListView.onRefreshComplete();
    }

    // ///////////////////////////////////////// 生命周期
    @Override
    protected void onResume() {
        super.onResume();

        BaseUtil.hideSoftInput(this, inputEdit);
        if (isLaunchingActivity) {
            isLaunchingActivity = false;
        }
        BaseUtil.cancelChatNotification(mContext);
        connection.setCurChatJid(chatJid);
        if (messageStore.markSessionRead(chatJid, 1) > 0)
            sendBroadcast(new Intent(BroadcastActions.NEW_MESSAGE));
    }

    @Override
    protected void onPause() {
        super.onPause();

        connection.setCurChatJid(null);
        BaseUtil.putChatPref(this, chatJid, inputEdit.getText().toString().trim());
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        msgAdapter.releasePlayer();
        if (shareStatue != null && !isLaunchingActivity) {
            shareStatue = null;
            finish();
        } else {
            isLaunchingActivity = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(chatReceiver);
        BaseUtil.cancelTasks(loadMessagesTask);

        if (isB2c) {
            Thread t = new Thread(new UnloginRunnable(ChattingActivity.this));
            t.start();
        }

        mediaSender.requestStop();
        textSender.requestStop();

    }

    // ////////////////////////// 文件处理

    private void sendFileFromUri(Uri uri) {

        String filePath = null;
        // 通过Uri获取路径名
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Files.FileColumns.DATA};

            Cursor cr = null;
            int columnIndex = -1;
            try {
                cr = getContentResolver().query(uri, filePathColumn, null, null, null);
                columnIndex = cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                // Only the first row is read; an empty cursor leaves filePath null.
                if (cr.moveToFirst()) {
                    filePath = cr.getString(columnIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }

        File file = filePath != null ? new File(filePath) : null;
        if (file != null && file.exists()) {
            // 检查文件大小
            if (file.length() > 10 * 1024 * 1024) {
                MOAApp.getMOAContext().showToast(R.string.toast_file_is_large);
            } else {
                Message msg = new Message();
                msg.setSession_id(chatJid);
                msg.setMessage_text("[文件]");
                msg.setSessionType(1);
                msg.setIsread(true);
                msg.setSession_name(chatName);
                msg.setStatues(2);
                msg.setMsgType(12);
                msg.setAuto_del(inputMode);
                // Stores "name:length", for example "a.pdf:2048", which sendMessageToService
                // splits on ':' to build FileInfo. A name that itself contains ':' yields more
                // than two parts, and then no FileInfo is attached.
                msg.getData().setSubject(file.getName() + ":" + file.length());
                msg.getData().setPath(filePath);

                msgAdapter.addMessage(msg);
                msgListView.setSelection(msgAdapter.getCount());
                sendMessageToService(msg);
            }
        } else {
            MOAApp.getMOAContext().showToast(R.string.toast_file_not_exist);
        }

    }

    // ///////////////////////////////送消息处理////////////////////////////////////

    // 发消息入口
    private void sendMessage(String _messageText, int messageType) {
        if (msgListView.getAdapter() != null) {
            if (!BaseUtil.isBlankStr(_messageText)) {
                Message msg = new Message();
                msg.setSession_id(chatJid);
                msg.setSessionType(1);
                msg.setIsread(true);
                msg.setSession_name(chatName);
                msg.setStatues(2);
                msg.setMsgType(messageType);
                msg.setAuto_del(inputMode);
                // 处理图片和语音
                if (messageType == 3) {
                    msg.setMessage_text("[图片]");
                    msg.getData().setPath(_messageText);
                } else if (messageType == 4) {
                    msg.setMessage_text("[语音]");
                    msg.getData().setPath(_messageText);
                    // Reads the recorder's elapsed seconds at send time; onDismiss has already
                    // checked that it is at least 1.
                    msg.getData().setDetail(String.valueOf(recordDialog.getElapsedSeconds()));
                } else if (messageType == 10) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(mapPosition.getLongitude()).append(",");
                    sb.append(mapPosition.getLatitude()).append(",");
                    sb.append(mapPosition.getDescription());
                    msg.setMessage_text(sb.toString());
                    msg.getData().setPath(_messageText);
                } else {
                    msg.setMessage_text(_messageText);
                }
                msgAdapter.addMessage(msg);
                msgListView.setSelection(msgAdapter.getCount());
                sendMessageToService(msg);
            }
            // Only text types 1 and 2 clear the editor; sending media leaves any typed draft in
            // place.
            if (messageType == 1 || messageType == 2) {
                inputEdit.setText("");
            }
            // Runs for every type and every input, blank included; the method does nothing unless
            // the chat is b2c.
            sendBee2cMessage(_messageText);
        }

    }

    // B2C处理
    public void sendBee2cMessage(String messageText) {
        try {
            // b2c处理
            if (isB2c) {
                if (BaseUtil.isNumeric(messageText)) {
                    Bee2cGroupBean bee2cGroup = MOAApp.getMOAContext().getBee2cGroupMap().get(messageText);
                    if (bee2cGroup != null) {
                        showSystemTip(getString(R.string.str_bee2c_connecting_tip));
                        new Bee2cConnectTask().execute(bee2cGroup);
                    } else {
                        if (!isBee2cConnected && !"".equals(MOAApp.getMOAContext().getCustomerWelcomeTip()))
                            showSystemTip(MOAApp.getMOAContext().getCustomerWelcomeTip());
                    }
                } else {
                    if (!isBee2cConnected && !"".equals(MOAApp.getMOAContext().getCustomerWelcomeTip())) {
                        showSystemTip(MOAApp.getMOAContext().getCustomerWelcomeTip());
                    } else {
                        connection.sendBee2ctMsg(chatJid, messageText);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a local-only system message under BaseUtil.customerName with status 0 and type 2,
     * stores it in the database and shows it; it is never handed to a sender thread.
     */
    public void showSystemTip(String msg) {
        Message tipMessage = new Message();
        tipMessage.setUserid(UserInfo.getInstance().getUserId());
        tipMessage.setSession_id(BaseUtil.customerName);
        tipMessage.setSession_name(BaseUtil.businessServiceName);
        tipMessage.setSessionType(1);
        tipMessage.setMessage_time(System.currentTimeMillis());
        tipMessage.setIsread(true);
        tipMessage.setStatues(0);
        tipMessage.setMsgType(2);
        tipMessage.setMessage_text(msg);
        ChatDatabaseHelper.getInstance(MOAApp.getMOAContext()).insertMessage(tipMessage);
        msgAdapter.addMessage(tipMessage);
        msgListView.setSelection(msgAdapter.getCount());
    }

    /**
     * Wraps the chat message in an android.os.Message (what = 1) with the "chatting_msg" parcel
     * and chat_type 1, then posts it to one sender thread. The message id is saved with the thread
     * before posting, so progress and failure broadcasts can find the row.
     */
    private void sendMessageToService(Message msg) {
        android.os.Message message = new android.os.Message();
        message.what = 1;
        Bundle data = new Bundle();
        data.putParcelable("chatting_msg", msg);
        data.putInt("chat_type", 1);
        message.setData(data);

        int msgType = msg.getMsgType();

        if (msgType == 3 || msgType == 4 || msgType == 10 || msgType == 12) {
            mediaSender.saveMessageId(msg);
            if (msgType == 10) {
                MapPosition location = new MapPosition();
                // The location text is split on ',', so "116.3,39.9,Park" gives longitude 116.3,
                // latitude 39.9 and description "Park"; only the third segment becomes the
                // description.
                String[] locInfo = msg.getMessage_text().split(",");
                location.setLongitude(Double.parseDouble(locInfo[0]));
                location.setLatitude(Double.parseDouble(locInfo[1]));
                location.setDescription(locInfo[2]);
                location.setImgpath(msg.getData().getPath());
                message.getData().putSerializable("location", location);
            } else if (msgType == 12) {
                String[] sub = msg.getData().getSubject().split(":");
                if (sub.length == 2) {
                    FileInfo file = new FileInfo();
                    file.setFileName(sub[0]);
                    file.setLength(sub[1]);
                    file.setLocalUrl(msg.getData().getPath());
                    message.getData().putParcelable("file", file);
                }

            }
            mediaSender.handler.sendMessage(message);
            // Media rows start at "0%" so the adapter shows progress until SEND_PROGRESS
            // broadcasts update it by message id.
            msg.setProgress("0%");
            msgAdapter.notifyDataSetChanged();
            msgListView.setSelection(msgAdapter.getCount());
        } else {
            // All remaining types, such as text types 1 and 2 and the b2c tips if resent, take the
            // text queue.
            textSender.saveMessageId(msg);
            textSender.handler.sendMessage(message);
        }

    }

    /** 刷新聊天界面 */
    boolean needsRefresh;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    // ///////////////////////////////回调处理///////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Resolves the picked image to a file path through the DATA column and
                        // sends that path as an image; any exception is only logged.
                        Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
                        // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                        if (cursor != null && cursor.moveToFirst()) {
                            // 最后根据索引值获取图片路径
                            String path = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            sendMessage(path, 3);
                        }

                    } catch (Exception e) {
                        Log.e("xx", e.getMessage() + "");
                    }

                    break;
                case 2:
                    // A camera shot is not sent directly: it goes through ImageActivity with
                    // isCheck, whose result returns under request 4 with the path to send. Setting
                    // isLaunchingActivity keeps onStop from finishing a share-launched chat.
                    Intent intent = new Intent(this, ImageActivity.class);
                    intent.putExtra("uri", photoUri.getPath());
                    intent.putExtra("isCheck", true);
                    startActivityForResult(intent, 4);
                    isLaunchingActivity = true;
                    break;
                case 4:
                    sendMessage(data.getStringExtra("uri"), 3);
                    break;
                case 5:
                    mapPosition = (MapPosition) data.getSerializableExtra("MapPosition");
                    sendMessage(mapPosition.getImgpath(), 10);
                    break;
                case 6:

                    if (data != null) {
                        Uri fileUri = data.getData();
                        if (fileUri != null) {
                            sendFileFromUri(fileUri);
                        }
                    }
                    break;
            }
        }
    }

    // //// 添加好友、聊天操作

    /** 按钮处理 */
    public void onClick(View v) {
        int id = v.getId();
        updateSendButtons();
        highlightButton(v);
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_addchat:
                Intent intent = new Intent(this, ChatSettingActivity.class);
                intent.putExtra("jid", chatJid);
                intent.putExtra("name", chatName);
                intent.putExtra("number", chatNumber);
                intent.putExtra("isIxin", isIxinChat);
                startActivity(intent);
                isLaunchingActivity = true;
                break;

            case R.id.ibtn_open_face:
                // Opens the emoji panel only if it is not already the visible panel; a second tap
                // while it is shown does not close it.
                if (!(panelOpen && faceLayout.getVisibility() != View.GONE)) {
                    showPanel(v);
                    sendOptionLayout.setVisibility(View.GONE);
                    speakLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ibtn_open_photo:// 调用发送照片界面
                showPhotoChooser();
                break;
            case R.id.ibtn_mic_action:
                if (!(panelOpen && speakLayout.getVisibility() != View.GONE)) {
                    showPanel(v);
                    faceLayout.setVisibility(View.GONE);
                    sendOptionLayout.setVisibility(View.GONE);
                    speakLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Switches the speak icon to its red variant and always opens the speak panel, without
            // the already-open check used by the normal mic button.
            case R.id.redbtn_mic_action:
                ((ImageView) findViewById(R.id.iv_view_chatting_speak)).setImageResource(R.drawable.red_speak_selector);
                showPanel(v);
                speakLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ibtn_chat_options:
                if (!(panelOpen && sendOptionLayout.getVisibility() != View.GONE)) {
                    showPanel(v);
                    faceLayout.setVisibility(View.GONE);
                    speakLayout.setVisibility(View.GONE);
                    sendOptionLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Non-friends outside b2c send as type 1 and everyone else as type 2. For example, a
            // b2c chat always sends type 2, which sendMessage then passes to sendBee2cMessage.
            case R.id.ibtn_send:
                if (!"".equals(inputEdit.getText().toString().trim())) {
                    if (!ChatDatabaseHelper.getInstance(mContext).isFriend(chatJid) && !isB2c) {
                        sendMessage(inputEdit.getText().toString().trim(), 1);
                    } else {
                        sendMessage(inputEdit.getText().toString().trim(), 2);
                    }

                }
                break;
            case R.id.redbtn_send:
                if (!"".equals(inputEdit.getText().toString().trim())) {
                    if (!ChatDatabaseHelper.getInstance(mContext).isFriend(chatJid) && !isB2c) {
                        sendMessage(inputEdit.getText().toString().trim(), 1);
                    } else {
                        sendMessage(inputEdit.getText().toString().trim(), 2);
                    }
                }
                break;
            // Leaves input mode 2: restores the normal buttons, showing send when the editor has
            // text and options otherwise, restores the normal speak icon, and hides the panels.
            case R.id.redbtn_close:
                findViewById(R.id.ibtn_open_face).setVisibility(View.VISIBLE);
                findViewById(R.id.ibtn_open_photo).setVisibility(View.GONE);
                findViewById(R.id.ibtn_mic_action).setVisibility(View.VISIBLE);
                findViewById(R.id.redbtn_mic_action).setVisibility(View.GONE);
                if ("".equals(inputEdit.getText().toString().trim())) {
                    findViewById(R.id.ibtn_chat_options).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ibtn_send).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.redbtn_close).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.iv_view_chatting_speak)).setImageResource(R.drawable.speak_selector);
                hideInputPanels();
                inputMode = 1;

                break;
        }

    }

    /**
     * Shows a choice dialog listing the photo sources; PhotoChooserClickListener receives the
     * dialog so it can act on the chosen item.
     */
    private void showPhotoChooser() {
        final ChoiceDialog dialog = new ChoiceDialog(this, R.string.str_chat_choose, getResources().getStringArray(
                R.array.ary_chat_phot_from));
        dialog.setItemClickListener(new PhotoChooserClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Only one button is highlighted at a time: these remember the last highlighted view and its
     * original drawable so the next click can put it back.
     */
    View lastPressedView = null;
    Drawable lastBackground = null;

    /**
     * Always restores the previous highlight first. Only the emoji, mic, input and options ids get
     * a new pressed drawable; any other click just removes the old highlight.
     */
    private void highlightButton(View view) {

        restoreBackground(lastPressedView, lastBackground);
        switch (view.getId()) {
            case R.id.ibtn_open_face:
                lastPressedView = view;
                lastBackground = view.getBackground();
                view.setBackgroundResource(R.drawable.bottom_btn_plus_pressed);
                break;
            case R.id.ibtn_mic_action:
                lastPressedView = view;
                lastBackground = view.getBackground();
                view.setBackgroundResource(R.drawable.bottom_btn_sound_pressed);
                break;
            case R.id.et_send_input:
                lastPressedView = view;
                lastBackground = view.getBackground();
                view.setBackgroundResource(R.drawable.bg_edittext_pressed);
                break;
            case R.id.ibtn_chat_options:
                lastPressedView = view;
                lastBackground = view.getBackground();
                view.setBackgroundResource(R.drawable.bg_meet_btn_add_pressed);
                break;
        }
    }

    /**
     * Does nothing when either argument is null, for example before the first highlight.
     */
    private void restoreBackground(View lastPressedView, Drawable lastBackground) {
        if (lastPressedView != null && lastBackground != null) {

            lastPressedView.setBackgroundDrawable(lastBackground);

        }

    }

    /** 显示输入面板 */
    private void showPanel(View v) {
        // 如果正在等待显示键盘，显示面板前关闭键盘
        if (waitingForKeyboard) {
            BaseUtil.setSoftInputAdjust(this, true);
            BaseUtil.hideSoftInput(mContext, v);
            waitingForKeyboard = false;
            panelOpen = true;
        }

        resetPanelState();

        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, panelHeight);
        bottomLayout.setLayoutParams(params);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int faceIndex = currentPage * 23 + currentPage + position;
        if (0 != position && (position % 23 == 0) || (faceIndex == BaseUtil.faceNames.length - 1)) {// 处理删除事件，最后一个为删除button
            int selectionIndex = inputEdit.getSelectionStart();
            if (selectionIndex != 0) {
                Editable editable = inputEdit.getText();
                String content = editable.toString();
                // When the caret follows ']' and the text contains '[', the span from the last '['
                // to the caret is removed as one emoji token; "hi[abc]" with the caret at 7
                // deletes 2..7 and leaves "hi". Otherwise a single character before the caret is
                // deleted, and nothing happens at position 0.
                if (content != null && (selectionIndex - 1 >= 0 && selectionIndex - 1 < content.length())
                        && "]".equals(content.charAt(selectionIndex - 1) + "") && content.contains("[")) {
                    if (selectionIndex > content.lastIndexOf("[")) {
                        editable.delete(content.lastIndexOf("["), selectionIndex);
                    }
                } else {
                    editable.delete(selectionIndex - 1, selectionIndex);
                }
            }
        } else if (BaseUtil.faceResIds[faceIndex] != -1) {
            String faceName = BaseUtil.faceNames[faceIndex];
            SpannableString faceSpan = new SpannableString(faceName);
            Drawable drawable = getResources().getDrawable(BaseUtil.faceResIds[faceIndex]);
            // The emoji image is drawn at half its minimum size, for example 64x64 becomes 32x32,
            // and is attached as an ImageSpan over the emoji's text name.
            drawable.setBounds(0, 0, drawable.getMinimumWidth() >> 1, drawable.getMinimumHeight() >> 1);
            faceSpan.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, faceName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputEdit.getText().insert(inputEdit.getSelectionStart(), faceSpan);
        }
        updateSendButtons();
    }

    /**
     * In mode 1, non-empty text shows the send button in place of the options button; in mode 2,
     * the red send button replaces the red close button. Any other mode leaves the buttons
     * unchanged.
     */
    final void updateSendButtons() {
        switch (inputMode) {
            case 1:
                if (inputEdit.getText().toString().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    optionsButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    optionsButton.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (inputEdit.getText().toString().length() > 0) {
                    redSendButton.setVisibility(View.VISIBLE);
                    redCloseButton.setVisibility(View.GONE);
                } else {
                    redSendButton.setVisibility(View.GONE);
                    redCloseButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the customer record and logs in on a background thread, then applies the result on
     * the UI thread. startTime is taken in onPreExecute and loginTime right after the login call,
     * and their difference is sent as the login cost.
     */
    class Bee2cConnectTask extends AsyncTask<Bee2cGroupBean, Void, Boolean> {
        Bee2cGroupBean group;
        long startTime, loginTime;

        @Override
        protected Boolean doInBackground(Bee2cGroupBean... params) {
            return fetchCustomerInfo(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleConnectResult(success);
        }

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
            super.onPreExecute();
        }

        /**
         * Reports success only when the returned list has more than one element and element 0 is
         * not an empty string; any exception leaves the result false.
         */
        protected Boolean fetchCustomerInfo(Bee2cGroupBean[] params) {
            boolean result = false;
            group = params[0];
            try {
                bee2cCustomerInfo = MOAServiceImpl.getInstance().getBee2cCustomer(group);
                Log.d("xx", bee2cCustomerInfo == null ? "null" : bee2cCustomerInfo.toString());

                // Elements 4 and 5 of the list are the two arguments passed to loginBee2c.
                connection.loginBee2c(bee2cCustomerInfo.get(4), bee2cCustomerInfo.get(5));
                loginTime = System.currentTimeMillis();
                if (bee2cCustomerInfo != null && bee2cCustomerInfo.size() > 1) {
                    result = !"".equals(bee2cCustomerInfo.get(0));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * On success, the chat address becomes element 0 plus "/customersvc" and is shared with
         * the app context and the connection; a tip is shown and an init message is sent in the
         * form "<init>create,send,e1,groupId,systemId,false,e2,e3,cost</init>". With start 1000
         * and login 1850 the cost field is "850". On failure, element 0 is shown as the tip when
         * present, otherwise a generic failure string.
         */
        protected void handleConnectResult(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                isBee2cConnected = true;
                // Because onPause saves the draft under chatJid, drafts from here on are keyed by
                // the new address.
                chatJid = bee2cCustomerInfo.get(0) + "/customersvc";
                MOAApp.getMOAContext().setCustomerJid(chatJid);
                connection.setCurChatJid(chatJid);

                showSystemTip(getResources().getString(R.string.str_bee2c_suc_format, bee2cCustomerInfo.get(0)));

                String createTime = "" + System.currentTimeMillis(), sendTime = "" + System.currentTimeMillis();
                String customerKey = bee2cCustomerInfo.get(1);
                String groupId = group.getGroupId();
                String systemId = group.getSystemId();
                String initMessage = null;
                String customerDetail = bee2cCustomerInfo.get(2);
                String customerExtra = bee2cCustomerInfo.get(3);
                String loginCost = "" + (loginTime - startTime);
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("<init>").append(createTime).append(",");
                    sb.append(sendTime).append(",");
                    sb.append(customerKey).append(",");
                    sb.append(groupId).append(",");
                    sb.append(systemId).append(",");
                    sb.append("false,");
                    sb.append(customerDetail).append(",");
                    sb.append(customerExtra).append(",");
                    sb.append(loginCost).append("</init>");
                    initMessage = sb.toString();

                    connection.bee2cDefaultMsg(chatJid, initMessage);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                isBee2cConnected = false;
                if (bee2cCustomerInfo != null && bee2cCustomerInfo.size() > 0) {
                    showSystemTip(bee2cCustomerInfo.get(0));
                } else {
                    showSystemTip(getResources().getString(R.string.str_bee2c_connect_fail));
                }
            }
        }

    }

    @Override
    public void resend(Message msg) {
        msgAdapter.notifyDataSetChanged();
        sendMessageToService(msg);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (BaseUtil.isSdCardMounted()) {
                    cancelRecording = false;
                    audioFilePath = BaseUtil.recorderDir + System.currentTimeMillis() + ".amr";
                    recordDialog.startRecording(audioFilePath);
                    msgAdapter.stopPlayback();
                    touchStartY = (int) event.getRawY();
                } else {
                    Toast.makeText(this, R.string.nosdcard, Toast.LENGTH_SHORT).show();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currentTouchY = (int) event.getRawY();
                if (touchStartY - currentTouchY > 200) {
                    recordDialog.showCancelHint(true);
                    cancelRecording = true;
                } else if (currentTouchY - touchStartY > 0) {
                    recordDialog.showCancelHint(false);
                    cancelRecording = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (recordDialog != null) {
                    recordDialog.dismiss();
                }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!cancelRecording) {
            if (recordDialog.getElapsedSeconds() >= 1) {
                sendMessage(audioFilePath, 4);
            } else {
                Toast.makeText(this, R.string.str_chat_audio_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideInputPanels();
        } else {
            if (shareStatue != null) {
                startActivity(new Intent(this, MOAMainActivty.class));
                isLaunchingActivity = true;
            }
            super.onBackPressed();
            finish();
        }
    }

    /** 隐藏输入面板 */
    final void hideInputPanels() {
        sendOptionLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        faceLayout.setVisibility(View.GONE);
        speakLayout.setVisibility(View.GONE);
    }

    // //////// 滑块监听
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        faceView.setOnItemClickListener(this, position);
        indexImage.setImageResource(BaseUtil.faceResIdsSmall[position]);
    }

    @Override
    public void onKeyboardChanged(int keyboardHeight, boolean visiable) {
        if (waitingForKeyboard) {
            panelHeight = (keyboardHeight == 0) ? 360 : keyboardHeight;
        }

    }

    /**
     * Prepares for the keyboard to open. On the first layout with a hide request pending, it hides
     * the panels and returns without waiting for the keyboard. Otherwise it picks the soft-input
     * mode from whether the panel area is visible, marks the keyboard as pending and the panel as
     * closed, and posts message 0 to the handler after 400 ms.
     */
    final void prepareInputPanel() {
        // 首次加载界面且未等待键盘
        if (isFirstLayout && !waitingForKeyboard) {
            // 需要隐藏面板时，隐藏后返回
            if (pendingHidePanels) {
                pendingHidePanels = false;
                bottomLayout.setVisibility(View.GONE);
                speakLayout.setVisibility(View.GONE);
                faceLayout.setVisibility(View.GONE);
                BaseUtil.setSoftInputAdjust(this, false);
                return;
            }
        } else if (bottomLayout.getVisibility() == View.GONE) {
            // 关闭输入面板,重置键盘模式
            BaseUtil.setSoftInputAdjust(this, false);
        } else if (bottomLayout.getVisibility() == View.VISIBLE) {
            // 已经显示面板后重置
            BaseUtil.setSoftInputAdjust(this, true);
        }

        resetPanelState();
        // 准备显示软键盘
        waitingForKeyboard = true;
        panelOpen = false;
        isFirstLayout = false;
        updateSendButtons();

        handler.sendEmptyMessageDelayed(0, 400);

    }

    // 聊天扩展选项处理
    void handleChatOption(int option) {
        switch (option) {
            case 0: {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 1);
                isLaunchingActivity = true;
                break;
            }
            case 1: {
                // The camera writes to BaseUtil.imgTempFile, and the matching Uri is kept in
                // photoUri for the request 2 result.
                photoUri = Uri.fromFile(new File(BaseUtil.imgTempFile));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 70);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 2);
                isLaunchingActivity = true;
                break;
            }
            case 2: {
                Intent intent = new Intent(this, CallSelActivity.class);
                // Without a phone number the call screen is not opened; the break leaves the
                // switch before any launch.
                if (BaseUtil.isBlankStr(callTel)) {
                    Toast.makeText(mContext, R.string.str_friends_nocall_hint, Toast.LENGTH_SHORT).show();
                    break;
                }
                intent.putExtra("flagCallName", chatName);
                intent.putExtra("flagCallTel", callTel);
                startActivity(intent);
                isLaunchingActivity = true;
                break;
            }
            case 3:
                startActivityForResult(new Intent(this, MyLocationActivity.class), 5);
                isLaunchingActivity = true;
                break;
            // Input mode 2 swaps the emoji, mic, options and send buttons for their photo and red
            // counterparts and closes the panels.
            case 4:
                findViewById(R.id.ibtn_open_face).setVisibility(View.GONE);
                findViewById(R.id.ibtn_open_photo).setVisibility(View.VISIBLE);
                findViewById(R.id.ibtn_mic_action).setVisibility(View.GONE);
                findViewById(R.id.redbtn_mic_action).setVisibility(View.VISIBLE);
                findViewById(R.id.ibtn_chat_options).setVisibility(View.GONE);
                findViewById(R.id.ibtn_send).setVisibility(View.GONE);
                findViewById(R.id.redbtn_close).setVisibility(View.VISIBLE);
                hideInputPanels();
                inputMode = 2;
                break;
            case 5:
                openFileChooser();
                isLaunchingActivity = true;
                break;
            default:
                break;
        }
    }

    /**
     * The result returns under request code 6, where onActivityResult passes the Uri to
     * sendFileFromUri.
     */
    private void openFileChooser() {
        startActivityForResult(new Intent(this, FileChooserActivity.class), 6);
    }

    // 重置面板状态
    private void resetPanelState() {
    }

    /**
     * Receives the delayed message 0 that prepareInputPanel posts.
     */
    private Handler handler = new HideLoadingHandler(this);

    /**
     * Starts the background and avatar load as a BackgroundTask; initViews calls it right after
     * setting the default background, which stays until this task replaces it.
     */
    private void loadChatBackground() {

        BackgroundTask task = new BackgroundTask(this, new AvatarLoadTask(this));
        task.execute(0);
    }

}
