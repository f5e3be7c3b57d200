/*
 * Backs a checkable list of contacts for choosing friends to add. setFriends loads a full list,
 * minus excluded contacts, into allFriends and shows all of it. filter starts a FriendDataTask
 * over allFriends with a keyword, replacing any earlier task, and getView highlights that keyword
 * in each row. Taps go through onClick, which toggles a contact in three sets (models, URIs, user
 * ids) that are kept in step, while getView ticks a row's checkbox from the URI set alone.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddFriendsAdapter extends BaseAdapter {
    /**
     * Rows currently shown. Every position-based method reads this list, and unlike the other
     * lists it is package-visible rather than private.
     */
    List<ContactsFriendsModel> displayedFriends;
    private Context context;
    private MOAApp app;
    private List<ContactsFriendsModel> allFriends;
    private Set<ContactsFriendsModel> selectedModels;
    private Set<String> selectedUris; // 选中联系人的uri
    private Set<String> selectedUserIds; // 选中联系人的userId
    /**
     * Grows through addExcludedFriends and select, but it only takes effect when setFriends is
     * next called.
     */
    private List<ContactsFriendsModel> excludedFriends; // 不显示且不可以选中的
    private String keyword;
    private FriendDataTask searchTask;// 搜索联系人异步任务

    public AddFriendsAdapter(Context context) {
        this.context = context;
        allFriends = new ArrayList<ContactsFriendsModel>();
        displayedFriends = new ArrayList<ContactsFriendsModel>();
        selectedModels = new HashSet<ContactsFriendsModel>();
        selectedUris = new HashSet<String>();
        selectedUserIds = new HashSet<String>();
        excludedFriends = new ArrayList<ContactsFriendsModel>();
        app = (MOAApp) this.context.getApplicationContext();
    }

    /**
     * Caches the row's child views so a recycled row needs no new findViewById lookups.
     */
    private class ViewHolder {
        TextView telView;
        TextView nameView;
        ImageView avatarView;
        CheckBox checkBox;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            telView = (TextView) view.findViewById(R.id.tv_telnum);
            avatarView = (ImageView) view.findViewById(R.id.iv_header);
            checkBox = (CheckBox) view.findViewById(R.id.iv_check);
        }
    }

    /**
     * 设置数据
     */
    public void setFriends(List<ContactsFriendsModel> friendModels) {
        // remove exclusives from list
        friendModels.removeAll(excludedFriends);

        // By this point excluded contacts have been removed in place from the caller's list. Its
        // elements are then copied into the adapter's own list.
        allFriends.clear();
        allFriends.addAll(friendModels);
        // 默认显示全部数据
        displayedFriends.clear();
        // Showing everything drops any earlier filter result, while keyword keeps its last value
        // for highlighting.
        displayedFriends.addAll(allFriends);
        notifyDataSetChanged();
    }

    /**
     * 过滤联系人数据
     *
     * @param keyword 查询条件
     */
    public synchronized void filter(String keyword) {
        // Stored before the task starts because getView reads this field when marking names.
        this.keyword = keyword;

        // The previous task is passed to cancelTasks before being replaced, since searchTask only
        // ever refers to the newest one.
        BaseUtil.cancelTasks(searchTask);
        searchTask = new FriendDataTask(context, new FilterResultCallback(this), 5);
        // The search always runs over allFriends, not the current display, so widening a keyword
        // after narrowing it still sees every contact.
        searchTask.execute(allFriends, this.keyword);
    }

    public Set<ContactsFriendsModel> getSelectedModels() {
        return selectedModels;
    }

    public Set<String> getSelectedUris() {
        return selectedUris;
    }

    /**
     * 返回选中的userId集
     */
    public Set<String> getSelectedUserIds() {
        return selectedUserIds;
    }

    public int getSelectedCount() {
        return selectedModels.size();
    }

    /**
     * 添加【不显示】的联系人
     */
    public void addExcludedFriends(ArrayList<ContactsFriendsModel> list) {
        excludedFriends.addAll(list);
    }

    /**
     * 选中联系人
     */
    public void select(ContactsFriendsModel model) {
        // Unlike onClick, this neither toggles nor redraws. It also adds the contact to
        // excludedFriends, so a later setFriends leaves it out of the list.
        selectedModels.add(model);
        selectedUris.add(model.getUri());
        selectedUserIds.add(model.getUserId());
        excludedFriends.add(model);
    }

    /**
     * 改变选中状态
     */
    public void onClick(int position) {

        ContactsFriendsModel model = getFriend(position);
        // Membership in selectedModels decides the direction. For example, a first tap on row 3
        // adds its model, URI and user id, and a second tap removes all three.
        if (selectedModels.contains(model)) {
            selectedModels.remove(model);
            selectedUris.remove(model.getUri());
            selectedUserIds.remove(model.getUserId());
        } else {
            selectedModels.add(model);
            selectedUris.add(model.getUri());
            selectedUserIds.add(model.getUserId());
        }

        notifyDataSetChanged();
    }

    /**
     * 根据字符确定位置，用于快速滚动
     */
    public int positionForLetter(char letter) {
        // Scans the displayed rows in order and returns the first whose pinyin name, upper-cased,
        // starts with letter, so letter must be upper-case to match; 0 comes back when no row
        // matches.
        int i = 0; // TODO 未找到
        for (i = 0; i < displayedFriends.size(); i++) {
            if (getFriend(i).getPyName().toUpperCase().charAt(0) == letter)
                return i;
        }

        return 0;
    }

    @Override
    public int getCount() {
        return displayedFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    public ContactsFriendsModel getFriend(int position) {
        return displayedFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever displayedFriends changes.
        return position;
    }

    @Override
    public View getView(int postion, View view, ViewGroup viewParent) {
        if (view == null) {
            view = LinearLayout.inflate(context, R.layout.lv_add_friends_item,
                    null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        ContactsFriendsModel model = getFriend(postion);
        // telView is filled with the department text, not a phone number.
        holder.telView.setText(model.getLongDepartment());

        // The user id is appended to the name, and the keyword marking is applied to the combined
        // text.
        String name = model.getName() + model.getUserId();
        holder.nameView.setText(ToolPackages.changeStrIndexStyle(name, keyword));

        HeadImageLoader.displayBigHead(model.getUri(), holder.avatarView,
                context);

        // The tick is set on every bind, so a recycled row does not keep the previous row's state.
        boolean isSelected = selectedUris.contains(model.getUri());
        holder.checkBox.setChecked(isSelected);

        return view;
    }
}
