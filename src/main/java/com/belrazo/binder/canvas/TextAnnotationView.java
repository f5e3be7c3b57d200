/*
 * Overlays four full-size children on a page: a blinking play indicator, a laser pointer icon, an
 * anchor icon for text tags and a text input box, all laid out over the whole view. Taps on SVG
 * elements arrive as ElementTapListener calls. An audio tag tap hands the event to the shared
 * AudioPlayerManager and plays a local file. A text tag tap moves the anchor over the element and
 * posts a styled bubble popup there. The playback callbacks place and blink the indicator only for
 * the element whose target string matches the playing source, and hide it when playback stops.
 * Most other methods forward to a child and return a default when it is null.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.service.AudioPlayerManager;
import com.belrazo.binder.service.AudioPlayerService;
import com.belrazo.binder.util.Size;
import com.belrazo.binder.widget.BubblePopup;
import com.belrazo.binder.element.AudioElement;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgElement.SvgEvent;
import com.belrazo.binder.element.TextAreaElement;

import java.io.File;

/**
 * View contains overlay elements for page annotations
 *  - Movable indicator for text audio annotation
 *  - Movable icon for text annotation item
 *  - Bubble tool tip for text annotation
 */
public class TextAnnotationView extends FrameLayout implements SvgElementView.ElementTapListener,
  AudioPlayerService.PlaybackListener {
    private PlayIndicatorView movableView;
    private MovableIconView laserPointer;
    private InputBox textEditView;
    /**
     * Package-visible so TextDismissListener can hide it when the bubble closes.
     */
    MovableIconView textTagAnchor;

    public TextAnnotationView(Context context) {
        super(context);
        // The children are added in this order, so the input box, added last, draws above the
        // icons.
        initMovableView();
        initLaserPointer();
        initTextTagAnchor();
        initTextEditView();
    }

    private void initTextEditView() {
        textEditView = new InputBox(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        super.addView(textEditView, params);
    }

    private void initTextTagAnchor() {
        textTagAnchor = new MovableIconView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        super.addView(textTagAnchor, params);
    }

    private void initLaserPointer() {
        laserPointer = new MovableIconView(getContext());
        laserPointer.setIconResId(R.drawable.annotation_laserpointer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        super.addView(laserPointer, params);
    }

    private void initMovableView() {
        movableView = new PlayIndicatorView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        super.addView(movableView, params);
    }


    /**
     * Offsets the point by half the unscaled icon size so the icon's center lands on it. For
     * example, a 40x40 icon at (200,300) is placed at (180,280). Nothing happens until the icon
     * reports a size.
     */
    public void centerLaserPointer(int xPos, int yPos) {
        if (laserPointer != null) {
            Size size = laserPointer.getOriginalIconSize();
            if (size != null) {
                laserPointer.setIconPosition(xPos - (int) size.width / 2, yPos - (int) size.height / 2);
            }
        }
    }

    public void setEditBounds(Rect bounds) {
        if(textEditView!=null) textEditView.setEditBounds(bounds);
    }

    public void setEditPosition(int xPos, int yPos) {
        if(textEditView!=null) textEditView.setEditPosition(xPos, yPos);
    }

    public Rect getTextWindowBounds() {
        return textEditView!=null ? textEditView.getEditBounds() : new Rect();
    }

    public void refreshLaserPointer() {
        if (laserPointer != null) {
            laserPointer.refreshPosition();
        }
    }

    public void hideLaserPointer() {
        if (laserPointer != null) {
            laserPointer.hideIcon();
        }
    }

    /**
     * The same scale goes to all four children so the icons and the editor follow the page.
     */
    public void setScale(float scale) {
        if (laserPointer != null) {
            laserPointer.setScale(scale);
        }
        if (movableView != null) {
            movableView.setScale(scale);
        }
        if (textTagAnchor != null) {
            textTagAnchor.setScale(scale);
        }
        if(textEditView!=null) textEditView.setScale(scale);
    }

    public void startPlayIndicator() {
        if (movableView != null) {
            movableView.scheduleNextBlink();
        }
    }

    public void clearTextInput() {
        if(textEditView!=null) textEditView.clearInput();
    }

    @Override
    public void onAudioTagTap(SvgEvent event) {
        // Only AudioElement targets are handled. The event and this listener are registered with
        // the manager before the path checks, so the playback callbacks can later match the source
        // against event.target.
        SvgElement target = event.target;
        if (target instanceof AudioElement) {
            AudioElement element = (AudioElement) target;
            AudioPlayerManager.getInstance().setData(event);
            AudioPlayerManager.getInstance().setListener(this);

            String path = element.getLocalPath();
            // An empty local path returns here, so the fallback below is reached only when a local
            // path exists but its file is missing.
            if (path == null || path.length() == 0) {
                return;
            }
            File file = null;
            if (path != null && path.length() > 0)
                file = new File(path);
            // When the file is missing, the path is replaced by the attribute whose name getHref
            // returns, if present, and that path must also exist before playback starts. The
            // target's string form is passed as the source tag that the callbacks compare.
            if (!file.exists()) {
                if (element.hasAttribute(element.getHref()))
                    path = element.getAttribute(element.getHref());
            }
            if (path != null && path.length() != 0 && new File(path).exists()) {
                AudioPlayerManager.getInstance().play(ApplicationDelegate.getContext(), path, "" + target);
            }
        }
    }

    @Override
    public void onTextTagTap(SvgEvent evt) {
        SvgElement element = evt.source;
        // Returns at once when the event has no source element.
        if (element == null)
            return;
        RectF bounds = element.computeBounds();

        // The anchor icon is sized and moved over the element bounds, so the bubble anchored to
        // its movable view appears at the element.
        if (textTagAnchor != null) {
            textTagAnchor.setIconSize((int) bounds.width(), (int) bounds.height());
            textTagAnchor.setIconPosition((int) bounds.left, (int) bounds.top);
        }

        String textString = null;
        TextAreaElement textElement = null;
        // Only the first TextAreaElement child supplies the text and style. Empty or missing text
        // shows no bubble, even though the anchor has already moved.
        for (SvgElement child : element.getChildren()) {
            if (child instanceof TextAreaElement) {
                textElement = (TextAreaElement) child;
                textString = textElement.getText();
                break;
            }
        }

        if (!TextUtils.isEmpty(textString)) {
            BubblePopup popup = new BubblePopup(R.layout.bubble_text_tag, textTagAnchor.getMovableView());
            popup.setOnDismissListener(new TextDismissListener(this));

            TextView textView = (TextView) popup.getContentView().findViewById(R.id.text);

            textView.setText(textString);
            if (textElement != null) {
                // setTextSize(float) takes scaled pixels, so the element's font size is applied as
                // sp.
                textView.setTextSize(textElement.getFontSize());

                if (textElement.isBold() && textElement.isItalic()) {
                    textView.setTypeface(null, Typeface.BOLD_ITALIC);
                } else if (textElement.isBold()) {
                    textView.setTypeface(null, Typeface.BOLD);
                } else if (textElement.isItalic()) {
                    textView.setTypeface(null, Typeface.ITALIC);
                } else {
                    textView.setTypeface(null, Typeface.NORMAL);
                }

                textView.setGravity(getGravity(textElement));
                textView.setTextColor(textElement.getFill().intValue());
            }
            // Showing is posted to this view's message queue, so it runs after this call returns.
            super.post(new TextShowRunnable(this, popup));
        }
    }

    /**
     * Maps text-align to gravity, ignoring case, for start, center, right and end. Any other
     * value, including left or null, gives LEFT.
     */
    private int getGravity(TextAreaElement textElement) {
        int gravity = Gravity.LEFT;
        if (textElement != null && textElement.getTextAlign() != null) {
            if ("start".equalsIgnoreCase(textElement.getTextAlign())) {
                gravity = Gravity.START;
            } else if ("center".equalsIgnoreCase(textElement.getTextAlign())) {
                gravity = Gravity.CENTER;
            } else if ("right".equalsIgnoreCase(textElement.getTextAlign())) {
                gravity = Gravity.RIGHT;
            } else if ("end".equalsIgnoreCase(textElement.getTextAlign())) {
                gravity = Gravity.END;
            }
        }
        return gravity;
    }

    /**
     * Hands the point to the parent PageView's toDisplayPoint. With any other parent nothing
     * happens.
     */
    void notifyParentPoint(Point anchor) {
        ViewParent parent = super.getParent();
        if (parent instanceof PageView) {
            ((PageView) parent).toDisplayPoint(anchor);
        }
    }

    @Override
    public void onPlaybackStarted(String source) {
        // The data stored by onAudioTagTap identifies which element started playback. A source
        // that does not match its target string is ignored, so another element's playback leaves
        // the indicator alone.
        Object data = AudioPlayerManager.getInstance().getData();
        if (data instanceof SvgEvent) {
            SvgEvent event = (SvgEvent) data;

            if (!TextUtils.equals(source, "" + event.target)) {
                return;
            }

            SvgElement element = event.source;
            if (element == null) {
                return;
            }
            RectF bounds = element.computeBounds();
            Point pos = new Point();
            pos.set((int) bounds.centerX(), (int) bounds.centerY());

            if (movableView != null) {
                Size imageSize = new Size();
                movableView.measureImage(imageSize);
                int minSize = 0;
                // The indicator takes the full image width when the element is wider than that,
                // and 40% of it otherwise. For example, with an 80px image a 100px-wide element
                // gets 80 and a 60px one gets 32, centered on the element.
                if ((int) bounds.width() > (int) imageSize.width) {
                    minSize = (int) imageSize.width;
                } else {
                    minSize = (int) (imageSize.width * 0.4f);
                }
                movableView.setIconSize(minSize, minSize);
                movableView.setIconPosition(pos.x - minSize / 2, pos.y - minSize / 2);
            }

            startPlayIndicator();
        }
    }

    @Override
    public void onPlaybackStopped(String source) {
        // The indicator hides for any source, but the stored data is cleared only when the source
        // matches the tapped target.
        if (movableView != null) {
            movableView.hideIcon();
        }
        Object data = AudioPlayerManager.getInstance().getData();
        if (data instanceof SvgEvent) {
            SvgEvent evt = (SvgEvent) data;
            if (TextUtils.equals(source, "" + evt.target)) {
                AudioPlayerManager.getInstance().setData(null);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After FrameLayout's own layout, every child is laid out again to the same bounds passed
        // to this view.
        super.onLayout(changed, left, top, right, bottom);
        if (movableView != null) {
            movableView.layout(left, top, right, bottom);
        }
        if (laserPointer != null) {
            laserPointer.layout(left, top, right, bottom);
        }
        if (textTagAnchor != null) {
            textTagAnchor.layout(left, top, right, bottom);
        }
        if(textEditView!=null) textEditView.layout(left, top, right, bottom);
    }

    /**
     * Check if touch point is outside of text editor
     * @param xPos touch x pos
     * @param yPos touch y pos
     * @return true if point is outside of editor
     */
    public boolean isOutsideTextEdit(int xPos, int yPos) {
        return textEditView!=null ? textEditView.isOutsideEditBounds(xPos, yPos) : false;
    }

    /** Set text for text editor */
    public void setText(String content) {
        if(textEditView!=null) textEditView.setText(content);
    }

    /** Get text from text editor */
    public String getText() {
        return textEditView!=null ? textEditView.getText() : "";
    }

    /** Hide text editor view */
    public void hideTextEdit() {
        if(textEditView!=null) textEditView.hideEdit();
    }

    public float getFontSize() {
        // Returns 10 when there is no editor.
        return textEditView!=null ? textEditView.getFontSize() : 10;
    }

    /** Clear all text from text editor */
    public void clearText() {
        if(textEditView!=null) textEditView.clearText();
    }

    /** @return true if editor is visible */
    public boolean isTextEditVisible() {
        return textEditView!=null ? textEditView.isEditVisible() : false;
    }

    public void setOnTextWindowEventListener(InputBox.EnterListener listener) {
        if(textEditView!=null) textEditView.setOnEventListener(listener);
    }
}
