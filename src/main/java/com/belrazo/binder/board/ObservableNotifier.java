/*
 * Marks itself changed and then notifies, because Observable.notifyObservers does nothing unless
 * setChanged has run first.
 */
package com.belrazo.binder.board;

import java.util.Observable;

public class ObservableNotifier extends Observable {

    public void notifyChanged(Object object) {
        super.setChanged();
        super.notifyObservers(object);
    }
}
