/*
 * Builds a 40 by 40 grid of terrain features from an integer seed, so the same seed yields the
 * same map. The constructor does all the work in two passes over a coarse grid: forests first on a
 * 10-cell step, then single debris, rock or water cells on a 5-cell step. Both passes draw their
 * offsets and choices from getRandomNumber, so the order of calls fixes the result. Every read and
 * write goes through get and set, which wrap coordinates around the edges, so a feature that
 * spills past a border reappears on the opposite side.
 */
package com.dalralix.zombiesrun2.base;

import android.util.Log;

/**
 * Generates a 40x40 environment map of the base
 */
public class BaseEnvironmentGenerator {

    private static int ENVIRONMENT_WIDTH = 40;
    private static int ENVIRONMENT_HEIGHT = 40;
    /**
     * Cells are stored row by row in one flat array of this length.
     */
    private static int ENVIRONMENT_SIZE = ENVIRONMENT_WIDTH*ENVIRONMENT_HEIGHT;

    private int mSeed;
    /**
     * Generator state, advanced by every getRandomNumber call and starting from the seed.
     */
    private int mRNGState;
    private EnvironmentThing[] mEnvironment = new EnvironmentThing[ENVIRONMENT_SIZE] ;

    public BaseEnvironmentGenerator(int seed) {
        this.mSeed = seed;
        this.mRNGState = mSeed;

        // Filled with EMPTY first because drawForest reads existing cells and a new array holds
        // only nulls.
        for(int i = 0; i < mEnvironment.length; i++) mEnvironment[i] = EnvironmentThing.EMPTY;

        // Sixteen forest centres, one per 10 by 10 block, each shifted by an offset and given a
        // radius from the generator.
        for (int y = 0; y < ENVIRONMENT_HEIGHT; y += 10) {
            for (int x = 0; x < ENVIRONMENT_WIDTH; x += 10) {
                int xoffset = getRandomNumber();
                int yoffset = getRandomNumber();
                int size = getRandomNumber();

                drawForest(x+xoffset, y+yoffset, size);
            }
        }

        // Runs after the forests, so each of these 64 single features overwrites whatever cell it
        // lands on, trees included.
        for (int y = 0; y < ENVIRONMENT_HEIGHT; y += 5) {
            for (int x = 0; x < ENVIRONMENT_WIDTH; x += 5) {
                int xoffset = getRandomNumber();
                int yoffset = getRandomNumber();
                int type = getRandomNumber();

                EnvironmentThing thing = EnvironmentThing.EMPTY;

                // Values 0 to 9 pick one of the ten feature kinds; any other value leaves the cell
                // EMPTY.
                switch(type) {
                    case 0: thing = EnvironmentThing.DEBRIS_1; break;
                    case 1: thing = EnvironmentThing.DEBRIS_2; break;
                    case 2: thing = EnvironmentThing.DEBRIS_3; break;
                    case 3: thing = EnvironmentThing.DEBRIS_4; break;
                    case 4: thing = EnvironmentThing.ROCKS_1; break;
                    case 5: thing = EnvironmentThing.ROCKS_2; break;
                    case 6: thing = EnvironmentThing.ROCKS_3; break;
                    case 7: thing = EnvironmentThing.ROCKS_4; break;
                    case 8: thing = EnvironmentThing.WATER_1; break;
                    case 9: thing = EnvironmentThing.WATER_2; break;
                }

                set(x + xoffset, y + yoffset, thing);
            }
        }
    }

    private int getRandomNumber() {
        // Small multiplicative congruential generator, reduced to 0..9
        mRNGState = (mRNGState * 7) % 101;

        // A state from 1 to 100 maps into 0..9.
        int result = (mRNGState - 1) % 10;

        return result;
    }


