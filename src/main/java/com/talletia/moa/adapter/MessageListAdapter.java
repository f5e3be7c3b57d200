/*
 * Backs a chat screen's message list and handles taps and long presses on its rows. getView shows
 * a date header only when a message's relative date differs from the row above, then leaves
 * content binding to a ViewHolder built by the subclass. A tap is routed by message type to a map
 * screen, an image download, voice playback, a detail link, or a file open, download or
 * upload-cancel flow. A long press fills a ChoiceDialog with options, and handleMenuAction acts on
 * the chosen label. Voice playback shares playingPosition, the current player and each message's
 * play flag. Downloads in progress are kept per message id in MOAApp maps, so a second tap cancels
 * them.
 */
package com.talletia.moa.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.activity.ForwardMsgActivity;
import com.talletia.moa.activity.PMsgDetailActivity;
import com.talletia.moa.activity.ShowPointActivity;
import com.talletia.moa.model.MapPosition;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.VoiceDialogHelper;
import com.talletia.moa.view.ChatItemHolder;
import com.talletia.moa.view.ChatView;
import com.talletia.moa.view.ChoiceDialog;
import com.talletia.moa.view.ConfirmDialog;
import com.talletia.moa.view.LeftChatItem;
import com.talletia.moa.view.RightChatItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.LOG;

/**
 * 聊天消息列表适配器
 */
