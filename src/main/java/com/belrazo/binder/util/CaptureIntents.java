package com.belrazo.binder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Starts the camera and crop screens for a result. A photo is written to a new file whose uri
 * ActivityResultHelper keeps for the result.
 */
public class CaptureIntents {

    private static Intent photoIntent(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        Uri uri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
        ActivityResultHelper.setCapturedImageUri(uri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    private static Intent videoIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        return intent;
    }

    public static void takePhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(photoIntent(activity), requestCode);
    }

    public static void takePhotoWithFragment(Fragment fragment, int requestCode) {
        if (fragment != null && fragment.getActivity() != null) {
            fragment.startActivityForResult(photoIntent(fragment.getActivity()), requestCode);
        }
    }

    public static void recordVideo(Activity activity, int requestCode) {
        activity.startActivityForResult(videoIntent(), requestCode);
    }

    public static void recordVideoWithFragment(Activity activity, Fragment fragment, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(videoIntent(), requestCode);
        }
    }

    /** Square crop of the image at uri, 300 pixels a side, returned as data. */
    public static void cropImage(Fragment fragment, int requestCode, Uri uri) {
        if (fragment == null || uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        fragment.startActivityForResult(intent, requestCode);
    }
}
