/*
 * Fills the base with ground Tile actors for the 1-based cells 1 to size on each axis, so a size
 * of {3, 2} gives six tiles. redraw adds a full grid for the new size alongside the existing
 * children and stores that size.
 */
package com.dalralix.gdx.groups;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dalralix.gdx.actors.Tile;

public class BaseConcreteGroup extends Group {

    private int[] baseSize;

    public BaseConcreteGroup(int[] baseSize) {
        super();

        this.baseSize = baseSize;

        for(int b = 1; b < baseSize[0] + 1; b++)
            for(int d = 1; d < baseSize[1] + 1; d++) {
                Tile tile = new Tile(b, d);
                this.addActor(tile);
            }
    }

    public void redraw(int[] baseSize) {
        this.baseSize = baseSize;

        for(int b = 1; b < baseSize[0] + 1; b++)
            for(int d = 1; d < baseSize[1] + 1; d++) {
                Tile tile = new Tile(b, d);
                this.addActor(tile);
            }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /**
     * Adds the tiles for the new rows and columns of a grown base.
     *
     * @deprecated
     *
     * @param baseSize
     */
    @Deprecated
    public void increaseBaseSize(int[] baseSize) {

        // The old size comes from the field and the new size from the argument; the field is
        // replaced only at the end.
        int newBSize = baseSize[0];
        int newDSize = baseSize[1];
        int sizeB = this.baseSize[0];
        int sizeD = this.baseSize[1];


        if(newBSize > sizeB) {
            // New b columns get tiles only for the old d range, and the d loop then spans the full
            // new b range, so each corner cell is added once. Example: going from {3,3} to {5,4}
            // adds 6 and then 5 tiles, 11 in all.
            for(int posB = newBSize; posB > sizeB; posB--) {
                for (int posD = 1; posD < sizeD + 1; posD++) {
                    Tile tile = new Tile(posB, posD);
                    this.addActor(tile);
                }
            }
        }

        if(newDSize > sizeD) {
            for(int posD = newDSize; posD > sizeD; posD--) {
                for (int posB = 1; posB < newBSize+1; posB++) {
                    Tile tile = new Tile(posB, posD);
                    this.addActor(tile);
                }
            }
        }

        this.baseSize = baseSize;

    }

}
