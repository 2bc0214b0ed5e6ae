/*
 * A base dimension whose exponent map has one entry, itself mapped to its order, which is 1 unless
 * setOrder changes it.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number;

import java.util.HashMap;

public class PrimitiveDimension extends Dimension {
	protected String mPrimitiveIdentifier;
	private int mOrder;

	public boolean isPrimitive() {
		return true;
	}

	public PrimitiveDimension() {
		this.mOrder = 1;
	}

	/**
	 * Equality and hash depend only on the runtime class, so all instances of one subclass act as
	 * the same map key whatever their order.
	 */
	public boolean equals(Object obj) {
		return getClass().isInstance(obj);
	}

	public int hashCode() {
		return getClass().toString().hashCode();
	}

	public HashMap<Dimension, Integer> getPrimitiveDimensions() {
		HashMap<Dimension, Integer> dimensions = new HashMap();
		dimensions.put(this, Integer.valueOf(this.mOrder));
		return dimensions;
	}

	public void setOrder(int order) {
		this.mOrder = order;
	}

	public int getOrder() {
		return this.mOrder;
	}

	public String getPrimitiveIdentifier() {
		return this.mPrimitiveIdentifier;
	}
}
