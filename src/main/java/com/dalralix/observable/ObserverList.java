/*
 * Stores observers in a map keyed by the Disposable returned for each, and notifyObservers passes
 * every value to all of them in no fixed order.
 */
package com.dalralix.observable;

import java.util.HashMap;
import java.util.Map;

class ObserverList<T> {
    private HashMap<Disposable, Observer<T>> mObservers;

    ObserverList() {
        mObservers = new HashMap<>();
    }

    Disposable addObserver(Observer<T> observer) {
        Disposable disposable = new ObserverListDisposable();
        mObservers.put(disposable, observer);
        return disposable;
    }

    void notifyObservers(T t) {
        for (Map.Entry<Disposable, Observer<T>> entry : mObservers.entrySet()) {
            Observer<T> observer = entry.getValue();
            observer.observe(t);
        }
    }

    /**
     * An inner class, so dispose reaches the enclosing map; with no equals override, each handle
     * is its own key and removes only its entry.
     */
    class ObserverListDisposable implements Disposable {
        @Override
        public void dispose() {
            mObservers.remove(this);
        }
    }
}
