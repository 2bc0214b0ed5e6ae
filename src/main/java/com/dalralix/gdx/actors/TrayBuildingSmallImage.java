/*
 * Shows a greyable thumbnail of a building's first drawable inside the tray, ignoring touches.
 */
package com.dalralix.gdx.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dalralix.gdx.managers.SkinManager;

public class TrayBuildingSmallImage extends Image {

    Drawable image;

    public TrayBuildingSmallImage(String code) {
        super(SkinManager.INSTANCE.getSkinPos1().getDrawable(code + "-1"));


        image = SkinManager.INSTANCE.getSkinPos1().getDrawable(code + "-1");

        this.setWidth(image.getMinWidth());
        this.setHeight(image.getMinHeight());

        // Scales the longer side to 220 pixels, so a 440x220 drawable gets a scale of 0.5.
        this.setScale(220 / Math.max(image.getMinWidth(), image.getMinHeight()));

        this.setPosition(30, Gdx.graphics.getHeight() - 140);
    }

    /**
     * Returning null lets touches fall through to the tray underneath, so the drag gesture still
     * starts there.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return null;
    }

    public void setGrey() {
        this.setColor(Color.DARK_GRAY);
    }

    public void setDefaultColor() {
        this.setColor(new Color(1,1,1,1));
    }
}
