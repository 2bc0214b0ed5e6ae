/*
 * Adapts the libGDX GestureDetector to a listener that also hears raw finger lifts. The
 * constructor wraps the listener in a GestureAdapter that passes each gesture callback straight
 * through, except that panStop is renamed panFinished and loses its pointer and button. touchUp is
 * overridden on the detector itself, so the listener hears a lift only after the detector has
 * processed it, and either side returning true marks the event handled.
 */
package com.dalralix.gdx;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

/**
 * A GestureDetector that also tells its listener when a finger is lifted and when a pan ends.
 */
public class GestureDetectorWithTouchUp extends GestureDetector {

    /**
     * The gestures of GestureDetector plus touchUp, with the end of a pan reported as panFinished.
     */
    public interface GestureListenerWithTouchUp {

        boolean touchDown(float x, float y, int pointer, int button);

        /**
         * Called after the detector has handled the same lift; returning true marks the event
         * handled even when the detector did not.
         */
        boolean touchUp(float x, float y, int pointer, int button);

        boolean tap(float x, float y, int count, int button);

        boolean longPress(float x, float y);

        boolean fling(float velocityX, float velocityY, int button);

        boolean pan(float x, float y, float deltaX, float deltaY);

        boolean panFinished(float x, float y);

        boolean zoom(float initialDistance, float distance);

        boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2);
    }

    /**
     * Kept because touchUp runs on the detector rather than through the adapter; the adapter
     * itself captures the final constructor parameter, since this field cannot be read before
     * super returns.
     */
    private final GestureListenerWithTouchUp listener;

    public GestureDetectorWithTouchUp(float halfTapSquareSize, float tapCountInterval, float longPressDuration,
                                      float maxFlingDelay, final GestureListenerWithTouchUp listener) {
        super(halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay, new GestureAdapter() {
            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                return listener.touchDown(x, y, pointer, button);
            }

            @Override
            public boolean tap(float x, float y, int count, int button) {
                return listener.tap(x, y, count, button);
            }

            @Override
            public boolean longPress(float x, float y) {
                return listener.longPress(x, y);
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                return listener.fling(velocityX, velocityY, button);
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                return listener.pan(x, y, deltaX, deltaY);
            }

            @Override
            public boolean panStop(float x, float y, int pointer, int button) {
                // Only the end point reaches the listener; pointer and button are dropped.
                return listener.panFinished(x, y);
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                return listener.zoom(initialDistance, distance);
            }

            @Override
            public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                return listener.pinch(initialPointer1, initialPointer2, pointer1, pointer2);
            }
        });
        this.listener = listener;
    }

    @Override
    public boolean touchUp(float x, float y, int pointer, int button) {
        // The detector finishes its gesture (tap, pan end, fling) before the listener hears of the lift.
        boolean handled = super.touchUp(x, y, pointer, button);
        // The listener call comes first so it runs on every lift; with handled on the left, a true
        // value would short-circuit the || and skip it.
        return listener.touchUp(x, y, pointer, button) || handled;
    }
}
