/*
 * Defines a Length unit with symbol "km" and factor 1000.0, which is 1000 times the meter's factor
 * of 1.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.units;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Length;

public class Kilometer extends Unit {
    public Kilometer() {
        super(new Length(), "km", 1000.0);
    }
}
