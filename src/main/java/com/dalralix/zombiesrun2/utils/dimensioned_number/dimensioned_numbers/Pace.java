/*
 * A pace quantity whose expected dimension is Time minus Length, a CompoundDimension; a given
 * dimension must equal that compound's exponent map or the base constructor throws.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Dimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Length;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;

public class Pace extends DimensionedNumber {
	public Pace(Dimension dimension, Double number) {
		super(dimension, number);
	}

	public Pace(Double number) {
		super(number);
	}

	public Dimension expectedDimension() {
		return new Time().minus(new Length());
	}
}
