/*
 * Page viewer activity that finishes itself when a SelectMessage of type 2 carries a BoardItem the
 * base class reports as the same binder. It also hides the toolbar and shows no options menu.
 */
package com.belrazo.binder.pageview;

import android.view.Menu;

import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.SelectMessage;
import com.squareup.otto.Subscribe;

public class PageViewActivity extends BasePageViewActivity {
    public static final String TAG = PageViewActivity.class.getSimpleName();

    @Override
    @Subscribe
    public void processEvent(Event event) {
        super.processEvent(event);
    }

    @Subscribe
    public void onUserContactEvent(SelectMessage msg) {
        switch (msg.getType()) {
            case 2: {
                BoardItem bvo = (BoardItem) msg.getData();
                if (bvo != null && super.isSameBinder(bvo)) {
                    super.finish();
                }
            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.setToolbarVisible(false);
        return false;
    }

    public void initToolbar() {
        // do nothing
    }

    public void initBottomBar() {
        // do nothing
    }
}
