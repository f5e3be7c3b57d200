/*
 * Lets the user choose which apps are shown. Each choice is stored as a boolean in the private
 * "moaShared" preferences, keyed by app id. The list is the AppConfModel list from MOAApp, drawn
 * by the inner adapter. A row tap flips that row's toggle, copies the new state into the model and
 * commits it, so the model and the stored preference agree.
 */
package com.talletia.moa.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.AppConfModel;
import com.talletia.moa.util.BaseUtil;

import java.util.List;

public class SysDisplayActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private SharedPreferences prefs;

    private List<AppConfModel> confList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sys_display);
        initList();
    }

    private void initList() {
        prefs = getSharedPreferences("moaShared", MODE_PRIVATE);
        // Row positions index straight into this list, since the adapter reads it by index and the
        // ListView has no header.
        confList = MOAApp.getMOAContext().getConfList();
        ListView listView = (ListView) findViewById(R.id.lv_sys_list);
        listView.setAdapter(new AppConfAdapter());
        listView.setOnItemClickListener(this);
    }

    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor eidt = prefs.edit();
        AppConfModel app = confList.get(position);

        ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.chk_display);
        // The toggle in the tapped row sets the new state: it is flipped first, then read back
        // into the model and preferences.
        toggleButton.setChecked(!toggleButton.isChecked());
        app.setShow(toggleButton.isChecked());
        eidt.putBoolean(app.getAppId(), app.isShow());
        // commit writes synchronously before returning.
        eidt.commit();
    }

    class AppConfAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return confList.size();
        }

        @Override
        public Object getItem(int position) {
            return confList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppConfModel app = confList.get(position);
            ViewHolder holder;
            // A recycled row already carries its holder in the tag, set by the ViewHolder
            // constructor.
            if (null == convertView) {
                convertView = View.inflate(SysDisplayActivity.this, R.layout.lv_sys_setting_item, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(app.getAppName());
            // The icon resource is looked up in BaseUtil.appIconResIds by app id.
            holder.icon.setImageResource(BaseUtil.appIconResIds.get(app.getAppId()));
            holder.toggle.setChecked(app.isShow());
            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView icon;
            ToggleButton toggle;

            public ViewHolder(View row) {
                name = (TextView) row.findViewById(R.id.tv_name);
                icon = (ImageView) row.findViewById(R.id.iv_app_icon);
                toggle = (ToggleButton) row.findViewById(R.id.chk_display);
                row.setTag(this);
            }
        }
    }
}
