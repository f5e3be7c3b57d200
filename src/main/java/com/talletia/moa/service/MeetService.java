/*
 * Runs one conference at a time as a shared singleton. Callers queue numbered control requests
 * with sendCtrlMsg. A worker thread started by start() takes them in order, and meetCtrl carries
 * each out through MOAServiceImpl. It then sends the same Message back to the caller's Handler,
 * with results in arg1, arg2 or obj. The member list, meeting id and started flag are shared by
 * the worker, the state-refresh thread and callers, and getInstance(Handler) must set a handler
 * before meetCtrl will act.
 */
package com.talletia.moa.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.moa.MOAApp;
import com.talletia.moa.model.MeetHisModel;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.CountTimer;

import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.services.INgnHttpClientService.ConfMemberActtype;
import org.doubango.ngn.services.INgnHttpClientService.ConfMemberInfo;

/**
 * 会议控制
 */
public class MeetService {
    /**
     * Interval in ms between member-state polls by StateRefreshRunnable.
     */
    static final long GET_STATE_DUARTION = 3000;  //ms

    private static MeetService meetService;

    static final String TAG = MeetService.class.getCanonicalName();
    boolean isStartMeet; //会议开启状态
    String meetId;       //会议ID
    Handler handler;     //上层Handler句柄，接收控制后返回结果
    /**
     * Made once per instance; start() and case 4 each wrap one of these in a new Thread.
     */
    Runnable meetCtrl = new MeetControlRunnable(this);
    Runnable stateRefresh = new StateRefreshRunnable(this);
    MOAServiceImpl service = MOAServiceImpl.getInstance();
    private CountTimer cTimer = new CountTimer();

    private List<String> telnums = new ArrayList<String>();   //需要回拔的电话号码
    /**
     * Synchronized so sendCtrlMsg can add from caller threads while MeetControlRunnable reads and
     * removes.
     */
    List<Message> cacheMsg = java.util.Collections.synchronizedList(new ArrayList<Message>());  //缓存的控制消息

    private List<MeetMember> members = new ArrayList<MeetMember>();    //会议成员列表
    /**
     * Volatile so the worker loop sees stop() clearing it.
     */
    volatile boolean isServiceStart; //会议服务开启
    private boolean isVoipCall;   //是否VOIP会议

    private MeetService() {
    }

    /**
     * Creates the instance on first use; the handler stays whatever was set last.
     */
    public static MeetService getInstance() {
        if (meetService == null) {
            meetService = new MeetService();
        }
        return meetService;
    }

    /**
     * Replaces the reply Handler and hands it to the timer, so only the most recent caller
     * receives results.
     */
    public static MeetService getInstance(Handler handler) {
        if (meetService == null) {
            meetService = new MeetService();
        }
        meetService.handler = handler;
        meetService.cTimer.setHandler(handler);
        return meetService;
    }

    /**
     * Each call starts a new worker thread on meetCtrl.
     */
    public void start() {
        Log.v(TAG, "会议服务已启动。。。");
        isServiceStart = true;
        new Thread(meetCtrl).start();
    }

    public void stop() {
        // A running meeting is ended through case 3 on the calling thread, which stores history
        // and calls confFinish; otherwise only members and numbers are cleared.
        if (isServiceStart) {
            if (isStartMeet) {
                Message msg = new Message();
                msg.what = 3;
                meetCtrl(msg);
            } else {
                clearMeet();
            }
            isServiceStart = false;
            Log.v(TAG, "会议服务已关闭。。。");
        } else {
            Log.v(TAG, "会议服务器停止失败，服务未开启。。。");
        }
    }

