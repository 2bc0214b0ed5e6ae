/*
 * Marks length as a distinct dimension type that adds nothing to PrimitiveDimension.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions;

import com.dalralix.zombiesrun2.utils.dimensioned_number.PrimitiveDimension;

public class Length extends PrimitiveDimension {}
