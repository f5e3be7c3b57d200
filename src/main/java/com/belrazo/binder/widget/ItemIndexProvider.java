package com.belrazo.binder.widget;

/**
 * Gives a page indicator the icon of each page.
 */
public interface ItemIndexProvider {
    int getIconResId(int position);

    int getCount();
}
