/*
 * Draws annotations on top of a page and turns touches into edits that are sent out through a
 * CanvasListener. Touch events are mapped into page coordinates with the inverse of the draw
 * matrix and handed to the shared AnnotationManager. handleTouchDown must run first because it
 * builds that inverse; move and up do nothing until it exists. A finished annotation is either
 * compared with its original and sent as an update, or exported as a new element, with UndoManager
 * recording the change. Selecting an annotation opens an action mode whose menu choices return
 * through handleMenuItem.
 */
package com.belrazo.binder.canvas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.MotionEvent;

import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.annotation.Annotation;
import com.belrazo.binder.annotation.AnnotationManager;
import com.belrazo.binder.annotation.AnnotationMenu.MenuItem2;
import com.belrazo.binder.annotation.GroupAnnotation;
import com.belrazo.binder.annotation.GroupShape;
import com.belrazo.binder.annotation.ImageAnnotation;
import com.belrazo.binder.annotation.AudioAnnotation;
import com.belrazo.binder.annotation.TextAnnotation;
import com.belrazo.binder.annotation.ToolType;
import com.belrazo.binder.annotation.UndoManager;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.ElementInfo;
import com.belrazo.binder.pageview.BubbleEditFragment;
import com.belrazo.binder.pageview.SignatureFragment;
import com.belrazo.binder.pageview.TagEditFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnnotationView extends PageDrawView implements Annotation.HostView {

    public static final String TAG = AnnotationView.class.getSimpleName();

    /**
     * Inverse of the draw matrix, rebuilt on every touch down. If the draw matrix cannot be
     * inverted it stays the identity, so points keep their view coordinates.
     */
    protected Matrix mapMatrix;
    /**
     * Set and cleared by ActionModeCallback. It is non-null while the selection menu is showing,
     * which stops onSelectionChanged from opening a second one.
     */
    ActionMode actionMode;
    /**
     * Menu entries of the selection, captured just before the action mode starts so that
     * ActionModeCallback can build its menu from them.
     */
    ArrayList<MenuItem2> menuItems;

    /**
     * Scratch objects reused by onDraw and the touch handlers, so that drawing and each event
     * allocate no new rects or points.
     */
    protected Rect clipRect = new Rect();
    protected RectF contentRect = new RectF();
    protected RectF dirtyRectF = new RectF();
    protected Rect dirtyRect = new Rect();
    protected PointF touchPoint = new PointF();
    /**
     * New annotations exported as elements on touch up. onDraw keeps painting them until a pick in
     * findElementsAt or findElementsIn clears the list.
     */
    private ArrayList<Annotation> cachedProducts = new ArrayList<Annotation>();

    public interface CanvasListener extends CanvasEventListener {
        /**
         * Returns the name of the created element, or null. saveElementToSdk stores a non-null
         * name on the annotation and registers it with UndoManager.
         */
        String addElementToSdk(String svgData,
                               BinderTypes.PageElementType elementType,
                               List<String> configList,
                               List<String> resList);

        /**
         * updateElement passes null file lists unless the element has files that changed.
         */
        void updateElementInSdk(ElementInfo elementInfo,
                                String svgData,
                                List<String> configList,
                                List<String> resList);

        void removeElementsFromSdk(ArrayList<ElementInfo> elementInfoArray);

        void invalidatePageRect(RectF rect);

        void invalidateRect(Rect rect);

        /**
         * Moves the laser pointer to the given view position
         */
        void onLaserPointerMove(int x, int y);

        List<SvgElement> getSvgElements();

    }

    /**
     * The same object as canvasListener, cast to this richer interface; every call to the outside
     * goes through it.
     */
    protected CanvasListener listener;

    /**
     * Applies a menu choice to the manager's current annotation and ignores choices the annotation
     * does not offer. Every path except Edit on a group ends by clearing the current annotation
     * and redrawing its screen bounds. The group case returns early, so the selection stays while
     * the bubble editor opens.
     */
    public void handleMenuItem(MenuItem2 menuItem) {
        AnnotationManager am = AnnotationManager.getInstance();
        Annotation current = am.getCurrent();
        if (current == null)
            return;

        if (!current.getMenuItems().contains(menuItem)) {
            return;
        }

        switch (menuItem) {
            case MenuItemDone: {
                // Done with no content just clears the selection. With content, a first path that
                // already carries ElementInfo means an existing element, which is sent as an
                // update; otherwise the annotation is exported as a new element.
                if (current.hasContent()) {
                    if (current.getPaths().size() > 0) {
                        if (current.getPaths().get(0).getAnnotation() != null) {
                            applyAnnotation(current);
                        } else {
                            saveElementToSdk(current);
                        }
                    } else {
                        saveElementToSdk(current);
                    }
                }
                break;
            }
            case MenuItemDelete: {
                deleteElements(current);
                break;
            }
            case MenuItemEdit: {
                if (current instanceof GroupAnnotation) {
                    openBubbleEditor((GroupAnnotation) current);
                    return;
                } else if (current instanceof ImageAnnotation) {
                    ImageAnnotation annotation = (ImageAnnotation) current;
                    // A signature image that has an image element, or any image annotation without
                    // one, opens the signature editor; other images do nothing here.
                    if (annotation.getImageElement() != null &&
                            annotation.getPageElementType() == BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_SIGNATURE) {
                        ActivityUtils.startStackActivityWithFragmentClass(getContext(), MXStackActivity.class,
                                SignatureFragment.class, null);
                    } else if (annotation.getImageElement() == null) {
                        ActivityUtils.startStackActivityWithFragmentClass(getContext(), MXStackActivity.class,
                                SignatureFragment.class, null);
                    }
                }
                break;
            }
            default:
                break;
        }
        am.setCurrent((Annotation) null);
        // The local reference is used because the manager no longer has a current annotation.
        invalidate(toScreenRect(current.getBounds()));
    }

    /**
     * Opens the bubble or tag editor for a group, passing the state it needs in a Bundle that is
     * parsed partly from the element id. An undefined page element type means a bubble; any other
     * type is treated as a tag.
     */
    private void openBubbleEditor(GroupAnnotation current) {
        String itemElemName = current.element.getId();
        boolean isBubble = (current.getPageElementType() ==
                BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED);
        Bundle args = new Bundle();
        if (isBubble) {
            // For bubbles, the item index is the number before the first underscore after the
            // prefix: "audioBubble_3_a" gives 3, and a name with no further underscore, such as
            // "audioBubble_5", gives 0. A non-numeric part makes parseInt throw.
            String name = itemElemName.replace("audioBubble_", "");
            int separator = name.indexOf("_");
            int currentItemId = Integer.parseInt(separator != -1 ? name.substring(0, separator) : "0");
            args.putInt("@bubble_init_item_index@", currentItemId);
            AudioAnnotation audio = current.getAudioChild();
            if (audio != null) {
                String voiceNote = audio.getLocalPath();
                // If the local recording path is set but the file is gone, the value stored on the
                // element under the source attribute is used instead; an empty local path is
                // passed on as is.
                if (voiceNote.length() > 0 && !new File(voiceNote).exists() && audio.element != null) {
                    voiceNote = audio.element.getAttribute(audio.getSource());
                }
                args.putString("@bubble_voice_path@", voiceNote);
            }
            TextAnnotation text = current.getTextChild();
            if (text != null) {
                String textNote = text.getText();
                args.putString("@bubble_text_string@", textNote);
            }
            ActivityUtils.startStackActivityWithFragmentClass(getContext(),
                    MXStackActivity.class,
                    BubbleEditFragment.class,
                    args);
        } else {
            // Tag ids are expected in the form index_flip_rest after the prefix: "textTag_2_1_x"
            // gives index 2 and flip 1, so the image is flipped. Both underscores must be present,
            // or substring throws.
            String tag = itemElemName.replace("audioTag_", "")
                    .replace("textTag_", "");
            int separator = tag.indexOf("_");
            String idPart = tag.substring(0, separator);
            String rest = tag.substring(separator + 1);
            String flipPart = rest.substring(0, rest.indexOf("_"));
            int itemCurrentId = Integer.parseInt(idPart);
            int itemFlipId = Integer.parseInt(flipPart);
            boolean isTextTag = (current.getPageElementType() ==
                    BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_TEXT_TAG);
            if (isTextTag) {
                TextAnnotation text = current.getTextChild();
                // The fragment-type flag is false for a text tag and true for an audio tag.
                args.putBoolean("@bubble_edit_fragment_type@", false);
                args.putString("@bubble_res_string@", text.getText());
            } else {
                args.putBoolean("@bubble_edit_fragment_type@", true);
                AudioAnnotation audio = current.getAudioChild();
                String voiceNote = audio.getLocalPath();
                if (voiceNote.length() > 0 && !new File(voiceNote).exists() && audio.element != null) {
                    voiceNote = audio.element.getAttribute(audio.getSource());
                }
                args.putString("@bubble_res_string@", voiceNote);
            }
            args.putInt("@bubble_init_item_index@", itemCurrentId);
            args.putBoolean("@bubble_imge_flip@", (itemFlipId == 1));
            ActivityUtils.startStackActivityWithFragmentClass(getContext(),
                    MXStackActivity.class,
                    TagEditFragment.class,
                    args);
        }
    }

    private void deleteElements(Annotation current) {
        // Removal is recorded for undo before the elements are sent for deletion; a null or empty
        // path list does nothing.
        ArrayList<SvgElement> annotationElements = current.getPaths();
        if (annotationElements != null && annotationElements.size() > 0) {
            UndoManager.getInstance().recordAll(
                    annotationElements,
                    SvgNode.UndoType.kUndoTypeRemoved);
            removeElementsFromSdk(annotationElements);
        }
    }

    public AnnotationView(Context context) {
        super(context);
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect what onDraw paints.
     */
    public final ArrayList<Annotation> getCachedProducts() {
        return cachedProducts;
    }

    /**
     * Assigning both fields from one argument keeps them in sync. An argument that is not a
     * CanvasListener makes the cast throw ClassCastException.
     */
    @Override
    public void setOnCanvasEventListener(CanvasEventListener listener) {
        this.canvasListener = listener;
        this.listener = (CanvasListener) listener;
    }

    @SuppressLint("NewApi")
    public boolean handleTouchDown(MotionEvent event) {
        AnnotationManager am = AnnotationManager.getInstance();
        Matrix drawMatrix = getDrawMatrix();
        // With no draw matrix it returns before replacing mapMatrix, so move and up keep using the
        // previous inverse, or do nothing if none was ever built.
        if (drawMatrix == null) return false;

        mapMatrix = new Matrix();
        float[] tempf = new float[]{event.getX(), event.getY()};
        if (drawMatrix.invert(mapMatrix)) {
            mapMatrix.mapPoints(tempf);
        }
        // The touch is forwarded only when the manager is editing a non-text annotation, using a
        // drawing tool or in temporary mode; otherwise false is returned.
        if (am.isEditingNonText() || am.isDrawingTool() || am.isTemporary()) {
            touchPoint.set(tempf[0], tempf[1]);
            return am.onTouchDown(touchPoint, this);
        }
        return false;
    }

    /**
     * handle Touch Move event and check is Annotation or LaserPointer tag
     *
     * @return true if handled
     */
    public boolean handleTouchMove(MotionEvent event) {
        // Returns false until a touch down has built mapMatrix, or while no listener is set.
        if (mapMatrix == null || listener == null) return false;

        boolean handled = true;
        DrawingSettings settings = DrawingSettings.getInstance();
        // The laser pointer gets raw view coordinates, not page coordinates, and the move always
        // counts as handled.
        if (settings.getShapeType() == ToolType.LaserPointer) {
            listener.onLaserPointerMove((int) event.getX(), (int) event.getY());
        } else {
            AnnotationManager am = AnnotationManager.getInstance();
            float tempf[] = new float[]{event.getX(), event.getY()};
            mapMatrix.mapPoints(tempf);
            if (am.isEditingNonText() || am.isDrawingTool() || am.isTemporary()) {
                touchPoint.set(tempf[0], tempf[1]);
                handled = am.onTouchMove(touchPoint, this);
                // A move the manager rejects while an annotation is current commits that
                // annotation and then deselects it. It is sent as an update when it has paths and
                // as a new element otherwise.
                if (!handled && AnnotationManager.getInstance().getCurrent() != null) {
                    if (am.getCurrent().hasContent()) {
                        if (am.getCurrent().getPaths().size() > 0) {
                            applyAnnotation(AnnotationManager.getInstance().getCurrent());
                        } else {
                            saveElementToSdk(AnnotationManager.getInstance().getCurrent());
                        }
                    }
                    deselectElement();
                }
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * handle Touch Up event and check is Annotation or LaserPointer tag
     *
     * @return true if handled
     */
    public boolean handleTouchUp(MotionEvent event) {
        if (mapMatrix == null) return false;

        boolean handled = false;

        DrawingSettings settings = DrawingSettings.getInstance();
        // For the laser pointer, the up event moves the pointer but is reported as not handled.
        if (settings.getShapeType() == ToolType.LaserPointer) {
            listener.onLaserPointerMove((int) event.getX(), (int) event.getY());
        } else {
            AnnotationManager am = AnnotationManager.getInstance();
            Annotation current = null;
            float tempf[] = new float[]{event.getX(), event.getY()};
            mapMatrix.mapPoints(tempf);
            // Unlike down and move, editing a non-text annotation alone does not route the up
            // event here.
            if (am.isDrawingTool() || am.isTemporary()) {
                // The current annotation is read before onTouchUp runs; if there is none, the
                // manager's own result is returned.
                current = AnnotationManager.getInstance().getCurrent();
                touchPoint.set(tempf[0], tempf[1]);
                boolean touchHandled = am.onTouchUp(touchPoint, this);

                if (current == null) return touchHandled;

                boolean result = true;
                // Screen bounds are taken before the annotation is committed and cleared, so the
                // area it covered is what gets redrawn.
                Rect invalidBounds = toScreenRect(current.getBounds());
                if (!am.isTemporary()) {
                    //handle applyAnnotation
                    boolean redraw = false;
                    // Content with paths is an edit of existing elements and is applied as an
                    // update. Content without paths is new, so it is cached for onDraw and
                    // exported. An annotation with no content is simply dropped, and the manager's
                    // result is returned.
                    if (current.hasContent()) {
                        if (current.getPaths().size() >= 1) {
                            applyAnnotation(current);
                            redraw = true;
                        } else {
                            cachedProducts.add(current);
                            saveElementToSdk(current);
                        }
                    } else {
                        redraw = true;
                        result = touchHandled;
                    }
                    am.setCurrent((Annotation) null);

                    if (redraw) {
                        invalidate(invalidBounds);
                    }
                } else if (current != null && current.getType() == ToolType.Eraser) {
                    ArrayList<SvgElement> elements = current.getErasedElements();
                    RectF bounds = current.getBounds();
                    if (elements.size() > 0) {
                        UndoManager.getInstance().recordAll(
                                elements,
                                SvgNode.UndoType.kUndoTypeRemoved);
                        removeElementsFromSdk(elements);
                    }
                    am.setCurrent((Annotation) null);
                    if (bounds != null) {
                        invalidBounds = toScreenRect(bounds);
                        invalidate(invalidBounds);
                    }
                } else {
                    result = touchHandled;
                }
                handled = result;
            }
        }
        return handled;
    }

    /**
     * Update Element from SDKElementInfo
     *
     * @param elementInfo element info to match against the cached annotations
     * @return true is updated, otherwise false
     */
    public boolean updateElementFromData(ElementInfo elementInfo) {
        // Matches by the same ElementInfo instance or by equal element name. On the first match it
        // copies the incoming name and info into that annotation. findElementsAt uses a true
        // result to clear the cache.
        for (Annotation ann : cachedProducts) {
            if (ann.getElementInfo() == elementInfo
                    || (ann.getElementName() != null &&
                    ann.getElementName().equals(elementInfo.getElementName()))) {
                ann.setElementName(elementInfo.getElementName());
                ann.setElementInfo(elementInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Set new SvgElement From changed Annotation
     *
     * @param ann the changed Annotation
     */
    public void applyAnnotation(Annotation ann) {
        if (listener == null || ann == null)
            return;

        // Each path is compared as SVG text with the annotation's original element. A path counts
        // as changed only when there is an original and the text differs. Dirty flags are reset on
        // every path either way.
        if (ann.getType() != ToolType.GroupType) {
            ArrayList<SvgElement> updatedElements = new ArrayList<>();
            ArrayList<SvgElement> elements = ann.getPaths();
            if (elements == null || elements.size() <= 0)
                return;

            for (SvgElement element : elements) {
                element.dirty = false;
                element.addDirty = false;
                element.modified = false;
                if (ann.getOriginalElement() != null) {
                    String Inner = ann.getOriginalElement().toSvg();
                    String Outter = element.toSvg();
                    ann.getOriginalElement().dirty = false;
                    //Check if the element is changed
                    if (Inner.compareTo(Outter) != 0) {
                        updatedElements.add(element);
                    }
                }
            }

            // The original element is recorded for undo before the update, and only the first
            // changed path is sent.
            if (updatedElements.size() > 0) {
                invalidate();
                UndoManager.getInstance().recordAt(
                        ann.getOriginalElement(),
                        SvgNode.UndoType.kUndoTypeUpdate);
                updateElement(updatedElements.get(0));
            }
        } else //handle children within group
        {
            // Groups send each changed child separately and record their undo entries together.
            GroupShape grp_ann = (GroupShape) ann;
            ArrayList<Annotation> children = grp_ann.getChildren();
            processUpdatedElements(children);
        }

        // Runs for both branches, but an annotation without paths returns earlier and skips it.
        if (listener != null && ann != null)
            listener.invalidatePageRect(ann.getBounds());
    }

    /**
     * Sends the SVG of an Annotation object to the listener as a new page element.
     *
     * @param annotation Annotation object
     * @return the name of the new element, or null
     */
    private String exportElementSvg(Annotation annotation) {
        String elemId = null;
        // Returns null when there is no annotation, listener or SVG string.
        if (annotation == null || listener == null) return elemId;

        String svgData = annotation.toSvgElement();
        if (svgData != null) {
            Logger.logDebug(TAG, "addElementWithAnnotationAsync, before post svg element out to sdk");
            ArrayList<String> imagePaths = new ArrayList<>();
            ArrayList<String> audioPaths = new ArrayList<>();
            // File lists are sent only for a complete annotation whose files were all collected;
            // otherwise both lists become null.
            if (!annotation.isComplete() || !annotation.collectFiles(imagePaths, audioPaths)) {
                imagePaths = null;
                audioPaths = null;
            }

            // Arrow tools pick their page element type here; every other tool uses the type
            // reported by the annotation.
            if (annotation.getType() == ToolType.DBArrowLine) {
                elemId = listener.addElementToSdk(
                        svgData,
                        BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_DOUBLE_ARROW,
                        imagePaths,
                        audioPaths);
            } else if (annotation.getType() == ToolType.ArrowLine) {
                elemId = listener.addElementToSdk(
                        svgData,
                        BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_ARROW,
                        imagePaths,
                        audioPaths);
            } else {
                elemId = listener.addElementToSdk(
                        svgData,
                        annotation.getPageElementType(),
                        imagePaths,
                        audioPaths);
            }
            Logger.logDebug(TAG, "addElementWithAnnotationAsync, post svg element out to sdk");
        }
        return elemId;
    }

    public void removeElementsFromSdk(ArrayList<SvgElement> elements) {
        if (listener == null) {
            return;
        }
        ArrayList<ElementInfo> elementNames = new ArrayList<>();
        // Elements without ElementInfo are skipped, and the listener is called only if at least
        // one remains.
        for (SvgElement element : elements) {
            if (element.getAnnotation() != null) {
                elementNames.add(element.getAnnotation());
            }
        }

        if (elementNames != null && elementNames.size() > 0) {
            listener.removeElementsFromSdk(elementNames);
        }
    }

    /**
     * Sends a changed SvgElement to the listener
     *
     * @param element the changed SvgElement
     */
    private void updateElement(SvgElement element) {
        if (listener == null) return;

        String svgData = element.toSvg();
        ArrayList<String> imagePaths = null;
        ArrayList<String> audioPaths = null;

        // File lists are built only when the element has files and they changed; otherwise null
        // lists are sent with the SVG.
        if (element.hasFiles() && element.filesChanged) {
            imagePaths = new ArrayList<>();
            audioPaths = new ArrayList<>();
            element.collectSources(imagePaths, audioPaths);
        }

        // A null or empty SVG string sends nothing.
        if (svgData != null && svgData.length() > 0) {
            listener.updateElementInSdk(
                    element.getAnnotation(),
                    svgData,
                    imagePaths,
                    audioPaths);
        }
    }

    /**
     * Sends a new element to the listener and records it for undo.
     *
     * @param annotation Annotation object
     */
    public void saveElementToSdk(Annotation annotation) {
        if (listener != null) {
            String elemId = exportElementSvg(annotation);
            // The name is stored and registered for undo only when the listener returns a non-null
            // name.
            if (elemId != null) {
                annotation.setElementName(elemId);
                UndoManager.getInstance().addId(elemId);
            }
        }
    }

    /**
     * clear selected Annotation and mark elements from this Annotation as unselected state;
     */
    public boolean deselectElement() {
        // Returns true only if an annotation was current.
        boolean deselected = false;
        Annotation current = AnnotationManager.getInstance().getCurrent();
        if (current != null) {
            RectF bounds = current.getBounds();
            // Paths are unmarked only when the annotation's element carries ElementInfo.
            if (current.getPaths() != null
                    && current.element.getAnnotation() != null) {
                for (SvgElement elt : current.getPaths()) {
                    elt.setSelected(false);
                }
            }
            Rect invalidBounds = toScreenRect(bounds);
            AnnotationManager.getInstance().setCurrent((Annotation) null);
            // Passing null and false finishes any open action mode with its tag set, so
            // ActionModeCallback does not apply Done.
            onSelectionChanged(null, false);
            invalidate(invalidBounds);
            deselected = true;
        }

        return deselected;
    }

    /**
     * For each child, a path whose SVG differs from the child's original is sent as an update at
     * once and the original is queued; an unchanged path is just unselected. The queued originals
     * go to UndoManager as one batch.
     */
    private void processUpdatedElements(ArrayList<Annotation> annotations) {
        ArrayList<SvgElement> needUndoElements = new ArrayList<SvgElement>();
        for (Annotation annotation : annotations) {
            ArrayList<SvgElement> elements = annotation.getPaths();
            if (elements == null || elements.size() <= 0)
                return;

            for (SvgElement element : elements) {
                element.dirty = false;
                element.addDirty = false;
                element.modified = false;
                if (annotation.getOriginalElement() != null) {
                    String Inner = annotation.getOriginalElement().toSvg();
                    String Outter = element.toSvg();
                    annotation.getOriginalElement().dirty = false;
                    if (Inner.compareTo(Outter) != 0) {
                        needUndoElements.add(annotation.getOriginalElement());
                        updateElement(element);
                    } else {
                        element.setSelected(false);
                    }
                }
            }
        }

        if (needUndoElements.size() >= 1) {
            UndoManager.getInstance().recordAll(needUndoElements,
                    SvgNode.UndoType.kUndoTypeUpdate);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.logDebug(TAG, "onDraw redraw");
        try {
            Annotation current = AnnotationManager.getInstance().getCurrent();
            // Nothing is drawn unless there is a current annotation or a cached one.
            if (current != null || cachedProducts.size() != 0) {
                canvas.save();
                Matrix matrix = getDisplayMatrix();
                // Without a display matrix, the canvas is fitted to the page instead.
                if (matrix == null) {
                    fitCanvasToPage(canvas);
                } else {
                    canvas.concat(matrix);
                }

                // Clips to the page area, then reads the clip back into clipRect so that a cached
                // annotation can be skipped when its rounded bounds miss it.
                clipRect.set(0, 0, (int) pageSize.width, (int) pageSize.height);
                canvas.clipRect(clipRect, Region.Op.INTERSECT);

                contentRect.set(0.0F, 0.0F, pageSize.width, pageSize.height);
                canvas.clipRect(contentRect);
                canvas.getClipBounds(clipRect);

                if (cachedProducts != null && cachedProducts.size() > 0) {
                    for (Annotation annotation : cachedProducts) {
                        dirtyRectF.set(annotation.getBounds());
                        dirtyRectF.round(dirtyRect);
                        // intersect overwrites dirtyRect; it is refilled from the next
                        // annotation's bounds on each pass.
                        if (dirtyRect.intersect(clipRect))
                            annotation.draw(canvas);
                    }
                }

                // The current annotation is drawn last, so it appears above the cached ones.
                if (current != null) {
                    current.draw(canvas);
                }
                canvas.restore();
            }
        } catch (Exception e) {
            // Any exception while drawing is logged, and the frame ends without rethrowing.
            Logger.logError(TAG, "onDraw e.message=" + e.getMessage());
        }
    }

    @Override
    public void onEvent(final Annotation annotation, final RectF bounds, final boolean dirty) {
        final long start = System.currentTimeMillis();

        final Rect invalidRect = new Rect();
        // mapRect writes the screen rectangle back into bounds, so the caller's RectF is changed.
        // The result is rounded outward, so 10.2 to 20.7 becomes 10 to 21 and partly covered
        // pixels are redrawn.
        if (bounds != null) {
            Matrix trans = getDisplayMatrix();
            if (trans != null) {
                trans.mapRect(bounds);
            }
            invalidRect.set((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right),
                    (int) Math.ceil(bounds.bottom));
        }
        // A dirty current annotation redraws the whole view; otherwise only the mapped rectangle
        // is redrawn. With null bounds the rectangle stays empty.
        if (annotation == AnnotationManager.getInstance().getCurrent()) {
            if (!dirty) {
                invalidate(invalidRect);
            } else {
                invalidate();
            }
        } else {
            invalidate(invalidRect);
        }

        Logger.logDebug(TAG, "requestRedraw cost=" + (System.currentTimeMillis() - start));
    }

    @Override
    public void onSelectionChanged(final Annotation selection, Boolean selected) {
        if (selected && selection != null) {
            // The menu opens only if none is showing, and the cast requires the view's context to
            // be an Activity.
            if (actionMode == null) {
                Rect bounds = toScreenRect(selection.getBounds());
                menuItems = selection.getMenuItems();
                ((Activity) getContext()).startActionMode(new ActionModeCallback(this));
            }
        } else {
            if (actionMode != null) {
                // The tag marks this close as deliberate, so ActionModeCallback does not apply
                // Done.
                actionMode.setTag(true);
                actionMode.finish();
            }
        }
    }

    @Override
    public ArrayList<SvgElement> findElementsAt(final Point point) {
        // Elements are picked within 4 units of the point, and only those the manager supports are
        // kept.
        float pick_distance = 4.0f;
        ArrayList<SvgElement> ret = findElementsNear(point, pick_distance);
        ArrayList<SvgElement> elements = new ArrayList<SvgElement>();
        final AnnotationManager am = AnnotationManager.getInstance();
        for (SvgElement elem : ret) {
            if (am.isSupported(elem)) {
                elements.add(elem);
            }
        }
        RectF group_bounds = null;
        boolean pickedGroup = false;
        for (SvgElement elem : elements) {
            // Each newly picked element is selected. If it matches a cached annotation, the cache
            // is emptied and the whole view is redrawn, so onDraw no longer paints that cached
            // copy.
            if (!elem.isSelected()) {
                elem.setSelected(true);
                if (updateElementFromData(elem.getAnnotation())) {
                    cachedProducts.clear();
                    pickedGroup = true;
                }
                if (group_bounds == null) {
                    group_bounds = new RectF(elem.getBounds());
                } else {
                    group_bounds.union(elem.getBounds());
                }
            }
        }

        // Checks canvasListener but calls listener; both are set together in
        // setOnCanvasEventListener.
        if (group_bounds != null && !group_bounds.isEmpty() && this.canvasListener != null) {
            Rect clip = new Rect();
            group_bounds.round(clip);
            listener.invalidateRect(clip);
            if (pickedGroup) {
                this.invalidate();
            }
        }
        return elements;
    }

    @Override
    public ArrayList<SvgElement> findElementsIn(final RectF bounds) {
        ArrayList<SvgElement> ret = new ArrayList<SvgElement>();
        final AnnotationManager annoMgr = AnnotationManager.getInstance();

        // Works only while the current annotation is a GroupShape, searching the elements that
        // intersect the group's bounds.
        if (annoMgr.getCurrent() == null
                || !(annoMgr.getCurrent() instanceof GroupShape)) {
            return ret;
        }

        final GroupShape group = (GroupShape) annoMgr.getCurrent();
        List<SvgElement> elements = annoMgr.findIntersecting(listener.getSvgElements(),
                group.getBounds());
        ArrayList<SvgElement> supported = new ArrayList<SvgElement>();
        RectF groupRect = new RectF();
        for (int index = 0; index < elements.size(); index++) {
            SvgElement element = elements.get(index);
            // Locked and non-annotatable elements are left out, and duplicates are added once.
            // groupRect starts empty, so RectF.union adopts the first element's bounds and then
            // grows to cover the rest.
            if (!element.isLocked() && annoMgr.isAnnotatable(element)) {
                if (!supported.contains(element)) {
                    supported.add(element);
                    groupRect.union(element.getBounds());
                }
            }
        }

        ret = supported;

        if (ret != null && ret.size() > 0) {
            // After convertElements, the manager's current annotation is attached to this view and
            // marked selected.
            annoMgr.convertElements(ret);
            final Annotation selected = annoMgr.getCurrent();
            if (selected != null) {
                selected.setView(AnnotationView.this);
                selected.selected = true;
            }
        }

        // Any cached annotations are dropped and the whole view is redrawn.
        if (cachedProducts.size() > 0) {
            cachedProducts.clear();
            this.invalidate();
        }

        if (groupRect != null && !groupRect.isEmpty() && listener != null) {
            listener.invalidatePageRect(groupRect);
        }

        return ret;
    }

    protected ArrayList<SvgElement> findElementsNear(final Point point, float distance) {
        ArrayList<SvgElement> ret = new ArrayList<SvgElement>();
        // A non-positive distance returns an empty list.
        if (distance <= 0.0f) {
            return ret;
        }

        List<SvgElement> elements = listener.getSvgElements();
        if (elements == null || elements.size() <= 0) {
            return ret;
        }
        // The four corners of a square around the point are tested: point (100, 50) with distance
        // 4 gives (96, 46), (96, 54), (104, 54) and (104, 46). An element hit by any corner is
        // added once.
        PointF pa = new PointF(point.x - distance, point.y - distance);
        PointF pb = new PointF(point.x - distance, point.y + distance);
        PointF pc = new PointF(point.x + distance, point.y + distance);
        PointF pd = new PointF(point.x + distance, point.y - distance);

        // The list is walked from its end, so results come in reverse list order; selected
        // elements are skipped.
        for (int index = elements.size() - 1; index >= 0; index--) {
            SvgElement element = elements.get(index);
            if (!element.isSelected()) {
                if (element.containsPoint(pa)) {
                    ret.add(element);
                } else if (element.containsPoint(pb)) {
                    ret.add(element);
                } else if (element.containsPoint(pc)) {
                    ret.add(element);
                } else if (element.containsPoint(pd)) {
                    ret.add(element);
                }
            }
        }

        // Reached only when the list is non-empty, and switches the manager to temporary mode even
        // when nothing was hit.
        AnnotationManager.getInstance().setTemporary(true);

        return ret;
    }
}
