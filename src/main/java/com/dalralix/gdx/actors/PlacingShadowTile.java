package com.dalralix.gdx.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalralix.gdx.helpers.IsometricConversor;
import com.dalralix.gdx.managers.SkinManager;
import com.dalralix.gdx.screens.PlacingBuildingController;

/**
 * A Scene2D {@link com.badlogic.gdx.scenes.scene2d.Actor} that represents a shadow ground tile shown while placing a building.
 *
 * @see {@link #addListener(com.badlogic.gdx.scenes.scene2d.EventListener)}, {@link #setPosition(float x, float y)}
 */
public class PlacingShadowTile extends Image {

    /**
     * Shared tint constants, both at 40% alpha; red marks a tile that is not empty.
     */
    public static final Color grey = new Color(0f, 0f, 0f, 0.4f);
    public static final Color red = new Color(1f, 0f, 0f, 0.4f);
    private int b;
    private int d;

    /**
     * @param b    Columns
     * @param d    Rows
     */
    public PlacingShadowTile(int b, int d) {
        super(SkinManager.INSTANCE.getSkinGeneral().getDrawable("ground"));
        this.b = b;
        this.d = d;
        //Set tile position
        Vector2 pos = IsometricConversor.getTileCoordinates(b, d);
        this.setPosition(pos.x, pos.y);
        // Fixed at 256x128, the size of one isometric ground tile.
        this.setWidth(256);
        this.setHeight(128);

        setGrey();
    }

    /**
     * @return Position
     */
    public Vector2 getPosition() {
        // Grid position (b, d), not pixel coordinates.
        return new Vector2(b, d);
    }

    /**
     * Set the RGB(A) color of this tile to grey.
     */
    public void setGrey() {
        setDefaultColor();
        this.setColor(grey);
    }

    /**
     * Set the RGB(A) color of this tile to red.
     */
    public void setRed() {
        setDefaultColor();
        this.setColor(red);
    }

    /**
     * Set the RGB(A) color of this tile to its initial value.
     */
    public void setDefaultColor() {
        this.setColor(new Color(1f, 1f, 1f, 1f));
    }

    /**
     * Shifts the tile by (db, dd) grid steps, repositions it and recolors it: grey when the
     * controller reports the new tile empty, red otherwise.
     */
    public void move(PlacingBuildingController placingController, int db, int dd) {
        b+=db;
        d+=dd;
        //Move tile
        Vector2 pos = IsometricConversor.getTileCoordinates(b, d);
        this.setPosition(pos.x, pos.y);
        if(placingController.isEmptyTile(b, d)){
            setGrey();
        } else {
            setRed();
        }
    }
}
