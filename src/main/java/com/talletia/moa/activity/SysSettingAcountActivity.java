/*
 * Lets the user search billing detail records between two dates. The range starts three months
 * back and ends today. Each date button records itself in pickerTarget and opens a date picker,
 * and the picked date is written back through updatePickedDateText. The search button refuses an
 * end before the start; otherwise it shows a progress dialog and asks MOAServiceImpl for page 1
 * with size 1000, with the reply going to handler. RecordAdapter renders the records list and
 * shows each cost divided by 100.
 */
package com.talletia.moa.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.model.AccoutnDetail;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.DateUtils2;
import com.talletia.moa.util.TaskQueue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SysSettingAcountActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The begin fields hold the start picker's date. The current fields seed the end picker and
	 * are the fields that updatePickedDateText formats. Months are 0-based, as in Calendar.
	 */
	int currentYear,currentMonth,currentDay,beginYear,beginMonth,beginDay;
	private TextView beginText, endText;
	ListView recordList;
	RecordAdapter adapter;
	private String beginDate,endDate;
	/**
	 * Holds which date button opened the picker. updatePickedDateText uses it to decide whether the
	 * picked date becomes the start or the end date.
	 */
	int pickerTarget = 0;
	List<AccoutnDetail> records = new ArrayList<AccoutnDetail>();
	private TaskQueue searchQueue = new TaskQueue();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sys_sett_acount);
		initViews();
		initBeginDate();
		initEndDate();
	}

	private void initViews() {
		findViewById(R.id.calender_begin).setOnClickListener(this);
		findViewById(R.id.calender_end).setOnClickListener(this);
		beginText = (TextView) findViewById(R.id.begin_text);
		endText = (TextView) findViewById(R.id.end_text);
		recordList = (ListView) findViewById(R.id.record_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back:
			finish();
			break;
		case R.id.calender_begin:
			pickerTarget = R.id.calender_begin;
			// Dialog ids 1 and 2 are the begin and end pickers; id 0 is the progress dialog.
			showDialog(1);
			break;
		case R.id.calender_end:
			pickerTarget = R.id.calender_end;
			showDialog(2);
			break;
		case R.id.search_record:
			// Equal dates are allowed. Only an end before the start is refused, and then no dialog
			// or request follows.
			long beginTime = DateUtils2.parseDate(beginDate);
			long endTime = DateUtils2.parseDate(endDate);
			if (endTime < beginTime) {
				Toast.makeText(this,R.string.time_nosmaill, Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog(0);
			// 发送查询请求
			String userId = UserInfo.getInstance().getUserId();
			// Asks for page 1 with a size of 1000, and results come back through handler.
			MOAServiceImpl.getInstance().getBilldetail(userId,beginDate,endDate,1,1000,handler,searchQueue);
			break;
		}

	}

	private void initBeginDate() {
		//默认显示三个月前数据
		Calendar calendar = Calendar.getInstance(); 
		// Calendar clamps the day when the target month is shorter. For example, the 31st, three
		// months back, becomes the 30th of a 30-day month.
		calendar.add(Calendar.MONTH,-3);
		beginYear = calendar.get(Calendar.YEAR);
		beginMonth = calendar.get(Calendar.MONTH);
		beginDay = calendar.get(Calendar.DAY_OF_MONTH);
		updateBeginDateText();
	}

	private void initEndDate() {
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// pickerTarget is still 0 here, so this first call fills the end date with today.
		updatePickedDateText();
	}

	/**
	 * Formats the date as year-MM-dd with zero padding. Because months are 0-based, month index 2
	 * and day 5 become "-03-05".
	 */
	final void updateBeginDateText() {
		beginDate = new StringBuilder()
				.append(beginYear + "-")
				.append((beginMonth + 1) < 10 ? ("0" + (beginMonth + 1))
						: (beginMonth + 1)).append("-")
				.append((beginDay < 10) ? "0" + beginDay : beginDay).toString();
		beginText.setText(getResources().getString(R.string.sys_info_begin_time)+beginDate);
	}

	/**
	 * Writes the picked date to the start date when the begin picker was the last one opened, and
	 * to the end date otherwise, since pickerTarget decides which field is updated.
	 */
	final void updatePickedDateText() {
		String date = new StringBuilder()
				.append(currentYear + "-")
				.append((currentMonth + 1) < 10 ? ("0" + (currentMonth + 1))
						: (currentMonth + 1)).append("-")
				.append((currentDay < 10) ? "0" + currentDay : currentDay)
				.toString();

		if (R.id.calender_begin == pickerTarget) {
			beginDate = date;
			beginText.setText(getResources().getString(R.string.sys_info_begin_time) +date);
		} else {
			endDate = date;
			endText.setText(getResources().getString(R.string.sys_info_end_time)+ date);
		}
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);

	/**
	 * The activity keeps each dialog after it is first created. A picker therefore opens with the
	 * values current at that moment and afterwards keeps its own state.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getResources().getString(R.string.str_seaching));
			dlg.setCanceledOnTouchOutside(false);
			break;
		case 1:
			dialog = new DatePickerDialog(this, dateSetListener, beginYear,
					beginMonth, beginDay);
			break;
		case 2:
			dialog = new DatePickerDialog(this, dateSetListener, currentYear,
					currentMonth, currentDay);
			break;
		}
		return dialog;
	}

	private Handler handler = new SearchResultHandler(this);

	/**
	 * Renders records by position, and each item id is its position.
	 */
	class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are recycled. A new row inflates the layout and caches its four text views in a
			// ViewHolder tag, and a reused row reads them back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(SysSettingAcountActivity.this)
						.inflate(R.layout.sett_acount_item_head_body, null);
				holder = new ViewHolder();
				holder.phoneText = (TextView) convertView.findViewById(R.id.telephone_tv);
				holder.beginTimeText = (TextView) convertView.findViewById(R.id.call_time_tv);
				holder.durationText = (TextView) convertView.findViewById(R.id.calling_time);
				holder.costText = (TextView) convertView.findViewById(R.id.coast_tv);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AccoutnDetail item = records.get(position);
			// A null record leaves a recycled row showing the previous record's text.
			if (item != null) {
				holder.phoneText.setText(item.getPurpose_number());
				holder.beginTimeText.setText(item.getStart_time());
				holder.durationText.setText(item.getCalltime());
				// Cost is parsed from text, rounded to a whole number and divided by 100, then
				// followed by the currency tag. For example, "1234.6" becomes 1235 and then 12.35.
				// A non-numeric string throws NumberFormatException.
				double cost = Double.valueOf(item.getCost());
				holder.costText.setText(((double)(Math.round(cost))/100)+getResources().getString(R.string.str_money_tag));
			}
			return convertView;
		}

		class ViewHolder {
			TextView phoneText, beginTimeText, durationText, costText;
		}
	}

}
