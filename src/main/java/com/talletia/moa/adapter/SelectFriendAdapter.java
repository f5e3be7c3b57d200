/*
 * Backs a contact picker that holds two lists: allItems, the full set, and items, what is shown.
 * setItems fills both and starts a FriendListRefresher thread that tags phone contacts matched to
 * user records, then posts message 0 to the caller's handler. search cancels the running
 * FriendDataTask and starts a new one over allItems; its first result replaces items through
 * SearchResultListener. getView draws section letters, type icons, keyword highlighting and, in
 * check mode, a box reflecting selectedFriends, which onClick toggles. The constructor registers a
 * broadcast receiver, so release must be called once when the adapter is done.
 */
package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择同事列表适配器类
 */
public class SelectFriendAdapter extends BaseAdapter {
    /**
     * Read and replaced by SearchResultListener and FriendListRefresher, hence package access.
     * Every element must be a ContactsFriendsModel, since getView and matching cast them.
     */
    List<Object> items; // 过滤后数据
    private List<Object> allItems; // 全部数据

    /**
     * Pointed at a fresh list at the start of each match and filled on the background thread.
     */
    public List<ContactsFriendsModel> matchedFriends = new ArrayList<ContactsFriendsModel>(); // 匹配的同事列表
    Context context;
    private boolean checkMode; // 是否处于选择模式
    /**
     * Kept across searches and setItems calls; membership uses the model's equals and hashCode.
     */
    private Set<ContactsFriendsModel> selectedFriends; // 用来保存选择的同事
    private TextView hintView;
    private PopupWindow popup;

    private Set<Integer> checkedPositions;
    private View.OnClickListener itemClickListener;
    private boolean ixinOnly;
    private FriendDataTask searchTask;
    private String keyword;
    private ChatDatabaseHelper contactsManager;
    private HashMap<Integer, Boolean> checkedStates;
    // 匹配异步回调
    Handler handler;

    /**
     * Handles only the SHOW_IXIN_HINT action: hint reason 0 picks the network string, and 1 picks
     * the not-supported string. A popup that is already showing is dismissed before it is shown
     * again with the new text.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ActionConstants.BroadcastActions.SHOW_IXIN_HINT)) {
                int errorReason = intent.getIntExtra(
                        ActionConstants.BroadcastExtras.HINT_REASON, -1);
                int stringRes = 0;
                switch (errorReason) {
                    case 0:
                        stringRes = R.string.str_net_hint;
                        break;
                    case 1:
                        stringRes = R.string.str_common_nosuport;
                        break;
                }
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                hintView.setText(stringRes);
                popup.showAsDropDown(hintView);
            }

        }
    };

    public SelectFriendAdapter(Context context, boolean ixinOnly) {
        View view = View.inflate(context, R.layout.pop_ixin_hint, null);
        this.context = context;
        items = new ArrayList<Object>();
        allItems = new ArrayList<Object>();
        selectedFriends = new HashSet<ContactsFriendsModel>();
        checkedStates = new HashMap<Integer, Boolean>();
        checkedPositions = new HashSet<Integer>();
        // Non-focusable popup sized to its content; hintView is the text view inside it.
        popup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
        contactsManager = ChatDatabaseHelper.getInstance(context);
        this.ixinOnly = ixinOnly;
        // This registration pairs with release; the receiver stays registered on this context
        // until then.
        context.registerReceiver(receiver, new IntentFilter(
                ActionConstants.BroadcastActions.SHOW_IXIN_HINT));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void release() {
        // Must run exactly once, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    /**
     * The passed list itself becomes items; allItems is filled in place, so a search already
     * running over it (the blank one of onResume) hands back the new friends. Matching then
     * runs on a background thread and posts message 0 to the handler, so setHandler must have been
     * called before this.
     */
    public void setItems(List<Object> items) {
        // items is cleared before being swapped, so the previous shown list object ends up empty.
        // allItems keeps its identity and only its contents change.
        this.items.clear();
        this.items = items;
        this.allItems.clear();
        this.allItems.addAll(items);
        // 匹配(耗时操作放到线程中)
        Runnable runnable = new FriendListRefresher(this);
        new Thread(runnable).start();
    }

