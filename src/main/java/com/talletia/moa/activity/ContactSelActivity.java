/*
 * Lists contacts as MeetMember rows for selection, with text filtering and a letter index. On each
 * resume the search box is cleared and the adapter is given allMembers. getMembers fills that list
 * either from FriendsActivity.contactList right away or, when that list is null, from the chat
 * database through LoadContactsTask, which sorts it and hands it to the adapter when done. A row
 * click toggles the member in MeetSelActivity's selection handler.
 */
package com.talletia.moa.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.adapter.MeetMemberAdapter;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.view.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactSelActivity extends BaseActivity implements TextWatcher,AdapterView.OnItemClickListener {

    ListView listView;
    MeetMemberAdapter adapter;
	Toast toast;
	/**
	 * Holds every selectable contact. getMembers fills it only while it is empty.
	 */
	public ArrayList<MeetMember> allMembers = new ArrayList<MeetMember>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_forward);
		initViews();
	}

	


    private void initViews(){
    	adapter = new MeetMemberAdapter(this);
        // Builds a centred toast with the contact_overlay view; the package-visible field lets
        // code holding this activity, such as ContactSelLetterListener, reach it.
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(View.inflate(this, R.layout.contact_overlay,null));
        
        this.listView = (ListView) findViewById(R.id.elv_friend_list);
        LetterListView letterListView = (LetterListView) findViewById(R.id.llv_quick_search);
        EditText editText = (EditText) findViewById(R.id.et_search);
        editText.addTextChangedListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        letterListView
                .setOnTouchingLetterChangedListener(new ContactSelLetterListener(
                        this));
        
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	((EditText) findViewById(R.id.et_search)).setText("");
    	// getMembers may still return an empty list while LoadContactsTask runs; onLoaded sets the
    	// filled list later.
    	adapter.setMembers(getMembers());
        findViewById(R.id.tv_loading).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }





    /**
     * toggleMember returns the message code that is then sent back to MeetSelActivity, and
     * notifyDataSetChanged redraws the rows for the new selection.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	//通知MeetSelActivity
        MeetSelActivity.selectionHandler.sendEmptyMessage(MeetSelActivity.selectionHandler.toggleMember((MeetMember) parent.getAdapter().getItem(position)));
        adapter.notifyDataSetChanged();
    }



	public void afterTextChanged(Editable s) {
		// Each change reapplies the filter with the full current text.
		adapter.filter(s.toString());
	}



	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}




	public void onTextChanged(CharSequence s, int start, int before, int count) {}


	/**
	 * 获取所有联系人成员
	 */
	private ArrayList<MeetMember> getMembers() {
		// Loading happens only while allMembers is empty, so later resumes reuse the list already
		// built.
		if (allMembers.size() == 0) {
			if (FriendsActivity.contactList != null) {
				// 解析成为 MeetMember
				for (int i = 0; i < FriendsActivity.contactList.size(); i++) {
					addMember(allMembers,
							(ContactsFriendsModel) FriendsActivity.contactList.get(i));
				}
			} else {
				new LoadContactsTask().execute("");
			}
		}
		return allMembers;
	}

	/**
	 * Copies uri, name, phone, friend type, pinyin name and department into a MeetMember. The
	 * member is added only when the uri is not blocked and isBee2cUser is false.
	 */
	private void addMember(ArrayList<MeetMember> members,
			ContactsFriendsModel cfm) {
		MeetMember member = new MeetMember();
		member.setConfId(cfm.getUri());
		member.setConfName(cfm.getName());
		member.setConfTelnum(cfm.getPhone());
		member.setFriendType(cfm.getFriendType());
		member.setConfPyName(cfm.getPyName());
		member.setDepartments(cfm.getLongDepartment());
		if (!(BaseUtil.isBlocked(cfm.getUri()) || cfm.isBee2cUser())) {
			members.add(member);
		}
	}

	/** 线程加载通讯录列表 **/
	class LoadContactsTask extends AsyncTask<String, Integer, ArrayList<MeetMember>> {

		@Override
		protected ArrayList<MeetMember> doInBackground(String... params) {
			ArrayList<MeetMember> members = loadContacts(params);
			return members;
		}

		/** 后台运行加载 **/
		protected ArrayList<MeetMember> loadContacts(String... passage) {
			// The map's iteration order does not matter, because the list is sorted after all
			// entries are added.
			HashMap<String, ContactsFriendsModel> friendsMap = ChatDatabaseHelper
					.getInstance(ContactSelActivity.this).loadFriends(true);
			if (!friendsMap.isEmpty()) {
				Iterator<Map.Entry<String, ContactsFriendsModel>> iterator = friendsMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ContactsFriendsModel> entry = iterator.next();
					ContactsFriendsModel conFriendsModel = entry.getValue();
					// Writes to allMembers on a background thread while the adapter may
					// already hold the same list.
					addMember(allMembers, conFriendsModel);
				}
				// 排序
				BaseUtil.sortMeetMembers(allMembers);
			}
			// Returns allMembers itself, so onLoaded passes the same list the adapter may already
			// hold.
			return allMembers;
		}

		@Override
		protected void onPostExecute(ArrayList<MeetMember> result) {
			// 更新姓名列表
			onLoaded(result);
		}

		/**
		 * Runs on the main thread through onPostExecute and gives the loaded list to the adapter.
		 */
		protected void onLoaded(ArrayList<MeetMember> result) {
			Log.e("ContactSel",BaseUtil.formatTime(System.currentTimeMillis()));
			adapter.setMembers(result);
			super.onPostExecute(result);
		}

	}
    

}
