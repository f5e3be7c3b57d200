/*
 * Runs a looper thread that sends chat messages one at a time over the MOA connection. start()
 * returns only once run has created the ChatSendHandler. Callers then post messages with what 1
 * whose data holds a "chatting_msg" parcelable and a chat_type, and the handler calls
 * sendNormalMessage or sendGroupMessage on this thread. Each send picks a connection call by
 * message type, records status 1 or 3 in the ChatDatabaseHelper store and broadcasts the target
 * jid. requestStop posts what 2, which quits the looper.
 */
package com.talletia.moa.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.FileInfo;
import com.talletia.moa.model.MapPosition;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

/**
 * One looper handles one message at a time, so sends reach the connection in the order they were
 * posted, and sendNormalMessage, which may rewrite jid, runs here when reached through the
 * handler.
 */
public class ChatSendThread extends Thread {
    /** handler. */
    public Handler handler;
    /** context. */
    private Context context;
    /** 当前线程. */
    Thread workerThread = this;
    /** 数据库操作用. */
    private ChatDatabaseHelper dataStore;
    /** xmpp连接. */
    private MOAConnection connection;
    /** 为true时不发送默认类型的消息. */
    private boolean sendEnabled;
    /** jid string. */
    private String jid;
    /** separator. */
    private static String jidSeparator = "@";

    /** jid list separator. */
    private static String jidListSeparator = ",";

    /** The message last handed to this thread to send. */
    private com.talletia.bms.model.Message message;

    public void setMessage(com.talletia.bms.model.Message message) {
        this.message = message;
    }

    /**
     * 
     * @param context
     *            context
     * @param jid
     *            jid
     * @param sendEnabled
     *            sendEnabled
     */
    public ChatSendThread(Context context, String jid, boolean sendEnabled) {

        this.context = context;
        dataStore = ChatDatabaseHelper.getInstance(context);
        connection = MOAConnection.getInstance();
        this.sendEnabled = sendEnabled;
        // jid may be a bare user id; sendNormalMessage widens it to a full URI on first use and
        // keeps the result.
        this.jid = jid;
    }

    public void run() {

        // Looper.prepare must come before the handler is built, because ChatSendHandler uses the
        // no-argument Handler constructor, which binds to the current thread's looper and throws
        // without one.
        Looper.prepare();
        // Publishing the handler under the object's monitor and calling notifyAll wakes start(),
        // which waits on the same monitor.
        synchronized (this) {
            handler = new ChatSendHandler(this);
            notifyAll();
        }
        // Blocks, processing messages, until the handler's what 2 case quits this looper.
        Looper.loop();
    }

