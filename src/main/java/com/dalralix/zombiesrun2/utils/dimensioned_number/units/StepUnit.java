/*
 * Defines the "step" unit, which gives Unit a new Step dimension, the symbol "step" and a factor
 * of 1.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.units;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Step;

public class StepUnit extends Unit {
    public StepUnit() {
        super(new Step(), "step", 1);
    }
}
