/*
 * Dialog fragment that hosts a stack of child fragments in R.id.layout_stack and keeps its action
 * bar in step with the fragment on top. Each push adds a child fragment plus a back-stack entry.
 * Every back-stack change, and each resume, looks up the top child and lets it supply the
 * action-bar click handler and configuration. The root given to setRootFragment is pushed once in
 * onCreate, onStart sizes the dialog window from the screen, and activity results are passed on to
 * the top child.
 */
package com.belrazo.binder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Size;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ActionBarView;

public class StackDialogFragment extends DialogFragment
        implements FragmentManager.OnBackStackChangedListener {

    private View contentView;
    private ActionBarView actionBar;

    private Fragment initialFragment;

    /**
     * Sets the root fragment which will be initially displayed.
     *
     * @param fragment the top fragment.
     */
    public void setRootFragment(Fragment fragment) {
        // Existing arguments are reused so their extras survive; the isOnTop flag is added either
        // way.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putBoolean("isOnTop", true);

        // Only stored here; the push happens in onCreate, so this must be called before the
        // fragment is created.
        this.initialFragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // Registered on the child manager, matching the removal in onDestroy.
        fm.addOnBackStackChangedListener(this);
        // Tablets get a titleless style with the animated dialog theme; other devices keep the
        // default style.
        if (UiUtils.isTablet(getActivity())) {
            super.setStyle(STYLE_NO_TITLE, R.style.MXAnimationDialog);
        }

        // On recreation the framework restores the child back stack, so the root is pushed only on
        // a fresh start.
        if (savedInstanceState == null) {
            if (initialFragment != null) {
                // The root's simple class name becomes both its tag and its back-stack entry name,
                // which is how dispatchActivityResult finds it.
                pushFragment(initialFragment, initialFragment.getClass().getSimpleName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_stack, container, false);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // resize the dialog window to the computed size
        if (getDialog() != null) {
            Size size = computeDialogSize();
            getDialog().getWindow().setLayout((int) size.width, (int) size.height);
        }
    }

    /**
     * Example: on a 1080x1920 screen minSize is 1080, width is 864 and height is 864 + 216 = 1080,
     * a 4:5 box; in landscape the height becomes minSize minus two 25 dp margins instead.
     */
    public Size computeDialogSize() {
        Size screenSize = ActivityUtils.getScreenSize(getActivity());
        // Uses the shorter side so the box fits in either orientation.
        int minSize = (int) Math.min(screenSize.width, screenSize.height);

        int width = minSize * 4 / 5;
        int height = width + width / 4;
        if (UiUtils.isLandscape(getActivity())) {
            height = minSize - ActivityUtils.dpToPx(getActivity(), 25f) * 2;
        }
        return new Size(width, height);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards the result to the fragment whose tag equals the name of the top back-stack entry;
     * with an empty stack, or no fragment under that name, the result is dropped.
     */
    protected void dispatchActivityResult(final int requestCode, final int resultCode,
            final Intent data) {

        // dispatch the activity event to the fragment on top of the back stack
        FragmentManager fm = getChildFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 0) {
            FragmentManager.BackStackEntry topEntry = fm.getBackStackEntryAt(backStackCount - 1);
            topEntry.getId();
            FragmentManager.BackStackEntry prevEntry = fm.getBackStackEntryAt(backStackCount - 1);
            Fragment prevFragment = fm.findFragmentByTag(prevEntry.getName());

            if (prevFragment != null) {
                prevFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar is resynced on each resume as well as on back-stack changes.
        refreshTopFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        UiUtils.recycleView(contentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FragmentManager fm = getChildFragmentManager();
        fm.removeOnBackStackChangedListener(this);
    }

    /**
     * Pushes a fragment onto the stack without a tag.
     *
     * @param fragment
     */
    public void addFragment(Fragment fragment) {
        // A null tag leaves both the fragment and its back-stack entry without a name.
        pushFragment(fragment, null);
    }

    public void pushFragment(Fragment fragment, String tag) {
        pushFragment(fragment, tag, false);
    }

    /**
     * Pushes a new fragment using a FragmentTransaction and 'stacks' it on top of the previously displayed Fragment
     * on the stack.
     *
     * @param fragment               the fragment to push.
     * @param tag                    the tag to associate with the fragment.
     * @param allowStateLossOnCommit if true, the commit will be done using {@link FragmentTransaction#commitAllowingStateLoss()}.
     */
    private void pushFragment(Fragment fragment, String tag, boolean allowStateLossOnCommit) {
        // A null fragment is ignored and the back stack is left untouched.
        if (fragment == null) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // add rather than replace: earlier fragments stay in the container beneath the new one,
        // and popping the entry removes only this one.
        transaction.add(R.id.layout_stack, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The tag doubles as the entry name, which ties each entry to its fragment for
        // dispatchActivityResult.
        transaction.addToBackStack(tag);

        // Both public push methods pass false, so commit throws if the host state is already
        // saved; the state-loss variant avoids that but may lose the transaction.
        if (allowStateLossOnCommit) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }

    }

    @Override
    public void onBackStackChanged() {
        refreshTopFragment();
    }

    /**
     * The top fragment opts in by implementing View.OnClickListener, which becomes the bar's click
     * handler, and ActionBarConfigurerProvider, whose configurer is applied; a fragment that is
     * not a listener leaves the previous handler in place, and null changes nothing.
     */
    private void updateActionBar(Fragment fragment) {
        if (!super.isDetached()) {
            if (actionBar != null && fragment instanceof View.OnClickListener) {
                actionBar.setOnClickListener(((View.OnClickListener) fragment));
            }

            if (fragment instanceof ActionBarConfigurerProvider) {
                ActionBarConfigurer configurer = ((ActionBarConfigurerProvider) fragment)
                        .createConfigurer(isRootLevel());
                if (configurer != null && actionBar != null) {
                    actionBar.setActionBarConfiguration(configurer);
                }
            }
        }
    }

    private boolean isRootLevel() {
        FragmentManager fm = getChildFragmentManager();
        // One entry or none counts as root; for example, with only the root pushed the count is 1.
        return fm.getBackStackEntryCount() <= 1;
    }

    /**
     * Will get the topfragment and refreshes the visible fragment on the screen
     */
    protected void refreshTopFragment() {
        FragmentManager fm = getChildFragmentManager();
        // findFragmentById returns the most recently added fragment in the container, which is the
        // top of the stack.
        Fragment topFragment = fm.findFragmentById(R.id.layout_stack);
        updateActionBar(topFragment);
    }

}
