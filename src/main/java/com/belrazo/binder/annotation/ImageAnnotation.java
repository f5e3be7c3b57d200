/*
 * Shows a bitmap as an annotation inside a rectangle that can be moved, and resized with its
 * aspect ratio kept. bounds, center and rotation are the shared state: applyPath fills them from
 * an SvgImage and decodes the bitmap from the image's local file, while setBounds and moveHandle
 * change them and copy the result back to the element. draw paints the bitmap stretched to bounds
 * and rotated about center. href names the image in saved SVG while filePath points at the file on
 * disk; setFilePath can generate href, and collectFiles pairs the two.
 */
package com.belrazo.binder.annotation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

public class ImageAnnotation extends Annotation {
    /**
     * Page-space rectangle of the image; getBoundingBox hands out copies of it.
     */
    private RectF bounds;
    private float rotation;
    /**
     * Pivot for rotation and origin for drawing, kept at the centre of bounds.
     */
    private PointF center;
    private String href;
    private String filePath;
    private Bitmap bitmap;
    /**
     * Touch-up flag from the most recent onTouch call.
     */
    private boolean touchUp;

    public ImageAnnotation() {
        bounds = new RectF();
        rotation = 0;
        center = new PointF();
        href = null;
        filePath = null;
        bitmap = null;
    }

    public SvgImage getImageElement() {
        if (element != null && element instanceof SvgImage) {
            return (SvgImage) element;
        }

        return null;
    }

    @Override
    public void restoreProperties(Hashtable<String, Object> props) {
        super.restoreProperties(props);
        dirty = false;
    }

    @Override
    public void applyPath(SvgElement element) {
        super.applyPath(element);
        if (element.getType() == SvgElement.ElementType.svgImage) {
            SvgImage image = (SvgImage) element;
            // SVG gives origin and size, so right and bottom are x+width and y+height.
            bounds = new RectF(image.getX(), image.getY(), image.getWidth() + image.getX(), image.getHeight() + image.getY());
            center = new PointF(bounds.centerX(), bounds.centerY());

            rotation = image.getRotation();
            href = image.getHref();
            filePath = image.getLocalPath();

            // The previous bitmap is recycled before a new one is decoded. decodeFile returns null
            // when the file cannot be decoded, which leaves no bitmap, but the element still
            // counts as content.
            if (bitmap != null) {
                bitmap.recycle();
            }

            bitmap = BitmapFactory.decodeFile(filePath);
            dirty = false;
        }
    }

