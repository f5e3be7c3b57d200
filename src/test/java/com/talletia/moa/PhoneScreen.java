package com.talletia.moa;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * A screen as a phone lays it out. Tests that run with {@code @Config(qualifiers = PhoneScreen.PHONE)} and
 * {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)} (so that text has its real size) lay the window out at the phone's
 * size with {@link #layOut(Activity)} once the screen has its data, then ask {@link #shows(View)} of what a user must see.
 */
public final class PhoneScreen {

    /** A 720x1280 phone. */
    public static final String PHONE = "w360dp-h640dp-xhdpi";

    private PhoneScreen() {
    }

    /** Lays the activity's window out at the whole screen. */
    public static void layOut(Activity a) {
        layOut(a.getWindow().getDecorView(), a.getResources().getDisplayMetrics().widthPixels,
                a.getResources().getDisplayMetrics().heightPixels);
    }

    /** Lays a view out at the given size: a screen inside the main screen's tabs gets the tab area's. */
    public static void layOut(View root, int width, int height) {
        for (int pass = 0; pass < 2; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
    }

    /** Whether the view is shown with room of its own, some of it inside the screen (and inside what scrolls it). */
    public static boolean shows(View v) {
        Rect r = new Rect();
        return v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r)
                && r.width() > 0 && r.height() > 0;
    }
}