    private void drawForest(int centreX, int centreY, int size) {
        // A zero radius is skipped, which also keeps the distance below from being divided by
        // zero.
        if(size == 0) return;
        // Scans the bounding square of side 2*size+1; cells at 0.9 of the radius or farther get
        // density 0.
        for(int y = centreY - size; y <= centreY + size; y++) {
            for(int x = centreX - size; x <= centreX + size; x++) {
                int dist_x = x - centreX;
                int dist_y = y - centreY;
                // Distance as a fraction of the radius; for size 5 and a cell 3 columns from the
                // centre, 3/5 = 0.6, which gives density 2.
                double dist = Math.sqrt(dist_x*dist_x + dist_y*dist_y) / size;

                int treeDensity = 0;

                if (dist < 0.3) {
                    treeDensity = 6;
                } else if (dist < 0.35) {
                    treeDensity = 5;
                } else if (dist < 0.4) {
                    treeDensity = 4;
                } else if (dist < 0.5) {
                    treeDensity = 3;
                } else if (dist < 0.7) {
                    treeDensity = 2;
                } else if (dist < 0.9) {
                    treeDensity = 1;
                }

                // Don't get rid of any other features here
                treeDensity = Math.max(treeDensity, get(x, y).ordinal());

                // The max above relies on EMPTY and TREES_1..TREES_6 having ordinals 0 to 6;
                // forests are drawn before any other feature, so where forests overlap the denser
                // level stays.
                EnvironmentThing thing = EnvironmentThing.EMPTY;

                switch (treeDensity) {
                    case 1: thing = EnvironmentThing.TREES_1; break;
                    case 2: thing = EnvironmentThing.TREES_2; break;
                    case 3: thing = EnvironmentThing.TREES_3; break;
                    case 4: thing = EnvironmentThing.TREES_4; break;
                    case 5: thing = EnvironmentThing.TREES_5; break;
                    case 6: thing = EnvironmentThing.TREES_6; break;
                }

                set(x, y, thing);
            }
        }
    }


    private void set(int x, int y, EnvironmentThing thing) {
        int wy = mod(y, ENVIRONMENT_HEIGHT);
        int wx = mod(x, ENVIRONMENT_WIDTH);

        mEnvironment[ENVIRONMENT_WIDTH*wy + wx] = thing;
    }

    private EnvironmentThing get(int x, int y) {
        int wy = mod(y, ENVIRONMENT_HEIGHT);
        int wx = mod(x, ENVIRONMENT_WIDTH);

        return mEnvironment[ENVIRONMENT_WIDTH*wy + wx];
    }

    /**
     * Unlike Java's %, the result is never negative for a positive y: mod(-3, 40) gives 37, so a
     * forest near the top or left edge continues on the opposite side.
     */
    private int mod(int x, int y) {
        int result = x % y;
        if (result < 0)
        {
            result += y;
        }
        return result;
    }

    public void printEnvironmentToLog() {
        StringBuilder sb = new StringBuilder();
        // Each cell prints as two characters, the first and last of its enum name, so TREES_3
        // becomes T3 and EMPTY becomes EY.
        for(int y = 0; y < ENVIRONMENT_HEIGHT; y++) {
            for(int x = 0; x < ENVIRONMENT_WIDTH; x++) {
                String t = get(x, y).toString();
                sb.append(t.substring(0, 1));
                sb.append(t.substring(t.length() - 1));
            }
            sb.append("\n");
        }

        Log.d("BaseEnvironmentGenerator", sb.toString());
    }

    /**
     * Declaration order matters: TREES_1..TREES_6 must keep ordinals 1 to 6 for drawForest's
     * density mapping.
     */
    enum EnvironmentThing {
        EMPTY,
        TREES_1, TREES_2, TREES_3, TREES_4, TREES_5, TREES_6,
        DEBRIS_1, DEBRIS_2, DEBRIS_3, DEBRIS_4,
        ROCKS_1, ROCKS_2, ROCKS_3, ROCKS_4,
        WATER_1, WATER_2;
    }
}
