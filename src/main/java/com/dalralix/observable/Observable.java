package com.dalralix.observable;

public class Observable<T> {
    private static final String TAG = "Observable";
    private T current;
    ObserverList<T> mObserverList = new ObserverList<>();

    public T getCurrent() {
        return current;
    }

    void put(T t) {
        this.current = t;
        mObserverList.notifyObservers(t);
    }

    /**
     * The observer is told of every later value until the returned Disposable is disposed.
     */
    public Disposable addObserver(Observer<T> observer) {
        return mObserverList.addObserver(observer);
    }

    /**
     * Adds observer and if non-null immediately notifies it with existing value.
     *
     * @param observer non-null observer
     */
    public Disposable addObserverImmediate(Observer<T> observer) {
        if (current != null) {
            observer.observe(current);
        }
        return addObserver(observer);
    }
}
