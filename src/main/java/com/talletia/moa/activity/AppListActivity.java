/*
 * Shows the app entries from MOAApp's conf list that are marked to show, as pages of nine-icon
 * grids, and opens the tapped entry. The layout is shared with the app-info list, so its refresh
 * button is hidden. refreshApps rebuilds the pages on every resume. onItemClick opens
 * SysDisplayActivity for positions past the adapter's apps, and otherwise dispatches on the
 * entry's app id to a built-in screen, an external package or a developing toast. When an external
 * package cannot be started, showNotifyDialog offers a download of the stored url.
 */
package com.talletia.moa.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.adapter.AppConfAdapter;
import com.talletia.moa.dao.AppInfoDao;
import com.talletia.moa.model.AppConfModel;
import com.talletia.moa.model.EmailBean;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.util.ToolPackages;
import com.talletia.moa.view.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;

public class AppListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ScrollLayout scrollLayout;
    private List<AppConfModel> appConfList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_app_list);
        findViewById(R.id.iv_app_refresh).setVisibility(View.GONE);
        initViews();
    }

    private void initViews() {
        scrollLayout = (ScrollLayout) findViewById(R.id.sl_app);
        appConfList = new ArrayList<AppConfModel>();
    }

    @Override
    protected void onResume() {
        // Pages are rebuilt before super.onResume runs BaseActivity's exit and lock checks.
        refreshApps();
        super.onResume();
    }

    private void refreshApps() {
        scrollLayout.removeAllViews();
        // appConfList is reused, so it is cleared along with the old pages before being refilled.
        // The adapters hold subList views of it.
        appConfList.clear();
        List<AppConfModel> apps = MOAApp.getMOAContext().getConfList();
        for (AppConfModel appConfModel : apps) {
            if (appConfModel.isShow()) {
                appConfList.add(appConfModel);
            }
        }
        // one grid page per 9 apps
        GridView grid = null;
        int start = 0, end = 0;
        int amountSum = appConfList.size();
        // Pages hold 9 entries with the remainder on the last page. For example, 20 shown entries
        // give pageAmount 2 and end values of 9, 18 and 20.
        int pageAmount = appConfList.size() / 9;
        for (int i = 0; i <= pageAmount; i++) {
            end += (i == pageAmount ? amountSum % 9 : 9);
            grid = (GridView) View.inflate(this, R.layout.gv_app_item, null);
            grid.setAdapter(new AppConfAdapter(this, appConfList.subList(start, end)));
            grid.setOnItemClickListener(this);
            scrollLayout.addView(grid);
            start = end;
        }
        // The view then snaps to the last page, at index pageAmount, rather than to the first.
        scrollLayout.snapToPage(pageAmount);
    }

    /** grid item click */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppConfAdapter gadap = (AppConfAdapter) parent.getAdapter();

        // Positions at or past the adapter's app count are taken as the extra tile and open
        // SysDisplayActivity.
        if (gadap != null && position >= gadap.getAppCount()) {
            Intent intent = new Intent(AppListActivity.this, SysDisplayActivity.class);
            AppListActivity.this.startActivity(intent);
            return;
        }

        // Entries are dispatched by app id, and a null item is ignored.
        AppConfModel appConfModel = (AppConfModel) gadap.getItem(position);
        if (appConfModel != null) {
            if ("PHONE".equals(appConfModel.getAppId())) {
                startActivity(new Intent(AppListActivity.this, CallLogActivity.class));
            } else if ("CONTACTS".equals(appConfModel.getAppId())) {
                startActivity(new Intent(AppListActivity.this, CompanyActivity.class));
            } else if ("".equals(appConfModel.getAppId())) {
                if ("".equals(UserInfo.getInstance().getCompanyid())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("username", UserInfo.getInstance().getUserId());
                    bundle.putSerializable("password", getSharedPreferences("moaShared", Context.MODE_PRIVATE).getString("loginPwd", ""));
                    bundle.putString("skip_page", "main_page");
                    // If the package cannot be started, the prompt uses the url from the user's
                    // stored AppInfo record, or null when there is no record.
                    if (!ToolPackages.startApplication("", bundle)) {
                        AppInfo appInfo = AppInfoDao.getAppInfo("", UserInfo.getInstance().getUserId());
                        showNotifyDialog(R.string.notify_message
                                , appInfo == null ? null : appInfo.getAppUrl());
                    }
                } else {
                    Toast.makeText(this, R.string.developing, Toast.LENGTH_SHORT).show();
                }
            } else if ("MAIL".equals(appConfModel.getAppId())) {
                EmailBean emailApp = MOAApp.getMOAContext().getEmailApp();
                // A missing email app is only logged. Otherwise a failed launch shows a download
                // prompt, using the install message when the email name is lotus.
                if (emailApp == null) {
                    LOG.e("error", "email app is null!");
                } else if (!ToolPackages.startApplication(emailApp.getPackageName(), null)) {
                    boolean isLn = ("lotus".equals(emailApp.getEmailName()));
                    showNotifyDialog(isLn ? R.string.notify_mail_install_message
                            : R.string.notify_message
                            , emailApp == null ? null : emailApp.getApkUrl());
                }
            } else if ("APPROVING".equals(appConfModel.getAppId())) {
                Toast.makeText(this, R.string.developing, Toast.LENGTH_SHORT).show();
            } else if ("TELMEETING".equals(appConfModel.getAppId())) {
                startActivity(new Intent(AppListActivity.this, MeetHisActivity.class));
            } else if ("".equals(appConfModel.getAppId())) {
                Toast.makeText(this, R.string.developing, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * message is a string resource. The OK button passes url, which may be null, to
     * AppDownloadClickListener, and AppListDialogClickListener handles the neutral button.
     */
    public void showNotifyDialog(int message, String url) {
        new AlertDialog.Builder(AppListActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.notify_title)
                .setMessage(message).setPositiveButton(R.string.ok, new AppDownloadClickListener(this, url))
                .setNeutralButton(R.string.cancel, new AppListDialogClickListener(this))
                .show();
    }

    /** go back */
    @Override
    public void onBackPressed() {
        ((MOAMainActivty) getParent()).onBackPressed();
    }
}
