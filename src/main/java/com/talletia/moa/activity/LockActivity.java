/*
 * Full-screen gesture lock that must be passed before the app can be used again. onCreate wires
 * the pattern view and registers an ACTION_EXIT receiver. It then loads the current user's stored
 * pattern and shows their name and PID. onPatternDetected checks that the pattern has at least 4
 * cells and compares its text with the stored pattern. A match resets the LockTimer state and
 * closes the screen; a miss uses up one of five attempts, and after the last one a relogin dialog
 * appears. The relogin dialogs lead to gotoLogin, which reopens LoginActivity and logs out on a
 * background thread.
 */
package com.talletia.moa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.dao.GesturePasswordDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.user.GesturePassword;
import com.talletia.moa.task.LockTimer;
import com.talletia.moa.util.VoiceDialogHelper;
import com.talletia.moa.view.LockPatternView;

import java.util.List;

public class LockActivity extends BaseActivity implements
    View.OnClickListener, LockPatternView.OnPatternListener {

  /**
   * Static flag other code can read to tell whether the lock is up. It is cleared on unlock, on
   * gotoLogin, on destroy and when the app is exiting.
   */
  public static boolean isShowing = false;
  private TextView titleView; // 标题View
  private TextView inputTipView; // 输入提示View
  private TextView reinputTipView; // 重新输入提示View
  private LockPatternView patternView; // 锁屏手势密码View
  private GesturePassword gesturePassword; // 手势密码

  /**
   * Starts at 5 for each new instance and is not saved, so recreating the screen restores the full
   * count.
   */
  private int remainingAttempts = 5; // 剩余尝试次数

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.view_lock_setup);
    isShowing = true;    
    initViews();
    showUserInfo();
    Log.i("LockActivity", "LockActivity is oncreated");
  }

  @Override
  protected void onResume(){
    super.onResume();
    // If the app is exiting, the lock closes instead of staying on screen.
    if(MOAApp.getMOAContext().isExit()){
      finish();
      LockActivity.isShowing=false;
    }else{
      LockActivity.isShowing=true;
    }
  }
  @Override
  protected void onDestroy() {
    isShowing=false;
    super.onDestroy();
    // The receiver was registered in initViews, so it must be unregistered here to match.
    unregisterReceiver(exitReceiver);
  }
  /**
   * 显示用户信息
   */
  private void showUserInfo() {
    // 显示个人信息(Name(PID))
    UserInfo userInfo = UserInfo.getInstance();
    // May be null when no pattern is stored for this user; the comparison then uses an empty
    // string, which a valid drawn pattern of 4 or more cells does not match.
    gesturePassword = GesturePasswordDao.getGesturePassword(userInfo.getUserId(), this);
    String info = userInfo.getName() + userInfo.getPid();
    titleView.setText(info);

    // 显示提示信息
    inputTipView.setText(R.string.lock_please_draw_password);
    inputTipView.setTextColor(getResources().getColor(R.color.gray_white));
    inputTipView.setVisibility(View.VISIBLE);

    // 设置忘记密码提示
    reinputTipView.setText(R.string.lock_forgot_password);
  }

  /**
   * 初始化View
   */
  private void initViews() {
    titleView = (TextView) findViewById(R.id.lock_title_textview);
    patternView = (LockPatternView) findViewById(R.id.lock_pattern);
    patternView.setOnPatternListener(this);
    inputTipView = (TextView) findViewById(R.id.lock_input_tip_textview);
    reinputTipView = (TextView) findViewById(R.id.lock_reinput_tip_textview);
    reinputTipView.setOnClickListener(this);
    // Hidden at first; it becomes visible after the first wrong attempt, offering the
    // forgot-password option.
    reinputTipView.setVisibility(View.GONE);
    
    IntentFilter filter = new IntentFilter(ActionConstants.BroadcastActions.ACTION_EXIT);
    // Registered here, so an ACTION_EXIT broadcast from other screens, such as the language
    // change, closes the lock.
    registerReceiver(exitReceiver, filter);
  }

  /**
   * 屏蔽BACK键
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Returning false for BACK key-down swallows the key so the lock cannot be dismissed with
    // Back; other keys go on to super.
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      return false;
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onPatternStart() {
  }

  @Override
  public void onPatternCleared() {
    // 隐藏提示
    inputTipView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

  }

  @Override
  public void onPatternDetected(List<LockPatternView.Cell> pattern) {
    // 隐藏重新输入提示
    reinputTipView.setVisibility(View.GONE);

    if (validatePattern(pattern)) {
      // 输入的手势密码
      String p = pattern.toString();
      // 从本地保存读取正确的手势密码
      String correctPassword = gesturePassword != null ? gesturePassword
          .getGesturePassword() : "";
      // 手势密码验证成功
      if (p.equals(correctPassword)) {
        // The flag is cleared before the LockTimer reset and finish, so code checking it sees the
        // lock as gone at once.
        isShowing = false;
        // 清除锁时钟
        LockTimer.getInstance(this).clearPending();
        //清除状态
        LockTimer.getInstance(this).clearLockState();
        //设置解锁状态
        LockTimer.getInstance(this).setLocked(false);
        finish();
      } else {
        // 剩余次数减1
        remainingAttempts--;
        inputTipView.setText(getString(
            R.string.lock_reinput_count, remainingAttempts));
        inputTipView.setTextColor(getResources().getColor(R.color.red));
        inputTipView.setVisibility(View.VISIBLE);
        // 重置手势锁屏View
        patternView.clearPattern();
        // 显示重新输入提示
        reinputTipView.setVisibility(View.VISIBLE);
        if (remainingAttempts <= 0) {
          Dialog dialog = VoiceDialogHelper.showCommonDialog(this,
              getString(R.string.dialog_title_tip),
              getString(R.string.lock_error_5_times),
              getString(R.string.lock_relogin),
              null);
          // Not cancellable, so only the dialog's button can close it, and LockDismissListener
          // handles what happens after.
          dialog.setCancelable(false);
          dialog.setOnDismissListener(new LockDismissListener(this));
        }
      }
    }
  }

  /**
   * 验证手势密码
   * 
   * @param pattern pattern
   * @return 是否是合法的手势密码
   */
  private boolean validatePattern(List<LockPatternView.Cell> pattern) {
    // A null pattern only shows the empty-pattern tip; unlike a short pattern, it does not switch
    // the view to Wrong mode or clear it.
    if (pattern == null) {
      // 没有任何手势
      inputTipView.setVisibility(View.VISIBLE);
      inputTipView.setTextColor(getResources().getColor(R.color.red));
      inputTipView.setText(R.string.lock_empty);
      return false;
    } else if (pattern.size() < 4) {
      // 最少4个锁点
      inputTipView.setVisibility(View.VISIBLE);
      inputTipView.setTextColor(getResources().getColor(R.color.red));
      inputTipView.setText(R.string.lock_least_contact_4_point);
      patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
      patternView.clearPattern();
      return false;
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    // 点击重新输入提示
    case R.id.lock_reinput_tip_textview:
      // 显示清除手势密码提示
      VoiceDialogHelper.showCommonDialog(
          this,
          getString(R.string.dialog_title_tip),
          getString(R.string.lock_forgot_psd_relogin),
          getString(R.string.lock_relogin),
          new LockClickListener(this));
      break;

    default:
      break;
    }
  }

  /**
   * 跳转到登录
   */
  final void gotoLogin() {
    // 返回登录
    Intent intent = new Intent(this, LoginActivity.class);
    // CLEAR_TOP removes any activities above an existing LoginActivity, so the user cannot return
    // to screens behind the lock.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);

    // 子线程中注销
    new Thread(new LockLogoutTask(this)).start();
    isShowing = false;
    this.finish();
  }
  
  private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // On an exit broadcast the lock finishes, and onDestroy then clears isShowing and
      // unregisters this receiver.
      if (ActionConstants.BroadcastActions.ACTION_EXIT.equals(action)) {
        LockActivity.this.finish();
      }
    }
  };

}
