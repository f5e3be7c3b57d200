/*
 * Launches image and video pickers and saves media into a Belrazo folder under the pictures or
 * movies directory. Each picker comes in an Activity form and a Fragment form; the Fragment forms
 * do nothing when the fragment is null. The pick result arrives through the caller's
 * onActivityResult with the given request code. saveBitmap and hasSavedImage share the
 * <fileName>.jpg naming under getPicturesDir, and copyVideoToGallery writes under getMoviesDir;
 * both directories are resolved again on every call. Saved images are announced through
 * MediaScannerConnection, and copied videos through a scan-file broadcast.
 */
package com.belrazo.binder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.multiimagepicker.PickerIntent;

/**
 * Static helpers for launching image and video pickers and for saving media into a "Belrazo"
 * subfolder of the pictures or movies directory.
 */
public class MediaUtil {
    /**
     * Shared with ScanCompletedListener, which logs under this tag.
     */
    static final String TAG = MediaUtil.class.getSimpleName();

    private MediaUtil() {
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Fragment activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void pickMultipleImages(Activity activity, int requestCode) {
        // Multi-selection goes through PickerIntent rather than a system intent.
        PickerIntent intent = new PickerIntent(activity);
        intent.launch(activity, requestCode);
    }

    public static void pickMultipleImages(Context context, Fragment activity, int requestCode) {
        if (activity != null) {
            // The picker is built from the separate context but launched from the fragment, so the
            // result returns to that fragment.
            PickerIntent intent = new PickerIntent(context);
            intent.launch(activity, requestCode);
        }
    }

    public static void pickVideo(Activity activity, int requestCode) {
        Intent intent;
        // Devices for which ActivityUtils.isAmazonDevice is true get ACTION_GET_CONTENT; all
        // others get ACTION_PICK, and both are filtered to video MIME types.
        if (ActivityUtils.isAmazonDevice()) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
        }
        intent.setType("video/*");

        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickVideo(Fragment activity, int requestCode) {
        if (activity != null) {
            Intent intent;
            if (ActivityUtils.isAmazonDevice()) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_PICK);
            }
            intent.setType("video/*");

            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static String getPicturesDir(Context context) {
        File picDir;
        // When getExternalFilesDir returns null, the folder goes under the app's internal files
        // dir, for example <filesDir>/Pictures/Belrazo; otherwise it is the public
        // Pictures/Belrazo.
        if (context.getExternalFilesDir(null) == null) {
            picDir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        } else {
            picDir = Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PICTURES);
        }

        File dir = new File(picDir, "Belrazo");
        return dir.getAbsolutePath();
    }

    private static String getMoviesDir(Context context) {
        File picDir;
        if (context.getExternalFilesDir(null) == null) {
            // Makes the same choice as getPicturesDir, but with the Movies directory.
            picDir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        } else {
            picDir = Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_MOVIES);
        }

        File dir = new File(picDir, "Belrazo");
        return dir.getAbsolutePath();
    }

    public static boolean hasSavedImage(String fileName) {
        boolean rc = false;
        // Null or empty names return false before any path is built.
        if (TextUtils.isEmpty(fileName)) return false;
        // Takes its Context from ApplicationDelegate rather than from a parameter.
        Context context = ApplicationDelegate.getContext();
        File file = new File(getPicturesDir(context), fileName + ".jpg");
        if (file.exists()) {
            rc = true;
        }
        return rc;
    }

    /**
     * Writes bmp as a JPEG at quality 100 to <pictures>/Belrazo/<fileName>.jpg, overwriting any
     * existing file, then asks the media scanner to index it.
     */
    public static void saveBitmap(Context context, Bitmap bmp, String fileName) {
        if (bmp == null || TextUtils.isEmpty(fileName)) {
            return;
        }

        // mkdirs creates the Belrazo folder and any missing parent; its result is not checked, so
        // a failure shows up later when the stream fails to open.
        File folder = new File(getPicturesDir(context));
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File outFile = new File(getPicturesDir(context), fileName + ".jpg");
        if (!outFile.exists()) {
            try {
                outFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(outFile);
            // The bitmap is recycled right after compressing, so callers must not draw or reuse
            // bmp once this returns; if the stream cannot be opened, the bitmap is left
            // unrecycled.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            ViewRecycler.recycleBitmap(bmp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The scan is requested even when writing failed, since the errors above are only printed.
        scanMediaFile(context, outFile.getAbsolutePath());
    }

    private static void scanMediaFile(Context context, String filePath) {
        // The listener only logs the scanned path; the scan finishes after this method returns.
        MediaScannerConnection.scanFile(context,
                new String[]{filePath},
                new String[]{"image/jpeg", "video/*"},
                new ScanCompletedListener());
    }

    public static void copyVideoToGallery(Context ctx, String tempVideoPath) {
        if (tempVideoPath == null) return;

        File input = new File(tempVideoPath);

        File folder = new File(getMoviesDir(ctx));
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The output name appends .mp4 to the full input name, so clip.tmp becomes clip.tmp.mp4;
        // an existing file with that name is overwritten.
        File outFile = new File(folder.getAbsolutePath(), input.getName() + ".mp4");

        try {
            // The source is copied, not moved, so the temporary file stays in place.
            FileUtils.copyFile(input, outFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The broadcast is sent even if the copy failed.
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
    }

    public static String getFilePathFromUri(Context context, Uri contentUri) {
        String filePath = null;
        if (contentUri != null) {
            // Asks the content provider for the MediaStore DATA column, which holds a file system
            // path for media rows.
            String[] projection = {android.provider.MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri,
                    projection, null, null, null);
            Logger.logDebug(TAG, "file path=" + contentUri.toString());
            if (cursor == null) {
                Logger.logError(TAG, "Cursor is null at file path " + contentUri);
                return null;
            }
            // The path comes from the first row only; no rows or a missing column leave the result
            // null.
            boolean hasRow = cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(projection[0]);

            if (hasRow && column_index >= 0) {
                filePath = cursor.getString(column_index);
            }
            // The cursor is closed before the path is returned.
            cursor.close();
        }
        return filePath;
    }

}
