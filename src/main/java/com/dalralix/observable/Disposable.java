/*
 * Handle whose dispose call ends a registration, such as an observer subscription.
 */
package com.dalralix.observable;

public interface Disposable {
    void dispose();
}
