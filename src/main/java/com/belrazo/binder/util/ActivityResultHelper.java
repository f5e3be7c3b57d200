package com.belrazo.binder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.media.MediaPickTask.PhotoInfo;
import com.belrazo.binder.media.MediaPickTask.VideoInfo;
import com.belrazo.binder.multiimagepicker.PickerIntent;

import java.io.File;
import java.util.ArrayList;

/**
 * Turns the result of a capture or pick screen into a media task (MediaPickTask) whose processed
 * photo(s) or video reach the listener. Request codes are those of MediaActivity.
 */
public class ActivityResultHelper {
    public interface ResultListener extends AsyncTaskUtils.ResultListener {
    }

    public interface PostExecuteListener extends ResultListener {
    }

    /** Where the camera was asked to write the photo being taken. */
    private static Uri capturedImageUri = null;

    public static Uri getCapturedImageUri() {
        return capturedImageUri;
    }

    public static void setCapturedImageUri(Uri uri) {
        capturedImageUri = uri;
    }

    public static void handleResult(Activity activity, AsyncTaskUtils.ResultListener listener, int requestCode,
            int resultCode, Intent data) {
        handleActivityResult(activity, listener, requestCode, resultCode, data);
    }

    public static void handleActivityResult(Context context, AsyncTaskUtils.ResultListener listener, int requestCode,
            int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Message msg = toTaskMessage(requestCode, data);
        if (msg != null) {
            new MessageAsyncTask(context, listener).execute(msg);
        }
    }

    /** The media task's input for a result, or null for a request code it does not handle. */
    static Message toTaskMessage(int requestCode, Intent data) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        switch (requestCode) {
            case MediaActivity.REQUEST_CODE_TAKE_PHOTO: { // take photo: the camera wrote to the captured uri
                if (capturedImageUri == null) {
                    return null;
                }
                PhotoInfo photo = new PhotoInfo();
                photo.filePath = capturedImageUri.getPath();
                msg.arg1 = 1;
                msg.obj = photo;
                break;
            }
            case MediaActivity.REQUEST_CODE_PICK_PHOTOS: { // pick several photos with the picker screen
                if (data == null) {
                    return null;
                }
                PickerIntent result = new PickerIntent(data);
                ArrayList<Intent> list = new ArrayList<Intent>();
                if (result.getPaths() != null) {
                    for (String path : result.getPaths()) {
                        list.add(new Intent().setData(Uri.fromFile(new File(path))));
                    }
                }
                bundle.putSerializable("data", list);
                bundle.putBoolean("original_size", result.isOriginalSize());
                msg.arg1 = 2;
                break;
            }
            case MediaActivity.REQUEST_CODE_PICK_VIDEOS: // pick a video
            case MediaActivity.REQUEST_CODE_TAKE_VIDEO: { // record a video
                if (data == null) {
                    return null;
                }
                bundle.putParcelable("data", data);
                msg.arg1 = requestCode == MediaActivity.REQUEST_CODE_PICK_VIDEOS ? 4 : 5;
                msg.obj = new VideoInfo();
                break;
            }
            case MediaActivity.REQUEST_CODE_PICK_PHOTO: // pick one photo
            case MediaActivity.REQUEST_CODE_INSERT_PICTURE: { // insert a picture
                if (data == null) {
                    return null;
                }
                bundle.putParcelable("data", data);
                msg.arg1 = requestCode == MediaActivity.REQUEST_CODE_PICK_PHOTO ? 6 : 7;
                msg.obj = new PhotoInfo();
                break;
            }
            default:
                return null;
        }
        msg.setData(bundle);
        return msg;
    }
}
