package com.belrazo.binder;

import java.util.Observable;

/**
 * Singleton {@link java.util.Observable} that notifies its observers of changes.
 *
 */
public class ChangeNotifier extends Observable {
    private static ChangeNotifier instance;

    private ChangeNotifier() {

    }

    /**
     * Double-checked lazy creation. The field is not volatile, so only the locked block guarantees
     * that a single instance is built.
     */
    public static ChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (ChangeNotifier.class) {
                if (instance == null) {
                    instance = new ChangeNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Notify all observers that an event occurred.
     *
     * @param userProfileChanged
     *            : not used
     */
    public void notifyChange(boolean userProfileChanged) {
        // Observable.notifyObservers does nothing unless setChanged was called first, so this call
        // must come before it.
        super.setChanged();

        /**
         * If the arg parameter is null, then all the observers are notified by calling their
         * {@link java.util.Observer#update(Observable, Object)} method with a null second parameter.
         */
        super.notifyObservers();
    }
}
