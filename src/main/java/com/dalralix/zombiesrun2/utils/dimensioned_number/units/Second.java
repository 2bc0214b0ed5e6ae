/*
 * Defines the Time unit with symbol "s" and factor 1, against which the min, h and d factors are
 * given.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.units;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;

public class Second extends Unit {
    public Second() {
        super(new Time(), "s", 1);
    }
}
