/*
 * Keeps the title bar's menu entries for a web page and rebuilds the popup list and menu button
 * whenever they change. items holds the entries supplied through addItems, and visibleItems is the
 * list the popup shows. shown records whether show has been called; after that, every rebuild also
 * prepends the built-in refresh, browser and share entries. items is created only in reset, so
 * initLayout must run before show, addItems or a rebuild; removeItem and clear check it for null.
 */
package com.talletia.moa.menu;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.talletia.moa.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MenuManager {
	private Activity activity;
	private ArrayList<MenuItem2> items; //定义一个菜单项列表实例，用于接受js传来的菜单项参数
	ArrayList<MenuItem2> visibleItems;
	MenuPopup popup; //声明一个菜单弹窗实例
	/**
	 * Set by show and cleared by reset; while it is true, rebuildMenu always takes the
	 * default-menu path.
	 */
	boolean shown = false;

	public MenuManager(Activity activity) {
		this.activity = activity;
	}
	
	public void show(WebView webView) {
		 Log.d("NewMenuBtnManager", "setTitlMenuBtnInfo 111111");
		shown = true;
		rebuildDefaultMenu(webView);
	}	

	/**
	 * Rebuilds visibleItems from items, replacing its previous contents; once shown, with the
	 * default entries too.
	 */
	private void rebuildMenu(final WebView webView) {
        if (shown) {
            rebuildDefaultMenu(webView);
            return;
        }
        final Button btnMenu = (Button) activity.findViewById(R.id.btn_menu);
        if (btnMenu == null) return;

        popup = new MenuPopup(activity);
        // An existing visibleItems is cleared in place, so the same list object stays in use.
        if (visibleItems == null) {
            visibleItems = new ArrayList<MenuItem2>();
        } else {
            visibleItems.clear();
        }

        int size = items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                visibleItems.add(items.get(i));
            }
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
        }

        btnMenu.setOnClickListener(new MenuClickListener(this, webView, btnMenu));
    }
	
	private void rebuildDefaultMenu(final WebView webView) {
        Button btnMenu = (Button) activity.findViewById(R.id.btn_menu);
        if (btnMenu == null){
        	return;
        }

        popup = new MenuPopup(activity);
        visibleItems = new ArrayList<MenuItem2>();

        //老协议写的不支持刷新的话。此菜单配置无效
        int size = items.size();
        // A first entry without a type marks the old protocol, which gets no built-in entries. An
        // empty items list counts as the new protocol, so show on an empty menu still offers
        // refresh, browser and share.
        boolean oldProtocol = (size > 0 && items.get(0).getType() == null) ? true : false;
        if (!oldProtocol) {

            //固定选项：刷新、浏览器打开、分享
            MenuItem2 refreshMenu = new MenuItem2();
            refreshMenu.setTitle(activity.getString(R.string.message_refresh));
            refreshMenu.setType("refresh");
            // The empty URL makes MenuItemClickListener treat these entries as built-in actions
            // chosen by type.
            refreshMenu.setUrl("");
            visibleItems.add(refreshMenu);
            
            MenuItem2 browserMenu = new MenuItem2();
            browserMenu.setTitle(activity.getString(R.string.message_browser));
            browserMenu.setType("browser");
            browserMenu.setUrl("");
            visibleItems.add(browserMenu);

            MenuItem2 shareMenu = new MenuItem2();
            shareMenu.setTitle(activity.getString(R.string.message_share));
            shareMenu.setType("share");
            shareMenu.setUrl("");
            visibleItems.add(shareMenu);
        }

        for (int i = 0; i < size; i++) {
            visibleItems.add(items.get(i));
        }

        // The button is always shown here, because the list holds either the three built-in
        // entries or at least one old-format entry.
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(new MenuButtonClickListener(this, webView, btnMenu));
    }

	public void initLayout(WebView webView) {
		Log.d("NewMenuBtnManager", "initTitleMenuBtnLayout");
		reset();
	}
	
	/**
	 * Clears the old lists in place before replacing items. shown is reset only if an items list
	 * already existed.
	 */
	private void reset(){
		if (items != null){
			items.clear();
			if (visibleItems!= null) {
				visibleItems.clear();
			}
			shown = false;
		}
		items = new ArrayList<MenuItem2>();
	}
	
	public void addItems(ArrayList<MenuItem2> metaData,WebView webView) {
		Log.d("NewMenuBtnManager", "addTitleMenuBtnMetaData");
		// Only the first new entry's type is compared: if any existing typed entry shares it, the
		// whole batch is dropped. A batch whose first entry has no type is always added, because a
		// null type never matches.
		boolean flag = true;
		if (metaData != null) {
			int size = items.size();
			try {
				for (int i = 0; i < size; i++) {
					MenuItem2 item = items.get(i);
					if (item.getType() != null
							&& item.getType().equals(
									metaData.get(0).getType())) {
						flag = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (flag) {
				items.addAll(metaData);
				rebuildMenu(webView);
			}

		}
	}
	
	public void removeItem(String type,WebView webView) {
		 Log.d("NewMenuBtnManager", "removeTitleMenuBtnMetaData");
	
		if (items != null) {
			if (items.size() != 0) {
				for (Iterator<MenuItem2> iterator = items.iterator(); iterator.hasNext();) {
					MenuItem2 item = iterator.next();
					// Removes every entry of the given type. Old-format entries have no type and
					// are never removed here, and the menu is rebuilt even when nothing matched.
					if (item.getType() != null && item.getType().equals(type))
						iterator.remove();
				}
				rebuildMenu(webView);
			}
		}
	}
	
	public void clear(WebView webView) {
		 Log.d("NewMenuBtnManager", "clearTitleMenuBtnMetaData");
			// reset then swaps in a new empty items list and clears shown, and the button is
			// hidden. If items is still null, nothing happens.
			if (items != null) {
				items.clear();
				reset();
				Button btnMenu = (Button) activity.findViewById(R.id.btn_menu);
				if (btnMenu != null) {
					 btnMenu.setVisibility(View.GONE);
				}	
			}
		
	}
	
}
