/*
 * Set by rebuildMenu and does the same as MenuButtonClickListener: each tap toggles the owner's
 * current popup with its current visibleItems.
 */
package com.talletia.moa.menu;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

class MenuClickListener implements View.OnClickListener {
    final MenuManager owner;
    final WebView webView;
    final Button button;

    MenuClickListener(MenuManager owner, WebView webView, Button button) {
        this.owner = owner;
        this.webView = webView;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        owner.popup.toggle(owner.visibleItems, webView, button);
    }
}
