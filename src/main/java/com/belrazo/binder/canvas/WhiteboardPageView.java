/*
 * Whiteboard page that draws a blank white bitmap sized to the page, rebuilt in resetPageState and
 * freed in releaseResources.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belrazo.binder.util.PageCreator;
import com.belrazo.binder.util.ViewRecycler;

public class WhiteboardPageView extends PageView {
    protected Bitmap pageBitmap;

    public WhiteboardPageView(Context context) {
        super(context);
    }

    @Override
    protected void resetPageState() {
        // A zero width means the size is unknown, so it is derived from the model; if it stays
        // zero, no bitmap is made.
        if (this.pageSize.width == 0L && this.page != null) {
            this.pageSize = PageCreator.toPageSize(this.page);
        }

        if (this.pageSize.width > 0L) {
            try {
                // The old bitmap is detached from the view before it is recycled, so the view
                // never draws a recycled bitmap. If allocation fails, the view is left with no
                // bitmap.
                this.svgView.getImageView().setImageBitmap(null);
                ViewRecycler.recycleBitmap(this.pageBitmap);
                this.pageBitmap = null;
                this.pageBitmap = Bitmap.createBitmap((int) this.pageSize.width, (int) this.pageSize.height, Bitmap.Config.RGB_565);
                // Opaque white gives a blank white board.
                this.pageBitmap.eraseColor(Color.WHITE);
                this.svgView.getImageView().setImageBitmap(this.pageBitmap);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }

    }

    @Override
    protected void releaseResources() {
        ViewRecycler.recycleBitmap(this.pageBitmap);
        this.pageBitmap = null;
        ViewRecycler.clearImage(this.svgView.getImageView());
        this.releaseCurrentPage();
    }
}
