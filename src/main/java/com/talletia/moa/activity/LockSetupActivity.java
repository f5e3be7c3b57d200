/*
 * Guides the user through drawing a new unlock pattern twice and stores it for the current user
 * once both draws match. Each finished draw reaches onPatternDetected, which first passes it
 * through validatePattern. That method rejects null or under-four-cell draws and, on the second
 * step, copies the draw into secondPattern and compares it with firstPattern. The first accepted
 * draw is kept in firstPattern. A matching second draw is saved through GesturePasswordDao as the
 * list's toString text, and the activity finishes with RESULT_OK. Tapping the re-input tip
 * discards both draws and starts over.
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

public class LockSetupActivity extends BaseActivity implements OnClickListener, OnPatternListener {
	private LockPatternView lockPattern;
	private TextView inputTip, reinputTip;
	/**
	 * Whether firstPattern is null decides which step the screen is in. secondPattern is filled
	 * only inside validatePattern, on a draw made after firstPattern is set.
	 */
	private List<Cell> firstPattern, secondPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_lock_setup);
		initViews();
	}

	private void initViews() {
		lockPattern = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPattern.setOnPatternListener(this);
		inputTip = (TextView) findViewById(R.id.lock_input_tip_textview);
		reinputTip = (TextView) findViewById(R.id.lock_reinput_tip_textview);
		reinputTip.setOnClickListener(this);
		// The reset link stays hidden until a second draw fails to match; showMismatchError makes
		// it visible.
		reinputTip.setVisibility(View.GONE);
		showInitialTip();
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {
		// INVISIBLE rather than GONE keeps the tip's space, so the layout around the pattern does
		// not shift.
		inputTip.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		// Every finished draw hides the reset link first; a new mismatch below shows it again.
		reinputTip.setVisibility(View.GONE);
		if (validatePattern(pattern)) {
			if (firstPattern == null) {
				// 第一次输入
				firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
				showDrawAgainTip();
				lockPattern.clearPattern();
			} else {
				// Reached only when validatePattern has just set secondPattern equal to
				// firstPattern. LockUpdateActivity compares a fresh draw's toString text against
				// this stored string, so both screens rely on the same text form of Cell lists.
				String gesturePassword = secondPattern.toString();

				GesturePassword gesture = new GesturePassword();
				gesture.setGesturePassword(gesturePassword);
				// New records start with isOpen 0, and an existing record for this user is
				// overwritten with 0 as well.
				gesture.setIsOpen(0);
				gesture.setUserId(UserInfo.getInstance().getUserId());

				// One record per user id: insert when none exists yet, otherwise update it in
				// place.
				if (!GesturePasswordDao.hasGesturePassword(gesture.getUserId(), mContext)) {
					GesturePasswordDao.insertGesturePassword(gesture, mContext);
				} else {
					GesturePasswordDao.updateGesturePassword(gesture, mContext);
				}
				setResult(RESULT_OK);
				MOAApp.getMOAContext().showToast(R.string.lock_setup_success);
				finish();
			}
		}
	}

	/**
	 * Returns true when the draw may be used: on the first step any draw of four or more cells, on
	 * the second step only a draw equal to firstPattern. Example: a three-cell draw shows the
	 * too-short error, marks the view Wrong and clears it. A null pattern only shows the empty
	 * message and leaves the view as it is. A mismatch keeps firstPattern, so the user can just
	 * draw the confirmation again.
	 */
	private boolean validatePattern(List<Cell> pattern) {
		boolean flag = false;
		if (pattern == null) {
			inputTip.setVisibility(View.VISIBLE);
			inputTip.setTextColor(getResources().getColor(R.color.red));
			inputTip.setText(R.string.lock_empty);
		} else if (pattern.size() < 4) {
			showTooShortError();
			lockPattern.setDisplayMode(DisplayMode.Wrong);
			lockPattern.clearPattern();
		} else {
			if (firstPattern == null) {
				flag = true;
			} else {
				secondPattern = new ArrayList<LockPatternView.Cell>(pattern);
				// List.equals compares element by element in drawing order, so the same cells in
				// another order do not match.
				if (firstPattern.equals(secondPattern)) {
					flag = true;
				} else {
					showMismatchError();
					lockPattern.setDisplayMode(DisplayMode.Wrong);
					lockPattern.clearPattern();
				}
			}
		}
		return flag;
	}

	private void showInitialTip() {
		inputTip.setText(R.string.lock_least_contact_4_point);
		inputTip.setVisibility(View.VISIBLE);
		reinputTip.setVisibility(View.GONE);
	}

	private void showTooShortError() {
		inputTip.setVisibility(View.VISIBLE);
		inputTip.setTextColor(getResources().getColor(R.color.red));
		inputTip.setText(R.string.lock_least_contact_4_point);
	}

	private void showDrawAgainTip() {
		inputTip.setVisibility(View.VISIBLE);
		inputTip.setText(R.string.lock_draw_again);
		inputTip.setTextColor(getResources().getColor(R.color.gray_white));
		reinputTip.setVisibility(View.GONE);
	}

	private void showMismatchError() {
		inputTip.setVisibility(View.VISIBLE);
		inputTip.setTextColor(getResources().getColor(R.color.red));
		inputTip.setText(R.string.lock_defrence_2_pre);
		reinputTip.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lock_reinput_tip_textview:
			// Clearing both lists sends the next draw back to the first step.
			firstPattern = null;
			secondPattern = null;
			lockPattern.clearPattern();
			inputTip.setVisibility(View.INVISIBLE);
			reinputTip.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
