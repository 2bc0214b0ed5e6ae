/*
 * Pairs a value stored in SI units with its dimension, checking that dimension at construction
 * against the one a subclass reports through expectedDimension.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number;

public class DimensionedNumber {
    private Dimension mDimension;
    private Double mSIValue;

    public Dimension getDimension()
    {
        return mDimension;
    }
    public Double getSIValue()
    {
        return mSIValue;
    }

    public DimensionedNumber(Unit unit, Double value) {
        // Converts to SI by multiplying by the unit's factor, e.g. 5.0 with factor 1000 stores
        // 5000.0.
        this(unit.getDimension(), Double.valueOf(value.doubleValue() * unit.getSIValue()));
    }

    public DimensionedNumber(Double value) {
        this((Dimension) null, value);
    }

    public DimensionedNumber(Dimension dimension, Double value) {
        Dimension expectedDim = expectedDimension();
        // With no expected dimension, as in this base class, a dimension must be passed in.
        if (expectedDim == null) {
            if (dimension == null) {
                throw new RuntimeException("Creating DimensionedNumber without a dimension!");
            }
        } else if (dimension == null || dimension.equals(expectedDim)) {
            dimension = expectedDim;
        } else {
            throw new RuntimeException("Creating DimensionedNumber incompatible dimensions!");
        }
        this.mDimension = dimension;
        this.mSIValue = value;
    }

    public Dimension expectedDimension() {
        return null;
    }
}
