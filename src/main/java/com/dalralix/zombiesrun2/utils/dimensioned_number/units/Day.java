/*
 * Defines a Time unit with symbol "d" and factor 86400 (60*60*24), which is 24 times the hour's
 * 3600.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.units;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;

public class Day extends Unit {
    public Day() {
        super(new Time(), "d", 60*60*24);
    }
}
