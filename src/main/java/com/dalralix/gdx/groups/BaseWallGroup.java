/*
 * Builds a ring of wall images around a rectangular base of baseSize[0] by baseSize[1] tiles,
 * placing each piece at screen positions from IsometricConversor.getTileCoordinates. redraw lays
 * four corner pieces and four runs of straight segments. Corner sprites get a suffix chosen from
 * the damage value, while straight segments get a damage level from a small deterministic number
 * generator combined with that value. The generator restarts from ENVIRONMENT_SEED on every
 * redraw, so the same size and damage always give the same pattern.
 */
package com.dalralix.gdx.groups;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dalralix.gdx.helpers.IsometricConversor;
import com.dalralix.gdx.managers.SkinManager;

public class BaseWallGroup extends Group {

    /**
     * Sizes for East and South segments that show a damage level; intact ones use 171x107 and
     * 171x160, set inline.
     */
    private static final int E_BROKEN_HEIGHT = 109;
    private static final int E_BROKEN_WIDTH = 188;
    private static final int S_BROKEN_HEIGHT = 160;
    private static final int S_BROKEN_WIDTH = 189;
    /**
     * Starting state for the sequence; with multiplier 7 modulo the prime 101, a nonzero start
     * never reaches 0, so every state stays in 1..100.
     */
    private static int ENVIRONMENT_SEED = 20;
    private double damage;

    /**
     * Health is turned into lost fraction: health 1 gives damage 0, health 0.3 gives 0.7.
     */
    public BaseWallGroup(final int[] baseSize, final double health) {
        damage = 1d - health;
        redraw(baseSize, damage);
    }

