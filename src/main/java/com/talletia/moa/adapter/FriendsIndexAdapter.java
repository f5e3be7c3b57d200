/*
 * Backs an indexed contacts list with a letter lookup that jumps to the first row for each pinyin
 * initial. Every data or keyword change goes through filter. An empty keyword posts the source
 * list directly; otherwise a FilterThread builds the matches in the background. Either way
 * UpdateHandler copies the posted list into displayList and redraws, while letterPositions,
 * rebuilt on each filter, also decides which rows show a letter header.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsIndexAdapter extends BaseAdapter {
	/**
	 * Created with the adapter, so its messages are handled on the thread that built the adapter.
	 */
	Handler handler=new UpdateHandler(this);
	Context context;
	List<ContactsFriendsModel> displayList;
	private List<ContactsFriendsModel> sourceList;
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private String keyword;
	private FilterThread filterThread;
	/**
	 * Maps each pinyin initial to the first displayed position that has it; synchronized because
	 * FilterThread fills it while getView reads it.
	 */
	private Map<Character,Integer> letterPositions;
	
	public FriendsIndexAdapter(Context context) {
		this.context=context;
		displayList = new ArrayList<ContactsFriendsModel>();
		sourceList = new ArrayList<ContactsFriendsModel>();
		
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		letterPositions = Collections.synchronizedMap(new HashMap<Character, Integer>());
	}

	public void setData(List<ContactsFriendsModel> contactLsit) {
		// A different list replaces the old one, which is cleared first; the current keyword is
		// then applied again.
		if (sourceList != contactLsit) {
			sourceList.clear();
		}
		sourceList = contactLsit;
		filter(keyword);
	}

	public void filter(String keyword) {
		// Clearing the old thread's flag makes it stop at its next item without posting anything.
		if (filterThread != null) {
			filterThread.running = false;
		}
		letterPositions.clear();
		this.keyword = keyword;

		if (TextUtils.isEmpty(keyword)) {
			// 建立首字符和位置的对应关系
			for(int i = sourceList.size()-1; i>=0; i--) {
				letterPositions.put(sourceList.get(i).getPyNameStart(), i);
			}
			// The source list itself is posted; UpdateHandler copies it into displayList.
			handler.obtainMessage(0, sourceList).sendToTarget();
		} else {
			filterThread = new FilterThread();
			filterThread.start();
		}
	}
	
	public int getPositionForLetter(Character character) {
		// An unknown letter maps to 0, the top of the list.
		return letterPositions.containsKey(character)? letterPositions.get(character) : 0;
	}

	@Override
	public int getCount() {
		return displayList.size();
	}

	@Override
	public Object getItem(int position) {
		return displayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexViewHolder holder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.lv_msg_forword, null);
			holder = new IndexViewHolder(convertView);
		} else {
			holder =(IndexViewHolder) convertView.getTag();
		}
		
		holder.headerImage.setVisibility(View.VISIBLE);
		ContactsFriendsModel model = displayList.get(position);
		holder.telText.setText(model.getLongDepartment());
		// The shown name is the name followed by the user id, passed with the keyword to
		// changeStrIndexStyle.
		holder.nameText.setText(ToolPackages.changeStrIndexStyle(model.getName()+model.getUserId(),keyword));
		HeadImageLoader.displayBigHead(model.getUri(), holder.headerImage, context);
		holder.headerImage.setOnClickListener(new OpenDetailListener(this, model));
		Integer firstItem = letterPositions.get(model.getPyNameStart());
		
		// Only the row recorded as first for its initial shows the header.
		if(firstItem!=null&&firstItem==position){
			holder.alphaText.setText(String.valueOf(model.getPyNameStart()));
			holder.alphaText.setVisibility(View.VISIBLE);
		} else {
			holder.alphaText.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class IndexViewHolder {
		TextView alphaText;
		TextView nameText;
		TextView telText;
		ImageView headerImage;
		TextView logText;
		
		public IndexViewHolder(View convertView) {
			alphaText = (TextView) convertView.findViewById(R.id.alpha);
			nameText = (TextView) convertView.findViewById(R.id.tv_name);
			telText = (TextView) convertView.findViewById(R.id.tv_telnum);
			headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
			logText = (TextView)convertView.findViewById(R.id.ixin_log);
			convertView.setTag(this);
		}
	}

	/**
	 * Matches on name, pinyin or user id ignoring case, or on a fuzzy pinyin match. It records
	 * each initial's first index within the filtered list, so matches Li, Liu, Wang give L→0 and
	 * W→2.
	 */
	class FilterThread extends Thread {
		private volatile boolean running=true;

		@Override
		public void run() {
			List<ContactsFriendsModel> data=new ArrayList<ContactsFriendsModel>();
			for (int i = 0; i < sourceList.size(); i++) {
				if(!running){
					return;
				}

				// 按名字、拼音和用户ID过滤
				if (BaseUtil.containsIgnoreCase(sourceList.get(i).getName(), keyword)
						|| BaseUtil.containsIgnoreCase(sourceList.get(i).getPyName(), keyword)
						|| BaseUtil.containsIgnoreCase(sourceList.get(i).getUserId(), keyword)
						|| BaseUtil.fuzzyContains(sourceList.get(i).getPyName(), keyword)) {
					data.add(sourceList.get(i));
					Character firstLetter = sourceList.get(i).getPyNameStart();
					if(!letterPositions.containsKey(firstLetter)) {
						letterPositions.put(firstLetter, data.size()-1);
					}
				}
			}
			
			// A stopped thread posts nothing, so only the latest filter updates the list.
			if (running) {
				handler.obtainMessage(0, data).sendToTarget();
			}
		}
	}
	
}
