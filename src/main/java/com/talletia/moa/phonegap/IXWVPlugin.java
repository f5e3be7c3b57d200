/*
 * Turns actions called from the page into messages for the hosting activity's Handler. Each
 * message carries a numeric what code, and sometimes a string or a menu-item list as obj. The
 * handler is taken from whichever of the two base activity types hosts the web view. "share"
 * starts ShareMsgActivity directly, and "getInfo" answers the callback with a JSON snapshot of the
 * current user and server addresses. execute returns true for every action, unknown ones included.
 */
package com.talletia.moa.phonegap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.talletia.moa.activity.BaseCordoaActivity;
import com.talletia.moa.activity.BaseCordoaActivityNew;
import com.talletia.moa.activity.ShareMsgActivity;
import com.talletia.moa.menu.MenuItem2;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.model.HeadInfoList;
import com.talletia.moa.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IXWVPlugin extends CordovaPlugin{
	
    public static final String ACTION_EXIT = "exit";
    public static final String ACTION_RELOAD = "reload";
    public static final String ACTION_SET_TITLE = "setTitle";
    public static final String ACTION_HEADER_HIDE = "headerHide";
    // menu
    public static final String ACTION_MENU_HIDE = "menuHide";
    public static final String ACTION_MENU_REMOVE = "menuRemove";
    public static final String ACTION_MENU_ADD = "menuAdd";
    public static final String ACTION_MENU_CLEAR = "menuClear";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_CHAT = "chat";
    public static final String ACTION_TOOLBAR_HIDE = "toolbarHide";
    public static final String ACTION_GET_INFO = "getInfo";
	public static final String ACTION_LOGIN = "login";
    /**
     * Reassigned from cordova at the start of each execute call. Only the share action reads it.
     */
    private Activity activity = null;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		 // Stays null unless the host is BaseCordoaActivity or BaseCordoaActivityNew, and every
		 // message-sending action below uses it.
		 Handler handler = null;
		 activity = cordova.getActivity();
		 if(cordova.getActivity() instanceof BaseCordoaActivity){
				handler = ((BaseCordoaActivity) cordova.getActivity()).handler;
			}else if(cordova.getActivity() instanceof BaseCordoaActivityNew){
				handler = ((BaseCordoaActivityNew) cordova.getActivity()).handler;
			}
		 if(action.equals(ACTION_EXIT)){
			 handler.sendEmptyMessage(22);
		 }else if(action.equals(ACTION_RELOAD)){
			handler.sendEmptyMessage(23);
		 }else if(action.equals(ACTION_SET_TITLE)){
			 // The new title travels as the message obj under what code 16.
			 handler.sendMessage(handler.obtainMessage(16, args.getString(0)));
		}else if(action.equals(ACTION_HEADER_HIDE)){
			handler.sendEmptyMessage(20);
		}else if(action.equals(ACTION_TOOLBAR_HIDE)){
			handler.sendEmptyMessage(21);
		}else if(action.equals(ACTION_MENU_HIDE)){
			handler.sendEmptyMessage(24);
		}else if(action.equals(ACTION_MENU_REMOVE)){
			// The first argument goes as obj with what code 25, to pick the menu item to remove.
			handler.sendMessage(handler.obtainMessage(25, args.getString(0)));
		}else if(action.equals(ACTION_MENU_CLEAR)){
			handler.sendEmptyMessage(32);
		}else if(action.equals(ACTION_MENU_ADD)){
			// menuAdd reads three string arguments in order: type, title, url.
			String type = args.getString(0);
			String title = args.getString(1);
			String url = args.getString(2);
			// A single item is still wrapped in a list, so what code 17 always carries a List of
			// MenuItem2.
			List<MenuItem2> menuItemList = new ArrayList<MenuItem2>();
			MenuItem2 menuItem = new MenuItem2();
			menuItem.setType(type);
			menuItem.setTitle(title);
			menuItem.setUrl(url);
			menuItemList.add(menuItem);
			handler.sendMessage(handler.obtainMessage(17, menuItemList));
		}else if(action.equals(ACTION_CHAT)){
			// chat needs no handling here
		}else if(action.equals(ACTION_SHARE)){
			// Extras carry the web view's current URL and title with a fixed jid of "sys". Request
			// code 1 routes the result back to the hosting activity.
			Intent shareIntent = new Intent(activity, ShareMsgActivity.class);
			shareIntent.putExtra("jid", "sys");
			shareIntent.putExtra("url", this.webView.getUrl());
			shareIntent.putExtra("title", this.webView.getTitle());
			activity.startActivityForResult(shareIntent, 1);
		}else if(action.equals(ACTION_GET_INFO)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name",UserInfo.getInstance().getName());
				jsonObject.put("userid", UserInfo.getInstance().getUserId());
				jsonObject.put("address",UserInfo.getInstance().getAddress());
				jsonObject.put("mobile", UserInfo.getInstance().getTelephone());
				HeadInfo head_user;
				head_user = HeadInfoList.getInstance().getHeadByUserJid(UserInfo.getInstance().getUserjid());
				// The header path falls back to "" when no head entry exists for the user's jid
				// and when the entry has no big path. Either way "header" is always a string.
				String img_head = "";
				if (head_user != null) {
					img_head = head_user.getPath_big();
				}
				if(img_head == null)
					img_head = "";
				jsonObject.put("header", img_head);
				jsonObject.put("email",UserInfo.getInstance().getEmail());
				jsonObject.put("department", UserInfo.getInstance().getDepartment());
				jsonObject.put("longDepartment", UserInfo.getInstance().getDepartments());
				jsonObject.put("token", UserInfo.getInstance().getToken());
				// Server addresses are nested in their own object under the "serverinfo" key.
				JSONObject serverInfo =new  JSONObject ();
				serverInfo.put("publicServer", UserInfo.getInstance().getPublicserver());
				serverInfo.put("imServer", UserInfo.getInstance().getIMSever());
				serverInfo.put("fileServer", UserInfo.getInstance().getFileSever());
				serverInfo.put("headServer", UserInfo.getInstance().getHeadSever());
				serverInfo.put("confServer", UserInfo.getInstance().getConfServer());
				jsonObject.put("serverinfo", serverInfo);
				jsonObject.put("longDepartment", UserInfo.getInstance().getDepartments());
				jsonObject.put("sex", "");
				// Reached only if every put succeeds. On a JSONException the stack trace is
				// printed and no success result is sent.
				callbackContext.success(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(action.equals(ACTION_LOGIN)){
			// For example, args ["abc"] sends obj "abc" with what code 33, while null or empty
			// args send "".
			handler.sendMessage(handler.obtainMessage(33, args != null && args.length() > 0 ? args.getString(0) : "")); 
		}
		return true;
	}

}
