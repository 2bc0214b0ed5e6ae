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
    private Sink<T> mSinkOf;

    public Source(T initialValue) {
        mObservable = new Observable<T>(new Observable.Generator<T>() {
            @Override
            public void generate(Observable.Put<T> put) {
                // The put below works only if this callback has already run inside the Observable
                // constructor. Otherwise mSinkOf is still null there.
                mSinkOf = new Sink<T>(put);
            }
        });
        // Sends the initial value through the sink immediately.
        mSinkOf.put(initialValue);
    }

    public Sink<T> getSink() {
        return mSinkOf;
    }

    public Observable<T> getObservable() {
        return mObservable;
    }

}
