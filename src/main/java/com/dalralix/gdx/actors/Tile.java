/*
 * Builds one clickable 256x128 ground tile of the base grid, placed at the screen position the
 * isometric converter gives for grid cell (b, d). Touches count only inside the tile's diamond:
 * hit checks the bounding box first, then intersects tests the point against the four diamond
 * edges. A tap just logs the cell, and getPosition hands the grid cell back to callers.
 */
package com.dalralix.gdx.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.dalralix.gdx.helpers.IsometricConversor;
import com.dalralix.gdx.managers.SkinManager;

public class Tile extends ImageButton {

    private int b;
    private int d;


    public Tile(final int b, final int d) {
        super(SkinManager.INSTANCE.getSkinGeneral().getDrawable("ground"));

        this.b = b;
        this.d = d;

        Vector2 pos = IsometricConversor.getTileCoordinates(b, d);
        this.setPosition(pos.x, pos.y);

        this.setWidth(256);
        this.setHeight(128);

        Gdx.app.log("Tile Actor", "Tile: b: " +b +" d: "+d +" x: "+pos.x +" y: "+pos.y);

        this.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                Gdx.app.log("Tile Actor", "Tap on "+b+" "+d);
            }
        });
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // A point outside the box or the diamond returns null, so scene2d passes the touch on to
        // whatever lies below.
        if(x>=0 && x<getWidth() && y>=0 && y<getHeight() && intersects(x,y))
            return this;
        else
            return null;
    }

    // checks whether the point lies inside the isometric diamond of a 256x128 tile
    private boolean intersects(float x, float y) {
        boolean result = false;

        // The diamond corners sit at (0,64), (128,0), (256,64) and (128,128), and each quadrant
        // compares y against one edge line. Example: x=32, y=40 gives the line value 48, and 40 is
        // below 48, so the point is outside.
        if(x < 128) {                       // left side

            if(y < 64) {                    // top left quad

                result = (y >= (-0.5)*x + 64.0);
            }
            else {                          // bottom left quad

                result = (y <= (0.5)*x + 64.0);
            }
        }
        else {                              // right side

            if(y < 64) {                    // top right quad

                result = (y >= (0.5)*x - 64.0);
            }
            else {                          // bottom right quad
                result = (y <= (-0.5)*x + 192.0);
            }
        }

        return result;
    }

    /**
     * Returns grid indices, not pixels.
     */
    public Vector2 getPosition() {
        return new Vector2(b,d);
    }
}
