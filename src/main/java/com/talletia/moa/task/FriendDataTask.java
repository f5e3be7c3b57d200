/*
 * Runs one of several contact, group and message jobs on an AsyncTask worker thread, chosen by the
 * integer type given to the constructor, and hands the outcome to a DataTaskListener on the main
 * thread. runTask dispatches on that type and casts the execute() arguments to what each job
 * expects. Each job leaves its output in resultData (or blockedList for type 14), which
 * onResultReady delivers once the background step ends. The download and sync jobs also write to
 * the local database and report through broadcasts and the MOAConnection and MOAApp completion
 * flags. cancelTask sets a flag that the long loops poll between steps.
 */
package com.talletia.moa.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.model.Model;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.friend.Friend;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.BroadcastUtils;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.JsonContactParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For retrieving contacts, searching them, and updating the group data.
 */
public class FriendDataTask extends AsyncTask<Object, Integer, Void> {
	/**
	 * May be null; both delivery paths check it before calling.
	 */
	private DataTaskListener listener;
	/**
	 * Fixed at construction; it selects the branch in runTask and, when it is 14, which field
	 * onResultReady delivers.
	 */
	private int taskType;
	/**
	 * Set by cancelTask and polled on the worker thread at checkpoints. Once it is true, the
	 * download and sync jobs return early without setting their completion flags, and
	 * onResultReady delivers nothing.
	 */
	private boolean cancelled;
	/**
	 * Output for every type except 14: a list whose first element is the job's result list, or for
	 * type 13 the list of lists. It stays null when a job finds nothing, for example an empty
	 * friends table, so the listener can receive null.
	 */
	private ArrayList<Object> resultData;
	/**
	 * Output for type 14 only. It is empty after a failed or empty lookup; otherwise it holds one
	 * element, the list of blocked contacts.
	 */
	private ArrayList<Object> blockedList;
	private Context context;
	public FriendDataTask(Context context, DataTaskListener listener, int taskType){
		this.listener = listener;
		this.taskType = taskType;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Object... params) {
		return runTask(params);
	}
	
