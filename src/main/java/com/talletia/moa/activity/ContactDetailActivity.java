/*
 * Shows one contact's profile (name, id, phone numbers, department, address, email and avatar) and
 * offers chat, call, SMS, email, add-friend, favourite, block and remove-friend actions on it.
 * onCreate builds the popups and views, reads the intent, and binds the contact from the in-memory
 * cache, the "info" extra or the user's own profile; if none of these has it, onCreate starts a
 * background load. Slow actions run on plain threads or a BackgroundTask. Their results come back
 * through the broadcast receiver, ContactDetailHandler, or the handleFavouriteResult and
 * handleContactResult callbacks. Those paths share the flags isBlocked, addPending and
 * favouriteRequested with onClick, and the receiver lives from onCreate until onDestroy.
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
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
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
 * Detail screen for the contact named by the "jid" extra. It is also its own click listener, so
 * every tappable view and popup button is dispatched by id through onClick.
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

	static final String TAG = ContactDetailActivity.class.getCanonicalName();

	/**
	 * The jid of the contact this screen shows, read from the "jid" extra; each screen keeps its
	 * own, so another detail screen opened on top does not change it.
	 */
	public String contactJid;

	TextView nameView;
	TextView homeTelView;
	TextView tel1View;
	TextView tel2View;
	TextView jidView;
	ImageView headerView;
	TextView departView;
	TextView addressView;
	TextView mailView;

	private View msgNormalView;
	private View addContactView;
	private Button favouriteButton;
	/**
	 * The handler holds this activity and is created with it. The receiver posts the block-added
	 * result to it rather than updating everything inline.
	 */
	Handler handler = new ContactDetailHandler(this);

	ProgressDialog progressDialog;
	ConfirmDialog removeFriendDialog;
	private Button helpButton;
	/**
	 * True when the shown jid equals the logged-in user's jid. In that case the profile comes from
	 * UserInfo and the message, add and help buttons are hidden.
	 */
	private boolean isSelf;
	private boolean isFavourite;
	/**
	 * Set when the user taps the favourite action, so that only the next favourite result shows a
	 * toast. Results such as the status check in onResume leave the flag false and stay silent.
	 */
	private boolean favouriteRequested;
	/**
	 * No code in this class reassigns this flag, so it stays true. The help button therefore picks
	 * its popup only by friendship, and chats open with "isIxin" set to true.
	 */
	private boolean useIxin = true;
	/**
	 * Cached block state for this jid. The block-related broadcasts flip it, and it chooses
	 * whether the block dialog blocks or unblocks.
	 */
	boolean isBlocked;
	/**
	 * Last avatar URL handed to the loader. It starts null so that the first updateHeader call
	 * always loads the avatar.
	 */
	private String headPath = null;
	ContactsFriendsModel contact;

	private Bitmap headerBitmap;
	private Button favouriteActionButton;
	private Button removeFriendButton;
	Button blockButton;
	private String contactName;
	private PopupWindow favouritePopup;
	private View popupAnchor;
	private PopupWindow addFriendPopup;
	private String sourceFrom;
	private Boolean fromAppList;
	private Boolean fromAddFriends;
	private FriendDataTask loadTask;
	
	/**
	 * Set once in onCreate and never updated, so the guard in onClick only measures time since the
	 * screen opened, not time since the previous click.
	 */
	private long lastClickTime = 0;
	/**
	 * Set just before the add-friend thread starts and cleared by either add-friend result. A
	 * success broadcast that arrives while it is false is ignored.
	 */
	private boolean addPending = false;
	/**
	 * All async outcomes for this screen arrive here on the main thread. Each branch dismisses the
	 * progress dialog that the matching action showed and then updates labels and flags.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ActionConstants.HEAD_CHANGED_ACTION.equals(action)) {
				updateHeader();
			} else if ("com.talletia.moazte.ADDFRIEND_SUCCESS"
					.equals(action)) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// An add-friend result can arrive with no contact set, or for another screen's
				// request; in that case nothing is saved or subscribed.
				if (contactJid == null || !addPending)
					return;
				addPending = false;
				// Persist and subscribe before refreshing the buttons, so that
				// updateButtonVisibility sees the new friend row and swaps the add button for the
				// message button.
				saveContactAndSubscribe();
				MOAApp.getMOAContext().showToast(
						R.string.toast_add_friend_success);
				MOAConnection.getInstance().loadCompleted(true, true);
				updateButtonVisibility();
				isBlocked = false;
				blockButton.setText(R.string.str_puls_block_roaster);
			} else if ("com.talletia.moazte.ADDFRIEND_FAILURE"
					.equals(action)) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				addPending = false;
				MOAApp.getMOAContext().showToast(
						R.string.toast_add_friend_failure);
			} else if (ActionConstants.HEAD_LOADED_ACTION
					.equals(action)) {
				updateHeader();
			} else if (ActionConstants.BLOCK_REMOVE_SUCCESS_ACTION
					.equals(action)) {
				isBlocked = false;
				progressDialog.dismiss();
				blockButton.setText(R.string.str_puls_block_roaster);
				Toast.makeText(context,
						getString(R.string.str_puls_block_remove_success), Toast.LENGTH_SHORT)
						.show();
				// A successful unblock closes the screen after the toast, so the button label set
				// above only matters until finish takes effect.
				finish();
			} else if (ActionConstants.BLOCK_REMOVE_FAILURE_ACTION
					.equals(action)) {
				progressDialog.dismiss();
				Toast.makeText(context,
						getString(R.string.str_puls_block_remove_failure), Toast.LENGTH_SHORT)
						.show();
			} else if (ActionConstants.BLOCK_ADD_SUCCESS_ACTION
					.equals(action)) {
				isBlocked = true;
				progressDialog.dismiss();
				// Posts what=0, arg1=0, arg2=-1 to ContactDetailHandler, which acts on the block
				// result off this callback.
				handler.obtainMessage(0, 0, -1).sendToTarget();
				blockButton.setText(R.string.str_remove_block_roaster);
			} else if (ActionConstants.BLOCK_ADD_FAILURE_ACTION
					.equals(action)) {
				progressDialog.dismiss();
				Toast.makeText(context,
						getString(R.string.toast_add_friend_failure), Toast.LENGTH_SHORT).show();
			} else if (ActionConstants.BLOCK_CLEARED_ACTION
					.equals(action)) {
				isBlocked = false;
				progressDialog.dismiss();
			} else if (ActionConstants.CONTACT_RELOAD_ACTION
					.equals(action)) {
				// Re-queries the contact with local lookup enabled, reusing the jid read in
				// readIntentExtras.
				loadContact(contactJid, true);
			}
		}

	};
	private ConfirmDialog blockDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initPopups creates blockButton and favouriteActionButton, and
		// initViews creates nameView and jidView; both must exist before loadContactData fills
		// them. The receiver is registered before any load starts so no result is missed.
		// updateButtonVisibility runs last because it needs contactJid and isSelf.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail_company);
		lastClickTime = System.currentTimeMillis();
		popupAnchor = LayoutInflater.from(this).inflate(
				R.layout.view_personal_info, null);
		initPopups();
		initViews();
		registerReceivers();
		loadContactData();
		updateButtonVisibility();
	}

	/**
	 * Chooses the action row from the friend table. For another user who is already a friend, the
	 * message button shows and the add button hides; for a non-friend it is the reverse. The help
	 * button shows for any user other than oneself.
	 */
	final void updateButtonVisibility() {
		boolean isFriend = ChatDatabaseHelper.getInstance(mContext)
				.hasFriendByUri(contactJid);
		if (isSelf) {
			msgNormalView.setVisibility(View.GONE);
			this.addContactView.setVisibility(View.GONE);
			this.helpButton.setVisibility(View.GONE);
		} else {
			int visible = isFriend ? View.GONE : View.VISIBLE;
			this.addContactView.setVisibility(visible);
			if (isFriend) {
				msgNormalView.setVisibility(View.VISIBLE);
			} else {
				msgNormalView.setVisibility(View.GONE);
			}
			helpButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The progress dialog cannot be cancelled by the user, so each action that shows it must
	 * dismiss it on every result path. The block dialog reports to this activity's onClick
	 * (btn_dlg_ok and btn_dlg_cancel), while the remove-friend dialog uses its own listener.
	 */
	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.dialog_title_add_friend));
		progressDialog.setCancelable(false);
		blockDialog = new ConfirmDialog(this, true);
		blockDialog.setButtonsClickListener(this);
		removeFriendDialog = new ConfirmDialog(this, true);
		removeFriendDialog.setButtonsClickListener(new ContactDetailDialogListener(this));
		nameView = (TextView) findViewById(R.id.tv_detail_name);
		homeTelView = (TextView) findViewById(R.id.tv_detail_telnum);
		homeTelView.setOnClickListener(this);
		tel1View = (TextView) findViewById(R.id.tv_detail_phone1);
		tel1View.setOnClickListener(this);
		tel2View = (TextView) findViewById(R.id.tv_detail_phone2);
		tel2View.setOnClickListener(this);
		jidView = (TextView) findViewById(R.id.tv_detail_jid);
		headerView = (ImageView) findViewById(R.id.iv_detail_header);
		addContactView = findViewById(R.id.btn_addcontact);
		addContactView.setOnClickListener(this);
		helpButton = (Button) findViewById(R.id.btn_help);
		departView = (TextView) findViewById(R.id.tv_detail_depart);
		addressView = (TextView) findViewById(R.id.tv_detail_add);
		mailView = (TextView) findViewById(R.id.tv_detail_mail);
		favouriteButton = (Button) findViewById(R.id.btn_favourite);

		msgNormalView = findViewById(R.id.btn_msg_normal);
		msgNormalView.setOnClickListener(this);

		fromAppList = getIntent().getBooleanExtra("isFromAppList", false);
		fromAddFriends = getIntent().getBooleanExtra("isFromAddFriends", false);
		// All phone rows start hidden and only reappear once bindContact finds a non-empty number
		// for them.
		hideTelViews();
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talletia.moazte.ADDFRIEND_SUCCESS");
		filter.addAction("com.talletia.moazte.ADDFRIEND_FAILURE");
		filter.addAction(ActionConstants.HEAD_LOADED_ACTION);
		filter.addAction(ActionConstants.BLOCK_REMOVE_SUCCESS_ACTION);
		filter.addAction(ActionConstants.BLOCK_REMOVE_FAILURE_ACTION);
		filter.addAction(ActionConstants.BLOCK_ADD_SUCCESS_ACTION);
		filter.addAction(ActionConstants.BLOCK_ADD_FAILURE_ACTION);
		filter.addAction(ActionConstants.BLOCK_CLEARED_ACTION);
		filter.addAction(ActionConstants.HEAD_CHANGED_ACTION);
		filter.addAction(ActionConstants.CONTACT_RELOAD_ACTION);
		// Context.RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU), so older releases use
		// the two-argument overload. With the flag, broadcasts from other apps are not delivered
		// to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Lookup order: first the cached friend map keyed by jid, then the parcelable "info" extra.
	 * For oneself, the profile built from UserInfo replaces whatever was found. Otherwise, if both
	 * sources are empty, the contact is fetched in the background and bound later.
	 */
	private void loadContactData() {
		readIntentExtras();
		contact = IXinData.getInstance().getFriendInfoList().get(contactJid);
		if (contact == null) {
			contact = getIntent().getParcelableExtra("info");
		}

		if (isSelf) {
			fillSelfContact();
			bindContact(contact);
		} else {
			if (contact != null) {
				bindContact(contact);
			} else {
				loadContact(contactJid, true);
			}
		}
		// The task started with code 17 is kept so that onDestroy can cancel it. A second task
		// with code 18 is started only when the roster already has an entry for this jid, and it
		// receives a set holding just that entry.
		loadTask = new FriendDataTask(MOAApp.getMOAContext(), null, 17);
		loadTask.execute();
		Roster roster = MOAConnection.getInstance().getRoster();
		if(roster != null && roster.getEntry(contactJid) != null) {
			Set<RosterEntry> entries = new HashSet<RosterEntry>();
			entries.add(roster.getEntry(contactJid));
			new FriendDataTask(MOAApp.getMOAContext(), null, 18).execute(entries);
		}
	}

	/**
	 * Builds the contact from the logged-in user's profile. The mobile number fills both tel1 and
	 * phone, tel2 stays unset so its row stays hidden, and dtel is set to an empty string.
	 */
	private void fillSelfContact() {
		UserInfo userInfo = UserInfo.getInstance();
		contact = new ContactsFriendsModel();
		contact.setHomePhone(userInfo.getTelephone());
		contact.setTel1(userInfo.getMobilephone());
		contact.setPhone(userInfo.getMobilephone());
		contact.setName(userInfo.getName());
		contact.setLongDepartment(userInfo.getDepartments());
		contact.setOfficeAddress(userInfo.getAddress());
		contact.setEmailAddress(userInfo.getEmail());
		contact.setUri(userInfo.getUserjid());
		contact.setPid(userInfo.getPid());
		contact.setDtel("");
	}

	/**
	 * Expects a non-null "jid" extra, since isSelf calls equals on it. The name view is only
	 * overwritten when the "name" extra is non-empty. The id view shows the local part of the jid
	 * (for example "alice@host/res" shows "alice") until bindContact replaces it with the pid.
	 */
	private void readIntentExtras() {
		Intent i = getIntent();
		contactJid = i.getStringExtra("jid");
		contactName = i.getStringExtra("name");
		isBlocked = BaseUtil.isBlocked(contactJid);
		isSelf = contactJid.equals(UserInfo.getInstance().getUserjid());
		isFavourite = ChatDatabaseHelper.getInstance(this).isContact(
				contactJid);
		sourceFrom = i.getStringExtra("fromWhere");
		if (!TextUtils.isEmpty(contactName))
			nameView.setText(contactName);
		jidView.setText(contactJid == null ? "" : StringUtils
				.parseName(contactJid));
		UserInfo.getInstance().getUserjid();
	}

	/**
	 * Runs ContactDetailLoadTask through BackgroundTask; localLookup is passed through to that
	 * task unchanged.
	 */
	private void loadContact(String jid, boolean localLookup) {
		BackgroundTask task = new BackgroundTask(this,
				new ContactDetailLoadTask(this, localLookup, jid));
		task.execute(0);
	}

	@Override
	protected void onResume() {
		// Re-checks favourite state on every return to the screen. It passes requestStatus 0 so
		// that status 0 never triggers reloadFriend here, and favouriteRequested is normally false
		// so no toast appears.
		super.onResume();
		handleFavouriteResult(ChatDatabaseHelper.getInstance(mContext)
				.isContact(contactJid) ? 1 : 0, 0);
	}

	/**
	 * Both popups span the screen width. The favourite popup gets a background together with
	 * outside-touchable so a touch outside it dismisses it. The add-friend popup is closed only
	 * through its cancel button or the rl_popup click.
	 */
	private void initPopups() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.select_detail_fb_view, null);
		favouritePopup = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.favouriteActionButton = (Button) v
				.findViewById(R.id.str_add_favourite_friend);
		blockButton = (Button) v.findViewById(R.id.str_puls_block_roaster);
		favouritePopup.setBackgroundDrawable(new BitmapDrawable());
		favouritePopup.setOutsideTouchable(true);
		removeFriendButton = (Button) v.findViewById(R.id.str_remove_friend);

		View addFriend = LayoutInflater.from(this).inflate(
				R.layout.pop_add_friend, null);
		addFriendPopup = new PopupWindow(addFriend, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addFriend.findViewById(R.id.pop_send_msg_button).setOnClickListener(
				this);
		addFriend.findViewById(R.id.pop_cancle_button).setOnClickListener(this);
	}

	/**
	 * Button labels are refreshed even when the model is null. With a model, each phone row and
	 * the first call button depend on the number being non-empty. dtel is reset from the stored
	 * current number for this jid, or to "" if none is stored.
	 */
	void bindContact(ContactsFriendsModel model) {
		int labelRes = this.isFavourite ? R.string.str_remove_favourite_friend
				: R.string.str_add_favourite_friend;
		this.favouriteActionButton.setText(labelRes);
		labelRes = this.isBlocked ? R.string.str_remove_block_roaster
				: R.string.str_puls_block_roaster;
		this.blockButton.setText(labelRes);

		if (model != null) {
			jidView.setText(model.getPid());
			nameView.setText(model.getName());
			FriendTel friendTel = FriendTelDao.getFriendTelByUri(contactJid);
			if(null != friendTel){
				model.setDtel(friendTel.getTel_cur());
			}else{
				model.setDtel("");
			}
			findViewById(R.id.ll_tel_home).setVisibility(
					getVisibilityFor(model.getHomePhone()));
			findViewById(R.id.ll_tel_1).setVisibility(
					getVisibilityFor(model.getTel1()));
			findViewById(R.id.ll_tel_2).setVisibility(
					getVisibilityFor(model.getTel2()));
			homeTelView.setText(model.getHomePhone());
			tel1View.setText(model.getTel1());
			tel2View.setText(model.getTel2());
			fillDetails(model.getLongDepartment(), model.getOfficeAddress(),
					model.getEmailAddress());
			findViewById(R.id.btn_call_1).setEnabled(
					!TextUtils.isEmpty(model.getTel1()));
		} else if (contactJid
				.equals(UserInfo.getInstance().getUserjid())) {
			nameView.setText(UserInfo.getInstance().getUserName());
			// Fallback for oneself with no model: numbers are read from "moaShared" under keys
			// prefixed with the user id. For user id "u42", the keys are "u42telephone" and
			// "u42mobilephone".
			SharedPreferences sp = getSharedPreferences("moaShared", MODE_PRIVATE);
			String userId = UserInfo.getInstance().getUserId();
			String tel = sp.getString(userId + "telephone", "");
			String mobile = sp.getString(userId + "mobilephone", "");
			homeTelView.setText(tel);
			tel1View.setText(mobile);
			findViewById(R.id.ll_tel_home).setVisibility(getVisibilityFor(tel));
			findViewById(R.id.ll_tel_1).setVisibility(getVisibilityFor(mobile));
			findViewById(R.id.ll_tel_2).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_tel_home).setVisibility(View.GONE);
			findViewById(R.id.ll_tel_2).setVisibility(View.GONE);
			findViewById(R.id.ll_tel_1).setVisibility(View.GONE);
		}
		// Runs on every bind so the avatar follows the contact; updateHeader skips the reload when
		// the URL is unchanged.
		updateHeader();
	}

	private void hideTelViews() {
		 findViewById(R.id.ll_tel_home).setVisibility(View.GONE);
		 findViewById(R.id.ll_tel_2).setVisibility(View.GONE);
		 findViewById(R.id.ll_tel_1).setVisibility(View.GONE);
	}
	
	private int getVisibilityFor(String tel) {
		return TextUtils.isEmpty(tel) ? View.GONE : View.VISIBLE;
	}

	/**
	 * Two reserved jids get fixed icons. For any other jid, the big-avatar loader runs only when
	 * the HeadInfo URL differs from headPath. Example: the first call stores "" if no HeadInfo
	 * exists, repeated calls then skip the loader, and a later broadcast that brings a real path
	 * triggers one reload.
	 */
	final void updateHeader() {
		if (BaseUtil.customerName.equals(contactJid)) {
			headerView.setImageResource(R.drawable.icon_shanglv);
		} else if (BaseUtil.teamName.equals(contactJid)) {
			headerView.setImageResource(R.drawable.icon_team);
		} else {
			String imageUrl = "";
			HeadInfo headInfo = HeadInfoList.getInstance().getHeadByUserJid(
					contactJid);
			if (headInfo != null) {
				imageUrl = headInfo.getPath_big();
			}
			if (this.headPath == null || !this.headPath.equals(imageUrl)) {
				HeadImageLoader.displayBigHead(contactJid, headerView, mContext);
				this.headPath = imageUrl;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity goes away, so no window stays attached to a
		// destroyed activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		releaseBitmap();
		unregisterReceiver(receiver);
		// Unregistering here pairs with registerReceivers in onCreate; skipping it would leave the
		// receiver registered after destroy.
		BaseUtil.cancelTasks(loadTask);
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Both back paths, this one and the btn_back click, broadcast that the detail screen
		// closed.
		sendBroadcast(new Intent(ActionConstants.CONTACT_DETAIL_CLOSED_ACTION));
	}

	@Override
	public void onClick(View v) {
		// clicks within 500 ms of opening the screen are ignored
		if(lastClickTime!=0 && System.currentTimeMillis()-lastClickTime<500){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_back:
			sendBroadcast(new Intent(ActionConstants.CONTACT_DETAIL_CLOSED_ACTION));
			ContactDetailActivity.this.finish();
			break;
		case R.id.btn_dlg_ok:
			if (blockDialog != null && blockDialog.isShowing()) {
				blockDialog.dismiss();
			}
			// blockDialog confirms the block toggle. When not blocked it starts
			// ContactDetailBlockTask via blockUser; otherwise it starts ContactDetailUnblockTask
			// via unblockUser.
			if (!isBlocked) {
				blockUser(contactJid);
			} else {
				unblockUser(contactJid);
			}
			break;
		case R.id.btn_dlg_cancel:
			if (blockDialog != null && blockDialog.isShowing()) {
				blockDialog.dismiss();
			}
			break;
		case R.id.btn_email:
				// Does nothing if the contact or its email is missing. fillDetails also hides the
				// button when the email is empty.
				String emailAddress = contact == null ? null : contact.getEmailAddress();
				if (!TextUtils.isEmpty(emailAddress)) {
					Intent sendToIntent = new Intent(Intent.ACTION_SENDTO);
					sendToIntent.setData(Uri.parse("mailto:" + emailAddress));
					startActivity(sendToIntent);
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
			// With a loaded contact, the chat gets the name, jid, isIxin flag and phone number.
			// Without one, it needs both jid and name from the intent and passes only those two.
			if (this.contact != null) {
				Intent intent = new Intent(mContext, ChattingActivity.class);
				intent.putExtra("name", contact.getName());
				intent.putExtra("jid", contactJid);
				intent.putExtra("isIxin", useIxin);
				intent.putExtra("number", contact.getPhone());
				this.startActivity(intent);
			} else {
				if (!TextUtils.isEmpty(contactJid)
						&& !TextUtils.isEmpty(contactName)) {
					Intent intent = new Intent(mContext, ChattingActivity.class);
					intent.putExtra("name", contactName);
					intent.putExtra("jid", contactJid);
					this.startActivity(intent);
				}
			}
			break;
		case R.id.pop_cancle_button:
			if (addFriendPopup != null && addFriendPopup.isShowing()) {
				addFriendPopup.dismiss();
			}
			;
			break;
		case R.id.str_puls_block_roaster:
			if (favouritePopup != null && favouritePopup.isShowing()) {
				favouritePopup.dismiss();
			}
			// Only sets the wording. The actual block or unblock waits for btn_dlg_ok, which reads
			// isBlocked again at that moment.
			if (!isBlocked) {
				blockDialog.setTitle(R.string.str_puls_block_roaster);
				blockDialog.setMessage(R.string.str_puls_block_roaster_message_two);
			} else {
				blockDialog.setTitle(R.string.str_remove_block_roaster);
				blockDialog.setMessage(R.string.str_remove_block_roaster_message);
			}
			if(blockDialog != null && !blockDialog.isShowing()){
				blockDialog.show();
			}
			break;
		case R.id.str_remove_friend:
			if (favouritePopup != null && favouritePopup.isShowing()) {
				favouritePopup.dismiss();
			}
			// This dialog's buttons go to ContactDetailDialogListener, not to this onClick.
			removeFriendDialog.setTitle(R.string.str_remove_friend);
			removeFriendDialog.setMessage(R.string.str_remove_friend_message_one);
			if(removeFriendDialog != null && !removeFriendDialog.isShowing()){
				removeFriendDialog.show();
			}
			break;
		case R.id.str_add_favourite_friend:
			// Set before the blocked check, so a blocked contact leaves the flag true until the
			// next favourite result consumes it.
			favouriteRequested = true;
			if (favouritePopup != null && favouritePopup.isShowing()) {
				favouritePopup.dismiss();
			}
			// Checks both the cached flag and the current block list, since either may have
			// changed since the screen opened.
			if (isBlocked || BaseUtil.isBlocked(contactJid)) {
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
			// Friends get the favourite/block/remove popup. Non-friends get the add-friend popup
			// with send-message and cancel.
			if (!this.useIxin
					|| ChatDatabaseHelper.getInstance(mContext)
							.hasFriendByUri(contactJid)) {
				if (favouritePopup != null) {
					favouritePopup.showAtLocation(popupAnchor,
							Gravity.BOTTOM, 0, 0);
				}
			} else {
				if (addFriendPopup != null) {
					addFriendPopup.showAtLocation(popupAnchor,
							Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		case R.id.iv_detail_header:
			Intent intent = new Intent(mContext, HeadImageShowActivity.class);
			intent.putExtra("jid", contactJid);
			this.startActivity(intent);
			break;
		case R.id.btn_message_1:
			sendSms(contact.getTel1());
			break;
		case R.id.btn_call_1:
			if (contact != null) {
				callNumber(contact.getTel1());
			}
			break;
		case R.id.btn_message_2:
			sendSms(contact.getTel2());
			break;
		case R.id.btn_call_2:
			if (contact != null) {
				callNumber(contact.getTel2());
			}
			break;
		case R.id.btn_call_home:
			if (contact != null) {
				callNumber(contact.getHomePhone());
			}
			break;
		case R.id.btn_addcontact:// 添加好友
			if (addFriendPopup != null && addFriendPopup.isShowing()) {
				addFriendPopup.dismiss();
			}

			// Three guards come before any request: a null jid, no network, or an existing friend
			// row each stop here. addPending is set before the thread starts, so the success
			// broadcast is always accepted.
			if (contactJid == null) {
				return;
			} else {
				if (!BaseUtil.isNetworkAvailable(mContext)) {
					ToastUtils.showToastRes(mContext, R.string.str_connect_bad);
					return;
				}
				if (ChatDatabaseHelper.getInstance(mContext).hasFriendByUri(
						contactJid)) {
					Toast.makeText(mContext, R.string.toast_add_friend_tip,
							Toast.LENGTH_SHORT).show();
					return;
				}
				addPending = true;
				new Thread(new ContactDetailAddContactTask(this)).start();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Calls go through CallSelActivity with the contact's name and the chosen number. Callers
	 * check contact for null first because the name is read here.
	 */
	private void callNumber(String number) {
		Intent intent = new Intent(this, CallSelActivity.class);
		intent.putExtra("flagCallName", contact.getName());
		intent.putExtra("flagCallTel", number);
		this.startActivity(intent);
	}

	/**
	 * The progress dialog is shown before the null check, so the null path must dismiss it again
	 * before showing the toast.
	 */
	final void removeFriendByJid(String jid) {
		progressDialog.show();
		if (jid == null) {
			progressDialog.dismiss();
			MOAApp.getMOAContext().showToast(R.string.toast_add_friend_no_jid);
			return;
		}
		new Thread(new ContactDetailDeleteContactTask(this, jid)).start();
	}

	/**
	 * Opens the SMS composer addressed by the "smsto:" URI. FLAG_ACTIVITY_NEW_TASK starts it as
	 * its own task.
	 */
	private void sendSms(String number) {
		Uri smsToUri = Uri.parse("smsto:" + number);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
	}

	/**
	 * A null jid does nothing at all: no dialog and no thread.
	 */
	protected void blockUser(String contactJid) {
		if (contactJid != null) {
			progressDialog.show();
			new Thread(new ContactDetailBlockTask(this, contactJid)).start();
		}
	}

	private void unblockUser(String contactJid) {
		if (contactJid != null) {
			progressDialog.show();
			new Thread(new ContactDetailUnblockTask(this, contactJid)).start();
		}
	}

	/**
	 * The thread runs ContactDetailFrequentToggleTask; the progress dialog was shown by the caller
	 * in onClick.
	 */
	public void toggleFavouriteFriend() {
		new Thread(new ContactDetailFrequentToggleTask(this)).start();
	}

	public void selDefaultTel(final View v) {
		String tel = "";
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(this, "号码为空无法设为默认号码!", Toast.LENGTH_SHORT).show();
		} else {
			((CheckBox) v).setChecked(true);
			if (contact != null) {
				ChatDatabaseHelper.getInstance(mContext).updateCurrentTel(
						contact.getUri(), "");
			}
		}
	}

	/**
	 * Sends presence to the jid first. The contact row is saved only when a contact exists and no
	 * row exists for this jid yet; otherwise an empty list is passed to saveContactsFriends. The
	 * contact is marked used-ixin "T" or "F" from useIxin.
	 */
	final void saveContactAndSubscribe() {
		MOAConnection.getInstance().sendPresence(contactJid);
		List<ContactsFriendsModel> contactsList = new ArrayList<ContactsFriendsModel>();
		if (contact == null ||FriendDao.hasFriendWithUri(contactJid)) {
		} else {
			contact.setUri(contactJid);
			if (useIxin) {
				contact.setUsedIxin("T");
			} else {
				contact.setUsedIxin("F");
			}
			contactsList.add(contact);
		}
		FriendDao.saveContactsFriends(contactsList);
		
		// 插入好友请求表
		String userId = UserInfo.getInstance().getUserId();
		String friendUserId = contact == null ? null : contact.getUserId();
		// A friend-request row is inserted only once per (friend user id, own user id) pair. It is
		// marked subscribed "1" and unread "0", a tip message is stored under the contact's uri,
		// and the new-friend and notification listeners are told to refresh.
		if(contact != null && !NewFriendDao.hasNewFriend(friendUserId, userId)){
			contact.setSubscribeStatus("1");
			contact.setSubscribeIsRead("0");
			NewFriendDao.insertNewFriend(contact, userId);
			// 插入Message中
			String content = mContext.getResources().getString(R.string.message_add_friends_tip_message);
			com.talletia.bms.model.Message msg = new com.talletia.bms.model.Message(contact.getUri(),content,1,false,0,1);
			ChatDatabaseHelper.getDefaultInstance().insertMessage(msg);
			mContext.sendBroadcast(new Intent(ActionConstants.REFLASH_NEWFRIEND));
			mContext.sendBroadcast(new Intent(ActionConstants.PUSHNOTIFICATION_ACTION));
		}
		// 发送刷新联系人广播
		mContext.sendBroadcast(new Intent(ActionConstants.REFLASH_CONTACTS));
	}

	/**
	 * Recycles the header bitmap if one is held and not already recycled, then drops the reference
	 * so it is not recycled twice.
	 */
	private void releaseBitmap() {
		if (headerBitmap != null && !headerBitmap.isRecycled()) {
			headerBitmap.recycle();
			headerBitmap = null;
		}
	}

	/**
	 * Status 1 means favourite: the action reads "remove" and the favourite badge shows, with no
	 * toast. Status 0 means not favourite: the badge hides, and requestStatus -1 also triggers a
	 * friend reload. Status 6 only toasts, and only after a user request. Any other status is
	 * ignored.
	 */
	void handleFavouriteResult(int status, int requestStatus) {
		switch (status) {
		case 1:
			if (favouriteRequested) {
				favouriteRequested = false;
			}
			this.favouriteActionButton.setText(R.string.str_remove_favourite_friend);
			this.favouriteButton.setVisibility(View.VISIBLE);
			break;
		case 0:
			if (favouriteRequested) {
				favouriteRequested = false;
				Toast.makeText(this, R.string.str_puls_block_cancl_success,
						Toast.LENGTH_SHORT).show();
			}
			this.favouriteActionButton.setText(R.string.str_add_favourite_friend);
			this.favouriteButton.setVisibility(View.GONE);
			if (requestStatus == -1) {
				reloadFriend();
			}
			break;
		case 6:
			if (favouriteRequested) {
				favouriteRequested = false;
				Toast.makeText(this, R.string.str_puls_block_fail,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void reloadFriend() {
		new Thread(new ContactDetailFrequentTask(this)).start();
	}

	/**
	 * The progress dialog is dismissed for every flag, even when nothing is parsed. Flag -1
	 * carries XML text: blank input, an empty parse or an empty employee list return quietly, and
	 * any parse exception is printed and swallowed. Flag 3 only shows the "detail is null" toast.
	 */
	void handleContactResult(Object result, int flag) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Xml_resource_list res = null;
		switch (flag) {
		case -1:
			if (result == null || BaseUtil.isBlankStr(result.toString()))
				return;
			try {
				res = ToolPackages.readContactsInfo(result.toString());
				if (res == null)
					return;
				List<Xml_employee> list = res.getEmployee_list().getEmployee_list();
				if (list == null || list.size() == 0) {
					return;
				}
				// Only the first employee in the list is used to fill department, address and
				// email.
				Xml_employee contactInfo = list.get(0);
				fillDetails(contactInfo.getDepart(), contactInfo.getAddress(), contactInfo.getEmail());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			Toast.makeText(mContext, R.string.dialog_detail_is_null, Toast.LENGTH_LONG).show();
		default:
			break;
		}
	}
	
	/**
	 * Empty fields show the str_group_chat_no_name placeholder. The email button is only ever
	 * hidden here, so after one empty email it stays hidden even if a later call brings an
	 * address.
	 */
	private void fillDetails(String department, String address, String email) {
		String noName = getString(R.string.str_group_chat_no_name);
		departView.setText(TextUtils.isEmpty(department) ? noName : department);
		addressView.setText(TextUtils.isEmpty(address) ? noName : address);
		mailView.setText(TextUtils.isEmpty(email) ? noName : email );
		if(TextUtils.isEmpty(email)){
			findViewById(R.id.btn_email).setVisibility(View.GONE);
		}
	}

}
