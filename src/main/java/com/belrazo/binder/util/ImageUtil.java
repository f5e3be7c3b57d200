/*
 * Static bitmap helpers that scale or crop images, darken them under a centered watermark, and
 * write them as JPEG or PNG files. Each writer returns the file's absolute path, or null when
 * input is missing or the write fails. compressToFile recycles the bitmap it is given, while
 * saveAsJpeg and saveAsPng leave it to the caller. The timestamp and thumbnail savers build a name
 * with joinPath, write through those two, and recycle any bitmap they created.
 */
package com.belrazo.binder.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.loader.ImageResizer;

public class ImageUtil {

    /**
     * Shared formatter giving millisecond-resolution names such as yyyyMMddHHmmssSSS, used by
     * saveTimestampedCopy.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * Stretches to exactly reqWidth x reqHeight without keeping aspect ratio or filtering, then
     * compressToFile writes and recycles the scaled bitmap.
     */
    public static String scaleAndSave(Bitmap source, File file, int reqWidth, int reqHeight,
            int quality) {
        return compressToFile(
                Bitmap.createScaledBitmap(source, reqWidth, reqHeight, false), file, quality);
    }

    /**
     * extractThumbnail scales and center-crops to fill reqWidth x reqHeight while keeping aspect
     * ratio; the result is recycled after writing.
     */
    public static String extractAndSave(Bitmap source, File file, int reqWidth, int reqHeight,
            int quality) {
        return compressToFile(
                ThumbnailUtils.extractThumbnail(source, reqWidth, reqHeight), file, quality);
    }

    /**
     * No pixels are decoded; the caller reads outWidth, outHeight and outMimeType from the
     * returned options.
     */
    public static BitmapFactory.Options decodeBounds(String path) {
        // Decode with inJustDecodeBounds=true to read only the dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Draws on source in place and returns that same bitmap, so source must be mutable for the
     * Canvas to accept it.
     */
    public static Bitmap drawWatermark(Bitmap source, Bitmap watermark) {
        if (source == null) {
            return null;
        }
        final int width = source.getWidth();
        final int height = source.getHeight();
        final Canvas canvas = new Canvas(source);
        canvas.drawBitmap(source, 0, 0, null);
        Paint cover = new Paint();
        cover.setColor(Color.BLACK);
        // Alpha 125 of 255 gives a roughly half-opaque black layer over the whole image.
        cover.setAlpha(125);
        canvas.drawRect(0, 0, width, height, cover);
        if (watermark != null && !watermark.isRecycled()) {
            final int wmWidth = watermark.getWidth();
            final int wmHeight = watermark.getHeight();
            // Centers the watermark: a 1000x800 source with a 200x100 watermark draws it at (400,
            // 350); a larger watermark gets negative offsets and is clipped equally on both sides.
            canvas.drawBitmap(watermark, (width - wmWidth) / 2, (height - wmHeight) / 2, null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return source;
    }

    /**
     * Returns path unchanged when the image already fits within maxWidth x maxHeight; otherwise it
     * writes a subsampled JPEG at quality 85 into the pictures directory and returns that copy's
     * path, or null on failure.
     */
    public static String scaleImageToCache(String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            Logger.logError("ImageUtil", "saveImageTo(), source is empty");
            return null;
        }
        if (!BitmapFileUtils.isImageLargerThan(path, maxWidth, maxHeight)) {
            Logger.logDebug("ImageUtil", "saveImageTo(), no need to scale");
            return path;
        }
        String dir = ApplicationDelegate.getPicturesDir();
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        String outputFile = null;
        String fileName = FilenameUtils.getName(path);
        // The copy keeps the source's file name, so two sources with the same name overwrite each
        // other's copy.
        final File file = new File(dir, fileName);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.logErrorWithThrowable("ImageUtil", "saveImageTo()", e);
                return null;
            }
        }
        Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        try {
            OutputStream os = new FileOutputStream(file);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
            os.close();
            if (!saved) {
                return null;
            }
            outputFile = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Logger.logDebug("ImageUtil", "saveImageTo(), recycle created bitmap");
            // The finally block recycles the decoded bitmap on every exit, including the return
            // after a failed compress.
            ViewRecycler.recycleBitmap(bitmap);
        }
        return outputFile;
    }