    public void setBounds(RectF bounds) {
        do {
            if (null != bounds) {
                // The rectangle is copied, so later changes to the caller's object do not move the
                // image.
                this.bounds = new RectF(bounds);
                this.center = new PointF(this.bounds.centerX(), this.bounds.centerY());
            } else {
                this.bounds = new RectF();
            }

            if (null == this.element) {
                break;
            }

            // The element's size and origin come from the stored bounds, which are empty on the
            // null branch.
            SvgImage image = (SvgImage) this.element;
            image.setWidth(this.bounds.width());
            image.setHeight(this.bounds.height());
            image.setX(this.bounds.left);
            image.setY(this.bounds.top);
            image.setRotationCenter(new PointF(this.bounds.centerX(), this.bounds.centerY()));
            // center then mirrors the element's rotation centre.
            this.center = image.getRotationCenter();
        } while (false);
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public PointF getCenter() {
        return this.center;
    }

    @Override
    public RectF getBoundingBox() {
        // Returns a copy, so callers may inset or change it without touching bounds.
        return new RectF(bounds);
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public void release() {
        // Recycling is skipped when the bitmap is already recycled, before the base release runs.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        super.release();
    }

    @Override
    public boolean hasContent() {
        // Either a decoded bitmap or an attached element is enough to count as content.
        if (bitmap != null) {
            return true;
        }

        if (element != null) {
            return true;
        }

        return false;
    }

    public void setBitmap(Bitmap bitmap) {
        // The previous bitmap is recycled, so callers must not use it after replacing it.
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }

        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setHref(String href) {
        this.href = href;

        // Keeps the element's href in step when one is attached.
        if (element != null) {
            ((SvgImage)element).setHref(href);
        }
    }

    public String getHref() {
        return this.href;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;

        do {
            // An existing non-empty href is kept; otherwise a new one is built from a random UUID
            // plus the file's extension.
            if (href != null && href.compareTo("") != 0) {
                break;
            }

            String ext = null;
            // The extension includes its dot and needs at least one character after it. For
            // example, photo.png gives .png and an href of the form uuid.png, while a name with no
            // dot or ending in a dot leaves href unchanged. filePath must be non-null on this
            // path.
            int index = this.filePath.lastIndexOf(".");
            if (index > -1 && index < this.filePath.length() - 1) {
                ext = this.filePath.substring(index);
            }

            if (ext != null) {
                this.href = String.format("%s%s", UUID.randomUUID().toString(), ext);
            }
        } while (false);

        if (element != null) {
            ((SvgImage) element).setLocalPath(filePath);
        }
    }

    public String getFilePath() {
        return this.filePath;
    }

    @Override
    public boolean isComplete() {
        // Complete only once both the disk file and the saved name are known.
        return filePath != null && href != null;
    }

    @Override
    public String toSvgElement() {
        if (getImageElement() != null) {
            getImageElement().toSvg();
        }

        // Output is built from bounds truncated to whole numbers, with a zero rotation about half
        // the width and height. Bounds (10.7,20.2,110.9,70.2) give x 10, y 20, width 100, height
        // 50 and rotate(0,50,25).
        StringBuffer res = new StringBuffer();
        res.append("<image ");
        res.append("x=\"").append((int)bounds.left).append("\" ");
        res.append("y=\"").append((int)bounds.top).append("\" ");
        res.append("width=\"").append((int) bounds.width()).append("\" ");
        res.append("height=\"").append((int) bounds.height()).append("\" ");
        res.append("preserveAspectRatio=\"none\" ");
        res.append("transform=\"rotate(").append("0").append(",").append((int)(bounds.width()/2)).append(",").append((int)(bounds.height()/2)).append(")\" ");
        res.append("xlink:href=\"").append(getHref()).append("\"/>");
        return res.toString();
    }

    @Override
    public boolean collectFiles(ArrayList<String> hrefs, ArrayList<String> filePaths) {
        boolean success = false;
        do {
            if (hrefs == null || filePaths == null) {
                break;
            }

            // Both lists are cleared first, so they come back empty on any failure.
            hrefs.clear();
            filePaths.clear();

            if (this.filePath == null || href == null) {
                break;
            }

            // At most one pair is reported, and only when the file exists on disk.
            File file = new File(filePath);
            if (!file.exists()) {
                break;
            }

            hrefs.add(href);
            filePaths.add(filePath);
            success = true;
        } while (false);

        return success;
    }

    @Override
    public void getPoints(ArrayList<PointF> dst) {
        do {
            if (null == dst) {
                break;
            }

            // Corners of the bounding box in the order top-left, top-right, bottom-right,
            // bottom-left.
            dst.clear();
            RectF boundingBox = getBoundingBox();
            PointF topLeft = new PointF(boundingBox.left, boundingBox.top);
            PointF bottomRight = new PointF(boundingBox.right, boundingBox.bottom);
            PointF p0 = new PointF(topLeft.x, topLeft.y);
            PointF p1 = new PointF(bottomRight.x, topLeft.y);
            PointF p2 = new PointF(bottomRight.x, bottomRight.y);
            PointF p3 = new PointF(topLeft.x, bottomRight.y);

            dst.add(p0);
            dst.add(p1);
            dst.add(p2);
            dst.add(p3);
        } while (false);
    }

    @Override
    public boolean isHandleAllowed(TouchHandle handle) {
        // Only the two diagonal corner handles and the inside handle are offered, which are the
        // three cases moveHandle acts on.
        return
                handle == TouchHandle.TouchUpperLeftHandle ||
                        handle == TouchHandle.TouchLowerRightHandle ||
                        handle == TouchHandle.TouchInsideHandle;
    }

    @Override
    public boolean onTouch(PointF point, long timestamp, View view, boolean touchUp) {
        this.touchUp = touchUp;

        getBoundingBox().inset(-45, -45);

        TouchPhase phase = TouchPhase.TouchNonePhase;
        // hitTest decides the phase. A hit on touch-up enters the waiting phase, and any hit
        // reports the bounds to the listener. Every touch is consumed.
        phase = hitTest(point, touchUp);

        if (phase != TouchPhase.TouchNonePhase) {
            if (touchUp) {
                this.touchPhase = TouchPhase.TouchWaitingPhase;
            }

            if (listener != null) {
                listener.onEvent(this, getBoundingBox(), true);
            }
        }

        return true;
    }

    @Override
    public void moveHandle(RectF rect, float dx, float dy, TouchHandle handle) {
        // The local copy supplies the corners from before the change; the new rectangle then
        // replaces the field.
        RectF bounds = new RectF(this.bounds);
        PointF topLeft = new PointF(bounds.left, bounds.top);
        PointF bottomRight = new PointF(bounds.right, bounds.bottom);

        do {
            if (handle == TouchHandle.TouchInsideHandle) {
                // A drag inside moves the whole rectangle without resizing it.
                this.bounds.offset(dx, dy);
                this.center = new PointF(this.bounds.centerX(), this.bounds.centerY());
                break;
            }

            if (handle == TouchHandle.TouchUpperLeftHandle) {
                // Corner drags keep the aspect ratio: the larger of dx and dy wins and the other
                // is derived from it. For 200 by 100 bounds, dx -20 and dy -5 become dx -20 and dy
                // -10, so the top-left corner moves out and the image grows by 20 by 10.
                if (Math.abs(dx) > Math.abs(dy)) {
                    dy = this.bounds.height() * dx / this.bounds.width();
                } else {
                    dx = this.bounds.width() * dy / this.bounds.height();
                }

                topLeft.set(topLeft.x + dx, topLeft.y + dy);
                this.bounds = new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
                this.center = new PointF(this.bounds.centerX(), this.bounds.centerY());
                break;
            }

            // The lower-right corner follows the same rule, moving right and bottom while the
            // top-left stays fixed.
            if (handle == TouchHandle.TouchLowerRightHandle) {
                if (Math.abs(dx) > Math.abs(dy)) {
                    dy = this.bounds.height() * dx / this.bounds.width();
                } else {
                    dx = this.bounds.width() * dy / this.bounds.height();
                }

                bottomRight.set(bottomRight.x + dx, bottomRight.y + dy);
                this.bounds = new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
                this.center = new PointF(this.bounds.centerX(), this.bounds.centerY());
            }
        } while (false);

        // Whichever handle moved, the attached element receives the new origin, size and pivot.
        if (getImageElement() != null) {
            SvgImage imageElement = getImageElement();
            imageElement.setX(this.bounds.left);
            imageElement.setY(this.bounds.top);
            imageElement.setWidth(this.bounds.width());
            imageElement.setHeight(this.bounds.height());
            imageElement.setRotationCenter(this.center);
        }
    }

    @Override
    public boolean isRotatable() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        do {
            // Nothing is painted for a missing or recycled bitmap, but handles may still be drawn.
            if (bitmap == null || bitmap.isRecycled()) {
                break;
            }

            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The destination is bounds shifted by -center, so after translating to center the
            // image sits centred on the origin and the rotation turns it about its middle. Bounds
            // (100,100,300,200) with center (200,150) give (-100,-50,100,50).
            Rect dst = new Rect((int)(bounds.left - center.x), (int)(bounds.top - center.y),
                    (int)(bounds.left - center.x + bounds.width()), (int)(bounds.top - center.y + bounds.height()));

            Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bitmapPaint.setStyle(Paint.Style.FILL);


            // Translate first, then rotate, so the rotation in degrees pivots on center; the whole
            // bitmap is stretched to the size of bounds.
            canvas.translate(center.x, center.y);
            canvas.rotate(rotation);
            canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
        } while (false);

        // Restoring here drops the translation and rotation, so handles are drawn unrotated.
        canvas.restore();

        // Draw the touch handles.
        if (getTouchPhase() != TouchPhase.TouchNonePhase) {
            canvas.save();
            drawHandles(canvas);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<AnnotationMenu.MenuItem2> getMenuItems() {
        ArrayList<AnnotationMenu.MenuItem2> results = new ArrayList<AnnotationMenu.MenuItem2>();
        // With content, the menu offers done, edit and delete; when the page element is a
        // signature, a second edit entry is appended.
        if (this.hasContent()) {
            results.add(AnnotationMenu.MenuItem2.MenuItemDone);
            results.add(AnnotationMenu.MenuItem2.MenuItemEdit);
            results.add(AnnotationMenu.MenuItem2.MenuItemDelete);

            if ((getPageElement() != null) && (getPageElement().getElementType() == BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_SIGNATURE)) {
                results.add(AnnotationMenu.MenuItem2.MenuItemEdit);    // Add a special edit menu item for signature
            }
        }

        return results;
    }
}
