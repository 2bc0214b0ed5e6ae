/*
 * Lets producers push items into an Observable through the Put callback it supplied.
 */
package com.dalralix.coreutils.observable;

public class Sink<T> {
    private Observable.Put<T> mObservablePut;

    Sink(Observable.Put<T> observablePut) {
        mObservablePut = observablePut;
    }

    public void put(T item) {
        mObservablePut.put(item);
    }
}