	@Override
	protected void onPostExecute(Void result){
		// AsyncTask runs this on the main thread after doInBackground. When the task was
		// cancelled, AsyncTask calls onCancelled instead.
		onResultReady(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... percent){
		notifyProgress(percent);
	}
	
	/**
	 * The flag is set first so that loops polling it stop at their next check. cancel(true) then
	 * asks AsyncTask to interrupt the worker and skip onPostExecute.
	 */
	public void cancelTask(){
		cancelled = true;
		cancel(true);
	}
	
	/**
	 * Expected execute() arguments by type: 0 takes a boolean-like value and an optional jid to
	 * exclude. 15 takes a boolean-like value. 3 and 6 take a jid or group id plus a paging Model.
	 * 4 and 5 take a contact list plus a query, which may be null but must be present. 9 takes a
	 * roster collection and 18 a HashSet of roster entries. 13 takes a list of contact lists. 8,
	 * 10, 14, 16 and 17 take none. An unknown type does nothing.
	 */
	protected Void runTask(Object... params) {
		switch (taskType) {
			case 0:
				// Boolean.parseBoolean yields true only for "true" in any case, so "1" means
				// false. With a single argument the exclusion jid is null.
				String excludeJid = params.length>=2?params[1].toString() : null;
				loadContactList(Boolean.parseBoolean(params[0].toString()), excludeJid);
				break;
			case 15:
				loadPrivateFriends(Boolean.parseBoolean(params[0].toString()));
				break;
			case 3:
				loadFriendMessages(params[0].toString(), (Model) params[1]);
				break;
            case 16:
                loadSavedGroups();
                break;
			case 6:
				loadGroupMessages(params[0].toString(), (Model) params[1]);
				break;
			case 4:
				String query = params[1]==null?null:params[1].toString();
				searchContacts((List<Object>) params[0], query);		
				break;
			case 8:
				loadGroups();
				break;
			case 9:
				if(params.length>0){
					downloadFriends((Collection<RosterEntry>) params[0]);
					// Head download runs after downloadFriends returns by any path, including
					// failure or cancellation.
					MOAServiceImpl.getInstance().downloadFHeads();
				}
				break;
			case 18:
				if(params.length>0){
					downloadFriends((HashSet<RosterEntry>) params[0]);
					// Same download as type 9, but it announces FRIENDS_DOWNLOADED instead of
					// fetching heads. The broadcast goes out even when downloadFriends returned
					// early.
					BroadcastUtils.sendBroadcastWithExtras(BroadcastActions.FRIENDS_DOWNLOADED, null);
				}
				break;
			case 17:
				MOAServiceImpl.getInstance().downloadFHeads();
				break;
			case 14:
                loadBlockedFriends();	
				break;
				
			case 13:
				refreshFriendLists((List<List<ContactsFriendsModel>>) params[0]);
				break;
				
			case 5:
				String keyword = params[1]==null?null:params[1].toString();
				searchLocalContacts((List<ContactsFriendsModel>)params[0],keyword);
				break;
			case 10:
				syncRooms();
				break;
		}
		return null;
	}
	
	private void downloadFriends(Collection<RosterEntry> connectionsFriends){
		Log.d("xx","downloadFriends:"+(connectionsFriends!=null?connectionsFriends.size():"null"));
		// Null or empty input returns before any server call, so on this path neither the
		// completion flag nor loadCompleted is set.
		if(connectionsFriends==null||connectionsFriends.size()==0){
			return;
		}
		JSONObject json = new JSONObject();
		JSONArray arr = new JSONArray();
		for (RosterEntry rosterEntry : connectionsFriends) {
			if(rosterEntry!=null){
				// An entry with no subscription whose user requires approval is left out of the
				// request and deleted locally if present. Other "none" entries are still
				// requested.
				if(rosterEntry.getType()==RosterPacket.ItemType.none){
					Log.d("xx","roster type is none: "+ rosterEntry.getUser());
					String localUserJid=UserInfo.getInstance().getUserjid();
					if(MOAServiceImpl.getInstance().checkUserOfPartnerCmpRequireApprove(localUserJid, rosterEntry.getUser())){
						if(ChatDatabaseHelper.getInstance(context).hasFriendByUri(rosterEntry.getUser())){
							FriendDao.deleteFriend(rosterEntry.getUser());
						}
						continue;
					}
				}
				String name = rosterEntry.getUser();
				arr.put(name);
			}
		}
		// Pruning happens before the server call, so local friends missing from the roster are
		// deleted even if the download below fails.
		syncPrivateContacts(arr);
		String friendData = null;
		try {
			json.put("userJidArr", arr);
			// Up to three attempts. A null reply or an exception leads to another try.
			for (int i = 0; i < 3; i++) {
				try {
					String token = UserInfo.getInstance().getToken();
					friendData =MOAServiceImpl.getInstance()
							.getFriDetailInfoNew(token, json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning on cancellation skips the completion flag and loadCompleted, unlike
				// the failure paths below.
				if (cancelled)
				{
					return;
				}
				if (friendData == null) {
					continue;
				} else {
					break;
				}
			}
			// All three attempts failed. The load is still marked complete, with
			// loadCompleted(false,false) reporting the failure.
			if (friendData == null) 
			{
				//"Download MOA friends from server failed.";
				MOAApp.getMOAContext().setLoadFriendComplete(true);
				MOAConnection.getInstance().loadCompleted(false,false);
				return;
			}
			Log.i("GetDataTask", "friend list : " + friendData);
			List<Friend> friends = JsonContactParser.parseFriends(friendData);
			if (cancelled)
			{
				return;
			}
			// Saving comes before the CONTACTS_CHANGED broadcast, so a receiver that reloads from
			// the database sees the new friends.
			FriendDao.saveFriends(friends);

			//刷新通讯录
			Intent friList=new Intent(BroadcastActions.CONTACTS_CHANGED);
			context.sendBroadcast(friList);
			List<String> friendIndexList = MOAServiceImpl.getInstance().getFrequentContactNew(UserInfo.getInstance().getUserId());
			ChatDatabaseHelper.getInstance(context).resetFriendIdixByPrefix(friendIndexList);
			if (cancelled)
			{
				return;
			}
			//"Download MOA friends from server OK.";
			MOAApp.getMOAContext().setLoadFriendComplete(true);
			Intent ipc=new Intent(BroadcastActions.DATA_LOADED);
			MOAApp.getMOAContext().sendBroadcast(ipc);
			// The second argument says whether the parsed list held any friend, so a successful
			// but empty reply reports true,false.
			MOAConnection.getInstance().loadCompleted(true,friends.size()>0);
		}catch(Exception e){
			e.printStackTrace();
			// Exceptions from parsing, saving or broadcasting land here. They are reported as a
			// failed load unless the task was cancelled.
			if(!cancelled){
				//Download MOA friends from server exception.
				MOAApp.getMOAContext().setLoadFriendComplete(true);
				MOAConnection.getInstance().loadCompleted(false,false);
			}
		}
	}
	
	/**
	 * Deletes local friends whose uri is missing from the roster jids in arr. Example: roster [a,
	 * b] and local {a, c} give common [a], which leaves [c]; c is deleted if the database has it.
	 * No pruning happens when arr holds fewer than two jids or the local table is empty. Any
	 * exception is logged and swallowed.
	 */
	private void syncPrivateContacts(JSONArray arr){
		try {
			if(arr!=null&&arr.length()>1){
				List<String> ixins =new ArrayList<>();
				Set<String> ixSets=new HashSet<String>(FriendDao.getFriendUris());
				ixins.addAll(ixSets);
				if(ixins.size()==0){
					return;
				}
				int length=arr.length();
				List<String> rosterJids = new ArrayList<>();
				for (int i = 0; i < length; i++) {
					rosterJids.add(arr.getString(i));
				}
				//获取交集
				List<String> common=new ArrayList<>();
				common.addAll(rosterJids);
				common.retainAll(ixins);
				//移除交集
				ixins.removeAll(common);
				for (String uri : ixins) {
					if(ChatDatabaseHelper.getInstance(context).hasFriendByUri(uri)){
						FriendDao.deleteFriend(uri);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the jids on the named privacy list and fetches their details with the same three-try
	 * request as downloadFriends. Each friend with a non-null uri becomes a ContactsFriendsModel.
	 * blockedList is cleared first and stays empty after a failed request or an empty reply.
	 */
	private void loadBlockedFriends()
    {		
    	if(blockedList==null)
    		blockedList=new ArrayList<>();
    	blockedList.clear();
		JSONObject json = new JSONObject();
		JSONArray arr = new JSONArray();
		//获得黑名单对应的jid列表
		List<String> jidlist = MOAConnection.getInstance().getPrivacyList("default" + "_blocked_list_name_m");
		String resultStr = null;
		// With no blocked jids the request is still sent, with an empty array.
		if ((jidlist != null) && (jidlist.size() > 0)) {
			for (String jid : jidlist)
			{
				arr.put(jid);
			}
		}
		try {
			json.put("userJidArr", arr);
			for (int i = 0; i < 3; i++) {
				try {
					String token = UserInfo.getInstance().getToken();
					resultStr =MOAServiceImpl.getInstance()
							.getFriDetailInfoNew(token, json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cancelled)
				{
					return;
				}
				if (resultStr == null) {
					continue;
				} else {
					break;
				}
			}
			if (resultStr == null) {
            	return;
            }
            Log.i("GetDataTask", "block friend list : " + resultStr);
			List<Friend> friends = JsonContactParser.parseFriends(resultStr);
            List<ContactsFriendsModel> bfl=new ArrayList<>();
			if((friends!=null)&&(friends.size()>0)){
				for (Friend f : friends) 
				{
					ContactsFriendsModel model = new ContactsFriendsModel();
					String uri = f.getUri();
					if (uri != null)
					{
						model.setUri(uri);
						model.setPid(f.getPid());
						model.setName(f.getName());
						model.setUserId(f.getUc_num());
						HeadInfo info=new HeadInfo();
						info.setPath(f.getImg_path());
						info.parseHeadPath();
						model.setHeadInfo(info);
						model.setLongDepartment(f.getLongDepartment());
						bfl.add(model);
					}
				}
			}
            if(bfl.size()>0)
            {
            	blockedList.add(bfl);
            }
        } catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Builds the list from the database friends. With excludeJid null every friend is kept;
	 * otherwise both that jid and the logged-in user's own uri are left out. The filtered list is
	 * sorted and becomes the single element of resultData. An empty table, or a caught exception,
	 * leaves resultData unset.
	 */
	private void loadContactList(boolean excludeMoaPrivateFriends, String excludeJid)
    {
		try {
			HashMap<String, ContactsFriendsModel> modelMap =ChatDatabaseHelper.getInstance(context).loadFriends(excludeMoaPrivateFriends);
	        if (!modelMap.isEmpty()) 
	        {
	        	List<ContactsFriendsModel> list = new ArrayList<ContactsFriendsModel>();
	        	String userId = UserInfo.getInstance().getUserId();
	        	for (Map.Entry<String, ContactsFriendsModel> entry : modelMap.entrySet()) 
	            {
	            	if (cancelled)
				{
					return;
				}
	            	ContactsFriendsModel cf = entry.getValue();
	            	if ((excludeJid == null)|| (!excludeJid.equals(cf.getUri()) && !userId.equals(cf.getUri()))) 
	            	{
	            		if(BaseUtil.isBlocked(excludeJid))
	            		{
	            			// ignore if the excluded jid is in the blocked list.
	            		}
	            		else
	            		{
		            		list.add(cf); 
	            		}
	            	}
	            }
	        	//将好友进行排列
	        	BaseUtil.sortContacts(list); 
	            resultData = new ArrayList<Object>();
	            resultData.add(list);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Keeps every friend except the user's own entry. A friend is added once unless its usedIxin
	 * value is "F". It is added again for each local private contact whose user id equals its
	 * phone, when its friend type is 0.
	 */
	private void loadPrivateFriends(boolean excludeMoaPrivateFriends){
		try {
			HashMap<String, ContactsFriendsModel> modelMap =ChatDatabaseHelper.getInstance(context).loadFriends(excludeMoaPrivateFriends);
	        if (!modelMap.isEmpty()) 
	        {
	        	List<PrivatePersonBean> localFriends =ChatDatabaseHelper.getInstance(context).getLocalFriends();
	        	List<ContactsFriendsModel> list = new ArrayList<ContactsFriendsModel>();
	        	for (Map.Entry<String, ContactsFriendsModel> entry : modelMap.entrySet()) 
	            {
	            	if (cancelled)
				{
					return;
				}
	            	ContactsFriendsModel cf = entry.getValue();
				if (!UserInfo.getInstance().getUserId().equals(cf.getUri())) { // 不显示自己
					if(!"F".equals(cf.getUsedIxin())){
						list.add(cf);
					}
					for (int i = 0; i < localFriends.size(); i++) {
						PrivatePersonBean friend = localFriends.get(i);
						if(cf.getFriendType()==0&&cf.getPhone().equals(friend.getUserId())){
							list.add(cf);
						}
					}
            		}
	            }
	        	//将好友进行排列
	        	BaseUtil.sortContacts(list); 
	            resultData = new ArrayList<Object>();
	            resultData.add(list);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refills the caller's lists in place: userContacts holds the same list objects, so clearing
	 * them empties moaContacts too. All database friends go into the first list and the others
	 * stay empty, then each is sorted. moaContacts needs at least one list for get(0). An empty
	 * table returns before clearing, which leaves the old contents and resultData unset.
	 */
	private void refreshFriendLists(List<List<ContactsFriendsModel>> moaContacts)
	{
        // Retrieve Mobile Office (moa) friends.
        HashMap<String, ContactsFriendsModel> modelMap = ChatDatabaseHelper.getInstance(context).loadFriends(false);
        Log.d("loadFriend", "friendsMap.size : " + modelMap.size());
        if (modelMap.isEmpty()) 
        {
            //No Mobile Office contact record in database.
            return;
        }
        else
        {
        	List<List<ContactsFriendsModel>> userContacts = new ArrayList<List<ContactsFriendsModel>>();
        	userContacts.addAll(moaContacts);
        	for (List<ContactsFriendsModel> mc : userContacts)
        	{
        		mc.clear();
        	}
            for (Map.Entry<String, ContactsFriendsModel> me : modelMap.entrySet()) 
            {
            	if (cancelled)
				{
					return;
				}
                ContactsFriendsModel cf = me.getValue();
            	userContacts.get(0).add(cf);
            }
            for (List<ContactsFriendsModel> mc : userContacts)
            {
            	BaseUtil.sortContacts(mc);
            }
        	resultData=new ArrayList<>();
            resultData.add(userContacts);
        }	
	}

	/**
	 * Labels each database group with its admin's name, or with the admin-left string when no name
	 * is found, then sorts a copy. The retrieved set is cleared after copying, so only gl keeps
	 * the beans.
	 */
	private void loadGroups() {
		List<GroupBean> gl = new ArrayList<GroupBean>();
		Set<GroupBean> dbRetrievedGroups = ChatDatabaseHelper.getInstance(context).getGroups(true);
        for(GroupBean group:dbRetrievedGroups)
        {
        	String adminName = ChatDatabaseHelper.getInstance(context).getMemberName(group.getGroupId(), group.getGroupUri());
            if(adminName != null) {
            	group.setDescription(context.getResources().getString(R.string.str_admin) + adminName);
            }
            else {
            	group.setDescription(context.getResources().getString(R.string.str_admin_exit));
            }
        }
        gl.addAll(dbRetrievedGroups);
        dbRetrievedGroups.clear();
        
        Log.d("loadGroup", "list.size : " + gl.size()); 
        BaseUtil.sortGroups(gl);
        resultData=new ArrayList<>();
        resultData.add(gl);
	}

    //加载保存的群组
    private void loadSavedGroups(){
        // Works like loadGroups but keeps only beans with save status 1, the mark syncRooms gives
        // to groups on the server's saved list. Labels are applied only to the kept groups.
        List<GroupBean> gl = new ArrayList<GroupBean>();
        Set<GroupBean> dbRetrievedGroups = ChatDatabaseHelper.getInstance(context).getGroups(true);
        //群的状态为已保存，才可以拿出来，否则都不给拿出来
        for(GroupBean bean : dbRetrievedGroups){
            if(bean.getSavestatue() == 1){
                gl.add(bean);
            }
        }
        for(GroupBean group:gl)
        {
            String adminName = ChatDatabaseHelper.getInstance(context).getMemberName(group.getGroupId(), group.getGroupUri());
            if(adminName != null) {
                group.setDescription(context.getResources().getString(R.string.str_admin) + adminName);
            }
            else {
                group.setDescription(context.getResources().getString(R.string.str_admin_exit));
            }
        }
        Log.d("loadGroup", "list.size : " + gl.size());
        BaseUtil.sortGroups(gl);
        resultData=new ArrayList<>();
        resultData.add(gl);
    }
	private void loadGroupMessages(String groupId, Model model)
	{
		// Offset is page index times page size. For example, index 2 with 20 per page asks for 20
		// rows starting at offset 40.
		int offset=model.getIndex()*model.getView_Count();
		List<?> groupMessageList = ChatDatabaseHelper.getInstance(context)
				.queryGroupMessages(offset,
						model.getView_Count(), groupId);

		Log.d("loadGroupChatMessage", "list.size : " + groupMessageList.size());
		if (groupMessageList != null) 
		{
			resultData=new ArrayList<>();
			resultData.add(groupMessageList);
		}		
	}
	
	private void loadFriendMessages(String friendJid, Model model)
	{
		// Paging works as in loadGroupMessages; index 0 starts at offset 0.
		int offset=model.getIndex()*model.getView_Count();
		List<?> msgList = ChatDatabaseHelper.getInstance(context).queryNormalMessages(offset, model.getView_Count(), friendJid);
		Log.d("loadFriendMessage", "messageList.size : " + msgList.size());
		if(msgList != null)
		{
			resultData=new ArrayList<>();
			resultData.add(msgList);
		}
	}
	
	/**
	 * A blank query returns the input list itself as the single result. Otherwise an entry is kept
	 * when its user id, name or getPyName value contains the query ignoring case, or fuzzyContains
	 * matches getPyName. Null entries, entries with a blank uri and the user's own entry are
	 * skipped. Every element must be a ContactsFriendsModel, or the cast throws.
	 */
	private void searchContacts(List<Object> contacts,String query)
    {
		List<Object> searchResult = new ArrayList<Object>();
		if (!cancelled)
		{
			if (BaseUtil.isBlankStr(query)) {
				searchResult.add(contacts);
			} else {
				List<Object> results = new ArrayList<Object>();
				for (Object contact : contacts) {
					// for friend
					ContactsFriendsModel cBean = (ContactsFriendsModel) contact;
					if (cBean != null && !BaseUtil.isBlankStr(cBean.getUri())&& !cBean.getUri().equals(UserInfo.getInstance().getUserId()))
					{  // don't display myself
						if ((BaseUtil.containsIgnoreCase(cBean.getUserId(),query))
							|| (BaseUtil.containsIgnoreCase(cBean.getName(),query))
							|| (BaseUtil.containsIgnoreCase(cBean.getPyName(),query))
							|| BaseUtil.fuzzyContains(cBean.getPyName(), query)) 
						{
							results.add(cBean);
						}
					}
				}
				searchResult.add(results);
				// Cancellation is checked only after the whole list has been scanned.
				if (cancelled)
				{
					return;
				}
			}
			
			if (searchResult != null)
			{
				resultData=new ArrayList<>();
				resultData.addAll(searchResult);
			}
		}
    }
	
	/**
	 * Uses the same matching as searchContacts but without the uri and self checks. A blank query
	 * copies every contact into a new list instead of passing the input through. Cancellation is
	 * checked after each contact.
	 */
	private void searchLocalContacts(List<ContactsFriendsModel> contacts,String query)
    {
		List<ContactsFriendsModel> results = new ArrayList<ContactsFriendsModel>();
		if (!cancelled)
		{
			if (BaseUtil.isBlankStr(query)) 
			{
				results.addAll(contacts);
			} 
			else 
			{
				List<ContactsFriendsModel> localList = new ArrayList<ContactsFriendsModel>();
				for (ContactsFriendsModel cBean : contacts) 
				{
					// for friend
					if ((BaseUtil.containsIgnoreCase(cBean.getUserId(),query))
							|| (BaseUtil.containsIgnoreCase(cBean.getName(),query))
							|| (BaseUtil.containsIgnoreCase(cBean.getPyName(),query))
							|| BaseUtil.fuzzyContains(cBean.getPyName(), query)) 
					{
						localList.add(cBean);
					}
					if (cancelled)
					{
						return;
					}
				}
				results.addAll(localList);
			}
			if (results != null)
			{
				resultData=new ArrayList<>();
				resultData.add(results);
			}
		}
    }

	/**
	 * Fetches all rooms and the saved rooms from the server and marks matches with save status 1.
	 * The marking happens before syncGroups, so syncGroups receives the marked beans. Then the
	 * members of each room are refreshed.
	 */
	private void syncRooms()
	{
		ChatDatabaseHelper dbHelper = ChatDatabaseHelper.getInstance(context);
		List<GroupBean> groups = MOAServiceImpl.getInstance().getRoomId();

        //已保存在服务器中的群，标记status=1
        List<GroupBean> savedgroups = MOAServiceImpl.getInstance().getRoomSaveId();
        // A cancel here returns without any broadcast or completion flag.
        if (cancelled)
        {
                return;
        }
        // If either server call returned null, GROUPS_LOADED is still sent and the load is marked
        // complete. DATA_LOADED is not sent, and the database is left untouched.
        if(groups == null || savedgroups == null){
            context.sendBroadcast(new Intent(BroadcastActions.GROUPS_LOADED));
            MOAApp.getMOAContext().setLoadGroupComplete(true);
            return;
        }
        
        //标记群的保存状态
        for(GroupBean newGroup : groups) {
        	// Compares every room with every saved room by group id: n rooms and m saved ones cost
        	// n times m comparisons.
        	for(GroupBean savedGroup : savedgroups){
        		if(newGroup.getGroupId().equals(savedGroup.getGroupId()))
        		{
        			newGroup.setSavestatue(1);
        		}
        	}
        }

        Set<GroupBean> dbRetrievedGroups = dbHelper.getBasicGroups();
		// Members are refreshed from this copy, taken before syncGroups runs. As a HashSet, it
		// folds beans that are equal under GroupBean's equals.
		Set<GroupBean> m_groupBean=new HashSet<>();
		m_groupBean.addAll(groups);
		dbHelper.syncGroups(groups, dbRetrievedGroups);
		String loginJid=UserInfo.getInstance().getUserId();
		for(GroupBean groupBean : m_groupBean)
		{
			if (cancelled)
			{
				return;
			}
			dbHelper.refreshMembers(groupBean.getGroupId(), loginJid);
			if (cancelled)
			{
				return;
			}
		}
		// Both broadcasts and the completion flag go out only when the loop finishes without being
		// cancelled.
		if (!cancelled)
		{
			context.sendBroadcast(new Intent(BroadcastActions.DATA_LOADED));
			context.sendBroadcast(new Intent(BroadcastActions.GROUPS_LOADED));
			MOAApp.getMOAContext().setLoadGroupComplete(true);
		}
	}
	
	/**
	 * Forwards only the first progress value to the listener.
	 */
	protected void notifyProgress(Integer... percent){
		if(listener != null){
			listener.onProgress(percent[0]);
		}
	}
	
	/**
	 * Nothing is delivered when there is no listener or the task was cancelled. Type 14 gets
	 * blockedList; every other type gets resultData, which may be null.
	 */
	protected void onResultReady(Void result){
		if(listener != null && !cancelled){
			if(taskType == 14)
			{
				listener.onResult(blockedList);
			}
			else
			{
				listener.onResult(resultData);
			}
			// The first element is removed from the same list object just handed to the listener,
			// after onResult has returned.
			if(resultData!=null&&resultData.size()>0){
				resultData.remove(0);
			}
		}
	}
	
	/**
	 * onResult is called from onPostExecute and onProgress from onProgressUpdate, both on the main
	 * thread.
	 */
	public interface DataTaskListener{
		public void onResult(ArrayList<Object> result);
		
		public void onProgress(int percent);
	}
}
