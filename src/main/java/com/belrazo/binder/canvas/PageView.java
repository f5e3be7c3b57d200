/*
 * Shows one board page as a zoomable stack of child views: an SVG layer for page elements, a
 * download overlay, a loading spinner and a text-annotation window on top. onResume makes the view
 * the undo manager's SVG source and an observer of drawing settings. onPageUpdated then pushes
 * page size, scale and rotation to the layers and loads the page's elements once per resume;
 * onPause reverses this and calls releaseResources. Taps go through onSingleTapEvent, which maps
 * them to page coordinates and, through the shared AnnotationManager, commits, selects, edits or
 * creates annotations. Those are written back to the page model via the
 * addElementToSdk/updateElementInSdk/removeElementsFromSdk callbacks. Measuring scales the parent
 * rect by viewScale, and the display and draw matrices combine fitScale and viewScale with
 * centering offsets.
 */
package com.belrazo.binder.canvas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgGroup;
import com.belrazo.binder.element.SvgImage;
import com.belrazo.binder.element.SvgPath;
import com.belrazo.binder.element.TextAreaElement;
import com.belrazo.binder.element.SvgNode;
import com.vector.svg.parser.SvgParser;
import com.belrazo.binder.R;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.annotation.Annotation;
import com.belrazo.binder.annotation.AnnotationManager;
import com.belrazo.binder.annotation.EraserTool;
import com.belrazo.binder.annotation.GroupAnnotation;
import com.belrazo.binder.annotation.GroupShape;
import com.belrazo.binder.annotation.ImageAnnotation;
import com.belrazo.binder.annotation.TagTemplate;
import com.belrazo.binder.annotation.TextAnnotation;
import com.belrazo.binder.annotation.ToolType;
import com.belrazo.binder.annotation.UndoManager;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BinderTypes.PageElementType;
import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.board.ElementInfo;
import com.belrazo.binder.board.SignatureStore;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.pageview.BubbleTagsFragment;
import com.belrazo.binder.pageview.SignatureFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BitmapFileUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.PageCreator;
import com.belrazo.binder.util.Size;
import com.belrazo.binder.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public abstract class PageView extends ZoomableFrame implements UndoManager.SvgSource,
        LayerView.EventListener, InputBox.EnterListener,
        Observer {
    private static final String TAG = PageView.class.getSimpleName();
    /**
     * Static, so it is shared by every PageView; applyTagTemplate sets it whenever a template has
     * a non-empty path, even if that file does not exist.
     */
    public static String lastFilePath = null;

    /**
     * Registered through setOnPageViewEventListener; onLaserPointerMove passes onLaserMoved the
     * coordinates after toPagePoint has converted them.
     */
    public interface PageViewListener {
        /**
         * Called when laser pointer is moved by user
         * 
         * @param x
         *            - pageX
         * @param y
         *            - pageY
         */
        void onLaserMoved(int x, int y);

        void onPageRefreshed();
    }

    /**
     * Created by createSvgView inside initGestures; many methods use it without a null check, so
     * initGestures must have run before they are called.
     */
    protected LayerView svgView;
    /**
     * Created lazily by setLoadingIndicator(true); initGestures shows it once, so it exists before
     * onMeasure and layoutChildViews dereference it.
     */
    protected ProgressBar loadingIndicator;
    protected DownloadOverlayView downloadOverlay;
    /**
     * Board model shown by this view, set through setPageViewModel; while it is null, measuring
     * falls back to the default and layoutChildViews positions no children.
     */
    protected BoardBase page;
    protected PageViewListener pageViewListener;

    protected TextAnnotationView textWindow;
    /**
     * Pixel size read from a dimension resource in loadDimensions; layoutChildViews uses it to
     * place the spinner.
     */
    protected int loadingIndicatorSize;
    /**
     * Guards svgView.setItems so the page's elements are loaded only once per resume; onPause
     * clears it so the next onPageUpdated loads them again.
     */
    private boolean pageInitialized;
    /**
     * Page dimensions in page units from PageCreator.toPageSize; zero until onPageUpdated runs,
     * and updateFitScale does nothing while either side is zero.
     */
    protected Size pageSize = new Size(0L, 0L);
    /**
     * Page size multiplied by fitScale, i.e. the fitted page size at viewScale 1; the display and
     * draw matrices use it to center the page.
     */
    protected Size imageSize = new Size(0L, 0L);
    /**
     * Scale that fits the whole page into the layer's area at viewScale 1, taken as the smaller of
     * the width and height ratios in updateFitScale.
     */
    protected float fitScale = 1f;
    /**
     * Text area being edited in the text window; set when a tap opens a group's single text area,
     * read and cleared by commitTextWindow.
     */
    protected TextAreaElement editingText = null;
    protected Rect parentRect = new Rect();
    /**
     * Holds the parent rect from before the latest onMeasure, which overwrites parentRect.
     */
    protected Rect previousParentRect = new Rect();

    /**
     * Amount added to viewScale on each double tap in recordDoubleTap.
     */
    protected float zoomStep = 0.5f;
    /**
     * Gates double-tap zoom and is one of the conditions under which onTouchEvent hands touches to
     * the drawing layer.
     */
    protected boolean zoomEnabled = true;
    /**
     * View-space rectangle that the aspect-fitted page occupies, rebuilt by updatePageRect;
     * isPointInPage tests touches against it.
     */
    protected Rect pageRect = new Rect();
    protected Point scrollOffset = new Point();
    /**
     * Page coordinate of the last single tap; new images, signatures and tags are placed relative
     * to it.
     */
    protected Point lastTouchPoint = new Point();
    /**
     * Keeps the view from being added twice as a DrawingSettings observer, since both onResume and
     * onTouchEvent register it.
     */
    protected boolean observerRegistered = false;
    /**
     * Defaults to 1024 by 1024; setMaxPageSize overwrites both sides.
     */
    protected Size maxPageSize = new Size(1024L, 1024L);

    /**
     * viewScale 1 means the page is shown at fit size, because the display matrix multiplies
     * fitScale by viewScale.
     */
    public PageView(Context context) {
        super(context);
        viewScale = 1f;
        setMinScale(1f);
    }

    protected PageView(Context context, boolean inline) {
        super(context, inline);
        viewScale = 1f;
        setMinScale(1f);
    }

    public void setOnPageViewEventListener(PageViewListener listener) {
        pageViewListener = listener;
    }

    public void setMaxPageSize(int w, int h) {
        maxPageSize.width = w;
        maxPageSize.height = h;
    }

    /**
     * Builds the children in stacking order: SVG layer, download overlay, spinner, then text
     * window on top, since later children draw above earlier ones. loadDimensions runs first so
     * the spinner size is known before any layout. The text window is set as the layer's SVG event
     * callback so layer events reach it, and this view listens to both the layer and the window.
     */
    @Override
    protected void initGestures(Context context) {
        Logger.logDebug(TAG, "initChildViews");
        loadDimensions(context);
        super.initGestures(context);
        pageSize = new Size(0L, 0L);

        createSvgView(context);
        svgView.setOnEventListener(this);
        addView(svgView);

        downloadOverlay = new DownloadOverlayView(context);
        addView(downloadOverlay);

        setLoadingIndicator(true);

        textWindow = new TextAnnotationView(context);
        addView(textWindow);
        textWindow.setOnTextWindowEventListener(this);
        svgView.setSvgEventCallback(textWindow);
    }

    private void loadDimensions(Context context) {
        Resources res = getResources();
        loadingIndicatorSize = res
                .getDimensionPixelSize(R.dimen.height_loading_indicator);
    }

    /**
     * Hook for subclasses to supply their own layer view; an override must assign svgView, because
     * initGestures dereferences it immediately afterwards.
     */
    protected void createSvgView(Context context) {
        svgView = new LayerView(context);
    }

    /**
     * Hiding never creates the spinner. Showing creates it once, as a large progress bar centered
     * by gravity, and only toggles its visibility on later calls.
     */
    protected void setLoadingIndicator(boolean show) {
        if (!show) {
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }
        } else {
            if (loadingIndicator == null) {
                loadingIndicator = new ProgressBar(getContext(), null,
                        android.R.attr.progressBarStyleLarge);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                loadingIndicator.setLayoutParams(lp);
                addView(loadingIndicator);
            }
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the spinner exists and is visible; onPageUpdated uses it to decide whether to
     * hide or show the spinner.
     */
    protected boolean isLoadingIndicatorShowing() {
        return loadingIndicator != null
                && loadingIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * Re-runs onPageUpdated; elements are reloaded only if pageInitialized has been cleared by
     * onPause.
     */
    public void reloadPage() {
        onPageUpdated();
    }

    public void clearTextWindow() {
        if (textWindow != null) {
            textWindow.clearText();
        }
    }

    /**
     * Passes the coordinates to the text window unchanged, unlike onLaserPointerMove, which first
     * converts view coordinates to page coordinates.
     */
    public void setLaserPointerPosition(int x, int y) {
        if (textWindow != null) {
            textWindow.centerLaserPointer(x, y);
        }
    }

    /**
     * Convert a point in page space to screen space by applying the current
     * display matrix.
     *
     * @param point
     *            a Point object in page space.
     */
    void toDisplayPoint(Point point) {
        // Example: with fitScale 0.5, viewScale 2 and centering offsets (10, 20), the page point
        // (100, 50) maps to (110, 70); results are truncated to int.
        Matrix mDisplayMatrix = getCurrentDisplayMatrix();

        float[] resArray = new float[2];
        resArray[0] = point.x;
        resArray[1] = point.y;
        mDisplayMatrix.mapPoints(resArray);

        point.x = (int) resArray[0];
        point.y = (int) resArray[1];
    }

    /**
     * Convert a point in screen space to page space by applying the inverse
     * of the current display matrix.
     *
     * @param point
     *            a Point object in screen space.
     */
    void toPagePoint(Point point) {
        // The inverse of the display matrix undoes the centering offset and the scale; if the
        // matrix cannot be inverted, the point is left unchanged.
        Matrix mDisplayMatrix = getCurrentDisplayMatrix();

        Matrix visibleMatrix = new Matrix();
        float resArray[] = new float[2];
        resArray[0] = point.x;
        resArray[1] = point.y;

        if (mDisplayMatrix.invert(visibleMatrix)) {
            visibleMatrix.mapPoints(resArray);
        }

        point.x = (int) resArray[0];
        point.y = (int) resArray[1];
    }

    /**
     * Only a host of type MediaActivity can pick a picture; in any other context nothing happens.
     */
    private void pickImage() {
        Context ctx = getContext();
        if (ctx instanceof MediaActivity) {
            MediaActivity activity = (MediaActivity) ctx;
            activity.selectPicture();
        }
    }

    /**
     * Creates an annotation for the active tool and acts only if it is an ImageAnnotation. When
     * nothing is current, the new annotation becomes current and, if the file decodes, gets the
     * bitmap and bounds at natural size with the top-left corner at lastTouchPoint. If decoding
     * fails, no bounds are set. In every image case it is marked temporary, set to wait for touch,
     * drawn and activated.
     */
    public void addImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AnnotationManager annotMan = AnnotationManager.getInstance();
        Annotation newAnnot = annotMan.createForTool();
        if (newAnnot != null && newAnnot instanceof ImageAnnotation) {
            ImageAnnotation annot = (ImageAnnotation) newAnnot;
            Annotation curAnnotation = annotMan.getCurrent();
            if (curAnnotation == null) {
                annotMan.setCurrent(annot);
                annot.setFilePath(path);
                Bitmap bm = BitmapFactory.decodeFile(annot.getFilePath());
                if (bm != null) {
                    annot.setFilePath(path);
                    annot.setBitmap(bm);
                    float width = bm.getWidth();
                    float height = bm.getHeight();
                    RectF bound = new RectF(lastTouchPoint.x, lastTouchPoint.y,
                            lastTouchPoint.x + width, lastTouchPoint.y + height);

                    annot.setBounds(bound);
                }
            }
            annotMan.setTemporary(true);
            annot.setTouchPhase(Annotation.TouchPhase.TouchWaitingPhase);
            annot.draw(svgView.getDrawCallback());
            annot.setActive(true);
        }
    }

    /**
     * An empty path resets the layer and returns. Otherwise the path either creates a new
     * signature image or swaps the bitmap of the current image annotation; any other kind of
     * current annotation stops the method.
     */
    public void addSignature(String path) {
        if (TextUtils.isEmpty(path)) {
            if (svgView != null) {
                svgView.reset();
            }
            return;
        }
        AnnotationManager annotMan = AnnotationManager.getInstance();
        Annotation curAnnotation = annotMan.getCurrent();
        ImageAnnotation annot = null;
        if (curAnnotation == null) {
            annot = new ImageAnnotation();
            annotMan.setCurrent(annot);
            annot.setFilePath(path);
            Bitmap bm = BitmapFactory.decodeFile(annot.getFilePath());
            if (bm != null) {
                annot.setFilePath(path);
                annot.setBitmap(bm);
                annot.setHref(new File(path).getName());
                annot.setElementType(PageElementType.PAGE_ELEMENT_TYPE_SIGNATURE);
                float width = bm.getWidth();
                float height = bm.getHeight();
                // A new signature is centered on the last tap and clamped to the page's top-left.
                // Example: a 200x100 bitmap at tap (50, 30) gives left -50 and top -20, both
                // clamped to 0, so the bounds are (0, 0, 200, 100).
                float left = lastTouchPoint.x - width / 2;
                float top = lastTouchPoint.y - height / 2;
                if (left < 0) {
                    left = 0;
                }
                if (top < 0) {
                    top = 0;
                }
                RectF bound = new RectF(left, top, left + width, top + height);

                annot.setBounds(bound);
            }
        } else {
            if (!(curAnnotation instanceof ImageAnnotation)) {
                return;
            }
            annot = (ImageAnnotation) curAnnotation;
            if (annotMan.getCurrent() instanceof ImageAnnotation) {
                Bitmap bm = BitmapFactory.decodeFile(path);
                if (annot.getBitmap() != null) {
                    // The old bitmap is recycled before the new one is attached.
                    annot.getBitmap().recycle();
                }
                annot.setBitmap(bm);
                annot.setHref(new File(path).getName());
                annot.setFilePath(path);
                annot.setVisible(true);
                float width = bm.getWidth();
                float height = bm.getHeight();
                float oldWidth = annot.getBounds().width();
                float oldHeight = annot.getBounds().height();
                float newWidth = oldWidth;
                // Keep the old width and derive the height from the new bitmap's aspect ratio
                float newHeight = height * oldWidth / width;
                // Keeps the old center and width. Example: old bounds 300 wide centered at (400,
                // 400) and a new 600x200 bitmap give height 100, so the bounds become (250, 350,
                // 550, 450).
                PointF pointCenter = annot.getCenter();
                float top = pointCenter.y - newHeight / 2;
                float left = pointCenter.x - newWidth / 2;
                float bottom = pointCenter.y + newHeight / 2;
                float right = pointCenter.x + newWidth / 2;
                annot.setBounds(new RectF(left, top, right, bottom));

                // Mirrors the new file, center and size onto the SVG image element so the rendered
                // element matches the annotation.
                SvgImage imageElement = annot.getImageElement();
                if (imageElement != null) {
                    imageElement.loaded = true;
                    imageElement.setHref(annot.getHref());
                    imageElement.setLocalPath(path);
                    imageElement.setRotationCenter(annot.getCenter());
                    imageElement.setWidth(annot.getBounds().width());
                    imageElement.setHeight(annot.getBounds().height());
                }
            }
        }
        // The annotation is drawn once before being marked temporary and again after its touch
        // phase is set to waiting.
        annot.draw(svgView.getDrawCallback());
        annot.setActive(true);
        annotMan.setTemporary(true);
        svgView.invalidateDraw();
        annot.setTouchPhase(Annotation.TouchPhase.TouchWaitingPhase);
        annot.draw(svgView.getDrawCallback());
    }

    /**
     * Decodes the drawable, writes it as a PNG named by the current time in milliseconds under the
     * storage path, fills the template placeholders, parses it and converts the resulting group
     * into the current annotation. The path used in the template is the value returned by
     * saveToFileWithFormat. Parse errors are logged and nothing is added.
     */
    private void addSvgTag(boolean isAudio, int drawResId, int type, boolean editable, String template) {
        Bitmap loadedBitmap = BitmapFactory.decodeResource(this.getResources(), drawResId);
        if (null != loadedBitmap) {
            // Loaded image size
            int width = loadedBitmap.getWidth();
            int height = loadedBitmap.getHeight();
            String storePath = ApplicationDelegate.getStoragePath() + String.valueOf(System.currentTimeMillis()) + ".png";
            if (loadedBitmap != null) {
                File file = new File(storePath);
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                storePath = BitmapFileUtils.saveToFileWithFormat(loadedBitmap, file, Bitmap.CompressFormat.PNG);
                if (!loadedBitmap.isRecycled()) {
                    loadedBitmap.recycle();
                }
            }
            String typePrefix = isAudio ? "audioTag" : "textTag";
            // String.replace swaps every occurrence, so "$background.click" also takes the
            // generated id, for example "textTag_3_0_<uuid>".
            template = template.replace("$background", String.format("%s_%d_%d_%s",
                    typePrefix, type, editable ? 1 : 0, UUID.randomUUID()));
            template = template.replace("$imageUUID", UUID.randomUUID().toString());
            template = template.replace("$localLink", storePath);
            // Replace the width and height info
            template = template.replace("$WIDTH/2", String.format("%1d", width / 2));
            template = template.replace("$HEIGHT/2", String.format("%1d", height / 2));
            template = template.replace("$WIDTH", String.format("%1d", width));
            template = template.replace("$HEIGHT", String.format("%1d", height));

            AnnotationManager annotMan = AnnotationManager.getInstance();
            try {
                List<SvgElement> elements = SvgParser.parse(template).getElements();
                if (elements != null && elements.size() >= 1) {
                    SvgGroup svgGroup = (SvgGroup) elements.get(0);
                    if (svgGroup.getType() == SvgElement.ElementType.svgGroup) {
                        // Center the group on the last touch point
                        RectF groupValidBounds = svgGroup.computeBounds();
                        // Moves the group so its bounds are centered on lastTouchPoint, then
                        // recomputes the bounds at the new position before conversion.
                        svgGroup.translate(
                                lastTouchPoint.x - groupValidBounds.width() / 2f,
                                lastTouchPoint.y - groupValidBounds.height() / 2f);
                        svgGroup.computeBounds();
                        // On success the converted group is the current annotation and is tagged
                        // as an audio or text tag according to isAudio.
                        Boolean success = annotMan.convertElement(svgGroup);
                        if (success.booleanValue()) {
                            GroupAnnotation current = (GroupAnnotation) annotMan.getCurrent();
                            PageElementType elType = isAudio ? PageElementType.PAGE_ELEMENT_TYPE_AUDIO_TAG
                                    : PageElementType.PAGE_ELEMENT_TYPE_TEXT_TAG;
                            current.setElementType(elType);
                            current.draw(svgView.getDrawCallback());
                        }
                    } else {
                        Logger.logError(TAG, "converted svg element is not a group");
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                Logger.logError(TAG, "convert group svg error happen, e.toString()");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Template for a text tag: a group with a click view, an image stretched to the bitmap size
     * and an empty zero-size text area centered in it; the tag is added as not editable.
     */
    private void addTextTag(int drawResId, int type) {
        String prevSvgTemplate = "<g view=\"$background.click\" id=\"$background\">"
                + "<image x=\"0\" y=\"0\" width=\"$WIDTH\" height=\"$HEIGHT\" preserveAspectRatio=\"none\" xlink:href=\"$imageUUID.png\" localLink=\"$localLink\" />"
                + "<textArea x=\"$WIDTH/2\" y=\"$HEIGHT/2\" width=\"0\" height=\"0\" style=\"fill:rgb(32,32,32);stroke:none;stroke-opacity:0.00;font-family:Noteworthy;font-weight:normal;font-style:normal;font-size:29;text-align:center\"></textArea>"
                + "</g>";
        this.addSvgTag(false, drawResId, type, false, prevSvgTemplate);

    }

    /**
     * Template for an audio tag: the image plus an audio element that starts when the group is
     * clicked, with an empty source.
     */
    private void addAudioTag(int drawResId, int type) {
        String prevSvgTemplate = "<g id=\"$background\">"
                + "<image x=\"0\" y=\"0\" width=\"$WIDTH\" height=\"$HEIGHT\" preserveAspectRatio=\"none\" xlink:href=\"$imageUUID.png\" localLink=\"$localLink\" />"
                + "<audio begin=\"$background.click\" audioLevel=\"1.0\" xlink:href=\"\" type=\"audio/x-3gp\"/>" + "</g>";
        this.addSvgTag(true, drawResId, type, false, prevSvgTemplate);
    }

    /**
     * The six bubble templates differ only in the text area's y offset (55, 55, 35, 55, 55, 80);
     * type indexes them directly, so it must be 0 to 5, and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private void addAudioBubble(int drawResId, int type) {
        String[] bubbleTemplate = new String[]{
                "<g id=\"$background\" transform=\"rotate(0, 100, 100) scale(1.0,1.0)\">"
                + "<image x=\"0\" y=\"0\" width=\"400\" height=\"400\" preserveAspectRatio=\"none\" xlink:href=\"$imageUUID.png\" localLink=\"$localLink\" />"
                + "<textArea x=\"55\" y=\"55\" width=\"290\" height=\"210\" style=\"fill:rgb(32,32,32);stroke:none;stroke-opacity:1.00;font-family:Arial;font-weight:normal;font-style:normal;font-size:29;text-align:center\"></textArea>"
                + "<audio begin=\"$background.click\" audioLevel=\"1.0\" xlink:href=\"\" type=\"audio/x-3gp\"/>" + "</g>",
                "<g id=\"$background\" transform=\"rotate(0, 100, 100) scale(1.0,1.0)\">"
                + "<image x=\"0\" y=\"0\" width=\"400\" height=\"400\" preserveAspectRatio=\"none\" xlink:href=\"$imageUUID.png\" localLink=\"$localLink\" />"
                + "<textArea x=\"55\" y=\"55\" width=\"290\" height=\"210\" style=\"fill:rgb(32,32,32);stroke:none;stroke-opacity:1.00;font-family:Arial;font-weight:normal;font-style:normal;font-size:29;text-align:center\"></textArea>"
                + "<audio begin=\"$background.click\" audioLevel=\"1.0\" xlink:href=\"\" type=\"audio/x-3gp\"/>" + "</g>",
                "<g id=\"$background\" transform=\"rotate(0, 100, 100) scale(1.0,1.0)\">"
                + "<image x=\"0\" y=\"0\" width=\"400\" height=\"400\" preserveAspectRatio=\"none\" xlink:href=\"$imageUUID.png\" localLink=\"$localLink\" />"
                + "<textArea x=\"55\" y=\"35\" width=\"290\" height=\"210\" style=\"fill:rgb(32,32,32);stroke:none;stroke-opacity:1.00;font-family:Arial;font-weight:normal;font-style:normal;font-size:29;text-align:center\"></textArea>"
                + "<audio begin=\"$background.click\" audioLevel=\"1.0\" xlink:href=\"\" type=\"audio/x-3gp\"/>" + "</g>",
                "<g id=\"$background\" transform=\"rotate(0, 100, 100) scale(1.0,1.0)\">"
                + "<image x=\"0\" y=\"0\" width=\"400\" height=\"400\" preserveAspectRatio=\"none\" xlink:href=\"$imageUUID.png\" localLink=\"$localLink\" />"
                + "<textArea x=\"55\" y=\"55\" width=\"290\" height=\"210\" style=\"fill:rgb(32,32,32);stroke:none;stroke-opacity:1.00;font-family:Arial;font-weight:normal;font-style:normal;font-size:29;text-align:center\"></textArea>"
                + "<audio begin=\"$background.click\" audioLevel=\"1.0\" xlink:href=\"\" type=\"audio/x-3gp\"/>" + "</g>",
                "<g id=\"$background\" transform=\"rotate(0, 100, 100) scale(1.0,1.0)\">"
                + "<image x=\"0\" y=\"0\" width=\"400\" height=\"400\" preserveAspectRatio=\"none\" xlink:href=\"$imageUUID.png\" localLink=\"$localLink\" />"
                + "<textArea x=\"55\" y=\"55\" width=\"290\" height=\"210\" style=\"fill:rgb(32,32,32);stroke:none;stroke-opacity:1.00;font-family:Arial;font-weight:normal;font-style:normal;font-size:29;text-align:center\"></textArea>"
                + "<audio begin=\"$background.click\" audioLevel=\"1.0\" xlink:href=\"\" type=\"audio/x-3gp\"/>" + "</g>",
                "<g id=\"$background\" transform=\"rotate(0, 100, 100) scale(1.0,1.0)\">"
                + "<image x=\"0\" y=\"0\" width=\"400\" height=\"400\" preserveAspectRatio=\"none\" xlink:href=\"$imageUUID.png\" localLink=\"$localLink\" />"
                + "<textArea x=\"55\" y=\"80\" width=\"290\" height=\"210\" style=\"fill:rgb(32,32,32);stroke:none;stroke-opacity:1.00;font-family:Arial;font-weight:normal;font-style:normal;font-size:29;text-align:center\"></textArea>"
                + "<audio begin=\"$background.click\" audioLevel=\"1.0\" xlink:href=\"\" type=\"audio/x-3gp\"/>" + "</g>"};

        int curIndex = type;

        String prevSvgTemplate = bubbleTemplate[curIndex];

        Bitmap loadedBitmap = BitmapFactory.decodeResource(this.getResources(), drawResId);
        if (null != loadedBitmap) {
            // Loaded image size
            int width = loadedBitmap.getWidth();
            int height = loadedBitmap.getHeight();
            String storePath = ApplicationDelegate.getStoragePath() + String.valueOf(System.currentTimeMillis()) + ".png";
            if (loadedBitmap != null) {
                File file = new File(storePath);
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                storePath = BitmapFileUtils.saveToFileWithFormat(loadedBitmap, file, Bitmap.CompressFormat.PNG);
                if (!loadedBitmap.isRecycled()) {
                    loadedBitmap.recycle();
                }
            }
            String typePrefix = "audioBubble";
            // The bubble id omits the editable flag, giving "audioBubble_<type>_<uuid>".
            prevSvgTemplate = prevSvgTemplate.replace("$background",
                    String.format("%s_%d_%s", typePrefix, type, UUID.randomUUID()));
            prevSvgTemplate = prevSvgTemplate.replace("$imageUUID", UUID.randomUUID().toString());
            prevSvgTemplate = prevSvgTemplate.replace("$localLink", storePath);
            prevSvgTemplate = prevSvgTemplate.replace("audioUUID", UUID.randomUUID().toString());

            AnnotationManager annotMan = AnnotationManager.getInstance();
            try {
                List<SvgElement> elements = SvgParser.parse(prevSvgTemplate).getElements();
                if (elements != null && elements.size() >= 1) {
                    SvgGroup svgGroup = (SvgGroup) elements.get(0);
                    if (svgGroup.getType() == SvgElement.ElementType.svgGroup) {
                        // Center the group on the last touch point
                        RectF groupValidBounds = svgGroup.computeBounds();
                        svgGroup.translate(
                                lastTouchPoint.x - groupValidBounds.width() / 2f,
                                lastTouchPoint.y - groupValidBounds.height() / 2f);
                        svgGroup.computeBounds();
                        Boolean success = annotMan.convertElement(svgGroup);
                        if (success.booleanValue()) {
                            GroupAnnotation current = (GroupAnnotation) annotMan.getCurrent();
                            current.setElementType(PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED);
                            current.draw(svgView.getDrawCallback());

                            // Scales the bubble to fit half of the usable screen, then caps it to
                            // the page. Example: page 1000x800, bitmap 400x400, screen 1080x1920
                            // give screen ratios 1.35 and 2.4, so the scale is 1.35, below both
                            // page ratios 2.5 and 2.0. On a 500x400 page, 1.35 exceeds 1.25, so
                            // the scale becomes 0.625.
                            int maxWidth = (int) pageSize.width;
                            float scaleW = (float) pageSize.width / width;
                            float scaleH = (float) pageSize.height / height;
                            Size usableSize = ActivityUtils.getUsableScreenSize(this.getContext());
                            float screenScaleW = (float) usableSize.width / width / 2;
                            float screenScaleH = (float) usableSize.height / height / 2;
                            // Fit into half of the usable screen, then into the page
                            float scale = screenScaleW > screenScaleH ? screenScaleH : screenScaleW;
                            if (scale > scaleW) {
                                scale = scaleW * 0.5f;
                            }
                            current.setScale(scale > scaleH ? scaleH * 0.5f : scale);
                        }
                    } else {
                        Logger.logError(TAG, "converted svg element is not a group");
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                Logger.logError(TAG, "convert group svg error happen, e.toString()");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Hides the editor before committing; commitTextWindow still reads the window's bounds and
     * text afterwards.
     */
    public void finishTextInput() {
        if (textWindow != null) {
            textWindow.hideTextEdit();
            commitTextWindow();
        }
    }

    /**
     * The audio-bubble flag is checked first, so a template flagged as both kinds becomes a
     * bubble; template.index is passed as the type.
     */
    public void addTagFromTemplate(TagTemplate template) {
        if (template.isAudioBubble) {
            addAudioBubble(template.resId, template.index);
        } else if (template.isAudioTag) {
            addAudioTag(template.resId, template.index);
        } else {
            addTextTag(template.resId, template.index);
        }
    }

    /**
     * Acts only on a current GroupAnnotation and applies three independent changes: a new
     * background image when the template is valid and has a resource, a file attached or detached,
     * and fitted text. The generated id follows the same prefix and flag scheme as the add
     * methods, except that bubbles always use 0 for the flag.
     */
    public void applyTagTemplate(TagTemplate template) {
        AnnotationManager annotMan = AnnotationManager.getInstance();
        Annotation curAnnot = annotMan.getCurrent();
        if (curAnnot == null || !(curAnnot instanceof GroupAnnotation)) {
            return;
        }
        GroupAnnotation curGroupAnnot = (GroupAnnotation) curAnnot;
        if (template.isValid() && template.resId != 0) {
            String elementId = template.isAudioBubble ? String.format("%s_%d_%d_%s", "audioBubble",
                    template.index, 0, UUID.randomUUID()) : String.format("%s_%d_%d_%s",
                    template.isAudioTag ? "audioTag" : "textTag", template.index, template.flag ? 1
                            : 0, UUID.randomUUID());
            Bitmap loadedBitmap = BitmapFactory.decodeResource(this.getResources(), template.resId);
            if (null == loadedBitmap) {
                return;
            }
            // Loaded image size
            int width = loadedBitmap.getWidth();
            int height = loadedBitmap.getHeight();
            String storePath = ApplicationDelegate.getStoragePath() + String.valueOf(System.currentTimeMillis()) + ".png";
            if (loadedBitmap != null) {
                File file = new File(storePath);
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                storePath = BitmapFileUtils.saveToFileWithFormat(loadedBitmap, file, Bitmap.CompressFormat.PNG);
                if (!loadedBitmap.isRecycled()) {
                    loadedBitmap.recycle();
                }
            }

            // Replace image path without change other children elements
            curGroupAnnot.replaceImage(storePath, elementId);
        }

        // The file is attached only if it exists; an empty path detaches any attached file.
        if (template.path != null && template.path.length() > 0) {
            File file = new File(template.path);
            lastFilePath = template.path;
            if (file.exists()) {
                curGroupAnnot.attachFile(template.path);
            }
        } else {
            curGroupAnnot.attachFile(null);
        }

        if (template.hasText() && template.text != null) {
            curGroupAnnot.fitText(template.text);
        }

        // The current annotation is then moved by zero with the inside handle and reactivated.
        if (annotMan.getCurrent() != null) {
            annotMan.getCurrent().moveHandle(null, 0, 0, Annotation.TouchHandle.TouchInsideHandle);
        }
        if (annotMan.getCurrent() != null) {
            annotMan.getCurrent().setActive(true);
        }
    }

    /**
     * The refresh task is queued and runs after this method returns, so the layer reset and redraw
     * happen before it.
     */
    public void resetPageView() {
        postPageRefresh();
        svgView.reset();
        svgView.invalidateDraw();
    }

    public void showDownloadProgress(int max, int progress) {
        // The progress bar is shown only while progress is below max.
        if (progress < max) {
            downloadOverlay.updateDownloadProgress(true, max, progress);
        } else {
            downloadOverlay.updateDownloadProgress(false, max, progress);
        }
    }

    /**
     * Children are positioned after the frame's own layout, then the view scrolls to its hot spot.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        layoutChildViews(left, top, right, bottom);
        scrollToHotSpot();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.logDebug(TAG, "onMeasure widthMeasureSpec=" + widthMeasureSpec + " heightMeasureSpec="
                + heightMeasureSpec + " this=" + this);
        previousParentRect.set(parentRect);
        parentRect = getValidParentRect();
        if (parentRect.width() == 0 || parentRect.height() == 0) {
            Logger.logDebug(TAG, "onMeasure mParentRect=" + parentRect.toString() + " mScale="
                    + viewScale);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            parentRect = getValidParentRect();
            if (parentRect.width() == 0) {
                return;
            }
        }
        Logger.logDebug(TAG, "onMeasure mParentRect=" + parentRect.toString() + " mScale=" + viewScale);
        int widthMeasureSize = 0;
        int heightMeasureSize = 0;
        if (page != null) {

            applyScale();
            widthMeasureSize = (int) (parentRect.width() * viewScale);
            heightMeasureSize = (int) (parentRect.height() * viewScale);
            setMeasuredDimension(widthMeasureSize, heightMeasureSize);
            svgView.measure(View.MeasureSpec.makeMeasureSpec(widthMeasureSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightMeasureSize, View.MeasureSpec.EXACTLY));
            // When the layer is rotated by an odd multiple of 90 degrees it is measured again with
            // width and height swapped, so after rotation it covers the same area.
            if (UiUtils.isHoneycombOrLater()) {
                int rotation = (int) svgView.getRotation();
                if (rotation != 0) {
                    Logger.logDebug(TAG, "onMeasure, rotation =" + rotation);
                    if (rotation % 180 != 0) {
                        svgView.measure(View.MeasureSpec.makeMeasureSpec(heightMeasureSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(widthMeasureSize, View.MeasureSpec.EXACTLY));
                    }
                }
            }
            loadingIndicator.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            textWindow.measure(View.MeasureSpec.makeMeasureSpec(widthMeasureSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightMeasureSize, View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Keeps the layer and the text window at the same zoom.
     */
    protected void applyScale() {
        svgView.setScale(viewScale);
        textWindow.setScale(viewScale);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        Logger.logDebug(TAG, "onWindowVisibilityChanged visibility=" + visibility);
        // When the window becomes visible again, the badge is shown and a new layout is requested
        // so measuring picks up the current parent size.
        if (visibility == View.VISIBLE) {
            Logger.logDebug(TAG, "onWindowVisibilityChanged visibility1 =" + visibility);
            // Resume the badge state
            downloadOverlay.showBadge(true);
            super.requestLayout();
        }
    }

    @SuppressLint("NewApi")
    protected void layoutChildViews(int left, int top, int right, int bottom) {
        Logger.logDebug(TAG, "onLayout top=" + top + " left=" + left + " right=" + right
                + " bottom=" + bottom + " height=" + getHeight() + " width=" + getWidth());
        int circleLeft = 0;
        int circleTop = 0;
        if (page != null) {
            int widthChange = right - left;
            int heightChange = bottom - top;
            if (UiUtils.isHoneycombOrLater()) {
                long rotation = page.getRotation() % 360;
                if (rotation != 0) {
                    Logger.logDebug(TAG, "onMeasure, rotation =" + rotation);
                    if (rotation % 180 != 0) {
                        // Switch width and height
                        int switchLeft = (widthChange - heightChange) / 2;
                        int switchTop = (heightChange - widthChange) / 2;
                        svgView.layout(switchLeft, switchTop, switchLeft + heightChange, switchTop + widthChange);
                        textWindow.layout(switchLeft, switchTop, switchLeft + heightChange, switchTop + widthChange);
                    } else {
                        svgView.layout(0, 0, widthChange, heightChange);
                        textWindow.layout(0, 0, widthChange, heightChange);
                    }
                }
            } else {
                svgView.layout(0, 0, widthChange, heightChange);
                textWindow.layout(0, 0, widthChange, heightChange);
            }
            int widthLoadingIndicator = loadingIndicator.getWidth();
            circleLeft = (right - loadingIndicatorSize) / 2;
            circleTop = (bottom - loadingIndicatorSize) / 2;
            loadingIndicator
                    .layout(circleLeft, circleTop, circleLeft + loadingIndicatorSize, circleTop
                            + loadingIndicatorSize);
            Logger.logDebug(TAG, "layoutChildViews widthLoadingIndicator=" + widthLoadingIndicator);
            downloadOverlay.layout(left, top, right, bottom);
            // fitScale is recomputed only while not zoomed in, so zooming keeps the fit computed
            // at the base scale.
            if (viewScale <= 1) {
                updateFitScale();
            }
            updatePageRect(right - left, bottom - top);
        }
    }

    /**
     * 
     * @param w
     *            the width of the view
     * @param h
     *            the height of the view
     */
    protected void updatePageRect(int w, int h) {
        // Fits the page's aspect ratio into w by h and centers it. Example: a 1000x800 view and a
        // 500x500 page give ratios 2 and 1.6; the smaller, 1.6, yields 800x800 with 100 pixels of
        // horizontal padding, i.e. (100, 0, 900, 800). Rotation by 90 or 270 swaps the page sides
        // first.
        float pageWidth = pageSize.width;
        float pageHeight = pageSize.height;
        if (page != null && page.getRotation() % 180 != 0) {
            pageWidth = pageSize.height;
            pageHeight = pageSize.width;
        }
        // Find out whether to fit page horizontally or vertically
        float widthRatio = w / pageWidth;
        float heightRatio = h / pageHeight;
        float ratio = widthRatio > heightRatio ? heightRatio : widthRatio;
        int paddedWidth = (int) (pageWidth * ratio);
        int paddedHeight = (int) (pageHeight * ratio);
        int padHorizontal = (w - paddedWidth) / 2;
        int padVertical = (h - paddedHeight) / 2;
        pageRect.set(padHorizontal, padVertical, padHorizontal + paddedWidth, padVertical
                + paddedHeight);
    }

    protected void updateFitScale() {
        // Compute the fit-scale and fully-zoomed image size
        if (pageSize.width != 0 && pageSize.height != 0) {
            // Visible size is the layer size divided by viewScale, i.e. its size at scale 1.
            // Example: a 1200x900 layer at viewScale 1.5 is 800x600; a 1600x1000 page gives ratios
            // 0.5 and 0.6, so fitScale is 0.5 and imageSize is 800x500.
            long visibleWidth = (long) (svgView.getWidth() / viewScale);
            long visibleHeight = (long) (svgView.getHeight() / viewScale);
            float widthRatio = (float) visibleWidth / pageSize.width;
            float heightRatio = (float) visibleHeight / pageSize.height;
            fitScale = (heightRatio < widthRatio) ? heightRatio : widthRatio;
            imageSize.height = (long) (pageSize.height * fitScale);
            imageSize.width = (long) (pageSize.width * fitScale);
        }
    }

    /**
     * Syncs the layers with the model in a fixed order: size, scale, page-type state, undo target,
     * spinner, rotation, then elements once per resume, and finally posts the shared Event
     * instance. The spinner is shown while the page has no content and hidden once it has.
     */
    public void onPageUpdated() {
        Logger.logDebug(TAG, "onPageUpdated this=" + this);
        if (page != null) {
            Size size = PageCreator.toPageSize(page);
            if (!size.sameSizeAs(pageSize)) {
                pageSize = size;
            }

            svgView.setPageSize(pageSize);
            svgView.setScale(viewScale);
            updateForPageType();

            UndoManager.getInstance().setPageView(page);
            if (isLoadingIndicatorShowing()) {
                if (PageCreator.hasContent(page)) {
                    setLoadingIndicator(false);
                }
            } else {
                if (!PageCreator.hasContent(page)) {
                    setLoadingIndicator(true);
                }
            }
            updateRotation();
            if (!pageInitialized) {
                svgView.setItems(page.getElements());
                pageInitialized = true;
            }

            SharedInstances.getSharedInstance().post(Event.instance);
        }
    }

    /**
     * True once the page's elements are loaded into the layers.
     */
    public boolean isReady() {
        return pageInitialized;
    }

    /**
     * These three forward single-element changes to the layer.
     */
    public void addPageElement(ElementInfo info) {
        svgView.addItem(info);
    }

    public void updatePageElement(ElementInfo info) {
        svgView.updateItem(info);
    }

    public void removePageElement(ElementInfo info) {
        svgView.removeItem(info);
    }

    /**
     * Returns false when there is no layer; otherwise returns the layer's result.
     */
    public boolean clearCachedElements() {
        if (svgView != null) {
            return svgView.clearCachedElements();
        }
        return false;
    }

    /**
     * Hiding clears the window's text; showing refreshes the laser pointer.
     */
    public void setTextWindowVisible(boolean visible) {
        if (visible) {
            textWindow.refreshLaserPointer();
        } else {
            textWindow.clearText();
        }
    }

    /**
     * Clears the current annotation so no selection is carried over from before the pause, after
     * the page has been updated.
     */
    public void onResume() {
        inlineMode = true;
        UndoManager.getInstance().setSvgSource(this);
        onPageUpdated();
        AnnotationManager.getInstance().setCurrent(null);
        if (!observerRegistered) {
            DrawingSettings.getInstance().addObserver(this);
            observerRegistered = true;
        }
    }

    /**
     * Unregisters from drawing settings and clears pageInitialized, so the next onPageUpdated
     * reloads elements; subclass resources are then released.
     */
    public void onPause() {
        inlineMode = false;
        UndoManager.getInstance().setSvgSource(null);
        DrawingSettings.getInstance().deleteObserver(this);
        observerRegistered = false;
        pageInitialized = false;
        releaseResources();
    }

    /*
     * Set the page model shown by this view
     */
    public void setPageViewModel(BoardBase model) {
        // Assigning the model does not refresh the view; onPageUpdated (for example through
        // reloadPage or onResume) must follow.
        page = model;
    }

    /**
     * Expects view coordinates, since pageRect is in view space.
     */
    public boolean isPointInPage(int x, int y) {
        return pageRect.contains(x, y);
    }

    /**
     * Called by updateForPageType on every page update, before the page type is checked.
     */
    protected abstract void resetPageState();

    /**
     * Called at the end of onPause.
     */
    protected abstract void releaseResources();

    /**
     * Image, PDF and whiteboard pages queue a refresh task; any other type only resets the
     * subclass state.
     */
    protected void updateForPageType() {
        if (page != null) {
            resetPageState();
            BinderTypes.PageType pageType = page.getPageType();
            switch (pageType) {
            case PAGE_TYPE_IMAGE:
            case PAGE_TYPE_PDF:
                postPageRefresh();
                break;
            case PAGE_TYPE_WHITEBOARD:
                postPageRefresh();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Builds a fresh TextAnnotation from the window: when an existing text area is being edited,
     * the annotation takes its state from that element; otherwise it uses the window's font size.
     * The window's screen rect is converted to page space. An annotation that already has paths
     * updates its element; one without paths is saved as a new element with the SANS_SERIF font.
     * When the current annotation is neither null nor text, the window's text has already been
     * cleared and nothing is stored.
     */
    public void commitTextWindow() {
        // The bounds and text are read before the text is cleared. If the text is empty,
        // nothing else happens and the window stays open.
        RectF rect = new RectF(textWindow.getTextWindowBounds());
        String text = textWindow.getText();
        textWindow.clearText();
        if (!TextUtils.isEmpty(text)) {
            Annotation curAnnot = AnnotationManager.getInstance().getCurrent();
            if (curAnnot == null || curAnnot instanceof TextAnnotation) {
                // Update the annotation by changing text if needed
                TextAreaElement editingElement = editingText;
                TextAnnotation annot = new TextAnnotation();
                if (editingElement != null) {
                    annot.onElementChanged(editingElement);
                } else {
                    annot.setSize(textWindow.getFontSize());
                }
                annot.setText(text);
                annot.setRect(svgView.toPageRect(rect));
                if (annot.getPaths() != null && annot.getPaths().size() >= 1) {
                    svgView.updateAnnotation(annot);
                } else {
                    if (annot.getText() != null && !annot.getText().isEmpty()) {
                        annot.setFontName("SANS_SERIF");
                        svgView.saveElementToSdk(annot);
                    }
                }
                textWindow.hideTextEdit();
                editingText = null;
                AnnotationManager.getInstance().setCurrent(null);
                svgView.invalidateDraw();
                // Puts the edited element, which may be null when new text was typed, back into
                // the layer after the editing state is cleared.
                svgView.addSvgElement(editingElement);
            }
        }
    }

    /**
     * Clears undo history only when the undo manager is tracking this view's page.
     */
    protected void releaseCurrentPage() {
        if (UndoManager.getInstance().getPageView() == page) {
            UndoManager.getInstance().clear();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, normally the main thread; the refresh runs on a later loop pass.
     */
    protected void postPageRefresh() {
        Handler handler = new Handler();
        RefreshTask changer = new RefreshTask(this);
        handler.post(changer);
    }

    /**
     * Applies the page rotation modulo 360 to the layer. The layer's own rotation is also checked
     * so that a page turned back to 0 resets a rotated layer. A layout is requested so
     * layoutChildViews can swap the sides.
     */
    @SuppressLint("NewApi")
    protected void updateRotation() {
        if (page != null) {
            long rotation = page.getRotation() % 360;
            if (rotation != 0 || svgView.getRotation() != 0) {
                svgView.setRotation(rotation);
                PageView.super.requestLayout();
            }
        }
    }

    @Override
    protected void recordDoubleTap(MotionEvent e) {
        Logger.logError(TAG, "onDoubleTapped. double tap enabled? " + doubleTapEnabled);
        if (zoomEnabled && doubleTapEnabled) {
            float oldScale = viewScale;
            if (viewScale < maxScale) {
                viewScale += zoomStep;
            } else {
                viewScale = minScale;
            }
            applyScale();
            deltaScale = viewScale / oldScale;
            PageView.super.requestLayout();
            super.recordDoubleTap(e);
        }
    }

    @Override
    protected void onSingleTapEvent(MotionEvent event) {
        // The layer gets the tap first; if it consumes it, none of the annotation handling below
        // runs.
        if (!(svgView != null && svgView.dispatchSvgTouch(event))) {
            super.onSingleTapEvent(event);

            Annotation curAnnot = AnnotationManager.getInstance().getCurrent();
            boolean infoShowing = textWindow.isTextEditVisible();
            // An empty current annotation is dropped unless the text editor is open.
            if (curAnnot != null && !curAnnot.hasContent() && !infoShowing) {
                AnnotationManager.getInstance().setCurrent(null);
                svgView.invalidateDraw();
            }
            ToolType shapeType = DrawingSettings.getInstance().getShapeType();

            PointF touchPoint = new PointF();
            PointF docPoint = new PointF();
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            // Maps a 1x1 rect at the touch point through toPageRect and takes its top-left as the
            // page point, which is also stored as lastTouchPoint for later placement.
            RectF rect = new RectF(touchPoint.x, touchPoint.y, touchPoint.x + 1, touchPoint.y + 1);
            Rect pageRect = svgView.toPageRect(rect);
            docPoint.x = pageRect.left;
            docPoint.y = pageRect.top;
            if (lastTouchPoint != null) {
                lastTouchPoint.set((int) docPoint.x, (int) docPoint.y);
            }
            // This local shadows the field, but getPageSize returns that same field; the tap is
            // outside when it falls beyond the page edges.
            Size pageSize = getPageSize();
            Boolean outside = false;

            if (docPoint.x < 0 || docPoint.y < 0 || docPoint.x > pageSize.width
                    || docPoint.y > pageSize.height) {
                outside = true;
            }
            // A tap outside an open text editor only commits the text, and the rest of the tap
            // handling is skipped.
            if (infoShowing && textWindow != null
                    && textWindow.isOutsideTextEdit((int) event.getRawX(), (int) event.getRawY())) {
                commitTextWindow();
            } else {
                AnnotationManager annotMan = AnnotationManager.getInstance();
                // With the eraser active, its erased elements are recorded for undo and removed
                // from the page model.
                if (annotMan.getCurrent() != null && annotMan.getCurrent() instanceof EraserTool) {
                    EraserTool eraserTool = (EraserTool) annotMan.getCurrent();
                    if (eraserTool.getErasedElements().size() > 0) {
                        UndoManager.getInstance().recordAll(eraserTool.getErasedElements(), SvgNode.UndoType.kUndoTypeRemoved);
                    }
                    svgView.removeElementsFromSdk(eraserTool.getErasedElements());
                }
                Boolean selectable = false;
                Boolean innerPageTap = true;
                Boolean containTouch = false;
                // Hit test at the page point with a tolerance of 5.
                ArrayList<SvgElement> intersectElements = svgView.findElementsAt(new Point((int)
                                docPoint.x, (int) docPoint.y), 5.0f);

                SvgElement svgElement = null;
                if (intersectElements != null && intersectElements.size() > 0) {
                    svgElement = intersectElements.get(0);
                }
                // containTouch ends up true only when the first hit is interactive and an
                // annotation is current.
                if (svgElement != null && svgElement.isInteractive()) {
                    if (annotMan.getCurrent() == null) {
                        if (annotMan.getActiveTool() == ToolType.Image
                                || annotMan.getActiveTool() == ToolType.TextTag
                                || annotMan.getActiveTool() == ToolType.AudioBubble
                                || annotMan.getActiveTool() == ToolType.Signature) {
                            containTouch = false;
                        }

                    } else {
                        containTouch = true;
                    }
                }
                // filter selectable elements
                ArrayList<SvgElement> selectElements = new ArrayList<>();
                // Because && binds tighter than ||, an element is skipped when it is an SvgPath of
                // undefined type or when it is interactive; everything else counts as selectable.
                for (SvgElement element : intersectElements) {
                    if (element instanceof SvgPath
                            && element.getAnnotation().getElementType() == PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED
                            || element.isInteractive()) {

                    } else {
                        selectElements.add(element);
                    }
                }
                // With selectable hits, the hit list is narrowed to them; with none, the tap is
                // not an inner-page tap unless containTouch is set.
                if (selectElements.size() > 0) {
                    intersectElements = selectElements;
                } else {
                    if (!containTouch) {
                        innerPageTap = false;
                    }
                }
                if (!containTouch) {
                    if (annotMan.getCurrent() != null && annotMan.getCurrent().isResizable()) {
                        // upTime is compared in seconds: a hit within 3 seconds of the last
                        // release on a resizable current annotation is not treated as a new
                        // inner-page selection.
                        long timeOfLastTap = annotMan.upTime;
                        long tapDelta = System.currentTimeMillis() / 1000 - timeOfLastTap;
                        if (intersectElements != null && intersectElements.size() > 0 && tapDelta < 3) {
                            innerPageTap = false;
                        }
                    }
                }
                if (annotMan.getCurrent() != null
                        && annotMan.getCurrent().getPaths().size() > 0) {
                    innerPageTap = false;
                }
                // With the Points or Highlight tool, a tap selects only if containTouch is set or
                // there are selectable hits.
                if (annotMan.getActiveTool() != ToolType.Points && annotMan.getActiveTool() != ToolType.Highlight
                        || containTouch || selectElements.size() > 0) {

                } else {
                    innerPageTap = false;
                }

                // Applies when an annotation is current and either nothing was hit or the
                // annotation is temporary.
                if (annotMan.getCurrent() != null
                        && (intersectElements.size() == 0 || annotMan.isTemporary())) {
                    // A group whose single child is a text area is opened for text editing when
                    // tapped inside it. The child's first element is cast to TextAreaElement.
                    if (annotMan.getCurrent().getBounds().contains(docPoint.x, docPoint.y)
                            && annotMan.getCurrent() instanceof GroupShape) {
                        GroupShape groupShape = (GroupShape) annotMan.getCurrent();
                        if (groupShape.hasTextAreaChild() && groupShape.getChildren().size() == 1) {
                            TextAreaElement textAreaFirstElement = (TextAreaElement) ((TextAnnotation)
                                    groupShape.getChildren().get(0)).getPaths().get(0);
                            annotMan.setCurrent((Annotation) null);
                            RectF svgBounds = textAreaFirstElement.computeBounds();
                            Rect screenRect = svgView.toScreenRect(svgBounds);
                            svgView.invalidateDraw();
                            if (textWindow != null) {
                                textWindow.setEditBounds(screenRect);
                                textWindow.setText(textAreaFirstElement.getText());
                            }
                            editingText = textAreaFirstElement;
                            return;
                        }
                    }
                    // A tap inside the current annotation always ends here. A non-resizable one
                    // with paths, or a signature, is reactivated; any other non-resizable one
                    // resets the layer; a resizable one with content is written back, updating an
                    // existing element or saving a new one.
                    if (annotMan.getCurrent().getBounds().contains(docPoint.x, docPoint.y)) {
                        if (!annotMan.getCurrent().isResizable()) {
                            if (annotMan.getCurrent().getPaths().size() > 0) {
                                annotMan.getCurrent().setActive(true);
                                return;
                            }
                            if (annotMan.getCurrent().getPageElementType() == PageElementType.PAGE_ELEMENT_TYPE_SIGNATURE) {
                                annotMan.getCurrent().setActive(true);
                                return;
                            }
                            svgView.reset();
                            return;
                        } else if (annotMan.getCurrent().hasContent()) {
                            if (annotMan.getCurrent().getPaths().size() > 0) {
                                svgView.updateAnnotation(annotMan.getCurrent());
                            } else {
                                svgView.saveElementToSdk(annotMan.getCurrent());
                            }
                        }
                        return;
                    }

                }
                // If none of the hits matches the annotation manager, the hit list is emptied and
                // the tap falls to the deselect or create branch.
                if (intersectElements != null) {
                    Integer matchingIndex = annotMan.findMatchingIndex(intersectElements);
                    if (matchingIndex == -1) {
                        innerPageTap = false;
                        intersectElements.clear();
                    }
                }
                if (innerPageTap && intersectElements != null && intersectElements.size() > 0) {
                    SvgElement matchingElement = null;
                    Integer matchingIndex = annotMan.findMatchingIndex(intersectElements);
                    if (matchingIndex != -1) {
                        matchingElement = intersectElements.get(matchingIndex);
                        clearCachedElements();
                    }
                    // An interactive text area is converted and made editable in place. Other
                    // elements are converted, activated, drawn and re-added to the layer. If
                    // conversion fails, handling continues to the group activation at the end.
                    if (matchingElement != null && matchingElement instanceof TextAreaElement && matchingElement.isInteractive()) {
                        annotMan.convertElement(matchingElement);
                        ((TextAreaElement) matchingElement).editable = true;
                        matchingElement.setActive(true);
                        svgView.addSvgElement(matchingElement);
                        annotMan.getCurrent().draw(svgView.getDrawCallback());
                    } else if (annotMan.convertElement(matchingElement)) {
                        matchingElement.setActive(true);
                        svgView.addSvgElement(matchingElement);
                        if (annotMan.getCurrent() != null) {
                            annotMan.getCurrent().setActive(true);
                            annotMan.getCurrent().draw(svgView.getDrawCallback());
                            annotMan.getCurrent().setActive(true);
                        }
                        svgView.addSvgElement(matchingElement);
                        svgView.invalidateDraw();
                        return;
                    }
                } else {
                    // Deselect path: a current annotation with content is written back and
                    // deactivated. It updates its existing element when it already has model info
                    // (from its element or its first path) and is saved as new otherwise.
                    if (annotMan.getCurrent() != null && annotMan.getCurrent().hasContent()) {
                        ArrayList<SvgElement> els = annotMan.getCurrent().getPaths();
                        if (els.size() > 0) {
                            ElementInfo idMatch = annotMan.getCurrent().element != null ? annotMan.getCurrent().element.getAnnotation()
                                    : els.get(0).getAnnotation();
                            if (idMatch != null) {
                                svgView.updateAnnotation(annotMan.getCurrent());
                            } else {
                                svgView.saveElementToSdk(annotMan.getCurrent());
                            }
                        } else {
                            svgView.saveElementToSdk(annotMan.getCurrent());
                        }
                        annotMan.getCurrent().setActive(false);
                        svgView.invalidateDraw();
                        annotMan.setCurrent((Annotation) null);
                        return;
                    }
                    svgView.invalidateDraw();
                    // With nothing current, a tap inside the page starts the active tool. Text
                    // positions the editor at the screen point and creates a text annotation at
                    // the page point. Image opens the picker. Signature posts an Event with code
                    // 214 carrying a new image file path when a stored signature exists, or opens
                    // the signature screen otherwise. AudioBubble opens the bubble selection
                    // screen.
                    if (annotMan.getCurrent() == null) {
                        if (shapeType == ToolType.Text && !outside) {
                            textWindow.setEditPosition((int) event.getX(), (int) event.getY());
                            AnnotationManager.getInstance().createTextAt(docPoint, svgView.getDrawCallback());
                            return;
                        } else if (shapeType == ToolType.Image && !outside) {
                            pickImage();
                        } else if (shapeType == ToolType.Signature && !outside) {
                            if (SignatureStore.getInstance().hasImageFile()) {
                                String path = SignatureStore.getInstance().createImageFile();
                                Event commit = new Event(214);
                                commit.setExtra(path);
                                SharedInstances.getSharedInstance().post(commit);
                            } else {
                                ActivityUtils.startStackActivityWithFragmentClass(getContext(), MXStackActivity.class, SignatureFragment.class, null);
                            }

                        } else if (shapeType == ToolType.AudioBubble && !outside) {
                            // popup the selection menu
                            ActivityUtils.startStackActivityWithFragmentClass(getContext(), MXStackActivity.class, BubbleTagsFragment.class, null);
                        }
                    }
                }
                // A current group is kept active after the tap.
                if (annotMan.getCurrent() != null && annotMan.getCurrent().isGroup()) {
                    annotMan.getCurrent().setActive(true);
                }

                if (annotMan.getCurrent() == null && !annotMan.isDrawingTool()) {
                    svgView.invalidateDraw();
                }
            }

        }
    }

    /**
     * Writes the current annotation back to the page model: an update when its first path already
     * has model info, a new save otherwise. Unlike the tap path, the annotation stays current and
     * active.
     */
    public void updateElementsFromSvg() {
        if (svgView != null) {
            AnnotationManager annotationManager = AnnotationManager.getInstance();
            if (annotationManager != null) {
                Annotation lastAnnotation = annotationManager.getCurrent();
                if (lastAnnotation != null && lastAnnotation.hasContent()) {
                    if (lastAnnotation.getPaths().size() > 0) {
                        ElementInfo idMatch = lastAnnotation.getPaths().get(0).getAnnotation();
                        if (idMatch != null) {
                            svgView.updateAnnotation(lastAnnotation);
                        } else {
                            svgView.saveElementToSdk(lastAnnotation);
                        }
                    } else {
                        svgView.saveElementToSdk(lastAnnotation);
                    }
                }
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Registers lazily in case touches arrive before onResume.
        if (!observerRegistered) {
            DrawingSettings.getInstance().addObserver(this);
            observerRegistered = true;
        }

        boolean dispatched = false;
        boolean drawEnabled = false;
        boolean isTemp = AnnotationManager.getInstance().isTemporary() && AnnotationManager.getInstance().getCurrent() != null;

        // && binds tighter than ||: touches go to the drawing layer when zoom is enabled, or when
        // a temporary annotation is current and the text editor is hidden, and only if drawing
        // settings are enabled. Only down, move and up events are forwarded.
        if ((zoomEnabled || isTemp && !textWindow.isTextEditVisible())//enable drawing handle drag
                && DrawingSettings.getInstance().getEnabled()) {
            drawEnabled = isPointInPage((int) event.getX(), (int) event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dispatched = svgView.dispatchDrawTouch(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    dispatched = svgView.dispatchDrawTouchMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    dispatched = svgView.dispatchDrawTouchUp(event);
                    break;
            }
        }
        // When the layer consumed a touch inside the page, gestures are disabled but the base
        // class still receives the event; otherwise gestures are enabled and the base class's
        // result is returned.
        if (dispatched && drawEnabled) { // Disable gesture for drawing
            super.setGestureEnabled(false);
            super.onTouchEvent(event);
        } else {
            super.setGestureEnabled(true);
            dispatched = super.onTouchEvent(event);
        }
        return dispatched;
    }

    @Override
    public boolean isDrawEnabled() {
        // Maps the page's far corner through the display matrix and returns true when it lands
        // inside the view, i.e. the whole page is visible. Example: a 1000x800 page at fitScale
        // 0.8 in an 800x720 view maps to (800, 680), which fits. One non-zero page side is enough
        // to run the check.
        boolean withinView = false;
        if (pageSize.width > 0 || pageSize.height > 0) {
            int widthMeasureSize = getWidth();
            int heightMeasureSize = getHeight();
            Matrix displayMatrix = getCurrentDisplayMatrix();
            if (displayMatrix != null) {
                float[] resArray = new float[2];
                resArray[0] = pageSize.width;
                resArray[1] = pageSize.height;
                displayMatrix.mapPoints(resArray);

                int widthPageSize = (int) resArray[0];
                int heightPageSize = (int) resArray[1];
                if (widthPageSize <= widthMeasureSize && heightPageSize <= heightMeasureSize) {
                    withinView = true;
                }
            }
        }

        return withinView;
    }

    @Override
    public Matrix getCurrentDisplayMatrix() {
        // Scales by fitScale times viewScale, then shifts by half the leftover space to center the
        // page. Example: an 800x720 layer and an 800x640 image at viewScale 1 shift by (0, 40).
        // Offsets use integer division. Returns null when there is no layer.
        Matrix displayMatrix = null;
        if (svgView != null) {
            displayMatrix = new Matrix();
            long width = svgView.getWidth();
            long height = svgView.getHeight();

            long newWidth = imageSize.width;
            long newHeight = imageSize.height;
            long squareWidth = width - (long) (newWidth * viewScale);
            long squareHeight = height - (long) (newHeight * viewScale);
            long left = squareWidth / 2;
            long top = squareHeight / 2;
            float impliedScale = fitScale * viewScale;
            displayMatrix.postScale(impliedScale, impliedScale);
            displayMatrix.postTranslate(left, top);
        }
        return displayMatrix;
    }

    @SuppressLint("NewApi")
    @Override
    public Matrix getCurrentDrawMatrix() {
        // Same as the display matrix, except that the offset is taken relative to the layer's
        // origin (with x and y swapped when it is rotated) and the result is rotated about this
        // view's center by the layer's rotation.
        Matrix displayMatrix = null;
        if (svgView != null) {
            displayMatrix = new Matrix();
            long width = svgView.getWidth();
            long height = svgView.getHeight();

            long newWidth = imageSize.width;
            long newHeight = imageSize.height;
            long squareWidth = width - (long) (newWidth * viewScale);
            long squareHeight = height - (long) (newHeight * viewScale);
            long left = squareWidth / 2;
            long top = squareHeight / 2;
            Point point = getImageViewOrginPoint();
            long offsetLeft = left - point.x;
            long offsetTop = top - point.y;
            float impliedScale = fitScale * viewScale;
            displayMatrix.postScale(impliedScale, impliedScale);
            displayMatrix.postTranslate(offsetLeft, offsetTop);
            if (UiUtils.isHoneycombOrLater()) {
                displayMatrix.postRotate((int) svgView.getRotation(), getWidth() / 2, getHeight() / 2);
            }
        }
        return displayMatrix;
    }

    /**
     * Returns the live field rather than a copy, so a caller that changes it changes this view's
     * page size.
     */
    @Override
    public Size getPageSize() {
        return pageSize;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Fills rect with this view's visible area in global (screen) coordinates.
     */
    @Override
    public void getVisibleRect(Rect rect) {
        PageView.this.getGlobalVisibleRect(rect);
    }

    @Override
    public List<SvgElement> getSvgElements() {
        return svgView.getAllSvgElements();
    }

    @Override
    public void invalidateRect(Rect rect) {
        svgView.invalidateRect(rect);
    }

    /**
     * Converts a page-space rect to screen space before invalidating the layer; a null rect is
     * ignored.
     */
    @Override
    public void invalidatePageRect(RectF rect) {
        if (rect != null) {
            Rect screenRect = svgView.toScreenRect(rect);
            svgView.invalidateRect(screenRect);
        }
    }

    /**
     * Converts view coordinates to page coordinates, then gives the same page point to the text
     * window and to the listener.
     */
    @Override
    public void onLaserPointerMove(int x, int y) {
        Logger.logDebug(TAG, "onMoveLaserPoint x=" + x + " y=" + y);
        Point viewPoint = new Point(x, y);
        toPagePoint(viewPoint);
        textWindow.centerLaserPointer(viewPoint.x, viewPoint.y);
        if (pageViewListener != null) {
            pageViewListener.onLaserMoved(viewPoint.x, viewPoint.y);
        }
    }

    /**
     * Only the element's svg is written when there are no tags; otherwise its resource references
     * are written too. Does nothing without a page.
     */
    @Override
    public void updateElementInSdk(ElementInfo info, String fileUri, List<String> tagRefs, List<String> tagIds) {
        if (page != null) {
            // With no tags only the element's svg is updated. With tags its resources are updated too.
            if (tagRefs == null || tagRefs.size() == 0) {
                page.updateElement(info, fileUri);
            } else {
                page.updateElementWithResources(info, fileUri, tagRefs, tagIds);
            }
        }
    }

    /**
     * Returns whatever the page model returns for the new element, or null without a page; an
     * undefined type with no parameters uses the plain add.
     */
    @Override
    public String addElementToSdk(String ref, PageElementType elementType, List<String> paramsNames,
                                  List<String> paramsValues) {
        if (page != null) {
            if (paramsNames == null || paramsNames.size() == 0) {
                if (elementType == PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED) {
                    return page.addElement(ref);
                }
                return page.addElementWithType(ref, elementType);
            } else {
                return page.addElementWithResources(ref, elementType, paramsNames, paramsValues);
            }
        }
        return null;
    }

    @Override
    public void removeElementsFromSdk(ArrayList<ElementInfo> removedElements) {
        if (page != null) {
            page.deleteElements(removedElements);
        }
    }

    /**
     * The background is always drawn at scale 1 here.
     */
    public float getBackgroundImageScale() {
        return 1.0f;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        Logger.logDebug(TAG, "onScrollChanged l=" + l + " t=" + t + " oldl=" + oldl + " oldt=" + oldt);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Only logs; pressing Enter in the input box triggers nothing else.
     */
    @Override
    public void onEnterPressed(View v) {
        Logger.logDebug(TAG, "onKeyDone v=" + v);
    }

    /**
     * Returns the page rotation modulo 360 on Honeycomb or later, and 0 otherwise; page must not
     * be null.
     */
    public int getAngleRotated() {
        int angle = 0;
        if (UiUtils.isHoneycombOrLater()) {
            angle = (int) (page.getRotation() % 360);
        }
        return angle;
    }

    @SuppressLint("NewApi")
    public Point getImageViewOrginPoint() {
        int left = svgView.getLeft();
        int top = svgView.getTop();
        Point p = new Point(left, top);
        if (UiUtils.isHoneycombOrLater()) {
            if (svgView.getRotation() % 180 != 0) {
                p.x = top;
                p.y = left;
            }
        }
        return p;
    }

    @Override
    public void update(Observable observable, Object object) {
        if (observable instanceof DrawingSettings) {
            DrawingSettings settings = (DrawingSettings) observable;
            Annotation lastAnnotation = AnnotationManager.getInstance().getCurrent();
            ToolType type = settings.getShapeType();
            if (type != ToolType.Text) {
                if (textWindow != null && textWindow.isTextEditVisible()) {
                    commitTextWindow();
                } else if (lastAnnotation != null && AnnotationManager.getInstance().isTemporary()) {
                    if (svgView != null) {
                        svgView.updateAnnotation(lastAnnotation);
                    }
                    editingText = null;
                }
                AnnotationManager.getInstance().setCurrent(null);
                if (svgView != null) {
                    svgView.invalidateAll();
                }
            }
        }
    }

    /**
     * Same list as getSvgElements, taken from the layer.
     */
    @Override
    public List<SvgElement> getAllSVGElements() {
        return getSvgElements();
    }
}
