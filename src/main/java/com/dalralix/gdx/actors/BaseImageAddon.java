package com.dalralix.gdx.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Scene2D {@link com.badlogic.gdx.scenes.scene2d.Actor} that extends {@link com.badlogic.gdx.scenes.scene2d.ui.Image}
 * in order to override the hit method :
 * <p/>
 * @see #hit(float, float, boolean)
 */
public class BaseImageAddon extends Image {

    public BaseImageAddon(Drawable addonDrawable) {
        super(addonDrawable);
    }

    /**
     * Overriden method to remove this addon image from touch clicks
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Returning null makes addon images ignore taps, so a tap on an addon reaches the building
        // image beneath it.
        return null;
    }
}
