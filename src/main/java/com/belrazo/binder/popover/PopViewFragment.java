/*
 * Base for popover screens with a header bar. onCreateView asks the subclass for its content view,
 * stretches it to match the parent when fullScreen is set, wires the header bar and then calls
 * bindViews. Header clicks reach onClick: the left button leads to popWithAnimation, and the right
 * one finishes the activity on phones or calls the FragmentCallback listener elsewhere. Once the
 * activity is created, a local broadcast reports that the popover content changed. When
 * isHeaderEnabled returns false, the bar is hidden and the button and title fields stay null, so
 * the setters below do nothing.
 */
package com.belrazo.binder.popover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.util.UiUtils;

/**
 * Popover view fragment has header bar including back button, title and close button.
 */
public abstract class PopViewFragment extends BaseListFragment implements View.OnClickListener
{
    protected TextView titleView = null;
    protected Button leftButton = null;
    protected Button rightButton = null;
    protected View headerBar = null; // The top bar

    protected boolean fullScreen = false; //full screen mode
    /**
     * Only the right button uses this, and only on non-phone devices; when it is null, that close
     * click just hides the keyboard.
     */
    protected FragmentCallback listener = null; //when the fragment is closed.

    /**
     * Create the content view for the fragment, excluding the header bar.
     */
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Bind the views in this fragment.
     */
    protected abstract void bindViews(LayoutInflater inflater, View rootView);


    /**
     * The keyboard is hidden before the pop so it is not left open over the previous screen.
     */
    protected void onLeftButtonClick() {
        UiUtils.hideKeyboard(getActivity(), getView());
        popWithAnimation();
    }

    protected void onRightButtonClick() {
        UiUtils.hideKeyboard(getActivity(),getView());
        // On phones, closing finishes the whole host activity; otherwise the listener decides what
        // happens.
        if(UiUtils.isPhone((Context) this.getActivity())){
            this.getActivity().finish();
        } else {
            if(this.listener!=null)
                this.listener.onFragmentClosed(this);
        }
    }

    /**
     * Subclasses return false to hide the header bar; see initHeaderBar.
     */
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //tells the activity, the popover view changed.
        LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(new Intent("com.belrazo.binder.widget.popover_content_changed"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("PopViewFragment", "onCreateView");
        View view = this.onCreateContentView(inflater, container, savedInstanceState);
        if (this.fullScreen)
        {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        }

        if (view != null)
        {
            // initHeaderBar runs before bindViews, so subclasses can already use the header fields
            // inside bindViews.
            this.initHeaderBar(view);
            this.bindViews(inflater, view);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two header buttons are ignored.
        int id = view.getId();
        if (id == R.id.btn_bar_left) {
            this.onLeftButtonClick();
        } else if (id == R.id.btn_bar_right) {
            this.onRightButtonClick();
        }

    }

    private void initHeaderBar(View rootView)
    {
        this.headerBar = rootView.findViewById(R.id.layout_header_bar);

        if (this.isHeaderEnabled())
        {
            // init header bar view
            this.leftButton = (Button) rootView.findViewById(R.id.btn_bar_left);
            if (this.leftButton != null) {
                this.leftButton.setOnClickListener(this);
            }
            this.rightButton = (Button) rootView.findViewById(R.id.btn_bar_right);
            if (this.rightButton != null) {
                this.rightButton.setOnClickListener(this);
            }

            this.titleView = (TextView) rootView.findViewById(R.id.tv_title);
        } else {
            if (this.headerBar != null) {
                this.headerBar.setVisibility(View.GONE);
            }
        }
    }


    public void setTitle(CharSequence title)
    {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    public void setLeftButtonVisible(boolean visible) {
        if (this.leftButton != null) {
            this.leftButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setRightButtonVisible(boolean visible) {
        if (this.rightButton != null) {
            this.rightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            // The label is reset to Cancel on every call, even when the button is being hidden.
            this.rightButton.setText(R.string.Cancel);
        }
    }

    public void popWithAnimation(){
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
               R.anim.slidein_from_right,
                R.anim.slideout_to_left,
                R.anim.slidein_from_left,
                R.anim.slideout_to_right);

        // popBackStack only queues the pop; executePendingTransactions below runs it at once, so
        // the fragment is gone when this method returns.
        fragmentManager.popBackStack();
        transaction.commit();

        //Force pending action to execute.
        fragmentManager.executePendingTransactions();
    }
}
