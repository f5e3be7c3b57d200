/*
 * Builds the app's custom dialogs and plays voice messages from the message dialog.
 * showMessageDialog stores the latest dialog's voice views in fields. VoiceClickListener then
 * drives showProgress and playMessage, which plays a local file or downloads it first. Each play
 * creates a fresh VoicePlayer whose PlaybackListener clears the message's playing flag on
 * completion, error or stop and calls stopPlayback, which restores the icon. showProgress,
 * showIcon and stopPlayback need a message dialog to have been shown first, because they use its
 * views.
 */
package com.talletia.moa.util;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.FileLoader;
import com.talletia.moa.view.FocusView;
import com.talletia.moa.view.TouchLayout;

import java.io.File;

/**
 * 各类对话框及语音消息播放
 *
 */
@SuppressWarnings("deprecation")
public class VoiceDialogHelper {

	interface PlaybackCallback {
		void onStop();
	}

	/**
	 * Wraps MediaPlayer so that reset and stop swallow state errors, and stop always notifies the
	 * callback.
	 */
	class VoicePlayer extends MediaPlayer {
		PlaybackCallback callback;

		void setCallback(PlaybackCallback callback) {
			this.callback = callback;
		}

		@Override
		public void reset() {
			try {
				super.reset();
			} catch (IllegalStateException e) {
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
			// The callback calls stopPlayback, which stops the player only while isPlaying is
			// true; after this stop it is false, so the chain does not repeat.
			if (callback != null) {
				callback.onStop();
			}
		}

	}

	/**
	 * Created for each play and bound to the message being played. Completion, error and explicit
	 * stop all mark that message as not playing and reset the dialog's icon.
	 */
	class PlaybackListener implements OnCompletionListener, OnErrorListener, PlaybackCallback {

		Message message;

		PlaybackListener(Message message) {
			this.message = message;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (message != null) {
				message.setIsplay(false);
				stopPlayback();
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (message != null) {
				message.setIsplay(false);
				stopPlayback();
			}
			// Returning false makes MediaPlayer also call onCompletion, which repeats the same
			// cleanup.
			return false;
		}

		@Override
		public void onStop() {
			if (message != null) {
				message.setIsplay(false);
				stopPlayback();
			}
		}

	}

	/**
	 * Replaced on every play, after the previous instance has been released.
	 */
	private VoicePlayer player = new VoicePlayer();

	/**
	 * Also read by the click listeners for resources and the database helper.
	 */
	Context context;


	/**
	 * These three views are set by the latest showMessageDialog call and used by the voice case,
	 * showProgress and showIcon.
	 */
	private FocusView focusText;
	private ProgressBar voiceProgress;
	private ImageView voiceIcon;


	public VoiceDialogHelper(Context context) {
		this.context = context;
	}

	/**
	 * 显示通用的字串对话框
	 * 
	 * @param context
	 *            Activity对象。
	 * @param title
	 *            对话框的标题。
	 * @param hintcontent
	 *            对话框的内容。
	 */

	public static Dialog showCommonDialog(Context context, String title, String hintcontent,
			String okMsg, final OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View layout = inflater.inflate(R.layout.dialog_common, null);
		final Dialog dialog = new Dialog(context, R.style.CustomeDialog);
		dialog.setContentView(layout);
		// Touching outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		setDialogWidth(dialog, context);
		TextView titletextview = (TextView) layout.findViewById(R.id.tv_dlg_title);
		titletextview.setText(title);
		TextView messageTextView = (TextView) layout.findViewById(R.id.dialog_message_textview);
		messageTextView.setText(hintcontent);
		Button okButton = (Button) layout.findViewById(R.id.ok_button);
		okButton.setText(okMsg);
		// OK closes the dialog and then runs the caller's listener, if there is one; cancel only
		// closes.
		okButton.setOnClickListener(new DialogDismissClickListener(dialog, listener));
		Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new DismissClickListener(dialog));
		return dialog;
	}



