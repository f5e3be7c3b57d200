/*
 * Models an SVG image element that holds a box, a whole-degree rotation and a picture reference,
 * and can copy itself, move, serialize and paint itself. The picture is named by href and painted
 * from the file in localPath. Before that file is read, collectSources, visitChildren and draw can
 * each rewrite localPath, either from an attribute keyed by href or from an ElementInfo loader's
 * loadElementUrl. translate rebuilds the hit-test path through buildPath, which holds the bounds
 * of the rotated box, while draw rotates the bitmap itself about rotationCenter. toSvg writes the
 * geometry as integers and then appends the remaining attributes from attributeString.
 */
package com.belrazo.binder.element;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.belrazo.binder.board.ElementInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * An SVG <image> element: a box at x,y of width by height, rotated by whole degrees about
 * rotationCenter, whose picture comes from href and is read from the local file held in localPath.
 */
public class SvgImage extends SvgElement {
    /** Set once a picked image file is placed in the element. */
    public boolean loaded = false;

    /**
     * Box origin in canvas units; toSvg truncates it to int when writing.
     */
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * Degrees; used by draw and buildPath and written as the angle of rotate() in the transform.
     */
    private int rotation;
    /**
     * Pivot for draw and for rotate() in toSvg; buildPath ignores it and uses the middle of the
     * box instead.
     */
    private PointF rotationCenter = new PointF();

    /**
     * Picture reference written to xlink:href and handed to loaders; localPath holds the file that
     * draw decodes.
     */
    private String href;
    private String localPath;

    @Override
    public void copyFrom(SvgElement d) {
        super.copyFrom(d);
        SvgImage temp = (SvgImage) d;
        x = temp.x;
        y = temp.y;
        width = temp.width;
        height = temp.height;
        rotation = temp.rotation;
        // Copies the reference, so this element and d share one PointF, and a later change to its
        // x or y shows in both.
        rotationCenter = temp.rotationCenter;

        href = temp.href;
        // The branch tests this element's own localPath, not the source's; when it names an existing
        // file, that file is copied into the public Downloads directory and the source's localPath is
        // not taken.
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                File destin = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (destin != null) {
                    Uri uri = Uri.parse(localPath);
                    File filename = new File(destin, uri.getLastPathSegment());
                    try {
                        FileUtils.copyFile(file, filename, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // localPath is moved to the Downloads copy even when the copy throws, so it can
                    // name a file that does not exist.
                    localPath = filename.getAbsolutePath();
                }
                return;
            }
        }
        // Reached when this element had no existing local file; the source's path is then taken as
        // is.
        localPath = temp.localPath;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgImage;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public PointF getRotationCenter() {
        return rotationCenter;
    }

    public void setRotationCenter(PointF center) {
        this.rotationCenter = center;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public boolean isRenderable() {
        return true;
    }


    @Override
    public boolean collectSources(ArrayList<String> keys, ArrayList<String> paths) {
        // Returns false only when an argument or either path field is null; otherwise it returns
        // true, even when nothing was added.
        if (keys == null || paths == null || localPath == null || href == null) {
            return false;
        }
        File file = new File(localPath);
        if (file.exists()) {
            keys.add(href);
            paths.add(localPath);
        } else {
            // href is also used as an attribute key; its value becomes the new localPath and the
            // lookup repeats, which ends once a file exists, no attribute matches, or the attribute
            // names the path already tried.
            if (hasAttribute(href) && !TextUtils.equals(getAttribute(href), localPath)) {
                localPath = getAttribute(href);
                return collectSources(keys, paths);
            }
        }
        return true;
    }

    @Override
    public boolean visitChildren(ElementInfo loader) {
        if (href == null || loader == null) {
            return false;
        }
        // localPath is overwritten with whatever the loader returns, even null or empty, and the
        // result reports only whether it is non-empty.
        localPath = loader.loadElementUrl(href);
        if (TextUtils.isEmpty(localPath)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
        buildPath();
    }

    @Override
    public String attributeString() {
        if (attributes == null || attributes.size() == 0) {
            return "";
        }
        // toSvg writes these seven names itself, so they are dropped here to avoid duplicates;
        // remove works on the element's own map, so after the first call they are gone from it.
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("width");
        attributes.remove("height");
        attributes.remove("preserveAspectRatio");
        attributes.remove("transform");
        attributes.remove("xlink:href");
        if (attributes.size() == 0) return "";
        StringBuffer result = new StringBuffer();
        Boolean first = true;
        Iterator iter = attributes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            // Only the first pair gets a leading space and every pair ends in one, so {a=1, b=2}
            // gives ' a="1" b="2" '.
            if (first) {
                first = false;
                String exp = String.format(" %s=\"%s\" ", key, val);
                result.append(exp);
            } else {
                String exp = String.format("%s=\"%s\" ", key, val);
                result.append(exp);
            }
        }
        return result.toString();
    }


    @Override
    public String toSvg() {
        final String imageFormat = "<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\" transform=\"rotate(%d, %d, %d)\" ";
        final String hrefPrefix = "xlink:href=\"";
        StringBuffer buff = new StringBuffer();
        // Each float is truncated by the int cast, so x = 12.7 writes x="12"; the rotation and the
        // center go into rotate(angle, cx, cy).
        buff.append(String.format(imageFormat, (int) x, (int) y, (int) width, (int) height, rotation, (int) rotationCenter.x, (int) rotationCenter.y));
        buff.append(styleString());
        buff.append(hrefPrefix);
        buff.append(href);
        buff.append("\"");
        // Called after the style and href are written; the extra space separates its output from
        // the closing quote of href.
        String app = this.attributeString();
        if (app.length() > 0) {
            buff.append(" ");
            buff.append(app);
        }
        buff.append("/>");
        return buff.toString();
    }


    @Override
    public void buildPath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // The box is rotated about the origin only to learn the size of its rotated bounds, and
        // that size is then centred on the unrotated box's middle. For example, a 100 by 50 box at
        // 0,0 with rotation 90 maps to a 50 by 100 rect, placed at left 25, top -25, right 75,
        // bottom 75.
        RectF rect = new RectF(x, y, x + width, y + height);
        PointF center = new PointF(rect.centerX(), rect.centerY());
        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation());
        matrix.mapRect(rect);
        float rectWidth = rect.width();
        float rectHeight = rect.height();
        rect.left = center.x - rectWidth / 2;
        rect.right = rect.left + rectWidth;
        rect.top = center.y - rectHeight / 2;
        rect.bottom = rect.top + rectHeight;
        // The path holds an axis-aligned rectangle, not the rotated outline, so at 45 degrees it
        // covers more area than the picture.
        path.addRect(rect, Path.Direction.CCW);
        setPath(path);
    }

