/*
 * Opens or closes the menu popup when the menu button is tapped. It reads owner.popup and
 * owner.visibleItems at tap time, so each tap uses whatever MenuManager last built.
 */
package com.talletia.moa.menu;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

class MenuButtonClickListener implements View.OnClickListener {
    final MenuManager owner;
    final WebView webView;
    final Button button;

    MenuButtonClickListener(MenuManager owner, WebView webView, Button button) {
        this.owner = owner;
        this.webView = webView;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        owner.popup.toggle(owner.visibleItems, webView, button);
    }
}
