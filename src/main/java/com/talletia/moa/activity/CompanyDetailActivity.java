/*
 * Shows the detail screen for one contact jid taken from the launching intent, with name, phones,
 * organisation info and head image, plus actions to chat, call, text, mail, add, block, unblock,
 * remove and toggle favourite. onCreate builds the popups and views, registers the receiver, then
 * loads the contact: first from the in-memory friend map, then from the intent's "info"
 * parcelable, and otherwise in the background. Add, block, unblock, remove and favourite work runs
 * on worker threads through helper runnables. Their outcomes come back as broadcasts to the
 * receiver, which dismisses the shared progress dialog and updates flags and button text. Every
 * method reads the static currentJid, which readIntentExtras and onResume set from this activity's
 * own intent.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.dao.FriendTelDao;
import com.talletia.moa.dao.NewFriendDao;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.model.HeadInfoList;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.model.contacts.Xml_resource_list;
import com.talletia.moa.model.friend.FriendTel;
import com.talletia.moa.model.instance.IXinData;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToastUtils;
import com.talletia.moa.util.ToolPackages;
import com.talletia.moa.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 客户详情页面
 * 
 */
public class CompanyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	static final String TAG = CompanyDetailActivity.class
			.getCanonicalName();

	/**
	 * 当前显示详情的jid
	 */
	public static String currentJid;
	/**
	 * Display name from the intent's "name" extra. It is shown at once when non-empty, and is the
	 * chat title fallback when no friendModel exists.
	 */
	private String nickname;

	/**
	 * 是否是自己
	 */
	private boolean isSelf;
	/**
	 * Shown only for a contact who is already a friend and is not the user.
	 */
	private View msgButton;
	Handler handler = new CompanyDetailHandler(this);

	/**
	 * Sent to the chat screen as "isIxin". It picks "T" or "F" for usedIxin when saving. While
	 * true, the help button opens the add-friend popup for non-friends.
	 */
	private boolean ixinEnabled = true;
	private ConfirmDialog blockDialog;
	ConfirmDialog removeFriendDialog;
	/**
	 * Read from BaseUtil.isBlocked at load and flipped by the block, unblock, remove and add
	 * broadcasts. It decides whether the confirm dialog blocks or unblocks, and which label the
	 * block button gets.
	 */
	boolean isBlocked;
	/**
	 * One non-cancelable dialog shared by add, block, unblock, remove and favourite work. It is
	 * closed by the receiver, by handleContactResult or in onDestroy.
	 */
	ProgressDialog progressDialog;
	private Button favouriteButton;
	private boolean isFavourite;
	private String fromWhere;
	TextView nameView;
	TextView telView, phone1View, phone2View;
	TextView jidView;
	TextView departView;
	TextView addressView;
	TextView mailView;
	ImageView headImage;
	/**
	 * Marks the next updateFavouriteState call as user-started, so that call may show a toast and
	 * then clear the flag.
	 */
	private boolean favouriteRequested;
	/**
	 * Big-head path last handed to HeadImageLoader, so repeated HEAD broadcasts for an unchanged
	 * path do not reload the image.
	 */
	private String lastHeadPath;
	/**
	 * Recycled in onDestroy through recycleBitmap.
	 */
	private Bitmap headBitmap;
	/**
	 * Kept so onDestroy can cancel it.
	 */
	private FriendDataTask loadTask;
	private View addContactButton;
	/**
	 * Model the screen binds and acts on. It is null when neither the friend map nor the intent
	 * supplied one and the user is not viewing themselves.
	 */
	ContactsFriendsModel friendModel;
	private Button addFavouriteButton;
	Button blockButton;
	private PopupWindow favouritePopup;
	private Button removeFriendButton;
	/**
	 * Inflated layout that is never attached, passed as the parent view when either popup is shown
	 * at the bottom of the screen.
	 */
	private View popupAnchor;
	private Button helpButton;
	private PopupWindow addFriendPopup;
	/**
	 * onClick drops any click less than 500 ms after this time. For example, with a creation time
	 * of 10,000 ms, a click at 10,300 is dropped and one at 10,600 is handled.
	 */
	private long lastClickTime = 0;
	private Boolean fromAppList;
	private Boolean fromAddFriends;
	/**
	 * Set just before the add task starts. ADDFRIEND_SUCCESS is a plain action string, so this
	 * flag makes the receiver save and refresh only for an add this screen asked for.
	 */
	private boolean addPending = false;

	/**
	 * Receives the results of the background tasks and the head and detail change notices, and
	 * updates this screen on the main thread.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastActions.HEAD_CHANGED.equals(action)) {
				loadHeadImage();
			} else if ("com.talletia.moazte.ADDFRIEND_SUCCESS".equals(action)) { // 添加客户成功
				// Checked first because the same dialog may already have been closed by another
				// path.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// currentJid is static, so it holds whichever detail screen last read its intent
				// extras. The save and the button refresh only run while a jid is set and this
				// screen asked for the add.
				if (currentJid != null && addPending) {
					// Cleared before saving, so a repeated success broadcast does not save the
					// friend twice.
					addPending = false;
					saveFriendAndNotify();

					MOAApp.getMOAContext().showToast(
							R.string.toast_add_friend_success);

					MOAConnection.getInstance().loadCompleted(true, true);

					updateButtonVisibility();
					// A newly added friend is treated as unblocked, and the popup's block button
					// goes back to its "block" label.
					isBlocked = false;
					blockButton
							.setText(R.string.str_puls_block_roaster);
				}
			} else if ("com.talletia.moazte.ADDFRIEND_FAILURE".equals(action)) { // 添加客户失败
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				addPending = false;
				MOAApp.getMOAContext().showToast(
						R.string.toast_add_friend_failure);
			} else if (BroadcastActions.HEAD_DOWNLOADED.equals(action)) {
				loadHeadImage();
			} else if (BroadcastActions.REMOVE_SUCCESS.equals(action)) {
				// After a successful removal the screen toasts and closes, since the contact it
				// showed is no longer a friend.
				isBlocked = false;
				progressDialog.dismiss();
				blockButton.setText(R.string.str_puls_block_roaster);
				Toast.makeText(context,
						getString(R.string.str_puls_block_remove_success),
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (BroadcastActions.REMOVE_FAILURE.equals(action)) {
				progressDialog.dismiss();
				Toast.makeText(context,
						getString(R.string.str_puls_block_remove_failure),
						Toast.LENGTH_SHORT).show();
			}else if (BroadcastActions.BLOCK_SUCCESS.equals(action)) {
				// Flag and label are switched to the "remove block" form, so the next tap on the
				// block button offers to unblock.
				isBlocked = true;
				//黑名单
				progressDialog.dismiss();
				handler.obtainMessage(0, 0, -1)
						.sendToTarget();
				blockButton.setText(R.string.str_remove_block_roaster);

			}else if (BroadcastActions.BLOCK_FAILURE.equals(action)) {
 
				progressDialog.dismiss();
			 
				Toast.makeText(context,
						getString(R.string.toast_add_friend_failure),
						Toast.LENGTH_SHORT).show();

			}
			 else if (BroadcastActions.UNBLOCK_SUCCESS.equals(action)) {
					isBlocked = false;
					progressDialog.dismiss();
			 }
			 else if (BroadcastActions.DETAIL_CHANGED.equals(action)) {
					
				 // Reloads the detail in the background with localLookup=true, using the jid the
				 // activity is currently showing.
				 loadDetail(currentJid, true);
				  
			 }
		}
	};

	/**
	 * Call order matters here: the popups and views must exist before loadContactData writes into
	 * them, and the receiver must be registered before the background loads can report back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail_company);
		// Starts the 500 ms window in which onClick ignores taps.
		lastClickTime = System.currentTimeMillis();

		popupAnchor = LayoutInflater.from(this).inflate(
				R.layout.view_personal_info, null);
		// Must run before loadContactData, because bindDetail sets text on addFavouriteButton and
		// blockButton, which live in the popup layout.
		initPopupWindows();
		// Must run before loadContactData, because readIntentExtras writes nameView and jidView.
		// Its hideTelRows call keeps the phone rows hidden until data is bound.
		initViews();
		registerReceivers();

		loadContactData();
		// Runs after loading because it needs currentJid and isSelf.
		updateButtonVisibility();
	}

	/**
	 * 根据 jid 是否为自己 以及 是否是联系人决定按钮是否可视
	 */
	final void updateButtonVisibility() {
		// Friend status comes from the chat database. The result is: for the user, chat, add and
		// help are all hidden. For a friend, chat shows and add hides. For a non-friend, add shows
		// and chat hides. Help shows for anyone but the user.
		boolean isFriend = ChatDatabaseHelper.getInstance(mContext)
				.hasFriendByUri(currentJid);

		if (isSelf) {
			msgButton.setVisibility(View.GONE);
			addContactButton.setVisibility(View.GONE);
			helpButton.setVisibility(View.GONE);
		} else {
			int visible = (isFriend ? View.GONE : View.VISIBLE);
			addContactButton.setVisibility(visible);
			msgButton.setVisibility(isFriend ? View.VISIBLE : View.GONE);
			helpButton.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.dialog_title_add_friend));
		// The dialog cannot be closed with Back, so only code paths dismiss it.
		progressDialog.setCancelable(false);

		blockDialog = new ConfirmDialog(this, true);
		// The block dialog's OK and cancel buttons go to this activity's onClick, under btn_dlg_ok
		// and btn_dlg_cancel.
		blockDialog.setButtonsClickListener(this);

		removeFriendDialog = new ConfirmDialog(this, true);
		// The remove dialog uses its own listener, so its buttons do not reach the block branch of
		// onClick.
		removeFriendDialog
				.setButtonsClickListener(new CompanyDetailDialogListener(this));

		nameView = (TextView) findViewById(R.id.tv_detail_name);
		telView = (TextView) findViewById(R.id.tv_detail_telnum);
		telView.setOnClickListener(this);
		phone1View = (TextView) findViewById(R.id.tv_detail_phone1);
		phone1View.setOnClickListener(this);
		phone2View = (TextView) findViewById(R.id.tv_detail_phone2);
		phone2View.setOnClickListener(this);
		jidView = (TextView) findViewById(R.id.tv_detail_jid);
		headImage = (ImageView) findViewById(R.id.iv_detail_header);
		addContactButton = findViewById(R.id.btn_addcontact);
		addContactButton.setOnClickListener(this);
		helpButton = (Button) findViewById(R.id.btn_help);
		departView = (TextView) findViewById(R.id.tv_detail_depart);
		addressView = (TextView) findViewById(R.id.tv_detail_add);
		mailView = (TextView) findViewById(R.id.tv_detail_mail);
		favouriteButton = (Button) findViewById(R.id.btn_favourite);
		msgButton = findViewById(R.id.btn_msg_normal);
		msgButton.setOnClickListener(this);

		fromAppList = getIntent().getBooleanExtra("isFromAppList", false);
		fromAddFriends = getIntent().getBooleanExtra("isFromAddFriends", false);
		hideTelRows();
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.talletia.moazte.ADDFRIEND_SUCCESS");
		filter.addAction("com.talletia.moazte.ADDFRIEND_FAILURE");
		filter.addAction(BroadcastActions.HEAD_DOWNLOADED);
		filter.addAction(BroadcastActions.REMOVE_SUCCESS);
		filter.addAction(BroadcastActions.REMOVE_FAILURE);
		filter.addAction(BroadcastActions.BLOCK_SUCCESS);
		filter.addAction(BroadcastActions.BLOCK_FAILURE);
		filter.addAction(BroadcastActions.UNBLOCK_SUCCESS);
		
		filter.addAction(BroadcastActions.HEAD_CHANGED);
		filter.addAction(BroadcastActions.DETAIL_CHANGED);
		
		// From API 33 the not-exported flag is accepted, and it keeps other apps from delivering
		// these actions to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 加载联系人信息
	 */
	private void loadContactData() {
		// Must come first, since the lookups below use the currentJid it sets.
		readIntentExtras();

		// Model sources in order of preference: the in-memory friend map keyed by jid, then the
		// "info" parcelable in the intent.
		friendModel = IXinData.getInstance().getFriendInfoList().get(currentJid);
		if (friendModel == null) {
			friendModel = (ContactsFriendsModel) getIntent().getParcelableExtra("info");
		}

		// For the user's own jid, a model built from UserInfo replaces whatever was found.
		if (isSelf) {
			fillSelfContact();
			bindDetail(friendModel);
		} else if (friendModel != null) {
			bindDetail(friendModel);
		} else {
			// With no model, nothing is bound here, and the phone rows stay hidden until the
			// background load delivers data.
			loadDetail(currentJid, true);
		}

		loadTask = new FriendDataTask(MOAApp.getMOAContext(), null, 17);

		loadTask.execute();

		// The second task runs only when there is a roster and it holds an entry for this jid. It
		// is given a set with just that entry.
		Roster roster = MOAConnection.getInstance().getRoster();
		if (roster != null && roster.getEntry(currentJid) != null) {
			Set<RosterEntry> set = new HashSet<RosterEntry>();
			set.add(roster.getEntry(currentJid));
			new FriendDataTask(MOAApp.getMOAContext(), null, 18).execute(set);
		}
	}

	/**
	 * Copies the user's own profile into a fresh model. The mobile number fills both tel1 and
	 * phone (phone is what the chat screen gets as "number"). tel2 is left unset and dtel is
	 * empty.
	 */
	private void fillSelfContact() {
		UserInfo ui = UserInfo.getInstance();
		friendModel = new ContactsFriendsModel();
		friendModel.setHomePhone(ui.getTelephone());
		friendModel.setTel1(ui.getMobilephone());
		friendModel.setPhone(ui.getMobilephone());

		friendModel.setName(ui.getName());
		friendModel.setLongDepartment(ui.getDepartments());
		friendModel.setOfficeAddress(ui.getAddress());
		friendModel.setEmailAddress(ui.getEmail());

		friendModel.setUri(ui.getUserjid());
		friendModel.setPid(ui.getPid());
		friendModel.setDtel("");
	}

	/**
	 * 解析过来的参数
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		// The "jid" extra has to be present, because equals is called on it two lines below.
		currentJid = intent.getStringExtra("jid");
		nickname = intent.getStringExtra("name");
		isBlocked = BaseUtil.isBlocked(currentJid);
		isSelf = currentJid.equals(UserInfo.getInstance().getUserjid());
		isFavourite = ChatDatabaseHelper.getInstance(this).isContact(
				currentJid);
		fromWhere = intent.getStringExtra("fromWhere");

		// Shown at once when present. bindDetail later replaces it with the model's name.
		if (!TextUtils.isEmpty(nickname)) {
			nameView.setText(nickname);
		}

		jidView.setText(currentJid == null ? "" : StringUtils
				.parseName(currentJid));

		UserInfo.getInstance().getUserjid();

	}

	/**
	 *  加载客户详情信息
	 * 
	 * @param jid
	 * @param localLookup
	 */
	@SuppressWarnings("unchecked")
	private void loadDetail(String jid, boolean localLookup) {
		// Runs CompanyDetailLoadTask inside a BackgroundTask tied to this activity.
		new BackgroundTask(this, new CompanyDetailLoadTask(this, localLookup, jid))
				.execute(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// currentJid is static, so a detail screen opened over this one may have replaced it.
		// Re-reading this activity's own extra restores the right jid on return.
		currentJid = getIntent().getStringExtra("jid");
		Boolean isContact = ChatDatabaseHelper.getInstance(mContext)
				.isContact(currentJid);
		// A contact maps to state 1 (remove-favourite label, favourite badge shown), anything else
		// to state 0. finishType 0 means no favourite request is started.
		int type = isContact ? 1 : 0;
		updateFavouriteState(type, 0);
	}

	private void initPopupWindows() {
		View popupFav = LayoutInflater.from(this).inflate(
				R.layout.select_detail_fb_view, null);
		favouritePopup = new PopupWindow(popupFav,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		addFavouriteButton = (Button) popupFav
				.findViewById(R.id.str_add_favourite_friend);
		
		blockButton = (Button) popupFav.findViewById(R.id.str_puls_block_roaster);
		// A non-null background, together with setOutsideTouchable, lets the popup close when the
		// user touches outside it.
		favouritePopup.setBackgroundDrawable(new BitmapDrawable());
		favouritePopup.setOutsideTouchable(true);

		removeFriendButton = (Button) popupFav
				.findViewById(R.id.str_remove_friend);

		View popupAddFriends = LayoutInflater.from(this).inflate(
				R.layout.pop_add_friend, null);
		addFriendPopup = new PopupWindow(popupAddFriends,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View sendMsgButton = popupAddFriends
				.findViewById(R.id.pop_send_msg_button);
		// Both add-friend popup buttons are handled in onClick under their ids.
		sendMsgButton.setOnClickListener(this);

		View cancleMsgButton = popupAddFriends
				.findViewById(R.id.pop_cancle_button);
		cancleMsgButton.setOnClickListener(this);
	}

	/**
	 * 绑定联系人信息到视图
	 * 
	 * @param cfm
	 */
	void bindDetail(ContactsFriendsModel cfm) {

		// Button labels follow the current flags even when no model is available.
		int strId =  isFavourite ? R.string.str_remove_favourite_friend : R.string.str_add_favourite_friend;
		addFavouriteButton.setText(strId);

	  int strBlockId =  isBlocked ? R.string.str_remove_block_roaster : R.string.str_puls_block_roaster;
	 
	  blockButton.setText(strBlockId);
		if (cfm != null) {
			jidView.setText(cfm.getPid());
			nameView.setText(cfm.getName());

			// The model's dtel comes from the stored tel row for currentJid, or is empty when no
			// row exists.
			FriendTel friendTel = FriendTelDao.getFriendTelByUri(currentJid);
			if (friendTel != null) {
				cfm.setDtel(friendTel.getTel_cur());
			} else {
				cfm.setDtel("");
			}
			// Each phone row is visible only when its number is non-empty, so a contact with only
			// tel1 shows one row.
			findViewById(R.id.ll_tel_home).setVisibility(
					visibilityFor(cfm.getHomePhone()));
			findViewById(R.id.ll_tel_1).setVisibility(
					visibilityFor(cfm.getTel1()));
			findViewById(R.id.ll_tel_2).setVisibility(
					visibilityFor(cfm.getTel2()));

			telView.setText(cfm.getHomePhone());
			phone1View.setText(cfm.getTel1());
			phone2View.setText(cfm.getTel2());

			showOrgInfo(cfm.getLongDepartment(), cfm.getOfficeAddress(),
					cfm.getEmailAddress());

			// The first call button is enabled only when tel1 has digits.
			findViewById(R.id.btn_call_1)
					.setEnabled(!TextUtils.isEmpty(cfm.getTel1()));
		} else if (currentJid.equals(UserInfo.getInstance().getUserjid())) {
			nameView.setText(UserInfo.getInstance().getUserName());
			// With no model, the user's own name and phones come from "moaShared" prefs, under
			// keys made of the user id plus a suffix. For example, user id "u1" reads
			// "u1telephone" and "u1mobilephone".
			SharedPreferences shared = getSharedPreferences("moaShared",
					MODE_PRIVATE);
			String userId = UserInfo.getInstance().getUserId();
			String tel_home = shared.getString(userId + "telephone", "");
			String mobile = shared.getString(userId + "mobilephone", "");

			telView.setText(tel_home);
			phone1View.setText(mobile);

			findViewById(R.id.ll_tel_home).setVisibility(
					visibilityFor(tel_home));
			findViewById(R.id.ll_tel_1).setVisibility(visibilityFor(mobile));
			findViewById(R.id.ll_tel_2).setVisibility(View.GONE);
		} else {
			// With no model and a jid that is not the user's, there is nothing to show, so all
			// phone rows are hidden.
			findViewById(R.id.ll_tel_home).setVisibility(View.GONE);
			findViewById(R.id.ll_tel_2).setVisibility(View.GONE);
			findViewById(R.id.ll_tel_1).setVisibility(View.GONE);
		}

		loadHeadImage();
	}

	private void hideTelRows() {
		findViewById(R.id.ll_tel_home).setVisibility(View.GONE);
		findViewById(R.id.ll_tel_2).setVisibility(View.GONE);
		findViewById(R.id.ll_tel_1).setVisibility(View.GONE);
	}

	/**
	 * 是否可视
	 * 
	 * @param str
	 * @return
	 */
	private int visibilityFor(String str) {
		// Null and empty strings both hide the row.
		return TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE;
	}

	/**
	 * 加载头像到 ImageView
	 */
	final void loadHeadImage() {
		// Two fixed jids get bundled icons instead of a downloaded head.
		if (BaseUtil.customerName.equals(currentJid)) {
			headImage.setImageResource(R.drawable.icon_shanglv);
		} else if (BaseUtil.teamName.equals(currentJid)){
			headImage.setImageResource(R.drawable.icon_team);
		} else  {
			HeadInfo info = HeadInfoList.getInstance().getHeadByUserJid(
					currentJid);
			// With no HeadInfo the path is "", so the image loads once (lastHeadPath starts null)
			// and is not reloaded until a real path appears.
			String largePath = info != null ? info.getPath_big() : "";
			if (lastHeadPath == null || !lastHeadPath.equals(largePath)) {
				HeadImageLoader.displayBigHead(currentJid, headImage, mContext);
				lastHeadPath = largePath;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the window goes away, so the dialog is not left attached to a destroyed
		// activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		recycleBitmap();

		// Pairs with registerReceivers in onCreate.
		unregisterReceiver(receiver);

		// Only loadTask is tracked. The roster task started in loadContactData is not cancelled
		// here.
		BaseUtil.cancelTasks(new FriendDataTask[] { loadTask });

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sends the same DETAIL_CLOSED notice as the back button in onClick.
		this.sendBroadcast(new Intent(BroadcastActions.DETAIL_CLOSED));
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while less than 500 ms have passed since lastClickTime.
		if (lastClickTime != 0
				&& System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_back:
			this.sendBroadcast(new Intent(BroadcastActions.DETAIL_CLOSED));
			finish();
			break;
		case R.id.btn_dlg_ok:// 屏蔽用户或者解除屏蔽用户
			if (blockDialog != null && blockDialog.isShowing()) {
				blockDialog.dismiss();
			}
			// The dialog text was chosen from isBlocked when it opened, and the same flag picks
			// block or unblock here.
			if (!isBlocked) {
				blockUser(currentJid);
			} else {
				unblockUser(currentJid);
			}

			break;
		case R.id.btn_dlg_cancel:
			if (blockDialog != null && blockDialog.isShowing()) {
				blockDialog.dismiss();
			}
			break;

		case R.id.btn_email:
			// Mail opens only when the model has a non-empty address.
			String email = friendModel != null ? friendModel.getEmailAddress() : null;
			if (!TextUtils.isEmpty(email)) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + email));
				startActivity(intent);
			}
			break;

		case R.id.rl_popup:
			if (favouritePopup != null && favouritePopup.isShowing()) {
				favouritePopup.dismiss();
			}
			if (addFriendPopup != null && addFriendPopup.isShowing()) {
				addFriendPopup.dismiss();
			}
			break;
		case R.id.pop_send_msg_button:
		case R.id.btn_msg_normal:
			// With a model, the chat gets the name, jid, isIxin and the model's phone. Without
			// one, it opens only if both jid and nickname are non-empty. Otherwise the tap does
			// nothing.
			if (friendModel != null) {
				Intent inte = new Intent(mContext, ChattingActivity.class);
				inte.putExtra("name", friendModel.getName());
				inte.putExtra("jid", currentJid);
				inte.putExtra("isIxin", ixinEnabled);
				inte.putExtra("number", friendModel.getPhone());
				startActivity(inte);
			} else if (!TextUtils.isEmpty(currentJid)
					&& !TextUtils.isEmpty(nickname)) {
				Intent inte = new Intent(mContext, ChattingActivity.class);
				inte.putExtra("name", nickname);
				inte.putExtra("jid", currentJid);
				startActivity(inte);
			}
			break;
		case R.id.pop_cancle_button:
			if (addFriendPopup != null && addFriendPopup.isShowing()) {
				addFriendPopup.dismiss();
			}
			break;
		case R.id.str_puls_block_roaster:
			if (favouritePopup != null && favouritePopup.isShowing()) {
				favouritePopup.dismiss();
			}
			// The dialog's title and message match the action OK will perform.
			if (!isBlocked) {
				blockDialog.setDialogTitle(R.string.str_puls_block_roaster);
				blockDialog
						.setDialogMessage(R.string.str_puls_block_roaster_message_two);
			} else { 
				blockDialog.setDialogTitle(R.string.str_remove_block_roaster);
				blockDialog
						.setDialogMessage(R.string.str_remove_block_roaster_message);
			}
			if (blockDialog != null && !blockDialog.isShowing()) {
				blockDialog.show();
			}
			break;
		case R.id.str_remove_friend:
			if (favouritePopup != null && favouritePopup.isShowing()) {
				favouritePopup.dismiss();
			}

			// The remove dialog's buttons are handled by CompanyDetailDialogListener, not by this
			// onClick.
			removeFriendDialog.setDialogTitle(R.string.str_remove_friend);
			removeFriendDialog.setDialogMessage(R.string.str_remove_friend_message_one);

			if (removeFriendDialog != null && !removeFriendDialog.isShowing()) {
				removeFriendDialog.show();
			}
			break;
		case R.id.str_add_favourite_friend:
			// Set before the popup closes, so the state update that follows can show its toast.
			this.favouriteRequested = true;
			if (favouritePopup != null && favouritePopup.isShowing()) {
				favouritePopup.dismiss();
			}
			// Checks both the cached flag and the current BaseUtil state; a blocked contact only
			// gets a toast.
			if (isBlocked || BaseUtil.isBlocked(currentJid)) {
				MOAApp.getMOAContext().showToast(
						R.string.str_puls_block_roaster_message_four);
			} else {

				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}

				toggleFavouriteFriend();
			}
			break;
		case R.id.cancle:
		
			if (favouritePopup != null && favouritePopup.isShowing()) {
				favouritePopup.dismiss();
			}
			break;

		case R.id.btn_help:
			// A friend, or any contact while ixinEnabled is false, gets the manage popup
			// (favourite, block, remove). Other contacts get the add-friend popup.
			if (!ixinEnabled || ChatDatabaseHelper.getInstance(mContext).hasFriendByUri(currentJid)) {
				if (favouritePopup != null) {
					favouritePopup.showAtLocation(popupAnchor, Gravity.BOTTOM,
							0, 0);
				}
			} else {
				if (addFriendPopup != null) {
					addFriendPopup.showAtLocation(popupAnchor, Gravity.BOTTOM,
							0, 0);
				}
			}
			break;
		case R.id.iv_detail_header:
			Intent inte = new Intent(mContext, HeadImageShowActivity.class);
			inte.putExtra("jid", currentJid);
			startActivity(inte);
			break;
		case R.id.btn_message_1:
			sendSms(friendModel.getTel1());
			break;
		// Calls go through CallSelActivity with the contact name and the chosen number.
		case R.id.btn_call_1:
			if (friendModel != null)
				callTel(friendModel.getTel1());
			break;

		case R.id.btn_message_2:
			sendSms(friendModel.getTel2());
			break;
		case R.id.btn_call_2:
			if (friendModel != null)
				callTel(friendModel.getTel2());
			break;
		case R.id.btn_call_home:
			if (friendModel != null)
				callTel(friendModel.getHomePhone());
			break;

		case R.id.btn_addcontact:
			if (addFriendPopup != null && addFriendPopup.isShowing()) {
				addFriendPopup.dismiss();
			}
			if (currentJid != null) {
				// Without a network the add stops here with a toast and no progress dialog.
				if (!BaseUtil.isNetworkAvailable(mContext)) {
					ToastUtils.showToastRes(mContext, R.string.str_connect_bad);
					return;
				}

				if (ChatDatabaseHelper.getInstance(mContext).hasFriendByUri(
						currentJid)) {
					// 已是好友无法关注
					Toast.makeText(mContext, R.string.toast_add_friend_tip,
							Toast.LENGTH_SHORT).show();
				} else {
					// Set before the thread starts, so a result broadcast that arrives quickly
					// still finds it set.
					addPending = true;
					new Thread(new CompanyDetailAddContactTask(this)).start();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 判断如果有多个电话号码，先选择再拨打电话
	 * 
	 * @param str
	 */
	private void callTel(String str) {
		// Callers check friendModel for null first, since its name is read here.
		Intent intent = new Intent(CompanyDetailActivity.this,
				CallSelActivity.class);
		intent.putExtra("flagCallName", friendModel.getName());
		intent.putExtra("flagCallTel", str);
		startActivity(intent);
	}

	/**
	 * 根据jid删除好友
	 * 
	 * @param friendUri
	 */
	final void removeFriendByJid(String friendUri) {
		// The dialog is shown first and closed again at once if there is no uri to remove.
		progressDialog.show();

		if (friendUri != null) {
			new Thread(new CompanyDetailDeleteContactTask(this, friendUri))
					.start();
		} else {
			progressDialog.dismiss();
			MOAApp.getMOAContext().showToast(R.string.toast_add_friend_no_jid);
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param str
	 */
	private void sendSms(String str) {
		// Builds an "smsto:" URI, so "5550100" becomes "smsto:5550100" for the messaging app.
		Uri uri = Uri.parse("smsto:" + str);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(sendIntent);
	}

	protected void blockUser(final String jid) {
		// A null jid does nothing, and no dialog is shown.
		if (jid != null) {
			progressDialog.show();
			new Thread(new CompanyDetailBlockTask(this, jid)).start();
		}
	}

	private void unblockUser(String jid) {
		if (jid != null) {
			progressDialog.show();
			new Thread(new CompanyDetailUnblockTask(this, jid)).start();
		}
	}

	/**
	 * Toggles the favourite mark of currentJid in the background.
	 */

	public void toggleFavouriteFriend() {
		// CompanyDetailFrequentToggleTask runs on its own thread.
		new Thread(new CompanyDetailFrequentToggleTask(this)).start();
	}

	/**
	 * 设置联系人默认号码
	 * 
	 * @param view
	 */
	public void selDefaultTel(View view) {
		String number = "";

		if (TextUtils.isEmpty(number)) {
			Toast.makeText(this, "号码为空无法设为默认号码!", Toast.LENGTH_SHORT).show();
		} else {
			((CheckBox) view).setChecked(true);

			if (friendModel != null) {
				ChatDatabaseHelper.getInstance(mContext).updateCurrentTel(
						friendModel.getUri(), number);
			}
		}
	}

	

	/**
	 * 保存联系人，并通知相关更新
	 */
	final void saveFriendAndNotify(){
		// 添加在线状态联系人
		MOAConnection.getInstance().sendPresence(currentJid);
		// Holds at most the current model, and only when FriendDao has no row for currentJid yet.
		// An empty list is still passed to saveContactsFriends.
		List<ContactsFriendsModel> ixinFriends = new ArrayList<ContactsFriendsModel>();

		if (friendModel != null && !FriendDao.hasFriendWithUri(currentJid)) {
			// The uri is set to currentJid so the saved row is keyed by the jid this screen shows.
			friendModel.setUri(currentJid);
			if (ixinEnabled) {
				friendModel.setUsedIxin("T");
			} else {
				friendModel.setUsedIxin("F");
			}

			ixinFriends.add(friendModel);
		}

		FriendDao.saveContactsFriends(ixinFriends);
		
		String userId = UserInfo.getInstance().getUserId();

		// 第一次加该联系人
		if (friendModel != null && !NewFriendDao.hasNewFriend(friendModel.getUserId(), userId)) {
			// Runs only the first time this contact is recorded as a new friend for the user. It
			// stores the row, adds a tip message to the chat database and sends the new-friend and
			// message broadcasts.
			friendModel.setSubscribeStatus("1");
			friendModel.setSubscribeIsRead("0");
			NewFriendDao.insertNewFriend(friendModel, userId);
			String tipChatting = mContext.getResources().getString(R.string.message_add_friends_tip_message);
			Message smsMessage = new Message(friendModel.getUri(),
					tipChatting, 1, false, 0, 1);
			ChatDatabaseHelper.getDefaultInstance().insertMessage(smsMessage);
			mContext.sendBroadcast(new Intent(BroadcastActions.NEW_FRIEND_ADDED));
			mContext.sendBroadcast(new Intent(BroadcastActions.MESSAGE_UPDATED));
		}
		// Sent after every save, whether or not anything new was stored.
		mContext.sendBroadcast(new Intent(BroadcastActions.FRIEND_LIST_UPDATED));
	}

	/**
	 * 回收bitmap
	 */
	private void recycleBitmap() {
		// The reference is cleared so a second call does nothing.
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
	}

	/**
	 * 更新关注按钮
	 * 
	 * @param state
	 * @param finishType
	 */
	void updateFavouriteState(int state, int finishType) {
		// State 0 shows the add label and hides the badge. State 1 shows the remove label and the
		// badge. State 6 only toasts a failure. The state 0 and 6 toasts appear only when
		// favouriteRequested was set. Other states are ignored.
		switch (state) {
		case 0:
			if (this.favouriteRequested) {
				this.favouriteRequested = false;

				Toast.makeText(this, R.string.str_puls_block_cancl_success,
						Toast.LENGTH_SHORT).show();
			}
			addFavouriteButton.setText(R.string.str_add_favourite_friend);
			favouriteButton.setVisibility(View.GONE);
			// Example: state 0 with finishType -1 sets the add label, hides the badge, then starts
			// CompanyDetailFrequentTask.
			if (finishType == -1) {
				startFavouriteRequest();
			}
			break;

		case 1:
			if (this.favouriteRequested) {
				this.favouriteRequested = false;

			}
			addFavouriteButton.setText(R.string.str_remove_favourite_friend);
			favouriteButton.setVisibility(View.VISIBLE);
			break;
		case 6:
			if (this.favouriteRequested) {
				this.favouriteRequested = false;

				Toast.makeText(this, R.string.str_puls_block_fail,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 关注请求
	 */
	private void startFavouriteRequest() { 
		// CompanyDetailFrequentTask runs on its own thread.
		new Thread(new CompanyDetailFrequentTask(this)).start();
	}
	
	/**
	 * 加载联系人信息结果处理
	 * 
	 * @param object
	 * @param finishType
	 * */
	void handleContactResult(Object object, int finishType) {

		// Closed first, whatever the outcome.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		switch (finishType) {
		case -1:
			// finishType -1 means the object is an XML string to parse. Blank text is skipped, and
			// a parse exception is printed while the views stay unchanged.
			if (object != null && !BaseUtil.isBlankStr(object.toString())) {
				try {
					Xml_resource_list friendList = ToolPackages
							.readContactsInfo(object.toString());

					if (friendList != null) { // 解析成功
						List<Xml_employee> eList = friendList
								.getEmployee_list().getEmployee_list();

						if (eList != null && eList.size() != 0) {
							// Only the first employee in the list is used.
							Xml_employee fModel = eList.get(0);
							showOrgInfo(fModel.getDepart(),
									fModel.getAddress(), fModel.getEmail());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			// finishType 3 shows a toast, and other values are ignored.
			Toast.makeText(mContext, R.string.dialog_detail_is_null, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}

	}

	private void showOrgInfo(String depart, String add, String email) {
		// Empty fields show a shared placeholder string. The email button is hidden when there is
		// no address.
		String sNone = getString(R.string.str_group_chat_no_name);
		departView.setText(TextUtils.isEmpty(depart) ? sNone : depart);
		addressView.setText(TextUtils.isEmpty(add) ? sNone : add);
		mailView.setText(!TextUtils.isEmpty(email) ? email : sNone);

		if (TextUtils.isEmpty(email)) {
			findViewById(R.id.btn_email).setVisibility(View.GONE);
		}
	}
}
