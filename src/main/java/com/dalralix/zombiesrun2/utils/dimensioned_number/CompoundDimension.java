/*
 * Holds a dimension as a map from primitive dimensions to integer exponents, as built by
 * Dimension.plus and minus.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number;

import java.util.HashMap;

public class CompoundDimension extends Dimension {
    private HashMap<Dimension, Integer> mPrimitiveDimensions;

    public CompoundDimension(HashMap<Dimension, Integer> primitiveDimensions) {
        this.mPrimitiveDimensions = primitiveDimensions;
    }

    public boolean isPrimitive() {
        return false;
    }

    public boolean equals(Object obj) {
        // Equal only when the other object is a CompoundDimension and the two exponent maps match
        // entry by entry.
        return getClass().isInstance(obj) && getPrimitiveDimensions().equals(((CompoundDimension) obj).getPrimitiveDimensions());
    }

    public HashMap<Dimension, Integer> getPrimitiveDimensions() {
        return this.mPrimitiveDimensions;
    }
}
