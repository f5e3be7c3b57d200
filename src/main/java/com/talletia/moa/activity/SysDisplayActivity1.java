/*
 * Lists apps with an AppSettingAdapter and toggles each one's open flag through AppInfoShowDao.
 * The list is filled by a BackgroundTask running AppListLoader. A row tap writes the flipped flag
 * and, on success, updates appList before handing it back to the adapter.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletia.moa.R;
import com.talletia.moa.adapter.AppSettingAdapter;
import com.talletia.moa.dao.AppInfoShowDao;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.task.BackgroundTask;

import java.util.List;

public class SysDisplayActivity1 extends BaseActivity implements AdapterView.OnItemClickListener {


	AppSettingAdapter adapter;
	
    List<AppInfo> appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sys_display);
        int imageSize = getResources().getDimensionPixelSize(R.dimen.dp_50);
        // Image width and height are both the pixel size of dp_50.
        setImageFecher(imageSize, imageSize);
        initList();
        loadApps();
    }



    private void loadApps() {
        BackgroundTask task = new BackgroundTask(this, new AppListLoader(this));
        task.execute(0);
    }

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.lv_sys_list);
        adapter = new AppSettingAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	AppInfo app = (AppInfo) adapter.getItem(position);
    	final String userId = app.getUserId();
    	final String bundleId = app.getAppId();
    	// The open flag is a string: "0" becomes 1, and any other value becomes 0.
    	int isopen = app.getIsOpen().equals("0")?1:0;
    	if (AppInfoShowDao.updateOpen(userId, bundleId, isopen)) {
    	    // appList is indexed by the adapter position, so both must list apps in the same
    	    // order.
    	    appList.get(position).setIsOpen(isopen + "");
        }
        adapter.setApps(appList);
    }
}
