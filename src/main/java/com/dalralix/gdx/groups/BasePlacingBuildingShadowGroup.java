/*
 * Shows the grid cells a building would cover while it is placed, one PlacingShadowTile per cell.
 * The given cell is shifted by a footprint-dependent offset to get the first covered cell, and
 * size_b by size_d tiles are made from there. move computes the new first cell and gives each tile
 * the step from the old one, along with the controller.
 */
package com.dalralix.gdx.groups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dalralix.gdx.actors.PlacingShadowTile;
import com.dalralix.gdx.screens.PlacingBuildingController;

import java.util.ArrayList;
import java.util.List;

public class BasePlacingBuildingShadowGroup extends Group {

    private List<PlacingShadowTile> tiles;

    private PlacingBuildingController placingController;

    private int b;
    private int d;
    private int size_b;
    private int size_d;

    public BasePlacingBuildingShadowGroup(PlacingBuildingController placingController, int b, int d, int size_b, int size_d) {
        this.placingController = placingController;
        this.b = b;
        this.d = d;
        this.size_b = size_b;
        this.size_d = size_d;

        tiles = new ArrayList<>();

        // size_b and size_d must be set before these calls, since the offset depends on them.
        // Example: a 2x2 building at (5, 5) starts at (4, 4) and covers cells 4 and 5 on both
        // axes.
        this.b = (int) (this.b + getShadowTranslation().x);
        this.d = (int) (this.d + getShadowTranslation().y);

        for(int posB = this.b; posB < this.b+size_b; posB++)
            for(int posD = this.d; posD < this.d+size_d; posD++) {
                PlacingShadowTile shadowTile = new PlacingShadowTile(posB, posD);
                tiles.add(shadowTile);
                this.addActor(shadowTile);
            }

        Gdx.app.log("Shadow tile group", "origin b: " + this.b + " d: " + this.d);
    }


    public void move(int b, int d) {

        int newB = (int) (b + getShadowTranslation().x);
        int newD = (int) (d + getShadowTranslation().y);

        Gdx.app.log("Shadow tile group", "b: " + newB + " d: " + newD);

        for(PlacingShadowTile tile: tiles) {
            // Tiles get a relative step: from first cell (4, 4), move(7, 5) on a 2x2 footprint
            // gives (6, 4) and a step of (2, 0).
            tile.move(placingController,
                    newB - this.b,
                    newD - this.d);
        }

        this.b = newB;
        this.d = newD;
    }


    public Vector2 getShadowTranslation() {
        int b,d;
        // Any footprint with size_d of 3 gets (-2, -2) whatever size_b is; 1x2 and 2x1 get (0,
        // -1); all others get (-1, -1).
        if(size_d == 3) {
            b = -2;
            d = -2;
        }
        else if(size_d == 2 && size_b == 1) {
            b = 0;
            d = -1;
        }
        else if(size_d == 1 && size_b == 2) {
            b = 0;
            d = -1;
        }
        else if(size_d == 2 && size_b == 2) {
            b = -1;
            d = -1;
        }
        else {
            b = -1;
            d = -1;
        }

        return new Vector2(b, d);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
