package com.belrazo.binder.livemeet;

import com.belrazo.binder.fragment.AddViewFragment;

/**
 * The live sharing fragment that the meet screen shows: the meet's shared pages.
 */
public class LiveMeetFragment extends AbsLiveSharingFragment {

    /** The add bar's fragment was added with the page view; it is only shown here. */
    @Override
    protected void showAddPageView(AddViewFragment addPageFragment) {
        if (addPageFragment.isAdded() && addPageFragment.isHidden()) {
            getFragmentManager().beginTransaction().show(addPageFragment).commitAllowingStateLoss();
        }
    }

    /** The meet's board events (its pages loaded, added, changed): the bus finds handlers declared in this class only. */
    @com.squareup.otto.Subscribe
    @Override
    public void onBoardViewEvent(MeetEventBus.MeetBoardEvent event) {
        super.onBoardViewEvent(event);
    }

    /** The meet's pages keep their size while a page's text editor has the focus. */
    @Override
    protected void zoomOut(boolean doZoomOut) {
    }
}
