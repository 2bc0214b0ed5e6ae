package com.dalralix.coreutils.observable;

/**
 * Just a convenience class for a common use case. This generates an Observable and a Sink  
 * to add to the beginning of an ObservableChain.  
 *
 * @param <T>
 */
public class Source<T> {
    @SuppressWarnings("FieldCanBeLocal")
    private Observable<T> mObservable;
    @SuppressWarnings("FieldCanBeLocal")
    private Sink<T> mSink;

    public Source(T initialValue) {
        mObservable = new Observable<T>(new Observable.Generator<T>() {
            @Override
            public void generate(Observable.Put<T> put) {
                // The put below works only if this callback has already run inside the Observable
                // constructor. Otherwise mSink is still null there.
                mSink = new Sink<T>(put);
            }
        });
        // Sends the initial value through the sink immediately.
        mSink.put(initialValue);
    }

    public Sink<T> getSink() {
        return mSink;
    }

    public Observable<T> getObservable() {
        return mObservable;
    }

}
