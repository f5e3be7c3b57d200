/*
 * Shows one to-do item as a list: a header with assignee, due date and reminder rows, attachments
 * as the list data, and a footer with description, note, copy/move and delete rows. The host
 * supplies the board controller, and showTaskDetails uses it to open a session model with this
 * fragment as its ViewCallback. Item and update callbacks from that model rebind the views through
 * bindTask. Clicks, pickers and dialogs write edits back to the model or controller, while
 * copy/move is posted as an event on the shared bus; processEvent receives events 189 and 190 from
 * that bus. The model is closed through the controller before a new one is opened and when the
 * fragment is destroyed.
 */
package com.belrazo.binder.task;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageIdHolder;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.board.PageRef;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.board.ViewCallback;
import com.belrazo.binder.board.BinderTypes.FeedEventType;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.event.DeleteMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.member.AssigneeListFragment;
import com.belrazo.binder.pagepick.PageMultiSelectFragment;
import com.belrazo.binder.pageview.BasePageViewActivity;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.MXAlertDialog;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.MXAvatarImageView;
import com.belrazo.binder.widget.ProgressHud;
import com.squareup.otto.Subscribe;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TaskDetailsFragment extends BaseFragment
        implements View.OnClickListener,
        TextView.OnEditorActionListener,
        ActionSheet.ActionSheetListener,
        DatePickerFragment.DatePickerListener,
        TaskAttachmentAdapter.AttachmentListener,
        ReminderDialogFragment.Callback,
        ActionBarConfigurerProvider,
        ViewCallback {

    private static final String TAG = TaskDetailsFragment.class.getSimpleName();

    /**
     * Sender, description, date and count views show the newest feed entry. They are looked up in
     * onViewCreated only after refreshActivitySummary first runs, so every write to them is
     * null-checked.
     */
    private TextView senderName;
    private MXAvatarImageView senderAvatar;
    private TextView activityDescription;
    private TextView createDateView;

    private View headerView;
    private View footerView;
    private ListView detailsList;
    private TextView copyOrMoveView;
    private TextView titleView;
    private EditText titleEdit;
    private TextView assigneeView;
    private MXAvatarImageView assigneeAvatar;
    private TextView reminderView;
    private TextView dueDateView;
    private TextView descriptionView;
    private TextView activitiesCountView;
    private TextView noteView;

    // Task Model object
    com.belrazo.binder.board.AbstractSessionController model;
    /**
     * Item last passed to showTaskDetails, stored even when that call returns early. Favorite,
     * completion, copy/move and page picking act on this item rather than on the model.
     */
    private ResourceItem task;

    private CheckBox completedCheckBox;
    private CheckBox favoriteCheckBox;

    /**
     * Set through setListener. It must be set before the view is created for onViewReady to fire,
     * and before showTaskDetails, which returns early without it.
     */
    private Host listener;
    /**
     * Board controller taken from the host in showTaskDetails; it opens and closes the model and
     * stays null until then, so favorite, completion and release check it first.
     */
    private BoardBase2 controller;

    /**
     * Replaced by a new instance on every bindTask, so each rebind rebuilds the attachment rows
     * from model.getItems().
     */
    private TaskAttachmentAdapter adapter;

    /**
     * Callbacks to the containing screen: onViewReady ends onViewCreated, getController is read on
     * each showTaskDetails, and onTodoDeleted is forwarded from onIdle.
     */
    public interface Host {

        void onViewReady();

        BoardBase2 getController();

        void onTodoDeleted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Registering with the shared bus is what lets processEvent receive posted events;
        // onDestroy undoes it.
        SharedInstances.getSharedInstance().register(this);
    }

    public void setListener(Host listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops processEvent calls; releaseTodoModel then closes the model
        // through the controller and clears it.
        SharedInstances.getSharedInstance().unregister(this);
        releaseTodoModel();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        detailsList = (ListView) view.findViewById(R.id.details_content);

        // A long press on a list row builds its menu in ContextMenuListener, and the chosen item
        // comes back to onContextItemSelected.
        detailsList.setOnCreateContextMenuListener(new ContextMenuListener(this));

        // Header layout
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_header, null);
        // Assign
        assigneeView = (TextView) headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatar = (MXAvatarImageView) headerView.findViewById(R.id.riv_assignee_avatar);
        assigneeView.setOnClickListener(this);
        // Due Date
        dueDateView = (TextView) headerView.findViewById(R.id.tv_task_due_date);
        dueDateView.setOnClickListener(this);
        // Reminder
        reminderView = (TextView) headerView.findViewById(R.id.tv_reminder_me);
        reminderView.setOnClickListener(this);
        // The header and footer are added here, before bindTask sets any adapter, which older
        // ListView versions require.
        detailsList.addHeaderView(headerView);

        view.findViewById(R.id.tv_add_comment).setOnClickListener(this);
        view.findViewById(R.id.last_comment_container).setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setOnClickListener(this);

        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);

        // This runs before the sender, description, date and count views below are looked up, so
        // this call updates none of them; bindTask calls it again once they exist.
        refreshActivitySummary();

        // footer layout
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_footer, null);
        detailsList.addFooterView(footerView);
        descriptionView = (TextView) footerView.findViewById(R.id.tv_description);
        footerView.findViewById(R.id.delete_container).setOnClickListener(this);
        noteView = (TextView) footerView.findViewById(R.id.tv_task_note);
        noteView.setOnClickListener(this);
        copyOrMoveView = (TextView) footerView.findViewById(R.id.tv_task_copy_or_move);
        copyOrMoveView.setOnClickListener(this);

        completedCheckBox = (CheckBox) view.findViewById(R.id.chk_task_completed);
        favoriteCheckBox = (CheckBox) view.findViewById(R.id.chk_task_favorite);
        favoriteCheckBox.setOnClickListener(this);
        completedCheckBox.setOnClickListener(this);

        senderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        senderName = (TextView) view.findViewById(R.id.tv_sender_name);
        activityDescription = (TextView) view.findViewById(R.id.tv_activity_description);
        createDateView = (TextView) view.findViewById(R.id.tv_create_date);
        activitiesCountView = (TextView) view.findViewById(R.id.tv_activities_number);

        // Tells the host that the views exist, which is the point from which showTaskDetails can
        // bind them.
        if (listener != null) {
            listener.onViewReady();
        }
    }

    /**
     * Fills the activity summary from the model's feed entries: the count comes from the list
     * size, and the avatar, name, description and relative time come from the entry with the
     * newest timestamp. Text is replaced only when non-empty, so otherwise the earlier text stays.
     */
    private void refreshActivitySummary() {
        if (model != null) {
            List<FeedItem> feedItems = model.getEntries();
            if (feedItems != null && activitiesCountView != null) {
                int size = feedItems.size();
                // The size is passed twice, once to pick the plural form and once as the number
                // shown.
                activitiesCountView.setText(ApplicationDelegate.getQuantityString(R.plurals.activities, size, size));
            }

            // findLatestActivity iterates the list directly, so it is only called for a non-null
            // feedItems list.
            FeedItem latestFeedItem = feedItems != null ? findLatestActivity(feedItems) : null;
            if (latestFeedItem != null) {
                String path = null;
                URI uri = latestFeedItem.getThumbnailUri();
                // Without a thumbnail the avatar gets a null path together with the owner's index
                // key.
                if (uri != null) {
                    path = uri.getPath();
                }

                if (senderAvatar != null) {
                    senderAvatar.setAvatarPicture(path, ContactItem.getIndexKey(latestFeedItem.getOwner()));
                }

                String name = BinderHelper.getFeedItemTitle(latestFeedItem);
                if (!TextUtils.isEmpty(name) && senderName != null) {
                    senderName.setText(name);
                }

                if (latestFeedItem.getFeedType() == FeedEventType.FEED_TODO_COMMENT) {
                    //use pageItem title to fill the content
                    PageItem pageItem = latestFeedItem.getReplyItem();
                    if (pageItem != null) {
                        String pageItemTitle = pageItem.getTitle();
                        if (!TextUtils.isEmpty(pageItemTitle) && activityDescription != null) {
                            activityDescription.setText(pageItemTitle);
                        }
                    }
                } else {
                    //use activity action text to fill the content
                    String actionText = BinderHelper.getFeedActionText(latestFeedItem);
                    if (!TextUtils.isEmpty(actionText) && activityDescription != null) {
                        activityDescription.setText(actionText);
                    }
                }

                if (createDateView != null) {
                    createDateView.setText(BinderHelper.getRelativeDateTime(latestFeedItem.getTimestamp()));
                }
            }
        }
    }

    /**
     * Linear scan that keeps the entry with the largest timestamp. The comparison is strict and
     * starts from 0, so for timestamps 5, 9, 9 the first 9 wins. An empty list, or one whose
     * timestamps are all 0 or less, returns null.
     */
    private FeedItem findLatestActivity(List<FeedItem> entries) {
        FeedItem resultItem = null;
        long latestTime = 0;
        for (FeedItem feedItem : entries) {
            long timestamp = feedItem.getTimestamp();
            if (timestamp > latestTime) {
                latestTime = timestamp;
                resultItem = feedItem;
            }
        }

        return resultItem;
    }

    /**
     * The homeAsUp flag is not used; every configurer returned here sets the right button text to
     * Close.
     */
    @Override
    public ActionBarConfigurer createConfigurer(boolean homeAsUp) {
        return new CloseActionBarConfig(this);
    }

    /**
     * Opens ReminderDialogFragment at the stored reminder time, and the dialog answers through
     * onReminderSet or onReminderRemoved. The read-only check comes first because it also covers a
     * null model, which guards the model calls below; showTitleView then saves any pending title
     * edit.
     */
    public void showReminderPicker() {
        if (isModelReadOnly()) {
            return;
        }
        showTitleView();
        Date date = new Date();
        // The page entry's remind time is in millis. A value of 0 means no reminder
        // is set, so the picker starts at the current time.
        if (model.findPageEntry() != null && model.findPageEntry().getRemindTime() != 0L) {
            date.setTime(model.findPageEntry().getRemindTime());
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View reminderView = inflater.inflate(R.layout.task_reminder_view, null);
        ReminderDialogFragment dateFragment = new ReminderDialogFragment(reminderView, calendar, this);
        dateFragment.show(getActivity().getSupportFragmentManager(), "reminderPicker");
    }

    /**
     * Only group 2, the group ContextMenuListener adds, is handled here; other groups go straight
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        if (groupId != 2) {
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case 0:
                AdapterView.AdapterContextMenuInfo menuInfo =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int dataPostion = menuInfo.position - 1; // subtract header
                Log.d(TAG, "onContextItemSelected try to delete dataPostion=" + dataPostion);
                // ListView positions count the header as row 0, so the row at position 3 is
                // adapter index 2. The header itself gives -1, and the footer gives an index equal
                // to getCount(), so both fail this bound.
                if (dataPostion >= 0 && dataPostion < adapter.getCount()) {
                    PageIdHolder page = (PageIdHolder) adapter.getItem(dataPostion);
                    if(model!=null) {
                        model.deleteReference(page);
                    }
                }
                break;
            // Item id 1 passes a null profile to indexOfEntry, the same call processEvent makes
            // for a selection of -1.
            case 1:
                if (model != null) {
                    model.indexOfEntry((BoardUserProfile) null);
                }
                break;
            default:
                break;
        }

        // The superclass result is returned even when an item was handled above.
        return super.onContextItemSelected(item);

    }

    /**
     * Dispatches by view id. showTitleView runs before every branch, so an open title edit is
     * saved and closed before any other action, including branches that then return early for
     * read-only models.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        showTitleView();

        if (R.id.btn_right_text == id) {// close fragment
            openFullScreen();
        } else if (R.id.tv_add_comment == id || R.id.last_comment_container == id) {//open activity view
            // The comments screen and the note editor receive the model through static fields set
            // before launch, not through the argument bundle.
            CommentsFragment.setTodoModel(model);

            final Bundle args = new Bundle();
            // openKeyboard is true only for the add-comment button, not for a tap on the last
            // comment.
            args.putBoolean("openKeyboard", R.id.tv_add_comment == id);

            ActivityUtils.startStackActivityWithFragmentName(getActivity(),
                    MXStackActivity.class,
                    CommentsFragment.class.getName(),
                    args);
        } else if (R.id.tv_set_assignee == id) {//Assign to
            if (isModelReadOnly()) {
                return;
            }

            // The assignee picker receives the controller through a static setter before it is
            // launched.
            AssigneeListFragment.setTodo(controller);
            ActivityUtils.startStackActivityWithFragmentName(getActivity(),
                    MXStackActivity.class,
                    AssigneeListFragment.class.getName(),
                    null);
        } else if (R.id.chk_task_completed == id) {// completed
            // A CheckBox toggles itself before its click listener runs, so isChecked already holds
            // the new state.
            setCompleted(completedCheckBox.isChecked());
        } else if (R.id.chk_task_favorite == id) {// favorited
            // Favorite changes are blocked for completed or missing models, which matches bindTask
            // disabling this checkbox for completed items.
            if (isModelReadOnly() || controller == null) {
                return;
            }
            controller.setFavorite(task, favoriteCheckBox.isChecked());
        } else if (R.id.delete_container == id) {// delete
            // Nothing is deleted until the user confirms; DeleteConfirmListener then deletes
            // through the model.
            MXAlertDialog.showMessageDialog(ApplicationDelegate.getContext(),
                    null,
                    ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item),
                    R.string.Delete,
                    new DeleteConfirmListener(this)
            );
        } else if (R.id.tv_reminder_me == id) {
            showReminderPicker();
        } else if (R.id.tv_task_due_date == id) {
            showDueDatePicker();
        } else if (R.id.title_text == id) {//Title edit
            editTitle();
        } else if (R.id.tv_task_note == id) {
            TaskCommentEditFragment.commentSource = model;
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
                    TaskCommentEditFragment.class.getName(), null);
        } else if(id == R.id.tv_task_copy_or_move) {
            showCopyMoveMenu(v);
        }
    }

    /**
     * Offers Copy (id 0) and Move (id 1). Tablets get a PopupMenu anchored to the tapped row,
     * answered by CopyMoveMenuListener with the item id. Phones get an ActionSheet answered by
     * onOtherButtonClick with the button position. Ids and positions are both 0 for Copy and 1 for
     * Move, so either route passes postCopyOrMoveEvent the same value.
     */
    private void showCopyMoveMenu(View anchor) {
        ArrayList<ActionSheet.ActionItem> items = new ArrayList<>();
        items.add(new ActionSheet.ActionItem(ApplicationDelegate.getString(R.string.Copy_to), 0));
        items.add(new ActionSheet.ActionItem(ApplicationDelegate.getString(R.string.Move_to__), 1));

        final boolean isTablet = UiUtils.isTablet(ApplicationDelegate.getContext());

        if (isTablet) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
            for (int i = 0; i < items.size(); i++) {
                ActionSheet.ActionItem si = items.get(i);
                popupMenu.getMenu().add(Menu.NONE, si.getId(), Menu.NONE, si.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new CopyMoveMenuListener(this));
            popupMenu.show();
        } else {
            ActionSheet.Builder as = ActionSheet.createBuilder(getActivity(), getFragmentManager());
            as.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            as.setCancelableOnTouchOutside(true);
            as.setListener(this);
            as.setOtherButtonItems(items);
            as.show();
        }
    }

    /**
     * Receives events posted on the shared bus while the fragment is registered, from onCreate
     * until onDestroy. Events that arrive while no model is open are dropped.
     */
    @Subscribe
    public void processEvent(Event event) {
        int code = event.getCode();

        if (model == null) {
            return;
        }

        switch (code) {
            case 189: {   // Assign task to user from PeopleView

                // The extra must be an Integer index into the controller's members. With 3
                // members, 2 assigns the third, 3 is ignored, and -1 passes the size check and
                // clears the assignee.
                int selIndex = (Integer) event.getExtra();
                if (controller != null && selIndex < controller.getMembers().size()) {
                    if (selIndex == -1) {
                        model.indexOfEntry((BoardUserProfile) null);
                        break;
                    }
                    BoardUserProfile participant = controller.getMembers().get(selIndex);
                    model.indexOfEntry(participant);
                }
                break;
            }
            case 190: {
                // extra2 is passed to indexOfPages as a raw List.
                List selIndexEntries = (List) event.extra2;

                model.indexOfPages(selIndexEntries);
                break;
            }
            default:
                break;
        }
    }

    private void openFullScreen() {
        ActivityUtils.dismissFragment(getActivity(), this);
    }

    /**
     * Passes 0, the value that showReminderPicker and bindReminder treat as no reminder.
     */
    @Override
    public void onReminderRemoved() {
        if (model != null) {
            model.findRowForId(0L);
        }
    }

    /**
     * The reminder row is rebound only when the call returns 10000; any other result leaves the
     * row as shown.
     */
    @Override
    public void onReminderSet(Calendar calendar) {
        if (model != null && model.findRowForId(calendar.getTimeInMillis()) == 10000) {
            bindReminder(model.findPageEntry());
        }
    }

    /**
     * The due date is kept in the model's size field in millis, as bindDueDate formats it. A value
     * of 0 means unset, so the picker then starts at today.
     */
    public void showDueDatePicker() {
        if (isModelReadOnly()) {
            return;
        }
        showTitleView();
        Date date = new Date();
        if (model.getSize() != 0L) {
            date.setTime(model.getSize());
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        DatePickerFragment dateFragment = new DatePickerFragment(calendar, this);
        dateFragment.show(getActivity().getSupportFragmentManager(), "dueDatePicker");
    }

    /**
     * Cancelling the date picker passes 0, the value bindDueDate treats as no due date.
     */
    @Override
    public void onCancelled() {
        if (model != null) {
            model.findIndexById(0L);
        }
    }


    @Override
    public void onDatePicked(int year, int month, int date) {
        // The month argument is zero-based, and the time is local midnight of the chosen day;
        // formatDueDate's FORMAT_NO_MIDNIGHT keeps that time out of the label.
        GregorianCalendar calendar = new GregorianCalendar(year, month, date);
        if (model != null && model.findIndexById(calendar.getTimeInMillis()) == 10000) {
            bindDueDate(model);
        }
    }

    /**
     * Opens a model for the given item and binds it. The item is stored before the checks so that
     * reloadTask can reopen it later. The progress HUD is dismissed here only when a model comes
     * back; otherwise it is left showing.
     */
    public void showTaskDetails(ResourceItem task) {
        Log.d(TAG, "showTaskDetails");

        this.task = task;
        if (task == null || listener == null) {
            return;
        }

        ProgressHud.show(getActivity());

        controller = listener.getController();

        // The previous model is closed and cleared first, so the check below opens a fresh model
        // for the new item.
        releaseTodoModel();

        if (model == null && this.task != null) {
            model = controller.openTodoView(this.task, this);
        }

        if (model != null) {
            ProgressHud.dismissAndRestoreOrientation();
            bindTask(model);
        }
    }

    /**
     * Closes and reopens the model for the stored item, then rebinds. It relies on showTaskDetails
     * having set the controller, because openTodoView is called on it; bindTask ignores a null
     * model.
     */
    public void reloadTask() {
        ProgressHud.dismissAndRestoreOrientation();
        releaseTodoModel();
        if (model == null && this.task != null) {
            model = controller.openTodoView(this.task, this);
        }

        bindTask(model);
    }

    /**
     * Copies the model's state into the views: title and strike-through, the edit field, a new
     * attachment adapter, the activity summary, the created-by line, due date, reminder, note,
     * assignee and both checkboxes. The assignee and checkbox views are not null-checked, so this
     * must only run after onViewCreated.
     */
    private void bindTask(ResourceItem task) {
        if (task == null) {
            return;
        }
        String title = task.getName();
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            // The completed flag drives the completed checkbox and the strike-through, so
            // completed tasks appear struck out.
            if (task.isCompleted()) {
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        if (titleEdit != null) {
            // An empty title puts Unknown in the edit field, while the label keeps its previous
            // text.
            if (TextUtils.isEmpty(title)) {
                titleEdit.setText(R.string.Unknown);
            } else {
                titleEdit.setText(title);
            }
        }
        adapter = new TaskAttachmentAdapter(this);
        if (detailsList != null) {
            detailsList.setAdapter(adapter);
        }

        refreshActivitySummary();

        bindCreatedBy(task);
        bindDueDate(task);
        bindReminder(task.findPageEntry());
        bindNote(task);

        // The parent folder profile fills the assignee row. When there is none, the row reads
        // Assign to and the avatar is hidden.
        BoardUserProfile owner = task.getParentFolder();
        if (owner != null) {
            String useravistar = owner.getAvatarUri() != null ? owner.getAvatarUri().getPath() : null;
            assigneeAvatar.setAvatarPicture(useravistar, ContactItem.getIndexKey(owner));
            assigneeView.setText(owner.getFullName());
            assigneeAvatar.setVisibility(View.VISIBLE);
        } else {
            assigneeView.setText(R.string.Assign_to);
            assigneeAvatar.setAvatarPictureResource(0);
            assigneeAvatar.setVisibility(View.GONE);
        }
        assigneeView.setEnabled(!model.isCompleted());

        completedCheckBox.setChecked(task.isCompleted());
        Log.d(TAG, "task.isCompleted()=" + task.isCompleted());

        // isFolder drives the favorite checkbox, and completed items cannot change it.
        favoriteCheckBox.setChecked(task.isFolder());
        favoriteCheckBox.setEnabled(!task.isCompleted());

        adapter.addItems(model.getItems());
    }

    /**
     * The note text comes from getPathName; a null value leaves the row empty.
     */
    public void bindNote(ResourceItem task) {
        if (task != null) {
            String text = task.getPathName();
            if (noteView != null) {
                noteView.setText(text);
            }
        }
    }

    /**
     * Builds the line from the Created by string, the display name from getFolder and the modified
     * time. Without a creator the previous text stays; descriptionView must already exist.
     */
    private void bindCreatedBy(ResourceItem task) {
        String timeStr = UiUtils.formatDateTime(ApplicationDelegate.getContext(), task.getModifiedTime(), false);
        if (task.getFolder() != null) {
            String text = ApplicationDelegate.getFormattedString(
                    R.string.Created_by,
                    BinderHelper.getMemberDisplayName(task.getFolder())) + " " + timeStr;
            descriptionView.setText(text);
        }
        // force a repaint
        descriptionView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.VISIBLE);
    }

    private void bindDueDate(ResourceItem task) {
        if (dueDateView != null) {
            // A size of 0 means no due date and shows the Set due date prompt instead.
            if (task.getSize() != 0L) {
                String dateDueString = formatDueDate(task.getSize());
                dueDateView.setText(dateDueString);
            } else {
                dueDateView.setText(R.string.Set_due_date);
            }
            // force a repaint
            dueDateView.setVisibility(View.GONE);
            dueDateView.setVisibility(View.VISIBLE);
            // Completed items cannot change their due date.
            dueDateView.setEnabled(!task.isCompleted());
        }
    }

    /**
     * A null page entry counts as no reminder. The enabled state reads the model, not the entry,
     * so the model must be open when page callbacks call this.
     */
    private void bindReminder(PageRef pageRef) {
        if (reminderView != null) {
            long remindTime = 0L;
            if (pageRef != null) {
                remindTime = pageRef.getRemindTime();
            }
            if (remindTime != 0L) {
                reminderView.setText(BinderHelper.getRelativeDateTime(remindTime));
            } else {
                reminderView.setText(R.string.Remind_me);
            }
            // force a repaint
            reminderView.setVisibility(View.GONE);
            reminderView.setVisibility(View.VISIBLE);
            reminderView.setEnabled(!model.isCompleted());
        }
    }

    /**
     * Closes the model through the controller and clears it. With no controller the model is kept,
     * so showTaskDetails and reloadTask then skip opening a new one.
     */
    private void releaseTodoModel() {
        Log.d(TAG, "releaseTodoModel(), begin");
        if (model != null && controller != null) {
            controller.closeTodoView(model);
            model = null;
            Log.d(TAG, "releaseTodoModel(), end");
        }
    }

    /**
     * Starts page multi-select for the item's resource id and names this class in the page view
     * key; missing or completed items do nothing.
     */
    @Override
    public void onAddClicked(View v) {
        if (task == null || task.isCompleted()) {
            return;
        }

        final Bundle args = new Bundle();
        args.putString("boardID", task.getResourceId());
        args.putString("@pageview_activity@", TaskDetailsFragment.class.getName());
        args.putBoolean("abspagesframgent_no_back", true); // no back button if we start page pick for task

        ActivityUtils.startStackActivityWithFragmentName(getActivity(),
                MXStackActivity.class,
                PageMultiSelectFragment.class.getName(),
                args);
    }

    @Override
    public BoardBase2 getPageSource() {
        return controller;
    }

    @Override
    public boolean isReadOnly() {
        return isModelReadOnly();
    }

    /**
     * Opens the page viewer on the controller's board at the tapped attachment, so the controller
     * must be set.
     */
    @Override
    public void onFileClicked(PageAssets pItem) {
        Log.d(TAG, "onItemClicked page=" + pItem.getPageName());
        BasePageViewActivity.startPageView(getActivity(), controller.getBoardItem(), pItem);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int itemPosition) {
        postCopyOrMoveEvent(itemPosition);
    }

    /**
     * Leaves title editing. It acts only while the label is hidden, which means the edit field is
     * showing: it hides the field, saves its text and shows the label again. Many actions call it
     * first so that an edit is not left open.
     */
    public void showTitleView() {
        if (adapter != null) adapter.notifyDataSetChanged();

        if (titleView != null && titleView.getVisibility() == View.GONE) {
            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);
                saveTitle(titleEdit);
            }
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the label for the edit field, places the cursor after the last character and shows the
     * keyboard; read-only models stay in label mode.
     */
    public void editTitle() {
        if (isModelReadOnly()) {
            return;
        }

        if (adapter != null) adapter.notifyDataSetChanged();

        if (titleView != null) titleView.setVisibility(View.GONE);
        if (titleEdit != null) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            titleEdit.setSelection(titleEdit.getText().length());
            ActivityUtils.showKeyboard(getActivity().getBaseContext(), titleEdit);
        }
    }

    /**
     * Package-private so that ContextMenuListener can leave out Delete; a missing model counts as
     * read-only just as a completed one does.
     */
    final boolean isModelReadOnly() {
        return model == null || model.isCompleted();
    }

    /**
     * Marks the stored item, not the model, through the controller; without a controller the click
     * only toggles the checkbox.
     */
    public void setCompleted(boolean complete) {
        if (controller != null) {
            controller.setTodoCompleted(task, complete);
        }
    }

    public void onFavoriteChanged(boolean favorited) {
        showTitleView();
    }

    /**
     * Formats an abbreviated date with the weekday; FORMAT_NO_MIDNIGHT leaves out the midnight
     * time that onDatePicked stores.
     */
    private String formatDueDate(long dateTime) {
        return DateUtils.formatDateTime(getActivity(), dateTime,
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_WEEKDAY).toString();
    }

    /**
     * The Done action saves the title; returning false lets the editor's default handling still
     * run.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (ActivityUtils.isDoneAction(actionId, event)) {
            saveTitle(titleEdit);
        }
        return false;
    }

    /**
     * Writes the field's text through indexOfName only when it differs from the model's name, then
     * returns to label mode and hides the keyboard. An unchanged title writes nothing and leaves
     * the views as they are. An open model is required.
     */
    private void saveTitle(EditText editText) {
        if (titleEdit != null) {
            String title = titleEdit.getText().toString();
            if (!TextUtils.equals(model.getName(), title)) {
                model.indexOfName(title);
                titleEdit.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                ActivityUtils.hideKeyboard(titleEdit.getContext(), titleEdit);
            }
        }
    }

    /**
     * Model update callback: rebinds all views unless the fragment is detached.
     */
    @Override
    public void onEmpty() {
        Log.d(TAG, "todoUpdated ");

        if (!isDetached()) {
            bindTask(model);
        }
    }

    /**
     * Model removal callback, forwarded to the host as onTodoDeleted.
     */
    @Override
    public void onIdle() {
        Log.d("MXTaskDetailsFragment", "todoDeleted");
        if (listener != null) {
            listener.onTodoDeleted();
        }
    }

    /**
     * Attachment open and close changes go straight to the current adapter, without a full rebind.
     */
    @Override
    public void onOpened(PageIdHolder pageId) {
        if (adapter != null) {
            adapter.addItem(pageId);
        }
    }

    @Override
    public void onClosed(PageIdHolder pageId) {
        if (adapter != null) {
            adapter.removeItem(pageId);
        }
    }

    @Override
    public void onLoading(PageIdHolder pageId) {
    }

    @Override
    public void onProgress(PageIdHolder pageId, float progress) {
    }

    @Override
    public void onError(PageIdHolder pageId) {
    }

    /**
     * Each item change rebinds everything and then posts a DeleteMessage with code 1 for added, 2
     * for removed or 3 for changed.
     */
    @Override
    public void onItemAdded(PageItem pageItem) {
        bindTask(model);
        DeleteMessage event = new DeleteMessage(1);
        SharedInstances.getSharedInstance().post(event);
    }

    @Override
    public void onItemRemoved(PageItem pageItem) {
        bindTask(model);
        DeleteMessage event = new DeleteMessage(2);
        SharedInstances.getSharedInstance().post(event);
    }

    @Override
    public void onItemChanged(PageItem pageItem) {
        bindTask(model);
        DeleteMessage event = new DeleteMessage(3);
        SharedInstances.getSharedInstance().post(event);
    }

    /**
     * Page callbacks refresh only the reminder row, from the entry they report.
     */
    @Override
    public void onPageAdded(PageRef pageRef) {
        bindReminder(pageRef);
    }

    @Override
    public void onPageRemoved(PageRef pageRef) {
        bindReminder(pageRef);
    }

    @Override
    public void onPageChanged(PageRef pageRef) {
        // Shows the changed page's reminder time.
        bindReminder(pageRef);
    }

    /**
     * A saved page only redraws the attachment rows.
     */
    @Override
    public void onSaved(PageIdHolder pageId) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSlideAdded(FeedItem slideId) {

    }

    @Override
    public void onSlideRemoved(FeedItem slideId) {

    }

    @Override
    public void onSlideChanged(FeedItem slideId) {

    }

    /**
     * Posts event 219 on the shared bus with the stored item as the extra and a copy_to flag.
     * Position 0 gives true for Copy; any other value gives false, for Move.
     */
    void postCopyOrMoveEvent(int itemPosition) {
        Event ev = new Event(219);
        ev.setExtra(task);
        Bundle bd = new Bundle();
        bd.putBoolean("copy_to", itemPosition == 0);
        ev.setBundle(bd);
        SharedInstances.getSharedInstance().post(ev);
    }
}
