package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page detail action panel of the SDK's layout.
 */
public class SDKPageDetailActionPanel extends PageDetailActionPanel {

    public SDKPageDetailActionPanel(Context context) {
        super(context);
    }

    public SDKPageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
