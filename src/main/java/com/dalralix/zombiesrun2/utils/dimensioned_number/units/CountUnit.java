/*
 * Defines the "count" unit, which gives Unit a new CountDimension, the symbol "count" and a factor
 * of 1.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.units;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.CountDimension;

public class CountUnit extends Unit {
    public CountUnit() {
        super(new CountDimension(), "count", 1);
    }
}
