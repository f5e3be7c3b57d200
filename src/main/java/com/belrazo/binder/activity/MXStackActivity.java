/*
 * Stack-style activity that picks a dialog or full-screen layout by device type and orientation,
 * then pushes a primary fragment named in the launch intent. Subclasses tune it by overriding the
 * layout and landscape switches. The action-bar configuration is reapplied on resume and on every
 * back stack change. A back press goes first to a BackHandler primary fragment, then pops the back
 * stack, then finishes the activity.
 */
package com.belrazo.binder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewStub;

import com.belrazo.binder.R;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ActionBarView;

public class MXStackActivity extends BaseStackActivity {

	private static final String TAG = MXStackActivity.class.getSimpleName();

	protected ViewStub viewStub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setFinishOnTouchOutside(false);

		// A tablet in portrait gets the dialog layout, and a non-phone, non-tablet device in
		// portrait inflates nothing here. Phones, landscape, or a disabled stack layout get the
		// full stack layout.
		if (!isStackLayoutDisabled() && !UiUtils.isPhone((Context) this) && !UiUtils.isLandscape(this)) {
			if (UiUtils.isTablet(this)) {
				mRootView = super.getLayoutInflater().inflate(R.layout.activity_stack_dialog, null);
			}
		} else {
			mRootView = super.getLayoutInflater().inflate(R.layout.activity_stack, null);
		}
		super.setContentView(mRootView);

		mActionBar = (ActionBarView) super.findViewById(R.id.action_bar);
		viewStub = (ViewStub) super.findViewById(R.id.view_stub);

		pushInitialFragment(savedInstanceState);

		if (UiUtils.isPhone((Context) this) && !allowsLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	protected Fragment getPrimaryFragment() {
		return findFragmentById(R.id.layout_stack);
	}

	protected boolean isStackLayoutDisabled() {
		return false;
	}

	protected boolean allowsLandscape() {
		return false;
	}

	/**
	 * Runs only on a fresh start, since after recreation the restored back stack already holds the
	 * fragment; an empty or missing class name pushes nothing.
	 */
	protected void pushInitialFragment(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			Intent intent = super.getIntent();
			if (intent != null) {
				String clazzName = intent.getStringExtra("primary_fragment_clazz");
				Bundle args = intent.getBundleExtra("primary_fragment_args");
				String tag = intent.getStringExtra("primary_fragment_tag");
				if (!TextUtils.isEmpty(clazzName)) {
					Fragment primaryFragment = Fragment.instantiate(this, clazzName, args);
					super.push(primaryFragment, tag);
				}
			}
		}
	}

	public ActionBarView getActionBarView() {
		return mActionBar;
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.attachConfiguration();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mRootView != null) {
			UiUtils.hideKeyboard(this, mRootView);
		}
	}

	@Override
	protected void onSystemBackStackChanged() {
		super.attachConfiguration();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getPrimaryFragment();
		boolean consumesBackPressed = false;
		if (fragment instanceof BackHandler) {
			consumesBackPressed = ((BackHandler) fragment).consume();
		}
		if (!consumesBackPressed) {
			FragmentManager fm = super.getSupportFragmentManager();
			if (fm != null) {
				// More than one entry means an earlier fragment exists to return to; with one or
				// zero the activity finishes, without a transition animation on tablets.
				if (fm.getBackStackEntryCount() > 1) {
					// fragment is shown with history, let user back to previous one
					fm.popBackStackImmediate();
				} else {
					// if fragment don't need back to previous one, just finish the StackActivity
					super.finish();
					if (UiUtils.isTablet(this)) {
						super.overridePendingTransition(0, 0);
					}
				}
			}
		}
	}

}
