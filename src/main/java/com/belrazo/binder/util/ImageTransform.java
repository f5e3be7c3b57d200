package com.belrazo.binder.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * Turns a photo upright: reads the EXIF orientation of the file and applies the matching rotation
 * (and mirror) to a decoded bitmap.
 */
public class ImageTransform {
    private final String path;
    private int orientation = ExifInterface.ORIENTATION_UNDEFINED;
    private boolean prepared = false;

    private ImageTransform(String path) {
        this.path = path;
    }

    public static ImageTransform fromUri(Uri uri) {
        return new ImageTransform(uri == null ? null : uri.getPath());
    }

    /** Reads the orientation; a file without EXIF data counts as upright. */
    public ImageTransform prepare() {
        prepared = true;
        if (path == null) {
            return this;
        }
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        return this;
    }

    Matrix matrix() {
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            default:
                return null;
        }
        return m;
    }

    /** The upright bitmap; the same one when no turn is needed. */
    public Bitmap apply(Bitmap bitmap) {
        if (!prepared) {
            prepare();
        }
        Matrix m = matrix();
        if (bitmap == null || m == null) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
