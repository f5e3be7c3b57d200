/*
 * Hosts one fragment whose class name arrives in the launching intent's "fragmentClazz" extra. A
 * StackDialogFragment is placed in the embedded container as is; any other fragment is pushed into
 * a new StackDialogFragment wrapper. Activity results reach the base class only for small request
 * codes, and are then handed to whatever StackDialogFragment sits in the container.
 */
package com.belrazo.binder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.StackDialogFragment;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.UiUtils;

@Deprecated
public class EmbeddedContainerActivity extends MediaActivity {
	private static final String TAG = EmbeddedContainerActivity.class.getSimpleName();

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_embeded_container);

		Intent intent = getIntent();
		// On recreation the fragment manager restores the container itself, so building a fragment
		// here again would add a duplicate.
		if (savedInstanceState == null) {
			Bundle args = intent.getExtras();
			if (args != null && args.containsKey("fragmentClazz")) {
				// The whole extras bundle becomes the fragment's arguments, so the class-name key
				// is visible to the new fragment too.
				Fragment fragment = Fragment.instantiate(this, args.getString("fragmentClazz"), args);
				fragment.setArguments(args);

				if (fragment instanceof StackDialogFragment)
					FragmentUtil.addFragment(getSupportFragmentManager(), fragment, null, R.id.embeded_fragment);
				else {
					StackDialogFragment dialog = new StackDialogFragment();
					FragmentUtil.addFragment(getSupportFragmentManager(), dialog, null, R.id.embeded_fragment);
					// The wrapper must be attached before a fragment can be pushed into it.
					getSupportFragmentManager().executePendingTransactions();

					dialog.pushFragment(fragment, fragment.getClass().getSimpleName());
				}
			} else
				Logger.logError(TAG, "no fragment class name");
		}

		if (UiUtils.isPhone((Context) this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes above 0xFFFF skip base handling; in both cases the container's
		// StackDialogFragment still receives the result so its pushed fragments can react.
		if (requestCode <= 0xFFFF)
			super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = FragmentUtil.findFragment(getSupportFragmentManager(), R.id.embeded_fragment);
		if (fragment instanceof StackDialogFragment)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

}
