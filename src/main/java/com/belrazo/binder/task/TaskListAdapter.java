/*
 * Feeds the task list. It is a filterable list adapter that starts with the assigned-to-me
 * placeholder row, followed by boards sorted by ItemComparator. Each row gets one of three layouts
 * from getItemViewType. newView inflates that layout and caches its child views in a ViewHolder
 * tag, and bindView fills the cached views for the same type. Placeholder counts come from a
 * CountsProvider given at construction, and filtering matches board names case-insensitively.
 */
package com.belrazo.binder.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.adapter.FilterableDynamicArrayAdapter;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.widget.MXAvatarImageView;
import com.belrazo.binder.widget.RoundedImageView;

import java.net.URI;
import java.util.Comparator;
import java.util.List;

public class TaskListAdapter extends FilterableDynamicArrayAdapter<BoardItem>
{
    /**
     * Placeholder rows are recognized by reference identity in the comparator, in view typing and
     * in binding, never by their content.
     */
    public static final BoardItem ASSIGNED_TO_ME = new BoardItem(null);
    public static final BoardItem ACTIVITIES = new BoardItem(null);

    /**
     * May be null, in which case each placeholder row shows "0".
     */
    private CountsProvider countsProvider = null;

    /**
     * Supplies the numbers shown as subtitles on the placeholder rows; it is asked on every bind,
     * so a count is as current as the last refresh of the list.
     */
    public static interface CountsProvider
    {
        public int getAssignedCount();

        public int getActivityCount();
    }

    private Comparator<BoardItem> comparator = new ItemComparator(this); 

    public TaskListAdapter(Context context, CountsProvider countsProvider)
    {
        super(context);
        // Added before any board, so the placeholder is present even with no boards; sorting keeps
        // it first.
        super.add(ASSIGNED_TO_ME);
        this.countsProvider = countsProvider;
    }

    @Override
	public void sortItems()
    {
        super.sortItems();
    }

    @Override
    protected Comparator<? super BoardItem> getComparator()
    {
        return this.comparator;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must agree with the types 0, 1 and 2 handled by getItemViewType, newView and bindView.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 covers the placeholders, non-template boards and template boards whose member
        // list is null. For example, a template with 3 members gets type 2, and one with an empty
        // list gets type 1.
        int type = 0;

        BoardItem item = super.getItem(position);
        if (item != null && item != ASSIGNED_TO_ME && item != ACTIVITIES)
        {
            if (item.isTemplate())
            {
                // more than two members use the group layout, otherwise a single avatar
                List<BoardUserProfile> members = item.getMembers();
                if (members != null && members.size() > 2)
                {
                    type = 2;
                }
                else if (members != null)
                {
                    type = 1;
                }
            }
        }

        return type;
    }

    public static class ViewHolder
    {
        public TextView titleView;

        public MXAvatarImageView avatarView;

        public MXAvatarImageView[] groupAvatars;

        public RoundedImageView roundAvatar;
        public ImageView indicator;
        public TextView subtitleView;
    }