    public void redraw(final int[] baseSize, final double damage) {

        // Must precede the loops, because getDamageValues reads this field rather than the
        // argument.
        this.damage = damage;

        int rngState = ENVIRONMENT_SEED;
        // From 20 the state becomes 39 here, then 71 and 93 for the first two segments.
        rngState = updateRandomNumberGeneratorState(rngState);

        // w1, w2 and w3 form a sliding window holding the damage level of the current segment and
        // of the two after it; they are not reset between the four loops, so a burst begun on one
        // wall can carry onto the next.
        int w1 = 0, w2 = 0, w3;

        //Corner after

        String defense = "";

        // Corner suffix: below 0.25 gives "-d3", below 0.5 "-d2", below 0.75 "-d1", and 0.75 or
        // more leaves no suffix.
        if (damage < 0.25) {
            defense = "-d3";
        } else if (damage < 0.5) {
            defense = "-d2";
        } else if (damage < 0.75) {
            defense = "-d1";
        }

        Drawable neWall = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-NE"+defense);
        Image neTile = new Image(neWall);

        // Corners sit one tile outside the base, at index baseSize+1 or 0 on each axis.
        Vector2 nePos = IsometricConversor.getTileCoordinates(baseSize[0] + 1, baseSize[1] + 1);
        neTile.setPosition(nePos.x, nePos.y);
        neTile.setWidth(171);
        neTile.setHeight(160);
        // Walls take no input, so disabling touch keeps them out of hit detection.
        neTile.setTouchable(Touchable.disabled);
        addActor(neTile);

        // Segments run from the highest index down to 1; scene2d draws children in the order
        // added, so segments with smaller x+y, lower on screen, are drawn over earlier ones.
        for (int x = baseSize[0]; x > 0; x--) {

            rngState = updateRandomNumberGeneratorState(rngState);

            int[] damageValues = getDamageValues(rngState);

            // Only empty slots take new values, so a level pushed forward from an earlier burst is
            // kept, while the third slot is always refreshed. Example with damage 0.1: state 71
            // gives output 0 and values 3,2,1, so this segment uses "WALL-N-d3" and the window
            // shifts to 2,1. Next, state 93 gives output 2 and values 2,1,0; both held slots are
            // nonzero and stay, giving "WALL-N-d2".
            if (w1 == 0) {
                w1 = damageValues[0];
            }
            if (w2 == 0) {
                w2 = damageValues[1];
            }

            w3 = damageValues[2];

            //--------------------North Wall
            Drawable drawable;

            if (w1 == 0) {
                drawable = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-N");
            } else {
                drawable = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-N-d" + w1);
            }

            Image tile = new Image(drawable);

            Vector2 pos = IsometricConversor.getTileCoordinates(x, baseSize[1] + 1);
            tile.setPosition(pos.x, pos.y);
            tile.setWidth(256);
            tile.setHeight(160);
            tile.setTouchable(Touchable.disabled);
            addActor(tile);

            // Moves the window one segment forward and empties the newest slot.
            w1 = w2;
            w2 = w3;
            w3 = 0;
        }

        for (int y = baseSize[1]; y > 0; y--) {

            rngState = updateRandomNumberGeneratorState(rngState);

            int[] damageValues = getDamageValues(rngState);

            if (w1 == 0) {
                w1 = damageValues[0];
            }
            if (w2 == 0) {
                w2 = damageValues[1];
            }

            w3 = damageValues[2];

            //--------------------East Wall
            Drawable drawable;

            if (w1 == 0) {
                drawable = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-E");
            } else {
                drawable = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-E-d" + w1);
            }

            Image tile = new Image(drawable);
            Vector2 pos = IsometricConversor.getTileCoordinates(baseSize[0] + 1, y);
            tile.setPosition(pos.x, pos.y);
            // Damaged East art has a different footprint, so its size follows w1; North and West
            // segments keep 256x160 either way.
            if (w1 == 0) {
                tile.setWidth(171);
                tile.setHeight(107);
            } else {
                tile.setWidth(E_BROKEN_WIDTH);
                tile.setHeight(E_BROKEN_HEIGHT);
            }

            tile.setTouchable(Touchable.disabled);
            addActor(tile);

            w1 = w2;
            w2 = w3;
            w3 = 0;
        }

        //NW
        Drawable nwWall = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-NW"+defense);
        Image nwTile = new Image(nwWall);

        // The NW, SE and SW corners reuse the suffix chosen for NE.
        Vector2 nwPos = IsometricConversor.getTileCoordinates(0, baseSize[1] + 1);
        nwTile.setPosition(nwPos.x, nwPos.y);
        nwTile.setWidth(256);
        nwTile.setHeight(160);
        nwTile.setTouchable(Touchable.disabled);
        addActor(nwTile);

        //-------------------South END

        Drawable seWall = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-SE"+defense);
        Image seTile = new Image(seWall);
        Vector2 sePos = IsometricConversor.getTileCoordinates(baseSize[0] + 1, 0);
        seTile.setPosition(sePos.x, sePos.y);
        seTile.setWidth(256);
        seTile.setHeight(160);
        seTile.setTouchable(Touchable.disabled);
        addActor(seTile);

        for (int x = baseSize[0]; x > 0; x--) {

            rngState = updateRandomNumberGeneratorState(rngState);

            int[] damageValues = getDamageValues(rngState);

            if (w1 == 0) {
                w1 = damageValues[0];
            }
            if (w2 == 0) {
                w2 = damageValues[1];
            }

            w3 = damageValues[2];

            Drawable drawable;

            if (w1 == 0) {
                drawable = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-S");
            } else {
                drawable = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-S-d" + w1);
            }

            Image tile = new Image(drawable);
            Vector2 pos = IsometricConversor.getTileCoordinates(x, 0);
            tile.setPosition(pos.x, pos.y);

            // Like East, damaged South art switches to the S_BROKEN sizes.
            if (w1 == 0) {
                tile.setWidth(171);
                tile.setHeight(160);
            } else {
                tile.setWidth(S_BROKEN_WIDTH);
                tile.setHeight(S_BROKEN_HEIGHT);
            }

            tile.setTouchable(Touchable.disabled);
            addActor(tile);

            w1 = w2;
            w2 = w3;
            w3 = 0;
        }

        for (int y = baseSize[1]; y > 0; y--) {

            rngState = updateRandomNumberGeneratorState(rngState);

            int[] damageValues = getDamageValues(rngState);

            if (w1 == 0) {
                w1 = damageValues[0];
            }
            if (w2 == 0) {
                w2 = damageValues[1];
            }

            w3 = damageValues[2];

            //WEST WALL

            Drawable drawable;

            if (w1 == 0) {
                drawable = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-W");
            } else {
                drawable = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-W-d" + w1);
            }

            Image tile = new Image(drawable);
            Vector2 pos = IsometricConversor.getTileCoordinates(0, y);
            tile.setPosition(pos.x, pos.y);
            tile.setWidth(256);
            tile.setHeight(160);
            tile.setTouchable(Touchable.disabled);
            addActor(tile);

            w1 = w2;
            w2 = w3;
            w3 = 0;
        }

        //-----------------Small Corner

        Drawable swWall = SkinManager.INSTANCE.getSkinGeneral().getDrawable("WALL-SW"+defense);
        Image swTile = new Image(swWall);

        Vector2 swPos = IsometricConversor.getTileCoordinates(0, 0);
        swTile.setPosition(swPos.x, swPos.y);
        swTile.setWidth(256);
        swTile.setHeight(160);
        swTile.setTouchable(Touchable.disabled);
        addActor(swTile);
    }

