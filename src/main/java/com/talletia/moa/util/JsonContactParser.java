/*
 * Turns server JSON into app models. Each record is spread across parallel arrays, one array per
 * field, and entry i of every array belongs to record i. The id array sets the record count, and
 * getStringAt and getIntAt fill in "" or 0 when a field array is missing or shorter. parseFriends
 * first hands the same object to syncContacts, which pushes contact data into the IXinData and
 * HeadInfoList singletons and saves head info through FriendInfoDao. It then builds Friend
 * objects. parseContacts updates the head-info stores in the same way while returning
 * ContactsFriendsModel objects.
 */
package com.talletia.moa.util;

import android.text.TextUtils;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.dao.FriendInfoDao;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.model.HeadInfoList;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.model.friend.Friend;
import com.talletia.moa.model.friend.FriendTel;
import com.talletia.moa.model.instance.IXinData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonContactParser {
	
	/*
	 * 获取应用中心列表
	 */
	public static List<AppInfo> parseAppInfos(String json){
		// Returns null when respCode is absent or not exactly "200", or when any exception is
		// thrown. Returns an empty list when "appIds" is missing. Otherwise it returns one AppInfo
		// per appIds entry.
		List<AppInfo> list=new ArrayList<AppInfo>();
		try{
			JSONObject jb=new JSONObject(json);
			String respCode="";
			respCode=jb.optString("respCode");
			if(TextUtils.isEmpty(respCode)||!respCode.equals("200"))
				return null;
			JSONArray appIds=jb.optJSONArray("appIds");
			JSONArray appNames=jb.optJSONArray("appNames");
			JSONArray appLogoUrls=jb.optJSONArray("appLogoUrls");
			JSONArray appProcess=jb.optJSONArray("appProcess");
			JSONArray appType=jb.optJSONArray("appType");
			JSONArray appUrls=jb.optJSONArray("appUrls");
			JSONArray isNeedParameter=jb.optJSONArray("isNeedParameter");
			JSONArray isOpen=jb.optJSONArray("isOpen");
			JSONArray logoUpdateTime=jb.optJSONArray("logoUpdateTime");
			
			if(appIds==null)
				return list;
			// Only appIds sets the count. If appNames has fewer entries, the extra apps get "" as
			// their name through getStringAt.
			for(int i=0;i<appIds.length();i++){
				AppInfo info=new AppInfo();
				info.setAppId(getStringAt(appIds, i));
				info.setAppName(getStringAt(appNames, i));
				info.setAppLogoUrl(getStringAt(appLogoUrls, i));
				info.setAppProces(getStringAt(appProcess, i));
				info.setAppType(getStringAt(appType, i));
				info.setAppUrls(getStringAt(appUrls, i));
				info.setIsNeedParameter(getStringAt(isNeedParameter, i));
				info.setIsOpen(getStringAt(isOpen, i));
				info.setLogoUpdateTime(getStringAt(logoUpdateTime, i));
				list.add(info);
			}
		}catch(Exception e){
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	/**
	 * A null array throws NullPointerException and an index past the end throws JSONException.
	 * Both are caught, so either case returns "". The same fallback is used for every field.
	 */
	private static String getStringAt(JSONArray ja,int i){
		String result="";
		try{
			result=ja.getString(i);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * optString returns "" for an index past the end, which is left as 0. Text that is not a
	 * number, such as "abc", fails parseInt and also gives 0. "12" gives 12.
	 */
	private static int getIntAt(JSONArray ja,int i){
		int result=0;
		try{
			String temp=ja.optString(i);
			if(!TextUtils.isEmpty(temp))
				result=Integer.parseInt(temp);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/*
	 * 获取通讯录列表
	 */
	public static List<Friend> parseFriends(String json){
		// Returns an empty list when "userIdArr" is missing. A JSONException is printed and the
		// list is returned as built so far.
		List<Friend> friends=new ArrayList<Friend>();
		try {
			JSONObject jb=new JSONObject(json);
			// Runs before any Friend is built, so the global contact and head stores are updated
			// even when no friends are returned.
			syncContacts(jb);
			JSONArray userJidArr=jb.optJSONArray("userJidArr");
			JSONArray nameArr=jb.optJSONArray("nameArr");
			JSONArray nicknameArr=jb.optJSONArray("nicknameArr");
			JSONArray mobilephoneArr=jb.optJSONArray("mobilephoneArr");
			JSONArray mobilephone3Arr=jb.optJSONArray("mobilephone3Arr");
			JSONArray telephoneArr=jb.optJSONArray("telephoneArr");
			JSONArray userIdArr=jb.optJSONArray("userIdArr");
			JSONArray pidArr=jb.optJSONArray("pidArr");
			JSONArray mobilephone2Arr=jb.optJSONArray("mobilephone2Arr");
			JSONArray addressArr=jb.optJSONArray("addressArr");
			JSONArray departmentsArr=jb.optJSONArray("departmentsArr");
			JSONArray activeLogoUrlArr=jb.optJSONArray("activeLogoUrlArr");
			if(userIdArr==null)
				return friends;
			for(int i=0;i<userIdArr.length();i++){
				Friend friend=new Friend();
				friend.setUc_num(getStringAt(userIdArr, i));
				friend.setName(getStringAt(nameArr, i));
				friend.setNickName(getStringAt(nicknameArr, i));
				friend.setUri(getStringAt(userJidArr, i));
				friend.setBussiness_tel(getStringAt(mobilephoneArr, i));
				friend.setOffice_address(getStringAt(addressArr, i));
				// Every friend parsed here is marked "T".
				friend.setIs_usedixin("T");
				// The etag is the current user's company id and is the same for every friend in
				// this response.
				friend.setEtag(UserInfo.getInstance().getCompanyid());
				friend.setPid(getStringAt(pidArr, i));
				// When the whole array is missing, img_path is not set at all and keeps the
				// Friend's own default, rather than becoming "" as the other fields do.
				if(activeLogoUrlArr!=null)
				friend.setImg_path(getStringAt(activeLogoUrlArr, i));
				
				friend.setLongDepartment(getStringAt(departmentsArr, i));
				
				// Phone numbers are held in a separate FriendTel tied to the friend by the same
				// uri.
				FriendTel tel=new FriendTel();
				tel.setUri(friend.getUri());
				// These four read through getStringAt, so a missing phone entry or array gives ""
				// for that field.
				tel.setTel0(getStringAt(mobilephoneArr, i));
				tel.setTel1(getStringAt(mobilephone2Arr, i));
				tel.setTel2(getStringAt(mobilephone3Arr, i));
				tel.setTel_home(getStringAt(telephoneArr, i));
				friend.setFriendTel(tel);
				friends.add(friend);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friends;
	}

	/*
	 * 获取通讯录联系人列表
	 */
	public static List<ContactsFriendsModel> parseContacts(String json){
		// Returns an empty list when "userIdArr" is missing. Each contact also gets a HeadInfo,
		// and the head records are collected into modifyHeads for the global update after the
		// loop.
		List<ContactsFriendsModel> friends=new ArrayList<ContactsFriendsModel>();
		try {
			JSONObject jb=new JSONObject(json);
			JSONArray userJidArr=jb.optJSONArray("userJidArr");
			JSONArray nameArr=jb.optJSONArray("nameArr");
			JSONArray nicknameArr=jb.optJSONArray("nicknameArr");
			JSONArray mobilephoneArr=jb.optJSONArray("mobilephoneArr");
			JSONArray mobilephone3Arr=jb.optJSONArray("mobilephone3Arr");
			JSONArray telephoneArr=jb.optJSONArray("telephoneArr");
			JSONArray userIdArr=jb.optJSONArray("userIdArr");
			JSONArray pidArr=jb.optJSONArray("pidArr");
			JSONArray mobilephone2Arr=jb.optJSONArray("mobilephone2Arr");
			JSONArray addressArr=jb.optJSONArray("addressArr");
			
			JSONArray emailArr = jb.optJSONArray("emailArr");
			
			JSONArray activeLogoIdArr=jb.optJSONArray("activeLogoIdArr");
			JSONArray activeLogoUrlArr=jb.optJSONArray("activeLogoUrlArr");
			
			JSONArray departmentsArr=jb.optJSONArray("departmentsArr");
			
			List<HeadInfo> modifyHeads= new ArrayList<HeadInfo>();//将同步下来最新的同事头像信息保存在本地内存中用于通过userno取到头像
			if(userIdArr==null)
				return friends;
			for(int i=0;i<userIdArr.length();i++){
				ContactsFriendsModel friend=new ContactsFriendsModel();
				friend.setUserId(getStringAt(userIdArr, i));
				friend.setUri(getStringAt(userJidArr, i));
				friend.setName(getStringAt(nameArr, i));
				friend.setNickName(getStringAt(nicknameArr, i));
				
				friend.setOfficeAddress(getStringAt(addressArr, i));
				friend.setUsedIxin("T");
				friend.setPid(getStringAt(pidArr, i));
				
				
				friend.setHomePhone(getStringAt(telephoneArr, i));
				friend.setTel1(getStringAt(mobilephoneArr,i));
				friend.setTel2(getStringAt(mobilephone2Arr,i));
				friend.setTel3(getStringAt(mobilephone3Arr,i));
				
				// Department comes from "departmentsArr" here, while syncContacts reads department
				// from "departmentArr" and uses "departmentsArr" for the long department.
				friend.setDepartMent(getStringAt(departmentsArr, i));
				friend.setEmailAddress(getStringAt(emailArr, i));
				
				HeadInfo head=new HeadInfo();
				// The head is keyed by the user's jid from userJidArr, not by the user id.
				head.setUserNo(getStringAt(userJidArr, i));
				head.setPath(getStringAt(activeLogoUrlArr, i));
				head.setImgid(getIntAt(activeLogoIdArr, i));
				head.setState(-1);
				head.parseHeadPath();
				modifyHeads.add(head);
				friend.setHeadInfo(head);
				friends.add(friend);
			}
			//更新头像id表
			HeadInfoList.getInstance().replaceAll(modifyHeads);
			// Runs only after the whole loop succeeds; a JSONException inside the loop skips both
			// the in-memory replace and this save.
			FriendInfoDao.saveHeadInfosAsync(modifyHeads);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friends;	
	}
	
	/**
	 * Fills IXinData's friend map and replaces the head-info list from the same parallel arrays
	 * that parseFriends reads. It does nothing when "userIdArr" is missing.
	 */
	private static void syncContacts(JSONObject jb){
		

		jb.optJSONArray("showDepartmentArr");
		jb.optJSONArray("showCompanyArr");
		jb.optJSONArray("portraitIdArr");
		jb.optJSONArray("positonArr");
		JSONArray activeLogoIdArr=jb.optJSONArray("activeLogoIdArr");
		JSONArray activeLogoUrlArr=jb.optJSONArray("activeLogoUrlArr");
		jb.optJSONArray("statusArr");
		jb.optJSONArray("ssuseridArr");
		jb.optJSONArray("updatedByArr");
		jb.optJSONArray("ssportArr");
		jb.optJSONArray("isCustomerServiceArr");
		JSONArray departmentArr=jb.optJSONArray("departmentArr");
		JSONArray emailArr=jb.optJSONArray("emailArr");
		jb.optJSONArray("positionLevelArr");
		jb.optJSONArray("ssipArr");
		jb.optJSONArray("showStaffidArr");
		jb.optJSONArray("companyIdArr");
		
		
		JSONArray nicknameArr=jb.optJSONArray("nicknameArr");
		JSONArray userJidArr=jb.optJSONArray("userJidArr");
		JSONArray nameArr=jb.optJSONArray("nameArr");
		JSONArray mobilephoneArr=jb.optJSONArray("mobilephoneArr");
		JSONArray mobilephone3Arr=jb.optJSONArray("mobilephone3Arr");
		JSONArray telephoneArr=jb.optJSONArray("telephoneArr");
		JSONArray userIdArr=jb.optJSONArray("userIdArr");
		JSONArray pidArr=jb.optJSONArray("pidArr");
		JSONArray mobilephone2Arr=jb.optJSONArray("mobilephone2Arr");
		JSONArray addressArr=jb.optJSONArray("addressArr");
		JSONArray departmentsArr=jb.optJSONArray("departmentsArr");
		
		
		List<HeadInfo> modifyHeads= new ArrayList<HeadInfo>();//将同步下来最新的同事头像信息保存在本地内存中用于通过userno取到头像
		// Keyed by uri. Two records with the same jid, or both with an empty jid, leave only the
		// later one in the map.
		Map<String,ContactsFriendsModel> friendInfoList= new HashMap<String,ContactsFriendsModel>();//将通讯录同步结构体，生成map，通过其中的数据，全局刷新全部联系人
		if(userIdArr==null)
			return;
		for(int i=0;i<userIdArr.length();i++){
			ContactsFriendsModel friend=new ContactsFriendsModel();
			friend.setUserId(getStringAt(userIdArr, i));
			friend.setUri(getStringAt(userJidArr, i));
			friend.setName(getStringAt(nameArr, i));
			friend.setNickName(getStringAt(nicknameArr, i));
			friend.setOfficeAddress(getStringAt(addressArr, i));
			friend.setUsedIxin("T");
			friend.setPid(getStringAt(pidArr, i));
			friend.setHomePhone(getStringAt(telephoneArr, i));
			friend.setTel1(getStringAt(mobilephoneArr,i));
			friend.setTel2(getStringAt(mobilephone2Arr,i));
			friend.setTel3(getStringAt(mobilephone3Arr,i));
			friend.setDepartMent(getStringAt(departmentArr, i));
			friend.setEmailAddress(getStringAt(emailArr, i));
			friend.setLongDepartment(getStringAt(departmentsArr, i));
			
			friendInfoList.put(friend.getUri(), friend);//刷新前台通讯录
			
			HeadInfo head=new HeadInfo();
			head.setUserNo(getStringAt(userJidArr, i));
			head.setPath(getStringAt(activeLogoUrlArr, i));
			head.setImgid(getIntAt(activeLogoIdArr, i));
			head.setState(-1);
			head.parseHeadPath();
			modifyHeads.add(head);
		}
		//更新联系人信息
		IXinData.getInstance().putFriendInfos(friendInfoList);
		//更新头像id表
		HeadInfoList.getInstance().replaceAll(modifyHeads);
		//头像信息落地
		FriendInfoDao.saveHeadInfosAsync(modifyHeads);
	}
	/*
	 * 解析头像id
	 */
	public static List<HeadInfo> parseHeadInfos(JSONArray arrayLogo){
		// A null or empty array gives an empty list, and entries that are not JSON objects are
		// skipped.
		List<HeadInfo> headInfoList=new ArrayList<HeadInfo>();
		if(arrayLogo!=null && arrayLogo.length()>0){
			for(int i=0;i<arrayLogo.length();i++){
				JSONObject item=arrayLogo.optJSONObject(i);
				if(item!=null){
					HeadInfo head=new HeadInfo(item);
					headInfoList.add(head);
				}
			}
		}
		return headInfoList;
	}
	
	
}
