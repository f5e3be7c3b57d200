/*
 * Worker loop for MeetService's queued control messages: while the service flag is set, it runs
 * the head of cacheMsg through meetCtrl and then removes it.
 */
package com.talletia.moa.service;

import android.os.Message;
import android.util.Log;

/**
 * 启动消息处理线程，不断从消息队列中取出消息。
 */
class MeetControlRunnable implements Runnable {
    final MeetService meet;

    MeetControlRunnable(MeetService meet) {
        this.meet = meet;
    }

    @Override
    public void run() {
        Log.v(MeetService.TAG, "会议控制开启！！！" + meet.isServiceStart);
        // Reads the volatile flag on each pass, so the loop ends once stop() clears it.
        while (meet.isServiceStart) {
            if (meet.cacheMsg != null && meet.cacheMsg.size() > 0) {
                meet.meetCtrl(meet.cacheMsg.get(0));
                Log.v(MeetService.TAG, "size:" + meet.cacheMsg.size());
                if (meet.cacheMsg.size() > 0) {
                    meet.cacheMsg.remove(0);
                }
            }
        }
    }
}
