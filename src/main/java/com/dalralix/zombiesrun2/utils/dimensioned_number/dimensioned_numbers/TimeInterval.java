/*
 * A time span held as an SI value with dimension Time; the single-argument constructor lets the
 * base class supply Time, while the two-argument one throws unless the given dimension equals it.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Dimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;

public class TimeInterval extends DimensionedNumber {
	public TimeInterval(Dimension dimension, Double doubleValue) {
		super(dimension, doubleValue);
	}

	public TimeInterval(Double sivalue) {
		super(sivalue);
	}

	public Dimension expectedDimension() {
		return new Time();
	}
}
