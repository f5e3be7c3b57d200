/*
 * Entry screen that decides whether to show a four-page intro gallery before moving on.
 * applyLanguage first sets the saved locale, so the layout inflates in the chosen language. The
 * stored versionCode is compared with the installed one. A newer install saves the new code and
 * shows the gallery with a page indicator and a button; otherwise the screen moves on at once.
 * enterNextPage then uses the stored encrypted credentials and network state to open either
 * MOAMainActivty with auto-login or LoginActivity, and finishes this screen.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.AppLogger2;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.util.Stopwatch;
import com.talletia.moa.util.ToolPackages;

import java.util.Locale;

/**
 * <p>功能描述 ：引导页</p>
 */
public class LeadActivity extends BaseActivity implements
    AdapterView.OnItemSelectedListener {

  private ImageView indicatorView;
  private ImageView bottomButton;
  /**
   * True only while the intro gallery is shown; in that state Back moves on to the next page
   * instead of leaving the app.
   */
  private boolean isFirstRun;
  private String loginId;
  private String loginPwd;

  private GalleryAdapter galleryAdapter;

  /**
   * Three parallel arrays indexed by gallery position. getCount uses neiImages.length, so the
   * other two must be at least that long.
   */
  private int[] bgLeadImages = new int[] { R.drawable.bg_lead_11,
      R.drawable.bg_lead_21, R.drawable.bg_lead_31, R.drawable.bg_lead_41 };
  private int[] leadImages = new int[] { R.drawable.lead1_03,
      R.drawable.lead2_03, R.drawable.lead3_03, R.drawable.lead4_03 };
  private int[] neiImages = new int[] { R.drawable.bg_lead_nei1,
      R.drawable.bg_lead_nei2, R.drawable.bg_lead_nei31,
      R.drawable.bg_lead_nei4 };

  /**
   * A mark is taken at the start of onCreate and the elapsed time is logged in enterNextPage.
   */
  Stopwatch logger = new Stopwatch("LeadActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyLanguage();
    setContentView(R.layout.lead_activity);
    logger.mark("leadActivity oncreate start");
    // 获取SharedPreferences对象
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(this);
    // 上次安装的版本号
    int savedVersion = preferences.getInt("versionCode", -1);
    // A missing entry reads as -1, so any real installed versionCode counts as newer on the first
    // launch.
    System.out.println("savedVersion: " + savedVersion);
    // 当前安装的版本号
    int currentVersion = -1;

    // If the package lookup fails, currentVersion stays -1, which is never greater than
    // savedVersion (at least -1), so the intro is skipped.
    try {
      // 获取当前版本号
      currentVersion = this.getPackageManager().getPackageInfo(
          this.getPackageName(), 0).versionCode;

      System.out.println("currentVersion: " + currentVersion);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    loginId = Preferences.getEncryptedString("loginId");
    loginPwd = Preferences.getEncryptedString("loginPwd");

    // 当前应用的版本号比上次安装的版本号高, 说明是第一次运行
    if (currentVersion > savedVersion) {
      isFirstRun = true;
      System.out.println("First time to show tips...");
      //  将当前应用的版本号保存到配置文件中
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("versionCode", currentVersion);
      // The version is committed synchronously before the intro is shown, so the intro is not
      // shown again even if the user leaves partway through.
      editor.commit();
      Gallery gallery = (Gallery) findViewById(R.id.gallery);
      gallery.setOnItemSelectedListener(this);

      galleryAdapter = new GalleryAdapter();
      gallery.setAdapter(galleryAdapter);

      indicatorView = (ImageView) findViewById(R.id.iv_index);
      bottomButton = (ImageView) findViewById(R.id.image_btom);
      bottomButton.setBackgroundResource(R.drawable.lead_button);
      bottomButton.setOnClickListener(new LeadClickListener(this));

    } else {
      // 启动Activity
      System.out.println("already showed...");
      // Called from onCreate, this finishes the activity before any intro content is displayed.
      enterNextPage();
    }
  }

  @Override
  public void onBackPressed() {
    if (isFirstRun) {
      enterNextPage();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * 跳转下一页
   */
  final void enterNextPage() {
    Intent intent = new Intent();
    // 已有用户
    if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginPwd)) {
      // Without a network connection, stored credentials still lead to LoginActivity, with a
      // connection-failed toast.
      if (!ToolPackages.isNetworkAvailable(mContext)) {
        Toast.makeText(mContext,
            mContext.getString(R.string.str_connect_failed), Toast.LENGTH_SHORT)
            .show();
        intent.setClass(this, LoginActivity.class);
      } else {
        AppLogger2
            .getInstance(MOAApp.getContext())
            .writeLog(
                "wpp",
                "LeadActivity/ startMainActivity()   userId = "
                    + loginId);
        AppLogger2
            .getInstance(MOAApp.getContext())
            .writeLog("wpp",
                "LeadActivity/ startMainActivity()   UserInfo.getInstance().getUserId() = "
                    + UserInfo.getInstance().getUserId());
        intent.setClass(this, MOAMainActivty.class);
        // The "Auto1Login" extra is set to true only on this networked, stored-credentials path.
        intent.putExtra("Auto1Login", true);
      }
    } else {
      // 新用户
      intent.setClass(this, LoginActivity.class);
    }
    startActivity(intent);

    // The transition must follow startActivity to apply to this switch.
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    logger.logElapsed("leadActivity oncreat end");
    finish();
  }

  /** 
   * imageview更换
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position,
      long id) {
    // Each position comes from the adapter, whose count is 4, so it is a valid index into
    // leadImages.
    indicatorView.setImageResource(leadImages[position]);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /*
   * 内存释放(non-Javadoc)
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    if (indicatorView != null) {
      // Clearing the resource ids drops the drawable references before the System.gc() hint below.
      indicatorView.setImageResource(0);
      indicatorView = null;
    }
    if (bottomButton != null) {
      bottomButton.setBackgroundResource(0);
      bottomButton = null;
    }
    System.gc();
    super.onDestroy();
  }


  /**
   * 语言应用
   */
  private void applyLanguage() {
    // 0 means follow the system, 1 means Simplified Chinese, and any other value means English,
    // matching the codes used by the settings screen.
    int langOpt = MOAApp.getMOAContext().getLanguageSetting();
    Locale currentLocale = Locale.getDefault();
    // Example: option 1 on a zh_CN device matches and nothing changes; option 2 on a zh_CN device
    // gives 2 ≠ 1, so English is applied; option 1 on an English device gives 1 ≠ 0, so Chinese is
    // applied.
    int languageSetting = currentLocale.equals(Locale.SIMPLIFIED_CHINESE) ? 1
        : 0;
    if (langOpt == 0) {
      updateLocale(currentLocale);
    } else if (langOpt != languageSetting) {
      updateLocale(langOpt == 1 ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
    }

  }

  /**
   * 更改语言
   * @param locale
   */
  private void updateLocale(Locale locale) {

    Configuration config = getResources().getConfiguration();
    Resources res = getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    config.locale = locale;
    res.updateConfiguration(config, dm);
  }


  class GalleryAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return neiImages.length;
    }

    @Override
    public Object getItem(int position) {
      return getItemValue(position);
    }

    public Integer getItemValue(int position) {
      // Returns null for every position, so getItem yields null throughout.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      GalleryItemHolder holder;
      // Views are inflated only when none is offered for reuse, and the holder stored in the tag
      // saves the findViewById lookup on reuse.
      if (convertView == null) {
        convertView = getLayoutInflater()
            .inflate(R.layout.lead_activity_item, null);
        convertView.setBackgroundResource(bgLeadImages[position]);
        convertView.setLayoutParams(new Gallery.LayoutParams(
            Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
        holder = new GalleryItemHolder();

        holder.imageView = (ImageView) convertView.findViewById(R.id.image_top);
        convertView.setTag(holder);
      } else {

        holder = (GalleryItemHolder) convertView.getTag();
      }
      // The inner image is set on every call, so reused views show the picture for their current
      // position.
      holder.imageView.setImageResource(neiImages[position]);
      return convertView;
    }
  }

  class GalleryItemHolder {
    public ImageView imageView;

  }

}
