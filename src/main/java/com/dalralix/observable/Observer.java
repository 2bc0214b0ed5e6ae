/*
 * Callback interface that receives each value an Observable publishes through put.
 */
package com.dalralix.observable;

public interface Observer<T> {
    void observe(T t);
}