    /**
     * Multiplies by 7 modulo 101: 20 becomes 39, then 71, then 93.
     */
    private int updateRandomNumberGeneratorState(final int rngState) {
        return (rngState * 7) % 101;
    }

    /**
     * Maps a state in 1..100 to 0..9; state 71 gives 0 and 93 gives 2.
     */
    private int convertRNGStateToOutput(final int rngState) {
        return (rngState - 1) % 10;
    }

    /**
     * Reads the damage field, which redraw sets from its damage argument. Returns
     * the levels for the current tile and the next two, where 0 means intact.
     */
    private int[] getDamageValues(final int rngState) {

        // Outputs 0 and 1 select the first table, 2 to 4 the second, and 5 to 9 leave every level
        // at 0.
        int random = convertRNGStateToOutput(rngState);

        //List 0,1,2
        int[] damageValues = {0, 0, 0};

        //Generate X between 0 and 9
        if (random < 2) {
            //20% prob

            if (damage < 0.2) {
                // Lower damage gives longer, deeper bursts: 3,2,1 here against 1,0,0 for damage
                // from 0.6 to below 0.8; from 0.8 up both tables give only zeros.
                damageValues[0] = 3;
                damageValues[1] = 2;
                damageValues[2] = 1;
            } else if (damage < 0.4) {
                damageValues[0] = 3;
                damageValues[1] = 1;
                damageValues[2] = 1;
            } else if (damage < 0.6) {
                damageValues[0] = 2;
                damageValues[1] = 1;
                damageValues[2] = 0;
            } else if (damage < 0.8) {
                damageValues[0] = 1;
                damageValues[1] = 0;
                damageValues[2] = 0;
            } else {
                damageValues[0] = 0;
                damageValues[1] = 0;
                damageValues[2] = 0;
            }
        } else if (random < 5) {
            //30% prob

            if (damage < 0.2) {
                damageValues[0] = 2;
                damageValues[1] = 1;
                damageValues[2] = 0;
            } else if (damage < 0.4) {
                damageValues[0] = 2;
                damageValues[1] = 1;
                damageValues[2] = 0;
            } else if (damage < 0.6) {
                damageValues[0] = 1;
                damageValues[1] = 0;
                damageValues[2] = 0;
            } else if (damage < 0.8) {
                damageValues[0] = 0;
                damageValues[1] = 0;
                damageValues[2] = 0;
            } else {
                damageValues[0] = 0;
                damageValues[1] = 0;
                damageValues[2] = 0;
            }
        } else {
            damageValues[0] = 0;
            damageValues[1] = 0;
            damageValues[2] = 0;
        }

        return damageValues;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
