/*
 * ResultTask that fetches the chat background drawable with BaseUtil.getChatBackground in run and
 * applies it in loadedCallback. A non-null result is stored in the activity's bgDrawable and set
 * on the chat list container when that view exists. A null result leaves both unchanged.
 */
package com.talletia.moa.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.talletia.moa.R;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.util.BaseUtil;

/**
 * 加载群设置背景图片的ResultTask.
 * 
 */
class GroupBackgroundLoader implements ResultTask {

    /** 当前界面 */
    final GroupChattingActivity activity;

    /** 构造方法
     * @param activity GroupChattingActivity */
    GroupBackgroundLoader(GroupChattingActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object run() {
        Drawable chatBg = null;
        Drawable chatBgTmp = BaseUtil.getChatBackground(activity);
        if (chatBgTmp != null) {
            chatBg = chatBgTmp;
        }
        return chatBg;
    }

    @Override
    public void loadedCallback(Object data) {
        // A null result keeps the current background and does not overwrite bgDrawable.
        if (data == null) {
            return;
        }
        activity.bgDrawable = (Drawable) data;
        View listBackground = activity.findViewById(R.id.ll_chat);
        // If the container lookup returns null, the drawable is still kept in bgDrawable.
        if (listBackground != null) {
            listBackground
                    .setBackgroundDrawable(activity.bgDrawable);
        }
    }
}
