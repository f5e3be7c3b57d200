/*
 * Adapter for an app settings list: setApps swaps in the list and redraws, and each row shows an
 * icon, a name and an open toggle from an AppInfo. Type "2" apps use a bundled drawable resource.
 * Other apps load their logo URL through a BitmapUtils set up with the default app icon for both
 * loading and failure.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.BitmapUtils;
import com.talletia.moa.R;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.util.HeadImageLoader;

import java.util.List;

/**
 * 应用配置项适配器
 */
public class AppSettingAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> apps;
    private BitmapUtils bitmapUtils = null;

    public AppSettingAdapter(Context context) {
        this.context = context;
        bitmapUtils = HeadImageLoader.getBitmapUtils(context
                .getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_app_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_app_default);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        // The list is null until setApps is called, and the count is 0 until then.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppSettingHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.lv_sys_setting_item, null);
            // The holder constructor tags the view itself, which is how the else branch finds it
            // on recycled rows.
            holder = new AppSettingHolder(view);
        } else {
            holder = (AppSettingHolder) view.getTag();
        }
        AppInfo app = (AppInfo) getItem(position);
        holder.nameView.setText(app.getAppName());
        // Only the exact string "1" checks the toggle; any other value, including empty, unchecks
        // it. getIsOpen must return non-null.
        holder.toggleView.setChecked(app.getIsOpen().equals("1"));

        if(app.getAppType().equals("2")){
            int localIconID = app.getLocalAppLogo();
            holder.iconView.setImageResource(localIconID);
        }else{
            bitmapUtils.display(holder.iconView, app.getAppLogoUrl());
        }

        return view;
    }

    /**
     * 设置应用列表
     *
     * @param apps 应用列表
     */
    public void setApps(List<AppInfo> apps) {
        // The list reference is kept, not copied, so later edits to it need another
        // notifyDataSetChanged.
        this.apps = apps;
        notifyDataSetChanged();
    }

    /**
     * Looks up a row's name, icon and toggle views once and stores itself as the view's tag.
     */
    class AppSettingHolder {
        ImageView iconView;
        TextView nameView;
        ToggleButton toggleView;

        public AppSettingHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            toggleView = (ToggleButton) convertView
                    .findViewById(R.id.chk_display);
            convertView.setTag(this);
        }
    }
}
