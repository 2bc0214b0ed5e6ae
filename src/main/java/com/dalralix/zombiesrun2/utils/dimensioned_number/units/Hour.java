/*
 * Defines a Time unit with symbol "h" and factor 3600, which is 60 times the minute's factor.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.units;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;

public class Hour extends Unit {
    public Hour() {
        super(new Time(), "h", 3600);
    }
}
