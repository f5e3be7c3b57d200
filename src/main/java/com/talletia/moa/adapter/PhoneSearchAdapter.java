/*
 * Searches device contacts by number or by digits typed on a T9 keypad, and offers call options
 * for one selected row. ContactsLoader fills allContacts. search() stores the keyword and starts
 * SearchThread, which runs filterContacts off the UI thread; SearchHandler then swaps the posted
 * result into filteredContacts. toggleSelected marks one row whose option buttons send their
 * clicks to onClick.
 */
package com.talletia.moa.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.activity.CallSelActivity;
import com.talletia.moa.activity.ChattingActivity;
import com.talletia.moa.model.ContactsPhoneModel;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.CallUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneSearchAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Indexed by the typed digit. Each entry is a regex class holding that key's digit and
	 * letters, e.g. '5' gives "[5jkl]"; '1' matches only itself.
	 */
	public static final String[] t9Letters = { "[0+]", "1", "[2abc]", "[3def]", "[4ghi]", "[5jkl]", "[6mno]",
			"[7pqrs]", "[8tuv]", "[9wxyz]" };

	Activity activity;
	List<ContactsPhoneModel> allContacts;
	List<ContactsPhoneModel> filteredContacts;
	// 当前搜索关键字
	private String keyword;
	// 被选中项，用于显示呼叫选项
	private int selectedPosition;
	// 是否正在进行搜索，用于终止搜索
	private boolean searching;

	Handler handler = new SearchHandler(this);

	public PhoneSearchAdapter(Activity activity) {
		super();
		this.activity = activity;
		allContacts = new ArrayList<ContactsPhoneModel>();
		filteredContacts = new ArrayList<ContactsPhoneModel>();
	}

	public void loadContacts() {
		new ContactsLoader(this).start();
	}

	/**
	 * 搜索入口
	 */
	public void search(CharSequence keyword_) {
		// Reset before the empty check, so an empty keyword still clears the selection but starts
		// no search and leaves the last results shown.
		selectedPosition = -1;
		searching = true;
		if (!BaseUtil.isEmptyStr(keyword_)) {
			this.keyword = keyword_.toString();
			(new SearchThread(this)).start();
		}
	}

	/**
	 * Synchronized, so overlapping SearchThreads run one after another on this adapter.
	 */
	public synchronized void filterContacts() {
		List<ContactsPhoneModel> result = new ArrayList<ContactsPhoneModel>();
		/* 用户输入可能为电话号码或姓名拼音 */
		searching = false;
		// For keyword "26" the pattern becomes "^[2abc].*[6mno].*"; characters that are not digits
		// are appended as typed.
		StringBuffer sb = new StringBuffer("^");// 匹配前置加上 ^
		for (int i = 0; i < keyword.length(); i++) {
			sb.append((keyword.charAt(i) <= '9' && keyword.charAt(i) >= '0') ? t9Letters[keyword.charAt(i) - '0']
					: keyword.charAt(i));
			sb.append(".*");
		}
		for (ContactsPhoneModel cpm : allContacts) {
			// A contact matches when its phone contains the raw keyword, or when
			// containsIgnoreCase accepts its pinyin name against the built pattern.
			if (cpm.getPhone().contains(keyword) || BaseUtil.containsIgnoreCase(cpm.getPyname(), sb.toString())) {
				result.add(cpm);
			} else {
				// searching was cleared at the start of this method. If a newer search() has set
				// it again, the first non-matching contact ends this run without posting a result.
				if (searching)
					return;
			}
		}
		// Posting through the handler moves the list swap onto the handler's thread, where
		// SearchHandler replaces filteredContacts.
		Message msg = new Message();
		msg.obj = result;
		handler.sendMessage(msg);
	}

	public String getNameByNumber(String key) {
		String nameByNumber = "";
		// Keys not starting with "1" lose a leading "86" or "+86" country code, and the rest is
		// kept.
		if (!key.startsWith("1")) {
			key = key.replaceFirst("^\\+?86", "");
		}
		loop: for (ContactsPhoneModel model : allContacts) {
			String phone = model.getPhone();
			if (phone.startsWith("+86"))
				phone = phone.split("\\+86")[1];
			// The comparison is exact once the "+86" prefixes are stripped; if no contact matches,
			// the result is an empty string.
			if (key.equals(phone)) {
				nameByNumber = model.getName();
				break loop;
			}
		}
		return nameByNumber;
	}

	public void toggleSelected(int position) {
		// Selecting the already selected row clears the selection back to -1.
		selectedPosition = (selectedPosition == position) ? -1 : position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ContactsPhoneModel item = filteredContacts.get(position);
		PhoneViewHolder viewHolder;
		if (view == null) {
			view = View.inflate(activity, R.layout.lv_search_phone_item, null);
			viewHolder = new PhoneViewHolder(view);
		} else {
			viewHolder = (PhoneViewHolder) view.getTag();
		}
		viewHolder.nameView.setText(item.getName());

		// Only the selected row shows its options, and other rows hide them because views are
		// recycled.
		viewHolder.optionsView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

		// 定义前景色
		int start = item.getPhone().indexOf(keyword);
		// Highlights the first occurrence of the keyword in the phone number; e.g. keyword "138"
		// in "13800" colors characters 0 to 3.
		if (start == -1) {
			viewHolder.telView.setText(item.getPhone());
		} else {
			SpannableStringBuilder style = new SpannableStringBuilder(item.getPhone());
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), start, start
					+ keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.telView.setText(style);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// The buttons act on the selected row; with no selection (-1), clicks are ignored.
		if (selectedPosition != -1) {
			ContactsPhoneModel item = filteredContacts.get(selectedPosition);
			switch (v.getId()) {
			case R.id.btn_call_voip:
				Intent dialIntent = new Intent(activity, CallSelActivity.class);
				dialIntent.putExtra("flagCallName", item.getName());
				dialIntent.putExtra("flagCallTel", item.getPhone());
				activity.startActivityForResult(dialIntent, 1);
				break;
			case R.id.btn_call_normal:
				CallUtils.callNumber(activity, item.getPhone());
				break;
			case R.id.btn_call_im:
				String name = item.getName();
				String number = item.getPhone();
				MOAApp app = (MOAApp) activity.getApplication();
				Intent localIntent = new Intent(activity, ChattingActivity.class);
				localIntent.putExtra("name", name);
				// The chat option passes the phone number as both jid and number.
				localIntent.putExtra("jid", number);
				localIntent.putExtra("number", number);
				activity.startActivity(localIntent);
				break;
			}
		}
	}

	// 视图集合，R.layout.lv_search_phone_item
	class PhoneViewHolder {
		ImageView headerView;
		TextView nameView;
		TextView pinyinView;
		TextView telView;
		View optionsView;

		public PhoneViewHolder(View parent) {
			this.headerView = (ImageView) parent.findViewById(R.id.iv_call_header);
			this.nameView = (TextView) parent.findViewById(R.id.tv_call_name);
			this.pinyinView = (TextView) parent.findViewById(R.id.tv_call_name_py);
			this.telView = (TextView) parent.findViewById(R.id.tv_call_tel);
			this.optionsView = parent.findViewById(R.id.ll_call_items_option);

			parent.findViewById(R.id.btn_call_normal).setOnClickListener(PhoneSearchAdapter.this);
			parent.findViewById(R.id.btn_call_voip).setOnClickListener(PhoneSearchAdapter.this);
			parent.findViewById(R.id.btn_call_im).setOnClickListener(PhoneSearchAdapter.this);

			parent.setTag(this);
		}
	}
}
