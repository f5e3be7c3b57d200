/*
 * Polls member states every GET_STATE_DUARTION ms while MeetService's meeting flag stays set, and
 * sends each result to the meeting Handler as what 12.
 */
package com.talletia.moa.service;

import android.os.Message;

/**
 * 会议状态刷新线程，定时刷新会议成员状态
 */
class StateRefreshRunnable implements Runnable {
    final MeetService meet;

    StateRefreshRunnable(MeetService meet) {
        this.meet = meet;
    }

    @Override
    public void run() {
        while (meet.isStartMeet) {
            Message msg = new Message();
            msg.what = 12;
            msg.obj = meet.service.memberState(meet.meetId);

            meet.handler.sendMessage(msg);
            try {
                // An interrupt is only printed; the loop continues until isStartMeet turns false.
                Thread.sleep(MeetService.GET_STATE_DUARTION);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
