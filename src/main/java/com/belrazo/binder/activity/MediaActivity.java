/*
 * Base activity for capturing and picking photos and videos, where each entry point launches an
 * external intent with a fixed request code. onActivityResult posts every raw result to a shared
 * instance, passes successful ones to ActivityResultHelper and routes cancellations to
 * onActionCancelled. ActivityResultHelper reports back through onPostExecute, whose message is
 * dispatched to per-media hooks that subclasses override. The activity also tracks its resumed
 * state and holds queued events until the next resume.
 */
package com.belrazo.binder.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.IntentResult;
import com.belrazo.binder.media.MediaPickTask.PhotoInfo;
import com.belrazo.binder.media.MediaPickTask.VideoInfo;
import com.belrazo.binder.util.ActivityResultHelper;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.CaptureIntents;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends BaseActivity implements ActivityResultHelper.PostExecuteListener {
	private static final String TAG = MediaActivity.class.getSimpleName();

	public static final String ACTION_NETWORK_INDICATION = "belrazo.intent.action.NETWORK_INDICATION";
	public static final String EXTRA_CLICKED_MENU_ID = "clickedMenuId";
	public static final String EXTRA_NETWORK_CONNECTED = "network_connected";
	public static final String EXTRA_PHOTO_TAKEN_PATH = "PhotoTakenPath";

	/**
	 * Message ids count up from MSG_BASE, so MSG_PROCESS_BITMAP is 1, MSG_PROCESS_BITMAP_COMPLETED
	 * 2 and MSG_RECORD_COMPLETED 3; only the completed id is handled below.
	 */
	public static final int MSG_BASE = 0;
	public static final int MSG_PROCESS_BITMAP = MSG_BASE + 1;
	public static final int MSG_PROCESS_BITMAP_COMPLETED = MSG_PROCESS_BITMAP + 1;
	public static final int MSG_RECORD_COMPLETED = MSG_PROCESS_BITMAP_COMPLETED + 1;

	/**
	 * Request codes work out to 1 clicked item, 2 single photo, 3 take photo, 4 crop, 5 pick
	 * videos, 6 take video, 7 pick photos and 8 insert picture; a new code must not collide with
	 * these.
	 */
	public static final int REQUEST_CODE_CROP_FROM_CAMERA = 4;
	public static final int REQUEST_CODE_PICK_VIDEOS = REQUEST_CODE_CROP_FROM_CAMERA + 1;
	public static final int REQUEST_CODE_TAKE_PHOTO = 3;
	public static final int REQUEST_CODE_TAKE_VIDEO = REQUEST_CODE_PICK_VIDEOS + 1;
	public static final int REQUEST_CODE_PICK_PHOTOS = REQUEST_CODE_TAKE_VIDEO + 1;
	public static final int REQUEST_CODE_GET_CLICKED_ITEM = 1;
	public static final int REQUEST_CODE_PICK_PHOTO = 2;
	public static final int REQUEST_CODE_INSERT_PICTURE = 8;

	/**
	 * Resume and pause each set both flags, so they are opposite once either callback has run;
	 * before the first resume both are false.
	 */
	private boolean mIsResumed;
	private boolean mIsRunningInBackground;

	private BroadcastReceiver mBackButtonReceiver;

	/**
	 * Holds events added by addPendingEvent until the next resume drains them in insertion order.
	 */
	private ArrayList<Object> mPendingEventsList = new ArrayList<Object>();

	public MediaActivity() {
		mBackButtonReceiver = new BackButtonReceiver(this);
	}

	protected void onTakeVideo(VideoInfo videoInfo) {
		UiUtils.lockOrientation(false, this);
	}

	public boolean isMyResumed() {
		return mIsResumed;
	}

	public boolean isPaused() {
		return !mIsResumed;
	}

	protected void onPickVideos(VideoInfo videoInfo) {

	}

	@Override
	protected void onDestroy() {
		ProgressHud.onContextDestroyed(this);
		super.onDestroy();
	}

	protected void onActionBarBackButtonClicked() {
		onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResumed = false;
		mIsRunningInBackground = true;

		// Unregistering on pause keeps action-bar back broadcasts from reaching this activity
		// while it is out of the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackButtonReceiver);
	}

	protected boolean isRunningInBackground() {
		return mIsRunningInBackground;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		mIsRunningInBackground = false;

		// Queued events are handled only after the resumed flag is set, so handlers see
		// isMyResumed() as true.
		processPendingEvents();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IntentResult intentResult = new IntentResult();
		intentResult.requestCode = requestCode;
		intentResult.resultCode = resultCode;
		intentResult.data = data;
		// Every result, including cancelled results and custom result codes, is posted to the
		// shared instance before the branching below.
		SharedInstances.getSharedInstance().post(intentResult);
		Log.d(TAG, "onActivityResult(), requestCode = " + requestCode + ", resultCode = " + resultCode);

		// Result codes other than OK and CANCELED get no further handling here.
		if (resultCode == Activity.RESULT_OK) {
			ActivityResultHelper.handleActivityResult(getApplicationContext(), this, requestCode, resultCode, data);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			onActionCancelled(requestCode);
		}
	}

	protected void onActionCancelled(int requestCode) {
		Log.d(TAG, "onActionCancelled requestCode=" + requestCode);
		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
			onCancelTakePhoto();
		}
	}

	private void handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_PROCESS_BITMAP_COMPLETED: {
			// arg1 carries the kind of media task that completed
			if (msg.arg1 == 7) {
				// The cast of msg.obj depends on arg1: PhotoInfo for 7, 1 and 6, VideoInfo for 5
				// and 4, and a list of PhotoInfo for 2; any other arg1 is ignored.
				onInsertPicture((PhotoInfo) msg.obj);
			} else if (msg.arg1 == 1) {
				onTakePhoto((PhotoInfo) msg.obj);
			} else if (msg.arg1 == 5) {
				onTakeVideo((VideoInfo) msg.obj);
			} else if (msg.arg1 == 4) {
				onPickVideos((VideoInfo) msg.obj);
			} else if (msg.arg1 == 6) {
				onPickPhoto((PhotoInfo) msg.obj);
			} else if (msg.arg1 == 2) {
				onPickPhotos((List<PhotoInfo>) msg.obj);
			}

			break;
		}
		}

	}

	protected void onInsertPicture(final PhotoInfo photoinfo) {
		// Do nothing.
	}

	private void onPickPhoto(PhotoInfo photoinfo) {
		
	}


	public void pickVideos() {
		MediaUtil.pickVideo(this, REQUEST_CODE_PICK_VIDEOS);
	}

	public void openDesktops() {
	}

	protected void onPickPhotos(List<PhotoInfo> photoinfo) {
		UiUtils.lockOrientation(false, this);
	}

	/**
	 * Orientation is locked before the camera starts, and the base onTakePhoto and
	 * onCancelTakePhoto release it, so overrides of those should keep the unlock.
	 */
	public void takePhoto() {
		Log.d(TAG, "takePhoto()");
		UiUtils.lockOrientation(true, this);

		CaptureIntents.takePhoto(this, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * Locked the same way as takePhoto; the base onTakeVideo releases the lock.
	 */
	public void takeVideo() {
		Log.d(TAG, "takeVideo()");
		UiUtils.lockOrientation(true, this);
		CaptureIntents.recordVideo(this, REQUEST_CODE_TAKE_VIDEO);
	}

	public void addBlankPage() {
	}

	@Override
	public void onPostExecute(Message msg) {
		handleMessage(msg);
	}

	protected void onTakePhoto(PhotoInfo photoinfo) {
		UiUtils.lockOrientation(false, this);
	}

	protected void onCancelTakePhoto() {
		UiUtils.lockOrientation(false, this);
	}

	/**
	 * multi chooses request code 7 (REQUEST_CODE_PICK_PHOTOS) or 2 (REQUEST_CODE_PICK_PHOTO), and
	 * that code is how the result is told apart later.
	 */
	public void pickPhotos(boolean multi) {
		Log.d(TAG, "pickPhotos()");
		if (multi) {
			MediaUtil.pickMultipleImages(this, REQUEST_CODE_PICK_PHOTOS);
		} else {
			MediaUtil.pickImage(this, REQUEST_CODE_PICK_PHOTO); // single image
																// select.
		}
	}

	public void selectPicture() {
		MediaUtil.pickImage(this, REQUEST_CODE_INSERT_PICTURE);
	}

	protected void addPendingEvent(Object event) {
		mPendingEventsList.add(event);
	}

	/**
	 * Each queued event goes to onHandleEvent, which does nothing unless a subclass overrides it,
	 * and the whole list is then cleared.
	 */
	protected void processPendingEvents() {
		for (Object event : mPendingEventsList) {
			onHandleEvent(event);
		}

		mPendingEventsList.clear();
	}

	protected void onHandleEvent(Object event) {
	};

	public void switchDialog(Fragment dialogFragment, String classname, Bundle bundle) {
		ActivityUtils.dismissFragment(this, dialogFragment);
		ActivityUtils.showFragment(getSupportFragmentManager(), this, classname, bundle);

	}

	/**
	 * Finishes the owner's stack activity first, then starts a new stack activity of the given
	 * class with the bundle.
	 */
	public static void switchDialog(Activity ownerActivity, Class<? extends MXStackActivity> clazz, Bundle bundle) {
		ActivityUtils.finishStackActivity(ownerActivity);
		ActivityUtils.startStackActivityWithArgs(ownerActivity, clazz, bundle);
	}

	/**
	 * Copies the paths unchanged into a new list; a null list throws when iteration starts.
	 */
	public List<String> makeAssetList(ArrayList<String> filePathList) {

		List<String> uriList = new ArrayList<String>();
		for (String filePath : filePathList) {
			uriList.add(filePath);
		}
		return uriList;
	}
}
