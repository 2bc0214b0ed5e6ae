/*
 * Defines a Length unit with symbol "mi" and factor 1609.344, which is the meter's factor times
 * 1609.344.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.units;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Length;

public class Mile extends Unit {
    public Mile() {
        super(new Length(), "mi", 1609.344);
    }

}
