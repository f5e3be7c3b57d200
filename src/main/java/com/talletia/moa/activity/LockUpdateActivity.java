/*
 * Changes the stored unlock pattern in two phases: the user first redraws the current pattern,
 * then draws a new one twice. onCreate builds the views and loads the saved GesturePassword for
 * the current user. Each finished draw then goes through validatePattern, which only rejects null
 * or under-four-cell draws. onPatternDetected uses patternVerified and firstPattern to tell which
 * step is active. The current pattern is checked by comparing the draw's toString text with the
 * stored string, the form LockSetupActivity saves. A confirmed new pattern overwrites the record
 * through updateGesturePassword, keeping the old isOpen value, and the activity finishes.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.dao.GesturePasswordDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.user.GesturePassword;
import com.talletia.moa.view.LockPatternView;
import com.talletia.moa.view.LockPatternView.Cell;
import com.talletia.moa.view.LockPatternView.DisplayMode;
import com.talletia.moa.view.LockPatternView.OnPatternListener;

import java.util.ArrayList;
import java.util.List;

public class LockUpdateActivity extends BaseActivity implements OnClickListener, OnPatternListener {
	private LockPatternView lockPattern;
	private TextView inputTip;
	private List<Cell> firstPattern;
	private List<Cell> secondPattern;
	/**
	 * Loaded once in onCreate. It is read both for the old-pattern check and to carry over isOpen
	 * when saving.
	 */
	private GesturePassword savedPassword;
	/**
	 * Set once the old pattern is matched and never cleared. Because of this, the re-input reset
	 * in onClick restarts only the new-pattern step.
	 */
	private boolean patternVerified;
	private TextView titleView;
	private TextView reinputTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the setup layout; this screen also takes its title view and changes its text per
		// step.
		setContentView(R.layout.view_lock_setup);
		initViews();
		// Must follow initViews, because it writes to titleView and both tips that initViews looks
		// up.
		loadSavedPassword();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadSavedPassword() {
		savedPassword = GesturePasswordDao.getGesturePassword(UserInfo.getInstance().getUserId(), mContext);
		titleView.setText(R.string.lock_set_cur_password);
		inputTip.setVisibility(View.INVISIBLE);
		reinputTip.setVisibility(View.INVISIBLE);
	}

	private void initViews() {
		lockPattern = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPattern.setOnPatternListener(this);
		titleView = (TextView) findViewById(R.id.lock_title_textview);
		inputTip = (TextView) findViewById(R.id.lock_input_tip_textview);
		reinputTip = (TextView) findViewById(R.id.lock_reinput_tip_textview);
		reinputTip.setOnClickListener(this);
		reinputTip.setVisibility(View.GONE);
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {
		inputTip.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		reinputTip.setVisibility(View.GONE);
		if (validatePattern(pattern)) {
			// Phase one. A wrong draw shows an error and leaves patternVerified false, so the next
			// draw is again checked against the stored pattern. Either way the view is cleared for
			// the next attempt.
			if (!patternVerified) {
				// step 1: verify original password
				if (pattern.toString().equals(savedPassword.getGesturePassword())) {
					patternVerified = true;
					this.inputTip.setVisibility(View.INVISIBLE);
					this.inputTip.setTextColor(getResources().getColor(R.color.gray_white));
					titleView.setText(R.string.lock_set_new_password);
				} else {
					this.inputTip.setVisibility(View.VISIBLE);
					this.inputTip.setText(R.string.lock_update_cur_password_wrong);
					this.inputTip.setTextColor(getResources().getColor(R.color.red));
					this.inputTip.setVisibility(View.VISIBLE);
				}
				lockPattern.clearPattern();
			} else {
				// step 2: input new password
				if (firstPattern == null) {
					// first input
					firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
					// firstPattern now holds a copy of the first new draw, and the title asks for
					// confirmation.
					titleView.setText(R.string.lock_set_new_password_confirm);

					lockPattern.clearPattern();
				} else {
					// second input
					secondPattern = null;
					secondPattern = new ArrayList<LockPatternView.Cell>(pattern);
					// A mismatch keeps firstPattern. The user can redraw the confirmation or tap
					// the re-input tip to start the new pattern over.
					if (!firstPattern.equals(secondPattern)) {
						this.inputTip.setVisibility(View.VISIBLE);
						this.inputTip.setTextColor(getResources().getColor(R.color.red));
						this.inputTip.setText(R.string.lock_defrence_2_pre);
						lockPattern.setDisplayMode(DisplayMode.Wrong);
						lockPattern.clearPattern();
						reinputTip.setVisibility(View.VISIBLE);
					} else {
						String gesturePassword = secondPattern.toString();

						GesturePassword gesture = new GesturePassword();
						gesture.setGesturePassword(gesturePassword);
						// isOpen defaults to 0 and is replaced by the saved record's value when
						// one was loaded, so changing the pattern leaves the stored isOpen flag as
						// it was.
						gesture.setIsOpen(0);
						gesture.setUserId(UserInfo.getInstance().getUserId());
						if (savedPassword != null)
							gesture.setIsOpen(savedPassword.getIsOpen());

						// Only update is called here, whereas LockSetupActivity inserts when the
						// user has no record.
						GesturePasswordDao.updateGesturePassword(gesture, mContext);
						MOAApp.getMOAContext().showToast(R.string.lock_update_success);
						finish();
					}
				}
			}
		}
	}

	/**
	 * Unlike the setup screen's version, this one never compares draws; it only checks presence
	 * and length. Example: a three-cell draw shows the four-point message, marks the view Wrong
	 * and clears it. A null pattern shows the empty message and leaves the view untouched.
	 */
	private boolean validatePattern(List<Cell> pattern) {
		boolean flag = false;
		if (pattern == null) {
			inputTip.setVisibility(View.VISIBLE);
			inputTip.setTextColor(getResources().getColor(R.color.red));
			inputTip.setText(R.string.lock_empty);
		} else if (pattern.size() < 4) {
			inputTip.setVisibility(View.VISIBLE);
			inputTip.setTextColor(getResources().getColor(R.color.red));
			inputTip.setText(R.string.lock_least_contact_4_point);
			lockPattern.setDisplayMode(DisplayMode.Wrong);
			lockPattern.clearPattern();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lock_reinput_tip_textview:
			// Drops both new-pattern draws. The reset link itself is hidden again by the next
			// finished draw.
			firstPattern = null;
			secondPattern = null;
			lockPattern.clearPattern();
			inputTip.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
}
