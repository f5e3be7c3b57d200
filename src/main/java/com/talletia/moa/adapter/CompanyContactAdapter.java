/*
 * Adapter listing company employees. Each row shows the name with the search keyword marked, the
 * department, a head image and an optional selection checkbox. updateData swaps in a new list and
 * keyword and refreshes the list. Each checkbox's state comes from
 * MeetSelActivity.selectionHandler, keyed by the employee's getMobile1() value, so it follows that
 * shared selection rather than any state kept here.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.activity.MeetSelActivity;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.util.List;

public class CompanyContactAdapter extends BaseAdapter {

    private Context context;

    private String keyword = "";

    private boolean showCheckBox;

    /**
     * Public and read directly by getCount, getItem and getView, so it must not be null while the
     * list is shown.
     */
    public List<Xml_employee> employees;

    public CompanyContactAdapter(Context c, List<Xml_employee> employees,
            String keyword, boolean showCheckBox) {
        context = c;
        this.keyword = keyword;
        this.employees = employees;
        this.showCheckBox = showCheckBox;

    }

    public void updateData(List<Xml_employee> employees, String keyword) {
        this.employees = employees;
        this.keyword = keyword;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.employees.size();
    }

    @Override
    public Object getItem(int position) {
        return this.employees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyContactViewHolder holder;
        View itemView = convertView;
        Xml_employee employee = this.employees.get(position);
        if (null == convertView) {
            itemView = View.inflate(this.context, R.layout.lv_company_item,
                    null);
            holder = new CompanyContactViewHolder(itemView);
            // This holder does not tag itself, so the tag is set here; the else branch depends on
            // it.
            itemView.setTag(holder);
        } else {
            holder = (CompanyContactViewHolder) itemView.getTag();
        }

        holder.nameView.setText(ToolPackages.changeStrIndexStyle(employee
                .getName(), this.keyword));
        // The name view carries the employee id as its tag, for use by code that reads rows later.
        holder.nameView.setTag(employee.getId());
        holder.departmentView.setText(employee.getDepart());
        String userJid = employee.getUserJid();
        // The head image key is the JID up to its first "@". For example, "abc@host" becomes
        // "abc", while a JID without "@" is used whole.
        if (userJid.contains("@")) {
            String userJid_P = userJid.substring(0, userJid.indexOf("@"));
            HeadImageLoader.displayBigHead(userJid_P, holder.photoView,
                    this.context);
        } else {
            HeadImageLoader.displayBigHead(userJid, holder.photoView,
                    this.context);
        }
        // When the checkbox is hidden with GONE, its checked state is still set below.
        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        // With no selection handler, every checkbox is shown unchecked.
        holder.checkBox.setChecked(MeetSelActivity.selectionHandler != null
                && MeetSelActivity.selectionHandler
                        .isSelected(employee.getMobile1()));
        return itemView;
    }

    class CompanyContactViewHolder {
        TextView nameView;

        ImageView photoView;

        CheckBox checkBox;

        TextView departmentView;

        public CompanyContactViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            photoView = (ImageView) view.findViewById(R.id.image_photo);
            checkBox = (CheckBox) view.findViewById(R.id.chk_company_checked);
            departmentView = (TextView) view.findViewById(R.id.tv_user_dep);
        }
    }

}
