/*
 * Shows one group chat: it loads paged history from the chat database into a MentionAdapter list,
 * sends typed text, faces, pictures, camera shots, voice recordings, locations and files, and
 * reacts to group broadcasts while it is open. sendMessage and handleFileUri build each outgoing
 * message and add it to the adapter at once. dispatchMessage then queues it on one of two
 * ChatSendThread workers, one for media and one for text; initViews starts both and onDestroy
 * stops them. The bottom area switches between the soft keyboard and three panels (faces, voice,
 * options), tracked by keyboardUp, panelOpen and firstOpen. Picker screens answer through
 * onActivityResult request codes 0 to 6, and the static launchingActivity flag tells onStop
 * whether leaving only means visiting such a screen.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.adapter.ChatOptionsAdapter;
import com.talletia.moa.adapter.MentionAdapter;
import com.talletia.moa.adapter.MessageListAdapter;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.FileInfo;
import com.talletia.moa.model.MapPosition;
import com.talletia.moa.model.Model;
import com.talletia.moa.model.ShareStatue;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.task.ChatSendThread;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.view.CLinearLayout;
import com.talletia.moa.view.ChatFaceView;
import com.talletia.moa.view.MyListView;
import com.talletia.moa.view.RecorderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 聊天界面
 *
 */
public class GroupChattingActivity extends BaseActivity implements DialogInterface.OnDismissListener, ViewPager.OnPageChangeListener, TextWatcher, View.OnTouchListener, AdapterView.OnItemClickListener, MessageListAdapter.MessageListener, CLinearLayout.KeyboardHeightListener {
    private Button sendButton;
    private ImageView indexImage;
    private ChatFaceView facePager;
    /**
     * Current page of the face pager; onItemClick uses it to turn a cell position into an index
     * into BaseUtil.faceNames.
     */
    private int facePageIndex = 0;
    /**
     * Raw screen Y of the latest move and of the press that started a recording; their difference
     * decides whether releasing cancels the voice message.
     */
    private int moveY;
    private int downY;
    /**
     * Target .amr path of the recording in progress, chosen on ACTION_DOWN and sent by onDismiss.
     */
    private String pendingAudioPath;
    EditText inputEdit;
    private RecorderDialog recorderDialog;
    Drawable bgDrawable;
    private MOAConnection connection;
    MentionAdapter messageAdapter;
    MyListView messageList;
    String groupJid;
    /**
     * Paging state shared by the history task and loadMoreMessages; its index grows by one for
     * each older page shown.
     */
    private Model pageModel;
    private MapPosition location;
    private boolean hidePending;
    /**
     * keyboardUp is true while the soft keyboard is taken to be showing, panelOpen while a bottom
     * panel has replaced it; showPanel and onInputTouched set them in opposite directions.
     */
    private boolean keyboardUp;
    private boolean firstOpen = true;
    private boolean panelOpen;
    /**
     * Height given to the bottom panel; it starts at 9/20 of the screen height (a 1920 px display
     * gives 864) and follows the keyboard height once one is reported.
     */
    private int bottomHeight;
    View chatLayout;
    private Button optionsButton;
    /**
     * The panel button now showing a pressed drawable, and its own background saved so
     * setActiveOption can put it back later.
     */
    View activeOption = null;
    Drawable activeOptionBackground = null;
    ChatDatabaseHelper dbHelper;
    private ChatOptionsAdapter optionsAdapter;
    private List<Message> pageMessages;
    private GridView optionsGrid;
    private View baseView;
    private FriendDataTask historyTask;
    /**
     * Set when the finger slides far enough up during recording; onDismiss then drops the audio
     * instead of sending it.
     */
    boolean recordCancelled;
    /**
     * While true, sending, resending, file picking and opening group settings are refused with a
     * toast; the removed broadcast or an "out" preference sets it and the added broadcast clears
     * it.
     */
    boolean removedFromGroup;
    boolean destroyed, refreshRunning;
    /**
     * Counts refresh requests that arrived while a refresh thread was already running.
     */
    int pendingRefreshes;
    LinearLayout bottomLayout, faceLayout;
    View optionsLayout, speakLayout;
    /**
     * Friends handed to the group settings screen; it starts empty.
     */
    private Set<ContactsFriendsModel> selectedFriends;
    // set while this screen starts another activity itself, so onStop does not finish a shared chat
    public static boolean launchingActivity = false;
    private ShareStatue shareStatue;
    /**
     * Where the camera writes its photo; it is saved in onSaveInstanceState and restored in
     * onCreate, so the result of request 2 can still find the file after the activity is
     * recreated.
     */
    private Uri imageUri;
    /**
     * Image, voice, location and file messages queue on mediaSendThread and all other types on
     * textSendThread, so text does not wait behind an upload.
     */
    private ChatSendThread textSendThread, mediaSendThread;
    private Thread loadThread;
    /**
     * Member names picked after typing '@'. They are passed back to the picker and cleared on each
     * send. onDestroy sets the list to null, which is why its users check for null.
     */
    private ArrayList<String> mentionedNames = new ArrayList<String>();
    /**
     * Receives message 0, posted 400 ms after the input is touched.
     */
    private Handler hideHandler = new ChatHideHandler(this);

