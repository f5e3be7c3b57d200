/*
 * Holds the current pen, text and tool choices in one shared Observable that is created when the
 * class loads. Changing the shape type, stroke width or stroke color notifies observers. The
 * shape-type change passes the previous ToolType as the argument, while the other two pass none.
 * The stroke width and stroke color setters also overwrite eraser width and fill color, so those
 * two must be set afterwards to keep different values.
 */
package com.belrazo.binder.canvas;

import com.belrazo.binder.annotation.ToolType;

import java.io.Serializable;
import java.util.Observable;

public class DrawingSettings extends Observable implements Serializable {
    /**
     * ARGB color ints; resetDefaults picks its defaults by index into this array.
     */
    public static final int[] PRESET_COLORS = {
            0xff202020,
            0xff333366,
            0xffff0000,
            0xff0066de,
            0xffff9900,
            0xff00cc00,
            0xffffff00
    };

    private static DrawingSettings instance;
    private int strokeColor;
    private int strokeWidth;
    private int fillColor;
    private int eraserWidth;
    private String fontFamily;
    private int textColor;
    private int textSize;
    private ToolType shapeType = ToolType.None;

    private boolean enabled = false;

    private DrawingSettings() {
        resetDefaults();
    }

    static {
        instance = new DrawingSettings();
    }

    public static DrawingSettings getInstance() {
        return instance;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getEraserWidth() {
        return eraserWidth;
    }

    public void setEraserWidth(int eraserWidth) {
        this.eraserWidth = eraserWidth;
    }

    public void setFontFamily(String font) {
        fontFamily = font;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public ToolType getShapeType() {
        return shapeType;
    }

    /**
     * True for exactly four tool types: ArrowLine, Line, Rect and Ellipse.
     */
    public boolean isLineShape() {
        return shapeType == ToolType.ArrowLine
                || shapeType == ToolType.Line
                || shapeType == ToolType.Rect
                || shapeType == ToolType.Ellipse;
    }

    public void setShapeType(ToolType shapeType) {
        ToolType previousType = this.shapeType;
        this.shapeType = shapeType;
        setChanged();
        notifyObservers(previousType);
    }

    public boolean hasShape() {
        return shapeType != ToolType.None;
    }

    /**
     * Width of Stroke
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        setEraserWidth(strokeWidth);
        this.strokeWidth = strokeWidth;
        setChanged();
        notifyObservers();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        setFillColor(color);
        this.strokeColor = color;
        setChanged();
        notifyObservers();
    }

    public void resetDefaults() {
        // Order matters: setStrokeWidth(4) also sets eraser width to 4, and setStrokeColor sets
        // fill to index 3. The eraser and fill calls therefore come after, so the values end at 9
        // and index 2. When the constructor calls this, no observer is registered yet.
        setStrokeWidth(4);
        setShapeType(ToolType.None);
        setStrokeColor(PRESET_COLORS[3]);
        setFillColor(PRESET_COLORS[2]);
        setEraserWidth(9);
        setFontFamily("SANS_SERIF");
        setTextSize(19);
        setTextColor(PRESET_COLORS[6]);
        enabled = false;
    }

    /**
     * Changing enabled does not notify observers.
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public boolean getEnabled() {
        return enabled;
    }

}
