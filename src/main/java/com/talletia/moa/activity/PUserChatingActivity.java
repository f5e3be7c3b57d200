/*
 * Runs a chat screen with one public account. It reads stored messages from the local chat
 * database on a worker thread, one page at a time, and shows them in a pull-to-refresh list. New
 * text, image, voice and location messages go out through two ChatSendThread workers: one for
 * media and one for text. A bottom panel holds the face picker, hold-to-talk input or attachment
 * options, and flags for keyboard state, panel lock and first layout keep it in step with the soft
 * keyboard. Buttons built from the account's public menu open a popup, another app page or a
 * detail page, or post a request on a background thread.
 */
package com.talletia.moa.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.adapter.ChatMessageAdapter;
import com.talletia.moa.adapter.ChatOptionsAdapter;
import com.talletia.moa.adapter.MessageListAdapter;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.dao.AppInfoDao;
import com.talletia.moa.model.MapPosition;
import com.talletia.moa.model.Model;
import com.talletia.moa.model.PublicMenu;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.task.ChatSendThread;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.util.ToolPackages;
import com.talletia.moa.view.ChatFaceView;
import com.talletia.moa.view.MyListView;
import com.talletia.moa.view.PublicMenuPopup;
import com.talletia.moa.view.RecorderDialog;
import com.talletia.moa.view.WebItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for several roles: recorder dialog dismissal, face pager page
 * changes, button and menu clicks, the hold-to-talk touch, face grid cell clicks, the menu
 * checkbox, message resend and web item changes.
 */
