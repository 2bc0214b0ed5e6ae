/*
 * Shows the building tray in the top-left corner and turns a drag that starts on it into a
 * building placement. touchDown starts placing the given building code, each pan moves the placing
 * image, and touchUp asks the controller to place it. All three calls pass coordinates local to
 * the tray.
 */
package com.dalralix.gdx.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.dalralix.gdx.managers.SkinManager;
import com.dalralix.gdx.screens.PlacingBuildingController;

public class Tray extends Image {

    public Tray(final PlacingBuildingController placingController, final String buildingCode) {
        super(SkinManager.INSTANCE.getSkinUI().getDrawable("tray"));

        this.setWidth(236);
        this.setHeight(236);

        // The top edge lands at screen height plus 58, so the top 58 pixels of the tray are off
        // screen.
        this.setPosition(20, Gdx.graphics.getHeight() - (this.getHeight() - 58));

        this.addListener(new ActorGestureListener() {

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {

                placingController.movePlacingBuilding(x, y);
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {

                placingController.startPlacing(buildingCode, x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                placingController.tryToPlaceBuilding(buildingCode, x, y);
            }
        });
    }
}
