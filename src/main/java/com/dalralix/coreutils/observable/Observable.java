package com.dalralix.coreutils.observable;

import com.dalralix.observable.Disposable;
import com.dalralix.observable.Observer;

/**
 * A value that changes over time. The Generator given to the constructor is called at once,
 * inside the constructor, with the Put through which new values are published; each one is passed
 * to every observer.
 */
public class Observable<T> {

    public interface Generator<T> {
        void generate(Put<T> put);
    }

    public interface Put<T> {
        void put(T t);
    }

    private final ObserverList<T> mObserverList = new ObserverList<T>();

    public Observable(Generator<T> generator) {
        generator.generate(new Put<T>() {
            @Override
            public void put(T t) {
                mObserverList.notifyObservers(t);
            }
        });
    }

    /**
     * The observer is told of every later value until the returned Disposable is disposed.
     */
    public Disposable addObserver(Observer<T> observer) {
        return mObserverList.addObserver(observer);
    }
}
