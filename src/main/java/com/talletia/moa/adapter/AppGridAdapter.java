/*
 * Adapter for the common-apps grid: each row keeps an AppGridHolder as its view tag, and bind
 * fills the icon and name from an AppInfo. Type "2" apps show a bundled drawable at once. Other
 * apps show a looping wait animation, restarted through AnimationRestarter, while the logo URL
 * loads with the default-icon config built in the constructor.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.talletia.moa.R;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.util.HeadImageLoader;

import java.util.List;

/**
 * 常用应用适配器
 */
public class AppGridAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> apps;
    private BitmapUtils bitmapUtils = null;
    private BitmapDisplayConfig defaultImage = null;

    public AppGridAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        defaultImage = HeadImageLoader.createDefaultConfig(
                R.drawable.icon_app_default, context);
        // This config carries no loading drawable; bind puts the wait animation in the view before
        // loading starts.
        defaultImage.setLoadingDrawable((Drawable) null);
        bitmapUtils = HeadImageLoader.getBitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_app_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_app_default);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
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
        if (view == null) {
            view = View.inflate(context, R.layout.lv_appinfo_items, null);
            // The holder is created once per inflated view and reused on recycling, so bind must
            // reset every field it sets.
            view.setTag(new AppGridHolder(view));
        }
        ((AppGridHolder) view.getTag()).bind((AppInfo) getItem(position));
        return view;
    }

    /**
     * Caches a row's icon and name views and its current wait animation; bind rewrites them for
     * whichever app the recycled row now shows.
     */
    class AppGridHolder {
        ImageView iconView;
        TextView nameView;
        AnimationDrawable animation;

        AppGridHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.lv_appicon_imageview);
            nameView = (TextView) convertView.findViewById(R.id.lv_appname_textview);
        }

        void bind(AppInfo app) {
            if(app.getAppType().equals("2")){
                iconView.setImageResource(app.getLocalAppLogo());
                nameView.setText(app.getAppName());
            }else{
                nameView.setText(app.getAppName());
                iconView.setImageResource(R.anim.anim_appinfo_wait);
                // The cast holds only while anim_appinfo_wait is an animation-list drawable.
                animation = ((AnimationDrawable) iconView.getDrawable());

                // The restart is posted to this thread's looper instead of running inline, so it
                // happens after bind returns.
                new Handler().post(new AnimationRestarter(this));

                HeadImageLoader.displayHeadUrlWithConfig(app.getAppLogoUrl(),
                        iconView, defaultImage, context);
            }
            // The add placeholder keeps its name's space but hides the text; other rows are set
            // visible again because a recycled view may still be INVISIBLE.
            if(app.getAppId().equals("local_app_add")){
                nameView.setVisibility(View.INVISIBLE);
            }else{
                nameView.setVisibility(View.VISIBLE);
            }
        }
    }
}