    /**
     * Writes bitmap as JPEG and recycles it in the finally block whether or not compression
     * succeeded, so callers must not use the bitmap afterwards; a null or recycled bitmap returns
     * null without recycling.
     */
    private static String compressToFile(Bitmap bitmap, File file, int quality) {
        String outputFileName = null;
        if ((bitmap == null || bitmap.isRecycled()) || file == null) {
            return outputFileName;
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            // Closing here flushes the data before success is reported; the second close in
            // finally is harmless on an already closed stream.
            os.close();
            if (compressed) {
                outputFileName = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputFileName;
    }

    /**
     * Returns the absolute path only when compress succeeded; the bitmap is not recycled, so it
     * remains the caller's to release.
     */
    public static String saveAsJpeg(Bitmap bmp, File file, int quality) {
        String result = null;
        if ((bmp == null) || bmp.isRecycled() || (file == null)) {
            return result;
        }
        if (!file.exists()) {
            File parent = file.getParentFile();
            parent.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            boolean bret = bmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.close();
            if (bret) {
                result = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Same as saveAsJpeg but writes PNG, which is lossless and ignores quality.
     */
    public static String saveAsPng(Bitmap bmp, File file, int quality) {
        String result = null;
        if ((bmp == null) || bmp.isRecycled() || (file == null)) {
            return result;
        }
        if (!file.exists()) {
            File parent = file.getParentFile();
            parent.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            boolean bret = bmp.compress(Bitmap.CompressFormat.PNG, quality, os);
            os.close();
            if (bret) {
                result = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Images within 1024x1024 are written whole as PNG data; larger ones are stretched to exactly
     * 1024x1024 and written as JPEG at quality 80. For example, 2000x1000 becomes 1024x1024 JPEG.
     * The built path is returned whether or not the write succeeded.
     */
    public static String saveTimestampedCopy(String dir, Bitmap source) {
        String fullName = null;
        if (source == null || source.isRecycled()) {
            return fullName;
        }
        final int width = source.getWidth();
        final int height = source.getHeight();
        Pair<Integer, Integer> defaultSize = new Pair<Integer, Integer>(1024, 1024);
        // Two calls in the same millisecond produce the same name and the later write replaces the
        // earlier.
        String suffix = dateFormat.format(new Date()).concat(".jpg");
        fullName = joinPath(dir, suffix);
        if (fullName == null) {
            return null;
        }
        if (width <= defaultSize.first && height <= defaultSize.second) {
            ImageUtil.saveAsPng(source, new File(fullName), 100);
        } else {
            Bitmap scaled = Bitmap.createScaledBitmap(source, defaultSize.first, defaultSize.second,
                    false);
            ImageUtil.saveAsJpeg(scaled, new File(fullName), 80);
            // Recycles the scaled copy unless createScaledBitmap handed back the source itself,
            // which belongs to the caller.
            if (scaled != source) {
                ViewRecycler.recycleBitmap(scaled);
            }
        }
        return fullName;
    }

    /**
     * Writes a 320x280 center-cropped JPEG at quality 85 under a random UUID name and returns that
     * path even if the write failed; source is not recycled.
     */
    public static String saveThumbnailFile(String dir, Bitmap source) {
        if ((source == null) || source.isRecycled()) {
            return null;
        }
        String result = null;
        String fileName = UUID.randomUUID() + ".jpg";
        String target = joinPath(dir, fileName);
        if (!TextUtils.isEmpty(target)) {
            Bitmap thumb = ThumbnailUtils.extractThumbnail(source, 320, 280);
            ImageUtil.saveAsJpeg(thumb, new File(target), 85);
            ViewRecycler.recycleBitmap(thumb);
            result = target;
        }
        return result;
    }

    /**
     * Decodes the full image, delegates to saveThumbnailFile, then recycles the decoded bitmap; a
     * missing or undecodable file gives null.
     */
    public static String saveThumbnailFromPath(String dir, String path) {
        String result = null;
        if (!TextUtils.isEmpty(path)) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp != null) {
                result = saveThumbnailFile(dir, bmp);
                ViewRecycler.recycleBitmap(bmp);
            }
        }
        return result;
    }

    /**
     * Returns null when either part is empty; FilenameUtils.concat also yields null when the
     * result is not a valid path, for example one climbing above the root with "..".
     */
    public static String joinPath(String dir, String fileName) {
        String fullName = null;
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(fileName)) {
            fullName = FilenameUtils.concat(dir, fileName);
        }
        return fullName;
    }

    /**
     * For an undecodable file the decoder sets outWidth and outHeight to -1, so the pair is (-1,
     * -1) rather than null.
     */
    public static Pair<Integer, Integer> getImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Decode with inJustDecodeBounds=true to read only the dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Pair.create(options.outWidth, options.outHeight);
    }
}