    /**
     * 会议控制
     *
     * @param msg
     */
    final void meetCtrl(Message msg) {
        // With no Handler, no action runs and the message is dropped.
        if (handler == null) {
            Log.e(TAG, "handler is null opearation failed");
            return;
        }
        int what = msg.what;
        switch (what) {
            case 1:
                Log.v(TAG, "创建VOIP会议！！");
                isVoipCall = true;
                setMeetId(service.intstantConf(members));
                // A three-character id starting with "20" counts as not started, so "201" leaves
                // isStartMeet false. Any other id starts the timer and sets every member's status
                // to "21".
                if (meetId.startsWith("20") && meetId.length() == 3) {
                    isStartMeet = false;
                } else {
                    isStartMeet = true;
                    cTimer.restart();
                    for (MeetMember member : members) {
                        member.setStatus("21");
                    }
                }
                handler.sendMessage(msg);
                break;
            case 2:
                Log.v(TAG, "创建回拨会议！！");
                isVoipCall = false;
                setMeetId(service.intstantBackConf(members));
                // arg1 reports the callback meeting id: 0 when null, 1 when empty, else still -1
                // from sendCtrlMsg. isStartMeet is not set here.
                if (getMeetId() == null) {
                    msg.arg1 = 0;
                } else if ("".equals(getMeetId())) {
                    msg.arg1 = 1;
                }

                handler.sendMessage(msg);
                break;
            case 3:
                Log.v(TAG, "结束VOIP会议！！");
                // The history row uses meetId, user id, timer start time and members. meetId is
                // cleared only after confFinish has used it.
                isStartMeet = false;

                cTimer.stop();
                ChatDatabaseHelper.getInstance(MOAApp.getContext()).insertMeetHis(new MeetHisModel(meetId, UserInfo.getInstance().getUserId(), cTimer.getStartTime(), members));

                handler.sendMessage(msg);
                // A callback meeting also ends the phone call.
                if (!isVoipCall) {
                    BaseUtil.endCall();
                }
                service.confFinish(meetId);
                meetId = null;
                break;
            case 4:
                Log.v(TAG, "获取到会议详情！！");
                // Member-state polling starts only when details are non-null, and it runs while
                // isStartMeet stays true.
                msg.obj = service.confDetail(meetId);
                if(msg.obj != null) {
                    new Thread(stateRefresh).start();
                }
                handler.sendMessage(msg);
                break;
            case 5:
                Log.v(TAG, "静音操作。。");
                // In cases 5 to 8, arg1 is the member index from sendCtrlMsg, and arg2 set to 1
                // marks a failed action.
                boolean result = service.confManage(meetId, members.get(msg.arg1).getMid(), ConfMemberActtype.CONF_MEMBER_ACTTYPE_SHUTUP);
                if (!result) {
                    msg.arg2 = 1;
                }
                handler.sendMessage(msg);
                break;
            case 6:
                Log.v(TAG, "取消静音操作。。");
                result = service.confManage(meetId, members.get(msg.arg1).getMid(), ConfMemberActtype.CONF_MEMBER_ACTTYPE_RELEASESHUTUP);
                if (!result) {
                    msg.arg2 = 1;
                }
                handler.sendMessage(msg);
                break;
            case 7:
                Log.v(TAG, "添加成员操作。。");
                ConfMemberInfo info = service.addmember(meetId, members.get(msg.arg1));
                // A failed add sets the member's status to "2"; a successful add stores the
                // returned mid, which later mute and hangup calls use.
                if (info == null) {
                    members.get(msg.arg1).setStatus("2");
                    msg.arg2 = 1;
                } else {
                    members.get(msg.arg1).setMid(info.getMid());
                }
                handler.sendMessage(msg);
                break;
            case 8:
                Log.v(TAG, "挂断成员操作。。");
                boolean isSuccess = service.delmember(meetId, members.get(msg.arg1).getMid());
                // A successful hangup clears the member's mid and sets status "2".
                if (isSuccess) {
                    members.get(msg.arg1).setMid(null);
                    members.get(msg.arg1).setStatus("2");
                } else {
                    msg.arg2 = 1;
                }
                handler.sendMessage(msg);
                break;
            case 13:
                // Marks the meeting started and restarts the timer without a server call; the only
                // other place that sets isStartMeet true is case 1.
                isStartMeet = true;
                cTimer.restart();
                handler.sendMessage(msg);
                break;
        }
    }

    /**
     * 消息入队
     *
     * @param what 会议处理消息
     */
    public void sendCtrlMsg(int what) {
        // -1 is used for actions that target no member.
        sendCtrlMsg(what, -1);
    }

    /**
     * 消息入队
     *
     * @param what   会议处理消息
     * @param memberIndex 会议处理消息参数
     */
    public void sendCtrlMsg(int what, int memberIndex) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = memberIndex;
        // Only queued; nothing runs until the worker loop started by start() reaches it.
        cacheMsg.add(msg);
    }

    /**
     * 清空会议缓存信息
     */
    public void clearMeet() {
        // Leaves meetId, queued messages and the flags as they are.
        members.clear();
        telnums.clear();
    }

    public List<String> getTelnums() {
        return telnums;
    }

    public List<MeetMember> getMembers() {
        // Returns the live list, so a caller's changes affect later control actions by index.
        return members;
    }

    public String getMeetId() {
        return meetId;
    }

    private void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    /**
     * 会议是否开启
     *
     * @return
     */
    public boolean isStartMeet() {
        return isStartMeet;
    }

    public boolean isVoipCall() {
        return isVoipCall;
    }

    public boolean isStartMeetService() {
        return isServiceStart;
    }

}
