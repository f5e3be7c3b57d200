package com.belrazo.binder.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class AssigneeListFragment extends BaseListFragment implements View.OnClickListener, ActionBarConfigurerProvider {

    /**
     * Row types used by the adapter; they must lie in 0..getViewTypeCount()-1 for ListView
     * recycling, which is why they are 0 and 1.
     */
    private static int VIEW_TYPE_NO_ONE = 0;
    private static int VIEW_TYPE_ITEM = 1;

    private ParticipantAdapter adapter;//adapter for list view

    /**
     * Static, so it is shared by every instance and outlives any one fragment until closeAndReturn
     * sets it back to null.
     */
    private static BoardBase2 todo;//parent todo details object

    /**
     * Must be called before the fragment's view is created, since onViewCreated reads the members
     * only once.
     */
    public static void setTodo(BoardBase2 board) {
        todo = board;
    }


    public AssigneeListFragment() {
        super();
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ParticipantAdapter();
        if (todo != null) {
            adapter.addParticipants(todo.getMembers());
        }
        getListView().setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public ActionBarConfigurer createConfigurer(boolean isMainContent) {
        return new AssignActionBarListener(this);
    }


    @Override
    public void onListItemClick(ListView listview, View view, int position, long id) {
        // The extra is shifted by one to undo the No one row: position 0 gives -1, and position 3
        // gives member index 2.
        Event event = new Event(189);
        // the first row is "No one"
        if (position == 0) {
            event.setExtra(Integer.valueOf(-1));
        } else {
            event.setExtra(Integer.valueOf(position - 1));
        }
        SharedInstances.getSharedInstance().post(event);
        closeAndReturn();
    }

    private void closeAndReturn() {
        //pop current fragment and return to the one that opened me
        ActivityUtils.finishStackActivity(getActivity());
        todo = null;
    }

    @Override
    public void onClick(View view) {
        // Only the view with id btn_right_text closes the screen; other clicks are ignored and
        // post no event.
        if (view.getId() == R.id.btn_right_text) {
            //close this screen
            closeAndReturn();
        }
    }

    /**
     * Row 0 is always No one and row n shows participants.get(n - 1), so two members give three
     * rows.
     */
    private class ParticipantAdapter extends BaseAdapter {
        private List<BoardUserProfile> participants = new ArrayList<>();

        public void addParticipants(List<BoardUserProfile> list) {
            participants.addAll(list);
        }

        @Override
        public int getCount() {
            // The extra row is the No one entry, so an empty member list still yields one row.
            return participants.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 has no profile behind it; every other position maps one back into the
            // list.
            if (participants == null || position == 0) {
                return null;
            }
            return participants.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so selection relies on the position, as onListItemClick
            // does.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_NO_ONE : VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParticipantViewHolder holder = null;

            // A recycled row is reused only when its tag is a holder; otherwise
            // row_participant_list is inflated and tagged. Both row types share this layout and
            // holder.
            if (convertView == null || !(convertView.getTag() instanceof ParticipantViewHolder)) {
                convertView = LayoutInflater.from(ApplicationDelegate.getContext())
                        .inflate(R.layout.row_participant_list, null);
                holder = new ParticipantViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ParticipantViewHolder) convertView.getTag();
            }

            // The type, not the position, picks the binding, so the same split as getItem applies.
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_ITEM) {
                BoardUserProfile participant = (BoardUserProfile) getItem(position);
                holder.bind(participant);
            } else {
                holder.bindNoOne();
            }

            return convertView;
        }
    }

    private class ParticipantViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;

        /**
         * Looks up the row's views once so getView can rebind without searching again.
         */
        public ParticipantViewHolder(View view) {
            avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            title = (TextView) view.findViewById(R.id.tv_title);
            subtitle = (TextView) view.findViewById(R.id.tv_subtitle);

            // The indicator is hidden in every row this holder is built for.
            view.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
        }

        public void bind(BoardUserProfile participant) {
            URI uri = participant.getUserProfileUri();
            // Only the path part of the profile URI is passed on; with no URI the avatar gets
            // null.
            String uriString = uri == null ? null : uri.getPath();
            avatar.setAvatar(uriString, ContactItem.getIndexKey(participant));
            title.setText(participant.getFullName());
            // Falls back to the email when the full name is null or empty; a member with an empty
            // name then shows the email as both title and subtitle.
            if (participant.getFullName() == null || participant.getFullName().isEmpty()) {
                title.setText(participant.getUserEmail());//no title name? set email id
            }
            subtitle.setText(participant.getUserEmail());
        }

        public void bindNoOne() {
            // The No one row gets a fixed image and label, and the subtitle is hidden.
            avatar.getAvatarView().setImageResource(R.drawable.todo_no_one);
            title.setText(R.string.No_one);
            subtitle.setVisibility(View.GONE);
        }
    }
}
