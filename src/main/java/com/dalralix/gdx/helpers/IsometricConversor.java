/*
 * Converts between tile indices and screen positions on an isometric grid: each step in x moves
 * 128 right and 64 up, each step in y 128 left and 64 up. The building helpers offset these
 * positions by footprint size.
 */
package com.dalralix.gdx.helpers;

import com.badlogic.gdx.math.Vector2;

public class IsometricConversor {

    private static final boolean DLOG = false;

    private static final String TAG = "IsometricConversor";

    public static Vector2 getTileCoordinates(final double baseX, final double baseY) {

        // Results are truncated to int; tile (2,1) maps to (128, 192).
        final int x = (int) (256d * 0.5 * baseX + baseY * -256d * 0.5);
        final int y = (int) (baseX * 64d + baseY * 64d);

        return new Vector2(x, y);
    }

    public static Vector2 getTileCoordinatesFromBaseCoords(final double baseX, final double baseY) {

        // Same projection moved 128 right; tile (2,1) gives (256, 192).
        final int x = (int) (256d * 0.5 * baseX + baseY * -256d * 0.5) + 128;
        final int y = (int) (baseX * 64d + baseY * 64d);

        return new Vector2(x, y);
    }

    /*
     * Inverse of the isometric projection: converts a screen position
     * into tile indices.
     */
    public static Vector2 getTilePosition(final float x, final float y) {

        // Removing the 128 offset makes this invert getTileCoordinatesFromBaseCoords: (256, 192)
        // returns (2, 1).
        final float x1 = x - 128;

        return new Vector2(x1 / 256 + y / 128, y / 128 - x1 / 256);
    }

    public static Vector2 getBuildingOrigin(final int baseX, final int baseY, final int size_d) {

        Vector2 origin;

        // size_d 2 shifts 128 left at the same height; any value other than 1 or 2 shifts 256
        // left.
        if (size_d == 1) {
            origin = IsometricConversor.getTileCoordinates(baseX, baseY);
        } else if (size_d == 2) {
            origin = IsometricConversor.getTileCoordinates(baseX - 0.5, baseY + 0.5);
        } else {
            origin = IsometricConversor.getTileCoordinates(baseX - 1, baseY + 1);
        }

        return origin;
    }

    public static Vector2 getBuildingCenterBottom(final int baseX, final int baseY, final int size_b, final int size_d) {

        // A quarter of the difference on each axis moves the point 64 right per unit, with no
        // change in height.
        final double sizeDiff = size_b - size_d;

        return IsometricConversor.getTileCoordinatesFromBaseCoords(baseX + 0.25 * sizeDiff, baseY - 0.25 * sizeDiff);
    }

}