    /** Starts the thread and returns once its handler takes messages, as the callers post right after start(). */
    @Override
    public synchronized void start() {
        // wait() releases the monitor so run can enter its synchronized block, and the loop
        // re-checks handler to cover spurious wakeups. If the caller is interrupted, start returns
        // early with handler possibly still null.
        super.start();
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * 发送组消息.
     * 
     * @param msg
     *            消息对象
     */
    void sendGroupMessage(Message msg) {

        Bundle bundle = msg.getData();
        // The "chatting_msg" parcelable must be present, because the type switch below
        // dereferences it without a check.
        com.talletia.bms.model.Message chatmsg = (com.talletia.bms.model.Message) bundle
                .getParcelable("chatting_msg");

        try {
            // default is listed first but runs only for types that no case matches. Text goes out
            // by session id with the group flag true, images use file type 1 and links code 8,
            // while map and file sends go to jid rather than the session id.
            switch (chatmsg.getMsgType()) {

                default:
                    connection.sendMessage(chatmsg.getSession_id(),
                            chatmsg.getId(), chatmsg.getMessage_text(), true);
                    break;

                case 3:
                    System.out.println("img-send group------:" + jid);
                    /** 是否是图片类型. */
                    int file_type = 1;
                    connection.sendImg(chatmsg.getSession_id(),
                            chatmsg.getId(), chatmsg.getData().getPath(),
                            file_type, false, "");
                    break;

                case 4:
                    connection.sendAudio(chatmsg.getSession_id(),
                            chatmsg.getId(), chatmsg.getData().getPath(),
                            chatmsg.getData().getDetail(), true, 0, false, "");
                    break;

                case 10:

                    // Without a "location" extra nothing is sent, yet the code below still marks
                    // the message as sent; the same holds for type 12 without "file".
                    if (bundle.containsKey("location")) {
                        MapPosition position = (MapPosition) bundle
                                .getSerializable("location");
                        connection.sendMap(jid, chatmsg.getId(), position);
                    }

                    break;

                case 12:

                    if (bundle.containsKey("file")) {
                        FileInfo file = bundle
                                .getParcelable("file");
                        connection.sendFile(jid, chatmsg.getId(), file);
                    }

                    break;

                case 11:
                    connection.sendLinkShare(
                            chatmsg.getSession_id(),
                            chatmsg.getId(),
                            chatmsg.getData().getPath(),
                            chatmsg.getMessage_text(),
                            chatmsg.getData().getDetail(),
                            8,
                            context.getString(com.talletia.moa.R.string.share_link_hint));
                    break;
            }

            // 是否更新活跃
            if (ChatDatabaseHelper.getInstance(context).hasActiveGroupMatching(
                    jid) == false) {
                MOAServiceImpl.getInstance().madeActive(
                        UserInfo.getInstance().getUserId(), jid);
            }
            dataStore.updateGroupStatus(jid, 1);
            dataStore.updateMessageStatus(chatmsg.getId(), 1, 2);
            chatmsg.setStatues(1);

        } catch (Exception e) {
            e.printStackTrace();
            // A cause whose message is "cancel" removes the upload entry for this message id
            // instead of showing a failure toast; in both cases the status becomes 3.
            if (e.getCause() != null
                    && "cancel".equals(e.getCause().getMessage())) {
                // 取消
                MOAApp.fileUploadMap.delete(chatmsg.getId());
            } else {
                MOAApp.getMOAContext().showToast(R.string.toast_send_failure);
            }
            dataStore.updateMessageStatus(chatmsg.getId(), 3, 2);
            chatmsg.setStatues(3);
        }
        System.out.println("img-send group*****final:" + jid);
        // The broadcast goes out after success and failure alike and carries only the jid.
        context.sendBroadcast(new Intent(BroadcastActions.GROUP_MESSAGE_SENT).putExtra("jid",
                jid));
    }

    /**
     * 发送消息.
     * 
     * @param msg
     *            消息对象
     */
    void sendNormalMessage(Message msg) {

        Bundle bundle = msg.getData();
        com.talletia.bms.model.Message chatmsg = (com.talletia.bms.model.Message) bundle
                .getParcelable("chatting_msg");

        // A bare user id with no "@" and no "group" prefix is widened to the first friend URI whose
        // user part equals it; jid is overwritten for all later sends on this thread.
        if (!jid.contains(jidSeparator) && !jid.startsWith("group")) {
            String uris = ChatDatabaseHelper.getDefaultInstance()
                    .getFriendUris();
            // Example: "a@x,b@x" split by "," gives ["a@x", "b@x"]; id "a" matches only the URI
            // that starts with "a@".
            String[] uri = uris.split(jidListSeparator);

            for (String s : uri) {
                if (s.startsWith(jid + jidSeparator)) {
                    jid = s;
                    break;
                }
            }
        }

        try {
            // Types 1, 3 and 4 each have two forms. When auto-delete is set, the message goes to
            // jid with an old-version hint text and code 6, 5 or 4 respectively. Otherwise text
            // goes out by session id, images to jid with file type 1, and audio to jid with code
            // 0.
            switch (chatmsg.getMsgType()) {

                case 1:
                    // 旧版本提示
                    if (chatmsg.getAuto_del() == com.talletia.bms.model.Message.AUTO_DEL_TRUE) {
                        connection
                                .sendText(
                                        jid,
                                        chatmsg.getId(),
                                        chatmsg.getMessage_text(),
                                        6,
                                        true,
                                        context.getString(com.talletia.moa.R.string.str_old_version_hint));
                    } else {
                        connection.sendMessage(chatmsg.getSession_id(),
                                chatmsg.getId(), chatmsg.getMessage_text(),
                                false);
                    }
                    break;

                case 3:

                    // 旧版本提示
                    if (chatmsg.getAuto_del() == com.talletia.bms.model.Message.AUTO_DEL_TRUE) {
                        connection
                                .sendImg(
                                        jid,
                                        chatmsg.getId(),
                                        chatmsg.getData().getPath(),
                                        5,
                                        true,
                                        context.getString(com.talletia.moa.R.string.str_old_version_hint));
                    } else {
                        connection.sendImg(jid, chatmsg.getId(), chatmsg
                                .getData().getPath(), 1, false, "");
                    }

                    break;

                case 4:

                    // 旧版本提示
                    if (chatmsg.getAuto_del() == com.talletia.bms.model.Message.AUTO_DEL_TRUE) {
                        connection.sendAudio(jid, chatmsg.getId(), chatmsg
                                .getData().getPath(), chatmsg.getData()
                                .getDetail(), false, 4,
                                true,
                                context.getString(com.talletia.moa.R.string.str_old_version_hint));
                    } else {
                        connection.sendAudio(jid, chatmsg.getId(), chatmsg
                                .getData().getPath(), chatmsg.getData()
                                .getDetail(), false, 0, false, "");
                    }

                    break;

                case 10:

                    if (bundle
                            .containsKey("location")) {
                        MapPosition position = (MapPosition) bundle
                                .getSerializable("location");
                        connection.sendMap(jid, chatmsg.getId(), position);
                    }

                    break;

                case 12:

                    if (bundle.containsKey("file")) {
                        FileInfo file = bundle
                                .getParcelable("file");
                        connection.sendFile(jid, chatmsg.getId(), file);
                    }

                    break;

                case 11:
                    connection.sendLinkShare(
                            chatmsg.getSession_id(),
                            chatmsg.getId(),
                            chatmsg.getData().getPath(),
                            chatmsg.getMessage_text(),
                            chatmsg.getData().getDetail(),
                            8,
                            context.getString(com.talletia.moa.R.string.share_link_hint));
                    break;
                default:
                    // Types not matched above are sent only when sendEnabled is false, using the
                    // same two forms as type 1. With sendEnabled true nothing is sent, yet the
                    // message is still marked sent and broadcast.
                    if (sendEnabled == false) {

                        // 旧版本提示
                        if (chatmsg.getAuto_del() == com.talletia.bms.model.Message.AUTO_DEL_TRUE) {
                            connection
                                    .sendText(
                                            jid,
                                            chatmsg.getId(),
                                            chatmsg.getMessage_text(),
                                            6,
                                            true,
                                            context.getString(com.talletia.moa.R.string.str_old_version_hint));
                        } else {
                            connection.sendMessage(chatmsg.getSession_id(),
                                    chatmsg.getId(), chatmsg.getMessage_text(),
                                    false);
                        }
                    }

                    break;
            }

            // The last argument is 1 here and 2 on the group path; status 1 follows a send that
            // returned, and status 3 one that threw.
            dataStore.updateMessageStatus(chatmsg.getId(), 1, 1);
            chatmsg.setStatues(1);

        } catch (Exception e) {
            e.printStackTrace();
            // Cancel handling matches the group path: the upload entry is removed and no toast is
            // shown.
            if (e.getCause() != null
                    && "cancel".equals(e.getCause().getMessage())) {
                // 取消
                MOAApp.fileUploadMap.delete(chatmsg.getId());
            } else {
                MOAApp.getMOAContext().showToast(R.string.toast_send_failure);
            }
            dataStore.updateMessageStatus(chatmsg.getId(), 3, 1);
            chatmsg.setStatues(3);
        }
        System.out.println("img-send normal*****final:" + jid);

        // The broadcast carries jid after any widening above, so it may differ from the id the
        // thread was built with.
        context.sendBroadcast(new Intent(BroadcastActions.MESSAGE_SENT).putExtra("jid",
                jid));
    }

    /** 保存id. */
    public int saveMessageId(com.talletia.bms.model.Message mMsg) {

        // An id of -1 marks an unsaved message: it is inserted, and the long row id is narrowed to
        // int and stored on the message. A message that already has an id is not inserted again,
        // and a null message returns -1.
        int id = -1;
        if (mMsg != null) {

            if (mMsg.getId() == -1) {
                long rowId = dataStore.insertMessage(mMsg);
                mMsg.setId((int) rowId);
            }

            id = mMsg.getId();
        }
        return id;
    }

    public int saveMessageIdCopy(com.talletia.bms.model.Message mMsg) {

        // Follows the same steps as saveMessageId, with the same result for the same input.
        int id = -1;
        if (mMsg != null) {

            if (mMsg.getId() == -1) {
                long rowId = dataStore.insertMessage(mMsg);
                mMsg.setId((int) rowId);
            }

            id = mMsg.getId();
        }
        return id;
    }

    /** 停止. */
    public void requestStop() {
        // Posting what 2 behind any queued sends lets those run first; quitting the looper then
        // drops messages posted later. handler is null until start() returns, so this needs a
        // started thread.
        Message msg = new Message();
        msg.what = 2;
        msg.setData(new Bundle());
        handler.sendMessage(msg);
    }
}
