/*
 * Loads one ContactsFriendsModel for a JID and hands it to the company detail activity. run reads
 * it from FriendDao when localLookup is set, or otherwise from the service's friend-list query.
 * loadedCallback then keeps the department, office address and email already on the activity's
 * model when they are non-empty. Finally it replaces the activity's model and rebinds the detail
 * view.
 */
package com.talletia.moa.activity;

import android.text.TextUtils;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.service.MOAServiceImpl;

import java.util.List;

class CompanyDetailLoadTask implements ResultTask{
    final CompanyDetailActivity activity;
    final boolean localLookup;
    final String jid;

    CompanyDetailLoadTask(CompanyDetailActivity activity, boolean localLookup, String jid) {
        super();
        this.activity = activity;
        this.localLookup = localLookup;
        this.jid = jid;
    }

    @Override
    public Object run() {
        ContactsFriendsModel model = null;
        if(localLookup) {
            model = FriendDao.loadContactsFriend(jid);
        } else {
            List<ContactsFriendsModel> list = MOAServiceImpl.getInstance().getFriendListByJids(jid);
            // Only the first entry is used. A null or empty list leaves the result null.
            if(list != null && list.size() > 0) {
                model = list.get(0);
            }
        }
        return model;
    }

    @Override
    public void loadedCallback(Object result) {
        // A null result leaves both the activity's model and the view unchanged.
        if(result != null) {
            ContactsFriendsModel model = (ContactsFriendsModel) result;
            // 不覆盖一些在详情页面查出来的字段
            if(activity.friendModel != null) {
                // For example, if the page holds department "Sales" and the loaded model has a
                // different one, "Sales" is kept. An empty existing value lets the loaded value
                // stand.
                if(!TextUtils.isEmpty(activity.friendModel.getLongDepartment())) {
                    model.setLongDepartment(activity.friendModel.getLongDepartment());
                }
                if(!TextUtils.isEmpty(activity.friendModel.getOfficeAddress())) {
                    model.setOfficeAddress(activity.friendModel.getOfficeAddress());
                }
                if(!TextUtils.isEmpty(activity.friendModel.getEmailAddress())) {
                    model.setEmailAddress(activity.friendModel.getEmailAddress());
                }
            }
            // The merged model becomes the activity's model before binding, so later loads compare
            // against it.
            activity.friendModel = model;
            activity.bindDetail(activity.friendModel);
        }
    }
}
