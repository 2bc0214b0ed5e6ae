/*
 * A distance in SI units whose dimension is fixed to Length; the value-only constructor lets the
 * base class fill in Length, and the other throws for any dimension not equal to it.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Dimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Length;

public class Distance extends DimensionedNumber {
	public Distance(Dimension dimension, Double number) {
		super(dimension, number);
	}

	public Distance(Double number) {
		super(number);
	}

	public Dimension expectedDimension() {
		return new Length();
	}
}
