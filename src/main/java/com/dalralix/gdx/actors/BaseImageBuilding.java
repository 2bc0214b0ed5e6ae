/*
 * Building image whose touch area is the diamond-shaped ground footprint, not the whole
 * rectangular sprite, so taps on empty parts of a tall image pass to actors behind it. hit()
 * checks the image rectangle first, then a four-corner polygon chosen by the footprint size in
 * tiles.
 */
package com.dalralix.gdx.actors;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

/**
 * Scene2D {@link com.badlogic.gdx.scenes.scene2d.Actor} that extends {@link com.badlogic.gdx.scenes.scene2d.ui.Image}
 * in order to override the hit method.
 *
 * @see #hit(float, float, boolean)
 */
public class BaseImageBuilding extends Image {

    /**
     * Footprint in tiles, set once at construction; it selects which polygon intersects() uses.
     */
    private int size_b;
    private int size_d;

    public BaseImageBuilding(Drawable drawable, int size_b, int size_d) {
        super(drawable);
        this.size_b = size_b;
        this.size_d = size_d;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) { 
        if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
            /*
                Special hit method for careful collision detection
             */
            if (intersects(x, y)) {
                return this;
            }
            return null;
        } else {
            return null;
        }
    }

    /*
        Polygon-intersection algorithm
     */
    private boolean intersects(float x, float y) {
        Vector2 pointS;
        Vector2 pointW;
        Vector2 pointN;
        Vector2 pointE;
        // Corners go south, west, north, east in local pixels. A 3x3 footprint spans 768x384,
        // three 256x128 tiles per side, with the south corner at x = 384 on the bottom edge.
        if (size_b == 3 && size_d == 3) {
            pointS = new Vector2(384, 0);
            pointW = new Vector2(0, 192);
            pointN = new Vector2(384, 384);
            pointE = new Vector2(768, 192);
        }else if(size_b == 2 && size_d ==2){
            pointS = new Vector2(256, 0);
            pointW = new Vector2(0, 128);
            pointN = new Vector2(256, 256);
            pointE = new Vector2(512, 128);
        }else if(size_b == 1 && size_d ==2){
            pointS = new Vector2(256, 0);
            pointW = new Vector2(0, 128);
            pointN = new Vector2(128, 192);
            pointE = new Vector2(384, 64);
        }else if(size_b == 2 && size_d ==1){
            pointS = new Vector2(128, 0);
            pointW = new Vector2(0, 64);
            pointN = new Vector2(256, 192);
            pointE = new Vector2(384, 128);
        } else {
            // All other sizes, including 1x1, fall back to this shape: one tile along the
            // south-west side (128, 64) and three along the south-east side (384, 192).
            pointS = new Vector2(128, 0);
            pointW = new Vector2(0, 64);
            pointN = new Vector2(384, 256);
            pointE = new Vector2(512, 192);
        }
        Array<Vector2> polygon = new Array<Vector2>();
        polygon.add(pointS);
        polygon.add(pointW);
        polygon.add(pointN);
        polygon.add(pointE);
        // Vertices are listed around the diamond so the outline does not cross itself. For 2x2,
        // (256, 128) is inside, while (10, 10) is inside the image rectangle but below the west
        // edge, so hit returns null.
        return Intersector.isPointInPolygon(polygon, new Vector2(x, y));
    }
}