public abstract class MessageListAdapter extends BaseAdapter implements
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Called by the "重发" menu action after the message status is set to 2, and also handed to each
     * holder's fileView.
     */
    public interface MessageListener {
        void resend(Message msg);
    }

    /**
     * Released and replaced on every playMedia call, so this always refers to the player of the
     * latest voice message.
     */
    private AdapterMediaPlayer player = new AdapterMediaPlayer();
    /**
     * Row index of the last tapped voice message; it starts at 0 and is updated by playAudio even
     * when the file still has to be downloaded first.
     */
    private int playingPosition; 

    /**
     * Its tag carries the message awaiting deletion, set by handleMenuAction and read back when
     * btn_dlg_ok reaches onClick.
     */
    private ConfirmDialog confirmDialog;// 删除出相应的消息对话框

    /**
     * Shows the dialogs for auto-delete messages on tap.
     */
    com.talletia.moa.util.VoiceDialogHelper messageHelper = null;

    Handler loadHandler = new ImageDownloadHandler(this);
    Handler saveHandler = new SaveImageHandler(this);

    protected Context context;
    protected Resources resources;
    protected MessageListener listener;
    protected List<Message> messages;
    protected HashMap<String, Bitmap> bitmapCache;
    protected ChoiceDialog operationDialog;// 长按弹出对话框
    protected String[] operationItems; 
    /**
     * Overwritten by every long press outside group chats.
     */
    protected String sessionId; 
    /**
     * Indexed by the app's text-font setting when a holder binds its content.
     */
    protected int[] fontSizes;

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Resource arrays are read once here. Registering this adapter as the confirm dialog's button
     * listener is what routes btn_dlg_ok and btn_dlg_cancel into onClick.
     */
    public MessageListAdapter(Context ctx, MessageListener listener) {
        context = ctx;
        resources = ctx.getResources();
        operationDialog = new ChoiceDialog(ctx,
                R.string.str_chat_opeartion,
                resources.getStringArray(R.array.ary_chat_opeartion));
        this.listener = listener;
        messages = new ArrayList<Message>();
        bitmapCache = new HashMap<String, Bitmap>();
        operationItems = resources.getStringArray(R.array.ary_chat_opeartion_2);
        fontSizes = resources.getIntArray(R.array.ary_font_size);
        confirmDialog = new ConfirmDialog(context, R.string.notify_title);
        confirmDialog.setButtonsClickListener(this);
        messageHelper = new VoiceDialogHelper(context);
    }

    public synchronized void prependMessages(List<Message> msgList) {// 列表前插入消息
        // A null list is ignored with no refresh. Otherwise older history goes in front, so
        // existing rows shift down by the list's size.
        if (msgList != null) {
            messages.addAll(0, msgList);
            notifyDataSetChanged();
        }
    }

    /** Shows the given messages in place of those held. */
    public synchronized void setData(List<Message> msgList) {
        // Null becomes an empty list. The copy is taken before clear, so a caller passing the held
        // list itself still gets its contents back.
        List<Message> copy = msgList == null ? new ArrayList<Message>() : new ArrayList<Message>(msgList);
        messages.clear();
        messages.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, so the newest message is last; the list is refreshed even when msg is
     * null.
     */
    public void addMessage(Message msg) {
        if (msg != null) {
            messages.add(msg); 
        }
        notifyDataSetChanged();
    }

    // 清空聊天记录
    public void clearMessages() {
        // Cached bitmaps are dropped together with the messages.
        bitmapCache.clear();
        messages.clear();
        notifyDataSetChanged();
    }

    public synchronized void removeMessage(Message msg) {
        messages.remove(msg);
        notifyDataSetChanged();
    }

    /**
     * Scans for the first message with this id. When none matches, the freshly built placeholder
     * is what reaches remove, and its result picks between a refresh and the failure log line.
     */
    public synchronized void deleteMessageById(int his_msg_id) {
        Message msg = new Message();
        for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext();) {
            Message next = iterator.next();
            if (his_msg_id == next.getId()) {
                msg = next;
                break;
            }
        }
        if (messages.remove(msg)) {
            notifyDataSetChanged();
        } else {
            System.out.println("BaseChattingAdapter delete failure");
        }

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * 根据position获取Message实体类
     * 
     * @param position
     * @return
     */
    public Message getMessage(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when messages are prepended or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        System.out.println(convertView + "************" + position);
        Message msg = getMessage(position);
        ViewHolder v = null;
        // A recycled row carries its holder as the view tag, which saves inflating it again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lv_chatting_item, null);
            v = createViewHolder(convertView);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        String date = com.talletia.moa.util.BaseUtil.formatDateWithRelative(msg
                .getMessage_time());

        // The first row has no previous date, so its header is always shown, since equals(null) is
        // false.
        String prevDate = null;
        if (position - 1 >= 0) {
            prevDate = com.talletia.moa.util.BaseUtil.formatDateWithRelative(messages.get(
                    position - 1).getMessage_time());
        }
 
        // Example: two consecutive messages that both format to the same relative date string show
        // the header only above the first.
        v.dateLayout.setVisibility(date.equals(prevDate) ? View.GONE
                : View.VISIBLE);// 是否显示时间。

        v.dateView.setText(date);
 
        // The holder also stores the position as the content view's tag, and onClick and
        // onLongClick read it back.
        v.bind(msg, position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
 
        case R.id.btn_dlg_ok:
            Message msg = (Message) confirmDialog.getTag();
            // A file message (type 12) in status 2 gets its upload flag set to false before
            // removal, so the upload can see it was cancelled.
            if (msg.getMsgType() == 12
                    && msg.getStatues() == 2) {
                // 设置取消文件上传
                MOAApp.fileUploadMap.put(msg.getId(), false);
            }
            // The database row is deleted first; the list and stored files are touched only when
            // that succeeds.
            if (ChatDatabaseHelper.getInstance(context)
                    .deleteMessageById(msg.getId(), msg.getSessionType())) {
                removeMessage(msg);
                com.talletia.moa.util.FileUtil.deleteMessageFiles(msg);
            } else {
                Toast.makeText(context, "delete failed!", Toast.LENGTH_LONG)
                        .show();
            }
            // The dialog closes whether or not the delete worked.
            confirmDialog.dismiss();
            break;
        case R.id.btn_dlg_cancel:
            confirmDialog.dismiss();
            break;
        default:
            // Any other view is a message row whose tag is the position set in ViewHolder.bind.
            Integer pos = (Integer) v.getTag(); // 取出tag
            if (pos != null && pos < 0)
                break;

            if (messages == null) {
                LOG.e("error", "error msgList is null");
                break;
            }

            // Guards against a stale position after the list has shrunk.
            if (pos >= messages.size() || messages.size() == 0)
                break;
            msg = messages.get(pos);
            // Auto-delete messages never reach the normal type handling. Types 1 and 4 get dialog
            // mode 1, an image only gets a toast, and every other type gets mode 0 with a confirm
            // listener.
            if (msg.getAuto_del() == Message.AUTO_DEL_TRUE) {// 自动删除的消息
                switch ( msg.getMsgType()) {
                case 1:
                    messageHelper.showMessageDialog(context, 1, msg,
                            new DeleteMessageClickListener(this, msg));
                    break;
                case 3:
                    Toast.makeText(context, R.string.toast_onlong_click,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    messageHelper.showMessageDialog(context, 1, msg,
                            new DeleteMessageListener(this, msg));
                    break;
                default:
                    messageHelper.showMessageDialog(context, 0, msg,
                            new DeleteMessageConfirmListener(this, msg));
                    break;
                }

                break;
            }
            String sessionId = msg.getSession_id();

            // Public-account sessions are detected by this substring, and it changes how media
            // paths are built.
            boolean isPublicAccount = sessionId.contains("publicaccount");
            switch ( msg.getMsgType()) {
            case 10:// 位置
                // Text is "longitude,latitude,description". For example "116.4,39.9,Office" gives
                // longitude 116.4 and latitude 39.9; only the third comma field becomes the
                // description.
                String addr = msg.getMessage_text();
                String[] addrInfo = addr.split(",");
                MapPosition position = new MapPosition();
                position.setLongitude(Double.valueOf(addrInfo[0]));
                position.setLatitude(Double.valueOf(addrInfo[1]));
                position.setDescription(addrInfo[2]);
                Intent positionIntent = new Intent(context,
                        ShowPointActivity.class);
                positionIntent.putExtra("MapPosition", position);
                context.startActivity(positionIntent);
                break;
           case 3: 
                downloadInBackground(pos, msg, isPublicAccount);
                break;
            case 4:
                playAudio(pos, msg);
                break;
            case 11:
                openPmsgLink(msg.getData().getDetail());
                break;
            case 12:
                if (msg.getData().getSubject() != null) {
                    // The subject is split on ':' and the first part is the file name. The
                    // extension is everything after the last '.', so "report.pdf" gives "pdf" and
                    // a name without '.' gives the whole name.
                    String[] fileList = msg.getData().getSubject().split(":");
                    String fileName = fileList[0];
                    String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                    // A non-zero status means the file was sent from here: while in status 2 below
                    // "100%" the tap offers to cancel the upload, otherwise the local path is
                    // opened.
                    if ( msg.getStatues() != 0) {
                        if (!msg.getProgress().equals("100%") && msg.getStatues() == 2)
                            showCancelUploadDialog(msg);
                        else {
                            File file = new File( msg.getData().getPath());
                            if (file.exists()) {
                                openFile(file, extension);
                            } else {
                                MOAApp.getMOAContext().showToast(
                                        R.string.toast_file_not_exist);
                            }
                        }
                    } else {
                        // Status 0 means a received file. The progress bar and text come from the
                        // tapped row so the download can update them.
                        ChatView cv = (ChatView) (v
                                .findViewById(R.id.cv_msg_txt));
                        TextView progressTxt = (TextView) v
                                .findViewById(R.id.tv_file_progress);
                        ProgressBar progressBar = (ProgressBar) cv
                                .findViewById(R.id.filedownload);
                        handleFileDownload(msg, progressBar, progressTxt, fileList[0],
                                extension);
                    }
                }
                break;
            }
            break;
        }
    }

    private void openPmsgLink(String link) {
        Intent mediaItemIntent = new Intent(context, PMsgDetailActivity.class);
        mediaItemIntent.putExtra("pmsg_link", link);
        context.startActivity(mediaItemIntent);
    }

    /**
     * 后台下载图片
     * 
     * @param msg
     */
    private void downloadInBackground(int index, Message msg,
            boolean isPublicAccount) {
    	// State 1 is set and the list refreshed before the thread starts, so the row can show its
    	// loading state at once.
    	msg.getData().setState(1);
    	notifyDataSetChanged();
        new ImagePathThread(this, msg, isPublicAccount, index).start();
    }

    private void downloadImageToSave(String path) {
        new LoadImageThread(this, path).start();
    }

    // 播放语音
    private void playAudio(int pos, Message msg) {
        // Tapping the row that is already playing stops it and clears its flag; any other tap
        // clears the old row's flag and starts the new message.
        if (playingPosition == pos && messages.get(playingPosition)
                .isIsplay()) {
            try {
                if (player.isPlaying())
                    player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            messages.get(playingPosition).setIsplay(false);
            notifyDataSetChanged();
        } else {
            if (playingPosition >= 0) {
                messages.get(playingPosition).setIsplay(false);
                notifyDataSetChanged();
            }
            // Own messages store a full path; received ones store a name relative to recorderDir.
            String path = msg.getData().getPath();
            if (!isOwnMessage(msg)) {
                path = com.talletia.moa.util.BaseUtil.recorderDir
                        + msg.getData().getPath();
            }
            if(msg.getSession_id().contains("publicaccount")) {
            	// Public-account voice keeps only the last path segment under recorderDir; for
            	// example "a/b/v.amr" becomes recorderDir + "v.amr".
            	String filename = path.substring(path.lastIndexOf("/")+1, path.length());
            	path = com.talletia.moa.util.BaseUtil.recorderDir + filename;
            }
            // A missing file is fetched instead of played, yet playingPosition still moves to this
            // row.
            if (!new File(path).exists()) {
                downloadFile(msg);
            } else {
                playMedia(msg, path);
            }

            playingPosition = pos;
        }
    }

    private void showCancelUploadDialog(Message msg) {
        // OK hands the message to UploadConfirmListener; Cancel does nothing beyond what
        // DialogNoopListener does.
        new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.alert_dialog_file_upload)
                .setMessage(R.string.alert_dialog_cancle_file_upload)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new UploadConfirmListener(this, msg))
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogNoopListener(this)).create().show();
    }

    /**
     * 显示文件断点下载对话框 【继续】【终止】
     * 
     * @param msg
     */
    private void showContinueDownloadDialog(Message msg, ProgressBar progressBar,
            TextView progressTxt, String filename, String extension) {
        // Reached only off Wi-Fi with no download running for this message; Continue hands the
        // row's widgets and names to DownloadConfirmListener.
        new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(R.string.alert_dialog_tip)
                .setPositiveButton(R.string.alert_dialog_continue,
                        new DownloadConfirmListener(this, msg, progressBar,
                                progressTxt, filename, extension))
                .setNegativeButton(R.string.alert_dialog_stop,
                        new DialogCancelListener(this)).create().show();
    }

    private void handleFileDownload(Message msg, ProgressBar progressBar,
            TextView progressTxt, String filename, String extension) {
        // Example: message id 42 with file "docs/plan.doc" downloads to filesDir + "42_plan.doc",
        // so equal names from different messages do not collide.
        String downloadFileName = msg.getId() + "_" + new File(filename).getName();// 下载的文件的名字为消息的ID+文件名拼出来的路径
        File f = new File(com.talletia.moa.util.BaseUtil.filesDir + downloadFileName);
        // When no downloaded copy exists but the message already holds a local path at "100%",
        // that file is opened and nothing is fetched.
        if (!f.exists() && msg.getData().getPath() != null
                && msg.getProgress().equals("100%")) {
            File file = new File(msg.getData().getPath());
            if (file.exists()) {
                openFile(file, extension);
                return;
            }
        }

        if (!com.talletia.moa.util.BaseUtil.isSdCardMounted()) {// 没有sd卡
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.str_downfile_nocard), Toast.LENGTH_LONG)
                    .show();
        } else if (com.talletia.moa.util.BaseUtil.getSdFreeMb() <= 10) {// sd内存不足
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.str_downfile_cardnoe), Toast.LENGTH_LONG)
                    .show();
        } else {
            // On Wi-Fi no prompt is shown; startFileDownload itself cancels a running download or
            // starts a new one.
            if (com.talletia.moa.util.BaseUtil.isWifiConnected(MOAApp.getContext())) {
                startFileDownload(msg, progressBar, progressTxt, filename, extension);
            } else {
            	  // Off Wi-Fi a second tap cancels the running download; with none running the
            	  // user is asked before any data is used.
            	  HttpHandler<File> httpHandler = MOAApp.fileDownHandlerMap.get(msg.getId());
                if (httpHandler != null && !httpHandler.isCancelled()) {
                    httpHandler.cancel();
                    MOAApp.fileDownHandlerMap.remove(msg.getId());
                    MOAApp.getMOAContext().showToast(R.string.str_down_cancle_file);
                } else {
                    showContinueDownloadDialog(msg, progressBar, progressTxt, filename, extension);
                }
            }
        }
    }
 
    /**
     * Acts as a toggle keyed by message id: a live handler is cancelled and removed, otherwise a
     * new download starts. A message without a detail URL does nothing.
     */
    final void startFileDownload(Message msg, ProgressBar progressBar,
            TextView progressTxt, String filename, String extension) {
        if (msg.getData().getDetail() != null) {
        	
			HttpHandler<File> httpHandler = MOAApp.fileDownHandlerMap
					.get(msg.getId());
			if (httpHandler != null && !httpHandler.isCancelled()) {
				httpHandler.cancel();
				MOAApp.fileDownHandlerMap.remove(msg.getId());
				MOAApp.getMOAContext().showToast(R.string.str_down_cancle_file);
			} else {
				String downloadFileName = msg.getId() + "_" + new File(filename).getName();// 下载的文件的名字为消息的ID+文件名拼出来的路径
				// The file goes to the same id-prefixed name that handleFileDownload checks, and
				// DownloadFileCallback gets the row's widgets to report progress.
				HttpHandler<File> handler = new HttpUtils().download(msg.getData()
						.getDetail(), com.talletia.moa.util.BaseUtil.filesDir
						+ downloadFileName, true, false,
						new DownloadFileCallback(this, progressBar, progressTxt, msg,
								downloadFileName, filename));
				// Stored so a later tap, or the Wi-Fi check, can find and cancel this download.
				MOAApp.fileDownHandlerMap.put(msg.getId(), handler);
			}

		}
    }

    /**
     * 文件加载完毕后打开对应的文件。
     * 
     * @param f
     * @param extension
     */
    private void openFile(File f, String extension) {
        String type = "*/*";
        if (extension.startsWith("doc"))
            type = "application/msword";
        else if (extension.startsWith("xls"))
            type = "application/vnd.ms-excel";
        else if (extension.startsWith("xls"))
            type = "application/vnd.ms-excel";
        else if (extension.equals("txt"))
            type = "text/plain";
        else if (extension.equals("pdf"))
            type = "application/pdf";
        else if (extension.equals("jpg") || extension.equals("gif")
                || extension.equals("png") || extension.equals("jpeg")
                || extension.equals("bmp"))
            type = "image/*";
        Intent intent = new Intent();
        // Lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(f), type);
        // If no installed app handles the type, a toast replaces the crash.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            MOAApp.getMOAContext().showToast(
                    R.string.toast_not_find_app);
        }
    }

    private boolean isOwnMessage(Message msg) {
        // Compares the signed-in user's id with the message's sender id.
        return UserInfo.getInstance().getUserId().equals(msg.getUserid());
    }

    /**
     * 后台下载语音
     * 
     * @param msg
     */
    private void downloadFile(Message msg) {
    	// Marks the row as loading before the fetch begins.
    	msg.getData().setState(1);
    	notifyDataSetChanged();
        boolean isFullUrl = false;
        String detail ;
        // Public-account paths are used as full URLs; other paths are resolved under recorderDir.
        if(msg.getSession_id().contains("publicaccount")){
        	isFullUrl = true;
        	detail = msg.getData().getPath();
        } else 
        	detail = com.talletia.moa.util.BaseUtil.recorderDir + msg.getData().getPath();
        com.talletia.moa.task.FileLoader.loadFile(detail, isFullUrl, new SendResultCallback(this,
                msg), context);
    }

    /**
     * 播放语音
     */
    final void playMedia(Message msg, String path) {
        // A fresh player per message ties its listeners to that message. Its flag is cleared on
        // completion, error or stop, and set only after start succeeds.
        try { 
            player.release();
            player = new AdapterMediaPlayer();
            PlayerListener listener = new PlayerListener(msg);
            player.setOnCompletionListener(listener);
            player.setOnErrorListener(listener);
            player.setStopListener(listener);
            // Data source, prepare and start must follow in this order; prepare blocks until the
            // file is ready.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
            msg.setIsplay(true);
            notifyDataSetChanged();
        } catch (Exception e) {
            // On any failure the flag is cleared so the row does not stay in the playing state.
            e.printStackTrace();
            msg.setIsplay(false);
            notifyDataSetChanged();
            Toast.makeText(context, "play failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the message's playing flag and refreshes the list for every way playback can end.
     */
    class PlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            StopListener {
        Message msg;

        PlayerListener(Message msg) {
            this.msg = msg;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (msg != null) {
                msg.setIsplay(false);
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (msg != null) {
                msg.setIsplay(false);
                notifyDataSetChanged();
            }
            // Returning false makes MediaPlayer also call onCompletion after the error.
            return false;
        }

        @Override
        public void onStop() {
            if (msg != null) {
                msg.setIsplay(false);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets AdapterMediaPlayer report a stop, which MediaPlayer itself has no listener for.
     */
    interface StopListener {
        void onStop();
    }

    /**
     * MediaPlayer subclass whose reset and stop log state errors instead of throwing.
     */
    class AdapterMediaPlayer extends MediaPlayer {
        StopListener stopListener;

        void setStopListener(StopListener listener) {
            stopListener = listener;
        }

        @Override
        public void reset() {
            try {
                super.reset();
            } catch(IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void stop() throws IllegalStateException {
            try {
                super.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when super.stop threw, so the message flag is cleared either way.
            if (stopListener != null) {
                stopListener.onStop();
            }
        }

    }

    public void stopPlayback() {
        // Only acts when the remembered row is still in range and marked as playing.
        if (playingPosition >= 0 && messages.size() > playingPosition)
            if (messages.get(playingPosition).isIsplay()) {
                try {
                    if (player.isPlaying())
                        player.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                messages.get(playingPosition).setIsplay(false);
                notifyDataSetChanged();
            }
    }
    
    /**
     * 长按对话框事件
     */
    @Override
    public boolean onLongClick(View v) {
        // The tag is the row position; -1 or any negative value means no menu.
        Integer pos = (Integer) v.getTag(); // 取出tag
        if (pos != null && pos < 0)
            return false;

        if (messages == null) {
            LOG.e("error", "error msgList is null");
            return false;
        }

        final Message msg = messages.get(pos);
        // Auto-delete messages show no menu, and false leaves the long press unconsumed.
        if (msg.getAuto_del() == Message.AUTO_DEL_TRUE)// 自动删除消息长按没反应
            return false;

        // Session type 2 is a group chat: a fixed group title, then options by message type.
        // Images in status 0 or 1 get the image set, others the failure set, and file messages
        // only delete.
        if (msg.getSessionType() == 2) {
            operationDialog.setTitle(context
                    .getString(R.string.str_group_chat_title));// 设置标题
            operationDialog.setOptions(context.getResources().getStringArray(
                    R.array.ary_chat_opeartion_group));
            switch (msg.getMsgType()) {
            case 3:
                int state = msg.getStatues();
                if (state == 0
                        || state == 1) {
                    operationDialog.setOptions(resources
                            .getStringArray(R.array.ary_chat_opeartion_img));
                } else {
                    operationDialog
                            .setOptions(resources
                                    .getStringArray(R.array.ary_chat_opeartion_img_failure));
                }
                break;
            case 4:
                operationDialog.setOptions(resources
                        .getStringArray(R.array.ary_chat_opeartion3_group));
                break;
            case 12:
                operationDialog.setOptions(resources
                        .getStringArray(R.array.ary_delete));
                break;
            default:
                operationDialog
                        .setOptions(context
                                .getResources()
                                .getStringArray(R.array.ary_chat_opeartion_2_group));
                break;
            }
        } else {
            sessionId = msg.getSession_id();
            String sessionName = msg.getSession_name();
 
            // A session with the user's own jid is titled "我".
            if (sessionId.equals(UserInfo.getInstance().getJid())) {
                sessionName = "我";
            }
            operationDialog.setTitle(sessionName);// 设置标题
            switch (msg.getMsgType()) {
            case 3:
                int state = msg.getStatues();
                if (state == 0
                        || state == 1) {
                    operationDialog.setOptions(resources
                            .getStringArray(R.array.ary_chat_opeartion_img));
                } else {
                    operationDialog
                            .setOptions(resources
                                    .getStringArray(R.array.ary_chat_opeartion_img_failure));
                }
                break;
            case 4:
            case 11:
                operationDialog.setOptions(resources
                        .getStringArray(R.array.ary_chat_opeartion3_group));
                break;
            case 12:
                operationDialog.setOptions(resources
                        .getStringArray(R.array.ary_delete));
                break;
            default:
                operationDialog
                        .setOptions(context
                                .getResources()
                                .getStringArray(R.array.ary_chat_opeartion_2_group));
                break;
            }
        }
        // Status 3 hides the dialog's last option; every other status shows it again, since the
        // dialog is reused.
        if ( msg.getStatues() == 3) {
            operationDialog.hideLastItem();
        } else {
            operationDialog.showLastItem();
        }
 
        // A new listener per press binds the chosen option to this message.
        operationDialog.setItemClickListener(new MessageItemClickListener2(this,
                msg));
        operationDialog.show();
        // Returns true after showing the menu, so the click is marked as consumed.
        return true;
    }
    
    

    /**
     * 长按对话框处理事件
     */
    @SuppressLint("NewApi")
    public void handleMenuAction(Message msg, String name) {
        // Options are matched by their visible label text. Each check is separate, and the dialog
        // is dismissed at the end unless the save path returns early.
        if ("删除".equals(name)) {
        	// 弹出的对话框
            confirmDialog.setTag(msg);
            confirmDialog.setMessage("是否确认删除该条消息");
            confirmDialog.show();
        }

        if ("加入黑名单".equals(name)) {
            addToBlacklist();
        }

        if ("复制".equals(name)) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(msg.getMessage_text());
        }

        if ("转发".equals(name)) {
            // 转发消息
            if ( msg.getMsgType() == 3) {// 如果消息类型是图片
                Intent intent = new Intent(context, ForwardMsgActivity.class);
                intent.putExtra("msg_txt", msg.getMessage_text());
                intent.putExtra("jid", msg.getSession_id());
                // 进行判断如果是自己发出的图片地址是全路径
                // 如果是别人发出的图片地址是目录，需要再通过目录找到文件
                String path = msg.getData().getPath();
                intent.putExtra("msg_type", msg.getMsgType());
 
                // A path without a leading '/' names a received image stored as imgDir + path +
                // "_0.jpg"; "abc" becomes imgDir + "abc_0.jpg". Absolute paths are sent as they
                // are.
                intent.putExtra("send_msg_content",
                        (!path.startsWith("/")) ? com.talletia.moa.util.BaseUtil.imgDir
                                + path + "_0.jpg" : path);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ForwardMsgActivity.class);
                intent.putExtra("msg_txt", msg.getMessage_text());
                intent.putExtra("jid", msg.getSession_id());
                context.startActivity(intent);
            }
        }

        if ("重发".equals(name)) {
            // Status 2 is set before the listener resends, so the row shows the send state.
            msg.setStatues(2);
            listener.resend(msg);
        }

        if ("保存".equals(name)) {// 目前支持聊天消息的保存
            if (Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState())) {
                String path = msg.getData().getPath();

                File temp = null;
                // A relative path points at imgDir + path + ".jpg"; if that file is missing it is
                // downloaded in the background and the method returns after closing the dialog.
                if (!path.startsWith("/")) {// 如果是该发消息不存在，说明没有下载该图片
                    String filePath = com.talletia.moa.util.BaseUtil.imgDir + path
                            + ".jpg";
                    temp = new File(filePath);
                    if(!temp.exists()) {
                        downloadImageToSave(msg.getData().getPath());
                        operationDialog.dismiss();
                        return;
                    }
                } else
                    temp = new File(path);

                saveImage(temp);
            } else {
                MOAApp.getMOAContext().showToast(
                        R.string.toast_img_nosdcard);
            }
        }
        operationDialog.dismiss();
    }

    void saveImage(File file) {
        // Compares free bytes with the file size before copying.
        if (com.talletia.moa.util.BaseUtil.getSdFreeBytes() < file.length()) {
            operationDialog.dismiss();
            MOAApp.getMOAContext().showToast(
                    R.string.toast_img_sdcard_size_samll);
        } else {
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getPath();
            if (file.exists()) {
                // 处理自己发出的图片不用复制
                if (file.getAbsolutePath().startsWith(path)) {
                    MOAApp.getMOAContext().showToast(
                            R.string.toast_img_save_ok);
                    return;
                }
                // The copy keeps the original file name directly under DCIM, and a result of 1 is
                // treated as success.
                String newFilePath = path + "/" + file.getName();
                // 复制文件
                if (1 == com.talletia.moa.util.FileUtil.copyFile(
                        file.getAbsolutePath(), newFilePath)) {
                    operationDialog.dismiss();
                    // Scanning the new file makes it visible to gallery apps.
                    MediaScannerConnection.scanFile(context,
                            new String[] { newFilePath }, null, null);
                    MOAApp.getMOAContext().showToast(
                            R.string.toast_img_save_ok);
                } else {
                    MOAApp.getMOAContext().showToast(
                            R.string.toast_img_save_error);
                }
            }else{
                MOAApp.getMOAContext().showToast(R.string.toast_img_save_error);
            }
        }
    }

    public void releasePlayer() {
        try {
            // Stops and releases only while playing; an idle player is left as it is.
            if (player != null && player.isPlaying()) {
                if (player.isPlaying()) {
                    player.stop();
                    player.release();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses decide how a "加入黑名单" choice is carried out.
     */
    public abstract void addToBlacklist();

    /**
     * 更新未知名称的发送者
     * 
     * @param name
     */
    public void updateUnknownName(String name) {
        // Renames only messages whose uri is in the connection's unknown-name list and whose name
        // is null or "陌生人".
        for (int i = 0; i < messages.size(); i++) {
            Message msg = messages.get(i);
            String userName = msg.getName();
            if (MOAConnection.getInstance().getUnknownamelist()
                    .contains(msg.getUri())
                    && (userName == null || "陌生人".equals(userName))) {
                msg.setName(name);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 根据消息id更新状态
     * 
     * @param msg_id
     * @param state
     */
    public void updateStatus(int msg_id, int state) {
        // Scans from the end, where new messages are appended, and updates only the last match.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getId() == msg_id) {
                messages.get(i).setStatues(state);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A field, not a local: it is reset on each call, so when no id matches no progress is
     * written.
     */
    int index = 0;

    public void updateProgress(int msg_id, String percent) {
        try {
            // With index at -1, a missing id returns before any progress is written and skips the
            // refresh.
            index = -1;
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getId() == msg_id) {
                    index = i;
                    break;
                }
            }
            if (index < 0)
                return;
            getMessage(index).setProgress(percent);
        } catch (Exception e) {
            // Any exception ends the call without a refresh.
            return;
        }

        notifyDataSetChanged();
    }

    /**
     * Every list refresh is also logged under the "BaseChatting" tag.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.i("BaseChatting", "notifyDataSetChanged----");
    }

    /**
     * 创建会话界面消息视图
     * 
     * @param view
     * @return
     */
    public abstract ViewHolder createViewHolder(View view);

    /**
     * Holds a row's date header and content container; the subclass decides which ChatItemHolder
     * fills contentView.
     */
    abstract class ViewHolder {

        TextView dateView;
        View dateLayout;
        FrameLayout contentLayout;
        ChatItemHolder contentView;
        LeftChatItem voiceView;
        RightChatItem fileView;

        /**
         * Each holder gets its own left and right item views; the right one receives the resend
         * listener.
         */
        public ViewHolder(View view) {
            dateView = (TextView) view.findViewById(R.id.tv_chating_date);//显示时间
            dateLayout = view.findViewById(R.id.rl_chating_date);
            contentLayout = (FrameLayout) view.findViewById(R.id.fl_context);
            voiceView = new LeftChatItem(context);
            fileView = new RightChatItem(context);
            fileView.setListener(listener);//重发
        }

        public void bind(Message msg, int position) {

            // With no contentView the row shows only its date header.
            if (contentView != null) {
                contentView.setTag(position);//长按消息事件。记住当前的position
                contentView.bind(msg, fontSizes[MOAApp.getMOAContext().getTxtFont()]);//设置气泡大小，聊天内容字体大小
                // Old content is removed first, because a recycled row may still hold another
                // message's view.
                contentLayout.removeAllViews();
                contentLayout.addView(contentView.getItemView());
            }
        }
    }
}
