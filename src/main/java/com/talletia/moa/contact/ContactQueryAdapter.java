/*
 * Feeds a list of employee records to a contact search list, one row per record showing name and
 * department. Each name is passed with the current search string to
 * ToolPackages.changeStrIndexStyle before it is displayed. refreshAdapter swaps both the list and
 * that string, then asks the list to redraw.
 */
package com.talletia.moa.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.util.ToolPackages;

import java.util.List;

public class ContactQueryAdapter extends BaseAdapter {
	private String selectStr = "";
	public List<Xml_employee> contacts;
	private Context context;

	public ContactQueryAdapter(Context context, List<Xml_employee> contacts,
			String selectStr) {
		this.context = context;
		this.selectStr = selectStr;
		this.contacts = contacts;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show on the next
	 * redraw.
	 */
	public void refreshAdapter(List<Xml_employee> contacts, String selectStr) {
		this.contacts = contacts;
		this.selectStr = selectStr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Xml_employee getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Xml_employee contact = contacts.get(position);
		// Rows are recycled: a new row is inflated and its holder stored in the tag only when no
		// old row is offered; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.view_contact_query_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(ToolPackages.changeStrIndexStyle(
				contact.getName(), selectStr));
		// The employee id goes on the name view's tag, since the row's own tag already holds the
		// holder.
		holder.tvName.setTag(contact.getId());
		holder.tvDepart.setText(contact.getDepart());
		return convertView;
	}

	class ViewHolder {
		ImageView ivHeader;
		TextView tvName;
		TextView tvDepart;

		public ViewHolder(View view) {
			ivHeader = (ImageView) view.findViewById(R.id.header_img);
			tvName = (TextView) view.findViewById(R.id.name);
			tvDepart = (TextView) view.findViewById(R.id.department);
		}
	}

}