    @SuppressLint("NewApi")
    public boolean fileExists(String fn) {
        // Null and empty names give false without touching the file system.
        if (TextUtils.isEmpty(fn)) return false;
        File file = new File(fn);
        return file.exists();
    }


    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) return;

        // When the file is missing, the element's own annotation is asked first, and the parent's
        // annotation only when the element has none.
        if (localPath == null || !fileExists(localPath)) { // local file not exists
            if (getAnnotation() != null) {
                localPath = getAnnotation().loadElementUrl(href);
            } else if (getParent() != null && getParent().getAnnotation() != null) {
                localPath = getParent().getAnnotation().loadElementUrl(href);
            }
        }

        // The last try goes through visitChildren with the element's annotation, which changes
        // nothing when that annotation is null; if there is still no file, the canvas is left
        // untouched.
        if (!fileExists(localPath)) {
            visitChildren(getAnnotation());
            if (!fileExists(localPath)) {
                return;
            }
        }
        // save pairs with the restore at the end, so the translate and rotate below do not carry
        // over to later drawing.
        canvas.save();
        Bitmap bitmap = null;
        if (href != null) {
            bitmap = BitmapFactory.decodeFile(localPath);
            if (bitmap != null) {
                android.graphics.Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // dst is the box shifted by minus the rotation center, because the canvas origin
                // moves to that center next. For example, x = 100 and center x = 150 give a dst
                // left of -50, which lands back at 100 when rotation is 0.
                android.graphics.Rect dst = new Rect((int) (x - getRotationCenter().x), (int) (y - getRotationCenter().y), (int) getWidth() + (int) (x - getRotationCenter().x),
                        (int) getHeight() + (int) (y - getRotationCenter().y));
                canvas.translate(getRotationCenter().x, getRotationCenter().y);
                canvas.rotate(getRotation());
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                // The whole bitmap is stretched into the box, matching preserveAspectRatio="none"
                // in toSvg.
                canvas.drawBitmap(bitmap, src, dst, paint);
                // The bitmap is decoded again on every draw and recycled right after use.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        canvas.restore();
    }
}
