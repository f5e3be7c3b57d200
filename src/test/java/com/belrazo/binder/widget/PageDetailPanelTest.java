package com.belrazo.binder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page screen's action panel, as the SDK page view inflates it: its buttons report to the
 * page screen, and panels shown by a tap hide again after five seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class PageDetailPanelTest {

    private SDKPageDetailActionPanel inflatePanel(List<String> calls) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View actionView = LayoutInflater.from(activity).inflate(R.layout.page_detail_action_panel_for_sdk, null);
        SDKPageDetailActionPanel panel = (SDKPageDetailActionPanel) actionView.findViewById(R.id.MX_PageDetail_ActionPanel);
        PageDetailPanelListener listener = (PageDetailPanelListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PageDetailPanelListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        panel.setOnPageDetailControlPanelListener(listener);
        activity.setContentView(actionView);
        return panel;
    }

    @Test
    public void undoAndRedoReachThePageScreen() {
        List<String> calls = new ArrayList<>();
        SDKPageDetailActionPanel panel = inflatePanel(calls);

        panel.findViewById(R.id.page_detail_undo).performClick();
        panel.findViewById(R.id.page_detail_redo).performClick();

        assertEquals(List.of("onUndoClicked", "onRedoClicked"), calls);
    }

    @Test
    public void panelsShownByATapHideAfterFiveSeconds() {
        SDKPageDetailActionPanel panel = inflatePanel(new ArrayList<>());
        assertTrue(panel.isPrimaryVisible());

        panel.hidePanels();
        assertFalse(panel.isPrimaryVisible());

        // the next tap brings them back, for five seconds
        panel.hidePanels();
        assertTrue(panel.isPrimaryVisible());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(panel.isPrimaryVisible());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(panel.isPrimaryVisible());
    }
}
