package com.belrazo.binder.task;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.Members;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.pagepick.PageMultiSelectFragment;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.media.Messages.Todo;
import com.belrazo.sdk.MXChatManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A binder's to-dos between two members, through the SDK's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TodosThroughStandInTest {
    private Members members;

    @Before
    public void start() throws Exception {
        members = new Members();
    }

    @After
    public void stop() throws Exception {
        members.stop();
    }

    /** The binder's conversation, opened on its To Do tab as the chat tab opens it once the user's binders are in. */
    private static MXConversationActivity openTodoTab(String binderId) throws Exception {
        Activity chats = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Intent> open = new AtomicReference<Intent>();
        assertTrue(waitFor(() -> {
            MXChatManager.getInstance().openChat(binderId, null);
            for (Intent i = shadowOf(chats).getNextStartedActivity(); i != null; i = shadowOf(chats).getNextStartedActivity()) {
                open.set(i.getComponent().getClassName().equals(MXConversationActivity.class.getName()) ? i : open.get());
            }
            return open.get() != null;
        }));
        open.get().putExtra("viewIndex", 2);
        return Robolectric.buildActivity(MXConversationActivity.class, open.get()).setup().get();
    }

    /** The fragment of that type under the conversation's screen. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(MXConversationActivity conversation, Class<T> type) {
        for (Fragment f : conversation.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return (T) child;
                }
            }
        }
        return null;
    }

    /** The stack screen that the details pane opened, with its fragment. */
    private static ListFragment opened(Fragment from) {
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(from.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListFragment) stack.getSupportFragmentManager().getFragments().get(0);
    }

    private Todo todo() {
        return members.server.board("B1").getTodos(0);
    }

    @Test
    public void aToDoEnteredInTheConversationAndItsChangesShowToBothMembers() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        TaskListFragment list = child(conversation, TaskListFragment.class);
        ((EditText) list.getView().findViewById(R.id.et_input)).setText("Book the room");
        list.getView().findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> members.server.board("B1").getTodosCount() == 1));
        final AdapterView<?> rows = list.getListView();
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));

        list.onItemClick(rows, null, 0, 0);
        TaskDetailsFragment details = child(conversation, TaskDetailsFragment.class);
        details.onDatePicked(2027, 0, 5);
        assertTrue(waitFor(() -> todo().getDueDate() > 0));
        details.getView().findViewById(R.id.tv_set_assignee).performClick();
        ListFragment assignees = opened(details);
        assignees.getListView().performItemClick(null, 2, 2);
        assertTrue(waitFor(() -> todo().hasAssignee()));
        ListFragment comments = comment(details, "Room 4 is free");
        // the latest activity, her comment, names her
        final TextView sender = (TextView) details.getView().findViewById(R.id.tv_sender_name);
        assertTrue(waitFor(() -> sender.getText().toString().equals("Ann Lee")));
        list.onTaskChecked((ResourceItem) rows.getAdapter().getItem(0), true);
        assertTrue(waitFor(() -> todo().getIsCompleted()));
        // Ann's own screen follows: the assignee's name, the box checked, the activity: the creation, the comment once
        final TextView assignee = (TextView) details.getView().findViewById(R.id.tv_set_assignee);
        assertTrue(waitFor(() -> !assignee.getText().toString().equals(conversation.getString(R.string.Assign_to))));
        assertTrue(((CheckBox) details.getView().findViewById(R.id.chk_task_completed)).isChecked());
        assertEquals(2, comments.getListView().getAdapter().getCount());

        conversation.finish();
        members.switchTo(Members.BOB);
        final AdapterView<?> seen = child(openTodoTab("B1"), TaskListFragment.class).getListView();
        // a completed to-do stands under the list's "completed" label
        assertTrue(waitFor(() -> seen.getAdapter() != null && ((TaskAdapter) seen.getAdapter()).getTasks().size() == 1));
        for (int i = 0; i < seen.getAdapter().getCount(); i++) {
            seen.getAdapter().getView(i, null, (ViewGroup) seen);
        }
        // a tap on the label shows the completed to-do, and the label's box is checked
        int label = 0;
        while (seen.getAdapter().getItemViewType(label) != 2) {
            label++;
        }
        View labelRow = seen.getAdapter().getView(label, null, (ViewGroup) seen);
        int count = seen.getAdapter().getCount();
        labelRow.findViewById(R.id.task_label_section).performClick();
        assertEquals(count + 1, seen.getAdapter().getCount());
        labelRow = seen.getAdapter().getView(label, labelRow, (ViewGroup) seen);
        assertTrue(((CheckBox) labelRow.findViewById(R.id.task_label_indicator)).isChecked());
        ResourceItem shown = ((TaskAdapter) seen.getAdapter()).getTasks().get(0);
        assertEquals("Book the room", shown.getName());
        assertTrue(shown.isCompleted());
        assertTrue(shown.getDueDate() > 0);
        assertTrue(shown.getResource().getAssignee() != 0);
        assertEquals("Room 4 is free", shown.getResource().getComments(0).getText());
    }

    /** The sender of the latest activity that the details of the list's first to-do show, once opened. */
    private static TextView latestSender(MXConversationActivity conversation) throws Exception {
        TaskListFragment list = child(conversation, TaskListFragment.class);
        assertTrue(waitFor(() -> list.getListView().getAdapter() != null && list.getListView().getAdapter().getCount() > 0));
        list.onItemClick(list.getListView(), null, 0, 0);
        return (TextView) child(conversation, TaskDetailsFragment.class).getView().findViewById(R.id.tv_sender_name);
    }

    @Test
    public void aToDoShowsItsCreatorsNameInItsDetailsActivityToBothMembers() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        View list = child(conversation, TaskListFragment.class).getView();
        ((EditText) list.findViewById(R.id.et_input)).setText("Book the room");
        list.findViewById(R.id.btn_send).performClick();
        TextView sender = latestSender(conversation);
        assertTrue(waitFor(() -> sender.getText().toString().equals("Ann Lee")));

        conversation.finish();
        members.switchTo(Members.BOB);
        TextView seen = latestSender(openTodoTab("B1"));
        assertTrue(waitFor(() -> seen.getText().toString().equals("Ann Lee")));
    }
    /** The to-dos entered in the binder's conversation by the list's input, and the list once it shows them all. */
    private static TaskListFragment enter(MXConversationActivity conversation, String... names) throws Exception {
        TaskListFragment list = child(conversation, TaskListFragment.class);
        for (String name : names) {
            ((EditText) list.getView().findViewById(R.id.et_input)).setText(name);
            list.getView().findViewById(R.id.btn_send).performClick();
        }
        assertTrue(waitFor(() -> list.getListView().getAdapter() != null && list.getListView().getAdapter().getCount() == names.length));
        return list;
    }

    /** The details of the list's to-do of that name, opened as a tap on its row opens them. */
    private static TaskDetailsFragment details(MXConversationActivity conversation, String name) throws Exception {
        TaskListFragment list = child(conversation, TaskListFragment.class);
        AdapterView<?> rows = list.getListView();
        assertTrue(waitFor(() -> rows.getAdapter() != null && ((TaskAdapter) rows.getAdapter()).getTasks().stream().anyMatch(t -> name.equals(t.getName()))));
        int row = 0;
        while (!(rows.getAdapter().getItem(row) instanceof ResourceItem) || !name.equals(((ResourceItem) rows.getAdapter().getItem(row)).getName())) {
            row++;
        }
        list.onItemClick(rows, null, row, row);
        return child(conversation, TaskDetailsFragment.class);
    }

    /** Comments on the to-do from its details (add comment, the text, send); answers the comments' screen once the server has it. */
    private ListFragment comment(TaskDetailsFragment details, String text) throws Exception {
        details.getView().findViewById(R.id.tv_add_comment).performClick();
        ListFragment comments = opened(details);
        ((EditText) comments.getView().findViewById(R.id.edt_send_comment)).setText(text);
        comments.getView().findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> todo().getCommentsCount() == 1));
        return comments;
    }

    @Test
    public void aToDoDeletedFromItsDetailsLeavesBothMembersLists() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        TaskListFragment list = enter(conversation, "Book the room", "Order lunch");
        details(conversation, "Book the room").getView().findViewById(R.id.delete_container).performClick();
        // the confirmation, MXAlertDialog's screen: its Delete
        Robolectric.buildActivity(com.belrazo.binder.util.MXAlertDialog.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ((TaskAdapter) list.getListView().getAdapter()).getTasks().size() == 1));
        assertEquals("Order lunch", ((TaskAdapter) list.getListView().getAdapter()).getTasks().get(0).getName());

        conversation.finish();
        members.switchTo(Members.BOB);
        final AdapterView<?> seen = child(openTodoTab("B1"), TaskListFragment.class).getListView();
        assertTrue(waitFor(() -> seen.getAdapter() != null && ((TaskAdapter) seen.getAdapter()).getTasks().size() > 0));
        assertEquals(1, ((TaskAdapter) seen.getAdapter()).getTasks().size());
        assertEquals("Order lunch", ((TaskAdapter) seen.getAdapter()).getTasks().get(0).getName());
    }

    @Test
    public void aPageAttachedToAToDoIsListedInTheOtherMembersDetails() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room");
        TaskDetailsFragment details = details(conversation, "Book the room");
        // Add file, and in the pages it opens, B1's first page and Done
        details.onAddClicked(null);
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(details.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PageMultiSelectFragment picker = (PageMultiSelectFragment) stack.getSupportFragmentManager().getFragments().get(0);
        final AdapterView<?> pages = (AdapterView<?>) picker.getView().findViewById(R.id.gridview);
        // the grid loads 300 ms after it shows
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2));
        picker.onItemClick(pages, null, 0, 0);
        stack.findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> todo().getAttachmentsCount() == 1));

        conversation.finish();
        members.switchTo(Members.BOB);
        final ListView files = (ListView) details(openTodoTab("B1"), "Book the room").getView().findViewById(R.id.details_content);
        // the page's row above the Add file row, between the details' header and footer
        assertTrue(waitFor(() -> ((HeaderViewListAdapter) files.getAdapter()).getWrappedAdapter().getCount() == 2));
    }

    @Test
    public void aStarredToDoIsStarredForTheOtherMember() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room");
        details(conversation, "Book the room").getView().findViewById(R.id.chk_task_favorite).performClick();
        assertTrue(waitFor(() -> todo().getIsFolder()));

        conversation.finish();
        members.switchTo(Members.BOB);
        final CheckBox star = (CheckBox) details(openTodoTab("B1"), "Book the room").getView().findViewById(R.id.chk_task_favorite);
        assertTrue(waitFor(() -> star.isChecked()));
    }

    @Test
    public void aToDoStarredInTheListIsStarredAndNotDone() throws Exception {
        members.link(Members.ANN);
        ListView rows = enter(openTodoTab("B1"), "Book the room").getListView();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.task_starred_checkbox).performClick();
        assertTrue(waitFor(() -> todo().getIsFolder()));
        assertFalse(todo().getIsCompleted());
    }

    @Test
    public void aToDoDraggedAboveAnotherIsSentAheadOfIt() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room", "Order lunch");
        conversation.finish();
        members.switchTo(Members.BOB);
        TaskListFragment list = child(openTodoTab("B1"), TaskListFragment.class);
        assertTrue(waitFor(() -> list.adapter != null && list.adapter.getTasks().size() == 2));
        assertEquals("Order lunch", list.adapter.getTaskAt(1).getName());
        // the second row dragged and dropped on the first, which has no score (0): it gets one below
        new SortDropListener(list).drop(1, 0);
        assertTrue(waitFor(() -> members.server.board("B1").getTodosList().stream()
                .anyMatch(t -> t.getName().equals("Order lunch") && t.hasScore() && Float.parseFloat(t.getScore()) < 0)));
    }

    @Test
    public void aToDoDeletedFromItsDetailsReportsSuccess() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room");
        assertEquals(10000, details(conversation, "Book the room").model.delete());
    }

    @Test
    public void aStarredToDoStaysStarredOnTheStarrersDetailsAfterTheEcho() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        TaskListFragment list = enter(conversation, "Book the room");
        final CheckBox star = (CheckBox) details(conversation, "Book the room").getView().findViewById(R.id.chk_task_favorite);
        star.performClick();
        assertTrue(waitFor(() -> todo().getIsFolder()));
        // the server's echo of the star, which rebinds the details
        final ResourceItem shown = ((TaskAdapter) list.getListView().getAdapter()).getTasks().get(0);
        assertTrue(waitFor(() -> shown.getResource().getRevision() == todo().getRevision()));
        assertTrue(star.isChecked());
    }

    @Test
    public void aCommentShowsWithItsTextInTheOtherMembersActivityList() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room");
        TaskDetailsFragment details = details(conversation, "Book the room");
        comment(details, "Room 4 is free");

        conversation.finish();
        members.switchTo(Members.BOB);
        TaskDetailsFragment seen = details(openTodoTab("B1"), "Book the room");
        seen.getView().findViewById(R.id.last_comment_container).performClick();
        // the activity: the creation, then the comment's row, which shows its text
        final AdapterView<?> rows = opened(seen).getListView();
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2));
        View row = rows.getAdapter().getView(1, null, (ViewGroup) rows);
        assertEquals("Ann Lee Room 4 is free", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
    }

    @Test
    public void theActivitiesCloseButtonClosesTheirScreen() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room");
        TaskDetailsFragment details = details(conversation, "Book the room");
        details.getView().findViewById(R.id.tv_add_comment).performClick();
        FragmentActivity activities = opened(details).getActivity();
        // Close, on the left of the bar
        activities.findViewById(R.id.btn_left_text).performClick();
        assertTrue(activities.isFinishing());
    }

    @Test
    public void aCommentsRowShowsTheTimeItWasWritten() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room");
        // the activity: the creation, then the comment's row, which shows when it was written
        final AdapterView<?> rows = comment(details(conversation, "Book the room"), "Room 4 is free").getListView();
        final String written = BinderHelper.getRelativeDateTime(todo().getComments(0).getCreatedTime());
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2 && written.equals(((TextView) rows.getAdapter()
                .getView(1, null, (ViewGroup) rows).findViewById(R.id.tv_create_date)).getText().toString())));
    }

    @Test
    public void aDueDateSetShowsInTheDetails() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room");
        TaskDetailsFragment details = details(conversation, "Book the room");
        details.onDatePicked(2027, 0, 5);
        final TextView due = (TextView) details.getView().findViewById(R.id.tv_task_due_date);
        assertTrue(waitFor(() -> !due.getText().toString().equals(conversation.getString(R.string.Set_due_date))));
    }

    @Test
    public void aDescriptionSavedShowsInTheDetails() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room");
        TaskDetailsFragment details = details(conversation, "Book the room");
        details.getView().findViewById(R.id.tv_task_note).performClick();
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(details.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) stack.findViewById(R.id.et_comment);
        assertEquals("", input.getText().toString());
        input.setText("Room 4, with the projector");
        stack.findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> todo().getNote().equals("Room 4, with the projector")));

        conversation.finish();
        members.switchTo(Members.BOB);
        final TextView seen = (TextView) details(openTodoTab("B1"), "Book the room").getView().findViewById(R.id.tv_task_note);
        assertTrue(waitFor(() -> seen.getText().toString().equals("Room 4, with the projector")));
    }

    @Test
    public void aToDoCopiedToAnotherBinderIsThere() throws Exception {
        members.link(Members.ANN);
        MXConversationActivity conversation = openTodoTab("B1");
        enter(conversation, "Book the room");
        TaskDetailsFragment details = details(conversation, "Book the room");
        // the sheet's Copy to, and in the binders it opens, Lunch
        details.onOtherButtonClick(null, 0);
        ListFragment binders = opened(details);
        // the list loads half a second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        final AdapterView<?> rows = binders.getListView();
        assertTrue(rows.getAdapter().getCount() > 0);
        int lunch = 0;
        while (!"B2".equals(((com.belrazo.binder.board.BoardItem) rows.getAdapter().getItem(lunch)).getBoardId())) {
            lunch++;
        }
        binders.onListItemClick((android.widget.ListView) rows, null, lunch, lunch);
        assertTrue(waitFor(() -> members.server.board("B2").getTodosCount() == 1));
        assertEquals("Book the room", members.server.board("B2").getTodos(0).getName());
    }
}
