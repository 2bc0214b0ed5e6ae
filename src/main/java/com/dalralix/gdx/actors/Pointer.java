/*
 * Draws the origin helper texture as a 64x64 image centred on the given point, hence the 32 pixel
 * offset.
 */
package com.dalralix.gdx.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Pointer extends Image {

    public Pointer(float x, float y) {
        super(new Texture(Gdx.files.internal("textures/helpers/origin.png")));

        setSize(64,64);
        setPosition(x-32, y-32);
    }
}
