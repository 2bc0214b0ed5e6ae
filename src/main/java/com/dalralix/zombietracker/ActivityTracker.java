/*
 * Lifecycle that every tracker exposes: start, pause, resume, stop.
 */
package com.dalralix.zombietracker;

public interface ActivityTracker {

    void start();

    void pause();

    void resume();

    void stop();

}