	public Dialog showMessageDialog(Context context, int type, Message message,
			final OnClickListener listener) {
		final Dialog dialog;
		final View layout;
		final boolean isLeft;
		// isLeft is true for any nonzero status, and status 0 selects the right-side layout.
		if (message.getStatues() != 0) {
			isLeft = true;
		} else {
			isLeft = false;
		}
		if (!isLeft) {
			LayoutInflater inflater = LayoutInflater.from(context);
			layout = inflater.inflate(R.layout.dialog_right_snapchat, null);
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			layout = inflater.inflate(R.layout.dialog_left_snapchat, null);
		}
		dialog = new Dialog(context, R.style.CustomeDialog);
		dialog.setContentView(layout);
		// The back key cannot close this dialog, so the bottom button is the way out.
		dialog.setCancelable(false);
		dialog.show();

		TextView text = (TextView) layout.findViewById(R.id.dialog_message_textview);
		text.setMovementMethod(new ScrollingMovementMethod());
		TouchLayout tl = (TouchLayout) layout.findViewById(R.id.tl_content);
		focusText = (FocusView) layout.findViewById(R.id.tv_txt);
		voiceProgress = (ProgressBar) layout.findViewById(R.id.pb_voice);
		voiceIcon = (ImageView) layout.findViewById(R.id.iv_voice);
		final Button bt = (Button) layout.findViewById(R.id.delete_button);
		// Type 0 shows text, type 1 shows a tappable voice bubble, and any other type leaves the
		// layout as inflated.
		switch (type) {
		case 0:
			text.setText(message.getMessage_text());
			// Status 0 messages record the click time at once. Others get a close label, so
			// DeleteClickListener will not forward the click to the listener.
			if (!isLeft)
				ChatDatabaseHelper.getInstance(this.context).updateClickTime(message.getId(),
						System.currentTimeMillis());
			else
				bt.setText(this.context.getResources().getString(R.string.dialog_close));
			break;
		case 1:
			tl.setVisibility(View.VISIBLE);
			// Status 0 uses the left bubble drawable; others use the app's current message
			// background.
			tl.setBackgroundResource(message.getStatues() == 0 ? R.drawable.bg_chatting_msg_left_n
					: MOAApp.getMOAContext().getMsgBg());
			// Padding is 8 dp on the left, top and bottom and 16 dp on the right.
			tl.setPadding(BaseUtil.dipToPx(this.context, 8f), BaseUtil.dipToPx(this.context, 8f), BaseUtil
					.dipToPx(this.context, 16f), BaseUtil.dipToPx(this.context, 8f));
			text.setVisibility(View.GONE);
			focusText.setText(message.getData().getDetail() + "\"");
			// The voice case starts with a close label; only VoiceClickListener switches it to
			// delete, and only for status 0 messages.
			bt.setText(this.context.getResources().getString(R.string.dialog_close));
			int padding = 0;
			try {
				// If the conversion throws, the text gets no extra padding.
				padding = BaseUtil.dipToPxCurrent(8f);
			} catch (Exception e) {}
			if (message.getStatues() == 0) {
				focusText.setPadding(padding, 0, 0, 0);
			} else {
				focusText.setPadding(0, 0, padding, 0);
			}
			tl.setOnClickListener(new VoiceClickListener(this, message, isLeft, bt));
			break;
		default:
			break;
		}
		// Set for every type, so the button always closes the dialog.
		bt.setOnClickListener(new DeleteClickListener(this, dialog, listener, bt));
		return dialog;
	}

	final void playMessage(Message message) {
		String filename = message.getData().getPath();
		// A message from another user is stored under recorderDir unless its path was already
		// replaced by the local path after a download; an own message's path is already local.
		if (!isOwnMessage(message) && !new File(filename).exists()) {
			filename = BaseUtil.recorderDir + message.getData().getPath();
		}
		// If the resolved path is still missing, the voice is fetched and played once loaded. An
		// own message whose local file is missing is also downloaded from its stored path.
		File file = new File(filename);
		if (file.exists()) {
			play(message, filename);
		} else {
			downloadVoice(message);
		}
	}

	/** 判断消息内容是否是自己的 */
	private boolean isOwnMessage(Message message) {
		return UserInfo.getInstance().getUserId().equals(message.getUserid());
	}

