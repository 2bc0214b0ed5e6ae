/*
 * A step-count quantity; its only constructor passes no dimension, so the base class assigns the
 * Step dimension from expectedDimension.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Dimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Step;

public class Steps extends DimensionedNumber {
	public Steps(Double number) {
		super(number);
	}

	public Dimension expectedDimension() {
		return new Step();
	}
}
