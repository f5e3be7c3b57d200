/*
 * Backs a contacts list view with ContactsFriendsModel rows. It keeps a full copy of the data and
 * a displayed copy with hidden entries removed. setData fills both lists and starts a background
 * thread that flags each friend's usage from a local table or the server, then sends
 * callbackHandler a what-0 message; an IXIN_STATE_CHANGED broadcast repeats that marking. Searches
 * and filters run through FriendDataTask, whose callbacks swap in a new displayed list. getView
 * draws letter headers, icons and names by friend type, plus a check box that reflects the
 * selection set toggled by onClick.
 */
package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.activity.CallSelActivity;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FriendsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list the view draws. It is package-visible so the result callbacks can replace it
	 * outright, and every element is cast to ContactsFriendsModel, so only that type may be
	 * stored.
	 */
	List<Object> displayItems;
	/**
	 * Full data from the last setData, hidden entries included; restoreAll and search both start
	 * from it.
	 */
	private List<Object> allItems;
	/**
	 * Last search or filter text; getView passes it with every name to
	 * ToolPackages.changeStrIndexStyle.
	 */
	private String keyword;
	/**
	 * Most recent search or filter task; it is handed to BaseUtil.cancelTasks before a new one
	 * replaces it.
	 */
	private FriendDataTask loadTask;
	/**
	 * Rows picked through onClick; in check mode getView ticks a row's box when its model is in
	 * this set.
	 */
	private Set<ContactsFriendsModel> selectedSet;
	private HashMap<Integer, Boolean> checkedMap;
    private Set<Integer> selectedIds;
	/**
	 * Receives a what-0 message after each background marking pass; it must be set through
	 * setCallbackHandler before setData runs or a broadcast arrives, because the worker threads
	 * dereference it.
	 */
	Handler callbackHandler;
	private boolean checkMode;
	private PopupWindow hintPopup;
	private TextView hintText;
	private boolean twoLineMode;
	private ChatDatabaseHelper privateManager;
	/**
	 * Time of the last call-icon click, shared by every row; zero until the first click.
	 */
	private long lastClickTime = 0;
	
	public FriendsAdapter(Context context, boolean twoLineMode) {
		View popview = View.inflate(context, R.layout.pop_ixin_hint, null);
		this.context = context;
		displayItems = new ArrayList<Object>();
        allItems = new ArrayList<Object>();
		selectedSet = new HashSet<ContactsFriendsModel>();
		checkedMap = new HashMap<Integer, Boolean>();
        selectedIds = new HashSet<Integer>();
		hintPopup = new PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
		hintText = (TextView) popview.findViewById(R.id.tv_hint);
		privateManager = ChatDatabaseHelper.getInstance(context);
		this.twoLineMode = twoLineMode;
		IntentFilter filter = new IntentFilter(ActionConstants.BroadcastActions.IXIN_STATE_CHANGED);
        // Registering here means unregisterIxinReceiver must be called on this adapter before the
        // context goes away.
        context.registerReceiver(changeReceiver, filter);
	}

	/***
	 * 设置handler处理联系人回调事件
	 * @param callbackHandler
     */
	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public void unregisterIxinReceiver() {
		// Pairs with the registration in the constructor; Android throws IllegalArgumentException
		// if the receiver is not registered, for example on a second call.
		context.unregisterReceiver(changeReceiver);
	}
	
	/**
	 * The displayed list has hidden entries removed while allItems keeps the full data, so the
	 * marking pass that follows sees only visible friends.
	 */
	public void setData(List<Object> data) {
		//把一个数组的数据copy到另一个数组
		displayItems.clear();
		displayItems.addAll(data);
		removeHidden();

		allItems.clear();
		allItems.addAll(data);

		// RefreshRunnable copies displayItems in its constructor, on this thread, so the
		// background pass never iterates the live list.
		Thread thread = new Thread(new RefreshRunnable(this));
		thread.start();
	}

	public void dismissHint() {
		if (hintPopup.isShowing()) {
			hintPopup.dismiss();
		}
	}
	
	/**
	 * Drops every item whose uri BaseUtil.isHiddenUri flags. It edits displayItems in place
	 * through the iterator so no items are skipped as indices shift, then redraws.
	 */
	public void removeHidden() {
		Iterator<Object> iter = displayItems.iterator();
		while (iter.hasNext()) {
			ContactsFriendsModel friend = (ContactsFriendsModel) iter.next();
			if (BaseUtil.isHiddenUri(friend.getUri())) {
				iter.remove();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * When the usage-state broadcast arrives, the hint popup is closed and the visible friends are
	 * marked again on a new thread.
	 */
	BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			dismissHint();
			// Copied on the receiving thread so the worker is unaffected when a search callback
			// swaps displayItems.
			final List<Object> snapshot = new ArrayList<Object>(displayItems);
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					markIxinUsers(snapshot);
					Message msg = callbackHandler.obtainMessage();
					msg.what = 0;
					msg.sendToTarget();
				}
			});
			thread.start();
		}
	};
	
	/**
	 * Replaced with a fresh list at the start of each marking pass, so readers see only the latest
	 * pass's matches, even while that list is still filling.
	 */
	public List<ContactsFriendsModel> localUsers = new ArrayList<ContactsFriendsModel>();
	
	/**
	 * Sets the usage flag on friends of type 0 whose phone matches a stored user id. The local
	 * table is used if present; otherwise the server is queried and every user not marked "F" is
	 * saved locally first. Each call collects its matches in a new list, which becomes localUsers.
	 */
	protected void markIxinUsers(List<Object> objs) {
		List<ContactsFriendsModel> matched = new ArrayList<ContactsFriendsModel>();
		localUsers = matched;
		List<PrivatePersonBean> persons = privateManager.getLocalFriends();
		// A non-null local table, even an empty one, skips the server; with no stored rows this
		// branch matches nothing.
		if (persons != null) {
			for (int i = 0; i < objs.size(); i ++) {
				ContactsFriendsModel friend = (ContactsFriendsModel) objs.get(i);
				Iterator<PrivatePersonBean> iter = persons.iterator();
				while (iter.hasNext()) {
					PrivatePersonBean user = iter.next();
					// Only friends of type 0 are matched, by phone against user id; a friend
					// matching several stored rows is added once per match.
					if (friend.getFriendType() == 0 && friend.getPhone().equals(user.getUserId())) {
						friend.setUsedIxin(user.getIsIxinUser());
						matched.add(friend);
					}
				} // 写入遍历完成
				// Runs after every friend, handing the same growing matched list to the app
				// context each time.
				MOAApp.getMOAContext().setLocalUserIx(matched);
			}
		} else { // 本地无记录时从服务器获取
			// The server is queried with the number string from ChatDatabaseHelper; a null reply
			// leaves every flag unchanged and localUsers empty.
			String userNumbers = ChatDatabaseHelper.getInstance(MOAApp.getMOAContext()).getFriendNumbers();
			List<PrivatePersonBean> userList =
					MOAServiceImpl.getInstance().getPrivatePersonsNew(userNumbers);

			if (userList != null) {
				List<PrivatePersonBean> list = new ArrayList<PrivatePersonBean>();
				Iterator uIter = userList.iterator();
				while (uIter.hasNext()) {
					PrivatePersonBean user = (PrivatePersonBean) uIter.next();
					// Users flagged "F" are neither saved nor matched, so their friends keep
					// whatever usage value they had.
					if (!"F".equals(user.getIsIxinUser())) {
						list.add(user);
					}
				}

				ChatDatabaseHelper.getInstance(MOAApp.getMOAContext()).saveLocalFriends(list);
				for (int i = 0; i < objs.size(); i ++) {
					ContactsFriendsModel friend = (ContactsFriendsModel) objs.get(i);
					Iterator<PrivatePersonBean> iter = list.iterator();
					while (iter.hasNext()) {
						PrivatePersonBean user = iter.next();
						if (friend.getFriendType() == 0 && friend.getPhone().equals(user.getUserId())) {
							friend.setUsedIxin(user.getIsIxinUser());
							matched.add(friend);
						}
					} // 写入遍历完成
					MOAApp.getMOAContext().setLocalUserIx(matched);
				}
			}
		}
	}

	/**
	 * 关键字搜索
	 * @param keyword
	 */
	public synchronized void search(String keyword) {
		BaseUtil.cancelTasks(loadTask);
		// 过滤条件
		this.keyword = keyword;

		startSearch();
	}

	/***
	 * 关键字过滤器
	 * @param keyword
	 * @param filterData
     */
	public synchronized void filterList(String keyword, List<Object> filterData) {
		BaseUtil.cancelTasks(loadTask);

		this.keyword = keyword;
		startFilter(filterData);
	}

    /***
     * 进入checkMode
     */
	public void enableCheckMode() {
		checkMode = true;
	}

    /***
     * ListView item点击事件
     * @param position
     */
    public void onClick(int position) {
        // A position past the end yields a null item, and that null is added to or removed from
        // the set like any other value.
        ContactsFriendsModel contactsFriendsModel = (ContactsFriendsModel) this.getItem(position);
        if (selectedSet.contains(contactsFriendsModel)) {
            selectedSet.remove(contactsFriendsModel);
        } else {
            selectedSet.add(contactsFriendsModel);
        }
        notifyDataSetChanged();
    }

	public Set<ContactsFriendsModel> getSelected() {
		// Returns the live set, not a copy, so a caller's changes alter which boxes getView ticks.
		return selectedSet;
	}

	/**
	 * 显示被过滤的所有项
	 */
	public void restoreAll() {
		//所有项列表
		displayItems.clear();
		// Undoes a search or filter by copying allItems back and removing hidden entries again.
		displayItems.addAll(allItems);
		removeHidden();
		notifyDataSetChanged();
	}

	private void startSearch() {
        // The task receives the live allItems list and the current keyword.
        loadTask = new FriendDataTask(context, new SearchResultCallback(this), 4);
        loadTask.execute(allItems, keyword);
	}

	private void startFilter(List<Object> filterData) {
        // This local copy shadows the field, so the filter never touches allItems, and the caller
        // may change filterData afterwards.
        List<Object> allItems = new ArrayList<Object>();
        allItems.addAll(filterData);
		loadTask = new FriendDataTask(context, new ListResultCallback(this), 4);
		loadTask.execute(allItems, keyword);
	}
	
	
	public void setChecked(int position, boolean checked) {
		checkedMap.put(position, checked);
        notifyDataSetChanged();
	}
	
	@Override
	public boolean hasStableIds() {
		// Ids are just positions, which move whenever displayItems is replaced, so they are
		// reported as unstable.
		return false;
	}

	@Override
	public int getCount() {
		return (displayItems!=null) ? displayItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end instead of throwing.
		return (displayItems!=null&&displayItems.size()>position) ? displayItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cuts a nickname to about ten display units. A character counts two when its default-charset
	 * encoding takes more than one byte and one otherwise, and "..." is appended only if
	 * characters remain. For example, "abcdefghijkl" gives "abcdefghij...", while five multi-byte
	 * characters fill exactly ten units and get "..." only if a sixth follows. A null nickname
	 * throws, so the caller checks first.
	 */
	private String truncate(String nickname) {
		String newName = "";
		int charCount = nickname.length();
		int length = 0;
		int i = 0;
		for(; i < charCount && length < 10; ++i) {
			String c = nickname.substring(i, i+1);
			newName += c;
			if(c.getBytes().length > 1)
				length += 2;
			else
				length += 1;
		}

		if(i < charCount) {
			newName += "...";
		}

		return newName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendsViewHolder holder = null;
		// The layout depends on twoLineMode, so every row of one adapter shares a layout and
		// recycled rows get their holder back from the tag.
		if (convertView == null) {
			if(twoLineMode) {
				convertView = LinearLayout.inflate(context, R.layout.lv_friends_item_two, null);
			} else {
				convertView = LinearLayout.inflate(context, R.layout.lv_friends_item_select, null);
			}
			holder = new FriendsViewHolder(convertView);
		} else {
			holder =(FriendsViewHolder) convertView.getTag();
		}
		
		holder.headImage.setVisibility(View.VISIBLE);
		ContactsFriendsModel contactsFriendsModel = (ContactsFriendsModel) this.getItem(position);
		// A null item, which comes from a position past the end, leaves a recycled row with its
		// old content except for the head image visibility.
		if(contactsFriendsModel!=null) {	
			// 设置icon

			setFriendIcons(contactsFriendsModel, holder);
			// Type 0 always shows the phone icon and number. Other types hide both for bee2c users
			// and otherwise show the long department, falling back to the phone.
			if(contactsFriendsModel.getFriendType() == 0) {
				holder.phoneIcon.setVisibility(View.VISIBLE);
				holder.signatureText.setText(contactsFriendsModel.getPhone());
				holder.signatureText.setVisibility(View.VISIBLE);
				holder.signatureText.setPadding(1, 0, 0, 0);
			} else {
				int visibility = contactsFriendsModel.isBee2cUser() ? View.GONE : View.VISIBLE;
				holder.signatureText.setVisibility(visibility);
				holder.phoneIcon.setVisibility(visibility);
				if(contactsFriendsModel.getLongDepartment()!=null) {
					holder.signatureText.setText(contactsFriendsModel.getLongDepartment());
				} else {
					holder.signatureText.setText(contactsFriendsModel.getPhone());
				}
				holder.signatureText.setPadding(-2,0,0,0);
			}
			
			Drawable phoneDrawable = context.getResources().getDrawable(R.drawable.bg_detail_net_nobg_selector);
			// With no phone the icon is disabled, but its click listener is still attached below.
			holder.phoneIcon.setEnabled(!TextUtils.isEmpty(contactsFriendsModel.getPhone()));
			
			phoneDrawable.setBounds(0, 0, phoneDrawable.getMinimumWidth(), phoneDrawable.getMinimumHeight());
			holder.phoneIcon.setImageDrawable(phoneDrawable);
			
			setLetterHeader(contactsFriendsModel, holder, position);

			// Bee2c users get a fixed head image and the plain name. Others load the head image by
			// uri and append the shortened nickname in parentheses, so name Ann with nickname
			// abcdefghijkl shows Ann(abcdefghij...).
			if (contactsFriendsModel.isBee2cUser()) {
				holder.headImage.setImageResource(R.drawable.icon_shanglv);

				String noParasName = contactsFriendsModel.getName();
				holder.nameText.setText(ToolPackages.changeStrIndexStyle(
						noParasName, keyword));

			} else {
				HeadImageLoader.displayBigHead(contactsFriendsModel.getUri(), holder.headImage, context);


				String noParasName = contactsFriendsModel.getName();
				if(contactsFriendsModel.getNickName() != null && contactsFriendsModel.getNickName().length()>0){

					noParasName =  noParasName + "(" +truncate(contactsFriendsModel.getNickName())+")";
				}
				holder.nameText.setText(ToolPackages.changeStrIndexStyle(
						noParasName, keyword));

			}
			if(twoLineMode) {
				holder.phoneNameText.setText(ToolPackages.changeStrIndexStyle(
					contactsFriendsModel.getName(), keyword));
			}
			
			// A new listener on each bind captures this row's model, so a recycled view calls the
			// friend it now shows.
			holder.phoneIcon.setOnClickListener(new CallClickListener(contactsFriendsModel));
			
			// Outside check mode, the box's visibility is left as the layout sets it.
			if(checkMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(selectedSet.contains(contactsFriendsModel));
			}
		}
		return convertView;
	}
	
	/**
	 * Starts CallSelActivity with the friend's name and a number, preferring the dtel stored for
	 * the same uri in ChatDatabaseHelper over the model's phone. A click within 2000 ms of the
	 * previous one, on any row, is ignored but still restarts the window: clicks at 1000, 2500 and
	 * 4000 ms start a call only at 1000.
	 */
	class CallClickListener implements View.OnClickListener {
		ContactsFriendsModel contact;
		
		CallClickListener(ContactsFriendsModel contact) {
			this.contact = contact;
		}
		
		@Override
		public void onClick(View v) {
			if(lastClickTime != 0 && System.currentTimeMillis() - lastClickTime < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				
				// A blank phone stops here with a hint, even if a stored dtel exists for the
				// friend.
				if(BaseUtil.isBlankStr(contact.getPhone())) {
					Toast.makeText(context, R.string.str_friends_nocall_hint, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, CallSelActivity.class);
					intent.putExtra("flagCallName", contact.getName());
					ChatDatabaseHelper manager = ChatDatabaseHelper.getInstance(context);	
					ContactsFriendsModel user = manager.getFriendContact(contact.getUri());
					if(user != null &&  !BaseUtil.isBlankStr(user.getDtel())) {			

						intent.putExtra("flagCallTel", user.getDtel());
												
						context.startActivity(intent);
					} else if(!BaseUtil.isBlankStr(contact.getPhone())) {						
						intent.putExtra("flagCallTel", contact.getPhone());
						
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "没有默认电话！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}
	
	/**
	 * Shows the header only when this item's sort letter differs from the item above. Position 0
	 * is compared against a single space, so the first row gets a header for any other letter, and
	 * the letter "$" is drawn as a star with the favourite-friends label.
	 */
	private void setLetterHeader(ContactsFriendsModel contactsFriendsModel, FriendsViewHolder holder, int position) {
		String currentLetter = BaseUtil.getSortLetter(contactsFriendsModel.getPyName());
		String previousLetter = (position-1>=0) ? BaseUtil.getSortLetter(((ContactsFriendsModel) this.getItem(position-1)).getPyName()) : " ";

		if(!previousLetter.equals(currentLetter)){
			holder.letterText.setVisibility(View.VISIBLE);
			if("$".equals(currentLetter)) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_star);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.letterText.setCompoundDrawables(drawable, null, null, null);
				holder.letterText.setText(context.getString(R.string.str_favourite_friend));
			} else {
				holder.letterText.setCompoundDrawables(null, null, null, null);
				holder.letterText.setText(currentLetter);
			}
		}else{
			holder.letterText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up each row widget once and stores itself as the view's tag, which getView reads back
	 * for recycled rows; widgets absent from the chosen layout stay null.
	 */
	class FriendsViewHolder {
		TextView letterText;
		TextView nameText;
		TextView phoneNameText;//电话名称
		TextView telText;
		ImageView headImage;
		CheckBox checkBox;
		ImageView phoneIcon;
		TextView signatureText;
		TextView logText;
		
		public FriendsViewHolder(View convertView) {
			letterText = (TextView) convertView.findViewById(R.id.alpha);
			nameText = (TextView) convertView.findViewById(R.id.tv_name);
			phoneNameText = (TextView) convertView.findViewById(R.id.tv_phone_name);
			telText = (TextView) convertView.findViewById(R.id.tv_telnum);
			headImage = (ImageView) convertView.findViewById(R.id.iv_header);
			checkBox = (CheckBox)convertView.findViewById(R.id.iv_check);
			signatureText = (TextView)convertView.findViewById(R.id.tv_signature);
			logText = (TextView)convertView.findViewById(R.id.ixin_log);
			phoneIcon = (ImageView) convertView.findViewById(R.id.phone_icon);
			convertView.setTag(this);
		}
	}

	/**
	 * Types 0 and 3 hide the main name, show the phone-name line and put the local icon on the
	 * signature. Types 1 and 2 show the name with the organisation icon unless the friend is a
	 * bee2c user, and any other type clears both drawables. An exception is caught and printed,
	 * leaving the remaining steps undone.
	 */
	private void setFriendIcons(ContactsFriendsModel contact, FriendsViewHolder holder) {
		try {
			int wxLocalFlag = 0, wxOrgnFlag = 0;
			switch (contact.getFriendType()) {
			case 3:
			case 0:
				wxOrgnFlag = 0;
				wxLocalFlag = R.drawable.icon_phone_no_wx_local_type;	
				if(holder!=null && holder.nameText!=null) {
					holder.nameText.setVisibility(View.GONE);
				}
				
				if(holder!=null && holder.phoneNameText!=null) {
					holder.phoneNameText.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
			case 2:
				wxLocalFlag = 0;
				wxOrgnFlag = contact.isBee2cUser() ? 0 : R.drawable.icon_qiyelianxiren;
				if(holder!=null && holder.nameText!=null) {
					holder.nameText.setVisibility(View.VISIBLE);
				}
				if(twoLineMode) {
					holder.phoneNameText.setVisibility(View.GONE);
				}
				
				break;
			}
			holder.signatureText.setCompoundDrawablesWithIntrinsicBounds(wxLocalFlag, 0, 0, 0);
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(wxOrgnFlag, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Load progress as an integer set by callers; the adapter only stores it.
     */
    private int loadState;

    /** Records how far loading has got; with refresh set, the list is drawn again. */
    public void setLoadState(int state, boolean refresh) {
        loadState = state;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public int getLoadState() {
        return loadState;
    }
}
