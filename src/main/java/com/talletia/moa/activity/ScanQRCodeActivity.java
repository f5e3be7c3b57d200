/*
 * Shows a live camera preview, decodes QR codes on a background DecodeThread and acts on the
 * decoded text. When the surface is created, initCamera opens the camera driver and starts the
 * decode thread once. It then starts the preview and sets the state so that restartPreview asks
 * for a frame to decode and an autofocus. handleScanResult routes each result. Empty text goes
 * back to scanning. Prefixed text is decrypted into a jid and looked up among local friends, or
 * else checked on the server. Links go to a background task, and any other text is offered in a
 * dialog. The state field gates restartPreview, and quitDecoding ends scanning.
 */
package com.talletia.moa.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.encrypt.AESEncrypt;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.qr_code.zxing.camera.CameraManager;
import com.talletia.qr_code.zxing.decoding.DecodeThread;
import com.talletia.qr_code.zxing.view.ViewfinderResultCallback;
import com.talletia.qr_code.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class ScanQRCodeActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	SurfaceHolder surfaceHolder;
	DecodeThread decodeThread;
	SurfaceView surfaceView;
	private ViewfinderView viewfinderView;
	ProgressDialog progressDialog;
	/**
	 * Given to DecodeThread and to autofocus requests, so results and focus callbacks come back to
	 * this activity through ScanHandler.
	 */
	private Handler handler = new ScanHandler(this);

	/**
	 * restartPreview acts only from SUCCESS and moves to PREVIEW, so repeated calls do not queue
	 * extra frame requests. DONE, set by quitDecoding, blocks any further restart.
	 */
	enum State {
		PREVIEW, SUCCESS, DONE
	}

	State state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_qrcode);
		initViews();
	}

	private void initViews() {
		// Must run before the surface callbacks below call CameraManager.get().
		CameraManager.init(getApplication());
		findViews();
		registerSurfaceCallback();
		// Older platform versions need push-buffer surfaces for a camera preview; newer ones
		// ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.str_selecting));
		progressDialog.setCancelable(false);
	}

	private void findViews() {
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
	}

	private void registerSurfaceCallback() {
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the surface has not been created yet, so there is no thread. On
		// later resumes, forcing SUCCESS lets restartPreview request a new frame.
		if (decodeThread != null) {
			state = State.SUCCESS;
			restartPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void handleScanResult(String result) {
		if (TextUtils.isEmpty(result)) {
			showToast(getResources().getString(R.string.toast_friend_detail_failure));
			state = State.SUCCESS;
			// Empty text is treated as a failed scan, and scanning resumes at once.
			restartPreview();
		} else if (result.startsWith(ActionConstants.QR_CODE_PREFIX))
			handleEncryptedResult(result);
		else {
			// The dialog is shown before branching. For text that is not a link, showUnknownResult
			// dismisses it straight away.
			progressDialog.show();
			if (result.startsWith("http")) {
				new Thread(new GetLongUrlTask(this, result)).start();
			} else {
				showUnknownResult(result);
			}
		}
	}

	/**
	 * Strips the prefix and decrypts the rest. The result counts as a jid only when it is non-null
	 * and contains "@", such as "user@server"; anything else is shown as unknown text.
	 */
	final void handleEncryptedResult(final String result) {
		String jid = AESEncrypt.deCrypt(result
				.substring(ActionConstants.QR_CODE_PREFIX.length()));
		if (jid != null && jid.contains("@")) {
			ChatDatabaseHelper helper = ChatDatabaseHelper
					.getInstance(mContext);
			// loadFriends returns a map keyed by jid, so a known friend opens directly without a
			// server call.
			ContactsFriendsModel model = helper.loadFriends(false).get(jid);
			if (model != null) {
				progressDialog.dismiss();
				openFriendDetail(model);
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>(2);
				params.put("checkUserJid", jid);
				params.put("token", UserInfo.getInstance().getToken());
				progressDialog.show();
				// Sends checkUserJid and the session token. FriendSearchCallback receives the raw
				// scanned text along with this activity.
				MOAServiceImpl.getInstance().asynPost(
						ActionConstants.Api.CHECK_USER,
						params,
						0,
						new FriendSearchCallback(this, result));
			}
		} else
			showUnknownResult(result);
	}

	final void showUnknownResult(final String result) {
		progressDialog.dismiss();
		// Produces the label, a full-width colon, a newline and then the raw scanned text.
		String msg = String.format("%s：\n%s",
				getString(R.string.message_browser), result);
		showResultDialog(msg, result);
	}

	private void showResultDialog(String message, String url) {
		// OK hands the scanned text to OpenResultClickListener; Cancel goes to
		// ScanSuccessClickListener.
		new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(message)
				.setPositiveButton(R.string.alert_dialog_ok,
						new OpenResultClickListener(this, url))
				.setNegativeButton(R.string.alert_dialog_cancel,
						new ScanSuccessClickListener(this)).create().show();
	}

	void openFriendDetail(ContactsFriendsModel model) {
		Intent intent = new Intent(this, CompanyDetailActivity.class);
		intent.putExtra("info", model);
		intent.putExtra("name", model.getName());
		intent.putExtra("jid", model.getUri());
		intent.putExtra("fromWhere", "friendsAct");
		// "A".equals tolerates a null value; any value other than exactly "A" marks the contact as
		// not a favourite.
		if ("A".equals(model.getUsedIxin()))
			intent.putExtra("isfavourite", true);
		else
			intent.putExtra("isfavourite", false);
		startActivity(intent);
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the driver fails to open, the method returns before any decode thread or preview
		// exists.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The thread is created only once, so a recreated surface reuses it.
		if (decodeThread == null) {
			decodeThread = new DecodeThread(handler, null, null,
					new ViewfinderResultCallback(viewfinderView));
			decodeThread.start();
		}
		CameraManager.get().startPreview();
		// Forces SUCCESS so that the restartPreview call below takes effect.
		state = State.SUCCESS;
		restartPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initCamera(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (handler != null) {
			quitDecoding();
		}
		CameraManager.get().stopPreview();
	}

	final void playBeepSound() {
		// Volume keys then adjust the music stream that the beep uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The player is still prepared in silent or vibrate mode; only start() is skipped.
		boolean playSound = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;

		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		AssetFileDescriptor file = getResources().openRawResourceFd(
				R.raw.beep);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed prepare leaves the player null, so no sound plays.
			mediaPlayer = null;
		}

		if (playSound && mediaPlayer != null) {
			mediaPlayer.start();
		}

	}

	public void quitDecoding() {
		// DONE first, so restartPreview ignores later calls. The quit message id is then delivered
		// to the decode thread's handler through a frame request.
		state = State.DONE;
		CameraManager.get().closeDriver();
		if (decodeThread != null)
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.quit);
	}

	final void restartPreview() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			// Asks for one preview frame delivered to the decode thread as R.id.decode. Each
			// further frame needs another SUCCESS-to-PREVIEW pass.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			CameraManager.get().requestAutoFocus(handler, R.id.auto_focus);
			viewfinderView.drawViewfinder();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled; other ids are ignored.
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * json.getString throws on any missing key, so one absent field fails the whole parse. The
	 * telephone value fills both tel1 and homePhone, and the empty usedIxin makes openFriendDetail
	 * send isfavourite as false.
	 */
	ContactsFriendsModel parseFriendModel(JSONObject json)
			throws Exception {
		ContactsFriendsModel model = new ContactsFriendsModel();
		model.setName(json.getString("userName"));
		model.setPhone(json.getString("mobilephone"));
		model.setTel1(json.getString("telephone"));
		model.setHomePhone(json.getString("telephone"));
		model.setUsedIxin("");
		model.setUri(json.getString("userJid"));
		model.setPid(json.getString("pid"));
		model.setUserId(json.getString("userId"));
		model.setLongDepartment(json.getString("orgnames"));
		model.setEmailAddress(json.getString("email"));
		model.setOfficeAddress(json.getString("address"));
		return model;
	}

}
