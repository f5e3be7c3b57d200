/*
 * Shows a floating text field with a corner resize handle over a canvas, placed with absolute x/y
 * layout parameters. The inflated container starts hidden at the minimum size. setEditBounds and
 * setEditPosition reveal it, first resetting it to the minimum size whenever it was hidden.
 * Touches on the field and on the handle go to separate listeners, which store their coordinates
 * in the package fields below and call back into setEditPosition and resizeEdit. Enter key events
 * are consumed and forwarded to the registered EnterListener.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;

public class InputBox extends AbsoluteLayout implements View.OnKeyListener {

    private final View container;
    private final EditText editText;
    private final ImageView resizeHandle;
    /**
     * Lower bounds for the container size in pixels. resizeEdit never goes below them, and
     * resetEditSize returns to exactly them.
     */
    private final int minWidth = ApplicationDelegate.getDimensionPixelSize(R.dimen.min_textbox_width);
    private final int minHeight = ApplicationDelegate.getDimensionPixelSize(R.dimen.min_textbox_height);
    /**
     * Touch state shared with InputDragListener: the offset inside the field at ACTION_DOWN and
     * the latest raw screen point.
     */
    float downX;
    float downY;
    float rawX;
    float rawY;
    /**
     * Touch state shared with InputResizeListener: the raw screen point of the previous resize
     * event and of the current one.
     */
    float resizeDownX;
    float resizeDownY;
    float resizeRawX;
    float resizeRawY;
    private EnterListener enterListener;

    public InputBox(Context context) {
        super(context);

        // Inflated without a root, so the container has no layout parameters until addView below
        // supplies AbsoluteLayout defaults.
        container = LayoutInflater.from(context).inflate(R.layout.layout_input_box, null);
        editText = (EditText) container.findViewById(R.id.et_input);
        editText.setOnFocusChangeListener(new InputFocusListener(this));
        editText.setOnTouchListener(new InputDragListener(this));
        editText.setOnKeyListener(this);
        resizeHandle = (ImageView) container.findViewById(R.id.iv_resize);
        resizeHandle.setOnTouchListener(new InputResizeListener(this));
        // Must run before resetEditSize, which casts and edits the default
        // AbsoluteLayout.LayoutParams created here; before this call getLayoutParams would return
        // null.
        super.addView(container);
        resetEditSize();
        container.setVisibility(View.GONE);
    }

    public void clearInput() {
        editText.clearFocus();
        ActivityUtils.hideKeyboard(getContext(), editText);
    }

    public void setEditBounds(Rect bd) {
        // A hidden box shrinks back to the minimum size before it reappears, then the given bounds
        // overwrite position and size; e.g. Rect(10, 20, 210, 120) gives x 10, y 20, 200 by 100.
        if (container.getVisibility() != View.VISIBLE) {
            resetEditSize();
            container.setVisibility(View.VISIBLE);
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.x = bd.left;
        lp.y = bd.top;
        lp.width = bd.width();
        lp.height = bd.height();

        container.setLayoutParams(lp);
    }

    /**
     * Moves without changing size, so an already visible box keeps the size from its last resize
     * or setEditBounds.
     */
    public void setEditPosition(int x, int y) {
        if (container.getVisibility() != View.VISIBLE) {
            resetEditSize();
            container.setVisibility(View.VISIBLE);
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.x = x;
        lp.y = y;
        container.setLayoutParams(lp);
    }

    public void setScale(float scale) {

    }

    /**
     * Reads positions from the last layout pass, in this view's coordinates, so a position set
     * since then appears only after the next layout.
     */
    public Rect getEditBounds() {
        Rect rect = new Rect();
        if (null != container) {
            rect.left = container.getLeft();
            rect.top = container.getTop();
            rect.right = container.getRight();
            rect.bottom = container.getBottom();
        }
        return rect;
    }

    /**
     * Returns pixels, matching setFontSize, which sets the size in pixel units, so the two
     * round-trip without conversion.
     */
    public float getFontSize() {
        if (null != editText) {
            return editText.getTextSize();
        }
        return 10F;
    }

    public void setFontSize(float size) {
        if (null != editText) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public String getText() {
        if (null != editText) {
            return editText.getText().toString();
        }

        return "";
    }

    public boolean isEditVisible() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    public void hideEdit() {
        if (null != container) {
            container.setVisibility(View.GONE);
        }
        ActivityUtils.hideKeyboard(getContext(), editText);
    }

    /**
     * x and y must be in this view's coordinates, the same space getEditBounds uses.
     */
    public boolean isOutsideEditBounds(int x, int y) {
        return !getEditBounds().contains(x, y);
    }

    public void setText(final String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean bRet = false;
        if (i == KeyEvent.KEYCODE_ENTER) {
            if (enterListener != null) {
                enterListener.onEnterPressed(view);
            }
            bRet = true;
        }
        return bRet;
    }

    public void setOnEventListener(final EnterListener listener) {
        enterListener = listener;
    }

    /**
     * Adds the deltas to the current layout size and clamps each side to its minimum; e.g. width
     * 120 with dx -50 and minWidth 100 gives 70, raised to 100.
     */
    final void resizeEdit(int dx, int dy) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        int newWidth = lp.width + dx;
        int newHeight = lp.height + dy;

        int realWidth = Math.max(newWidth, minWidth);
        int realHeight = Math.max(newHeight, minHeight);

        lp.width = realWidth;
        lp.height = realHeight;

        container.setLayoutParams(lp);

    }

    public void clearText() {
        if (null != editText) {
            editText.setText("");
        }
    }

    private void resetEditSize() {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.width = minWidth;
        lp.height = minHeight;
        container.setLayoutParams(lp);
    }

    public interface EnterListener {
        void onEnterPressed(View view);
    }

}
