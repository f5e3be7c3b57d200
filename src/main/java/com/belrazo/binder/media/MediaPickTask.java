/*
 * Turns a request Message into a result Message off the UI thread. doInBackground passes the
 * messages to processMessage, which reads only the first one and switches on its arg1. Photo
 * requests resolve a file path from a picked Uri, and processBitmap then decodes it, transforms it
 * and writes scaled copies into a PhotoInfo. Video requests open the file with
 * MediaMetadataRetriever to read its duration, grab a frame, and save background and thumbnail
 * JPEGs into a VideoInfo. The result keeps the request's arg1 and a what code; obj holds the
 * filled info, or stays null when an early check stops a case.
 */
package com.belrazo.binder.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.loader.ImageResizer;
import com.belrazo.binder.util.ImageUtil;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.BitmapFileUtils;
import com.belrazo.binder.util.ImageTransform;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.binder.util.ViewRecycler;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * <p>
 * Handling the operations for select a media files, allows
 * the heavy duty operation to execute in non UI thread.
 * </p>
 * 
 */
public class MediaPickTask extends AsyncTask<Message, Void, Message> {
    /**
     * Result messages carry the request's arg1, and what is set per case:
     * MediaActivity.MSG_PROCESS_BITMAP_COMPLETED for photo or video picks, 3 for a recorded video.
     */
    private final static String TAG = MediaPickTask.class.getSimpleName();

    /**
     * Used for ContentResolver path lookups; cases 2, 6 and 7 skip all processing when it is null.
     */
    private final Context context;

    /**
     * Filled in place by cases 3, 4 and 5 and returned as dest.obj. width and height come from the
     * bounds of the saved background JPEG, not from the video track.
     */
    public static class VideoInfo implements Serializable {
        public String filePath;
        public String backgroundPath;
        public String thumbnailPath;
        public int width;
        public int height;
        // duration in milliseconds
        public long duration;
        public String extra;
    }

    /**
     * filePath is the source image; processBitmap fills savedPath, scaledPath and the size, which
     * it reads back from the scaled temp file.
     */
    public static class PhotoInfo implements Serializable {
        public String filePath;
        public String savedPath;
        public String scaledPath;
        public int width;
        public int height;
    }

    /**
     * Holds the first request of the latest processMessage call; each call overwrites it.
     */
    private Message pendingMessage;

    public MediaPickTask(Context context) {
        this.context = context;
    }

    @Override
    protected Message doInBackground(Message... msgs) {
        return processMessage(msgs);
    }

