package com.belrazo.binder.pageview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A binder's pages open in the page viewer: the SDK as the app starts it binds the page screen
 * (MXChatManager), and BasePageViewActivity.startPageView opens PageViewActivity with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewActivityTest {

    @After
    public void release() {
        MXAccountManager.releaseInstance();
        Reactor.getInstance().setContext(null);
    }

    @Test
    public void startPageViewShowsTheBinderInThePageScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MXAccountManager.createInstance(app);
        MXChatManager.getInstance();
        BoardItem binder = new BoardItem(ApplicationDelegate.getSdk());

        BasePageViewActivity.startPageView(app, binder, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        PageViewActivity activity = Robolectric.buildActivity(PageViewActivity.class, started).setup().get();

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.layout_content_container);
        assertTrue(content instanceof PageViewFragment);
        assertNotNull(content.getView().findViewById(R.id.pager));
        assertNotNull(content.getView().findViewById(R.id.MX_PageDetail_ActionPanel));
    }
}