    @Override
    protected void bindView(View view, Context context, int position)
    {
        BoardItem item = super.getItem(position);
        if (item != null)
        {
            // newView built this holder for the same view type, so only the fields that type
            // filled are used below.
            ViewHolder holder = (ViewHolder) view.getTag();

            switch (getItemViewType(position))
            {
                case 0:
                {
                    if (item == ASSIGNED_TO_ME)
                    {
                        holder.titleView.setText(R.string.Assigned_to_me);
                        holder.roundAvatar.setImageResource(R.drawable.todo_assign_to_me);
                        // The count becomes text by concatenation, so 5 pending tasks shows "5".
                        if(countsProvider!=null)
                            holder.subtitleView.setText(""+countsProvider.getAssignedCount());
                        else
                            holder.subtitleView.setText("0");
                        holder.roundAvatar.setBorderWidth(0);
                        // Type-0 views are recycled between the placeholder and real boards, so
                        // the indicator is hidden here and shown again for boards.
                        holder.indicator.setVisibility(View.GONE);
                    }
                    else if (item == ACTIVITIES)
                    {
                        holder.titleView.setText(R.string.Activities);
                        holder.roundAvatar.setImageResource(R.drawable.todo_activities);
                        
                        if(countsProvider!=null)
                            holder.subtitleView.setText(""+countsProvider.getActivityCount());
                        else
                            holder.subtitleView.setText("0");
                        holder.roundAvatar.setBorderWidth(0);
                    }
                    else
                    {
                        holder.titleView.setText(BinderHelper.getBoardTitle(item));
                        holder.roundAvatar.setBorderWidth(1);
                        // The subtitle of a board row shows its id.
                        holder.subtitleView.setText(String.valueOf(item.getId()));
                        String avatarUrl = item.getAvatarUrl();
                        // The archived flag is passed to the image loader along with the avatar
                        // URL.
                        ImageLoader.displayImage(holder.roundAvatar, avatarUrl, item.isArchived());
                        holder.indicator.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 1:
                {
                    bindSingleAvatar(holder, item.getMembers());
                    holder.titleView.setText(BinderHelper.getBoardTitle(item));
                    holder.subtitleView.setText(String.valueOf(item.getId()));
                    break;
                }
                case 2:
                {
                    bindGroupAvatars(holder, item.getMembers());
                    holder.titleView.setText(BinderHelper.getBoardTitle(item));
                    holder.subtitleView.setText(String.valueOf(item.getId()));
                    break;
                }
            }
        }
    }

    /**
     * Shows the first member who is not the current user, skipping nulls, and uses the path of the
     * large profile URI. If no member qualifies, for example when the list holds only the current
     * user, the default avatar is set.
     */
    private void bindSingleAvatar(ViewHolder holder, List<BoardUserProfile> members)
    {
        boolean avatarSet = false;
        holder.avatarView.setVisibility(View.VISIBLE);

        if (members != null)
        {
            for (BoardUserProfile member : members)
            {
                if (member == null || member.isCurrentUser())
                {
                    continue;
                }

                URI uri = member.getUserProfileLargeUri();
                String avatarPath = uri != null ? uri.getPath() : null;
                holder.avatarView.setAvatar(avatarPath, ContactItem.getIndexKey(member));
                holder.avatarView.setOnline(member.isOnline());
                avatarSet = true;
                break;
            }
        }

        if (!avatarSet)
        {
            holder.avatarView.setAvatarPictureResource(R.drawable.user_default_avatar);
        }
    }

    /**
     * Fills up to four avatar slots. It first hides all of them, then shows the members who are
     * not the current user in list order. Afterwards it adds blank slots up to the member count
     * minus one, capped at four. For example, members [null, me, A, B] put A and B in slots 0 and
     * 1, and then min(4, 3) = 3 adds a blank in slot 2.
     */
    public void bindGroupAvatars(ViewHolder holder, List<BoardUserProfile> members)
    {
        // Only type-2 holders carry the slot array.
        if (holder.groupAvatars == null)
        {
            return;
        }

        for (int i = 0; i < holder.groupAvatars.length; i++)
        {
            holder.groupAvatars[i].setVisibility(View.GONE);
        }

        if (members != null)
        {
            int i = 0;
            for (BoardUserProfile member : members)
            {
                if (member == null)
                {
                    continue;
                }

                if (!member.isCurrentUser())
                {
                    URI uri = member.getAvatarUri();
                    String avatarPath = uri != null ? uri.getPath() : null;

                    holder.groupAvatars[i].setVisibility(View.VISIBLE);
                    holder.groupAvatars[i].setAvatar(avatarPath, ContactItem.getIndexKey(member));
                    holder.groupAvatars[i].setOnline(member.isOnline());
                    i++;
                }

                // Checked after each member, so the loop stops once i reaches 4, the array's
                // length.
                if (i > 3)
                {
                    break;
                }
            }

            for (; i < Math.min(4, members.size() - 1); i++)
            {
                holder.groupAvatars[i].setVisibility(View.VISIBLE);
                holder.groupAvatars[i].setAvatar(null, null);
                holder.groupAvatars[i].setOnline(false);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type)
    {
        View view = null;
        ViewHolder holder = new ViewHolder();

        // The layout is chosen from getItemViewType(position), not from the type argument.
        switch (getItemViewType(position))
        {
            case 0:
            {
                // With a null parent, the inflated root gets no layout params from the list.
                view = LayoutInflater.from(context).inflate(R.layout.main_tasks_list_item, null);
                holder.roundAvatar = (RoundedImageView)view.findViewById(R.id.image);
                holder.indicator = (ImageView)view.findViewById(R.id.iv_todo_indicator);
                break;
            }
            case 1:
            {
                view = LayoutInflater.from(context).inflate(R.layout.chat_tasks_list_item, null);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.image);
                break;
            }
            case 2:
            {
                view = LayoutInflater.from(context).inflate(R.layout.groupchat_tasks_list_item, null);
                holder.groupAvatars = new MXAvatarImageView[4];
                holder.groupAvatars[0]= (MXAvatarImageView) view.findViewById(R.id.iv_avatar0);
                holder.groupAvatars[1] = (MXAvatarImageView) view.findViewById(R.id.iv_avatar1);
                holder.groupAvatars[2] = (MXAvatarImageView) view.findViewById(R.id.iv_avatar2);
                holder.groupAvatars[3] = (MXAvatarImageView) view.findViewById(R.id.iv_avatar3);
                break;
            }
        }

        // Every type's holder reads these two views, so all three layouts must define the title
        // and subtitle ids.
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        view.setTag(holder);
        return view;
    }

    @Override
    public boolean matches(BoardItem item, String filter)
    {
        // Null or empty names never match. Otherwise this is a case-insensitive substring test, so
        // "pro" matches "Project X".
        String name = item.getName();
        return !TextUtils.isEmpty(name) && name.toLowerCase().contains(filter.toLowerCase());
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public void applyFilter(String filterString)
    {
        super.applyFilter(filterString);

        // After the base filtering, an empty filter refills the inherited filteredItems from
        // allItems, so clearing the search shows every item again.
        if (filterString != null && filterString.equals("") && filteredItems != null)
        {
            filteredItems.clear();
            filteredItems.addAll(this.allItems);
        }
    }

}
