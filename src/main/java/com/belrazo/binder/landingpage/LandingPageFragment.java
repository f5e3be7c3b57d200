/*
 * Shows the signed-out landing screen: a story pager with dot indicators, plus login and signup
 * buttons that flip a ViewFlipper to the matching form. onAttach creates the LoginManager and
 * registers this fragment as its listener. onViewCreated wires the views, and onDestroy cleans up
 * the manager and releases the pager adapter's views. Page selection keeps the pager off its first
 * and last pages and redraws the dots. Login callbacks dismiss the progress HUD, and a success
 * hands the host activity to SignedOutActivity.launchForFirstUser.
 */
package com.belrazo.binder.landingpage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.anim.FlipperAnimations;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.LoginListener;
import com.belrazo.binder.board.LoginManager;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.util.MXAlertDialog;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.ProgressHud;

public class LandingPageFragment extends BaseDialogHostFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, LoginListener {

    /**
     * Created in onAttach and set to null after cleanup in onDestroy, so code running after
     * destruction sees null.
     */
    protected LoginManager presenter;
    private ViewPager     pager;
    private StoryPagerAdapter pagerAdapter;
    /**
     * One ImageView per child of the indicator layout, indexed by pager position.
     */
    private ImageView[]       dots;
    private ViewFlipper       flipper;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // A new manager is made on every attach, and its login callbacks reach this fragment
        // through the listener set next.
        presenter = ApplicationDelegate.getSdk().createLoginManager();
        presenter.setListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_landing_page, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        TextView loginBtn = (TextView) view.findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
        TextView signUpBtn = (TextView) view.findViewById(R.id.btn_signup);
        // The signup button may be absent from the layout, so it is only wired when found.
        if (signUpBtn != null) signUpBtn.setOnClickListener(this);

        LinearLayout pagerIndicator = (LinearLayout) view.findViewById(R.id.viewGroup);
        int childrenCount = pagerIndicator.getChildCount();
        dots = new ImageView[childrenCount];

        for (int i = 0; i < childrenCount; i++) {
            dots[i] = (ImageView) pagerIndicator.getChildAt(i);
        }

        pager = (ViewPager) view.findViewById(R.id.vp_pages);
        pager.setOffscreenPageLimit(1);
        int margin = getResources().getDimensionPixelSize(R.dimen.guide_page_margin);
        pager.setPageMargin(margin);
        pager.setOnPageChangeListener(this);
        pagerAdapter = new StoryPagerAdapter(getActivity());
        pager.setAdapter(pagerAdapter);
        // Starts on page 1 rather than 0, because page 0 is one the pager is kept away from.
        pager.setCurrentItem(1);

        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
    }

    @Override
    public void onDestroy() {

        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        ViewRecycler.releaseViews(pagerAdapter);
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_signup) {
            showSignupPage();
        } else if (id == R.id.btn_login) {
            showLoginPage();
        }
    }

    protected void showLoginPage() {

        if (flipper != null) {
            FlipperAnimations.animate(flipper, FlipperAnimations.Direction.RIGHT_LEFT, 2, 200L);
            // Child 2 holds the login form, and its email field gets focus.
            EditText editText = (EditText) flipper.getChildAt(2).findViewById(R.id.edt_email);
            editText.requestFocus();
        }

    }

    protected void showSignupPage() {

        if (flipper != null) {
            FlipperAnimations.animate(flipper, FlipperAnimations.Direction.RIGHT_LEFT, 1, 200L);
            // Child 1 holds the signup form, and its first-name field gets focus.
            EditText editText = (EditText) flipper.getChildAt(1).findViewById(R.id.edit_firstname);
            editText.requestFocus();
        }

    }

    /**
     * The deletion, registration-failure, SSO and token callbacks are ignored on this screen.
     */
    @Override
    public void onDeleted() {

    }

    @Override
    public void onRegisterFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onLoginSucceeded() {

        // Hides the HUD and restores orientation first. launchForFirstUser then opens HomeActivity
        // with the first-user invite extra and finishes the host activity.
        ProgressHud.dismissAndRestoreOrientation();
        SignedOutActivity.launchForFirstUser(getActivity());
    }

    @Override
    public void onLoginFailed2(int errorCode, String errorMsg) {

        // A failure only hides the HUD, and no message is shown here.
        ProgressHud.dismissAndRestoreOrientation();
    }

    @Override
    public void onUpgradeRequired() {
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Application_Need_Upgrade), null);

    }

    @Override
    public void onSsoOptionsLoaded(BoardUserProfile userProfile) {

    }

    @Override
    public void onSsoOptionsFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onTokenRedirect(String accessToken, String scope, long expiresIn) {

    }

    @Override
    public void onAccessTokenFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keep the pager away from the first and last pages
        if (position == 0) {
            // Example: with 5 pages, selecting 0 jumps to 1 and selecting 4 jumps back to 3, so
            // pages 1 to 3 stay reachable.
            pager.setCurrentItem(position + 1);
        } else if (position == pagerAdapter.getCount() - 1) {
            pager.setCurrentItem(position - 1);
        }

        // Reads the pager's current item instead of position, so the dots follow the page the
        // pager was moved to.
        updateDots(pager.getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateDots(int position) {

        if (dots != null) {
            for (int i = 0; i < dots.length; i++) {
                // Every pass marks the selected dot and resets any other dot, leaving exactly one
                // dot selected. The position has to be below dots.length.
                dots[position].setImageResource(R.drawable.dot_selected);
                if (position != i) dots[i].setImageResource(R.drawable.dot);
            }
        }
    }
}
