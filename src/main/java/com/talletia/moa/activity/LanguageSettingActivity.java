/*
 * Lets the user choose between following the system language, Simplified Chinese and English,
 * using three toggle buttons kept as a single choice. initViews reads the saved option (0, 1 or
 * 2), checks the matching toggle and makes it unclickable. onclick releases the previous toggle,
 * saves the new option and calls restartAfterLanguageChange. That method broadcasts ACTION_EXIT,
 * reopens LoginActivity, logs out on a background thread and finishes this screen, and onclick
 * then applies the chosen locale to the app resources.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;

import java.util.Locale;

/**
 * <p>功能描述 ：语言设置
 */
public class LanguageSettingActivity extends Activity {

  private MOAApp app;
  private ToggleButton chineseToggle;
  private ToggleButton englishToggle;
  private ToggleButton withSystemToggle;
  /**
   * Set by initViews only when the saved option is 0, 1 or 2; onclick dereferences it without a
   * null check.
   */
  private CompoundButton selectedToggle;
  /**
   * Static, so the value outlives this instance; it is reassigned both in initViews and in
   * onclick.
   */
  private static Locale currentLocale;
  private static final String TAG = LanguageSettingActivity.class.getCanonicalName();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_language_setting);
    initViews();
  }

  /* 
   * 界面初始化
   */
  private void initViews() {
    
    app = MOAApp.getMOAContext();
    
    withSystemToggle = (ToggleButton) findViewById(R.id.setting_language_withsystem);
    chineseToggle = (ToggleButton) findViewById(R.id.setting_language_chinese);
    englishToggle = (ToggleButton) findViewById(R.id.setting_language_english);
    
    // 0：跟随系统，1：简体中文，2：英文
    switch (app.getLanguageSetting()) {
    case 0:
      withSystemToggle.setChecked(true);
      // An unclickable checked toggle cannot be tapped off again, which keeps exactly one choice
      // selected.
      withSystemToggle.setClickable(false);
      selectedToggle=withSystemToggle;
      currentLocale=Locale.getDefault();
      break;

    case 1:
      chineseToggle.setChecked(true);
      chineseToggle.setClickable(false);
      selectedToggle=chineseToggle;
      currentLocale=Locale.SIMPLIFIED_CHINESE;
      break;

    case 2:
      englishToggle.setChecked(true);
      englishToggle.setClickable(false);
      selectedToggle=englishToggle;
      currentLocale=Locale.ENGLISH;
      break;
    default:
      break;
    }
    
  }
  
  /** 
   * 返回处理
   * 用于layout
   * @param view 
   */
  public void onClick(View view) {
    finish();
  }
  
  /**
   * 选择语言处理
   * 用于layout
   * @param view 
   */
  public void onclick(View view){    
    // The previous choice is released first; the tapped toggle has already flipped itself to
    // checked through its own click handling before this handler runs.
    selectedToggle.setChecked(false);
    selectedToggle.setClickable(true);
    
    switch (view.getId()) {
    case R.id.setting_language_withsystem:
      // Saves option 0 under the key "setting_language_method"; the cases below use 1 for Chinese
      // and 2 for English.
      app.setLanguageSetting("setting_language_method", 0);
      withSystemToggle.setClickable(false);
      selectedToggle=withSystemToggle;
      currentLocale = Locale.getDefault();
      // restartAfterLanguageChange calls finish(), which only schedules closing, so updateLocale
      // at the end of this method still runs.
      restartAfterLanguageChange();
      break;

    case R.id.setting_language_chinese:
      app.setLanguageSetting("setting_language_method", 1);
      chineseToggle.setClickable(false);
      selectedToggle=chineseToggle;
      currentLocale = Locale.SIMPLIFIED_CHINESE;
      restartAfterLanguageChange();
      break;

    case R.id.setting_language_english:
      app.setLanguageSetting("setting_language_method", 2);
      englishToggle.setClickable(false);
      selectedToggle=englishToggle;
      currentLocale = Locale.ENGLISH;
      restartAfterLanguageChange();
      break;

    default:
      // For an unknown view id, the old toggle is left unchecked and clickable, no restart
      // happens, and the previous currentLocale is applied again.
      break;
    }
    updateLocale(currentLocale);
    
  }
  
  /**
   * 语言改变重启处理
   */
  private void restartAfterLanguageChange() {
    Intent updateLocale = new Intent();
    // Screens that listen for ACTION_EXIT close on this broadcast; LockActivity, for example,
    // finishes itself when it receives it.
    updateLocale.setAction(ActionConstants.BroadcastActions.ACTION_EXIT);
    app.sendBroadcast(updateLocale);
    
    Intent intent = new Intent(this, LoginActivity.class);
    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity instead of
    // stacking a new one on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    
    // The logout runs on a plain thread so the restart does not wait for it.
    new Thread(new LanguageLogoutTask(this)).start();
    
    finish();
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * 更新语言
   * @param locale
   */
  private void updateLocale(Locale locale){
    
    // The Configuration object returned by getResources() is changed in place and pushed back with
    // the current display metrics.
    Configuration config = getResources().getConfiguration();
    Resources res = getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    config.locale = locale;
    res.updateConfiguration(config, dm);
  }


  @Override
  public void onDestroy(){

    super.onDestroy();
  }
  
}