    /**
     * Only msgs[0] is read; any extra messages are ignored. Returns null for no messages or a null
     * first message; otherwise returns a fresh Message, even for an unknown arg1, where only arg1
     * is copied and what stays 0.
     */
    protected Message processMessage(Message... msgs) {
        Message dest = null;
        if (msgs == null || msgs.length == 0)
            return dest;

        Intent intent;
        this.pendingMessage = msgs[0];
        if (this.pendingMessage == null) {
            return dest;
        }

        dest = Message.obtain();
        dest.arg1 = this.pendingMessage.arg1;

        switch (this.pendingMessage.arg1) {
        case 1: { // photo passed directly in obj
            dest.what = MediaActivity.MSG_PROCESS_BITMAP_COMPLETED;
            if (this.pendingMessage.obj != null) {
                PhotoInfo photo = (PhotoInfo) this.pendingMessage.obj;
                processBitmapDefault(photo, false, true);
                dest.obj = photo;
            }
        }
            break;

        case 2: { // pick several photos
            dest.what = MediaActivity.MSG_PROCESS_BITMAP_COMPLETED;
            Bundle bundle = this.pendingMessage.getData();
            if (bundle != null) {
                boolean isOriginalSize;

                // When true, each photo is decoded at full resolution instead of being sampled
                // down toward 1024x1024.
                isOriginalSize = bundle.getBoolean("original_size", false);

                List<PhotoInfo> photo_list = new ArrayList<PhotoInfo>();
                // One Intent per picked photo, each carrying the photo's Uri as its data.
                List<Intent> list = (List<Intent>) bundle.getSerializable("data");

                if (context != null) {
                    // A break here leaves the whole loop, so a null Uri or an unresolved path
                    // drops that photo and every one after it, while photos already handled stay
                    // in photo_list.
                    for (Intent i : list) {
                        String filePath = null;
                        Uri uri = i.getData();
                        if (uri == null)
                            break;

                        String scheme = uri.getScheme();
                        Logger.logInfo(TAG, "ACTION_PICK_PHOTOS - scheme = " + scheme);

                        if (scheme != null) {
                            if (scheme.equals("content")) {
                                filePath = MediaUtil.getFilePathFromUri(context, uri);
                            } else {
                                filePath = uri.getPath();
                            }
                        } else {
                            filePath = uri.getPath();
                        }
                        Logger.logInfo(TAG, "ACTION_PICK_PHOTOS - path = " + filePath);

                        if (filePath == null) {
                            Logger.logError("ACTION_PICK_PHOTOS - file path is invalid");
                            break;
                        }

                        PhotoInfo photo = new PhotoInfo();
                        photo.filePath = filePath;
                        // The photo is added before processing, so a failed decode still leaves an
                        // entry with only filePath set.
                        photo_list.add(photo);

                        processBitmap(photo, false, true, isOriginalSize);
                    }
                    // Set even when the list is empty, so the receiver gets a List whenever a
                    // context and bundle were present.
                    dest.obj = photo_list;
                }
            }
        }
            break;

        case 3: { // create record from a video file
            // This case reports a plain 3 as what, not MSG_PROCESS_BITMAP_COMPLETED.
            dest.what = 3;
            if (this.pendingMessage.obj != null) {
                VideoInfo video_info = (VideoInfo) this.pendingMessage.obj;
                if (!TextUtils.isEmpty(video_info.filePath)) {
                    File file = new File(video_info.filePath);
                    // Breaking here leaves the switch with dest.obj unset.
                    if (!file.exists()) {
                        Logger.logError(TAG, "file not found");
                        break;
                    }

                    // Background and thumbnail are written beside the source video, in its parent
                    // directory.
                    File path = file.getParentFile();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(video_info.filePath);
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        try {
                            // A missing or non-numeric duration only prints a trace; duration
                            // keeps its prior value and the frame search still runs.
                            video_info.duration = Long.parseLong(duration);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The search starts 3 s past the reported end; e.g. duration 5000 ms gives
                        // 8 s, that is 8,000,000 µs.
                        float seconds = video_info.duration / 1000F + 3;
                        Logger.logDebug(TAG, "doInBackground seconds =" + seconds);

                        int microseconds = (int) (seconds * 1000.0F * 1000.0F);
                        Bitmap bitmap = retriever.getFrameAtTime(microseconds);
                        // Steps back one second per try (8 s, 7 s, 6 s …) until a frame comes back
                        // or the time reaches zero or just below.
                        while (bitmap == null) {
                            seconds--;
                            microseconds = (int) (seconds * 1000.0F * 1000.0F);
                            bitmap = retriever.getFrameAtTime(microseconds);
                            if (seconds <= 0 || bitmap != null) {
                                break;

                            }
                        }
                        if (bitmap == null) {
                            // Last resort: the no-argument call lets the retriever pick a
                            // representative frame.
                            bitmap = retriever.getFrameAtTime();
                        }

                        if (bitmap != null) {
                            // One timestamp prefix is shared by both files, pairing the background
                            // with its thumbnail and keeping repeat runs from overwriting each
                            // other.
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            video_info.backgroundPath = ImageUtil.scaleAndSave(bitmap, new File(path, timestamp + "background.jpg"),
                                    1024, 1024, 85);
                            video_info.thumbnailPath = ImageUtil.extractAndSave(bitmap, new File(file.getParentFile(), timestamp
                                    + "thumbnail.jpg"), 380, 336, 90);

                            // Dimensions are read from the saved background file, so they describe
                            // the scaled JPEG rather than the original frame.
                            BitmapFactory.Options options = ImageUtil.decodeBounds(video_info.backgroundPath);
                            video_info.width = options.outWidth;
                            video_info.height = options.outHeight;
                        }
                    } catch (Exception e) {
                        Logger.logErrorWithThrowable(TAG, "ACTION_CREATE_RECORD - ", e);
                    } finally {
                        try {
                            // Runs in finally, so the retriever is released on both the success
                            // path and the exception path.
                            retriever.release();
                        } catch (java.io.IOException e) {
                            Logger.logErrorWithThrowable(TAG, "release - ", e);
                        }
                    }
                    dest.obj = video_info;
                }
            }
        }
            break;

        // Both cases need a VideoInfo in obj and a Bundle whose "data" entry is the returned
        // Intent.
        case 4:
        case 5: { // pick or capture a video
            dest.what = MediaActivity.MSG_PROCESS_BITMAP_COMPLETED;
            if (this.pendingMessage.obj != null) {
                Uri uri;
                Bundle bundle = this.pendingMessage.getData();
                if (bundle != null) {
                    VideoInfo video_clip = (VideoInfo) this.pendingMessage.obj;
                    intent = (Intent) bundle.getParcelable("data");
                    uri = intent.getData();

                    // The path comes from the provider's data column; null means the query, the
                    // column or the row was missing.
                    String filePath = getDataColumnPath(context, uri);

                    if (filePath == null) {
                        Logger.logError("Cursor is null at file path " + uri);
                        break;
                    }

                    File file = new File(filePath);
                    if (!file.exists()) {
                        Logger.logError(TAG, "file not found");
                        break;
                    }
                    Uri origin = Uri.parse(file.getAbsolutePath());
                    ImageTransform.fromUri(origin).prepare();

                    // filePath is stored before metadata is read, so it is present even if
                    // extraction fails later.
                    video_clip.filePath = filePath;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(filePath);
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        try {
                            // Long.parseLong throws NumberFormatException for a null or
                            // non-numeric value; the break then leaves the switch after finally
                            // releases the retriever, so dest.obj stays unset.
                            video_clip.duration = Long.parseLong(duration);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            break;
                        }

                        // Asks for the frame closest to the 1 s mark rather than the nearest sync
                        // frame; if no frame is returned, no images or sizes are set.
                        Bitmap bitmap = retriever.getFrameAtTime(1000000L, MediaMetadataRetriever.OPTION_CLOSEST); // 1s

                        if (bitmap != null) {
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            // Unlike case 3, output goes to the app pictures directory, not next
                            // to the video.
                            video_clip.backgroundPath = ImageUtil.scaleAndSave(bitmap, new File(ApplicationDelegate.getPicturesDir(),
                                    timestamp + "background.jpg"), 1024, 1024, 85);
                            video_clip.thumbnailPath = ImageUtil.extractAndSave(bitmap, new File(ApplicationDelegate
                                    .getPicturesDir(), timestamp + "thumbnail.jpg"), 380, 336, 90);

                            BitmapFactory.Options options = ImageUtil.decodeBounds(video_clip.backgroundPath);
                            video_clip.width = options.outWidth;
                            video_clip.height = options.outHeight;
                        }
                    } catch (Exception e) {
                        Logger.logErrorWithThrowable(TAG, "ACTION_PICK_VIDEO - ", e);
                    } finally {
                        try {
                            retriever.release();
                        } catch (java.io.IOException e) {
                            Logger.logErrorWithThrowable(TAG, "release - ", e);
                        }
                    }
                    dest.obj = video_clip;
                }
            }
        }
            break;

        case 6: // pick a single photo
            dest.what = MediaActivity.MSG_PROCESS_BITMAP_COMPLETED;
            if (this.pendingMessage.obj != null) {
                Bundle bundle = this.pendingMessage.getData();
                if (bundle != null) {
                    PhotoInfo photo = (PhotoInfo) this.pendingMessage.obj;
                    intent = (Intent) bundle.getParcelable("data");
                    if (context != null) {
                        // extractFilePath applies the same content/file rules as case 2.
                        String filePath = extractFilePath(intent.getData());

                        if (TextUtils.isEmpty(filePath)) {
                            Logger.logError("ACTION_PICK_PHOTO - file path is invalid");
                            break;
                        }
                        photo.filePath = filePath;
                        // saveCopy true means a persistent savedPath copy is written in addition
                        // to the temp scaled file.
                        processBitmapDefault(photo, false, true);
                        dest.obj = photo;
                    }
                }
            }
            break;

        case 7: // insert a picture
            dest.what = MediaActivity.MSG_PROCESS_BITMAP_COMPLETED;
            if (this.pendingMessage.obj != null) {
                Bundle bundle = this.pendingMessage.getData();
                if (bundle != null) {
                    PhotoInfo photo = (PhotoInfo) this.pendingMessage.obj;
                    intent = (Intent) bundle.getParcelable("data");
                    if (context != null) {
                        String filePath = extractFilePath(intent.getData());

                        if (TextUtils.isEmpty(filePath)) {
                            Logger.logError("ACTION_INSERT_PICTURE - file path is invalid");
                            break;
                        }
                        photo.filePath = filePath;
                        // saveCopy is false here, so only scaledPath is filled and savedPath stays
                        // as it was.
                        processBitmapDefault(photo, false, false);
                        dest.obj = photo;
                    }
                }
            }
            break;

        default:
            break;
        }

