/*
 * Shows a chat message whose detail is HTML in a WebItemView, with a relative timestamp below it.
 * bind loads the HTML with JavaScript and DOM storage enabled, registers this holder as the
 * JavaScript interface "iXinClient", and installs a client that opens PMsgDetailActivity for any
 * followed link instead of navigating inside the row. itemView, contentView and longClickListener
 * come from ChatItemHolder.
 */
package com.talletia.moa.view;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.activity.PMsgDetailActivity;
import com.talletia.moa.util.BaseUtil;

public class ChattingPUserView extends ChatItemHolder {

	private TextView timeView;
	private WebItemView webView;
	private WebItemView.OnWebChangedListener listener;
	private Context context2;

	public ChattingPUserView(Context context) {
		super(context, R.layout.lv_chatting_puser_item);
		context2 = context;
		timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
		webView = (WebItemView) itemView.findViewById(R.id.wb_context);
		contentView = itemView;
	}

	public void setListener(WebItemView.OnWebChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void bind(Message message,int fonsize) {

		// Settings are reapplied on every bind, so a new font size takes effect when the row is
		// rebound.
		WebSettings webSettings = webView.getSettings();
		// 设置消息内容
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.addJavascriptInterface(this, "iXinClient");
		webView.loadDataWithBaseURL(null,message.getData().getDetail(),
				"text/html", "utf-8", null);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setEnabled(false);
		webView.setOnWebChangedListener(listener);
		// Gives the web view the same tag as the row's contentView.
		webView.setTag(contentView.getTag());
		webView.setOnLongClickListener(longClickListener);
		webSettings.setDomStorageEnabled(true);
		// 设置默认的字体大小
		webSettings.setDefaultFontSize(fonsize);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		// Uses cached resources when available and goes to the network otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//设置时间
		timeView.setText(BaseUtil.formatRelativeDate(message.getMessage_time()));
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(context2,PMsgDetailActivity.class);
			intent.putExtra("pmsg_link", url);
			context2.startActivity(intent);
			return true;
		}
	}

}
