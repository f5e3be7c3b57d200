/*
 * Backs a call-log list whose rows show an entry's name (a fallback string when blank), number,
 * relative date, location and a type icon, reusing recycled rows through a view holder. At most
 * one row is expanded at a time: selectedPosition records it, and getView shows the option bar
 * only on that row. The adapter itself listens to the three option buttons, and onClick acts on
 * the entry at selectedPosition rather than on the clicked row, opening CallSelActivity or
 * ChattingActivity or placing a plain call. setCallLogs swaps the data and collapses any expanded
 * row.
 */
package com.talletia.moa.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.activity.CallSelActivity;
import com.talletia.moa.activity.ChattingActivity;
import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.CallUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends BaseAdapter implements View.OnClickListener {
    List<CallLogModel> callLogs;
    Activity activity;
    /**
     * Index of the expanded row, or -1 for none; only one row can be expanded at a time.
     */
    private int selectedPosition;

    public CallLogAdapter(Activity mainTabActivity) {
        this.activity = mainTabActivity;
        this.callLogs = new ArrayList();
        this.selectedPosition = -1;
    }

    public void setCallLogs(List<CallLogModel> models) {
        // Positions from the old list would point at other entries in the new one, so the expanded
        // row is collapsed first.
        this.selectedPosition = -1;
        this.callLogs.clear();
        this.callLogs.addAll(models);
        this.notifyDataSetChanged();
    }

    public void toggleSelected(int position) {
        // Tapping the expanded row again collapses it: with selectedPosition 3, toggleSelected(3)
        // gives -1, while toggleSelected(5) moves the expansion to row 5.
        this.selectedPosition = this.selectedPosition == position ? -1 : position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.callLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.callLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogViewHolder holder;
        CallLogModel m = this.callLogs.get(position);
        // Recycled rows already carry their holder, so the button listeners wired in its
        // constructor are set once per inflated row.
        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.lv_call_log_item, null);
            holder = new CallLogViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CallLogViewHolder) convertView.getTag();
        }

        if (BaseUtil.isBlankStr(m.getName())) {
            holder.nameText.setText(R.string.str_undown);
        } else {
            holder.nameText.setText(m.getName());
        }

        holder.telText.setText(m.getTelnum());
        holder.dateText.setText(BaseUtil.formatRelativeDate(m.getDate()));
        if (BaseUtil.isBlankStr(m.getCity())) {
            // The looked-up location is written back to the model, so later binds of the same
            // entry skip the lookup until setCallLogs loads new models.
            m.setCity(BaseUtil.lookupPhoneLocation(this.activity, m.getTelnum()));
        }

        holder.cityText.setText(m.getCity());
        // Rewritten on every bind because a recycled row's go button may have been showing another
        // position.
        holder.goButton.setTag(Integer.valueOf(position));
        holder.optionsLayout.setVisibility(this.selectedPosition == position ? android.view.View.VISIBLE : android.view.View.GONE);
        // Types 1, 2 and 3 pick icon_call_type_input, icon_call_type_out and icon_call_type_miss;
        // any other value sets no image in this pass.
        switch (m.getType()) {
            case 1:
                holder.typeIcon.setImageResource(R.drawable.icon_call_type_input);
                break;
            case 2:
                holder.typeIcon.setImageResource(R.drawable.icon_call_type_out);
                break;
            case 3:
                holder.typeIcon.setImageResource(R.drawable.icon_call_type_miss);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The options only show on the expanded row, so with nothing expanded (-1) a click does
        // nothing.
        if (this.selectedPosition != -1) {
            CallLogModel m = this.callLogs.get(this.selectedPosition);
            Intent i;
            switch (v.getId()) {
                case R.id.btn_call_voip:
                    i = new Intent(this.activity, CallSelActivity.class);
                    i.putExtra("flagCallName", m.getName());
                    i.putExtra("flagCallTel", m.getTelnum());
                    this.activity.startActivity(i);
                    break;
                case R.id.btn_call_im:
                    i = new Intent(this.activity, ChattingActivity.class);
                    i.putExtra("name", m.getName());
                    i.putExtra("jid", m.getTelnum());
                    i.putExtra("number", m.getTelnum());
                    this.activity.startActivity(i);
                    break;
                case R.id.btn_call_normal:
                    CallUtils.callNumber(this.activity, m.getTelnum());
            }

        }
    }

    class CallLogViewHolder {
        ImageView typeIcon;
        TextView nameText;
        TextView telText;
        TextView dateText;
        TextView cityText;
        View optionsLayout;
        View goButton;

        public CallLogViewHolder(View view) {
            this.typeIcon = (ImageView) view.findViewById(R.id.iv_call_type);
            this.nameText = (TextView) view.findViewById(R.id.tv_call_name);
            this.telText = (TextView) view.findViewById(R.id.tv_call_tel);
            this.dateText = (TextView) view.findViewById(R.id.tv_call_date);
            this.cityText = (TextView) view.findViewById(R.id.tv_call_city);
            this.optionsLayout = view.findViewById(R.id.ll_call_items_option);
            this.goButton = view.findViewById(R.id.btn_calls_go);
            // The go button gets its own listener, while the three option buttons share the
            // adapter, which tells them apart by view id in onClick.
            this.goButton.setOnClickListener(new CallLogItemClickListener(this, CallLogAdapter.this));
            view.findViewById(R.id.btn_call_normal).setOnClickListener(CallLogAdapter.this);
            view.findViewById(R.id.btn_call_voip).setOnClickListener(CallLogAdapter.this);
            view.findViewById(R.id.btn_call_im).setOnClickListener(CallLogAdapter.this);
        }
    }
}
