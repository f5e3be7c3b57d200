/*
 * Shows a public account's menu as a drop-down list under an anchor view and carries out the
 * chosen entry. show fills the adapter, sizes the popup from the item count and dims the activity
 * window, and PopupDismissListener undoes the dimming on every dismiss. A click hides the popup
 * first and then acts on the entry's link action: it opens an external app page, posts a message
 * on a background thread, or opens a detail activity. When the external app cannot be started,
 * showNoticeDialog offers its download URL through DownloadClickListener.
 */
package com.talletia.moa.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.activity.PMsgDetailActivity;
import com.talletia.moa.dao.AppInfoDao;
import com.talletia.moa.model.PublicMenu;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.List;

public class PublicMenuPopup implements AdapterView.OnItemClickListener{
	private PopupWindow popup;
	ListView menuList;
	private MenuAdapter adapter;
	Context context;
	public PublicMenuPopup(Context context) {
		this.context = context;
		View view = View.inflate(context, R.layout.pop_public_menu, null);
		// Created with zero size; show sets the real width and height before each display.
		popup = new PopupWindow(view, 0, 0);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOnDismissListener(new PopupDismissListener(this, context));
		initViews(view);
	}

	private void initViews(View view) {
		menuList = (ListView) view.findViewById(R.id.lv_menu);
		this.adapter = new MenuAdapter();
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(this);
	}

	public void show(List<PublicMenu> items, View anchor) {
		adapter.setItems(items);
		// Each row is 120 dp wide and 50 dp tall, converted to pixels, so three items give a 150
		// dp tall popup and an empty list gives height 0.
		popup.setWidth(BaseUtil.dipToPxCurrent(120));
		popup.setHeight(items.size() * BaseUtil.dipToPxCurrent(50));
		popup.showAsDropDown(anchor);
		// Dimming happens only for a non-empty list. The dismiss listener always sets alpha 1,
		// which leaves an undimmed window unchanged.
		if (items.size() > 0) {
			// Dim the window behind the popup.
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = 0.4f;
			((Activity) context).getWindow().setAttributes(lp);
		}
	}

	public void hide() {
		popup.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hides first so the dimming is undone before the chosen action runs.
		hide();
		PublicMenu menu = this.adapter.getMenuAt(position);
		String loginName = Preferences.getEncryptedString("loginId");
		Preferences.getEncryptedString("loginPwd");
		// An action containing app opens a page only when the value names flight_page or
		// hotel_page. An empty value shows an in-development toast, and any other value does
		// nothing.
		if(menu.getLink().getAction()!=null && menu.getLink().getAction().contains("app")){
			if(TextUtils.isEmpty(menu.getLink().getValue())){
				Toast.makeText(context, "该功能正在开发中...", Toast.LENGTH_LONG).show();
			}else{
				if(menu.getLink().getValue().contains("flight_page")){
					openPage("flight_page");
				}else if(menu.getLink().getValue().contains("hotel_page")){
					openPage("hotel_page");
				}
			}
		}else if("msg".equals(menu.getLink().getAction())){
			// The request string ends with the login id as userId and is posted on a new thread,
			// because MessagePostTask calls the service directly.
			String url = menu.getLink().getValue().replaceAll("", "&")+"&userId="+loginName;
			new Thread(new MessagePostTask(this,url)).start();
		}else if("href".equals(menu.getLink().getAction())){
			// href entries open PMsgDetailActivity with the link value under pmsg_link; actions
			// matching none of the three cases are ignored.
			Intent intent = new Intent(context, PMsgDetailActivity.class);
			intent.putExtra("pmsg_link", menu.getLink().getValue());
			context.startActivity(intent);
		}
	}

	/**
	 * Adapter over its own copy of the menu list; setItems replaces the copy and notifies the list
	 * view.
	 */
	class MenuAdapter extends BaseAdapter {

		private List<PublicMenu> items = new ArrayList<PublicMenu>();

		public Object getItem(int position) {
			return getMenuAt(position);
		}

		/**
		 * Copies the caller's entries into the adapter's list, so later changes to the caller's
		 * list don't reach the adapter until setItems runs again.
		 */
		private void setItems(List<PublicMenu> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		public PublicMenu getMenuAt(int position) {
			return items.get(position);
		}

		public long getItemId(int id) {
			return id;
		}

		/**
		 * Inflates a new row on each call and fills in only the menu name.
		 */
		public View getView(int i, View view, ViewGroup viewgroup) {
			TextView textView = (TextView) View.inflate(context, R.layout.lv_pop_menu_item, null);
			textView.setText(this.items.get(i).getName());
			return textView;
		}
	}
	
	/**
	 * Follows the same launch path as B2CItemView's travel click, plus skip_page naming the page
	 * to open. It broadcasts, pauses 200 ms on the calling thread, then tries to start the app
	 * with the user id and stored password.
	 */
	public void openPage(String page){
		MOAApp.getMOAContext().sendBroadcast(new Intent("com.talletia.ixin_kill_msg"));
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
	    bundle.putString("username", UserInfo.getInstance().getUserId());
	    bundle.putSerializable("password", Preferences.getEncryptedString("loginPwd"));

	    bundle.putString("skip_page", page);
	    // A failed start looks up the app record for the current user and shows its URL in the
	    // notice dialog, or null if there is no record.
	    if(!ToolPackages.startApplication("", bundle)){
			AppInfo appInfo= AppInfoDao.getAppInfo("", UserInfo.getInstance().getUserId());
			showNoticeDialog(R.string.notify_message, appInfo==null?null:appInfo.getAppUrl());
		}
	}
	
    /**
     * OK goes to DownloadClickListener, which opens the URL or shows a toast when it is blank;
     * Cancel's listener does nothing beyond the dialog closing.
     */
    public void showNoticeDialog(int msgId, String urlStr) {
		new AlertDialog.Builder(this.context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.notify_title)
				.setMessage(msgId)
				.setPositiveButton(R.string.ok, new DownloadClickListener(this, urlStr))
				.setNeutralButton(R.string.cancel, new NeutralClickListener(this)).show();
	}
}
