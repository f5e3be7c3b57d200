/*
 * Holds a pair of PageAssets and notifies java.util.Observable observers when setValues replaces
 * them. Observers receive the first value as the argument and read the second through getSecond.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.board.PageAssets;

import java.util.Observable;

public class DualValueObservable extends Observable {
    private PageAssets first;
    private PageAssets second;

    public PageAssets getPage() {
        return first;
    }

    public PageAssets getSecond() {
        return second;
    }

    public void setValues(PageAssets first, PageAssets second) {
        this.first = first;
        this.second = second;
        super.setChanged();
        super.notifyObservers(first);
    }
}