	private void downloadVoice(final Message message) {
		// State 1 marks the message as loading until the download callback sets it back to 0.
		message.getData().setState(1);
		FileLoader.loadFile(message.getData().getPath(), new FileLoader.FileLoadListener() {

			@Override
			public void onFileLoaded(String localPath) {
				// The path becomes local after the download, so a later playMessage on this
				// object finds the file.
				message.getData().setPath(localPath);
				message.getData().setState(0);
				ChatDatabaseHelper.getInstance(context).updateDataPath(localPath, message.getId(), message.getSession_id());
				play(message, localPath);
			}

		}, context);
	}

	private void play(Message message, String filename) {
		try {
			player.release();
			// Each play starts from a new player with its own listener bound to this message.
			player = new VoicePlayer();
			PlaybackListener listener = new PlaybackListener(message);
			player.setOnCompletionListener(listener);
			player.setOnErrorListener(listener);
			player.setCallback(listener);
			player.reset();
			player.setDataSource(filename);
			// prepare is synchronous, so the file is loaded on the calling thread before start.
			player.prepare();
			player.start();
			// The playing flag is set only after start succeeds; any failure clears it and shows a
			// toast instead.
			message.setIsplay(true);
		} catch (Exception e) {
			e.printStackTrace();
			message.setIsplay(false);
			Toast.makeText(context, "play failed", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Swaps the voice icon for the spinner; showIcon reverses this.
	 */
	final void showProgress() {
		voiceIcon.setVisibility(View.GONE);
		voiceProgress.setVisibility(View.VISIBLE);
	}

	private void showIcon() {
		voiceIcon.setVisibility(View.VISIBLE);
		voiceProgress.setVisibility(View.GONE);
	}

	public void stopPlayback() {
		try {
			// Stops only a playing player. After completion or error, isPlaying is already false,
			// so only the icon is reset.
			if (player.isPlaying()) {
				player.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// The return still runs the finally block, so the icon is restored even when the
			// player state is invalid.
			return;
		} finally {
			showIcon();
		}
	}

	/**
	 * 显示密码输入对话框。
	 * 
	 * @param context
	 *            Activity对象。
	 * @param title
	 *            对话框的标题。
	 * @param listener
	 *            确定按钮的监听。
	 */
	public static Dialog showPasswordDialog(Context context, String title, final OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View layout = inflater.inflate(R.layout.dialog_inputpassword, null);
		final Dialog dialog = new Dialog(context, R.style.CustomeDialog);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		setDialogWidth(dialog, context);
		TextView titletextview = (TextView) layout.findViewById(R.id.tv_dlg_title);
		titletextview.setText(title);
		final EditText password = (EditText) layout.findViewById(R.id.dialog_message_textview);
		Button okButton = (Button) layout.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed password goes into the shared BaseUtil.RecorderPwd before the listener
				// runs. The dialog stays open, and the listener must be non-null because it is
				// called without a check.
				BaseUtil.RecorderPwd = password.getText().toString();
				listener.onClick(v);
			}

		});
		Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		return dialog;
	}

	/**
	 * 显示密码分享输入对话框。
	 * 
	 * @param context
	 *            Activity对象。
	 * @param title
	 *            对话框的标题。
	 * @param listener
	 *            确定按钮的监听。
	 */
	public static Dialog showShareDialog(Context context, String title, final OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View layout = inflater.inflate(R.layout.dialog_inputshare, null);
		final Dialog dialog = new Dialog(context, R.style.CustomeDialog);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		setDialogWidth(dialog, context);
		final EditText account = (EditText) layout.findViewById(R.id.dialog_message_textview);

		Button okButton = (Button) layout.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first. A non-empty account with a listener is stored in
				// BaseUtil.ShareAccount and then passed on, while empty input just closes.
				dialog.dismiss();
				if (account.getText().toString() != null && !"".equals(account.getText().toString())
						&& listener != null) {
					BaseUtil.ShareAccount = account.getText().toString();
					listener.onClick(v);
				}

			}

		});
		Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		return dialog;
	}

	public static void setDialogWidth(Dialog dialog,Context context){
		// A null dialog is ignored. Only the width changes, set in pixels from the dp_300
		// dimension, and the height keeps its existing value.
		if(null != dialog){
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = context.getResources().getDimensionPixelSize(R.dimen.dp_300);
			dialog.getWindow().setAttributes(params);
	  	}
	}

}
