/*
 * Shows the conversation list as one adapter list: rows read from the local chat database,
 * followed by group sessions from MXChatManager that are kept in sessionMessages. onCreate first
 * checks for an ACTION_SEND share. Without a stored login password, it parks the share on the app
 * object, starts LoginActivity and finishes; redirectedToLogin then makes onResume and onDestroy
 * skip all view work. statusReceiver, registered in initChatList, drives reloads, connection
 * banners and the offline-sync title. SessionLoader threads read the database off the UI thread
 * and post the rows to ChatHandler. The SDK sessions and the four chat callbacks are loaded once,
 * by onResume or the login-success broadcast, whichever first finds sessionMessages empty.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXException;
import com.belrazo.sdk.MXGroupChatSession;
import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.adapter.ChatAdapter;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.ShareStatue;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.view.AddUserDialog;
import com.talletia.moa.view.ChoiceDialog;
import com.talletia.moa.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	public static String TAG = "ChatActivity";

	private ListView chatListView;
	/**
	 * Position of the row last long-pressed. The delete confirmation's OK button removes the row
	 * at this position, so onItemLongClick must set it before that dialog is confirmed.
	 */
	private int selectedPosition;
	/**
	 * Static, so it is shared by every instance of this activity. While it is true, refresh
	 * broadcasts start no SessionLoader; the offline-finish broadcast resets it to false.
	 */
	public static boolean isOffline = false;
	private AddUserDialog popupMenu;
	private ProgressDialog progressDialog;

	private LinearLayout disconnectLayout;
	private TextView connectTipText, reconnectButton;

	View loadingView;
	private View chatTitleBar;
	ConfirmDialog notifyDialog;

	ChatAdapter chatAdapter;
	TextView titleText;
	ProgressBar titleProgress;
	View newChatLayout, searchLayout;
	SessionLoader sessionLoader;
	/**
	 * Group-session rows held in memory apart from the database rows. addSessionMessage appends
	 * them after each fresh database list, and an empty list here means the SDK sessions still
	 * need loading.
	 */
	List<Message> sessionMessages = new ArrayList<Message>();

	Context context;
	private ShareStatue shareStatue;
	private boolean isShareIntent;
	/**
	 * Set when handleShareIntent started LoginActivity. In that case no views, adapter or receiver
	 * were created, so lifecycle methods test this before touching them.
	 */
	private boolean redirectedToLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_chat);
		context = this;
		// handleShareIntent must run before any view setup. When it redirects to login the
		// activity is finishing, and none of the init calls below run.
		redirectedToLogin = this.handleShareIntent();
		if (!redirectedToLogin) {
			// This runs even when it finishes the activity, because finish() does not stop the
			// rest of onCreate; the views are still initialised afterwards.
			handlePendingShare();
			initViews();
			initChatList();
			initPopupMenu();
		}

	}

	/**
	 * Measures the title bar with unspecified specs, because no layout pass has run yet in
	 * onCreate and the bar's height is otherwise unknown. That height becomes the dialog's y
	 * offset. This needs chatTitleBar, so initViews must run first.
	 */
	private void initPopupMenu() {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		chatTitleBar.measure(widthSpec, heightSpec);
		int height = chatTitleBar.getMeasuredHeight();
		popupMenu = new AddUserDialog(this);
		Window window = popupMenu.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// show the menu at the top right, just below the title bar
		window.setGravity(Gravity.RIGHT | Gravity.TOP);
		// With right gravity, x counts in from the right edge, so the menu sits 25 pixels from it.
		wl.x = 25;
		wl.y = height;
		window.setAttributes(wl);

		popupMenu.setClickListener(this);
	}

	/**
	 * Returns true only when it has redirected to login. For an ACTION_SEND intent it first
	 * records the shared content. With an encrypted login password stored, it returns false so
	 * onCreate continues and handlePendingShare opens the picker. Otherwise it parks the share on
	 * the app, runs ChatUnLoginRunnable on a new thread, launches LoginActivity and finishes.
	 */
	private boolean handleShareIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(Intent.ACTION_SEND)) {
				this.isShareIntent = true;
				this.parseShareIntent(intent);
				if (!TextUtils.isEmpty(Preferences
						.getEncryptedString("loginPwd"))) {
					return false;
				}
				// A later ChatActivity reads this back in handlePendingShare and clears it after
				// opening the picker.
				app.setShareStatue(shareStatue);
				Intent intentLogin = new Intent();
				intentLogin.setClass(this, LoginActivity.class);
				new Thread(new ChatUnLoginRunnable(this)).start();
				this.startActivity(intentLogin);
				this.finish();
				return true;
			}
		}
		return false;
	}

	/**
	 * Always replaces shareStatue with a new object, even when the intent carries no extras. A
	 * stream extra wins over text: status 0 holds the URI's path, status 1 holds the text. With
	 * neither key, the object keeps its defaults.
	 */
	private void parseShareIntent(Intent intent) {
		shareStatue = new ShareStatue();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		if (bundle.containsKey(Intent.EXTRA_STREAM)) {
			Log.i("tag", "uri++=" + bundle.get(Intent.EXTRA_STREAM));
			Uri uri = (Uri) bundle.get(Intent.EXTRA_STREAM);
			shareStatue.setStatue(0);
			// getPath keeps only the path component, not the full URI string.
			shareStatue.setValue(uri.getPath());
		} else if (bundle.containsKey(Intent.EXTRA_TEXT)) {
			Log.i("tag", "content++=" + bundle.get(Intent.EXTRA_TEXT));
			String content = (String) bundle.get(Intent.EXTRA_TEXT);
			shareStatue.setStatue(1);
			shareStatue.setValue(content);
		}
	}

	/**
	 * Handles two sources of a share. A share intent that arrived with a login already stored
	 * opens the picker and finishes this activity. A share parked before login is opened once,
	 * then cleared from the app so the next creation does not open it again.
	 */
	private void handlePendingShare() {
		if (this.isShareIntent) {
			this.isShareIntent = false;
			this.openShareSelect();
			this.finish();
		} else if (app.getShareStatue() != null) {
			this.shareStatue = app.getShareStatue();
			this.openShareSelect();
			app.setShareStatue(null);
		}
	}

	private void openShareSelect() {
		Intent it = new Intent(this, SelectFriendsShareActivity.class);
		it.putExtra("share", shareStatue);
		this.startActivity(it);
	}

	/**
	 * Finds every view the other methods use, so it must precede initChatList and initPopupMenu.
	 * The list starts with the loading view shown and both the new-chat and search layouts hidden.
	 */
	private void initViews() {
		connectTipText = (TextView) findViewById(R.id.connect_tip);
		progressDialog = new ProgressDialog(context);
		notifyDialog = new ConfirmDialog(context, R.string.notify_title);
		progressDialog.setMessage(getString(R.string.dialog_title_connect));
		notifyDialog.setButtonsClickListener(this);
		EditText searchEdit = (EditText) findViewById(R.id.et_search);
		// Every keystroke re-filters the adapter through onTextChanged.
		searchEdit.addTextChangedListener(this);
		titleText = (TextView) findViewById(R.id.tv_chat_title);
		titleProgress = (ProgressBar) findViewById(R.id.chat_title_progress);
		titleProgress.setVisibility(View.GONE);
		newChatLayout = findViewById(R.id.ll_new_chat);
		searchLayout = findViewById(R.id.ll_search);
		chatTitleBar = findViewById(R.id.rl_chattitle);

		loadingView = findViewById(R.id.view_load);
		disconnectLayout = (LinearLayout) findViewById(R.id.diconnect_lay);
		reconnectButton = (TextView) findViewById(R.id.reconnect_btn);
		reconnectButton.setOnClickListener(this);

		loadingView.setVisibility(View.VISIBLE);
		newChatLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		chatListView = (ListView) findViewById(R.id.lv_chat_list);
		chatListView.setOnItemClickListener(this);
		chatListView.setOnItemLongClickListener(this);

	}

	/**
	 * With no network it shows the offline banner and never consults the connection. Otherwise it
	 * applies MOAConnection's current status code.
	 */
	final void refreshConnectionStatus() {
		boolean hasNetwork = BaseUtil.isNetworkAvailable(context);
		if (!hasNetwork) {
			updateNetworkTip(hasNetwork);
			return;
		}
		this.updateConnectionState(MOAConnection.getInstance().getStatus());
	}

	/**
	 * Checks the network itself. If it is available the banner is hidden; if not, the banner shows
	 * the network-error text with the reconnect button hidden.
	 */
	private void updateNetworkTip(boolean hasNetwork) {
		if (BaseUtil.isNetworkAvailable(context)) {
			disconnectLayout.setVisibility(View.GONE);
		} else {
			disconnectLayout.setVisibility(View.VISIBLE);
			connectTipText.setText(R.string.str_connnect_wrong_tip);
			reconnectButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Status codes 0 and 1 put the connecting text in the title and hide the reconnect button.
	 * Code 2 hides the whole disconnect banner. Any other code changes nothing.
	 */
	private void updateConnectionState(int connectStatus) {
		switch (connectStatus) {
		case 0:
		case 1:
			titleText.setText(getString(R.string.str_connecting_tip));
			reconnectButton.setVisibility(View.GONE);
			break;
		case 2:
			disconnectLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Registered with registerReceiver and no handler, so onReceive runs on the main thread and
	 * may change views directly. It is unregistered in onDestroy.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			if (BroadcastActions.ACTION_REFRESH_MESSAGE.equals(actionString)) {

				// While a loader is still running, the refresh is only logged and dropped.
				// Otherwise a new SessionLoader is built, because a finished Thread cannot be
				// started again.
				if (!isOffline) {
					if (sessionLoader.isAlive()) {
						Log.i(TAG,
								"refresh group message data -----isAlive-------");
					} else {
						sessionLoader = new SessionLoader();
						sessionLoader.start();
						Log.i(TAG,
								"refresh group message data -----else-------");

					}
				}
			} else if (BroadcastActions.ACTION_LOGIN_STATUS.equals(actionString)) {
				Log.i("ChatActivity", "login handle-----receive login status broadcast...."
						+ System.currentTimeMillis());
				// Resets the title first; refreshConnectionStatus may then overwrite it with the
				// connecting text for statuses 0 and 1. The extras read below are only logged.
				titleText.setText(R.string.str_chat_title);
				String from = intent.getStringExtra("from");
				int type = intent.getIntExtra("type", 0);
				int status = MOAConnection.getInstance().getStatus();
				boolean hasNetwork = BaseUtil
						.isNetworkAvailable(ChatActivity.this.context);
				Log.i("ChatActivity", "action_disconnect_msg--------from:" + from);
				Log.i("ChatActivity", "action_disconnect_msg--------type:" + type
						+ "   connectstatus:" + status);
				Log.i("ChatActivity", "action_disconnect_msg--------hasNetwork:"
						+ hasNetwork);
				ChatActivity.this.refreshConnectionStatus();

			} else if (BroadcastActions.ACTION_DATA_CHANGED.equals(actionString)) {
				// Redraws the rows from the data the adapter already holds; nothing is re-read.
				chatAdapter.notifyDataSetChanged();

			} else if (BroadcastActions.ACTION_RELOAD_SESSIONS.equals(actionString)) {
				chatAdapter.reload();
			} else if (BroadcastActions.ACTION_OFFLINE_MSG_FINISH.equals(actionString)) {
				Log.e("offline", "get offline broadcast msg , finish");

				titleProgress.setVisibility(View.GONE);
				titleText.setText(R.string.str_chat_title);

				// isOffline must be false before the refresh broadcast goes out. This same
				// receiver gets that broadcast and starts a SessionLoader only when isOffline is
				// false.
				isOffline = false;
				Intent actionIntent = new Intent();
				actionIntent.setAction(BroadcastActions.ACTION_REFRESH_MESSAGE);
				MOAApp.getMOAContext().sendBroadcast(actionIntent);
				Intent toIntent = new Intent();
				BaseUtil.showChatNotification(ChatActivity.this.context, "offlineNotify", "",
						"", toIntent, false);
			} else if (BroadcastActions.ACTION_OFFLINE_MSG_BEGIN.equals(actionString)) {
				Log.e("offline", "get offline broadcast msg , begin");
				titleProgress.setVisibility(View.VISIBLE);
				titleText.setText(R.string.str_chat_subtitle);

			} else if ("com.talletia.moa.action.login_belrazo_success".equals(actionString)) {
				// Repeats the one-time load at the end of onResume. If no SDK rows are held yet,
				// it loads the group sessions, merges them into the adapter with a null session,
				// and installs the four MXChatManager callbacks.
				if (sessionMessages.size() <= 0) {
					sessionMessages.addAll(buildSessionMessages());
					addSessionMessage(null, false);
					setGroupChatCallback();
					setChatInviteCallback();
					setMeetInviteCallback();
					setUserProfileCallback();
				}
			}
		}
	};

	/**
	 * 初始化会话列表并注册广播
	 */
	private void initChatList() {
		final Resources resources = this.getResources();
		int headSize = resources.getDimensionPixelSize(R.dimen.dp_30);
		// Sets up the image fetcher for square heads 30dp wide, converted to pixels for this
		// screen.
		setImageFecher(headSize, headSize);

		chatAdapter = new ChatAdapter(this);
		chatListView.setAdapter(chatAdapter);
		// Created but not started; onResume starts it, or replaces it if it has already run.
		sessionLoader = new SessionLoader();
		// Each action handled in statusReceiver must be listed here, or its branch never runs.
		IntentFilter filter = new IntentFilter(BroadcastActions.ACTION_REFRESH_MESSAGE);
		filter.addAction(BroadcastActions.ACTION_LOGIN_STATUS);
		filter.addAction(BroadcastActions.ACTION_DATA_CHANGED);
		filter.addAction(BroadcastActions.ACTION_OFFLINE_MSG_FINISH);
		filter.addAction(BroadcastActions.ACTION_OFFLINE_MSG_BEGIN);
		filter.addAction(BroadcastActions.ACTION_RELOAD_SESSIONS);
		filter.addAction("com.talletia.moa.action.login_belrazo_success");
		registerReceiver(statusReceiver, filter);
	}

	/**
	 * Each of these four setters gives MXChatManager a new callback object holding this activity.
	 * They are called together, right after the SDK sessions are first loaded.
	 */
	final void setGroupChatCallback() {
		MXChatManager.getInstance().setGroupChatSessionCallback(
				new GroupChatSessionCallback(this));
	}

	final void setChatInviteCallback() {
		MXChatManager.getInstance().setChatInviteCallback(
				new ChatInviteCallback(this));
	}

	final void setMeetInviteCallback() {
		MXChatManager.getInstance().setMeetInviteCallback(
				new MeetInviteCallback(this));
	}

	final void setUserProfileCallback() {
		MXChatManager.getInstance().setUserProfileCallback(
				new UserProfileOpenCallback(this));
	}

	/**
	 * With a null session this only rebuilds the adapter list from the database plus
	 * sessionMessages. If created is false, an existing entry with the same session id is replaced.
	 * If created is true, the new entry is appended even when that creates a duplicate.
	 */
	void addSessionMessage(MXGroupChatSession session, boolean created) {
		if (session != null) {
			Message message = new Message();
			message.setMessage_time(session.getLastFeedTimeStamp());
			message.setSession_id(session.getSessionID());
			message.setSession_name(session.getTopic());
			message.setHeadPath(session.getCoverImagePath());
			message.setSessionType(4);
			message.setCount(session.getUnreadFeedCount());
			message.setMessage_text(session.getLastFeedContent());
			message.setMsgType(1);
			message.setAuto_del(0);

			if (!created) {
				// Removing inside the for-each is allowed only because break leaves the loop at
				// once, before the iterator is used again.
				for (Message msg : sessionMessages) {
					if (msg.getSession_id().equals(session.getSessionID())) {
						sessionMessages.remove(msg);
						break;
					}
				}
			}
			sessionMessages.add(message);
		}
		// Starts from a fresh database list on every call and appends sessionMessages. SDK rows
		// therefore come after the database rows in the list given to the adapter.
		List<Message> sortedList = ChatDatabaseHelper.getInstance(context)
				.getSessionMessages();
		sortedList.addAll(sessionMessages);
		chatAdapter.setMessages(sortedList);
	}

	/**
	 * Turns each group session the SDK reports into a row with session type 4 and message type 1,
	 * the same fields addSessionMessage sets. Click and delete handling recognise these rows by
	 * type 4.
	 */
	final List<Message> buildSessionMessages() {
		List<Message> msgs = new ArrayList<Message>();
		List<MXGroupChatSession> groupSessions = MXChatManager.getInstance()
				.getGroupChatSessions();
		for (MXGroupChatSession session : groupSessions) {
			Message message = new Message();
			message.setSession_id(session.getSessionID());
			message.setSession_name(session.getTopic());
			message.setSessionType(4);
			message.setMsgType(1);
			message.setMessage_text(session.getLastFeedContent());
			message.setMessage_time(session.getLastFeedTimeStamp());
			message.setCount(session.getUnreadFeedCount());
			message.setAuto_del(0);
			message.setHeadPath(session.getCoverImagePath());
			msgs.add(message);
		}
		return msgs;
	}

	@Override
	public void onBackPressed() {
		// Back presses go to the parent MOAMainActivty instead of finishing this embedded
		// activity.
		MOAMainActivty mainActivty = (MOAMainActivty) getParent();
		mainActivty.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Everything below needs views built in onCreate, so it is skipped after a login redirect.
		if (!redirectedToLogin) {
			chatListView.invalidateViews();
			if (chatAdapter.isEmpty()) {
				newChatLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
			}
			// Each resume starts a fresh SessionLoader unless one is still running.
			if (!sessionLoader.isAlive()) {
				sessionLoader = new SessionLoader();
				sessionLoader.start();
			}
			EditText searchEdit = (EditText) findViewById(R.id.et_search);
			// Clearing the box also clears the adapter filter, because setText fires
			// onTextChanged.
			searchEdit.setText("");
			refreshConnectionStatus();
			// Once SDK rows are held, later resumes skip the load. If the account is not linked
			// yet, the login-success broadcast does it instead.
			if (sessionMessages.size() > 0) {
				return;
			}
			MXAccountManager accountManager = MXAccountManager.getInstance();
			if (accountManager == null || !accountManager.isLinked()) {
				return;
			}
			sessionMessages.addAll(buildSessionMessages());
			addSessionMessage(null, false);
			setGroupChatCallback();
			setChatInviteCallback();
			setMeetInviteCallback();
			setUserProfileCallback();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (redirectedToLogin) {
			return;
		}
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a login redirect no adapter was built and no receiver registered, so there is
		// nothing to release.
		if (redirectedToLogin) {
			return;
		}
		chatAdapter.unregister();
		unregisterReceiver(statusReceiver);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filters on the whole current text each time, not only on the changed range.
		chatAdapter.filter(s.toString());
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message item = chatAdapter.getMessage(position);
		// A row that cannot be found is logged and the click ignored.
		if (item == null) {
			Log.e("error", "error msg is null !");
			return;
		}
		Intent toIntent = null;
		// Types 1, 2 and 3 open a chat screen, with the jid extra added below. Type 4 rows are
		// opened by the SDK through OpenChatListener and return early. Types 1 and 2 reset the
		// row's unread count to 0 before opening.
		switch (item.getSessionType()) {
		case 2: // 群聊
			toIntent = new Intent(this, GroupChattingActivity.class);
			item.setCount(0);
			break;
		case 1:// 个人聊天
			toIntent = new Intent(this, ChattingActivity.class);
			toIntent.putExtra("name", item.getSession_name());
			if (BaseUtil.customerName.equals(item.getSession_id())) {
				toIntent.putExtra("is_b2c", true);
			}
			item.setCount(0);
			break;
		case 3:
			toIntent = new Intent(this, PUserChatingActivity.class);
			String name;
			name = item.getSession_name();
			// Falls back to the name stored for the public user when the row has none.
			if (TextUtils.isEmpty(item.getSession_name())) {
				name = ChatDatabaseHelper.getDefaultInstance()
						.getPublicUserName(item.getSession_id());
			}
			toIntent.putExtra("name", name);
			break;
		case 4:
			try {
				MXChatManager.getInstance().openChat(item.getSession_id(),
						new OpenChatListener(this));
			} catch (MXException.AccountManagerIsNotValid e) {
				e.printStackTrace();
			}
			return;
		}

		if (item != null) {
			toIntent.putExtra("jid", item.getSession_id());
			startActivity(toIntent);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_chat:
			startActivity(new Intent(this, SelectFriendsChatActivity.class));
			break;
		case R.id.create_chat_btn:
			if (null != popupMenu) {
				// The same button toggles the popup open and shut.
				if (!popupMenu.isShowing()) {
					popupMenu.show();
				} else {
					popupMenu.dismiss();
				}
			}

			break;
		case R.id.a_u_pop_chat_button:
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			startActivity(new Intent(this, SelectFriendsChatActivity.class));
			break;
		case R.id.a_u_pop_sao_button:
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			startActivity(new Intent(this, ScanQRCodeActivity.class));
			break;
		case R.id.btn_dlg_cancel:
			notifyDialog.dismiss();
			break;
		case R.id.btn_dlg_ok:
			// Deletes the row long-pressed last. Type 4 rows are deleted through MXChatManager,
			// and every entry with that id is dropped from sessionMessages. Other rows are deleted
			// from the database by id and type.
			Message msg = chatAdapter.getMessage(selectedPosition);
			if (msg.getSessionType() == 4) {
				MXChatManager.getInstance().deleteChat(msg.getSession_id());
				// Counting down means a removal never shifts an unvisited entry into the index
				// just checked.
				for (int i = sessionMessages.size() - 1; i >= 0; i--) {
					if (sessionMessages.get(i).getSession_id().equals(msg.getSession_id())) {
						sessionMessages.remove(i);
					}
				}
			} else {
				ChatDatabaseHelper.getInstance(this).deleteSessionMessages(
						msg.getSession_id(), msg.getSessionType());
			}
			MOAMainActivty mainActivty = (MOAMainActivty) this.getParent();
			// The deletion can change unread totals, so the parent's badge is refreshed.
			mainActivty.refreshUnreadBadge();
			chatAdapter.removeMessage(selectedPosition);

			// After the last row goes, the new-chat prompt is shown in place of the search bar.
			if (chatAdapter.isEmpty()) {
				newChatLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			}
			notifyDialog.dismiss();
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		Message msg = chatAdapter.getMessage(selectedPosition);
		showItemMenu(view, msg);

		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/**
	 * Types 1 and 2 get the pin menu. When the database says the session is pinned, they get its
	 * unpin variant with operationType 2; otherwise operationType is 1. All other types get the
	 * default menu with operationType 0, which MessageMenuItemClickListener receives to tell the
	 * arrays apart. Group chats show a fixed title; others show their session name.
	 */
	private void showItemMenu(View v, Message msg) {
		String[] ary_operations = getResources().getStringArray(
				R.array.ary_chat_opeartion_1);

		int operationType = 0;

		if (msg.getSessionType() == 1 || msg.getSessionType() == 2) {
			ary_operations = getResources().getStringArray(
					R.array.ary_chat_opeartion_top_1);
			operationType = 1;
			if (ChatDatabaseHelper.getInstance(context).isSessionPinned(
					msg.getSession_id())) {
				ary_operations = getResources().getStringArray(
						R.array.ary_chat_opeartion_top_2);
				operationType = 2;
			}
		}

		ChoiceDialog menuDialog = new ChoiceDialog(this,
				msg.getSessionType() == 2 ? getString(R.string.str_group_chat_title)
						: msg.getSession_name(), ary_operations);
		menuDialog.setItemClickListener(new MessageMenuItemClickListener(this,
				operationType, v, menuDialog, msg));
		menuDialog.show();
	}

	/**
	 * Reads the stored sessions off the main thread and hands them to ChatHandler as message what 0, which adds
	 * sessionMessages as they stand then (they may have come in while the loader ran). A
	 * Thread instance can be started only once, so callers create a new one whenever the old one
	 * has finished.
	 */
	class SessionLoader extends Thread {

		boolean running = false;

		@Override
		public void run() {
			running = true;
			List<Message> sortedList = ChatDatabaseHelper.getInstance(
					ChatActivity.this.context).getSessionMessages();
			// Posts the list as message what 0, so ChatHandler applies it rather than this worker
			// thread.
			handler.obtainMessage(0, sortedList).sendToTarget();
		}

		@Override
		public synchronized void start() {
			super.start();

		}

	}

	/**
	 * Initialised when the activity object is constructed, so it exists before any SessionLoader
	 * runs.
	 */
	Handler handler = new ChatHandler(this);
}