        return dest;
    }

    /**
     * Returns null for a null Uri; content Uris go through MediaUtil, all others return their path
     * part.
     */
    private String extractFilePath(Uri uri) {
        String path = null;

        if (uri != null) {
            String scheme = uri.getScheme();
            Logger.logInfo(TAG, "extractFilePathFromUri(), scheme = " + scheme);

            if (scheme != null) {
                if (scheme.equals("content")) {
                    path = MediaUtil.getFilePathFromUri(context, uri);
                } else {
                    path = uri.getPath();
                }
            } else {
                path = uri.getPath();
            }

            Logger.logInfo(TAG, "extractFilePathFromUri(), path = " + path);
        }

        return path;
    }

    /**
     * Uses sampled decoding toward 1024x1024, never the original size.
     */
    private static void processBitmapDefault(PhotoInfo photo, boolean bDeleteOrginalFile, boolean saveCopy) {
        processBitmap(photo, bDeleteOrginalFile, saveCopy, false);
    }

    /**
     * saveCopy controls whether a persistent copy is written to savedPath. A temp copy for scaledPath
     * is always written on successful decode. Does nothing for a null photo or an empty path.
     */
    private static void processBitmap(PhotoInfo photo, boolean bDeleteOrginalFile, boolean saveCopy, boolean bOriginalSize) {
        Logger.logDebug(TAG, "processBitmap(), useOriginalSize = " + bOriginalSize);
        if (photo == null || TextUtils.isEmpty(photo.filePath))
            return;

        // Parsed from a plain path, so the Uri has no scheme.
        Uri origin = Uri.parse(photo.filePath);
        ImageTransform resizer = ImageTransform.fromUri(origin);

        Bitmap bitmap = null;
        try {
            // An OutOfMemoryError is caught so a failed decode leaves bitmap null and every photo
            // field unchanged.
            if (bOriginalSize)
                bitmap = BitmapFactory.decodeFile(photo.filePath);
            else
                bitmap = ImageResizer.decodeSampledBitmapFromFile(photo.filePath, 1024, 1024);
        } catch (OutOfMemoryError e) {
            Logger.logErrorWithThrowable(TAG, "processBitmap()", e);
        }

        if (bitmap != null) {
            Bitmap scaledBitmap = resizer.apply(bitmap);

            if (saveCopy) {
                String filePath = BitmapFileUtils.saveBitmap(scaledBitmap);
                photo.savedPath = filePath;
            }

            // The size is read back from the written temp file, so width and height match what was
            // saved after the transform.
            String tmpScaledFilePath = BitmapFileUtils.saveToTempFile(scaledBitmap, false);
            photo.scaledPath = tmpScaledFilePath;
            Pair<Integer, Integer> size = ImageUtil.getImageSize(tmpScaledFilePath);
            if (size != null) {
                photo.width = size.first;
                photo.height = size.second;
            }

            // The original is deleted only after the scaled copies exist; every caller in this
            // class passes false.
            if (bDeleteOrginalFile) {
                try {
                    FileUtils.forceDelete(new File(photo.filePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Both bitmaps are recycled after the files are written.
            ViewRecycler.recycleBitmap(bitmap);
            ViewRecycler.recycleBitmap(scaledBitmap);
        }
    }

    /**
     * Get the value of the _data column of the MediaStore or other
     * file-based ContentProviders for the given Uri.
     * 
     * @param context
     *            The context.
     * @param uri
     *            The Uri to query.
     * @return The value of the _data column, which is typically a file path.
     */
    public static String getDataColumnPath(Context context, Uri uri) {
        Cursor cursor = null;

        // A null context or resolver returns null without querying.
        if (context == null) {
            if (cursor != null)
                cursor.close();

            return null;
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                if (cursor != null)
                    cursor.close();

                return null;
            }

            // Images and Video DATA both name the same MediaStore.MediaColumns _data column, so
            // the column requested here is the one looked up below.
            cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor == null) {
                return null;
            }

            String columnName = MediaStore.Video.Media.DATA;
            // A provider that lacks the column yields null; the finally
            // block still closes the cursor.
            int columnIdx = cursor.getColumnIndex(columnName);
            if (columnIdx < 0) {
                return null;
            }

            // An empty result gives null; only the first row is read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            String filePath = cursor.getString(columnIdx);

            return filePath;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
