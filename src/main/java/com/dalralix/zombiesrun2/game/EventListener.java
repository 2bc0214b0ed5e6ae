package com.dalralix.zombiesrun2.game;

import com.dalralix.zombiesrun1.orm.models.base.Event;

/**
 * Any object that can listen for events within the game (e.g. changes in metres, seconds etc)
 * must implement this class.
 *
 */
public interface EventListener {
    /**
     * Fires the given event.  The first event listener to return true wins, so
     * if you want other listeners to have a crack at it, make sure you return false.
     *
     * @param event the event to fire
     * @return true if the event is handled, false if it should be passed on
     */
    boolean onEvent(Event event);

    /**
     * Mark the event as looked after and ready to move out of the queue.
     * Note that this is called whether you returned true or false in {@link #onEvent}
     * to handle the event, and even if you didn't know anything about it.
     * <p/>
     * DON'T LAUGH THIS IS IMPORTANT
     *
     * @param event
     */
    void markEventAsFinished(Event event);
}
