/*
 * A speed quantity whose expected dimension is Length minus Time, built fresh as a
 * CompoundDimension on each call; a null dimension takes this value and an unequal one makes
 * construction throw.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Dimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Length;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;

public class Speed extends DimensionedNumber {
	public Speed(Dimension dimension, Double number) {
		super(dimension, number);
	}

	public Speed(Double number) {
		super(number);
	}

	public Dimension expectedDimension() {
		return new Length().minus(new Time());
	}
}
