/*
 * Writes bitmaps to image files and returns the saved absolute path, or null when nothing was
 * written. Thumbnail and icon helpers first make a resized copy, write it through
 * saveToTempFileWithFormat into a file from TempFiles, then recycle that copy. The caller's bitmap
 * stays alive unless recycling is requested. Errors while opening or writing the stream are
 * printed and turned into a null result rather than thrown.
 */
package com.belrazo.binder.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapFileUtils {
    /**
     * Scales to fit within 380x336, keeping the aspect ratio, and saves as JPEG at quality 90. A
     * keepThumb of 2 also recycles the input bitmap; any other value leaves it to the caller.
     */
    public static String saveThumbnail(Bitmap thumb, int keepThumb) {
        String saved = null;
        if ((thumb != null) && !thumb.isRecycled()) {
            Bitmap scaled = scaleBitmap(thumb, 380, 336);
            saved = saveToTempFile(scaled, true);
            // The identity check keeps the caller's bitmap alive when scaling handed back the same
            // object.
            if ((scaled != null) && (scaled != thumb) && !scaled.isRecycled()) {
                scaled.recycle();
            }

            if ((keepThumb == 2) && !thumb.isRecycled()) {
                thumb.recycle();
            }
        }

        return saved;
    }

    public static String saveBitmap(Bitmap bitmap) {
        // A keepThumb of 0 means the caller's bitmap is not recycled.
        return saveThumbnail(bitmap, 0);
    }

    public static String saveScaledBitmap(Bitmap bitmap, int width, int height) {
        String saved = null;
        // Stretches to exactly width x height without filtering, so the aspect ratio is not kept.
        Bitmap bm1 = Bitmap.createScaledBitmap(bitmap, width, height, false);
        saved = saveToTempFile(bm1, true);
        if ((bm1 != null) && (bm1 != bitmap) && !bm1.isRecycled()) {
            bm1.recycle();
        }

        return saved;
    }

    public static String saveIcon50(Bitmap bitmap) {
        return saveScaledBitmap(bitmap, 50, 50);
    }

    public static String saveIcon100(Bitmap bitmap) {
        return saveScaledBitmap(bitmap, 100, 100);
    }

    public static String saveIcon200(Bitmap bitmap) {
        return saveScaledBitmap(bitmap, 200, 200);
    }

    public static String saveToTempFile(Bitmap bitmap, boolean original) {
        return saveToTempFileWithFormat(bitmap, original,
                Bitmap.CompressFormat.JPEG);
    }

    public static String saveToTempFileWithFormat(Bitmap bitmap,
            boolean original,
            Bitmap.CompressFormat format) {
        String savePath = null;
        if ((bitmap != null) && !bitmap.isRecycled()) {
            OutputStream strm = null;
            try {
                File file = TempFiles.createTempFile();
                if (file == null) {
                    return null;
                }

                strm = new FileOutputStream(file);
                // True selects JPEG quality 90, false selects 85.
                int quality = original ? 90 : 85;

                // Only a successful compress yields a path; when compress returns false, savePath
                // stays null.
                boolean saved = bitmap.compress(format, quality, strm);
                strm.close();
                if (saved) {
                    savePath = file.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Also closes the stream on the exception paths; after the normal close, this
                // second close has no further effect.
                if (strm != null) {
                    try {
                        strm.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return savePath;
    }

    public static String saveToFile(Bitmap bitmap, File file) {
        return saveToFileWithFormat(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    public static String saveToFileWithFormat(Bitmap bitmap, File file,
            Bitmap.CompressFormat format) {
        String savePath = null;
        if ((bitmap != null) && !bitmap.isRecycled() && (file != null)) {
            OutputStream strm = null;
            try {

                strm = new FileOutputStream(file);
                // Uses maximum quality; PNG output ignores this setting.
                int quality = 100;

                boolean saved = bitmap.compress(format, quality, strm);
                strm.close();
                if (saved) {
                    savePath = file.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (strm != null) {
                    try {
                        strm.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return savePath;
    }

    public static boolean isImageLargerThan(String path,
            int maxWidth,
            int maxHeight) {
        boolean large = false;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header to get dimensions, so no pixels are allocated; if decoding
            // fails, the out fields stay at -1 and the result is false.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if ((options.outWidth > maxWidth) || (options.outHeight > maxHeight)) {
                large = true;
            }
        }

        return large;
    }

    private static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        Bitmap scaled = null;
        if (bm == null) {
        } else {
            // Uses the smaller axis factor so the result fits both bounds: 760x336 into 380x336
            // gives a scale of 0.5 and a 380x168 bitmap. Smaller images are enlarged, and
            // filtering is on.
            float scaleX = (float) maxWidth / bm.getWidth();
            float scaleY = (float) maxHeight / bm.getHeight();
            float scale = (scaleX < scaleY) ? scaleX : scaleY;

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            scaled = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(),
                    matrix, true);
        }

        return scaled;
    }

}
