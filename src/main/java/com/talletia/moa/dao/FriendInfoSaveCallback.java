package com.talletia.moa.dao;

import android.util.Log;

import com.talletia.moa.async.ResultTask;

import java.util.List;

/**
 * Background job that writes a batch of head info through FriendInfoDao.updateHeadInfos and logs on completion.
 */
final class FriendInfoSaveCallback implements ResultTask {
    
    final List list;
    
    FriendInfoSaveCallback(List l) {
        list = l;
    }

    @Override
    public Object run() {
        FriendInfoDao.updateHeadInfos(list);
        // The result is constant; loadedCallback ignores it.
        return 1;
    }

    @Override
    public void loadedCallback(Object result) {
        Log.d("FriendInfoDao", "head info is updated");
    }

}
