/*
 * Shows one contact's details (name, id, head image, phones, department, address, email) and a
 * submit button that opens a chat, sends a friend request or starts an invitation SMS. The
 * "fromWhere" extra picks how the contact is found. With no value it comes from the in-memory
 * friend map, then the "info" parcelable, then the local database. With "search" it is the contact
 * selected in ContactManager. With "depart" it is fetched from the server on a background thread,
 * parsed from JSON and handed to myHandler on the main thread. All paths fill the shared cmodel
 * and then call showFriendsModel, which also reassigns jid. The broadcast receiver refreshes the
 * head image and finishes the add-friend flow once the connection reports success or failure.
 */
package com.talletia.moa.contact;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.activity.BaseActivity;
import com.talletia.moa.activity.ChattingActivity;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.dao.NewFriendDao;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.model.HeadInfoList;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.model.instance.IXinData;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录详情
 * 
 */

public class ContactDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds only the task started by the latest showFriendsModel call; onDestroy cancels it
	 * through this field.
	 */
	private FriendDataTask getFriendTask;

	/**
	 * Intent extra key for a display name; the "name" extras below use the literal string instead.
	 */
	public static final String USER_NAME = "name";

	/**
	 * Intent extra key read only on the "depart" path, as the id for the server query.
	 */
	public static final String SSUSER_ID = "ssuserid";

	public static final String TAG = "ContactDetailActivity";

	private LinearLayout mContainer;

	private LinearLayout mFailedLL;

	// 用于保存上次设置过的URL
	private String oldHeadUrl = "";

	private ImageView mHeadImg;

	private TextView mNameTV;

	private TextView mCardNumTV;

	private TextView mDepartTV;

	private TextView mAddressTV;

	private TextView mCellPhoneTV1;

	private Button mCellPhoneMsg1;

	private Button mCellPhoneDial1;

	private LinearLayout mCellPhoneLL2;

	private TextView mCellPhoneTV2;

	private Button mCellPhoneMsg2;

	private Button mCellPhoneDial2;

	private TextView mOfficePhoneTV;

	private Button mOfficePhoneDial;

	private TextView mEmailTV;

	private Button mEmailBT;

	Button mSubmitBT;

	ProgressDialog dlg;

	/**
	 * The contact being shown. loadFriendData and fillContactModel replace it, and the button
	 * listeners read it when clicked, so they always see the latest model.
	 */
	ContactsFriendsModel cmodel;

	/**
	 * Starts from the "jid" extra and is overwritten with cmodel's URI in showFriendsModel; it
	 * keys the head lookup, the presence send and the add-friend save.
	 */
	String jid = "";

	/**
	 * Error texts indexed by the code myHandler gets from a digit-only server reply.
	 */
	String[] eList;

	/**
	 * Set only on the "search" path, from the "is_ixin" extra being "T"; when true, the submit
	 * button offers add-friend even if the model is not flagged.
	 */
	private boolean useIxin = false;

	/**
	 * True from the add-friend click until a success or failure broadcast; the success branch acts
	 * only while it is set.
	 */
	private boolean addPending = false;

	/**
	 * A digit-only reply ending in '4' also yields 3, so it takes this branch and shows the
	 * connection toast.
	 */
	private static final int SEARCH_RESULT_NULL = 3;

	/**
	 * Both result codes are negative so they stay clear of the error-array indices that
	 * myHandler's default case shows.
	 */
	private static final int SEARCH_RESULT_SUC = -1;

	private static final int SEARCH_RESULT_ERROR = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext must be set before findViews, because the progress dialog is built from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contact_detail);
		this.mContext = this;
		registBroadCast();
		findViews();
		initViews();
	}

	private void findViews() {
		mFailedLL = (LinearLayout) findViewById(R.id.contact_detail_failed);
		mContainer = (LinearLayout) findViewById(R.id.contact_detail_container);
		mHeadImg = (ImageView) findViewById(R.id.contact_header);
		mNameTV = (TextView) findViewById(R.id.contact_name);
		mCardNumTV = (TextView) findViewById(R.id.contact_id);
		mDepartTV = (TextView) findViewById(R.id.tv_department_content);
		mAddressTV = (TextView) findViewById(R.id.tv_address_content);
		mCellPhoneTV1 = (TextView) findViewById(R.id.tv_cellphone_num_1);
		mCellPhoneMsg1 = (Button) findViewById(R.id.btn_cellphome_1_msg);
		mCellPhoneDial1 = (Button) findViewById(R.id.btn_cellphome_1_call);
		mCellPhoneLL2 = (LinearLayout) findViewById(R.id.ll_cellphone_2);
		mCellPhoneTV2 = (TextView) findViewById(R.id.tv_cellphone_num_2);
		mCellPhoneMsg2 = (Button) findViewById(R.id.btn_cellphome_2_msg);
		mCellPhoneDial2 = (Button) findViewById(R.id.btn_cellphome_2_call);
		mOfficePhoneTV = (TextView) findViewById(R.id.tv_office_num);
		mOfficePhoneDial = (Button) findViewById(R.id.btn_office_call);
		mEmailTV = (TextView) findViewById(R.id.tv_email_content);
		mEmailBT = (Button) findViewById(R.id.btn_email);
		mSubmitBT = (Button) findViewById(R.id.btn_sumbit);
		// Not cancelable, so the dialog closes only when the code dismisses it; each async path
		// below dismisses it itself.
		dlg = new ProgressDialog(mContext);
		dlg.setMessage(getString(R.string.str_loading));
		dlg.setCancelable(false);
	}

	/**
	 * The receiver registered here is unregistered in onDestroy; actions without a branch in
	 * onReceive are ignored.
	 */
	private void registBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talletia.moazte.ADDFRIEND_SUCCESS");
		filter.addAction("com.talletia.moazte.ADDFRIEND_FAILURE");
		filter.addAction(BroadcastActions.CONTACTS_UPDATED);
		filter.addAction(BroadcastActions.FRIEND_ONLINE);
		filter.addAction(BroadcastActions.FRIEND_OFFLINE);
		filter.addAction(BroadcastActions.FRIEND_INFO_UPDATED);
		filter.addAction(BroadcastActions.FRIEND_DELETED);
		filter.addAction(BroadcastActions.FRIEND_ADDED);
		filter.addAction(BroadcastActions.HEAD_UPDATED);
		filter.addAction(BroadcastActions.FRIEND_DATA_LOADED);

		registerReceiver(receiver, filter);
	}

	/**
	 * Runs on the main thread, so it can update views and the button directly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastActions.HEAD_UPDATED.equals(action)) {
				loadHead();
			} else if ("com.talletia.moazte.ADDFRIEND_SUCCESS".equals(action)) {
				if (dlg != null && dlg.isShowing())
					dlg.dismiss();
				// The flag is cleared before the save, so a repeated success broadcast does not
				// save the contact a second time.
				if (jid != null && addPending) {
					addPending = false;
					// Needs cmodel to be non-null, which holds once a contact has been shown.
					addToFriend();
					MOAApp.getMOAContext().showToast(
							R.string.toast_add_friend_success);
					MOAConnection.getInstance().loadCompleted(true, true);
					// The button is switched to "send message" in place, with the same intent
					// extras as the friend branch of showFriendsModel.
					mSubmitBT.setText(R.string.str_send_msg_btn);
					mSubmitBT.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									ChattingActivity.class);
							intent.putExtra("name",
									cmodel.getName());
							intent.putExtra("jid",
									cmodel.getUri());
							intent.putExtra("isIxin",
									cmodel.getUsedIxin());
							intent.putExtra("number",
									cmodel.getTel1());
							startActivity(intent);
						}
					});
				}
			} else if ("com.talletia.moazte.ADDFRIEND_FAILURE".equals(action)) {
				if (dlg != null && dlg.isShowing())
					dlg.dismiss();
				addPending = false;
				MOAApp.getMOAContext().showToast(
						R.string.toast_add_friend_failure);
			} else if (BroadcastActions.CONTACTS_UPDATED.equals(action)) {
				loadHead();
			} else if (BroadcastActions.FRIEND_DATA_LOADED.equals(action)) {
				// Re-reads the contact from the local database with the current jid; a null result
				// leaves the screen unchanged.
				loadFriendData(jid, true);
			}
		}
	};

	/**
	 * Any "fromWhere" value other than the three handled leaves the views as inflated.
	 */
	private void initViews() {
		eList = getResources().getStringArray(R.array.ary_error);
		String form = getIntent().getStringExtra("fromWhere");
		if (form == null) {
			getIntentData();
			showData();
		} else if (form.equals("search")) {
			cmodel = ContactManager.getInstance().getSelectContact();
			Intent in = getIntent();
			String type = in.getStringExtra("is_ixin");
			// On this path the "is_ixin" extra must be present; only the exact value "T" sets
			// useIxin.
			useIxin = type.equals("T");
			if (cmodel == null) {
				showDetails(false);
			} else {
				showFriendsModel();
				showDetails(true);
			}
		} else if (form.equals("depart")) {
			String id = getIntent().getStringExtra(SSUSER_ID);
			// A missing or blank id shows the failure panel without querying the server.
			if (id == null || id.trim().equals("")) {
				Log.e(TAG, "ssuserid为空: ssuserid=" + id);
				showDetails(false);
			} else {
				getContactDetail(id);
			}
		}

	}

	/**
	 * Looks the contact up in the in-memory friend map keyed by jid, then in the "info"
	 * parcelable, and only if both miss does it load from the local database asynchronously.
	 */
	private void showData() {
		getIntentData();
		cmodel = IXinData.getInstance()
				.getFriendInfoList().get(jid);
		if (cmodel == null) {
			Intent intent = getIntent();
			cmodel = (ContactsFriendsModel) intent.getParcelableExtra("info");
		}
		if (cmodel != null) {
			showFriendsModel();
			showDetails(true);
		} else {
			loadFriendData(jid, true);
		}
	}

	/**
	 * The dialog shown here is dismissed by myHandler, which gets exactly one message per query.
	 */
	private void getContactDetail(String ssuerId) {
		dlg.show();
		new Thread(new QueryDetailThread(ssuerId)).start();;
	}

	/**
	 * Only jid is stored in a field; it is null if the intent has no "jid" extra.
	 */
	private void getIntentData() {
		Intent intent = this.getIntent();
		jid = intent.getStringExtra("jid");
		String name = intent.getStringExtra("name");
		String form = intent.getStringExtra("fromWhere");
		String myJid = UserInfo.getInstance().getUserjid();
	}

	/**
	 * 加载好友数据并显示
	 * 
	 * @param friendJid
	 *            好友的jid
	 * @param loadFromLocal
	 *            为true表示从本地数据库读取，否则从服务器获取
	 */
	final void loadFriendData(final String friendJid, final boolean loadFromLocal) {
		BackgroundTask task = new BackgroundTask(this, new ResultTask() {
			@Override
			public Object run() {
				ContactsFriendsModel mailData = null;
				if (loadFromLocal) {
					mailData = FriendDao.loadContactsFriend(friendJid);
				} else {
					// Only the first contact the service returns is used.
					List<ContactsFriendsModel> friends = MOAServiceImpl.getInstance().getFriendListByJids(friendJid);
					if (friends != null && friends.size() > 0) {
						mailData = friends.get(0);
					}
				}
				return mailData;
			}

			@Override
			public void loadedCallback(Object result) {
				if (result != null) {
					final ContactsFriendsModel model = (ContactsFriendsModel) result;
					if (cmodel != null) {
						if (!TextUtils.isEmpty(cmodel.getLongDepartment()))
							model.setLongDepartment(cmodel.getLongDepartment());
						if (!TextUtils.isEmpty(cmodel.getOfficeAddress()))
							model.setOfficeAddress(cmodel.getOfficeAddress());
						if (!TextUtils.isEmpty(cmodel.getEmailAddress()))
							model.setEmailAddress(cmodel.getEmailAddress());
					}
					cmodel = model;
					showFriendsModel();
					showDetails(true);
				}
			}
		});
		task.execute(0);
	}

	/**
	 * 添加好友
	 */

	final void addToFriend() {
		MOAConnection.getInstance().sendPresence(jid);
	
		List<ContactsFriendsModel> list = new ArrayList<ContactsFriendsModel>();
		if (FriendDao.hasFriendWithUri(jid)) {
			
		}
		else {
			cmodel.setUri(jid);
			this.cmodel.setUsedIxin("T");
			list.add(cmodel);
		}
		FriendDao.saveContactsFriends(list);

		// 增加到邀请信息
		String userId = UserInfo.getInstance().getUserId();
		// Guards against duplicate invitation rows; the request and message-list broadcasts go out
		// only when a row is inserted.
		if (!NewFriendDao.hasNewFriend(this.cmodel.getUserId(), userId)) {
			this.cmodel.setSubscribeStatus("1");
			this.cmodel.setSubscribeIsRead("0");
			NewFriendDao.insertNewFriend(this.cmodel, userId);
			String message = this.mContext.getResources().getString(R.string.message_add_friends_tip_message);;
			com.talletia.bms.model.Message msg = new com.talletia.bms.model.Message(
					cmodel.getUri(), message, 1, false, 0, 1);
			ChatDatabaseHelper.getDefaultInstance().insertMessage(msg);
			this.mContext
					.sendBroadcast(new Intent(
							BroadcastActions.NEW_FRIEND_REQUEST));
			this.mContext
					.sendBroadcast(new Intent(BroadcastActions.MESSAGE_LIST_UPDATED));
		}
		this.mContext.sendBroadcast(new Intent(BroadcastActions.FRIEND_LIST_UPDATED));
	}

	/**
	 * 更新头像
	 */
	final void loadHead() {
		String head = "";
		HeadInfo info = HeadInfoList.getInstance().getHeadByUserJid(jid);
		if (info != null) {
			head = info.getPath_big();
		}
		if (oldHeadUrl == null || !oldHeadUrl.equals(head)) {
			HeadImageLoader.displayBigHead(jid, mHeadImg, mContext);
			oldHeadUrl = head;
		}
	}

	// 根据eId解析成员列表,返回与该Id对应的对象
	private Xml_employee parseData(String text, String eId) throws Exception {
		JSONObject jsonObject = new JSONObject(text.toString());
		String code = jsonObject.getString("respCode");

		if (("200".equals(code))) {


			JSONArray headArray = jsonObject.optJSONArray("headLogo");
			JSONArray nameArray = jsonObject.optJSONArray("name");
			JSONArray pidArray = jsonObject.optJSONArray("pId");
			JSONArray jidArray = jsonObject.optJSONArray("jid");
			JSONArray userIdArray = jsonObject.optJSONArray("userId");
			JSONArray telephone1Array = jsonObject.optJSONArray("mobilePhone1");
			JSONArray telephone2Array = jsonObject.optJSONArray("mobilePhone2");
			JSONArray phoneArray = jsonObject.optJSONArray("telephone");
			JSONArray departmentArray = jsonObject.optJSONArray("department");
			JSONArray addrArray = jsonObject.optJSONArray("address");
			JSONArray emailArray = jsonObject.optJSONArray("email");
			
			JSONArray useIxinArray = jsonObject.optJSONArray("isUser");
			JSONArray ssuserArray = jsonObject.optJSONArray("ssuserid");
			List<Xml_employee> all = new ArrayList<Xml_employee>();
			int len = nameArray.length();
			for (int i = 0; i < len; i++) {
				Xml_employee e = new Xml_employee();
				e.setHead(headArray.getString(i));
				e.setName(nameArray.getString(i));
				e.setUserId(userIdArray.getString(i));
				// The userId value fills both the user id and the id.
				e.setId(userIdArray.getString(i));
				e.setPid(pidArray.getString(i));
				e.setUserJid(jidArray.getString(i));
				e.setMobile1(telephone1Array.getString(i));
				e.setMobile2(telephone2Array.getString(i));
				e.setTelphone(phoneArray.getString(i));
				e.setDepart(departmentArray.getString(i));
				e.setAddress(addrArray.getString(i));
				e.setEmail(emailArray.getString(i));
				e.setUsedIxin(useIxinArray.getString(i));
				// The ssuserid value is stored in the mobile3 field.
				e.setMobile3(ssuserArray.getString(i));
				all.add(e);
			}
			if (all.size() == 1)
				return all.get(0);
			else {
				for (Xml_employee e : all) {
					if (e.getUserId().equals(eId))
						return e;
				}
			}
		}
		return null;
	}

	/**
	 * 显示联系人详细信息
	 * 
	 * @param success
	 *            为true表示查询成功，若为false显示查询失败
	 */
	final void showDetails(boolean success) {
		if (success) {
			mContainer.setVisibility(View.VISIBLE);
			mFailedLL.setVisibility(View.GONE);
		} else {
			mContainer.setVisibility(View.GONE);
			mFailedLL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 邀请
	 * 
	 * @param name
	 *            当前用户的名字
	 * @param number
	 *            要邀请的手机号码
	 */
	final void sendInviteSms(String name, String number) {
		UserInfo info = UserInfo.getInstance();
		Uri smsToUri = Uri.parse("smsto:" + number);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body",
				getString(R.string.str_invite_join, info.getName()));
		startActivity(intent);
	}

	/**
	 * 填充显示内容
	 */
	final void showFriendsModel() {
		// Kept in getFriendTask so onDestroy can cancel it; a new call replaces the reference.
		getFriendTask = new FriendDataTask(MOAApp.getMOAContext(), null,
				17);
		getFriendTask.execute();

		// Uses the jid field as it stands before the reassignment from cmodel just below.
		Roster roster = MOAConnection.getInstance().getRoster();
		if (roster != null && roster.getEntry(jid) != null) {
			HashSet<RosterEntry> set = new HashSet<RosterEntry>();
			set.add(roster.getEntry(jid));
			new FriendDataTask(MOAApp.getMOAContext(), null,
					18).execute(set);
		}
		
		// From here on jid follows the shown model; the equals check further down relies on
		// getUri() being non-null.
		jid = cmodel.getUri();
		mCardNumTV.setText(BaseUtil.isEmpty(cmodel.getPid()) ? "" : cmodel
				.getPid());
		mNameTV.setText(BaseUtil.isEmpty(cmodel.getName()) ? "" : cmodel.getName());
		String head = "";
		HeadInfo info = HeadInfoList.getInstance().getHeadByUserJid(
				cmodel.getUri());
		if (info != null) {
			head = info.getPath_big();
		}
		if (oldHeadUrl == null || !oldHeadUrl.equals(head)) {
			HeadImageLoader.displayBigHead(cmodel.getUri(), mHeadImg, mContext);
			oldHeadUrl = head;
		}
		// For each optional field, an empty value blanks the text and hides its action buttons;
		// the second mobile row is hidden entirely.
		mCellPhoneTV1.setText(BaseUtil.isEmpty(cmodel.getTel1()) ? "" : cmodel
				.getTel1());
		mCellPhoneMsg1.setVisibility(BaseUtil.isEmpty(cmodel.getTel1()) ? View.GONE
				: View.VISIBLE);
		mCellPhoneDial1.setVisibility(BaseUtil.isEmpty(cmodel.getTel1()) ? View.GONE
				: View.VISIBLE);
		mCellPhoneTV2.setText(BaseUtil.isEmpty(cmodel.getTel2()) ? "" : cmodel
				.getTel2());
		mCellPhoneMsg2.setVisibility(BaseUtil.isEmpty(cmodel.getTel2()) ? View.GONE
				: View.VISIBLE);
		mCellPhoneDial2.setVisibility(BaseUtil.isEmpty(cmodel.getTel2()) ? View.GONE
				: View.VISIBLE);
		mCellPhoneLL2.setVisibility(BaseUtil.isEmpty(cmodel.getTel2()) ? View.GONE
				: View.VISIBLE);
		mOfficePhoneTV.setText(BaseUtil.isEmpty(cmodel.getPhone()) ? "" : cmodel
				.getPhone());
		mOfficePhoneDial.setVisibility(BaseUtil.isEmpty(cmodel.getPhone()) ? View.GONE
				: View.VISIBLE);
		mDepartTV.setText(BaseUtil.isEmpty(cmodel.getDepartMent()) ? "" : cmodel
				.getDepartMent());
		mAddressTV.setText(BaseUtil.isEmpty(cmodel.getOfficeAddress()) ? ""
				: cmodel.getOfficeAddress());
		mEmailTV.setText(BaseUtil.isEmpty(cmodel.getEmailAddress()) ? "" : cmodel
				.getEmailAddress());
		mEmailBT.setVisibility(BaseUtil.isEmpty(cmodel.getEmailAddress()) ? View.GONE
				: View.VISIBLE);

		// Button choice: hidden on the user's own profile; chat if the local chat database has the
		// contact as a friend; add-friend if useIxin is set or the model is flagged "T"; otherwise
		// an SMS invitation.
		if (jid.equals(UserInfo.getInstance().getUserjid())) {
			mSubmitBT.setVisibility(View.GONE);
		} else if (ChatDatabaseHelper.getInstance(mContext).hasFriendByUri(
				cmodel.getUri())) {
			mSubmitBT.setText(R.string.str_send_msg_btn);
			mSubmitBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ChattingActivity.class);
					intent.putExtra("name",
							cmodel.getName());
					intent.putExtra("jid", cmodel.getUri());
					intent.putExtra("isIxin",
							cmodel.getUsedIxin());
					intent.putExtra("number",
							cmodel.getTel1());
					startActivity(intent);
				}
			});
		} else {
			// Because of the short-circuit, getUsedIxin() is read only when useIxin is false.
			if (useIxin || cmodel.getUsedIxin().equals("T")) {
				mSubmitBT.setText(R.string.str_title_add_friend);
				mSubmitBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set before the request goes out so the later success broadcast is
						// accepted.
						addPending = true;
						if (dlg != null && !dlg.isShowing())
							dlg.show();
						// The approval check and add request are network calls, so they run on a
						// separate thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
								
									String senderJid = UserInfo.getInstance()
											.getUserjid();
									String receiverJid = cmodel.getUri();
									// Starts as true and is overwritten by the service's answer.
									boolean isneedAuth = true;
									isneedAuth = MOAServiceImpl.getInstance()
											.checkUserOfPartnerCmpRequireApprove(
													senderJid, receiverJid);
									Log.i(TAG, "addcontact isneedAuth= "
											+ isneedAuth);
									// If approval is needed, the tip is shown and the dialog
									// dismissed at once; otherwise the dialog stays until the
									// success or failure broadcast arrives.
									if (isneedAuth) {
										MOAApp.getMOAContext().showToast(
												R.string.message_need_confirm_tips);
										if (dlg != null && dlg.isShowing())
											dlg.dismiss();
									}
									MOAConnection.getInstance().addContacts(
											receiverJid, isneedAuth);
								} catch (Exception e) {
									e.printStackTrace();
									MOAApp.getMOAContext().showToast(
											R.string.toast_add_friend_failure);
									if (dlg != null && dlg.isShowing())
										dlg.dismiss();
								}
							}
						}).start();
					}
				});
			} else {
				mSubmitBT.setText(R.string.send_request);
				mSubmitBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An invitation needs the first mobile number; without one only a toast is
						// shown.
						if (BaseUtil.isEmpty(cmodel.getTel1())) {
							Toast.makeText(mContext, "该用户没有留电话号码，暂时无法邀请",
									Toast.LENGTH_SHORT).show();
						} else {
							dlg.show();
							try {
								UserInfo info = UserInfo.getInstance();
								sendInviteSms(info.getName(), cmodel.getTel1());
							} catch (Exception e) {
								e.printStackTrace();
							}
							dlg.dismiss();
						}
					}
				});
			}
		}

	}

	/**
	 * Builds a fresh model from a parsed employee. The office phone fills both phone and home
	 * phone, and the ssuserid kept in mobile3 is not copied.
	 */
	final void fillContactModel(Xml_employee employee) {
		cmodel = new ContactsFriendsModel();
		cmodel.setName(employee.getName());
		cmodel.setPid(employee.getPid());
		cmodel.setUserId(employee.getUserId());
		cmodel.setUri(employee.getUserJid());
		cmodel.setTel1(employee.getMobile1());
		cmodel.setTel2(employee.getMobile2());
		cmodel.setPhone(employee.getTelphone());
		cmodel.setHomePhone(employee.getTelphone());
		cmodel.setDepartMent(employee.getDepart());
		cmodel.setOfficeAddress(employee.getAddress());
		cmodel.setEmailAddress(employee.getEmail());
		cmodel.setUsedIxin(employee.getUsedIxin());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_cellphome_1_msg:
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"
					+ mCellPhoneTV1.getText().toString()));
			mContext.startActivity(intent);
			break;

		case R.id.btn_cellphome_1_call:
			Intent intent1 = new Intent();
			intent1.setAction(Intent.ACTION_CALL);
			intent1.setData(Uri.parse("tel:"
					+ mCellPhoneTV1.getText().toString()));
			mContext.startActivity(intent1);

			break;

		case R.id.btn_cellphome_2_msg:
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"
					+ mCellPhoneTV2.getText().toString()));
			mContext.startActivity(intent);
			break;

		case R.id.btn_cellphome_2_call:
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_CALL);
			intent2.setData(Uri.parse("tel:"
					+ mCellPhoneTV2.getText().toString()));
			mContext.startActivity(intent2);
			break;

		case R.id.btn_office_call:
			Intent intent3 = new Intent();
			intent3.setAction(Intent.ACTION_CALL);
			intent3.setData(Uri.parse("tel:"
					+ mOfficePhoneTV.getText().toString()));
			mContext.startActivity(intent3);
			break;

		case R.id.btn_email:
			Intent intent4 = new Intent(Intent.ACTION_SENDTO);
			intent4.setData(Uri.parse("mailto:"
					+ mEmailTV.getText().toString()));
			mContext.startActivity(intent4);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing before the window goes away, unregisters the receiver
		// from registBroadCast and cancels the latest friend-data task.
		if (dlg != null && dlg.isShowing())
			dlg.dismiss();
		unregisterReceiver(receiver);
		BaseUtil.cancelTasks(getFriendTask);
		super.onDestroy();
	}


	/**
	 * Queries the server for one contact by id on a plain thread and posts exactly one message to
	 * myHandler, which dismisses the dialog whatever the result.
	 */
	private class QueryDetailThread implements Runnable {
		private String eId;

		public QueryDetailThread(String eId) {
			this.eId = eId;
		}

		public void run() {
			// A new Message has what equal to 0. If parsing throws, it stays 0 and myHandler's
			// default case only dismisses the dialog.
			Message msg = new Message();
			String result = MOAServiceImpl
					.getInstance()
					.getEnterpriseAddressBook(
							"byCommon",
							eId,
							UserInfo.getInstance().getUserId(),
							UserInfo.getInstance().getToken(), 1);
	
			// A null or empty reply is reported as a connection problem.
			if (BaseUtil.isEmpty(result)) {
				msg.what = SEARCH_RESULT_NULL;
			} else if (result.matches("^\\d+$")) {
				// A reply made only of digits is an error code: its last digit minus 49 (the code
				// of '1') gives the index into the error array, so "5" becomes 4 and "1" becomes
				// 0. Index 0 and anything past the array length show nothing in the handler, and a
				// trailing '0' gives -1, which is reported as SEARCH_RESULT_ERROR instead.
				msg.what = result.charAt(result.length() - 1) - 49;
				if (msg.what == SEARCH_RESULT_SUC) {
					msg.what = SEARCH_RESULT_ERROR;
					msg.obj = result;
				}
			} else {
				try {
					Xml_employee employee = parseData(result, eId);
					if (employee == null) {
						msg.what = SEARCH_RESULT_ERROR;
						msg.obj = result;
					} else {
						msg.what = SEARCH_RESULT_SUC;
						msg.obj = employee;
					}
				} catch (Exception e) {
					msg.obj = null;
					e.printStackTrace();
				}
			}
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there and may
	 * touch views; every message dismisses the dialog first.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dlg != null && dlg.isShowing())
				dlg.dismiss();
			switch (msg.what) {
			case SEARCH_RESULT_SUC:
				Xml_employee employee = (Xml_employee) msg.obj;
				fillContactModel(employee);
				showFriendsModel();
				showDetails(true);
				break;
			case SEARCH_RESULT_NULL:
				Toast.makeText(mContext, R.string.str_connect_bad,
						Toast.LENGTH_SHORT).show();
				showDetails(false);
				break;
			case SEARCH_RESULT_ERROR:
				// obj is the raw reply text. Its respMsg is shown only if it parses as a JSON
				// object; a digit-only reply ending in '0' does not, so only the failure panel
				// appears.
				String respDescription = (String) msg.obj;

				try {
					JSONObject mObject = new JSONObject(respDescription);
					respDescription = mObject.getString("respMsg");
					Toast.makeText(mContext, respDescription, Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
				}
				showDetails(false);
				break;
			default:
				// Only indices 1 to length minus 1 show a message and the failure panel; 0 and
				// out-of-range values leave the screen as it is.
				if (msg.what > 0 && msg.what < eList.length) {
					Toast.makeText(mContext, eList[msg.what], Toast.LENGTH_SHORT)
							.show();
					showDetails(false);
				}
				break;
			}
		}
	};

}
