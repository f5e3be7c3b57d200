package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;
import com.talletia.moa.view.GestureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatAdapter extends BaseAdapter {
    Map<String, PublicUser> publicUsers;
    String keyword;
    List<Message> displayedMessages;
    Context context;
    List<Message> allMessages;
    ChatDatabaseHelper sessionManager;
    /**
     * One listener is shared by every row; the clicked row's data is read from the view's tag.
     */
    private View.OnClickListener clickListener = new MessageItemClickListener(this);

    public ChatAdapter(Context context) {
        this.context = context;
        this.displayedMessages = new ArrayList<Message>();
        this.allMessages = new ArrayList<Message>();
        sessionManager = ChatDatabaseHelper.getInstance(context);

        // Registered here for the adapter's lifetime; the owner must call unregister, or the
        // receiver outlives the screen.
        context.registerReceiver(receiver,
                new IntentFilter(ActionConstants.BroadcastActions.REFRESH_LIST));
    }

    public void setMessages(List<Message> messages) {
        // a search still running read the messages before these: its result would take their place
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        // save source data
        allMessages.clear();
        displayedMessages.clear();
        allMessages.addAll(messages);
        // Sorted before copying, so both the full list and the display list are newest first.
        sortByTime();

        displayedMessages.addAll(allMessages);

        notifyDataSetChanged();
    }

    /** The sessions in the order given (pinned first, as the database orders them), unsorted. */
    public void setData(List<Message> messages) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        allMessages.clear();
        displayedMessages.clear();
        allMessages.addAll(messages);
        displayedMessages.addAll(allMessages);
        notifyDataSetChanged();
    }

    private void sortByTime() {
        Collections.sort(allMessages, new MessageTimeComparator(this));
    }

    private AsyncTask<Void, Void, List<Message>> searchTask;

    public synchronized void filter(String key) {
        // Cancels the previous search; showResults checks isCancelled, so a stale result is
        // dropped.
        if (searchTask != null)
            searchTask.cancel(true);

        searchTask = new MessageSearchTask(this, key);
        searchTask.execute();
    }

    public void removeMessage(int index) {
        if (displayedMessages != null && this.getCount() > index) {
            // Removes the same index from both lists, which only match while no filter is applied;
            // after a search, a different message may be dropped from allMessages.
            displayedMessages.remove(index);
            allMessages.remove(index);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return displayedMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public Message getMessage(int position) {
        return displayedMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Message message = getMessage(position);

        ChatViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.lv_chat_item, null);
            holder = new ChatViewHolder(view);
        } else {
            holder = (ChatViewHolder) view.getTag();
        }

        //判断session是否置顶，置顶item背景不一样
        boolean pinned = ChatDatabaseHelper.getInstance(context).isSessionPinned(message.getSession_id());
        if (pinned) {
            holder.contentLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.plc_list_topitemselector));
        } else {
            holder.contentLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.plc_list_item_selector));
        }

        String time = BaseUtil.formatDateShort(message.getMessage_time());
        holder.timeView.setText(time);
        // 用于解决长按处于时间宽度对齐的问题 液晶没有长按时间的竖线
        holder.timeSpaceView.setText(time);

        // Session type 2 shows the four-avatar group header; any other type shows the single
        // avatar.
        boolean isGroup = (message.getSessionType() == 2);
        holder.avatarView.setVisibility(isGroup ? View.INVISIBLE : View.VISIBLE);
        holder.headerLayout.setVisibility(isGroup ? View.VISIBLE : View.INVISIBLE);

        // Type 2 is a group and type 4 a system message; every other type binds as a contact.
        switch (message.getSessionType()) {
            case 2:
                bindGroupMessage(holder, message);
                break;
            case 4:
                bindSystemMessage(holder, message);
                break;
            default:
                bindContact(holder, message);
        }

        holder.timeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        String name = message.getSession_name();
        if (TextUtils.isEmpty(name)) {
            // A missing session name falls back to the public user's name, which is cached on the
            // message for later binds.
            name = sessionManager.getPublicUserName(message.getSession_id());
            if (!TextUtils.isEmpty(name))
                message.setSession_name(name);
        }

        holder.nameView.setText(ToolPackages.changeStrIndexStyle(name, keyword));
        //判断大群发送的小广播，显示内容暂定
        if (message.getMsgType() == 5) {
            // For message type 5, the content is replaced with a count of unmarked public messages
            // for the session.
            int count = sessionManager.countUnmarkedPublicMsgs(message.getSession_id());
            //设置未读的文字颜色（暂定红色）
            holder.contentView.setText(Html.fromHtml(context.getString(R.string.str_b2c_msg_format, "<font color='0xff0000'>" + count + "</font>")));
        } else {
            if (message.getAuto_del() == Message.AUTO_DEL_TRUE) {
                holder.contentView.setText(Html.fromHtml("<font color='0xff0000'>" + Html.fromHtml(context.getString(R.string.str_notify_snapmessage) + "</font>")));
            } else {
                // Reads the text the bind methods just set, then applies highlighting and emoji
                // spans, so this must run after the switch.
                holder.contentView.setText(BaseUtil.replaceEmojiSpans(context, holder.contentView, ToolPackages.changeStrIndexStyle(holder.contentView.getText().toString(), keyword), 32));
            }
        }

        if (BaseUtil.teamName.equals(message.getSession_id()))
            holder.avatarView.setImageResource(R.drawable.icon_team);

        int count = message.getCount();


        // Badge sizing: above 99 it shows "99+" at 8sp, 10 to 99 at 10sp, and 0 to 9 at 11sp.
        if (count > 99) {
            holder.unreadBigView.setVisibility(View.GONE);
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setTextSize(8f);
            holder.unreadView.setText("99+");
        } else if (count > 9) {
            holder.unreadBigView.setVisibility(View.GONE);
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setTextSize(10f);
            holder.unreadView.setText(String.valueOf(count));
        } else {
            holder.unreadBigView.setVisibility(View.GONE);
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setTextSize(11f);
            holder.unreadView.setText(String.valueOf(count));
        }

        // This overrides the visibility set above, so a count of 0 or below hides the badge.
        holder.unreadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.gestureView.setVisibility(View.GONE);

        return view;
    }

    class ChatViewHolder {
        private ImageView avatarView;
        /**
         * Room for up to four member avatars; bindGroupAvatars clears the unused slots.
         */
        private ImageView[] groupAvatars = new ImageView[4];

        private TextView nameView;
        private TextView timeView;
        private TextView timeSpaceView;
        private TextView contentView;
        private TextView unreadView;
        private TextView unreadBigView;
        private View contentLayout;
        private View headerLayout;
        private com.talletia.moa.view.GestureView gestureView;

        public ChatViewHolder(View view) {
            super();

            avatarView = (ImageView) view.findViewById(R.id.iv_header);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            timeSpaceView = (TextView) view.findViewById(R.id.tv_time_space);

            contentView = (TextView) view.findViewById(R.id.tv_context);
            unreadView = (TextView) view.findViewById(R.id.tv_unknow);
            unreadBigView = (TextView) view.findViewById(R.id.tv_unknow_big);

            contentLayout = view.findViewById(R.id.lv_content);
            headerLayout = view.findViewById(R.id.rl_header);
            groupAvatars[0] = (ImageView) view.findViewById(R.id.iv_header1);
            groupAvatars[1] = (ImageView) view.findViewById(R.id.iv_header2);
            groupAvatars[2] = (ImageView) view.findViewById(R.id.iv_header3);
            groupAvatars[3] = (ImageView) view.findViewById(R.id.iv_header4);

						gestureView = (GestureView) view.findViewById(R.id.iv_gestureview);

            // The holder stores itself as the tag, so getView can recover it from a recycled view.
            view.setTag(this);
        }
    }

    private void bindSystemMessage(ChatViewHolder holder, Message message) {
        holder.avatarView.setOnClickListener(new NoopClickListener(this));
        bindHeader(holder, message);

        holder.contentView.setText(message.getMessage_text());
    }

    private void bindContact(ChatViewHolder holder, Message message) {

        if (BaseUtil.customerName.equals(message.getSession_id()))
            holder.avatarView.setImageResource(R.drawable.icon_shanglv);
        else {
            String code = message.getSession_id();
            // Ids starting with "public" are looked up in publicUsers by their lower-cased id.
            if (code.startsWith("public")) {
                if (publicUsers == null || publicUsers.size() == 0) {
                    // While the map is empty, a default head is shown and a load is started; its
                    // callback redraws the list.
                    loadPublicUsers();
                    HeadImageLoader.displayHeadUrlAuto(null, holder.avatarView, context);
                } else {
                    PublicUser pu = publicUsers.get(code.toLowerCase());
                    String url = (pu == null || TextUtils.isEmpty(pu.getLogo())) ? null : pu.getLogo();
                    HeadImageLoader.displayHeadUrlAuto(url, holder.avatarView, context);
                }
            } else {
                HeadImageLoader.displayHeadByJid(message.getSession_id(), false, holder.avatarView, context);
            }
        }
        holder.avatarView.setTag(message);
        holder.avatarView.setOnClickListener(clickListener);
        holder.contentView.setText(message.getMessage_text());
    }

    private void bindGroupMessage(ChatViewHolder holder, Message message) {
        holder.headerLayout.setTag(message.getSession_id());
        holder.headerLayout.setOnClickListener(clickListener);
        bindGroupAvatars(holder, message);

        Map<String, String> group = message.getGroup();
        StringBuffer names = new StringBuffer();
        boolean first = true;
        // Names are joined in the map's key order with commas, for example "A,B".
        Set<String> jidList = group.keySet();
        for (String jid : jidList) {
            if (first) {
                names.append(group.get(jid));
                first = false;
            } else
                names.append("," + group.get(jid));
        }
        if (TextUtils.isEmpty(message.getSession_name()) && names.length() > 0)
            message.setSession_name(names.toString());
        else {
            //名称自动更新
            message.setSession_name(message.getSession_name());
        }

        if (message.getMsgType() != 6) {
            String contactsName = null;
            Message latestGroupMsg = sessionManager.getLatestGroupMessage(message.getSession_id());
            // Assumes getLatestGroupMessage never returns null; a null result throws here.
            contactsName = latestGroupMsg.getName();
            String memberJid = sessionManager.getLatestGroupUri(message.getSession_id());
            if (contactsName == null) {
                contactsName = group.get(memberJid);

                if (contactsName == null) {
                    contactsName = sessionManager.getFriendName(message.getSession_id());
                    if (contactsName == null) {
                        contactsName = context.getResources().getString(
                                R.string.sender_own);
                    }
                } else if (TextUtils.isEmpty(memberJid) || UserInfo.getInstance().getUserId().equals(memberJid)) {
                    contactsName = context.getResources().getString(
                            R.string.sender_own);
                }
            }

            // Produces "name:text", or only the text when no name was found.
            if (!TextUtils.isEmpty(contactsName))
                contactsName += ":" + message.getMessage_text();
            else
                contactsName = "" + message.getMessage_text();

            holder.contentView.setText(contactsName);
        } else {
            holder.contentView.setText(message.getMessage_text());
        }

    }

    private void bindHeader(ChatViewHolder holder, Message message) {
        if (!TextUtils.isEmpty(message.getHeadPath())) {
            HeadImageLoader.displayHeadUrl(message.getHeadPath(),
                    holder.avatarView, context);
        } else {
            holder.avatarView
                    .setImageResource(R.drawable.icon_default_belrazo_group_header);
        }
        holder.avatarView.setVisibility(View.VISIBLE);
        holder.headerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示群头像
     */
    private void bindGroupAvatars(ChatViewHolder holder, Message message) {
        Map<String, String> groupInfo = message.getGroup();
        if (groupInfo != null) {
            List<String> userIds = new ArrayList<String>(groupInfo.keySet());

            String myJid = UserInfo.getInstance().getUserjid();

            for (int i = 0; i < 4; i++) {
                if (i < userIds.size()) {
                    String id = userIds.get(i);
                    if (id != null) {
                        // If the member id is part of the current user's jid, the head is loaded
                        // by the full jid.
                        if (myJid.contains(id)) {
                            HeadImageLoader.displayHeadByJid(myJid, true, holder.groupAvatars[i], context);
                        } else {
                            HeadImageLoader.displayHeadByJid(id, true, holder.groupAvatars[i], context);
                        }
                    }
                } else {
                    // Clears slots beyond the member count so recycled rows don't show stale
                    // avatars.
                    holder.groupAvatars[i].setImageDrawable(null);
                }
            }
        }
    }

    private void loadPublicUsers() {
        BackgroundTask bn = new BackgroundTask(context, new PublicUserLoader(this));
        bn.execute(0);
    }

    /**
     * Initialised at field declaration, before the constructor body runs, so it is non-null when
     * registerReceiver is called.
     */
    private BroadcastReceiver receiver = new ChatAdapterRefreshReceiver(this);

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    public void reload() {
        loadPublicUsers();
    }
}
