package com.talletia.moa.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A titled list of options. Each row's view carries its option text as tag, so a listener may
 * tell the options apart by text as well as by position.
 */
public class ChoiceDialog extends Dialog {

	private final TextView titleView;
	private final ListView listView;
	private final OptionAdapter adapter = new OptionAdapter();
	private String[] options = new String[0];
	private boolean lastItemHidden;

	public ChoiceDialog(Context context, int titleRes, String[] options) {
		this(context, context.getString(titleRes), options);
	}

	public ChoiceDialog(Context context, String title, String[] options) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		titleView.setPadding(pad, pad, pad, pad);
		listView = new ListView(context);
		listView.setAdapter(adapter);
		root.addView(titleView);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		setCanceledOnTouchOutside(true);
		setTitle(title);
		setOptions(options);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setOptions(String[] options) {
		this.options = options == null ? new String[0] : options;
		adapter.notifyDataSetChanged();
	}

	public void setItems(String[] items) {
		setOptions(items);
	}

	public String[] getOptions() {
		return options;
	}

	/** Leaves the last option out of the list until showLastItem is called. */
	public void hideLastItem() {
		lastItemHidden = true;
		adapter.notifyDataSetChanged();
	}

	public void showLastItem() {
		lastItemHidden = false;
		adapter.notifyDataSetChanged();
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		setItemClickListener(listener);
	}

	public ListView getListView() {
		return listView;
	}

	class OptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lastItemHidden && options.length > 0 ? options.length - 1 : options.length;
		}

		@Override
		public Object getItem(int position) {
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = (TextView) convertView;
			if (row == null) {
				row = new TextView(parent.getContext());
				row.setTextColor(Color.DKGRAY);
				row.setTextSize(16);
				int pad = (int) (12 * parent.getContext().getResources().getDisplayMetrics().density);
				row.setPadding(pad, pad, pad, pad);
			}
			row.setText(options[position]);
			row.setTag(options[position]);
			return row;
		}
	}
}
