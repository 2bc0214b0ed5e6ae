package com.dalralix.zombiesrun2.game.mechanics.chase;

/**
 * Listener for groan events
 */
public interface GroanListener {
    /**
     * Called when the caught groan ends, just before both players are released.
     */
    void onPlayerCaughtGroanCompleted();
}