    /**
     * Reads any saved camera URI before inflating the layout and fixes the first panel height. It
     * also copies the share payload into shareStatue and removes it from the intent, so from here
     * on only the field carries it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        setContentView(R.layout.view_group_chatting);
        bottomHeight = getWindowManager().getDefaultDisplay().getHeight() * 9 / 20;
        shareStatue = (ShareStatue) getIntent().getSerializableExtra("send_msg_content_share");
        getIntent().removeExtra("send_msg_content_share");
        initViews();

    }

    /**
     * Wires the views, listeners and broadcast receiver, then reads the group jid. It shows the
     * stored group name when that name is not blank, starts the member check and the first history
     * load, and starts both send threads last. The threads are given groupJid, so they must be
     * created after it is read.
     */
    private void initViews() {
        indexImage = (ImageView) findViewById(R.id.iv_index);
        faceLayout = (LinearLayout) findViewById(R.id.face_id);
        facePager = (ChatFaceView) findViewById(R.id.vp_contains);
        facePager.setOnPageChangeListener(GroupChattingActivity.this);
        facePager.setOnItemClickListener(GroupChattingActivity.this, facePageIndex);
        destroyed = false;
        dbHelper = ChatDatabaseHelper.getInstance(mContext);
        chatLayout = findViewById(R.id.ll_chat);
        // The app-wide chat background is applied first; loadChatBackground then runs
        // GroupBackgroundLoader on a BackgroundTask.
        chatLayout.setBackgroundResource(MOAApp.getMOAContext().getChatBg());
        loadChatBackground();
        baseView = chatLayout;

        recorderDialog = new RecorderDialog(GroupChattingActivity.this);
        recorderDialog.setOnDismissListener(GroupChattingActivity.this);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_view_chatting_bottom);
        sendButton = (Button) findViewById(R.id.ibtn_send);
        optionsButton = (Button) findViewById(R.id.ibtn_chat_options);
        optionsAdapter = new ChatOptionsAdapter(this, 1);
        optionsGrid = (GridView) findViewById(R.id.chat_view_gv);
        optionsGrid.setAdapter(optionsAdapter);
        optionsGrid.setOnItemClickListener(new GroupItemClickListener(this));

        messageList = (MyListView) findViewById(R.id.lv_msg_list);
        messageList.setOnTouchListener(new ChatTouchHideListener2(this));
        inputEdit = (EditText) findViewById(R.id.et_send_input);
        optionsLayout = findViewById(R.id.ll_send_option);
        speakLayout = findViewById(R.id.rl_view_chatting_speak);

        connection = MOAConnection.getInstance();
        messageAdapter = new MentionAdapter(this, this, inputEdit);
        messageList.setAdapter(messageAdapter);

