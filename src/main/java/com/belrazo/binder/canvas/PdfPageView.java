/*
 * An image page view under its own type, used for PDF pages.
 */
package com.belrazo.binder.canvas;

import android.content.Context;

public class PdfPageView extends ImagePageView {
    public PdfPageView(Context context) {
        super(context);
    }
}