    /**
     * 匹配i信用户
     */
    protected void matchIxinUsers(List<Object> list) {
        // matchedFriends points at this list while it is filled, and the same list is handed to
        // setLocalUserIx.
        List<ContactsFriendsModel> matched = new ArrayList<ContactsFriendsModel>();
        matchedFriends = matched;
        // Locally saved records are used when there are any. Only when getLocalFriends returns
        // null are records fetched from the service for the friend numbers.
        List<PrivatePersonBean> locals = contactsManager.getLocalFriends();
        if (locals != null) {
            for (int j = 0; j < list.size(); j++) {
                // Every element must be a ContactsFriendsModel, and type-0 elements need a
                // non-null phone for the comparison.
                ContactsFriendsModel friend = (ContactsFriendsModel) list.get(j);
                for (PrivatePersonBean user : locals) {
                    // A match needs friend type 0 and a phone equal to the record's user id; a
                    // contact that matches two records is added twice.
                    if (friend.getFriendType() == 0 && friend.getPhone().equals(user.getUserId())) {
                        friend.setUsedIxin(user.getIsIxinUser());
                        matched.add(friend);
                    }
                }
                // Called after each contact with the growing list; e.g. three contacts give three
                // calls, and the last one carries every match.
                MOAApp.getMOAContext().setLocalUserIx(matched);
            }
        } else {
            // 取i信用户
            List<PrivatePersonBean> ix = MOAServiceImpl.getInstance()
                    .getPrivatePersonsNew(
                            ChatDatabaseHelper.getInstance(
                                            MOAApp.getMOAContext())
                                    .getFriendNumbers());
            if (ix != null) {
                List<PrivatePersonBean> cachedIx = new ArrayList<PrivatePersonBean>();
                for (PrivatePersonBean user : ix) {
                    // Records flagged "F" are dropped before saving and matching; any other value,
                    // null included, is kept.
                    if (!"F".equals(user.getIsIxinUser())) {
                        cachedIx.add(user);
                    }
                }
                // The kept records are saved locally before contacts are matched against them.
                ChatDatabaseHelper.getInstance(MOAApp.getMOAContext())
                        .saveLocalFriends(cachedIx);
                for (int j = 0; j < list.size(); j++) {
                    ContactsFriendsModel friend = (ContactsFriendsModel) list
                            .get(j);
                    for (PrivatePersonBean user : cachedIx) {
                        if (friend.getFriendType() == 0 && friend.getPhone().equals(user.getUserId())) {
                            friend.setUsedIxin(user.getIsIxinUser());
                            matched.add(friend);
                        }
                    }
                    MOAApp.getMOAContext().setLocalUserIx(matched);
                }
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 搜索
     *
     * @param key 关键字
     */
    public synchronized void search(final String key) {
        // The previous task is cancelled before a new one starts; the stored keyword is also what
        // getView highlights.
        BaseUtil.cancelTasks(searchTask);
        this.keyword = key;
        startSearch();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SelectFriendHolder holder = null;
        if (view == null) {
            view = LinearLayout.inflate(context,
                    R.layout.lv_friends_item_share, null);
            // The holder constructor sets the view tag, which the else branch reads back.
            holder = new SelectFriendHolder(view);
        } else {
            holder = (SelectFriendHolder) view.getTag();
        }
        holder.headerView.setVisibility(View.VISIBLE);
        ContactsFriendsModel friend = (ContactsFriendsModel) getItem(position);
        int drawableId = 0;
        // Types 0 and 3 get icon_phone, types 1 and 2 get icon_qiyelianxiren, and any other type
        // gets no icon (id 0).
        switch (friend.getFriendType()) {
            case 0:
            case 3:
                drawableId = R.drawable.icon_phone;
                break;
            case 1:
            case 2:
                drawableId = R.drawable.icon_qiyelianxiren;
                break;

            default:
                break;
        }

        // Type 0 shows its phone number. Other types show the user id highlighted by keyword,
        // blank when it equals BaseUtil.teamName, or the phone when there is no user id.
        if(friend.getFriendType() == 0) {
            holder.signatureView.setText(friend.getPhone());
            holder.signatureView.setVisibility(View.VISIBLE);
            holder.signatureView.setPadding(1, 0, 0, 0);
        } else {
            if(friend.getUserId() != null) {
                String signature = (friend.getUserId() == null ? "" : (BaseUtil.teamName
                        .equals(friend.getUserId()) ? "" : friend.getUserId()));
                holder.signatureView.setText(ToolPackages.changeStrIndexStyle(signature,
                        keyword));
            } else {
                holder.signatureView.setText(friend.getPhone());
            }
            holder.signatureView.setPadding(-2, 0, 0, 0);
        }

        holder.signatureView.setCompoundDrawablesWithIntrinsicBounds(drawableId,
                0, 0, 0);
        Drawable picture = context.getResources().getDrawable(
                R.drawable.bg_detail_net_nobg_selector);
        holder.phoneIconView
                .setEnabled(!TextUtils.isEmpty(friend.getPhone()));
        picture.setBounds(0, 0, picture.getMinimumWidth(),
                picture.getMinimumHeight());
        holder.phoneIconView.setImageDrawable(picture);

        // A section header appears only when the sort letter differs from the row above; row 0
        // compares against " ". E.g. letters A, A, B show headers on rows 0 and 2. The letter "$"
        // shows a star and the favourite-friend label instead of the letter.
        String py = BaseUtil.getSortLetter(friend.getPyName());
        String previousLetter = " ";
        if (position - 1 >= 0) {
            previousLetter = BaseUtil.getSortLetter(((ContactsFriendsModel) getItem(position - 1))
                    .getPyName());
        }
        if (previousLetter.equals(py)) {
            holder.alphaView.setVisibility(View.GONE);

        } else {
            holder.alphaView.setVisibility(View.VISIBLE);
            if ("$".equals(py)) {
                Drawable dra = this.context.getResources().getDrawable(
                        R.drawable.icon_star);
                dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                holder.alphaView.setCompoundDrawables(dra, null, null, null);
                holder.alphaView.setText(context.getString(R.string.str_favourite_friend));
            } else {
                holder.alphaView.setCompoundDrawables(null, null, null, null);
                holder.alphaView.setText(py);
            }
        }
        // The name is highlighted by the current search keyword, which is null before any search.
        holder.nameView.setText(ToolPackages.changeStrIndexStyle(
                friend.getName(), keyword));

        HeadImageLoader.displayBigHead(friend.getUri(), holder.headerView,
                context);

        // A new listener is made on every bind, so it always refers to the row's current friend.
        holder.phoneIconView.setOnClickListener(new FriendCallListener(
                SelectFriendAdapter.this, friend));

        // The position tag is what the shared itemClickListener can read to find the row.
        holder.checkView.setTag(position);
        // The box is shown only in check mode, ticked when the friend is in selectedFriends;
        // outside check mode its visibility is left as the layout set it.
        if (checkMode) {
            holder.checkView.setVisibility(View.VISIBLE);
            int check = selectedFriends.contains(friend) ? R.drawable.icon_checkbox_enable
                    : R.drawable.icon_checkbox_disable;
            holder.checkView.setImageResource(check);
        }
        return view;
    }

    /**
     * 进入多选模式，默认false
     */
    public void enableCheckMode() {
        // One-way switch with no redraw of its own; rows pick it up when they are next drawn.
        this.checkMode = true;
    }

    /**
     * 设置某选项是否被选中
     *
     * @param position 列表项索引
     * @param checked  true代表选中
     */
    public void setChecked(int position, boolean checked) {
        checkedStates.put(position, checked);
        notifyDataSetChanged();
    }

    /**
     * Toggles the friend at this position of the shown list in selectedFriends and redraws, so a
     * search does not lose earlier picks.
     */
    public void onClick(int position) {
        ContactsFriendsModel friend = (ContactsFriendsModel) getItem(position);
        if (selectedFriends.contains(friend)) {
            selectedFriends.remove(friend);
        } else {
            selectedFriends.add(friend);
        }
        notifyDataSetChanged();
    }

    /**
     * 取得已选择的同事信息
     */
    public Set<ContactsFriendsModel> getSelectedFriends() {
        // Returns the live set, so changes the caller makes show on the next draw.
        return selectedFriends;
    }

    private void startSearch() {
        // The result goes to SearchResultListener. The search always runs over allItems, never the
        // filtered items, so narrowing a keyword starts again from the full list.
        searchTask = new FriendDataTask(context, new SearchResultListener(this),
                4);
        searchTask.execute(allItems, keyword);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        // Must be set before rows are created, because each holder reads the listener once in its
        // constructor.
        this.itemClickListener = itemClickListener;
    }

    /**
     * Finds a row's views once, attaches the item click listener to the check box, hides the phone
     * icon and stores itself as the view's tag.
     */
    class SelectFriendHolder {
        TextView nameView;
        TextView telnumView;
        TextView signatureView;
        ImageView headerView;
        ImageView checkView;
        TextView alphaView;
        TextView ixinLogView;
        ImageView phoneIconView;

        public SelectFriendHolder(View convertView) {
            alphaView = (TextView) convertView.findViewById(R.id.alpha);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            telnumView = (TextView) convertView.findViewById(R.id.tv_telnum);
            headerView = (ImageView) convertView.findViewById(R.id.iv_header);
            checkView = (ImageView) convertView.findViewById(R.id.iv_check);
            checkView.setOnClickListener(itemClickListener);
            signatureView = (TextView) convertView
                    .findViewById(R.id.tv_signature);
            ixinLogView = (TextView) convertView.findViewById(R.id.ixin_log);
            phoneIconView = (ImageView) convertView
                    .findViewById(R.id.phone_icon);
            phoneIconView.setVisibility(View.INVISIBLE);
            convertView.setTag(this);
        }
    }

    /**
     * Only set and read through setLoadState and getLoadState; getView does not consult it.
     */
    private int loadState;

    /** Records how far loading has got; with refresh set, the list is drawn again. */
    public void setLoadState(int state, boolean refresh) {
        loadState = state;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public int getLoadState() {
        return loadState;
    }
}
