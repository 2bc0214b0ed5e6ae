/*
 * Defines the Length unit with symbol "m" and factor 1, against which the km and mi factors are
 * given.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.units;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Length;

public class Meter extends Unit {
    public Meter() {
        super(new Length(), "m", 1);
    }
}
