/*
 * Shows the pages of a group in a titleless dialog by hosting a PageGridFragment in its child
 * fragment manager. The child receives the same arguments bundle as the dialog, and the dialog is
 * sized to a square in onStart.
 */
package com.belrazo.binder.conversation;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Size;

public class SubPagesDialogFragment extends DialogFragment {

    public static SubPagesDialogFragment newInstance(Bundle args) {
        SubPagesDialogFragment subPageFrag = new SubPagesDialogFragment();
        subPageFrag.setArguments(args);
        return subPageFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = android.support.v4.app.DialogFragment.STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Holo_Light_Dialog;
        super.setStyle(style, theme);
        if (savedInstanceState == null) {
            PageGridFragment frg =  new PageGridFragment();
            frg.setArguments(getArguments());
            // Added only on first creation; after a re-creation the child manager already holds a
            // restored copy.
            this.addFragment(frg, null);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is embedded as a plain view rather than shown
        // as a dialog, and sizing is skipped then.
        if (getDialog() != null) {
            Size screenSize = ActivityUtils.getScreenSize(ApplicationDelegate.getContext());
            // The dialog is a square whose side is the shorter screen side minus 20 pixels; a
            // 1080×1920 screen gives 1060×1060.
            int width = (int) Math.min(screenSize.width, screenSize.height) - 20;
            int height = width;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //为Fragment指定视图文件
        return inflater.inflate(R.layout.layout_sub_pages, container, false);
    }


    /**
     * 增加fragment
     */
    private void addFragment(Fragment fragment,String tag){

        if(fragment!=null){
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The child goes into the layout_sub_pages container from this fragment's own layout,
            // so that id must exist there.
            ft.add(R.id.layout_sub_pages, fragment,tag);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);

            //加入回退栈
            ft.addToBackStack(tag);
            // commit is asynchronous, so the child is attached after onCreate has returned.
            ft.commit();
        }

    }


}
