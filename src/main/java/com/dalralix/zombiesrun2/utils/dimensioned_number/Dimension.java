/*
 * Base for dimensions described by a map from primitive dimensions to exponents; plus and minus
 * combine two such maps by adding or subtracting exponents and always wrap the result in a new
 * CompoundDimension, even when one entry remains.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number;

import java.util.HashMap;

public abstract class Dimension {
    public abstract HashMap<Dimension, Integer> getPrimitiveDimensions();

    public abstract boolean isPrimitive();

    protected Dimension() {
    }

    public Dimension minus(Dimension dim) {
        // Copying into a new map leaves the receiver's own map unchanged.
        HashMap<Dimension, Integer> combined = new HashMap(getPrimitiveDimensions());
        HashMap<Dimension, Integer> other = dim.getPrimitiveDimensions();
        for (Dimension component : other.keySet()) {
            Integer dimensionCount = combined.get(component);
            // A component missing from this side counts as exponent 0, so {A:1} minus {B:1} gives
            // {A:1, B:-1}.
            if (dimensionCount == null) {
                dimensionCount = Integer.valueOf(0);
            }
            int newDimensionCount = dimensionCount.intValue() - other.get(component).intValue();
            // Exponents that cancel to 0 are removed, so {A:1} minus {A:1} yields an empty map
            // rather than {A:0}.
            if (newDimensionCount != 0) {
                combined.put(component, Integer.valueOf(newDimensionCount));
            } else {
                combined.remove(component);
            }
        }
        return new CompoundDimension(combined);
    }

    public Dimension plus(Dimension dim) {
        HashMap<Dimension, Integer> combined = new HashMap(getPrimitiveDimensions());
        HashMap<Dimension, Integer> other = dim.getPrimitiveDimensions();
        for (Dimension component : other.keySet()) {
            Integer dimensionCount = combined.get(component);
            if (dimensionCount == null) {
                dimensionCount = Integer.valueOf(0);
            }
            int newDimensionCount = dimensionCount.intValue() + other.get(component).intValue();
            // Same rule as minus: {A:1} plus {A:-1} drops A entirely.
            if (newDimensionCount != 0) {
                combined.put(component, Integer.valueOf(newDimensionCount));
            } else {
                combined.remove(component);
            }
        }
        return new CompoundDimension(combined);
    }

    public String toString() {
        return getClass().getSimpleName();
    }
}
