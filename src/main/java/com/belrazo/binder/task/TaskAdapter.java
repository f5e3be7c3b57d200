/*
 * Turns a board's task items into list rows: pending tasks, then one header row before the first
 * completed task, then completed tasks when that header is expanded. notifyDataSetChanged re-sorts
 * with TaskComparator, rebuilds visibleTasks from filteredItems and recomputes the header
 * position, so the sort must leave completed tasks last for the header and counts to be right.
 * List positions are turned into task indexes by skipping header positions, and bindView tags each
 * row's checkboxes with that index for the check and star listeners. Drag support limits moves to
 * the pending rows and rewrites the allItems order under the custom sort mode.
 */
package com.belrazo.binder.task;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.FilterableDynamicArrayAdapter;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class TaskAdapter extends FilterableDynamicArrayAdapter<ResourceItem> {
    private final LayoutInflater inflater;
    /**
     * When false, completed tasks stay out of visibleTasks and only their header row is shown;
     * TaskSectionClickListener flips it.
     */
    boolean showCompleted = false;
    /**
     * When false, visibleTasks and the header map stay empty, so getCount returns zero.
     */
    private boolean showList;
    private int viewMode;
    /**
     * Tasks actually rendered, in list order without header rows; rebuilt from filteredItems on
     * every notifyDataSetChanged.
     */
    final List<ResourceItem> visibleTasks;
    private int pendingCount;
    private int completedCount;
    // Section header labels keyed by their list position
    private TreeMap<Integer, Pair<String, String>> labelsByPosition;
    private boolean loaded;
    private boolean expanded;
    private final Context context;
    /**
     * Set by applyFilter whenever the query is non-empty; while true, no row is draggable.
     */
    private boolean isFiltering = false;
    private boolean dragEnabled = false;
    /**
     * Task of the row most recently bound by bindView.
     */
    private ResourceItem currentTask = null;
    /**
     * Read by TaskComparator on every comparison; CUSTOMIZE orders tasks by their position in
     * allItems.
     */
    TaskListFragment.SortMode sortMode = TaskListFragment.SortMode.CUSTOMIZE;
    private final View.OnClickListener labelClickListener = new TaskSectionClickListener(this);
    private final View.OnClickListener checkClickListener = new TaskCheckClickListener(this);
    private final View.OnClickListener starClickListener = new TaskStarClickListener(this);
    /**
     * Scratch values that TaskComparator overwrites on every comparison instead of allocating new
     * Time objects.
     */
    final Time firstTime = new Time();
    final Time secondTime = new Time();
    /**
     * TaskComparator holds this adapter and reads sortMode, allItems, firstTime and secondTime
     * from it.
     */
    private Comparator<ResourceItem> comparator = new TaskComparator(this);
    final TaskActionCallback actionCallback;
    final TaskCheckListener taskCheckListener;
    final TaskSortListener taskSortListener;

    public interface TaskActionCallback {
        /**
         * Receives the list position to scroll to after the completed section is expanded.
         */
        void scrollToPosition(int i);
    }

    public interface TaskCheckListener {
        /**
         * Receives the task whose completion checkbox was clicked and the checkbox's new checked
         * state.
         */
        void onTaskChecked(ResourceItem resourceItem, boolean checked);
    }

    public interface TaskSortListener {
        /**
         * Receives the task whose star checkbox was clicked; bindView shows the starred state from
         * isFolder.
         */
        void onTaskStarred(ResourceItem resourceItem, boolean starred);
    }

    /**
     * Caches a task row's child views; newView creates one for each inflated row and stores it as
     * the view's tag so bindView can reuse it.
     */
    static class TaskItemHolder {
        public ImageView attachmentIcon;
        public MXAvatarImageView assignAvatar;
        public CheckBox checkBox;
        public ImageView commentIcon;
        public ImageView dragHandle;
        public RelativeLayout mainLayout;
        public CheckBox starCheckBox;
        public TextView subtitleView;
        public TextView titleView;

        /**
         * The click listeners are attached once here; which task they act on is decided by the
         * Integer tag bindView puts on each checkbox.
         */
        public TaskItemHolder(View view, View.OnClickListener checkListener, View.OnClickListener starListener) {
            this.checkBox = (CheckBox) view.findViewById(R.id.task_checkbox);
            this.starCheckBox = (CheckBox) view.findViewById(R.id.task_starred_checkbox);
            this.titleView = (TextView) view.findViewById(R.id.task_title_textview);
            this.subtitleView = (TextView) view.findViewById(R.id.task_subtitle_textview);
            this.attachmentIcon = (ImageView) view.findViewById(R.id.task_attachment_imageview);
            this.commentIcon = (ImageView) view.findViewById(R.id.task_comment_imageview);
            this.assignAvatar = (MXAvatarImageView) view.findViewById(R.id.task_assign_placeholder);
            this.checkBox.setOnClickListener(checkListener);
            this.starCheckBox.setOnClickListener(starListener);
            this.dragHandle = (ImageView) view.findViewById(R.id.drag_move_imageview);
            this.mainLayout = (RelativeLayout) view.findViewById(R.id.main_relative_layout);
        }
    }

    /**
     * Caches a header row's views; the indicator shows whether completed tasks are expanded.
     */
    static class TaskLabelHolder {
        public TextView label;
        public View section;
        public CheckBox indicator = null;

        public TaskLabelHolder(View view) {
            this.section = view.findViewById(R.id.task_label_section);
            this.label = (TextView) view.findViewById(R.id.task_label);
            this.indicator = (CheckBox) view.findViewById(R.id.task_label_indicator);
        }
    }

    /**
     * A null context falls back to the application context. Both rebuild methods run here so
     * getCount is consistent before the first notifyDataSetChanged.
     */
    public TaskAdapter(Context c, boolean showList, int viewMode, TaskCheckListener taskCheckListener, TaskSortListener taskSortListener, TaskActionCallback actionCallback) {
        super(c == null ? ApplicationDelegate.getContext() : c);
        this.context = c == null ? ApplicationDelegate.getContext() : c;
        this.expanded = false;
        this.loaded = false;
        // Uses the same context as the one passed to super, including its fallback.
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        this.visibleTasks = new ArrayList<>();
        this.showList = showList;
        this.viewMode = viewMode;
        this.taskCheckListener = taskCheckListener;
        this.taskSortListener = taskSortListener;
        this.actionCallback = actionCallback;
        this.completedCount = 0;
        this.pendingCount = 0;
        this.labelsByPosition = new TreeMap<>();
        rebuildVisibleTasks();
        rebuildCompletedLabel();
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting comes first because visibleTasks and the header position are both derived from
        // the sorted filteredItems; the parent notification runs last so views see the new counts.
        sortItems();
        rebuildVisibleTasks();
        rebuildCompletedLabel();
        super.notifyDataSetChanged();
    }

    /**
     * Copies filteredItems in order, dropping null and completed tasks unless showCompleted is
     * set; with showList false the list stays empty.
     */
    public void rebuildVisibleTasks() {
        this.visibleTasks.clear();
        if (this.showList) {
            if (this.showCompleted) {
                this.visibleTasks.addAll(this.filteredItems);
                return;
            }
            for (ResourceItem task : this.filteredItems) {
                if (task != null && !task.isCompleted()) {
                    this.visibleTasks.add(task);
                }
            }
        }
    }

    /**
     * Scans filteredItems for the first completed task and records one header at that index,
     * titled with the plural completed count. The count is the total minus that index, which
     * relies on every later item being completed, as TaskComparator's ordering gives. Example:
     * five items with the first completed at index 3 give completedCount 2 and a header at
     * position 3, right after the three pending rows whether or not completed rows follow. With no
     * completed task, the map stays empty and the count stays zero.
     */
    public void rebuildCompletedLabel() {
        this.labelsByPosition.clear();
        this.completedCount = 0;
        int total = this.showList ? this.filteredItems.size() : 0;
        for (int i = 0; i < total; i++) {
            if (this.filteredItems.get(i).isCompleted()) {
                this.completedCount = total - i;
                String completedLabel = this.context.getResources().getQuantityString(R.plurals.label_completed_tasks_heading, this.completedCount, this.completedCount);
                this.labelsByPosition.put(Integer.valueOf(i), new Pair<>(completedLabel, completedLabel));
                return;
            }
        }
    }

    public int getCompletedCount() {
        return this.completedCount;
    }

    /**
     * Case-insensitive substring match on the task name; a task with an empty or null name never
     * matches.
     */
    public boolean matches(ResourceItem task, String query) {
        String taskName = task.getName();
        return !TextUtils.isEmpty(taskName) && taskName.toLowerCase().contains(query.toLowerCase());
    }

    @Override
    protected Comparator<? super ResourceItem> getComparator() {
        return this.comparator;
    }

    @Override
    public int getCount() {
        // One row per visible task plus one row per header.
        return this.visibleTasks.size() + this.labelsByPosition.size();
    }

    @Override
    public ResourceItem getItem(int position) {
        return getTaskAt(position);
    }

    public ResourceItem getTaskAt(int position) {
        // Header positions yield null, so callers must handle null for header rows.
        return !this.labelsByPosition.containsKey(Integer.valueOf(position)) ? this.visibleTasks.get(toTaskIndex(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getItemViewType(int position) {
        // 2 marks a header row and 0 a task row; newView and bindView switch on these values.
        return this.labelsByPosition.containsKey(Integer.valueOf(position)) ? 2 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    // Maps a list position to an index in visibleTasks by skipping header rows
    public int toTaskIndex(int listPosition) {
        // Subtracts the number of headers at or before listPosition. Example: with a header at
        // position 3, position 5 maps to task index 4 and position 2 stays 2.
        int index = 0;
        if (this.labelsByPosition.size() > 0) {
            Iterator<Integer> iterator = this.labelsByPosition.keySet().iterator();
            while (iterator.hasNext()) {
                Integer position = iterator.next();
                if (position.intValue() <= listPosition) {
                    index++;
                }
            }
        }
        return listPosition - index;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The row type is recomputed from the position; a view whose tag holder does not match
        // that type is left unbound.
        switch (getItemViewType(position)) {
            case 0:
                TaskItemHolder holder = view.getTag() instanceof TaskItemHolder ? (TaskItemHolder) view.getTag() : null;
                if (holder != null) {
                    this.currentTask = getTaskAt(position);
                    if (this.currentTask != null) {
                        int taskIndex = toTaskIndex(position);
                        // The index into visibleTasks, not the list position, is what the check
                        // and star listeners read back.
                        holder.checkBox.setTag(Integer.valueOf(taskIndex));
                        holder.starCheckBox.setTag(Integer.valueOf(taskIndex));
                        boolean isChecked = this.currentTask.isCompleted();
                        holder.checkBox.setChecked(isChecked);
                        // A completed task's star cannot be toggled; the checkbox is disabled but
                        // still shows the isFolder state.
                        holder.starCheckBox.setClickable(!isChecked);
                        holder.starCheckBox.setEnabled(!isChecked);
                        holder.starCheckBox.setChecked(this.currentTask.isFolder());
                        String title = this.currentTask.getName();
                        // An empty or null name falls back to the Unknown string.
                        if (TextUtils.isEmpty(title)) {
                            holder.titleView.setText(R.string.Unknown);
                        } else {
                            holder.titleView.setText(title);
                        }
                        // Completed tasks get the disabled text color.
                        if (isChecked) {
                            holder.titleView.setTextColor(ApplicationDelegate.getColor(R.color.textview_text_disabled));
                        } else {
                            holder.titleView.setTextColor(ApplicationDelegate.getColor(R.color.text_tasklist_title));
                        }
                        if (this.currentTask.getSize() == 0) {
                            holder.subtitleView.setVisibility(View.GONE);
                        } else {
                            holder.subtitleView.setVisibility(View.VISIBLE);
                        }
                        if (this.currentTask.hasLocalChildren()) {
                            holder.attachmentIcon.setVisibility(View.GONE);
                        } else {
                            holder.attachmentIcon.setVisibility(View.VISIBLE);
                        }
                        // The comment icon shows only when countActive is positive, and is dimmed
                        // for completed tasks.
                        if (this.currentTask.countActive() <= 0) {
                            holder.commentIcon.setVisibility(View.GONE);
                        } else {
                            holder.commentIcon.setVisibility(View.VISIBLE);
                            holder.commentIcon.setEnabled(!isChecked);
                        }
                        // The getSize value is treated as a due date in milliseconds: zero hides
                        // the subtitle, otherwise it shows a relative time colored by
                        // colorForDueDate.
                        long dueDate = this.currentTask.getSize();
                        if (dueDate == 0) {
                            holder.subtitleView.setVisibility(View.GONE);
                        } else {
                            String relTime = BinderHelper.getRelativeTimeString(dueDate);
                            holder.subtitleView.setText(relTime);
                            int dueDateColor = colorForDueDate(dueDate);
                            holder.subtitleView.setTextColor(dueDateColor);
                        }
                        if (this.currentTask.hasLocalChildren()) {
                            holder.attachmentIcon.setVisibility(View.VISIBLE);
                            holder.attachmentIcon.setEnabled(!isChecked);
                        } else {
                            holder.attachmentIcon.setVisibility(View.GONE);
                        }
                        // The getParentFolder profile is the assignee shown as an avatar; the
                        // avatar gets the path of its avatar URI, or null when there is none, plus
                        // the profile's index key.
                        BoardUserProfile assignedTo = this.currentTask.getParentFolder();
                        if (assignedTo != null) {
                            holder.assignAvatar.setVisibility(View.VISIBLE);
                            URI avatarUri = assignedTo.getAvatarUri();
                            String assigneeAvatarUri = avatarUri != null ? avatarUri.getPath() : null;
                            holder.assignAvatar.setAvatar(assigneeAvatarUri, ContactItem.getIndexKey(assignedTo));
                        } else {
                            holder.assignAvatar.setVisibility(View.GONE);
                        }
                        // Clearing the strike-through flag keeps the other flags.
                        if (isChecked) {
                            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        // Disabling the whole row marks a completed task visually.
                        view.setEnabled(!isChecked);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
            case 2:
                TaskLabelHolder holder2 = view.getTag() instanceof TaskLabelHolder ? (TaskLabelHolder) view.getTag() : null;
                // Nothing is bound when the position has no header entry or the view holds no
                // TaskLabelHolder.
                if (this.labelsByPosition.get(Integer.valueOf(position)) != null && holder2 != null) {
                    holder2.label.setText(this.labelsByPosition.get(Integer.valueOf(position)).first);
                    // The header toggles completed tasks only in list mode; its indicator mirrors
                    // the current showCompleted value.
                    if (this.showList) {
                        holder2.section.setOnClickListener(this.labelClickListener);
                        holder2.indicator.setChecked(this.showCompleted);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View retView = null;
        // Inflates by the position's type; the viewType argument is not consulted, and any type
        // other than 0 or 2 returns null.
        switch (getItemViewType(position)) {
            case 0:
                // Task rows are inflated without a parent and registered with ViewRecycler; header
                // rows below use the parent with attachToRoot false.
                retView = this.inflater.inflate(R.layout.task_listitem, (ViewGroup) null);
                retView.setTag(new TaskItemHolder(retView, this.checkClickListener, this.starClickListener));
                ViewRecycler.trackView(this, retView);
                break;
            case 2:
                retView = this.inflater.inflate(R.layout.task_label_listitem, parent, false);
                retView.setTag(new TaskLabelHolder(retView));
                break;
        }
        return retView;
    }

    /**
     * Overdue means earlier than now and not today, shown red; anything due today or later is
     * blue. Example: a due time earlier today is blue, while the same time yesterday is red.
     */
    private int colorForDueDate(long dueDate) {
        boolean isToday = DateUtils.isToday(dueDate);
        boolean isOverdue = !isToday && dueDate < System.currentTimeMillis();
        if (isOverdue) {
            return this.context.getResources().getColor(R.color.text_overdue_red);
        }
        return this.context.getResources().getColor(R.color.text_taskdetails_blue_text);
    }

    /**
     * Stores the mode and re-sorts at once; applySortMode only stores it and leaves sorting to the
     * next notifyDataSetChanged.
     */
    public void setSortMode(TaskListFragment.SortMode sMode) {
        applySortMode(sMode);
        notifyDataSetChanged();
    }

    public void applySortMode(TaskListFragment.SortMode sMode) {
        this.sortMode = sMode;
    }

    /**
     * Exclusive upper bound on list positions that may give or take a dragged task, covering only
     * the pending rows. Example: three pending and two completed tasks give 6 rows when expanded
     * (6 - 2 - 1 = 3) and 4 rows when collapsed (4 - 1 = 3); with no completed tasks, every row
     * counts.
     */
    public int getDropLimit() {
        return getCompletedCount() == 0 ? getCount() : this.showCompleted ? (getCount() - getCompletedCount()) - 1 : getCount() - 1;
    }

    @Override
    public void applyFilter(String query) {
        // The filter state is set before the parent filters, so isDraggable already reflects the
        // new query.
        if (TextUtils.isEmpty(query)) {
            this.isFiltering = false;
        } else {
            this.isFiltering = true;
        }
        super.applyFilter(query);
    }

    /**
     * Returns the adapter's own filteredItems list, so changes made by a caller affect the
     * adapter.
     */
    public List<ResourceItem> getTasks() {
        return this.filteredItems;
    }

    public ResourceItem getTaskForDrag(int position) {
        ResourceItem item = null;
        // The position must lie below the drop limit, but it indexes allItems directly, not
        // visibleTasks.
        if (this.allItems != null && -1 < position && position < getDropLimit()) {
            item = this.allItems.get(position);
        }
        return item;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /**
     * Any move call switches the sort to CUSTOMIZE, even when the bounds check fails. The item is
     * taken out of allItems and reinserted at newPosition, and the refresh re-sorts by allItems
     * order. Example: moving 0 to 2 in A, B, C gives B, C, A.
     */
    public void moveItem(int oldPosition, int newPosition) {
        this.sortMode = TaskListFragment.SortMode.CUSTOMIZE;
        if (this.allItems.size() > 0 && oldPosition >= 0 && oldPosition < getDropLimit() && newPosition >= 0 && newPosition < getDropLimit()) {
            ResourceItem item = this.allItems.get(oldPosition);
            this.allItems.remove(item);
            this.allItems.add(newPosition, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Header rows, completed tasks, disabled dragging and an active filter each make a row not
     * draggable.
     */
    public boolean isDraggable(int position) {
        ResourceItem task = getTaskAt(position);
        return (task == null || !this.dragEnabled || task.isCompleted() || this.isFiltering) ? false : true;
    }
}
