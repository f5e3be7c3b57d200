/*
 * Wraps an SvgGroup element together with annotations built from its children. onElementChanged
 * copies rotation, pivot and scale from the group and creates child annotations through
 * AnnotationManager with this object as their parent; toSvg writes the group tag with a transform
 * recomputed around the children's bounds, then each child's SVG. Dragging shifts the stored
 * center, the group and every child by the same amount. The remaining methods find the first
 * audio, text or image child to attach an audio file, replace the picture, or resize text to fit
 * its box.
 */
package com.belrazo.binder.annotation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.board.BinderTypes.PageElementType;
import com.belrazo.binder.util.Size;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgGroup;
import com.belrazo.binder.element.TextAreaElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Group object
 */
public class GroupAnnotation extends ImageAnnotation {

    public static final String TAG = GroupAnnotation.class.getSimpleName();

    /**
     * Null until an SvgGroup is set, and null again if AnnotationManager returns null.
     */
    protected ArrayList<Annotation> children;

    /**
     * Copies of the group's rotation, pivot and scale; setCenter and setScale also push their
     * values into the element.
     */
    private int groupRotation = 0;
    private PointF groupCenter = null;
    private float scale = 1f;

    @Override
    public void onElementChanged(SvgElement format) {
        super.onElementChanged(format);

        SvgGroup grp = null;
        // Other element types leave children, the transform fields and the dirty flag unchanged.
        if (format instanceof SvgGroup) {
            grp = (SvgGroup) format;
            setRotation((int) grp.getRotation());
            setCenter(grp.getPivot());
            setScale(grp.getScale());

            // Starts empty so a group without child elements has a non-null, empty list.
            children = new ArrayList<Annotation>();
            ArrayList<SvgElement> elements = format.getChildren();
            if (elements.size() > 0) {
                children = AnnotationManager.getInstance().createAnnotations(elements);
                if (children != null) {
                    for (Annotation anno : children) {
                        anno.setParent(this);
                    }
                }

            }
            dirty = true;
        }
    }

    public void setRotation(int rotation) {
        groupRotation = rotation;
    }

    @Override
    public boolean hasContent() {
        return (children != null && children.size() > 0);
    }

    /**
     * Without an element the type is None; audio and text tag elements map to their tools, and any
     * other page element type becomes AudioBubble.
     */
    @Override
    public ToolType getType() {
        ToolType toolType;
        if (element == null) {
            toolType = ToolType.None;
        } else {
            SvgGroup group = getGroupElement();
            PageElementType eleType = getPageElementType();
            switch (eleType) {
                case PAGE_ELEMENT_TYPE_AUDIO_TAG:
                    toolType = ToolType.VoiceTag;
                    break;
                case PAGE_ELEMENT_TYPE_TEXT_TAG:
                    toolType = ToolType.TextTag;
                    break;
                default:
                    toolType = ToolType.AudioBubble;
                    break;
            }
        }
        return toolType;
    }

    /**
     * The given PointF is stored without copying; moveHandle later changes it in place.
     */
    public void setCenter(PointF center) {
        groupCenter = center;
        if (element != null) {
            SvgGroup group = (SvgGroup) element;
            group.setPivot(center);
        }
    }

    @Override
    public PointF getCenter() {
        return groupCenter;
    }

    public void setScale(float scale) {
        this.scale = scale;
        if (element != null) {
            SvgGroup group = (SvgGroup) element;
            group.setScale(scale);
        }
    }

