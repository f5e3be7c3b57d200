/*
 * Holds one app entry, built from a database cursor row, from a JSON object or from just an id and
 * a name. The cursor version reads userId from its row, while the other two take it from
 * UserInfo.getInstance(). appType is compared against the three TYPE constants, and
 * getLocalAppLogo maps the fixed local app ids to bundled drawables.
 */
package com.talletia.moa.model.app;

import android.database.Cursor;

import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;

import org.json.JSONObject;

public class AppInfo {
	private String  respMsg;    //操作结果
	private String appId;    //应用ID
	private String appName;  //应用程序名称
	private String appLogoUrl; //logoURL地址
	private String appProces;
	private String appType; //0—微应用（WEB）1—APP应用2-iXin路由标识(默认)
	private String appUrl;    //应用地址
	private String isNeedParameter;//0-无需  1-需要 
	private String isOpen;  //1-打开0-关闭 状态
	private String logoUpdateTime;  //logo创建时间
	private String userId;//登录的用户名
	public  boolean isAdd = false;
	
	public  static final String TYPE_WEB = "0";
	public  static final String TYPE_NATIVE = "1";
	public  static final String TYPE_IXIN = "2";

	public AppInfo(){
	};
	
	/**
	 * Two columns are named differently from their fields: appIds fills appId and appUrls fills
	 * appUrl. The cursor must be positioned on a row that has all eleven columns.
	 */
	public AppInfo(Cursor cursor){
		 respMsg = cursor.getString(cursor.getColumnIndex("respMsg"));	
		 appId = cursor.getString(cursor.getColumnIndex("appIds"));	
		 appName = cursor.getString(cursor.getColumnIndex("appName"));	
		 appLogoUrl = cursor.getString(cursor.getColumnIndex("appLogoUrl"));	
		 appProces = cursor.getString(cursor.getColumnIndex("appProces"));	
		 appType = cursor.getString(cursor.getColumnIndex("appType"));	
		 appUrl = cursor.getString(cursor.getColumnIndex("appUrls"));	
		 isNeedParameter = cursor.getString(cursor.getColumnIndex("isNeedParameter"));	
		 isOpen = cursor.getString(cursor.getColumnIndex("isOpen"));	
		 logoUpdateTime = cursor.getString(cursor.getColumnIndex("logoUpdateTime"));	
		 userId = cursor.getString(cursor.getColumnIndex("userId"));	
	}
	
	/**
	 * Any missing JSON key becomes an empty string through optString, and userId is never read
	 * from the JSON.
	 */
	public AppInfo(JSONObject object){
		respMsg = object.optString("respMsg");	
		appId = object.optString("appId");	
		appName = object.optString("appName");	
		appLogoUrl = object.optString("appLogoUrl");	
		appProces = object.optString("appProces");	
		appType = object.optString("appType");	
		appUrl = object.optString("appUrl");	
		isNeedParameter = object.optString("isNeedParameter");	
		isOpen = object.optString("isOpen");	
		logoUpdateTime = object.optString("logoUpdateTime");	
	    userId = UserInfo.getInstance().getUserId();
	}
	
	/**
	 * Builds an entry for a bare id: it is typed TYPE_IXIN, open ("1") and needs no parameters
	 * ("0"), with empty URL and logo fields. respMsg stays null.
	 */
	public AppInfo(String id,String name){
		appId = id;
		appName = name;
		appLogoUrl = "";
		appProces = "";
		appType = TYPE_IXIN;
		appUrl = "";
		isNeedParameter = "0";
		isOpen = "1";
		logoUpdateTime = "";
		userId = UserInfo.getInstance().getUserId();
	}
	
	public String getRespMsg() {
		return respMsg;
	}
	
	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}
	
	public String getLogoUpdateTime() {
		return logoUpdateTime;
	}
	
	public void setLogoUpdateTime(String logoUpdateTime) {
		this.logoUpdateTime = logoUpdateTime;
	}
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppLogoUrl() {
		return appLogoUrl;
	}
	public void setAppLogoUrl(String appLogoUrl) {
		this.appLogoUrl = appLogoUrl;
	}
	public String getAppProces() {
		return appProces;
	}
	public void setAppProces(String appProces) {
		this.appProces = appProces;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public String getAppUrl() {
		return appUrl;
	}
	/**
	 * The setter name ends in Urls while the getter is getAppUrl, but both use the appUrl field.
	 */
	public void setAppUrls(String appUrl) {
		this.appUrl = appUrl;
	}
	public String getIsNeedParameter() {
		return isNeedParameter;
	}
	public void setIsNeedParameter(String isNeedParameter) {
		this.isNeedParameter = isNeedParameter;
	}
	public String getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}
	
	/**
	 * appStatus has no field of its own: getAppStatus and setAppStatus use logoUpdateTime, so
	 * setting a status overwrites the logo update time and the reverse.
	 */
	public String getAppStatus() {
		return logoUpdateTime;
	}

	public void setAppStatus(String appStatus) {
		this.logoUpdateTime = appStatus;
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public int getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}

	public int getLocalId() {
		return localId;
	}
	public void setLocalId(int localId) {
		this.localId = localId;
	}
	
	/**
	 * Returns the drawable for one of five fixed local ids, e.g. "local_app_add" gives
	 * R.drawable.icon_app_add. A null or any other id gives 0, meaning no bundled logo.
	 */
	public int getLocalAppLogo(){
		if(appId!=null){
			if(appId.equals("local_app_contact")){
				return R.drawable.icon_app_contact;
			}else if(appId.equals("local_app_tell")){
				return R.drawable.icon_app_call;
			}else if(appId.equals("local_app_tell_meet")){
				return R.drawable.icon_app_meet;
			}else if(appId.equals("local_app_add")){
				return R.drawable.icon_app_add;
			}else if(appId.equals("local_app_etc")){
				return R.drawable.icon_app_etc;
			}
		}
		return 0;
	}
	/**
	 * appIcon and localId are set only through their setters; no constructor assigns them, so both
	 * start at 0.
	 */
	private int appIcon;
	
	private int localId;
}
