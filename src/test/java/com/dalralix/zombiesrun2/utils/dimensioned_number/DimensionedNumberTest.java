/*
 * Checks how DimensionedNumber converts units and checks dimensions. A value given in a unit is
 * stored in SI units together with that unit's dimension. Typed subclasses such as Distance, Pace
 * and Speed refuse any dimension that is not their own.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Distance;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Pace;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Speed;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Length;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Step;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.Mile;

import org.junit.Test;

/** A number keeps its value in SI units with its dimension, and refuses a dimension of another kind. */
public class DimensionedNumberTest {

    @Test
    public void valueInUnitIsKeptInSI() {
        DimensionedNumber fiveMiles = new DimensionedNumber(new Mile(), 5.0);
        // 5 miles × 1609.344 m per mile = 8046.72 m.
        assertEquals(8046.72, fiveMiles.getSIValue(), 1e-9);
        assertTrue(fiveMiles.getDimension() instanceof Length);
    }

    @Test
    public void mismatchedDimensionIsRefused() {
        // A Time dimension given to Distance is refused with a RuntimeException.
        assertThrows(RuntimeException.class, () -> new Distance(new Time(), 1.0));
        // a pace (time per length) is not a speed (length per time)
        assertThrows(RuntimeException.class, () -> new Pace(new Length().minus(new Time()), 1.0));
        // The cast selects the constructor that takes a Dimension, and a null one is refused as
        // well.
        assertThrows(RuntimeException.class, () -> new DimensionedNumber((Dimension) null, 1.0));
    }

    @Test
    public void cancelledComponentLeavesNoTrace() {
        // Step is added and then subtracted, which leaves time per length. That equals Pace's own
        // dimension, so the cancelled component is not kept as a leftover entry.
        Dimension timePerLength = new Time().plus(new Step()).minus(new Length()).minus(new Step());
        assertEquals(new Pace(2.0).getDimension(), new Pace(timePerLength, 2.0).getDimension());
        // Speed refuses the same time-per-length dimension that Pace accepted.
        assertThrows(RuntimeException.class, () -> new Speed(timePerLength, 2.0));
    }
}
