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

    public void addObserver(Observer<T> observer) {
        mObserverList.addObserver(observer);
    }

    /**
     * Adds observer and if non-null immediately notifies it with existing value.
     *
     * @param observer non-null observer
     */
    public void addObserverImmediate(Observer<T> observer) {
        if (current != null) {
            observer.observe(current);
        }
        addObserver(observer);
    }
}
