/*
 * Draws the tappable arrow just outside the north or east edge of the isometric base; tapping it
 * asks the host to show the expand dialog for that side. Its position comes from the tile
 * coordinates of a cell a few tiles past the base size, and move() repeats that placement when the
 * size changes. A hit must fall first inside the 512x256 image and then inside a five-point
 * outline of the arrow shape. Taps on the transparent corners return null, so the stage passes
 * them to actors beneath.
 */
package com.dalralix.gdx.actors;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.dalralix.gdx.NativeFunctionsForLibgdx;
import com.dalralix.gdx.helpers.IsometricConversor;
import com.dalralix.gdx.managers.SkinManager;

/**
 * A Scene2D {@link com.badlogic.gdx.scenes.scene2d.Actor} that represents an expand arrow on the floor of the base.
 *
 * @see {@link #addListener(com.badlogic.gdx.scenes.scene2d.EventListener)}
 */
public class Arrow extends Image {

    /**
     * The hit polygons below are given in this 512x256 local pixel space.
     */
    private static final int ARROW_WIDTH = 512;
    private static final int ARROW_HEIGHT = 256;
    /**
     * Any value other than ORIENTATION_NORTH is treated as east.
     */
    private int orientation;
    public static final int ORIENTATION_NORTH = 0;
    public static final int ORIENTATION_EAST = 1;

    /**
     * @param size_b    Number of building columns
     * @param size_d    Number of building rows
     * @param orientation    North or east orientation
     */
    public Arrow(int size_b, int size_d, int orientation, final NativeFunctionsForLibgdx nativeFunctions) {
        super(SkinManager.INSTANCE.getSkinGeneral().getDrawable("expand-arrow"));
        this.orientation = orientation;
        setWidth(ARROW_WIDTH);
        setHeight(ARROW_HEIGHT);
        if (orientation == ORIENTATION_NORTH) {
            //Rotate north
            Vector2 pos = IsometricConversor.getTileCoordinates(size_b -2 , size_d +2);
            setPosition(pos.x + 128, pos.y );
        } else {
            //Rotate east
            Vector2 pos = IsometricConversor.getTileCoordinates(size_b +3 , size_d -3);
            // Scale -1 mirrors the image around its origin, the left edge by default, so it draws
            // leftward from x; the -128 offset goes with that mirroring.
            setScaleX(-1);
            setPosition(pos.x - 128, pos.y );
        }
        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float xTap, float yTap, int count, int button) {
                // Uses the orientation captured from the constructor, so the host knows which side
                // to expand.
                nativeFunctions.showBaseExpandDialog(orientation);
            }
        });
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Points outside the image rectangle return null so the stage can try other actors.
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
        Vector2 point1;
        Vector2 point2;
        Vector2 point3;
        Vector2 point4;
        Vector2 point5;
        // Builds a fresh five-vertex outline on each call, in local pixels with y up from the
        // bottom edge.
        if(orientation == ORIENTATION_NORTH){
             point1 = new Vector2(230, 75);
             point2 = new Vector2(400, 170);
             point3 = new Vector2(320, 230);
             point4 = new Vector2(130, 220);
             point5 = new Vector2(100, 120);
        } else {
            // The east points are roughly the north points reflected across x = 256, for example
            // 400 becoming 120 at y = 170.
            point1 = new Vector2(290, 75);
            point2 = new Vector2(420, 120);
            point3 = new Vector2(390, 220);
            point4 = new Vector2(200, 230);
            point5 = new Vector2(120, 170);
        }
        Array<Vector2> polygon = new Array<Vector2>();
        polygon.add(point1);
        polygon.add(point2);
        polygon.add(point3);
        polygon.add(point4);
        polygon.add(point5);
        // For the north arrow, (250, 150) lies inside the outline, while (10, 10) is inside the
        // rectangle but outside the outline, so hit returns null.
        return Intersector.isPointInPolygon(polygon, new Vector2(x, y));
    }

    /**
     * Change the position of the arrow
     *
     * @param size_b    Number of building columns
     * @param size_d    Number of building rows
     */
    public void move(int size_b, int size_d) {
        // Repeats the constructor's placement for a new base size; setScaleX sets the scale rather
        // than multiplying it, so repeated calls keep east arrows mirrored once.
        if (orientation == ORIENTATION_NORTH) {
            //Rotated north
            Vector2 pos = IsometricConversor.getTileCoordinates(size_b -2 , size_d +2);
            setPosition(pos.x + 128, pos.y );
        } else {
            //Rotated east
            Vector2 pos = IsometricConversor.getTileCoordinates(size_b +3 , size_d -3);
            setScaleX(-1);
            setPosition(pos.x - 128, pos.y );
        }
    }
}