        inputEdit.setOnTouchListener(new ChatTouchKeyboardListener(this));
        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ChatLayoutListener(this));
        inputEdit.addTextChangedListener(this);
        // The receiver listens for group actions, chat close, send progress, send failure and
        // screen off, and stays registered until onDestroy.
        IntentFilter filter = new IntentFilter(BroadcastActions.GROUP_DELETED);
        filter.addAction(BroadcastActions.GROUP_RELOAD);
        filter.addAction(BroadcastActions.GROUP_MESSAGE_RECEIVED);
        filter.addAction(BroadcastActions.GROUP_MEMBER_REMOVED);
        filter.addAction(BroadcastActions.GROUP_MEMBER_ADDED);
        filter.addAction(BroadcastActions.FRIEND_NAME_CHANGED);
        filter.addAction(BroadcastActions.CLOSE_CHAT);
        filter.addAction(BroadcastActions.SEND_PROGRESS);
        filter.addAction("com.talletia.moazte.MSG_SEND_FAILED");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(chatReceiver, filter);
        selectedFriends = new HashSet<ContactsFriendsModel>();
        groupJid = getIntent().getStringExtra("jid");
        // Without a jid no group name is shown and no member check runs, but history loading and
        // both send threads still start.
        if (groupJid != null) {
            GroupBean group = dbHelper.getGroup(groupJid);

            if (group != null && !BaseUtil.isBlankStr(group.getName())) {
                ((TextView) findViewById(R.id.tv_name)).setText(group.getName());
                ((TextView) findViewById(R.id.tv_name)).setVisibility(View.VISIBLE);
            }
            checkMembers();
        }
        pageModel = new Model(0, 15);
        loadMessages(false);
        setupListeners();

        // The input is empty at this point, so the options button shows in place of the send
        // button.
        updateSendButtons();
        mediaSendThread = new ChatSendThread(this, groupJid, false);
        mediaSendThread.start();
        textSendThread = new ChatSendThread(this, groupJid, false);
        textSendThread.start();
    }

    /**
     * Sends content forwarded through the intent. "send_msg_content" goes out as an image path
     * when "msg_type" is 3 and as text otherwise (the default is 1), and only the text branch
     * removes that extra. A share payload with status 1 is typed into the input and sent by
     * clicking the send button, so it takes the normal send path, including clearing mentions. Any
     * other status sends its value as an image path.
     */
    final void handleSendIntent() {
        String sendMsgContent = getIntent().getStringExtra("send_msg_content");
        if (!TextUtils.isEmpty(sendMsgContent)) {
            int type = getIntent().getIntExtra("msg_type", 1);
            if (type == 3) {
                sendMessage(sendMsgContent, 3);
            } else {
                sendMessage(sendMsgContent, 2);
                getIntent().removeExtra("send_msg_content");
            }
        }
        getIntent().removeExtra("send_msg_content_share");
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
     * Runs MemberCheckTask on its own thread so its work stays off the UI thread.
     */
    private void checkMembers() {
        loadThread = new Thread(new MemberCheckTask(this));
        loadThread.start();
    }

    /**
     * Synchronized so the check of refreshRunning and the start of a thread happen as one step. A
     * call made while a refresh runs only bumps pendingRefreshes, so this method starts no second
     * GroupInfoRefresher thread until refreshRunning is cleared.
     */
    final synchronized void requestRefresh() {
        if (refreshRunning) {
            pendingRefreshes++;
            return;
        }
        refreshRunning = true;
        new Thread(new GroupInfoRefresher(this)).start();
    }

    /**
     * Loads history in the background through FriendDataTask mode 6, with the group jid and the
     * shared pageModel; the updated flag is handed to ChatHistoryCallback.
     */
    void loadMessages(boolean updated) {
        historyTask = new FriendDataTask(this, new ChatHistoryCallback(this, updated), 6);
        historyTask.execute(groupJid, pageModel);
    }

    /**
     * Loads one older page when the stored total exceeds the messages covered by the current index
     * by more than one page. With 40 stored messages and 15 per page, the check passes at index 0
     * (40 > 15) and at index 1 (25 > 15) and fails at index 2 (10 is not above 15). The query
     * offset is the adapter's current count, so rows already shown are skipped. onRefreshComplete
     * runs in every case to end the list's refresh state.
     */
    final void loadMoreMessages() {
        pageMessages = new ArrayList<Message>();
        int index = pageModel.getIndex();
        int count = pageModel.getView_Count();
        int totalMsgCount = ChatDatabaseHelper.getInstance(mContext).countMessages(groupJid, 2);
        if ((totalMsgCount - index * count) > pageModel.getView_Count()) {
            index++;
            pageModel.setIndex(index);
            pageMessages = ChatDatabaseHelper.getInstance(mContext).queryGroupMessages(messageAdapter.getCount(), pageModel.getView_Count(), groupJid);
            messageAdapter.prependMessages(pageMessages);
        }
        messageList.onRefreshComplete();
    }

    /**
     * A send failure that carries a message id marks that row with status 3, whatever its chat.
     * Group actions apply only when the broadcast's "jid" extra equals this group, and a friend
     * name change applies only when it does not. Close, send progress and screen off apply
     * whatever the jid, but delete and reload return before those checks.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int msgid = intent.getIntExtra("msg_id", -1);
            if ("com.talletia.moazte.MSG_SEND_FAILED".equals(action) && msgid != -1) {
                messageAdapter.updateStatus(msgid, 3);
            }

            if (groupJid.equals(intent.getStringExtra("jid"))) {
                if (BroadcastActions.GROUP_DELETED.equals(action)) {
                    finish();
                    return;
                } else if (BroadcastActions.GROUP_RELOAD.equals(action)) {
                    messageAdapter.notifyDataSetChanged();
                    return;
                } else if (BroadcastActions.GROUP_MESSAGE_RECEIVED.equals(action)) {
                    Message message = intent.getParcelableExtra("message");
                    messageAdapter.addMessage(message);
                    messageList.setSelection(messageAdapter.getCount());
                    requestRefresh();

                } else if (BroadcastActions.GROUP_MEMBER_REMOVED.equals(action)) {
                    removedFromGroup = true;
                } else if (BroadcastActions.GROUP_MEMBER_ADDED.equals(action)) {
                    removedFromGroup = false;
                    Message message = intent.getParcelableExtra("message");
                    messageAdapter.addMessage(message);
                    messageList.setSelection(messageAdapter.getCount());
                    requestRefresh();
                }

            } else { // 非该组通知动作
                if (BroadcastActions.FRIEND_NAME_CHANGED.equals(action)) {
                    String visitName = intent.getStringExtra("friend_name");
                    messageAdapter.updateUnknownName(visitName);
                }
            }
            if (action.equals(BroadcastActions.CLOSE_CHAT)) {
                finish();
            }
            // Progress is matched to a row by the "ID" extra, which is -1 when absent.
            if (action.equals(BroadcastActions.SEND_PROGRESS)) {
                String pro = intent.getStringExtra("progress");
                int id = intent.getIntExtra("ID", -1);
                messageAdapter.updateProgress(id, pro);
                System.out.println("发送进度" + pro + "消息ID" + id);
            }
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                BaseUtil.hideSoftInput(context, inputEdit);
            }
        }
    };

    /**
     * Returning here ends any visit to another screen, so launchingActivity is cleared. The
     * removed state is restored from a shared preference keyed by the group jid, where the value
     * "out" sets removedFromGroup. The session is marked read, and UNREAD_CHANGED is broadcast
     * only when rows actually changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaseUtil.hideSoftInput(this, inputEdit);

        if (launchingActivity) {
            launchingActivity = false;
        }

        String refServerName = MOAApp.getMOAContext().getShared().getString(groupJid, null);

        if (refServerName != null) {
            if ("out".equals(refServerName)) { // 已被删除
                removedFromGroup = true;
            }
        }
        BaseUtil.cancelChatNotification(mContext);
        // The connection keeps this group as its current chat jid until onPause sets it back to
        // null.
        connection.setCurChatJid(groupJid);
        int result = dbHelper.markSessionRead(groupJid, 2);
        if (result > 0) {
            sendBroadcast(new Intent(BroadcastActions.UNREAD_CHANGED));
        }
    }

    /**
     * Dismissing the recorder goes through onDismiss, so a recording that lasted at least one
     * second and was not cancelled is still sent when the screen is left mid-recording.
     */
    @Override
    protected void onPause() {
        super.onPause();
        connection.setCurChatJid(null);
        if (recorderDialog != null) {
            recorderDialog.dismiss();
        }
    }

    /**
     * Back first closes every bottom panel and leaves only when none is visible. A chat opened for
     * sharing starts the main screen first and sets launchingActivity, so onStop only resets the
     * flag instead of clearing shareStatue and calling finish.
     */
    @Override
    public void onBackPressed() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
            speakLayout.setVisibility(View.GONE);
        } else {
            if (shareStatue != null) {
                startActivity(new Intent(this, MOAMainActivty.class));
                GroupChattingActivity.launchingActivity = true;
            }
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Marks the screen destroyed before teardown, stops listening for broadcasts and asks both
     * send threads to stop.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        unregisterReceiver(chatReceiver);
        mentionedNames = null;
        mediaSendThread.requestStop();
        textSendThread.requestStop();
    }

    /**
     * Resolves a picked file to a local path: it reads the "_data" column for content URIs and
     * takes the path itself for file URIs. Any other scheme leaves no path and gives the not-found
     * toast. Files larger than 10 * 1048576 = 10485760 bytes are refused. Any other file becomes a
     * type 12 message whose subject is "name:length", which dispatchMessage splits back on ':'.
     */
    private void handleFileUri(Uri fileUri) {
        String filePath = null;
        if ("content".equalsIgnoreCase(fileUri.getScheme())) {
            String[] proj = {"_data"};
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(fileUri, proj, null, null, null);
                // A null cursor or a missing column throws here and is caught, leaving filePath
                // null so the not-found toast shows.
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(fileUri.getScheme())) {
            filePath = fileUri.getPath();
        }
        File file = filePath == null ? null : new File(filePath);
        if (file != null && file.exists()) {
            if (file.length() > 10 * 1048576) {
                Toast.makeText(getApplicationContext(), "文件不能大于10M", Toast.LENGTH_SHORT).show();
            } else {
                Message message = new Message();
                message.setSession_id(groupJid);
                message.setMessage_text("[文件]");
                message.setSessionType(2);
                message.setIsread(true);
                message.setStatues(2);
                message.setMsgType(12);
                message.getData().setSubject(file.getName() + ":" + file.length());
                message.getData().setPath(filePath);
                messageAdapter.addMessage(message);
                dispatchMessage(message);
            }
        } else {
            Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refused with a toast after removal, and skipped while the view_load view is visible. The
     * group name is getName when that is non-null, otherwise getAnotherName, and the default label
     * when the result is blank. For example, a name of "" with another name set gives "" and so
     * the default label. Blank text creates no message but still clears the input.
     */
    private void sendMessage(String messageText, int type) {
        if (removedFromGroup) {
            Toast.makeText(GroupChattingActivity.this, R.string.toast_remove_self, Toast.LENGTH_LONG).show();
        } else {
            if (findViewById(R.id.view_load).getVisibility() != View.VISIBLE) {
                GroupBean group = ChatDatabaseHelper.getInstance(mContext).getGroup(groupJid);

                String groupName = null;
                if (group != null) {
                    if (!BaseUtil.isBlankStr(group.getName()) || !BaseUtil.isBlankStr(group.getAnotherName())) {
                        if (group.getName() == null) {
                            groupName = group.getAnotherName();
                        } else {
                            groupName = group.getName();
                        }
                    }

                }
                if (BaseUtil.isBlankStr(groupName)) {
                    groupName = "群聊";
                }
                if (!BaseUtil.isBlankStr(messageText)) {
                    Message message = new Message();
                    message.setSession_id(groupJid);
                    message.setSessionType(2);
                    message.setIsread(true);
                    message.setStatues(2);
                    message.setMsgType(type);
                    message.setSession_name(groupName);

                    // Types 3 and 4 carry a file path, and type 4 also stores the recorder's
                    // elapsed seconds. Type 10 stores "longitude,latitude,description" from the
                    // location set by request 5, with the map image as its path. Every other type
                    // keeps the text as typed.
                    switch (type) {
                        case 3:
                            message.setMessage_text("[图片]");
                            message.getData().setPath(messageText);
                            break;
                        case 4:
                            message.setMessage_text("[语音]");
                            message.getData().setPath(messageText);
                            message.getData().setDetail(String.valueOf(recorderDialog.getElapsedSeconds()));
                            break;
                        case 10:
                            StringBuffer bf = new StringBuffer();
                            bf.append(location.getLongitude()).append(",");
                            bf.append(location.getLatitude()).append(",");
                            bf.append(location.getDescription());
                            message.setMessage_text(bf.toString());
                            message.getData().setPath(messageText);
                            break;
                        default:
                            message.setMessage_text(messageText);
                            break;
                    }

                    // The row is added before dispatch so it shows at once, with the status 2 set
                    // above.
                    messageAdapter.addMessage(message);
                    dispatchMessage(message);
                }
                inputEdit.setText("");
            }
        }
    }

    /**
     * Wraps the chat message in an android.os.Message with what 1, the "chatting_msg" parcel and
     * chat_type 2, and calls saveMessageIdCopy on the chosen thread before queuing. Types 3, 4, 10
     * and 12 go to the media thread with their extras, get progress "0%" and scroll the list to
     * the end. All other types go to the text thread as they are.
     */
    private void dispatchMessage(Message message) {
        android.os.Message handlerMessage = new android.os.Message();
        handlerMessage.what = 1;
        Bundle bd = new Bundle();
        bd.putParcelable("chatting_msg", message);
        bd.putInt("chat_type", 2);
        handlerMessage.setData(bd);

        int msgType = message.getMsgType();
        if (msgType == 3 || msgType == 4 || msgType == 10 || msgType == 12) {
            mediaSendThread.saveMessageIdCopy(message);
            if (msgType == 10) {
                MapPosition location = new MapPosition();
                // Splits the text built in sendMessage on ','. A description that contains commas
                // keeps only the part before its first comma.
                String[] locInfo = message.getMessage_text().split(",");
                location.setLongitude(Double.parseDouble(locInfo[0]));
                location.setLatitude(Double.parseDouble(locInfo[1]));
                location.setDescription(locInfo[2]);
                location.setImgpath(message.getData().getPath());
                handlerMessage.getData().putSerializable("location", location);
            } else if (msgType == 12) {
                // A FileInfo is attached only for exactly two parts. A file name containing ':'
                // gives more parts, and the message is queued without a "file" extra.
                String[] fileInfo = message.getData().getSubject().split(":");
                if (fileInfo.length == 2) {
                    FileInfo mFile = new FileInfo();
                    mFile.setFileName(fileInfo[0]);
                    mFile.setLength(fileInfo[1]);
                    mFile.setLocalUrl(message.getData().getPath());
                    handlerMessage.getData().putParcelable("file", mFile);
                }
            }
            mediaSendThread.handler.sendMessage(handlerMessage);
            message.setProgress("0%");
            messageAdapter.notifyDataSetChanged();
            messageList.setSelection(messageAdapter.getCount());
        } else {
            textSendThread.saveMessageIdCopy(message);
            textSendThread.handler.sendMessage(handlerMessage);
        }
    }

    /**
     * Synchronized on the activity. It first updates the send and options buttons and the pressed
     * background, then handles the id. Each panel button opens its panel only when no panel is
     * open or its own panel is hidden, so tapping the panel already shown does nothing.
     */
    public void onClick(View btn) {
        synchronized (this) {
            updateSendButtons();
            setActiveOption(btn);
            switch (btn.getId()) {

                case R.id.btn_back:
                    onBackPressed();
                    break;

                // Opens group settings with selectedFriends copied into a list, under request 3.
                case R.id.btn_addchat:
                    if (removedFromGroup) {
                        app.showToast(R.string.toast_remove_self);
                        return;
                    }
                    Intent memIntent = new Intent(this, GroupChatSettingActivity.class);
                    ArrayList<ContactsFriendsModel> datas = new ArrayList<ContactsFriendsModel>();
                    if (!selectedFriends.isEmpty()) {
                        datas.addAll(selectedFriends);
                    }
                    memIntent.putExtra("friend_list", datas);
                    memIntent.putExtra("jid", groupJid);
                    startActivityForResult(memIntent, 3);
                    launchingActivity = true;

                    break;


                case R.id.ibtn_open_face:
                    if (!panelOpen || faceLayout.getVisibility() == View.GONE) {
                        showPanel(btn);
                        optionsLayout.setVisibility(View.GONE);
                        speakLayout.setVisibility(View.GONE);
                        faceLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.ibtn_mic_action:
                    if (!panelOpen || speakLayout.getVisibility() == View.GONE) {
                        showPanel(btn);
                        faceLayout.setVisibility(View.GONE);
                        optionsLayout.setVisibility(View.GONE);
                        speakLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.ibtn_chat_options:
                    if (!panelOpen || optionsLayout.getVisibility() == View.GONE) {
                        showPanel(btn);
                        faceLayout.setVisibility(View.GONE);
                        speakLayout.setVisibility(View.GONE);
                        optionsLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // The mention list is cleared before the trimmed input is sent as type 2.
                case R.id.ibtn_send:
                    if (mentionedNames != null) {
                        mentionedNames.clear();
                    }
                    String content = inputEdit.getText().toString().trim();
                    sendMessage(content, 2);

                    break;

            }
        }
    }

    /**
     * Restores the previously pressed button, then for the face, mic and options buttons saves the
     * current background and applies a pressed drawable. Any other id leaves activeOption pointing
     * at the button just restored, so the next restore applies that same drawable again.
     */
    private void setActiveOption(View btn) {
        restoreBackground(activeOption, activeOptionBackground);

        switch (btn.getId()) {
            case R.id.ibtn_open_face:
                activeOption = btn;
                activeOptionBackground = btn.getBackground();
                btn.setBackgroundResource(R.drawable.bottom_btn_plus_pressed);
                break;

            case R.id.ibtn_mic_action:
                activeOption = btn;
                activeOptionBackground = btn.getBackground();
                btn.setBackgroundResource(R.drawable.bottom_btn_sound_pressed);
                break;
            case R.id.ibtn_chat_options:
                activeOption = btn;
                activeOptionBackground = btn.getBackground();
                btn.setBackgroundResource(R.drawable.bg_meet_btn_add_pressed);
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is restored before the first panel button is pressed, while both fields are still
     * null.
     */
    private void restoreBackground(View v, Drawable d) {
        if (v == null || d == null) {
            return;
        }
        v.setBackgroundDrawable(d);
    }

    /**
     * A cell position maps to face index position + facePageIndex * 24, since each page holds 23
     * faces plus a delete cell; page 1 position 5 is index 29. Position 23 on any page, and the
     * last entry of faceNames, act as backspace. Every other cell inserts the face name drawn as
     * its image.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int faceIndex = position + facePageIndex * 23 + facePageIndex;

        if ((position != 0 && position % 23 == 0) || faceIndex == BaseUtil.faceNames.length - 1) {
            int nSelectionStart = inputEdit.getSelectionStart();
            if (nSelectionStart != 0) {
                Editable edittext = inputEdit.getText();
                String sinput = edittext.toString();
                // Backspace right after ']' removes everything from the last '[' to the cursor, so
                // a face token goes as a whole. In "ab[xy]" with the cursor at 6, lastIndexOf('[')
                // is 2, so characters 2 to 6 are deleted, leaving "ab". Otherwise one character is
                // deleted, and a cursor at 0 deletes nothing.
                if (sinput != null && nSelectionStart - 1 < sinput.length() && nSelectionStart - 1 >= 0 && "]".equals("" + sinput.charAt(nSelectionStart - 1))
                        && sinput.contains("[")) {

                    if (nSelectionStart > sinput.lastIndexOf("[")) {
                        edittext.delete(sinput.lastIndexOf("["), nSelectionStart);
                    }

                } else {
                    edittext.delete(nSelectionStart - 1, nSelectionStart);
                }
            }
        } else {
            // Entries whose resource id is -1 insert nothing.
            if (BaseUtil.faceResIds[faceIndex] != -1) {
                String info = BaseUtil.faceNames[faceIndex];
                SpannableString spannableString = new SpannableString(info);
                Drawable d = getResources().getDrawable(BaseUtil.faceResIds[faceIndex]);
                // The shifts draw the face at half its minimum width and height.
                d.setBounds(0, 0, d.getMinimumWidth() >> 1, d.getMinimumHeight() >> 1);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                spannableString.setSpan(span, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                inputEdit.getText().insert(inputEdit.getSelectionStart(), spannableString);

            }
        }
        updateSendButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Only RESULT_OK is handled. The request codes are: 0 for the '@' member picker, 1 for the
     * gallery, 2 for the camera, 3 for group settings, 4 for ImageActivity, 5 for location and 6
     * for the file chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                // The full name is stored in mentionedNames, but only the part before the first
                // '/' is typed into the input, followed by a space: "abc/def" adds "abc/def" to
                // the list and types "abc ".
                case 0: // 选择@成员
                    String returnMem = data.getStringExtra("select_mem_data");
                    mentionedNames.add(returnMem);
                    if (returnMem != null && returnMem.contains("/")) {
                        returnMem = returnMem.split("/")[0];
                    }

                    inputEdit.append(returnMem + " ");
                    break;
                case 1:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            String[] proj = {"_data"};
                            Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int column_index = cursor.getColumnIndexOrThrow("_data");
                                String myPicPath = cursor.getString(column_index);
                                sendMessage(myPicPath, 3);
                            }
                        } catch (Exception e) {
                            Log.e("xx", e.getMessage());
                        }
                    }
                    break;
                // The camera wrote to imageUri. Its path goes to ImageActivity with isCheck, and
                // that screen's result under request 4 sends the image.
                case 2:
                    Intent intent = new Intent(this, ImageActivity.class);
                    intent.putExtra("uri", imageUri.getPath());
                    intent.putExtra("isCheck", true);
                    startActivityForResult(intent, 4);
                    GroupChattingActivity.launchingActivity = true;
                    break;
                // Settings returning OK without data closes the chat.
                case 3:
                    if (data == null) {
                        finish();
                    }
                    break;
                case 4:
                    sendMessage(data.getStringExtra("uri"), 3);
                    break;

                case 5:
                    location = (MapPosition) data.getSerializableExtra("MapPosition");
                    sendMessage(location.getImgpath(), 10);
                    break;
                case 6:
                    if (removedFromGroup) {
                        Toast.makeText(GroupChattingActivity.this, R.string.toast_remove_self, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (data != null) {
                        Uri fileUri = data.getData();
                        if (fileUri != null) {
                            handleFileUri(fileUri);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sets destroyed before finishing, so code that checks it sees the screen as gone before
     * onDestroy runs.
     */
    @Override
    public void finish() {
        destroyed = true;
        super.finish();
        if (getIntent().getBooleanExtra("is_creator", false)) {
        }
    }

    /**
     * MessageListener callback: refused after removal; otherwise it redraws the list and
     * dispatches the same message object again.
     */
    @Override
    public void resend(Message message) {
        if (removedFromGroup) {
            app.showToast(R.string.toast_remove_self);
        } else {
            messageAdapter.notifyDataSetChanged();
            dispatchMessage(message);
        }
    }

    /**
     * Runs whenever the recorder dialog closes, either on release or from onPause. If the
     * recording was not cancelled and lasted at least one second, pendingAudioPath is sent as type
     * 4; a shorter one gives the failure toast; a cancelled one is dropped silently.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!recordCancelled) {
            if (recorderDialog.getElapsedSeconds() >= 1) {
                sendMessage(pendingAudioPath, 4);
            } else {
                Toast.makeText(this, R.string.str_chat_audio_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles press and hold on the speak layout and its image. Down starts recording (it needs a
     * mounted SD card) and stops playback. Moving more than 200 px above the press point marks the
     * recording cancelled, and moving below the press point restores it. For example, a press at
     * 900 and a move to 650 (250 up) cancels, 800 leaves the state unchanged and 950 restores. Up
     * dismisses the dialog. The method returns false, so the event is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!BaseUtil.isSdCardMounted()) {
                    Toast.makeText(this, R.string.nosdcard, Toast.LENGTH_SHORT).show();
                    break;
                }
                recordCancelled = false;
                pendingAudioPath = BaseUtil.recorderDir + System.currentTimeMillis() + ".amr";
                recorderDialog.startRecording(pendingAudioPath);
                messageAdapter.stopPlayback();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (recorderDialog != null) {
                    recorderDialog.dismiss();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) event.getRawY();
                if (downY - moveY > 200) {
                    // 当手指往上滑的时候提示用户松开手指取消发送语音动作
                    recorderDialog.showCancelHint(true);
                    recordCancelled = true;
                } else {
                    if (moveY - downY > 0) {
                        recorderDialog.showCancelHint(false);
                        recordCancelled = false;
                    }

                }
                break;
        }
        return false;
    }

    /**
     * Releases the audio player. In share mode, unless this screen launched another one, the share
     * payload is dropped and the chat finishes; otherwise the flag is only cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        messageAdapter.releasePlayer();
        if (shareStatue != null) {
            if (!launchingActivity) {
                shareStatue = null;
                finish();
            } else {
                launchingActivity = false;
            }
        } else {
            launchingActivity = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Stores the page, binds the item clicks to that page and shows the matching page indicator.
     */
    @Override
    public void onPageSelected(int position) {
        this.facePageIndex = position;
        facePager.setOnItemClickListener(GroupChattingActivity.this, position);
        indexImage.setImageResource(BaseUtil.faceResIdsSmall[position]);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isCheckAt = false;
        // Only single-character insertions at the start, or after a non-alphanumeric character,
        // are checked, so the '@' in "a@b" opens no picker.
        if (count == 1) {
            if (start == 0)
                isCheckAt = true;
            else if (start - 1 >= 0 && start - 1 < s.length() && !BaseUtil.containsAlphanumeric(String.valueOf(s.charAt(start - 1))))
                isCheckAt = true;
        }
        if (isCheckAt) {
            String checkStr;
            if (start < 0 || start >= s.length())
                checkStr = "";
            else
                checkStr = String.valueOf(s.charAt(start));
            if ("@".equals(checkStr)) {
                Intent intent = new Intent(this, GroupMemSelectActivity.class);
                intent.putExtra("group_jid", groupJid);
                if (mentionedNames != null)
                    intent.putStringArrayListExtra("@content", mentionedNames);
                startActivityForResult(intent, 0);
            }
        }
        Editable editable = inputEdit.getText();
        int len = editable.length();
        // Caps the text at 6000 characters. setText calls this watcher again, but the text is then
        // 6000 characters long, so no further trimming happens; the cursor is clamped to the new
        // length.
        if (len > 6000) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            String newStr = str.substring(0, 6000);
            inputEdit.setText(newStr);
            editable = inputEdit.getText();

            int newLen = editable.length();
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            Selection.setSelection(editable, selEndIndex);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSendButtons();
    }

    /**
     * If the keyboard is up, it switches the soft input mode, hides the keyboard and marks a panel
     * as open; then it shows the bottom layout at bottomHeight.
     */
    private void showPanel(View show) {
        if (keyboardUp) {
            BaseUtil.setSoftInputAdjust(this, true);
            BaseUtil.hideSoftInput(mContext, show);
            keyboardUp = false;
            panelOpen = true;
        }
        adjustLayout();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomHeight);
        bottomLayout.setLayoutParams(params);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Input made only of whitespace counts as empty.
     */
    final void updateSendButtons() {
        if (inputEdit.getText().toString().trim().length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            optionsButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            optionsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only taken while keyboardUp; a reported height of 0 falls back to 360.
     */
    @Override
    public void onKeyboardChanged(int keyboardHeight, boolean shown) {
        if (keyboardUp) {
            bottomHeight = (keyboardHeight == 0) ? 360 : keyboardHeight;
        }
    }

    final void onInputTouched() {
        sendButton.setVisibility(View.VISIBLE);
        optionsButton.setVisibility(View.GONE);
        // A first touch with hidePending set hides the panels and returns, leaving keyboardUp and
        // firstOpen unchanged.
        if (firstOpen && !keyboardUp) {
            if (hidePending) {
                hidePending = false;
                bottomLayout.setVisibility(View.GONE);
                speakLayout.setVisibility(View.GONE);
                faceLayout.setVisibility(View.GONE);
                BaseUtil.setSoftInputAdjust(GroupChattingActivity.this, false);
                return;
            }
        } else if (bottomLayout.getVisibility() == View.GONE) {
            BaseUtil.setSoftInputAdjust(GroupChattingActivity.this, false);

        } else if (bottomLayout.getVisibility() == View.VISIBLE) {
            BaseUtil.setSoftInputAdjust(GroupChattingActivity.this, true);
        }
        keyboardUp = true;
        panelOpen = false;
        if (firstOpen) {
            adjustLayout();
        }
        firstOpen = false;
        updateSendButtons();
        // Message 0 reaches hideHandler 400 ms later.
        hideHandler.sendEmptyMessageDelayed(0, 400);
    }

    /**
     * Options 0 to 3 open the gallery, camera, location and file chooser under requests 1, 2, 5
     * and 6. Each sets launchingActivity after starting, so onStop keeps a shared chat.
     */
    void handleAttachmentOption(int item) {
        switch (item) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 1);
                GroupChattingActivity.launchingActivity = true;
                break;

            case 1:
                // The camera writes to imgTempFile; imageUri records it for request 2.
                imageUri = Uri.fromFile(new File(BaseUtil.imgTempFile));
                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 70);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(captureIntent, 2);
                GroupChattingActivity.launchingActivity = true;
                break;

            case 2:

                startActivityForResult(new Intent(this, MyLocationActivity.class), 5);
                GroupChattingActivity.launchingActivity = true;
                break;

            case 3:
                openFileChooser();
                GroupChattingActivity.launchingActivity = true;
                break;
        }

    }

    private void openFileChooser() { // 打开文件选择
        Intent intent = new Intent(this, FileChooserActivity.class);

        startActivityForResult(intent, 6);
    }

    @SuppressLint("NewApi")
    private void adjustLayout() {
    }

    /**
     * Binds the face pager again with the current page, routes voice touches to onTouch and
     * registers this screen as a CLinearLayout keyboard height listener.
     */
    private void setupListeners() {
        facePager.setOnPageChangeListener(this);
        facePager.setOnItemClickListener(this, facePageIndex);
        speakLayout.setOnTouchListener(this);
        findViewById(R.id.iv_view_chatting_speak).setOnTouchListener(this);
        CLinearLayout cLinearLayout = new CLinearLayout(this);
        cLinearLayout.setKeyboardHeightListener(this);
    }

    /**
     * Argument 0 is passed to the task that runs GroupBackgroundLoader.
     */
    private void loadChatBackground() {
        BackgroundTask bgTask = new BackgroundTask(this, new GroupBackgroundLoader(this));
        bgTask.execute(0);
    }
}