public class PUserChatingActivity extends BaseActivity implements DialogInterface.OnDismissListener,
        ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, MessageListAdapter.MessageListener, WebItemView.OnWebChangedListener {
    /**
     * Holds the face, speak and option sections. openPanel sets its height from panelHeight.
     * onBackPressed hides it when it is visible instead of closing the screen.
     */
    LinearLayout chatBottomLayout;
    /** 表情面板 */
    private LinearLayout faceLayout;
    /** 语音输入 */
    private RelativeLayout speakLayout;

    private GridView chatGridView;
    private ChatOptionsAdapter chatMenuAdapter;

    /** 语音输入后弹的对话框 */
    private RecorderDialog audioRecordDialog;
    private Button sendButton;
    private Button optionsButton;
    /**
     * Set afresh on each press of the speak button, as the recorder directory plus the current
     * time in milliseconds. onDismiss later sends this path as a voice message.
     */
    private String audioFilePath;

    /**
     * Face pager whose grid clicks arrive in onItemClick. onPageSelected rebinds that listener
     * with the current page number.
     */
    private ChatFaceView faceView;
    /** 每个表情页的索引 */
    private int faceCurrentPage = 0;
    private ImageView faceIndexImage;
    /**
     * Carries message types 3 (image), 4 (voice) and 10 (location). dispatchMessage hands every
     * other type to textSendThread.
     */
    ChatSendThread mediaSendThread;

    ChatSendThread textSendThread;
    ChatMessageAdapter chatAdapter;
    EditText inputEditText;
    private MOAConnection connection;
    private ChatDatabaseHelper chatDatabase;
    /**
     * Read from the "jid" intent extra. It is the session id on outgoing messages and the key for
     * database queries. It is also handed to the connection as the current chat while the screen
     * is resumed.
     */
    String chatJid;
    private String chatName;
    MyListView msgListView;
    private Model pageModel;
    /**
     * Shared between threads: MessageLoader writes it on a worker thread, and loadMoreMessages
     * replaces it on each refresh.
     */
    List<Message> messages;
    View loadingView;
    View chatLayout;
    private ViewGroup menuContainer;
    private PublicMenuPopup popupMenu;
    /**
     * Becomes true on the first move event seen by onTouch and is not set back to false anywhere
     * in this class. From then on, onChanged stops posting refresh requests.
     */
    private boolean listScrolled = false;
    /** 聊天背景 */
    Drawable chatBackground;
    private View sendOptionLayout;
    /** 底部面板高度 */
    private int panelHeight;
    /** 软键盘是否是显示状态 */
    private boolean keyboardShown;
    /** 底部面板是否被锁定 */
    private boolean panelLocked;
    /** 是否是第一次开启面板，如果是的话需要加载键盘的高度 */
    private boolean firstLayoutPending = true;
    /** 表情面板正在被关闭 */
    private boolean faceClosePending;
    /** 语音输入相关 */
    boolean audioCancelled;
    /**
     * Raw screen Y positions of the press on the speak button and of the latest move. Their
     * difference decides whether the recording is cancelled.
     */
    private int touchStartY;
    private int touchCurrentY;
    /**
     * Registered in initData for seven broadcast actions and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new ChatReceiver(this);

    /**
     * Receives what 1 once MessageLoader has filled messages, and what 2 from onChanged.
     */
    Handler uiHandler = new ChatRefreshHandler(this);

    /**
     * The view last given a pressed background. highlightPressedButton restores the saved original
     * before it highlights another view, so only one view looks pressed at a time.
     */
    View pressedButton = null;
    /** 按钮按下前的背景 */
    Drawable pressedButtonBackground = null;

    /**
     * Gets message 0 posted 400 ms after each call to prepareInputPanel that does not return
     * early.
     */
    private Handler hidePanelHandler = new ChatHandler2(this);

    /**
     * Output location for the camera capture. It is written to the saved instance state so the
     * request-code-2 result can still read it if the activity is rebuilt while the camera app
     * runs.
     */
    private Uri imageUri;
    /**
     * Must be set before sendContent is called with type 10, because that case reads its
     * longitude, latitude and description.
     */
    private MapPosition mapPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera output so onActivityResult case 2 can still find the photo.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        setContentView(R.layout.view_chatting_puser);
        // initData must run first: initViews uses the list view, chatLayout and chatJid that
        // initData sets.
        initData();
        initViews();
    }

    private void initViews() {
        sendOptionLayout = findViewById(R.id.ll_send_option);
        chatBottomLayout = (LinearLayout) findViewById(R.id.ll_view_chatting_bottom);
        faceLayout = (LinearLayout) findViewById(R.id.face_id);
        speakLayout = (RelativeLayout) findViewById(R.id.rl_view_chatting_speak);
        sendButton = (Button) findViewById(R.id.ibtn_send);
        optionsButton = (Button) findViewById(R.id.ibtn_chat_options);

        faceView = (ChatFaceView) findViewById(R.id.vp_contains);
        faceView.setOnPageChangeListener(this);
        faceView.setOnItemClickListener(this, faceCurrentPage);

        faceIndexImage = (ImageView) findViewById(R.id.iv_index);
        findViewById(R.id.iv_view_chatting_speak).setOnTouchListener(this);
        // A view keeps only one touch listener, so this replaces the listener that initData set on
        // the list.
        msgListView.setOnTouchListener(new ChatTouchListener2(this));

        sendOptionLayout = findViewById(R.id.ll_send_option);
        BaseUtil.setSoftInputAdjust(this, false);

        inputEditText = (EditText) findViewById(R.id.et_send_input);
        inputEditText.setOnTouchListener(new ChatBottomTouchListener(this));
        // Adds a second global layout listener to the same chat layout. KeyboardStateListener,
        // added in initData, keeps running alongside it.
        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
        inputEditText.addTextChangedListener(new ChatInputWatcher(this));

        audioRecordDialog = new RecorderDialog(this);
        audioRecordDialog.setOnDismissListener(this);

        chatMenuAdapter = new ChatOptionsAdapter(this, 2);

        chatGridView = (GridView) findViewById(R.id.chat_view_gv);

        chatGridView.setAdapter(chatMenuAdapter);
        chatGridView.setOnItemClickListener(new ChatItemClickListener(this));
        // Both workers are created with chatJid and started here. onDestroy asks both to stop.
        mediaSendThread = new ChatSendThread(this, chatJid, false);
        mediaSendThread.start();
        textSendThread = new ChatSendThread(this, chatJid, false);
        textSendThread.start();
    }

    private void initData() {
        chatDatabase = ChatDatabaseHelper.getInstance(mContext);
        connection = MOAConnection.getInstance();
        chatJid = getIntent().getStringExtra("jid");
        chatName = getIntent().getStringExtra("name");
        // Looked up here because initViews attaches a layout listener to this view.
        chatLayout = findViewById(R.id.ll_chat);
        TextView nameText = (TextView) findViewById(R.id.tv_name);
        CheckBox checkBox = (CheckBox) findViewById(R.id.chk_0);
        loadingView = findViewById(R.id.view_load);
        menuContainer = (ViewGroup) findViewById(R.id.ll_option_1);
        msgListView = (MyListView) findViewById(R.id.lv_msg_list);

        // A watermarked background built with the user's id replaces the plain wallpaper when the
        // user supports watermarks.
        if (UserInfo.getInstance().getIsSupportWaterMark()) {
            chatBackground = BaseUtil.createWatermarkDrawable(this, MOAApp.getMOAContext().getChatBg(), UserInfo.getInstance().getPid());

        } else {
            chatBackground = BaseUtil.createWallpaperDrawable(this, MOAApp.getMOAContext().getChatBg());

        }

        msgListView.setBackgroundResource(MOAApp.getMOAContext().getChatBg());
        loadChatBackground();
        inputEditText = (EditText) findViewById(R.id.et_send_input);
        popupMenu = new PublicMenuPopup(this);

        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardStateListener(this));

        nameText.setText(chatName);
        chatAdapter = new ChatMessageAdapter(this, this);

        chatAdapter.setItemListener(this);
        msgListView.setAdapter(chatAdapter);
        msgListView.setOnTouchListener(this);
        checkBox.setOnCheckedChangeListener(this);
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.ACTION_REFRESH_CHAT);
        intentFilter.addAction(BroadcastActions.ACTION_UNREAD_CHANGED);
        intentFilter.addAction(BroadcastActions.ACTION_RECEIVE_MESSAGE);
        intentFilter.addAction(BroadcastActions.ACTION_MESSAGE_CHANGED);
        intentFilter.addAction(BroadcastActions.ACTION_SESSION_UPDATED);
        intentFilter.addAction(BroadcastActions.ACTION_SEND_PROGRESS);
        intentFilter.addAction(BroadcastActions.ACTION_CLOSE_CHAT);
        registerReceiver(receiver, intentFilter);
        // Paging state: each query starts at index times view count and reads view count rows.
        pageModel = new Model(0, 5);
        startMessageLoading();
        PublicUser pu = ChatDatabaseHelper.getInstance(this).getPublicUser(chatJid);
        // Weight 1 with wrap-content width makes the menu buttons share the row width equally.
        TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        params.leftMargin = 1;
        params.weight = 1;
        // Each button is tagged with its PublicMenu so the default branch of onClick can recognise
        // it. An account without menu entries gets no buttons, and its menu toggle checkbox is
        // hidden.
        if (pu.getPmenus() != null && pu.getPmenus().getMenu().size() > 0) {
            for (PublicMenu menu : pu.getPmenus().getMenu()) {
                Button button = (Button) View.inflate(this, R.layout.btn_puser_menu, null);
                button.setText(menu.getName());
                button.setTextSize(15);
                button.setTextColor(Color.BLACK);
                button.setTag(menu);
                button.setOnClickListener(this);
                menuContainer.addView(button, params);
            }
        } else {
            findViewById(R.id.chk_0).setVisibility(View.GONE);
        }

    }

    /**
     * 加载mySQLite数据
     */
    final void startMessageLoading() {
        // Keeps the database read off the UI thread. The list is filled only when uiHandler
        // receives what 1.
        new Thread(new MessageLoader()).start();
    }

    /**
     * 查询更多mySQLite数据。提供给listView刷新控件调用。
     */
    final void loadMoreMessages() {
        // Starts empty so the field holds no stale page when no further page is read.
        messages = new ArrayList<Message>();
        // Session type 3 is the same type stamped on outgoing messages in sendContent.
        int count = ChatDatabaseHelper.getInstance(mContext).countMessages(chatJid, 3);
        // Loads another page only if more than one page's worth of rows lies past the current
        // offset. With 12 rows and a view count of 5: index 0 gives 12 > 5, so offset 5 is read;
        // index 1 gives 7 > 5, so offset 10 is read; index 2 gives 2, which is not above 5, so
        // nothing more is read.
        if (count - pageModel.getIndex() * pageModel.getView_Count() > pageModel.getView_Count()) {
            pageModel.setIndex(pageModel.getIndex() + 1);
            messages = ChatDatabaseHelper.getInstance(mContext).getPublicMessages(pageModel.getIndex() * pageModel.getView_Count(), pageModel.getView_Count(), chatJid);
            chatAdapter.prependMessages(messages);
        }
        // Called in every case so the list's refresh indicator ends even when no page is added.
        msgListView.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseUtil.cancelChatNotification(mContext);
        // Tells the connection which chat is on screen; onPause clears it again.
        connection.setCurChatJid(chatJid);
        // markSessionRead returns how many messages it marked. Other screens get the unread
        // broadcast only when that count is above zero.
        int count = chatDatabase.markSessionRead(chatJid, 3);
        if (count > 0) {
            sendBroadcast(new Intent(BroadcastActions.ACTION_UNREAD_CHANGED));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        connection.setCurChatJid(null);
        // Stops any voice message the adapter is playing so it does not keep sounding after the
        // user leaves.
        chatAdapter.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        mediaSendThread.requestStop();
        textSendThread.requestStop();
    }

    /**
     * content is the text for types 1 and 2, a file path for types 3 and 4, and the map image path
     * for type 10. Nothing is sent unless an adapter is attached and content is not blank.
     */
    private void sendContent(String content, int type) {
        if (msgListView.getAdapter() != null) {
            if (!BaseUtil.isBlankStr(content)) {
                Message msg = new Message();
                msg.setSession_id(chatJid);
                msg.setSessionType(3);
                msg.setIsread(true);
                msg.setSession_name(chatName);
                msg.setStatues(2);
                msg.setMsgType(type);
                switch (type) {
                    case 3:
                        msg.setMessage_text("");
                        msg.getData().setPath(content);
                        break;
                    case 4:
                        msg.setMessage_text("");
                        msg.getData().setPath(content);
                        // The voice message's detail holds the recorder's elapsed seconds as text,
                        // such as "5".
                        msg.getData().setDetail(audioRecordDialog.getElapsedSeconds() + "");
                        break;
                    case 10:

                        StringBuffer sb = new StringBuffer();
                        // Packs the location as "longitude,latitude,description", for example
                        // "116.4,39.9,Lobby". dispatchMessage splits it on commas to rebuild a
                        // MapPosition.
                        sb.append(mapPosition.getLongitude()).append(",");
                        sb.append(mapPosition.getLatitude()).append(",");
                        sb.append(mapPosition.getDescription());
                        msg.setMessage_text(sb.toString());
                        msg.getData().setPath(content);
                        break;
                    default:
                        msg.setMessage_text(content);
                        break;
                }
                // 添加新消息
                chatAdapter.addMessage(msg);
                // Scrolls to the newly added last row.
                msgListView.setSelection(chatAdapter.getCount());
                // 消息分发处理
                dispatchMessage(msg);
            }
            // 清空输入框
            if (type == 1 || type == 2) {
                inputEditText.setText("");
            }
        }
    }

    /**
     * Wraps the chat message in a handler message with what 1, the message under "chatting_msg"
     * and chat type 3, then routes it by type. resend also comes through here, so a retried
     * message follows the same route as a new one.
     */
    private void dispatchMessage(Message msg) {
        android.os.Message message = new android.os.Message();
        message.what = 1;
        Bundle data = new Bundle();
        data.putParcelable("chatting_msg", msg);
        data.putInt("chat_type", 3);
        message.setData(data);
        int type = msg.getMsgType();
        if (type == 3 || type == 4 || type == 10) {
            mediaSendThread.setMessage(msg);
            if (type == 10) {
                MapPosition mapPosition = new MapPosition();
                // For "116.4,39.9,Lobby", split[0] and split[1] become the coordinates and
                // split[2] the description.
                String split[] = msg.getMessage_text().split(",");
                mapPosition.setLongitude(Double.parseDouble(split[0]));
                mapPosition.setLatitude(Double.parseDouble(split[1]));
                mapPosition.setDescription(split[2]);
                mapPosition.setImgpath(msg.getData().getPath());
                message.getData().putSerializable("location", mapPosition);
            }
            mediaSendThread.handler.sendMessage(message);
            // Only media messages start with a "0%" progress and a list refresh. Text messages are
            // queued with no change to the list.
            msg.setProgress("0%");
            chatAdapter.notifyDataSetChanged();
            msgListView.setSelection(chatAdapter.getCount());
        } else {
            textSendThread.setMessage(msg);
            textSendThread.handler.sendMessage(message);
        }

    }

    @Override
    public void onClick(View v) {
        // Runs for every click so the send/options button and the pressed highlight match the
        // current input before the click is handled.
        updateSendButton();
        highlightPressedButton(v);

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ibtn_open_face:
                // Skips the click only when the panel is locked and this section is already
                // showing. Otherwise it opens the panel and shows just this section, hiding the
                // other two.
                if (!(panelLocked && (faceLayout.getVisibility() != View.GONE))) {
                    openPanel(v);
                    sendOptionLayout.setVisibility(View.GONE);
                    speakLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ibtn_mic_action:
                if (!(panelLocked && (speakLayout.getVisibility() != View.GONE))) {
                    openPanel(v);
                    faceLayout.setVisibility(View.GONE);
                    sendOptionLayout.setVisibility(View.GONE);
                    speakLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ibtn_chat_options:
                if (!(panelLocked && (sendOptionLayout.getVisibility() != View.GONE))) {
                    openPanel(v);
                    faceLayout.setVisibility(View.GONE);
                    speakLayout.setVisibility(View.GONE);
                    sendOptionLayout.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.ibtn_send:
                // Whitespace-only input sends nothing. Friends get message type 2 and others type
                // 1, and both types clear the input afterwards.
                if (!"".equals(inputEditText.getText().toString().trim())) {
                    if (ChatDatabaseHelper.getInstance(mContext).isFriend(chatJid)) {
                        sendContent(inputEditText.getText().toString().trim(), 2);
                    } else {
                        sendContent(inputEditText.getText().toString().trim(), 1);
                    }
                }
                break;
            case R.id.btn_help:
                Intent goto_puser_detail_intent = new Intent(this, PUserDetailActivity.class);
                goto_puser_detail_intent.putExtra("name", getIntent().getStringExtra("name"));
                goto_puser_detail_intent.putExtra("jid", getIntent().getStringExtra("jid"));
                goto_puser_detail_intent.putExtra("url", getIntent().getStringExtra("url"));
                goto_puser_detail_intent.putExtra("description", getIntent().getStringExtra("description"));
                startActivityForResult(goto_puser_detail_intent, 6);
                break;
            default:
                // Menu buttons carry their PublicMenu as a tag. An entry with more than one
                // sub-menu opens the popup; otherwise its link action decides what happens.
                if (v.getTag() instanceof PublicMenu) {
                    PublicMenu pm = (PublicMenu) v.getTag();
                    if (pm.getMenu().size() > 1) {
                        this.popupMenu.show(pm.getMenu(), v);
                    } else {
                        final String loginId = Preferences.getEncryptedString("loginId");
                        Preferences.getEncryptedString("loginPwd");
                        if (pm.getLink().getAction() != null && pm.getLink().getAction().contains("app")) {
                            if (TextUtils.isEmpty(pm.getLink().getValue())) {
                                Toast.makeText(this, "该功能正在开发中...", Toast.LENGTH_LONG).show();
                            } else if (pm.getLink().getValue().contains("approve_page")) {
                                openAppPage("approve_page");
                            } else if (pm.getLink().getValue().contains("travel_page")) {
                                openAppPage("travel_page");
                            } else if (pm.getLink().getValue().contains("flight_page")) {
                                openAppPage("flight_page");
                            } else if (pm.getLink().getValue().contains("hotel_page")) {
                                openAppPage("hotel_page");
                            }
                        } else if ("msg".equals(pm.getLink().getAction())) {
                            // The login id is joined with "&", so the menu value must already
                            // contain a query string.
                            final String userUrl = pm.getLink().getValue() + "&userId=" + loginId;
                            new Thread(new PostMessageTask(this, userUrl)).start();
                        } else if ("href".equals(pm.getLink().getAction())) {
                            Intent goto_puser_msgdetail_intent = new Intent(this, PMsgDetailActivity.class);
                            goto_puser_msgdetail_intent.putExtra("pmsg_link", pm.getLink().getValue());
                            startActivity(goto_puser_msgdetail_intent);
                        }
                    }
                }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode,
                intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the gallery pick. The file path is read from the media DATA
                // column, and any failure while doing so is only logged.
                case 1:
                    try {
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = managedQuery(intent.getData(), proj, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            String path = cursor.getString(column_index);
                            sendContent(path, 3);
                        }
                    } catch (Exception e) {
                        Log.e("xx", e.getMessage() + "");
                    }
                    break;
                case 2:
                    // Request code 2 is the camera capture. The photo goes to ImageActivity for
                    // confirmation, which returns with request code 4 and a "uri" extra that is
                    // then sent as an image.
                    Intent imageIntent = new Intent(this, ImageActivity.class);
                    imageIntent.putExtra("uri", imageUri.getPath());
                    imageIntent.putExtra("isCheck", true);
                    startActivityForResult(imageIntent, 4);
                    break;
                case 4:
                    String uri = intent.getStringExtra("uri");
                    sendContent(uri, 3);
                    break;
                case 5:
                    // Sets the field that sendContent's type 10 case reads.
                    mapPosition = (MapPosition) intent.getSerializableExtra("MapPosition");
                    sendContent(mapPosition.getImgpath(), 10);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 6) {
            // A result code of 6 from any screen started for a result closes this chat as well.
            finish();
        }

    }

    /**
     * Broadcasts an action, blocks the calling thread for 200 ms, then tries to open the other app
     * on the requested page with the user id and stored password. If startApplication returns
     * false, it shows a dialog with the app's stored URL, which is null when no AppInfo is found.
     */
    public void openAppPage(String pageName) {
        sendBroadcast(new Intent("com.talletia.ixin_kill_msg"));
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("username", UserInfo.getInstance().getUserId());
        bundle.putSerializable("password", Preferences.getEncryptedString("loginPwd"));
        bundle.putString("skip_page", pageName);
        if (ToolPackages.startApplication("", bundle)) {
        } else {
            AppInfo app = AppInfoDao.getAppInfo("", UserInfo.getInstance().getUserId());
            String appurl = app == null ? null : app.getAppUrl();
            showAlertDialog(R.string.notify_message, appurl);
        }
    }

    /**
     * Called by the adapter for a message already in the list, so it is dispatched again without
     * being added a second time.
     */
    @Override
    public void resend(Message msg) {
        dispatchMessage(msg);
    }

    /**
     * The OK button hands url to OpenUrlClickListener, and the neutral button closes the dialog.
     */
    public void showAlertDialog(int msgId, String url) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.notify_title)
                .setMessage(msgId).setPositiveButton(R.string.ok, new OpenUrlClickListener(this, url))
                .setNeutralButton(R.string.cancel, new EmptyDialogClickListener(this)).show();
    }

    /**
     * Item 0 picks an image (request 1), item 1 takes a photo into the temp file kept in imageUri
     * (request 2), and item 2 opens the location picker (request 5). Any other item does nothing.
     */
    void launchAttachmentIntent(int item) {
        switch (item) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 1);
                break;
            case 1:
                imageUri = Uri.fromFile(new File(BaseUtil.imgTempFile));
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 70);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(captureIntent, 2);
                break;
            case 2:
                Intent locationIntent = new Intent(this, MyLocationActivity.class);
                startActivityForResult(locationIntent, 5);
                break;
            default:
                break;
        }

    }

    /**
     * Checked swaps the input row and divider for the public menu row, resets the input state,
     * drops the pressed highlight and hides the keyboard. Unchecked brings the input row back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            menuContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_option_2).setVisibility(View.GONE);
            findViewById(R.id.splite_line).setVisibility(View.GONE);
            prepareInputPanel();
            restoreBackground(pressedButton, pressedButtonBackground);
            BaseUtil.hideSoftInput(this, inputEditText);
        } else {
            menuContainer.setVisibility(View.GONE);
            findViewById(R.id.splite_line).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_option_2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChanged() {
        if (listScrolled)
            return;
        // Requests a list refresh through uiHandler, but only until the user has scrolled.
        uiHandler.sendEmptyMessage(2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any move event sets this flag, including a drag on the speak button.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            listScrolled = true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without a mounted SD card nothing is recorded; the user only sees a toast.
                if (!BaseUtil.isSdCardMounted()) {
                    Toast.makeText(this, R.string.nosdcard, Toast.LENGTH_SHORT).show();
                } else {

                    audioCancelled = false;
                    audioFilePath = BaseUtil.recorderDir + System.currentTimeMillis() + "";
                    audioRecordDialog.startRecording(audioFilePath);
                    chatAdapter.stopPlayback();
                    touchStartY = (int) event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (audioRecordDialog != null) {
                    audioRecordDialog.dismiss();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchCurrentY = (int) event.getRawY();
                // A drag more than 200 px up cancels the recording. Starting at Y 1500, moving to
                // 1250 (a 250 px drag) cancels it. Moving to 1400 (only 100 px up) changes
                // nothing. Moving to 1550 (below the start) un-cancels it.
                if (touchStartY - touchCurrentY > 200) {
                    audioRecordDialog.showCancelHint(true);
                    audioCancelled = true;
                } else if (touchCurrentY - touchStartY > 0) {
                    audioRecordDialog.showCancelHint(false);
                    audioCancelled = false;
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs when the recorder dialog closes on release. A cancelled recording is dropped
        // silently, and one shorter than one second shows a failure toast instead of being sent.
        if (!audioCancelled)
            if (audioRecordDialog.getElapsedSeconds() >= 1) {
                sendContent(audioFilePath, 4);
            } else {
                Toast.makeText(this, R.string.str_chat_audio_fail, Toast.LENGTH_SHORT).show();
            }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the bottom panel and leaves the screen only when no panel is showing.
        if (chatBottomLayout.getVisibility() == View.VISIBLE) {
            hideInputPanels();
        } else {
            super.onBackPressed();
            finish();
        }

    }

    /**
     * Hides the panel together with all three sections so the next openPanel starts with none
     * showing.
     */
    final void hideInputPanels() {
        sendOptionLayout.setVisibility(View.GONE);
        chatBottomLayout.setVisibility(View.GONE);
        faceLayout.setVisibility(View.GONE);
        speakLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Equals page times 24 plus position, since each page has 24 cells. Page 1, position 5
        // gives face index 29.
        int faceIndex = faceCurrentPage * 23 + faceCurrentPage + position;
        // Position 23, the last cell on each page, and the last entry in faceNames act as delete
        // keys. Any other cell inserts its face, unless its resource id is -1.
        if ((position == 0 || position % 23 != 0) && faceIndex != BaseUtil.faceNames.length - 1) {
            if (BaseUtil.faceResIds[faceIndex] != -1) {
                String faceName = BaseUtil.faceNames[faceIndex];
                SpannableString faceSpan = new SpannableString(faceName);
                Drawable drawable = getResources().getDrawable(BaseUtil.faceResIds[faceIndex]);
                // Shifting right by one halves the drawable's size so the face fits the text line.
                drawable.setBounds(0, 0, drawable.getMinimumWidth() >> 1, drawable.getMinimumHeight() >> 1);
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                faceSpan.setSpan(span, 0, faceName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Inserts the face name as text covered by an image span, so the sent text still
                // holds the name.
                inputEditText.getText().insert(inputEditText.getSelectionStart(), faceSpan);
            }
        } else {
            int selectionStart = inputEditText.getSelectionStart();
            if (selectionStart != 0) {
                Editable editable = inputEditText.getText();
                String inputString = editable.toString();
                // If the character before the cursor is "]" and the text has a "[", the whole code
                // is removed from the last "[" up to the cursor. For example, "hi[x]" with the
                // cursor at 5 becomes "hi". Otherwise one character before the cursor is deleted.
                if (inputString != null && selectionStart - 1 >= 0 && selectionStart - 1 < inputString.length()
                        && "]".equals("" + inputString.charAt(selectionStart - 1)) && inputString.contains("[")) {

                    if (selectionStart > inputString.lastIndexOf("[")) {
                        editable.delete(inputString.lastIndexOf("["), selectionStart);
                    }
                } else {
                    editable.delete(selectionStart - 1, selectionStart);
                }
            }
        }

        updateSendButton();
    }

    /**
     * 打开下部界面
     * 
     * @param view
     */
    private void openPanel(View view) {
        // When the keyboard is open it is hidden first, and the panel is locked so clicking the
        // same visible section again does nothing.
        if (keyboardShown) {
            BaseUtil.setSoftInputAdjust(this, true);
            BaseUtil.hideSoftInput(mContext, view);
            keyboardShown = false;
            panelLocked = true;
        }
        updatePanelHeight();
        // Full width with the height from updatePanelHeight.
        chatBottomLayout.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, panelHeight));
        chatBottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Readies the soft keyboard and hides the bottom panel, at once or 400 ms later.
     */
    final void prepareInputPanel() {
        // On the first layout, with the keyboard hidden and a face close pending, the panel is
        // hidden at once and the method returns before the delayed message is posted. If no close
        // is pending, the soft-input mode is left as it is.
        if (firstLayoutPending && !keyboardShown) {
            if (faceClosePending) {
                faceClosePending = false;
                chatBottomLayout.setVisibility(View.GONE);
                speakLayout.setVisibility(View.GONE);
                faceLayout.setVisibility(View.GONE);
                BaseUtil.setSoftInputAdjust(this, false);
                return;
            }
        } else {
            // The soft-input mode follows the panel: adjusting is on while the panel is visible
            // and off when it is gone.
            if (chatBottomLayout.getVisibility() == View.GONE) {
                BaseUtil.setSoftInputAdjust(this, false);
            } else if (chatBottomLayout.getVisibility() == View.VISIBLE) {
                BaseUtil.setSoftInputAdjust(this, true);
            }
        }

        updatePanelHeight();
        keyboardShown = true;
        panelLocked = false;
        firstLayoutPending = false;
        updateSendButton();
        // Posted after the flags are updated, so the handler sees the keyboard as shown and the
        // panel as unlocked.
        hidePanelHandler.sendEmptyMessageDelayed(0, 400);
    }

    /**
     * Only the face, input, mic and options views get a pressed background. Clicks on other views
     * only restore the previous one.
     */
    void highlightPressedButton(View v) {
        restoreBackground(pressedButton, pressedButtonBackground);
        switch (v.getId()) {
            case R.id.ibtn_open_face:
                this.pressedButton = v;
                pressedButtonBackground = v.getBackground();
                v.setBackgroundResource(R.drawable.bottom_btn_plus_pressed);
                break;
            case R.id.et_send_input:
                this.pressedButton = v;
                pressedButtonBackground = v.getBackground();
                v.setBackgroundResource(R.drawable.bg_edittext_pressed);
                break;
            case R.id.ibtn_mic_action:
                this.pressedButton = v;
                pressedButtonBackground = v.getBackground();
                v.setBackgroundResource(R.drawable.bottom_btn_sound_pressed);
                break;
            case R.id.ibtn_chat_options:
                this.pressedButton = v;
                pressedButtonBackground = v.getBackground();
                v.setBackgroundResource(R.drawable.bg_meet_btn_add_pressed);
                break;
            default:
                break;
        }
    }

    void restoreBackground(View v, Drawable background) {
        if (v != null && background != null) {
            v.setBackgroundDrawable(background);
        }
    }

    final void updateSendButton() {
        // Checks the raw length, so spaces alone bring up the send button, although the send click
        // then ignores blank text.
        if (inputEditText.getText().toString().length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            optionsButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            optionsButton.setVisibility(View.VISIBLE);
        }
    }

    private void updatePanelHeight() {
        if (firstLayoutPending) {
            // Computed only while the first layout is pending. A display 1280 px tall gives 1280 ×
            // 9 / 20 = 576 px.
            panelHeight = (getWindowManager().getDefaultDisplay().getHeight() * 9 / 20);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the page used for face indexes in onItemClick in step with the pager, and shows
        // that page's indicator image.
        faceCurrentPage = position;
        faceView.setOnItemClickListener(this, faceCurrentPage);
        faceIndexImage.setImageResource(BaseUtil.faceResIdsSmall[position]);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private void loadChatBackground() {
        // Loads the chat background through a BackgroundTask.
        BackgroundTask task = new BackgroundTask(this, new ChatBackgroundLoader(this));
        task.execute(0);
    }

    class MessageLoader implements Runnable {

        @Override
        public void run() {
            // Reads the current page on the worker thread, then posts what 1 so the list is filled
            // on the UI thread.
            messages = ChatDatabaseHelper.getInstance(mContext).getPublicMessages(pageModel.getIndex() * pageModel.getView_Count(), pageModel.getView_Count(), chatJid);
            uiHandler.sendEmptyMessage(1);
        }
    }
}
