/*
 * Moves and zooms the orthographic map camera from gestures, with behaviour chosen by a mode. Base
 * mode allows pan, fling and pinch zoom, and tray mode allows pan and fling. Placing mode ignores
 * these gestures and edge-scrolls instead. Callbacks record state such as fling velocity, the last
 * pan point and the zoom at touch down, and update, called each frame, applies fling momentum and
 * edge scrolling. Pan and fling clamp the camera to ±2000 on each axis. Focus helpers reset zoom
 * and centre the camera over a building or the base origin. Every callback returns false, so other
 * listeners still receive the gesture.
 */
package com.dalralix.gdx.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.dalralix.gdx.GestureDetectorWithTouchUp;
import com.dalralix.gdx.helpers.IsometricConversor;

public class CameraController implements GestureDetectorWithTouchUp.GestureListenerWithTouchUp {

    private static final boolean DLOG = false;

    private static final int MAX_VIEW_LIMIT_X = 2000;
    private static final int MAX_VIEW_LIMIT_Y = 2000;

    private float velX, velY;
    private boolean flinging = false;
    private boolean panning = false;
    private float initialScale = 1;
    private OrthographicCamera camera;

    private int cameraMode;
    private static final int MODE_BASE = 0;
    private static final int MODE_TRAY = 1;
    private static final int MODE_PLACING = 2;

    // current x and y coords of panning
    private float panning_x;
    private float panning_y;



    public CameraController (Camera camera) {
        this.camera = (OrthographicCamera) camera;

        cameraMode = MODE_BASE;
    }

    @Override
    public boolean touchDown (float x, float y, int pointer, int button) {
        flinging = false;
        // Pinch zoom is computed relative to this value, so each new gesture starts from the
        // current zoom.
        initialScale = camera.zoom;

        return false;
    }

