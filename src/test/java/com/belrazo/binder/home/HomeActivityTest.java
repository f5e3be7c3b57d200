package com.belrazo.binder.home;

import static com.belrazo.binder.TestSocketServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.UserState;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.category.AddBinderFragment;
import com.belrazo.binder.category.CategoryListFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.landingpage.SignedOutActivityTest;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.sdk.MXAccountManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's home screen of a signed-in user: the Binders entry of its menu shows the binders the
 * server holds for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private SignedOutActivityTest.SdkServer server;

    @After
    public void tearDown() throws Exception {
        // the binder shelf is kept per process, for the user of that start
        LibraryManager.getInstance().release();
        // the SDK this test started stops talking to the test's server
        ApplicationDelegate.getSdk().shutdown(RuntimeEnvironment.getApplication());
        MXAccountManager.releaseInstance();
        Reactor.getInstance().setContext(null);
        server.stop(1000);
    }

    @Test
    public void theBindersEntryListsTheUsersBinders() throws Exception {
        server = new SignedOutActivityTest.SdkServer();
        BinderSession sdk = server.startSdk();
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail("ann@users.example").build(), new BoardListener() {
            @Override
            public void onResponse(ClientResponse response, OfflineRequest request, Object context) {
            }
        }, "login");
        assertTrue(waitFor(() -> sdk.getUserState() == UserState.USER_STATE_ONLINE));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        ListView menu = (ListView) home.findViewById(R.id.left_sliding_panel).findViewById(android.R.id.list);
        assertEquals(home.getString(R.string.Binders), menu.getAdapter().getItem(2));
        menu.performItemClick(null, 2, 2);

        // the shelf loads its binders a moment after it opens
        assertTrue(waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            GridView grid = (GridView) home.findViewById(R.id.gridview);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        }));
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        TextView name = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_binder_name);
        assertEquals("Design review", name.getText().toString());
    }

    @Test
    public void aCategoryNamedInTheCategoryPickerIsCreatedOnTheServer() throws Exception {
        server = new SignedOutActivityTest.SdkServer();
        BinderSession sdk = server.startSdk();
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail("ann@users.example").build(), new BoardListener() {
            @Override
            public void onResponse(ClientResponse response, OfflineRequest request, Object context) {
            }
        }, "login");
        assertTrue(waitFor(() -> sdk.getUserState() == UserState.USER_STATE_ONLINE));
        // the home screen's category picker
        ActivityUtils.startStackActivityWithFragmentName(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                CategoryListFragment.class.getName(), null);
        Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();

        // the new-category dialog's answer
        Event named = new Event(138);
        Bundle input = new Bundle();
        input.putString("textInput", "Travel");
        named.setBundle(input);
        SharedInstances.getSharedInstance().post(named);

        assertTrue(waitFor(() -> server.categoriesCreated.contains("Travel")));
    }
    @Test
    public void theAddButtonOpensTheNewBinderPage() throws Exception {
        server = new SignedOutActivityTest.SdkServer();
        BinderSession sdk = server.startSdk();
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail("ann@users.example").build(), new BoardListener() {
            @Override
            public void onResponse(ClientResponse response, OfflineRequest request, Object context) {
            }
        }, "login");
        assertTrue(waitFor(() -> sdk.getUserState() == UserState.USER_STATE_ONLINE));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.iv_add_binder).performClick();

        android.content.Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MXStackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AddBinderFragment.class.getName(), open.getStringExtra("primary_fragment_clazz"));
    }
}