    @Override
    public boolean isHandleAllowed(TouchHandle handle) {
        if (handle == TouchHandle.TouchInsideHandle) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isComplete() {
        // Complete here means the group element links at least one source href.
        return (element != null) ? getGroupElement().hasSourceHrefs() : false;
    }

    @Override
    public boolean collectFiles(ArrayList<String> imageHrefs, ArrayList<String> mediaHrefs) {
        return (element != null) ? element.collectSources(imageHrefs, mediaHrefs) : false;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    public SvgGroup getGroupElement() {
        return (SvgGroup) element;
    }

    /**
     * The pivot is reset to the centre of the children's bounds before writing, so serialising
     * also changes the group's pivot.
     */
    @Override
    public String toSvg() {

        StringBuffer buf = new StringBuffer();

        SvgGroup grp = getGroupElement();
        buf.append("<g ");

        String attrStr = grp.attributeString();
        if (attrStr.length() > 0) {
            buf.append(attrStr);
        }

        // An id is written only when the attribute map has none, so the tag never gets two.
        if (element != null && element.getId() != null &&
                !element.getAttributes().containsKey("id")) {
            buf.append(" id=\"");
            buf.append(element.getId());
            buf.append("\" ");
        }

        RectF groupBox = grp.computeChildBounds();
        PointF center = new PointF(groupBox.centerX(), groupBox.centerY());
        grp.setPivot(center);

        // Translating by pivot times (1 - scale) and then scaling keeps the pivot fixed: pivot
        // (100,50) with scale 2 gives translate (-100,-50), and the pivot maps to 2*100-100 = 100,
        // 2*50-50 = 50.
        buf.append(String.format(Locale.US,
                " transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) " +
                        "scale(%.3f)\"",
                grp.getRotation(), grp.getPivot().x, grp.getPivot().y,
                grp.getPivot().x * (1.0 - grp.getScale()),
                grp.getPivot().y * (1.0 - grp.getScale()),
                grp.getScale()
        ));

        buf.append(">");

        if (children != null && children.size() > 0) {
            for (Annotation anno : children) {
                String s = anno.toSvg();
                // Children that produce null or empty SVG are skipped.
                if (s != null && s.length() != 0) {
                    buf.append(s);
                }
            }
        }

        buf.append(" </g>");

        return buf.toString();
    }

    /** The group's own content (toSvg), not the image that ImageAnnotation writes from bounds. */
    @Override
    public String toSvgElement() {
        return toSvg();
    }

    @Override
    public RectF getBounds() {
        RectF r = null;
        if (element != null) {
            r = element.computeBounds();
        } else {
            r = super.getBounds();
        }
        return r;
    }

    /**
     * The group is drawn even when marked hidden, then its flag is restored; handles appear only
     * while a listener is attached.
     */
    @Override
    public void draw(Canvas c) {
        SvgGroup group = getGroupElement();
        if (group != null) {
            Boolean hidden = group.isHidden();
            group.setHidden(false);
            group.draw(c);
            group.setHidden(hidden);
        }

        if (getListener() != null) {
            drawHandles(c);
        }
    }

    /**
     * Without an element nothing moves. The bounds before the move are kept so the listener
     * repaints the union of old and new areas; each child is shifted as an inside-handle drag with
     * a null rect.
     */
    @Override
    public void moveHandle(RectF boundRect, float dx, float dy, TouchHandle outHandle) {
        if (element != null) {
            RectF oldRect = getBounds();
            // groupCenter must be non-null here, because onElementChanged sets it from the group
            // pivot.
            groupCenter.set(groupCenter.x + dx, groupCenter.y + dy);
            if (element != null) {
                SvgGroup group = getGroupElement();
                group.translate(dx, dy);
            }
            if (children != null) {
                for (Annotation child : children) {
                    child.moveHandle(null, dx, dy, TouchHandle.TouchInsideHandle);
                }
            }

            if (listener != null) {
                oldRect.union(getBounds());
                listener.onEvent(this, oldRect, true);
            }
        }
    }

    /**
     * A group without children offers no menu items.
     */
    @Override
    public ArrayList<AnnotationMenu.MenuItem2> getMenuItems() {
        ArrayList<AnnotationMenu.MenuItem2> menuItems = new ArrayList<AnnotationMenu.MenuItem2>();
        if (hasContent()) {
            menuItems.add(AnnotationMenu.MenuItem2.MenuItemDone);
            menuItems.add(AnnotationMenu.MenuItem2.MenuItemEdit);
            menuItems.add(AnnotationMenu.MenuItem2.MenuItemDelete);
        }
        return menuItems;
    }

    /**
     * Returns the first child of the matching type in list order, or null when none match.
     */
    public AudioAnnotation getAudioChild() {
        if (children != null && children.size() != 0) {
            for (Annotation child : children) {
                if (child instanceof AudioAnnotation)
                    return (AudioAnnotation) child;
            }
        }
        return null;
    }

    public TextAnnotation getTextChild() {
        if (children != null && children.size() != 0) {
            for (Annotation child : children) {
                if (child instanceof TextAnnotation)
                    return (TextAnnotation) child;
            }
        }
        return null;
    }

    /**
     * instanceof matches subclasses too, so this can return a nested GroupAnnotation, which
     * extends ImageAnnotation.
     */
    public ImageAnnotation getImageChild() {
        if (children != null && children.size() != 0) {
            for (Annotation child : children) {
                if (child instanceof ImageAnnotation)
                    return (ImageAnnotation) child;
            }
        }
        return null;
    }

    /**
     * Fails without an audio child. A null path detaches audio by blanking source and local path;
     * otherwise the file must exist and is recorded under a random UUID name keeping its
     * extension, so /x/clip.m4a gets a UUID followed by .m4a.
     */
    public boolean attachFile(String localPath) {
        AudioAnnotation audioSvg = getAudioChild();
        if (audioSvg == null)
            return false;

        if (localPath == null) {//delete
            audioSvg.setLocalPath("");
            audioSvg.setSource("");
            audioSvg.setDirty(true);
            this.setDirty(true);

            return true;
        }

        File file = new File(localPath);
        if (!file.exists()) {
            return false;
        }

        if (audioSvg == null)
            return false;

        String ext;
        int iPos = localPath.lastIndexOf(".");
        // A dot in the last position gives no extension, so clip. yields an empty suffix.
        if (iPos > -1 && iPos < (localPath.length() - 1)) {
            ext = localPath.substring(iPos);
        } else {
            ext = "";
        }
        String audioName = String.format("%s%s", UUID.randomUUID(), ext);

        audioSvg.setSource(audioName);
        audioSvg.setLocalPath(localPath);
        audioSvg.setDirty(true);
        this.setDirty(true);
        return true;
    }

    /**
     * Needs an existing file that decodes as a bitmap and an image child; the bitmap is used only
     * for its size, and the stored name is always a random UUID with .png. On success the group's
     * id attributes point to elementId and the listener is asked to redraw.
     */
    public boolean replaceImage(String localPath, String elementId) {
        boolean bRet = false;
        if (localPath == null) {
            return bRet;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return bRet;
        }

        ImageAnnotation imageSvg = getImageChild();

        if (imageSvg == null) {
            return bRet;
        }

        Bitmap image = BitmapFactory.decodeFile(localPath);
        if (image == null) {
            return bRet;
        }

        String imageName = String.format("%s.png", UUID.randomUUID());
        imageSvg.setHref(imageName);
        imageSvg.setFilePath(localPath);
        RectF oldRC = imageSvg.getBoundingBox();

        image.recycle();

        imageSvg.setDirty(true);

        TextAnnotation text = getTextChild();
        // With no text child, or one whose rect has zero height, the image takes the bitmap's
        // pixel size at its old top-left corner.
        if (text == null || text.getRect().height() == 0) {
            RectF rc = new RectF(oldRC.left, oldRC.top, oldRC.left + image.getWidth(), oldRC.top + image.getHeight());
            imageSvg.setBounds(rc);
        }

        if (element != null && element.getAttributes() != null) {
            // Existing view, id and begin attributes are rewritten to refer to elementId. A click
            // on the group then starts the audio.
            if (element.getAttributes().get("view") != null) {
                element.getAttributes().put("view", String.format("%s.click", elementId));
            }
            if (element.getAttributes().get("id") != null) {
                element.getAttributes().put("id", elementId);
            } else {
                // Without an id attribute the id is set on the element itself.
                element.setId(elementId);
            }

            AudioAnnotation audioSvg = getAudioChild();

            if (audioSvg != null && audioSvg.element != null && audioSvg.element.getAttributes() != null) {
                if (audioSvg.element.getAttributes().get("begin") != null) {
                    audioSvg.element.getAttributes().put("begin", String.format("%s.click", elementId));
                }
            }
        }
        setDirty(true);

        if (this.getListener() != null)
            this.getListener().onEvent(this, getBounds(), true);

        bRet = true;
        return bRet;
    }

    /**
     * Sets the text, then steps the font size by one at a time until the wrapped lines' total
     * height fits within half the box width. Text that fits at first grows until it overflows and
     * the last fitting size is restored; text that overflows shrinks until it fits or the next
     * step reaches 5 or below. The rect's height is then set from initialHeight around its old
     * centre. Returns false only when there is no text child.
     */
    public boolean fitText(String text) {

        TextAnnotation textSvg = getTextChild();
        if (textSvg == null) {
            return false;
        }

        textSvg.setText(text);

        if (textSvg.getRect().width() > 0) {
            Rect rc = new Rect(textSvg.getRect());
            // Target height is half the box width, 100 for a 200-wide box; lines are measured 20
            // narrower than the rect.
            float maxHeight = rc.width() / 2;
            float boxWidth = rc.width();
            float bubbleCenterX = rc.centerX();
            float bubbleCenterY = rc.centerY();

            // Each completed iteration replaces this with its measured height.
            float initialHeight = 32;
            float fontSize = 0;

            boolean upsizing = false;
            boolean sizechanged = false;

            final int iLoopTimes = 10000;
            int iLoopCount = 0;
            String[] lines = textSvg.getText().split("\n");

            // Fractional sizes are truncated before stepping, so 12.5 starts the search at 12
            // while oldFontSize keeps 12.5.
            fontSize = (int) textSvg.getSize();
            TextAreaElement textArea = (TextAreaElement) textSvg.element;

            float oldFontSize = textSvg.getSize();

            do {
                float height = 0;

                for (String line : lines) {
                    Size size = UiUtils.measureText(
                            line, textSvg.getRect().width() - 20,
                            textSvg.getSize());
                    // Each line adds its measured height to the total.
                    height += (float) size.height;
                }

                // The first measurement fixes the direction: fitting text starts growing,
                // overflowing text starts shrinking, and the direction does not flip.
                if (height < maxHeight) {
                    if (!sizechanged) {
                        upsizing = true;
                    }
                    if (upsizing) {
                        fontSize++;
                        textSvg.setSize(fontSize);
                        textArea.setFontSize(fontSize);
                    } else {
                        // Text that fits after shrinking keeps the size measured here, which
                        // oldFontSize holds.
                        textSvg.setSize(oldFontSize);
                        textArea.setFontSize(oldFontSize);
                        // initialHeight still holds the previous iteration's height and is
                        // replaced only when it is at least the box width.
                        if (!(initialHeight < boxWidth)) {
                            initialHeight = height;
                        }
                        break;
                    }
                } else {
                    // Growing went one step too far, so the previous size is restored.
                    if (upsizing) {
                        textSvg.setSize(oldFontSize);
                        textArea.setFontSize(oldFontSize);
                        if (!(initialHeight < boxWidth)) {
                            initialHeight = height;
                        }
                        break;
                    }
                    fontSize--;
                    if (fontSize <= 5) {
                        textSvg.setSize(oldFontSize);
                        textArea.setFontSize(oldFontSize);
                        if (!(initialHeight < boxWidth)) {
                            initialHeight = height;
                        }
                        break;
                    }
                    textSvg.setSize(fontSize);
                    textArea.setFontSize(fontSize);
                }

                initialHeight = height;
                sizechanged = true;
                oldFontSize = fontSize;
                iLoopCount++;

            } while (iLoopCount < iLoopTimes);

            // Reaching the iteration cap sets the height to 0, collapsing the rect onto its centre
            // line.
            if (iLoopCount >= iLoopTimes) {
                initialHeight = 0;
            }

            do {
                // Left and right stay; top and bottom are placed half the height above and below
                // the old centre, truncated to ints.
                if (initialHeight != rc.height()) {
                    int top = (int) (bubbleCenterY - initialHeight / 2.0);
                    int bottom = (int) (bubbleCenterY + initialHeight / 2.0);
                    Rect rect = new Rect(rc.left, top, rc.right, bottom);
                    textSvg.setRect(rect);
                }
            } while (false);
        }

        return true;
    }
}
