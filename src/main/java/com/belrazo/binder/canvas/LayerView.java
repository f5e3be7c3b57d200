/*
 * Stacks three full-size children in one FrameLayout, added in this order: an ImageView for the
 * page background, an SvgElementView for SVG elements and an AnnotationView for drawing, so later
 * children draw over earlier ones. Scale, page size and the event listener are kept here and
 * pushed to both layers. Most public methods forward to one layer and return an empty Rect, an
 * empty list or false when that layer is null. webView is never assigned in this class, so
 * getWebView returns null unless a subclass sets it.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.annotation.Annotation;
import com.belrazo.binder.board.ElementInfo;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.Size;
import com.belrazo.binder.widget.PageWebView;
import com.belrazo.binder.element.SvgElement;

import java.util.ArrayList;
import java.util.List;

public class LayerView extends FrameLayout {

    private static final String TAG = LayerView.class.getSimpleName();
    private EventListener eventListener;
    protected float scale;
    protected Size pageSize;
    protected ImageView imageView;
    protected PageWebView webView;
    protected AnnotationView drawLayer;
    protected SvgElementView svgLayer;

    public static interface EventListener extends AnnotationView.CanvasListener {

    }

    /**
     * The listener is stored for initLayers, which hands eventListener to both layers. When
     * initLayers runs from the constructor that field is still null, so the layers get their
     * listener from this method.
     */
    public void setOnEventListener(EventListener callback) {
        eventListener = callback;
        if (svgLayer != null) {
            svgLayer.setOnCanvasEventListener(callback);
        }
        if (drawLayer != null) {
            drawLayer.setOnCanvasEventListener(callback);
        }
    }

    public LayerView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Runs from the constructor. The ImageView is added before initLayers adds its layers, so it
     * lies beneath them.
     */
    protected void initViews(Context context) {
        Logger.logDebug(TAG, "init");
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        imageView = new ImageView(context);

        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);


        initLayers(context);
    }

    /**
     * svgLayer is given drawLayer as its active draw view, and drawLayer is added after svgLayer
     * so it draws above it.
     */
    protected void initLayers(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        drawLayer = new AnnotationView(context);
        svgLayer = new SvgElementView(context);
        svgLayer.setActiveDrawView(drawLayer);

        svgLayer.setOnCanvasEventListener(eventListener);
        drawLayer.setOnCanvasEventListener(eventListener);

        drawLayer.setLayoutParams(params);
        svgLayer.setLayoutParams(params);

        addView(svgLayer);
        addView(drawLayer);

    }

    public void addItem(ElementInfo itemInfo) {
        svgLayer.onElementCreated(itemInfo);
    }

    public void removeItem(ElementInfo itemInfo) {
        svgLayer.onElementDeleted(itemInfo);
    }

    public void updateItem(ElementInfo itemInfo) {
        svgLayer.onElementUpdated(itemInfo);
    }

    /**
     * The value is stored and passed to both layers so their drawing stays in step.
     */
    public void setScale(float newScale) {
        scale = newScale;
        if (drawLayer != null) {
            drawLayer.setScale(scale);
        }
        if (svgLayer != null) {
            svgLayer.setScale(scale);
        }
    }

    public void setPageSize(Size pageSize1) {
        this.pageSize = pageSize1;
        if (drawLayer != null) {
            drawLayer.setPageSize(pageSize1);
        }
        if (svgLayer != null) {
            svgLayer.setPageSize(pageSize1);
        }
    }

    /**
     * Set svg elements when the item count changed
     *
     * @param items new SVG elements
     */
    public void setItems(List<ElementInfo> items) {
        if (svgLayer != null) {
            List<SvgElement> elements = svgLayer.getAllSvgElements();
            int oldCount = (elements != null) ? elements.size() : 0;
            int newItemCount = (items != null) ? items.size() : 0;

            // Only the counts are compared, and a null list counts as 0. For example, 3 old
            // elements and 3 new items keep the old elements, while 3 and 4 reload all of them.
            if (newItemCount != oldCount) {
                svgLayer.loadElements(items);
            }
        }
    }

    /**
     * Only the SVG layer is made visible and redrawn; drawLayer and the background image are not
     * touched.
     */
    public void show() {
        if (svgLayer != null) {
            svgLayer.setVisibility(VISIBLE);
            svgLayer.invalidate();
        }

    }

    public WebView getWebView() {
        return webView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Annotation.DrawCallback getDrawCallback() {
        return drawLayer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.logDebug(TAG, "MXImageLayerView onSizeChanged w=" + w + " h=" + h + "  this=" + this);
    }

    public boolean dispatchSvgTouch(MotionEvent ev) {
        // Returns false when there is no SVG layer, so the caller can pass the event on.
        return svgLayer != null && svgLayer.handleTouch(ev);
    }

    public void setSvgEventCallback(SvgElementView.ElementTapListener callback) {
        if(svgLayer!=null) svgLayer.setEventCallback(callback);
    }

    public List<SvgElement> getAllSvgElements(){
        // When svgLayer is null a new empty list is returned instead of null.
        return svgLayer!=null ? svgLayer.getAllSvgElements() : new ArrayList<SvgElement>();
    }

    public void invalidateAll() {
        if(drawLayer!=null) drawLayer.invalidate();
        if(svgLayer!=null) svgLayer.invalidate();
    }

    public Rect toPageRect(RectF docRect) {
        // Maps a document rect to page coordinates through drawLayer. With no draw layer an empty
        // Rect comes back.
        return drawLayer!=null ? drawLayer.toPageRect(docRect) :new Rect();
    }

    public void removeElementsFromSdk(ArrayList<SvgElement> svgElements) {
        if(drawLayer!=null) drawLayer.removeElementsFromSdk(svgElements);
    }

    public ArrayList<SvgElement> findElementsAt(Point point, float radius) {
        return drawLayer!=null ? drawLayer.findElementsNear(point, radius) : new ArrayList<SvgElement>();
    }

    public Rect toScreenRect(RectF bounds) {
        return drawLayer!=null ? drawLayer.toScreenRect(bounds) :new Rect();
    }

    /**
     * Reset only deselects the current element in drawLayer.
     */
    public void reset() {
        if(drawLayer!=null) drawLayer.deselectElement();
    }

    /**
     * Sends the changes of an annotation made from existing elements.
     */
    public void updateAnnotation(Annotation element) {
        if(drawLayer!=null) drawLayer.applyAnnotation(element);
    }

    public void saveElementToSdk(Annotation element) {
        if(drawLayer!=null) drawLayer.saveElementToSdk(element);
    }

    public void invalidateDraw() {
        if(drawLayer!=null) drawLayer.invalidate();
    }

    public void addSvgElement(SvgElement element) {
        if(svgLayer!=null) svgLayer.addSvgElement(element);
    }

    public boolean dispatchDrawTouch(MotionEvent event) {
        return drawLayer!=null ? drawLayer.handleTouchDown(event) : false;
    }

    public boolean dispatchDrawTouchUp(MotionEvent event) {
        return drawLayer!=null ? drawLayer.handleTouchUp(event) : false;
    }

    public boolean dispatchDrawTouchMove(MotionEvent event) {
        return drawLayer!=null ? drawLayer.handleTouchMove(event) : false;
    }

    public void invalidateRect(Rect rect) {
        if(svgLayer!=null) svgLayer.invalidate(rect);
    }

    /**
     * Returns true only when the draw layer exists and its cached list has entries. Those entries
     * are cleared and then both layers are redrawn. A null or empty list returns false and nothing
     * is redrawn.
     */
    public boolean clearCachedElements() {
        boolean success = false;
        if(drawLayer!=null) {
            ArrayList<Annotation> mProductElements = drawLayer.getCachedProducts();
            if (mProductElements != null && !mProductElements.isEmpty()) {
                mProductElements.clear();
                invalidateDraw();
                if(svgLayer!=null) svgLayer.invalidate();
                success=true;
            }
        }
        return success;
    }

    public void removeCachedProduct(Annotation element) {
        // No redraw is requested after the removal.
        if(drawLayer!=null) drawLayer.getCachedProducts().remove(element);
    }
}
