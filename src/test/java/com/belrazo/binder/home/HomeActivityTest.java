package com.belrazo.binder.home;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import binderserver.BinderServer;

import com.belrazo.binder.StandIn;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.category.AddBinderFragment;
import com.belrazo.binder.category.CategoryListFragment;
import com.belrazo.binder.category.CreateBinderFragment;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.member.ContactInfoFragment;
import com.belrazo.binder.member.MXInviteActivity;
import com.belrazo.binder.profile.SettingsActivity;
import com.belrazo.binder.settings.SettingsFragment;
import com.belrazo.binder.util.ActivityUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's home screen of a signed-in user: the Binders entry of its menu shows the binders the
 * server holds for the user, and a binder made there, and a category created, renamed, given the
 * binder and deleted in its category picker, follow what the server (the stand-in) answers.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private BinderServer server;

    @After
    public void tearDown() throws Exception {
        // the binder shelf is kept per process, for the user of that start
        LibraryManager.getInstance().release();
        StandIn.stop(server);
    }

    @Test
    public void theBindersEntryListsTheUsersBinders() throws Exception {
        server = StandIn.start();
        assertTrue(StandIn.login(StandIn.startSdk(), "ann@users.example"));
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
        Set<String> names = new TreeSet<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_binder_name))
                    .getText().toString());
        }
        assertEquals("[Design review, Lunch]", names.toString());
    }

    @Test
    public void theSettingsEntryOpensTheSettingsScreen() throws Exception {
        server = StandIn.start();
        assertTrue(StandIn.login(StandIn.startSdk(), "ann@users.example"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        ListView menu = (ListView) home.findViewById(R.id.left_sliding_panel).findViewById(android.R.id.list);
        assertEquals(home.getString(R.string.Settings), menu.getAdapter().getItem(4));
        menu.performItemClick(null, 4, 4);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(SettingsFragment.class, settings.getSupportFragmentManager()
                .findFragmentByTag("settings_fragment").getClass());
    }

    /** The home screen's category picker, answering an event of its dialogs (create 138, rename 140, delete 139). */
    private static void picker(int code, String name, Category folder) {
        ActivityUtils.startStackActivityWithFragmentName(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                CategoryListFragment.class.getName(), null);
        Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Event event = new Event(code);
        Bundle input = new Bundle();
        input.putString("textInput", name);
        input.putLong("categorySequence", folder == null ? 0 : folder.getCategoryId());
        event.setBundle(input);
        event.setExtra(folder);
        SharedInstances.getSharedInstance().post(event);
    }

    private static Category folder(String name) {
        for (Category c : LibraryManager.getInstance().getController().listFolders()) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    private static BoardItem binder(String name) {
        for (BoardItem b : LibraryManager.getInstance().getController().listAllEntries()) {
            if (name.equals(b.getName())) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void aBinderAndItsCategoryOnTheHomeScreenFollowTheServer() throws Exception {
        server = StandIn.start();
        assertTrue(StandIn.login(StandIn.startSdk(), "ann@users.example"));
        AbstractResourceStore home = LibraryManager.getInstance().getController();

        // a new binder (what the home screen's new-binder form sends)
        home.renameEntryById("Garden", null);
        assertTrue(waitFor(() -> binder("Garden") != null));

        picker(138, "Travel", null);
        assertTrue(waitFor(() -> folder("Travel") != null));
        picker(140, "Trips", folder("Travel"));
        assertTrue(waitFor(() -> folder("Trips") != null && folder("Travel") == null));

        // the binder's settings put it into the category
        home.moveEntry(binder("Garden"), folder("Trips"));
        assertTrue(waitFor(() -> home.listEntriesIn(folder("Trips")).contains(binder("Garden"))));

        picker(139, null, folder("Trips"));
        assertTrue(waitFor(() -> folder("Trips") == null));
        assertEquals(0, server.user("u1").getCategoriesList().size());
        assertNotNull(server.board(binder("Garden").getBoardId()));
    }

    @Test
    public void aCategoryCreatedWithNoNameLeavesNoProgressShown() throws Exception {
        server = StandIn.start();
        assertTrue(StandIn.login(StandIn.startSdk(), "ann@users.example"));

        // the picker's create dialog confirmed with its name left empty
        picker(138, "", null);
        ShadowLooper.idleMainLooper();

        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBinderMadeWithACoverFromTheNewBinderFormSendsItsCover() throws Exception {
        server = StandIn.start();
        assertTrue(StandIn.login(StandIn.startSdk(), "ann@users.example"));
        Robolectric.buildActivity(HomeActivity.class).setup();
        byte[] picture = {1, 2, 3};
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Files.write(cover.toPath(), picture);

        // the new-binder form: a topic, a cover from the gallery, Next, then the invite screen's Create
        ActivityUtils.startStackActivityWithFragmentName(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                CreateBinderFragment.class.getName(), null);
        MXStackActivity form = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_topic)).setText("Garden");
        for (Fragment f : form.getSupportFragmentManager().getFragments()) {
            f.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        }
        form.findViewById(R.id.btn_right_text).performClick();
        Robolectric.buildActivity(MXInviteActivity.class, shadowOf(form).getNextStartedActivity()).setup().get()
                .findViewById(R.id.btn_right_text).performClick();

        assertTrue(waitFor(() -> {
            try {
                return Arrays.equals(picture, StandIn.get(server, "/board/upload"));
            } catch (java.io.IOException notYet) {
                return false;
            }
        }));
    }

    @Test
    public void theMessageButtonOfAContactsProfileTakesUpTheirChat() throws Exception {
        server = StandIn.start();
        assertTrue(StandIn.login(StandIn.startSdk(), "ann@users.example"));
        assertTrue(waitFor(() -> binder("Design review") != null && UserContactModel.getInstance().getContacts() != null
                && !UserContactModel.getInstance().getContacts().isEmpty()));
        // Bob, Ann's contact, whose profile a tap on his row of her contact list opens (PeopleListFragment)
        UserContactModel.getInstance().setCurrentContact(new ContactItem<>(UserContactModel.getInstance().getContacts().get(0)));
        ActivityUtils.startStackActivityWithFragmentName(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                ContactInfoFragment.class.getName(), null);
        MXStackActivity profile = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        int binders = server.user("u1").getBoardsCount();

        profile.findViewById(R.id.btn_message).performClick();

        // their chat, Design review, is taken up: the profile closes, and no other chat is made
        assertTrue(waitFor(() -> profile.isFinishing()));
        assertEquals(binders, server.user("u1").getBoardsCount());
    }

    @Test
    public void theAddButtonOpensTheNewBinderPage() throws Exception {
        server = StandIn.start();
        assertTrue(StandIn.login(StandIn.startSdk(), "ann@users.example"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.iv_add_binder).performClick();

        android.content.Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MXStackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AddBinderFragment.class.getName(), open.getStringExtra("primary_fragment_clazz"));
    }
}
