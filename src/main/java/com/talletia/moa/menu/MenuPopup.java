/*
 * Shows the menu entries in a drop-down list under the menu button and dims the activity window
 * while it is open. toggle opens a new popup when none is showing and dismisses the current one
 * otherwise. MenuPopupDismissListener restores full brightness when the popup closes.
 */
package com.talletia.moa.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talletia.moa.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MenuPopup {

	Activity activity;
    PopupWindow popupWindow; 
	Button anchor;

	public MenuPopup(Activity activity) {
		this.activity = activity;
	}

	public void toggle(ArrayList<MenuItem2> items,WebView webView, Button anchor) {
		this.anchor = anchor;
		if (popupWindow == null || !popupWindow.isShowing()) {
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			// The window is dimmed to 0.4 alpha before showing; the dismiss listener sets it back
			// to 1.0.
			lp.alpha = 0.4f;
			activity.getWindow().setAttributes(lp);
			showPopup(items,webView, anchor);
		} else {
			popupWindow.dismiss();
		}
	}

	private void showPopup(ArrayList<MenuItem2> items, WebView webView, Button anchor) {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuView = layoutInflater.inflate(R.layout.menu_listview,
				(ViewGroup) activity.findViewById(R.id.menu_layout));
		ListView listView = (ListView) menuView
				.findViewById(R.id.menu_layout_listview);
		// Width is two fifths of the screen plus 10 pixels in integer math: a 1080-pixel screen
		// gives 1080 / 5 * 2 + 10 = 442.
		popupWindow = new PopupWindow(menuView, 
				activity.getWindowManager().getDefaultDisplay().getWidth()/5*2+10, 
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		MenuItemAdapter adapter = new MenuItemAdapter(activity, items, webView,popupWindow);
		listView.setAdapter(adapter);
		// Shown 5 pixels below the anchor's bottom-left corner.
		popupWindow.showAsDropDown(anchor, 0, 5);
		popupWindow.setOnDismissListener(new MenuPopupDismissListener(this));
	}

}
