/*
 * A count quantity: its one constructor passes no dimension, so the base constructor takes
 * CountDimension from expectedDimension.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Dimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.CountDimension;

public class Count extends DimensionedNumber {
	public Count(Double number) {
		super(number);
	}

	public Dimension expectedDimension() {
		return new CountDimension();
	}
}
