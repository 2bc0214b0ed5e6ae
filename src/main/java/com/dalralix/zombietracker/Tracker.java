/*
 * Base for trackers that publish typed updates: subclasses call update, which puts the item into
 * the sink of the source whose observable getSignal returns.
 */
package com.dalralix.zombietracker;

import com.dalralix.coreutils.observable.Observable;
import com.dalralix.coreutils.observable.Source;

public abstract class Tracker<T> implements ActivityTracker {

    private Source<T> mSource = new Source<T>(null);

    public Observable<T> getSignal() {
        return mSource.getObservable();
    }

    protected void update(T trackerUpdateItem) {
        mSource.getSink().put(trackerUpdateItem);
    }
}
