/*
 * Radio button that also paints a filled circle whose size follows a stroke size, set directly or
 * pushed to it as an Observer receiving Integer values.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.util.Observable;
import java.util.Observer;

public class PageDetailColorButton extends RadioButton implements Observer {

    private int strokeSize = 4;
    private int filledColor;

    public PageDetailColorButton(Context context) {
        super(context);
    }

    public PageDetailColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        if (this.strokeSize != strokeSize) {
            // Repaints only when the size actually changes.
            this.strokeSize = strokeSize;
            super.invalidate();
        }
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int filledColor) {
        // Does not invalidate, so a new color appears on the next redraw.
        this.filledColor = filledColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn after the radio button's own rendering, so the circle sits on top of it.
        super.onDraw(canvas);

        int curWidth = this.getWidth();
        int curHeight = this.getHeight();

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(filledColor);
        p.setStyle(Paint.Style.FILL);

        // circle radius scales with the stroke size
        float radius = ((float) (curWidth / 2) * (float) strokeSize) / 20.0f;
        canvas.drawCircle(curWidth / 2, curHeight / 2, radius, p);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Data of any other type is ignored.
        if (data instanceof Integer) {
            setStrokeSize((Integer) data);
        }
    }
}
