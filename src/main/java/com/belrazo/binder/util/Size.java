/*
 * Mutable pair of long width and height, used for screen sizes and text measurements; callers read
 * and write the public fields directly.
 */
package com.belrazo.binder.util;

public class Size {
    public long width = 0;
    public long height = 0;

    public Size() {
        width = 0;
        height = 0;
    }

    public Size(long width, long height) {
        this.width = width;
        this.height = height;
    }

    public boolean sameSizeAs(Size size) {
        return width == size.width && height == size.height ? true : false;
    }

    @Override
    public String toString() {
        return "(" + width + ":" + height + ")";
    }
}