    public boolean touchUp (float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean tap (float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress (float x, float y) {
        return false;
    }

    @Override
    public boolean fling (float velocityX, float velocityY, int button) {
        if(cameraMode == MODE_BASE || cameraMode == MODE_TRAY) {
            flinging = true;
            // Velocity is multiplied by zoom, so a fling moves the camera further when zoomed out,
            // and update then decays it.
            velX = camera.zoom * velocityX * 0.25f;
            velY = camera.zoom * velocityY * 0.25f;
        }

        return false;
    }

    @Override
    public boolean pan (float x, float y, float deltaX, float deltaY) {

        panning_x = x;
        panning_y = y;
        panning = true;

        if(cameraMode == MODE_BASE || cameraMode == MODE_TRAY) {
            // Screen y grows downward while world y grows upward, so deltaY is added and deltaX
            // subtracted to drag the map with the finger.
            float camPositionY = camera.position.y + camera.zoom * deltaY;
            float camPositionX = camera.position.x + (-deltaX) * camera.zoom;

            if (camPositionY > MAX_VIEW_LIMIT_Y)
                camera.position.y = MAX_VIEW_LIMIT_Y;
            else if (camPositionY < -1 * MAX_VIEW_LIMIT_Y)
                camera.position.y = -1 * MAX_VIEW_LIMIT_Y;
            else
                camera.position.y = camPositionY;

            if (camPositionX > MAX_VIEW_LIMIT_X)
                camera.position.x = MAX_VIEW_LIMIT_X;
            else if (camPositionX < -1 * MAX_VIEW_LIMIT_X)
                camera.position.x = -1 * MAX_VIEW_LIMIT_X;
            else
                camera.position.x = camPositionX;
        }

        return false;
    }

    @Override
    public boolean zoom(float originalDistance, float currentDistance) {

        if(cameraMode == MODE_BASE) {
            // Example: fingers start 200 apart and end 100 apart with an initial zoom of 1, giving
            // ratio 2 and zoom 2, a zoomed-out view.
            float ratio = originalDistance / currentDistance;
            camera.zoom = getZoomForRatio(ratio);
        }

        return false;
    }

    public float getZoomForRatio(float ratio) {
        return (float) Math.min(Math.max(initialScale * ratio, 0.6), 6);
    }

    @Override
    public boolean pinch (Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
        return false;
    }

    public void update () {

        if (flinging) {
            // Velocity decays by 10% on every update call, independent of frame time.
            velX *= 0.9f;
            velY *= 0.9f;

            Interpolation interpolation = getInterpolation();
            // The frame time, capped at one second, is passed through exp10Out, so the step grows
            // quickly with delta time before levelling off.
            float percentComplete = interpolation.apply(Math.min(1f, Gdx.graphics.getDeltaTime() / 1f));

            float camPositionY = camera.position.y + velY * percentComplete;
            float camPositionX = camera.position.x + (-velX) * percentComplete;

            if (camPositionY > MAX_VIEW_LIMIT_Y)
                camera.position.y = MAX_VIEW_LIMIT_Y;
            else if (camPositionY < -1 * MAX_VIEW_LIMIT_Y)
                camera.position.y = -1 * MAX_VIEW_LIMIT_Y;
            else
                camera.position.y = camPositionY;

            if (camPositionX > MAX_VIEW_LIMIT_X)
                camera.position.x = MAX_VIEW_LIMIT_X;
            else if (camPositionX < -1 * MAX_VIEW_LIMIT_X)
                camera.position.x = -1 * MAX_VIEW_LIMIT_X;
            else
                camera.position.x = camPositionX;


            // Tiny velocities are zeroed so the camera stops drifting; flinging stays true, but
            // later steps add nothing.
            if(Math.abs(velX) < 0.01f) velX = 0;
            if(Math.abs(velY) < 0.01f) velY = 0;
        }

        if(cameraMode == MODE_PLACING) {
            if(panning == true) {

                // panning_x and panning_y are screen coordinates from pan, so a drag within 40
                // pixels of a screen edge scrolls the camera 5 zoom-scaled units per frame toward
                // that edge, until panFinished clears panning.
                if(panning_x < 40)
                    camera.position.add(camera.zoom * -5, 0, 0);
                else if(panning_x > Gdx.graphics.getWidth()-40)
                    camera.position.add(camera.zoom * 5, 0, 0);

                if(panning_y < 40)
                    camera.position.add(0, camera.zoom * 5, 0);
                else if(panning_y > Gdx.graphics.getHeight()-40)
                    camera.position.add(0, camera.zoom * -5, 0);

            }
        }
    }

    private Interpolation getInterpolation() {
        try {
            // Looks up the exp10Out constant by reflection on each call, and any lookup failure
            // becomes an unchecked RuntimeException.
            return (Interpolation) Interpolation.class.getField("exp10Out").get(null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void focusStructure(int location_b, int location_d, int size_b, int size_d, int verticalPosition) {
        flinging = false;

        // first restore zoom
        restoreZoom();

        Vector2 newPosition = IsometricConversor.getBuildingCenterBottom(location_b, location_d, size_b, size_d);


        setFocusPoint(newPosition, verticalPosition);
    }

    public void restoreZoom() {
        camera.zoom = 1;
    }

    public void setFocusPoint(Vector2 newPosition, int verticalPosition) {


        // Raises the focus point by the screen height divided by 2.2 (about 491 on a 1080-pixel
        // screen), which also changes the caller's vector.
        newPosition.y = (float) (newPosition.y + (Gdx.graphics.getHeight()/2.2));

        camera.position.x = newPosition.x;
        camera.position.y = newPosition.y;
    }

    public void setupForSnapshot() {
        flinging = false;
        camera.zoom = 2;

        setFocusPoint(IsometricConversor.getTileCoordinatesFromBaseCoords(0, 0), 0);
    }

    @Override
    public boolean panFinished(float x, float y) {

        panning = false;

        return false;
    }


    public void setModePlacing() {
        cameraMode = MODE_PLACING;
    }

    public void setModeBase() {
        cameraMode = MODE_BASE;
    }

    public void setModeTray() {
        cameraMode = MODE_TRAY;

        // Tray mode resets zoom to 1, and zoom gestures are ignored until base mode is set again.
        restoreZoom();
    }
}
