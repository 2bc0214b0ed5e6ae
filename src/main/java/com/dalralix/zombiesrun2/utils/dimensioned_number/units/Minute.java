/*
 * Defines a Time unit with symbol "min" and factor 60, which is 60 times the second's factor of 1.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.units;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;

public class Minute extends Unit {
    public Minute() {
        super(new Time(), "min", 60);
    }
}
