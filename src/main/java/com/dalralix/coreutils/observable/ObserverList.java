/*
 * Keeps a lock-guarded map of observers, each keyed by a fresh disposable handle that removes just
 * that observer when disposed. Notification calls every observer registered when it starts.
 */
package com.dalralix.coreutils.observable;

import com.dalralix.observable.Disposable;
import com.dalralix.observable.Observer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class ObserverList<T> {

    private HashMap<Disposable, Observer<T>> mObservers=new HashMap<Disposable, Observer<T>>();
    private Lock mLock=new ReentrantLock();
    
    Disposable addObserver(Observer<T> observer) {
        mLock.lock();
        // Each handle is a new object compared by identity, so the same observer added twice gets
        // two entries and is notified twice.
        Disposable disposable = new ObserverListDisposable();
        mObservers.put(disposable, observer);
        mLock.unlock();
        
        return disposable;
    }

    void notifyObservers(T item) {
        mLock.lock();
        // Observers are called on a snapshot outside the lock, so one may add or dispose observers
        // while being notified; a removed observer still gets the current item.
        HashMap<Disposable, Observer<T>> copy = new HashMap<Disposable, Observer<T>>(mObservers);
        mLock.unlock();
        for(Map.Entry<Disposable, Observer<T>> entry : copy.entrySet()) {
            Observer<T> observer = entry.getValue();
            observer.observe(item);
        }
    }

    
    class ObserverListDisposable implements Disposable {
        public void dispose() {
            mLock.lock();
            // Removing an absent key does nothing, so disposing twice is harmless.
            mObservers.remove(ObserverListDisposable.this);
            mLock.unlock();
        }
    }
}
