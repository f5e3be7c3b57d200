/*
 * Carries out a tapped menu entry and then closes the popup. Old-format entries run their
 * JavaScript function in the web view. Typed entries with a URL load it, and typed entries with an
 * empty URL are the built-in actions share, refresh and browser.
 */
package com.talletia.moa.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.activity.BaseCordoaActivity;
import com.talletia.moa.activity.ShareMsgActivity;

class MenuItemClickListener implements View.OnClickListener {
    final MenuItem2 item;
    final MenuItemAdapter adapter;

    MenuItemClickListener(MenuItemAdapter adapter, MenuItem2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
    	if (item.getType() == null) {
			// For a function named "doSave" the built string is "javascript:doSave();", which
			// calls that function in the current page.
			StringBuffer sbUrl= new StringBuffer();
			sbUrl .append("javascript:").
	 	    append(item.getFunction()+"();");
			adapter.webView.loadUrl(sbUrl.toString());
			adapter.popup.dismiss();
    	}else{
    		if ("".equals(item.getUrl())){
    			if ("share".equals(item.getType())) {
    				Intent intent = new Intent(adapter.context,
    						ShareMsgActivity.class);
    				// The link check runs only when the context is a BaseCordoaActivity. A
    				// missing, empty, about: or file: URL is refused with a toast, and the popup
    				// is dismissed here because the return skips the dismiss at the end.
    				if (adapter.context instanceof BaseCordoaActivity) {
    					if (adapter.webView.getUrl() == null || adapter.webView.getUrl().isEmpty() ||
    							adapter.webView.getUrl().startsWith("about") ||
    							adapter.webView.getUrl().startsWith("file")) {
    						Toast.makeText(adapter.context,
    								adapter.context.getResources().getString(R.string.could_not_share_illegal_link),
    								Toast.LENGTH_SHORT).show();
    						adapter.popup.dismiss();
    						return;
    					} else {
    						((BaseCordoaActivity) adapter.context).refreshUrl();
    					}
    				}
    				// The share screen gets the fixed jid "sys" plus the page's URL and title,
    				// read after refreshUrl, and is started for result with request code 1.
    				intent.putExtra("jid","sys");
    				intent.putExtra("url",adapter.webView.getUrl());
    				intent.putExtra("title",adapter.webView.getTitle());
    				((Activity) adapter.context).startActivityForResult(intent, 1);
    			}else if ("refresh".equals(item.getType())) {
    				adapter.webView.reload();
    			}else if ("browser".equals(item.getType()) && adapter.webView.getUrl() != null) {
    				try {
    					// Opens the current page in whichever app handles ACTION_VIEW for its URL;
    					// if there is none, a toast is shown instead.
    					Intent intent = new Intent();
    					intent.setAction("android.intent.action.VIEW");
    					Uri content_url = Uri.parse(adapter.webView.getUrl());
    					intent.setData(content_url);
    					((Activity) adapter.context)
    							.startActivity(intent);
    				} catch (android.content.ActivityNotFoundException ane) {
    					Toast.makeText(adapter.context, R.string.toast_no_browser,
    							Toast.LENGTH_LONG).show();
    				}
    			}
    		}
    		else {
    			// Any typed entry with a non-empty URL loads that URL in the same web view,
    			// whatever its type.
    			adapter.webView.loadUrl(item.getUrl());
    		}
    		
        }
    	adapter.popup.dismiss();
    }
}
