package com.belrazo.binder.pagepick;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;

/**
 * Preview screen for a clipped page whose two extra buttons post an action event for the page and
 * then close.
 */
public class ClipPreviewFragment extends com.belrazo.binder.pageview.ClipPreviewFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstButton.setText(R.string.Save);
        secondButton.setText(R.string.Share);
    }

    /**
     * Posts an event with the given action code for the previewed page, then closes.
     * 
     * @param action
     */
    private void sendClipAction(int action) {
        Event event = new Event(action);
        // The page goes out as the event data, where the page view that handles these codes reads it.
        event.setData(clipInfo);
        SharedInstances.getSharedInstance().post(event);
        super.dismissPreview();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The two clip buttons map to fixed event codes; any other view falls through to the base
        // preview handling.
        if (id == R.id.clip_preview_button1) {
            sendClipAction(153);
        } else if (id == R.id.clip_preview_button2) {
            sendClipAction(206);
        } else {
            super.onClick(v);
        }
    }
}
