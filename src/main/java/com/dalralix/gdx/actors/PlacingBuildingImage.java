package com.dalralix.gdx.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalralix.gdx.managers.SkinManager;

/**
 * A Scene2D {@link com.badlogic.gdx.scenes.scene2d.Actor} that extends {@link com.badlogic.gdx.scenes.scene2d.ui.Image}
 * to show the actual image of a new building when constructing it.
 */
public class PlacingBuildingImage extends Image {

    /**
     * @param buildingCode    Building code
     */
    public PlacingBuildingImage(String buildingCode) {
        // Always uses the level-1 drawable ("<code>-1"); hit() returns null so taps pass through
        // the preview to actors underneath.
        super(SkinManager.INSTANCE.getSkinPos1().getDrawable(buildingCode + "-1"));
    }

    /**
     * @param x    The x-position value
     * @param y    The y-position value
     * @param touchable    Whether this image will be touchable or not
     * @return Always null
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return null;
    }
}
