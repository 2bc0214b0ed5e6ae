/*
 * Write-only handle: put stores the value in its Observable and notifies observers.
 */
package com.dalralix.observable;

public class Sink<T> {
    private Observable<T> mObservable;
    Sink(Observable<T> observable) {
        mObservable = observable;
    }

    public void put(T t) {
        mObservable.put(t);
    }
}
