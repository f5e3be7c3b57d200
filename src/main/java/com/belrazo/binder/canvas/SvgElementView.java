/*
 * Shows a page's SVG elements as one drawing layer, kept in an SvgDocument that is built once by
 * loadElements and then kept in step by the onElementCreated, onElementUpdated and
 * onElementDeleted callbacks. Each callback parses the ElementInfo's key with SvgParser, changes
 * the document, and repaints only the changed area mapped to screen coordinates. onDraw applies
 * the display matrix, clips to the page and draws every element that is not erased and that the
 * annotation view does not claim. handleTouch hit-tests taps against element groups in page
 * coordinates and passes text-tag and audio-tag taps to the ElementTapListener.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.belrazo.binder.annotation.Annotation;
import com.belrazo.binder.annotation.AnnotationManager;
import com.belrazo.binder.annotation.UndoManager;
import com.belrazo.binder.board.BinderTypes.PageElementType;
import com.belrazo.binder.board.ElementInfo;
import com.belrazo.binder.element.SvgDocument;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgElement.SvgEvent;
import com.belrazo.binder.element.SvgGroup;
import com.belrazo.binder.element.SvgNode;
import com.vector.svg.parser.SvgParser;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SvgElementView extends PageDrawView {

    private static final String TAG = SvgElementView.class.getSimpleName();

    private ElementTapListener eventListener;
    private AnnotationView annotationView;

    /**
     * Stays null until the first element arrives; loadElements only builds it while it is still
     * null, so it fills the page only once.
     */
    private SvgDocument svgDocument = null;

    /**
     * Reused on every draw so onDraw allocates no new rectangle; it always spans the page from
     * (0,0) to its width and height.
     */
    private Rect pageRect = new Rect();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public SvgElementView(Context context) {
        super(context);
    }

    public void setEventCallback(ElementTapListener eventCallback) {
        this.eventListener = eventCallback;
    }

    /**
     * Puts an element on this layer, once, and repaints.
     */
    public void addSvgElement(SvgElement element) {
        // Creates the document lazily, so this method may be called before loadElements, which
        // will then return without doing anything.
        if (svgDocument == null) {
            svgDocument = new SvgDocument();
        }
        // The contains check relies on the list's equals, so adding the same element twice keeps
        // one copy; a null element only triggers the repaint.
        if (element != null && !svgDocument.getElements().contains(element)) {
            svgDocument.addElement(element);
        }
        invalidate();
    }

    public void setActiveDrawView(AnnotationView activeDrawView) {
        this.annotationView = activeDrawView;
    }

    public List<SvgElement> getAllSvgElements() {
        // Without a document a fresh empty list is returned, so callers such as handleTapEvent can
        // always iterate the result.
        if (svgDocument == null) {
            return new ArrayList<>();
        }

        return svgDocument.getElements();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both early returns happen before canvas.save, so the finally block's restore is only
        // reached once save has run.
        if (pageSize == null) {
            return;
        }

        if (canvasListener == null) {
            return;
        }

        boolean bEditable = canvasListener.isDrawEnabled();
        // Every frame copies the listener's draw-enabled flag into the shared AnnotationManager,
        // so that setting follows whatever the listener reports at draw time.
        AnnotationManager.getInstance().setEnabled(bEditable);

        final long startTime = System.currentTimeMillis();
        try {
            canvas.save();
            // Concats current matrix with canvas's
            Matrix m = getDisplayMatrix();

            // With no display matrix the page is scaled to fit the canvas from its own width and
            // height; otherwise the matrix is concatenated onto the canvas's current transform.
            if ( m == null ) {
                fitCanvas(canvas, pageSize.width, pageSize.height);
            } else {
                canvas.concat(m);
            }
            pageRect.set(0, 0, (int)pageSize.width, (int)pageSize.height);
            // A white page background is painted only when the listener reports the page as not
            // editable.
            if (!canvasListener.isEditable()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(pageRect, paint);
            }

            // Clipping after the background keeps elements that extend past the page edges from
            // drawing outside it.
            canvas.clipRect(pageRect);

            if (this.svgDocument != null) {
                final List<SvgElement> elementList = svgDocument.getElements();
                for (SvgElement element : elementList) {
                    // Erased elements stay in the list after a delete, so they have to be skipped
                    // here on every draw.
                    if (element.erased) {
                        continue;
                    }

                    if (!isVisibleElement(element)) {
                        continue;
                    }

                    element.draw(canvas);
                }
            }

        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "ERROR", e);
        } finally {
        	// Restore pairs with the save at the top of the try, so an exception thrown by any
        	// element's draw still leaves the canvas matrix and clip unchanged.
        	canvas.restore();
            final long endTime = System.currentTimeMillis();
            // Elapsed milliseconds become seconds; a 250 ms draw logs 0.250000.
            final float useSecond = (endTime - startTime) / 1000.0f;
            Logger.logDebug(TAG, String.format("onDrawElements end, cost %f secods", useSecond));
        }
    }

    /**
     * An element is drawn only when there is no annotation view, or when updateElementFromData
     * returns false for the element's annotation; a true result leaves the element to the
     * annotation view.
     */
    private boolean isVisibleElement(SvgElement svgElement){
        //if the annotationView not null , just check whether the element display in the view.
        return (annotationView == null || !annotationView.updateElementFromData(svgElement.getAnnotation()));
    }

    /**
     * Same test as isVisibleElement, but applied directly to an ElementInfo; a true result means
     * this layer must repaint the change itself.
     */
    private boolean isNotHandledByAnnotation(ElementInfo elementInfo){
        //if the annotationView not null , just check whether the element display in the view.
        return (annotationView == null || !annotationView.updateElementFromData(elementInfo));
    }

    public void loadElements(List<ElementInfo> elements) {
        // Runs at most once, and it reads pageSize, so that must be set before this is called.
        if (svgDocument != null) {
            return;
        }

        svgDocument = new SvgDocument();
        svgDocument.setHeight(pageSize.height);
        svgDocument.setWidth(pageSize.width);
        try {
            RectF unionRect = null;
            for (ElementInfo elementInfo : elements) {
                SvgDocument doc;
                try {
                    // An ElementInfo whose key fails to parse is skipped silently, and the rest of
                    // the list still loads.
                    doc = SvgParser.parse(elementInfo.getElementKey());
                } catch (Exception e) {
                    continue;
                }
                for (SvgElement element : doc.getElements()) {
                    try {
                        // Each parsed element is bound to its ElementInfo before it is added; one
                        // element that fails is logged and the rest carry on.
                        element.visit(elementInfo);
                        svgDocument.addElement(element);
                        if (unionRect == null) {
                            unionRect = new RectF(element.getBounds());
                        } else {
                            unionRect.union(element.getBounds());
                        }
                    } catch (Exception e) {
                        Logger.logErrorWithThrowable(TAG, "error =", e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "pageUpdated() - ", e);
        }
    }

    public void onElementCreated(ElementInfo elementInfo) {
        // Evaluated before the null check below, while elementInfo is still unchecked; a true
        // result means this layer must repaint the new area.
        boolean needRelayoutElements = isNotHandledByAnnotation(elementInfo);
        boolean needRecordSvgElement = false;


        Logger.logDebug(TAG, "elementCreated");
        if((elementInfo == null) || TextUtils.isEmpty(elementInfo.getElementKey())){
            return;
        }
        String elementName = elementInfo.getElementName();

        //判断是否为Undo
        if (elementName != null && UndoManager.getInstance().containsId(elementName)) {
            // An id held by UndoManager means this creation replays an undo; the id is consumed so
            // it matches only once, and the new element is recorded as added further down.
            needRecordSvgElement = true;
            UndoManager.getInstance().removeId(elementName);
            // The cached products are updated only when an annotationView is set.
            if (this.annotationView != null)
            for (Annotation ant : this.annotationView.getCachedProducts()) {

                // Cached annotations with the same element name are moved to the new ElementInfo,
                // so they refer to the re-created element and not to the old one.
                if (ant.getElementName() != null) {
                    if (ant.getElementName().equals(elementName)) {
                        ant.setElementInfo(elementInfo);
                    }
                }
            }
        }


        try {
            final SvgDocument doc = SvgParser.parse(elementInfo.getElementKey());
            // Created here as well, so a creation that arrives before loadElements still has a
            // document to add to.
            if (null == svgDocument) {
                svgDocument = new SvgDocument();
                svgDocument.setHeight(pageSize.height);
                svgDocument.setWidth(pageSize.width);
            }

            RectF rf = null;
            // The dirty area is the union of all new elements' bounds; bounds (0,0,10,10) and
            // (5,5,20,30) give (0,0,20,30).
            for (SvgElement ele : doc.getElements()) {
                ele.visit(elementInfo);
                svgDocument.addElement(ele);
                if (rf == null)
                    rf = new RectF(ele.getBounds());
                else
                    rf.union(ele.getBounds());
            }

            if (rf != null) {
                Rect invalidateRect = toScreenRect(rf);
                if(needRelayoutElements) {
                    invalidate(invalidateRect);
                }
            }

            if(needRecordSvgElement) {
                SvgElement ele = null;
                // The element recorded is the document's last one, which is the last element just
                // appended when the parsed document was not empty.
                if (svgDocument.getElements().size() > 0) {
                    ele = svgDocument.getElements().get(svgDocument.getElements().size() - 1);
                }

                if(ele != null) {
                    UndoManager.getInstance().recordAt(ele, SvgNode.UndoType.kUndoTypeAdded);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logDebug(TAG, "elementCreated end");
    }

    public void onElementUpdated(ElementInfo elementInfo) {
        // True when the annotation view returns true for this ElementInfo; its cached products are
        // then cleared and it redraws.
        boolean isLocalUpdate = !isNotHandledByAnnotation(elementInfo);
        if(isLocalUpdate){
            annotationView.getCachedProducts().clear();
            annotationView.invalidate();
        }

        // When the element being edited in the current annotation has the same name as the update,
        // the update is ignored so it does not overwrite that element.
        if(AnnotationManager.getInstance().getCurrent() != null){
            List<SvgElement> subList = AnnotationManager.getInstance().getCurrent().getPaths();
            if (subList != null && subList.size()>0) {
                for(SvgElement svgElement:subList){
                    if(svgElement.getAnnotation() != null && svgElement.getAnnotation().getElementName() != null && elementInfo.getElementName() != null){
                        String elementName = svgElement.getAnnotation().getElementName();
                        String pageElementName = elementInfo.getElementName();

                        if(elementName.equals(pageElementName)){
                            return;
                        }
                    }
                }
            }
        }

        if((elementInfo != null) && !TextUtils.isEmpty(elementInfo.getElementKey())){
            try {
                final SvgDocument doc = SvgParser.parse(elementInfo.getElementKey());
                if (null == svgDocument) {
                    svgDocument = new SvgDocument();
                    svgDocument.setHeight(pageSize.height);
                    svgDocument.setWidth(pageSize.width);
                }

                // An update for an element this layer does not hold finds nothing, and it only
                // parses the key without changing or repainting anything.
                SvgElement ele = findSvgElement(elementInfo);

                if (ele != null) {
                    // Starting from the old bounds lets the repaint cover both where the element
                    // was and where it is now.
                    RectF rf = ele.getBounds();

                    // Each parsed element is copied into the same existing element in turn, so the
                    // last one decides its final state.
                    for (SvgElement element : doc.getElements()) {
                        ele.copyFrom(element);
                        ele.visit(elementInfo);

                        if (rf == null){
                            rf = new RectF(element.getBounds());
                        } else {
                            rf.union(element.getBounds());
                        }
                    }

                    if(rf != null){
                        Rect invalidateRect = toScreenRect(rf);

                        if(isLocalUpdate){
                            annotationView.invalidate(invalidateRect);
                        }

                        // This layer always repaints the dirty area, and the annotation view also
                        // repaints it when it claims the element.
                        invalidate(invalidateRect);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onElementDeleted(ElementInfo elementInfo) {
        try {
            boolean isLocalUpdate = !isNotHandledByAnnotation(elementInfo);

            if(isLocalUpdate){
                annotationView.getCachedProducts().clear();
                annotationView.invalidate();
            }

            SvgElement svgElement = findSvgElement(elementInfo);
            if(svgElement != null){
                // Deletion is soft: the element stays in the list, marked hidden and erased, which
                // onDraw and handleTapEvent both skip; a second delete finds it already erased and
                // does nothing.
                if(!svgElement.erased) {
                    svgElement.setHidden(true);
                    svgElement.erased = true;

                    RectF bounds = svgElement.getBounds();
                    if(bounds != null) {
                        Rect invalidateRect = toScreenRect(bounds);
                        invalidate(invalidateRect);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "onElementDeleted()", e);
        }
    }

    /**
     * Only repaints the element's area and resets the annotation cache when needed; the element
     * itself is left as it is, so any hidden or erased state must be set by the caller.
     */
    public void onSvgElementDeleted(SvgElement svgElement) {
        if(svgElement != null) {
            try {
                boolean isLocalUpdate = !isNotHandledByAnnotation(svgElement.getAnnotation());

                if (isLocalUpdate) {
                    annotationView.getCachedProducts().clear();
                    annotationView.invalidate();
                }

                RectF bounds = svgElement.getBounds();
                if (bounds != null) {
                    Rect invalidateRect = toScreenRect(bounds);
                    invalidate(invalidateRect);
                }
            } catch (Exception e) {
                Logger.logErrorWithThrowable(TAG, "onElementDeleted()", e);
            }
        }
    }

    /**
     * Returns the first element whose annotation is this exact ElementInfo instance, or null; a
     * null ElementInfo or no match gives null.
     */
    private SvgElement findSvgElement(ElementInfo elementInfo){
        SvgElement svgElement = null;

        if (elementInfo != null) {
            Iterator<SvgElement> elementIterator = svgDocument.getElements().iterator();

            while (elementIterator.hasNext()) {
                svgElement = elementIterator.next();

                // The test is reference identity, so an equal but distinct ElementInfo object does
                // not match.
                if (svgElement.getAnnotation() == elementInfo) {
                    break;
                }
                svgElement = null;
            }
        }

        return svgElement;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.logDebug(TAG, "onLayout, right=" + right + " bottom=" + bottom);
    }

    private boolean handleTapEvent(MotionEvent e) {
        // Taps are ignored without an annotation view or while a drawing shape is selected.
        if (annotationView == null || DrawingSettings.getInstance().hasShape()) {
            return false;
        }
        float[] pageBasedPoints = {e.getX(), e.getY()};

        //calculate the hit rect in page coordinate system
        RectF pageRectF = new RectF(e.getX(), e.getY(), e.getX()+10, e.getY()+10);
        // A 10-pixel square from the touch point is mapped into page coordinates, and its top-left
        // corner becomes the page point that is tested.
        toPageRect(pageRectF);
        PointF pageCoord = new PointF(pageRectF.left, pageRectF.top);

        SvgEvent svgEvent = new SvgEvent();
        svgEvent.view = this;
        svgEvent.type = SvgEvent.EventType.SVG_EVENT_TYPE_TAP;
        svgEvent.point = pageCoord;

        List<SvgElement> elementList = getAllSvgElements();

        for(SvgElement element : elementList){
            //find a group which contain the hitPoint
            if (!(element instanceof SvgGroup) || element.isHidden() || element.erased) {
                // Only visible, non-erased groups can receive taps; single elements are never
                // tested.
                continue;
            }
            SvgGroup group = (SvgGroup)element;
            // Bounds are recomputed for each tap; an empty bound can never contain the point.
            RectF elementBound = element.computeBounds();
            if (elementBound.isEmpty() || !elementBound.contains(pageCoord.x, pageCoord.y)) {
                continue;
            }

            svgEvent.targetId = element.getId();
            // A group without an id, or one whose handleClick returns false, lets the search go on
            // to later groups.
            if(svgEvent.targetId == null || !element.handleClick(svgEvent)){
                continue;
            }
            PageElementType pageElementType = PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED;
            if(element.getAnnotation() != null) {
                // With an undefined type, a group that contains an audio element counts as an audio tag.
                pageElementType = element.getAnnotation().getElementType() != PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED ? element.getAnnotation().getElementType() : (group.containsAudio() ? PageElementType.PAGE_ELEMENT_TYPE_AUDIO_TAG : PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED );
                // Only text and audio tags reach the listener; other types, or a missing listener,
                // still end the search.
                switch (pageElementType) {
                    case PAGE_ELEMENT_TYPE_TEXT_TAG:
                        if(eventListener!=null){
                            eventListener.onTextTagTap(svgEvent);
                        }
                        break;
                    case PAGE_ELEMENT_TYPE_AUDIO_TAG:
                        if (eventListener!=null) {
                            eventListener.onAudioTagTap(svgEvent);
                        }
                        break;
                }
            }
            // The first group that accepts the click consumes the tap, whatever its type, so later
            // overlapping groups are never tested.
            return true;
        }
        return false;
    }

    /**
     * Taps are the only touch handling; true means a group consumed the event.
     */
    public boolean handleTouch(MotionEvent event) {
        return handleTapEvent(event);
    }

    /**
     * Implemented by the view's owner to react to taps on text tags and audio tags.
     */
    public interface ElementTapListener {
        void onTextTagTap(SvgEvent event);
        void onAudioTagTap(SvgEvent event);
    }


}
