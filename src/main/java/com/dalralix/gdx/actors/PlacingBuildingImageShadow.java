package com.dalralix.gdx.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalralix.gdx.managers.SkinManager;

/**
 * A Scene2D {@link com.badlogic.gdx.scenes.scene2d.Actor} that extends {@link com.badlogic.gdx.scenes.scene2d.ui.Image}
 * to show the grey image of a new building when constructing it.
 */
public class PlacingBuildingImageShadow extends Image {

    /**
     * @param buildingCode    Building code
     */
    public PlacingBuildingImageShadow(String buildingCode) {
        super(SkinManager.INSTANCE.getSkinPos1().getDrawable(buildingCode + "-1"));

        setColor(Color.DARK_GRAY);
        // Black at 40% alpha tints the level-1 drawable into a translucent dark silhouette; this
        // is the color the shadow keeps.
        Color grey = new Color(0f, 0f, 0f, 0.4f);
        setColor(grey);
    }

    /**
     * @param x    The x-position value
     * @param y    The y-position value
     * @param touchable    Whether this image will be touchable or not
     * @return Always null
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Returns null so the shadow never blocks taps.
        return null;
    }
}
