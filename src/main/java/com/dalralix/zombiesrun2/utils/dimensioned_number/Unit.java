/*
 * Describes a measurement unit by its dimension, a display symbol and the factor converting one of
 * it into SI units; the k constants are such factors relative to meter and second, and the
 * UnitSymbol constants are symbols for subclasses to pass in.
 */
package com.dalralix.zombiesrun2.utils.dimensioned_number;

public abstract class Unit {
	protected static final double kMeter = 1.0D;
	protected static final double kSecond = 1.0D;
	protected static final double kKilometer = 1000.0D;
	/**
	 * Factors express each unit in meters or seconds, e.g. kHour is 60 times kMinute and kDay is
	 * 24 times kHour.
	 */
	protected static final double kMile = 1609.344D;
	protected static final double kMinute = 60.0D;
	protected static final double kHour = 3600.0D;
	protected static final double kDay = 86400.0D;
	protected static final String UnitSymbolMeter = "m";
	protected static final String UnitSymbolSecond = "s";
	protected static final String UnitSymbolDay = "d";
	protected static final String UnitSymbolHour = "h";
	protected static final String UnitSymbolMinute = "min";
	protected static final String UnitSymbolKilometer = "km";
	protected static final String UnitSymbolMile = "mi";
	protected static final String UnitSymbolStep = "step";
	protected static final String UnitSymbolCount = "count";
	private Dimension mDimension;
	private double mSIValue;
	private String mSymbol;

	protected Unit(Dimension dimension, String symbol, double sivalue) {
		this.mDimension = dimension;
		this.mSymbol = symbol;
		this.mSIValue = sivalue;
	}

	public Dimension getDimension() {
		return this.mDimension;
	}

	public String getSymbol() {
		return this.mSymbol;
	}

	public double getSIValue() {
		return this.mSIValue;
	}

	public String toString() {
		return String.format("<%s: %s (%s of %s in SI)", new Object[] { getClass(), getSymbol(), getDimension()
				.getClass().toString(), Double.valueOf(getSIValue()) });
	}

	public boolean isEqual(Object object) {
		// Requires the exact same class before comparing fields, which is stricter than equals,
		// since equals also accepts subclass instances.
		return object.getClass() != getClass() ? false : equals((Unit) object);
	}

	public boolean equals(Object unit) {
		if (unit == this) {
			return true;
		}
		if (!getClass().isInstance(unit)) {
			return false;
		}
		Unit typedUnit = (Unit) unit;
		// Units match only when dimension, SI factor and symbol all agree, and the factors are
		// compared exactly with !=.
		if ((!getDimension().equals(typedUnit.getDimension())) || (getSIValue() != typedUnit.getSIValue())
				|| (!getSymbol().equals(typedUnit.getSymbol()))) {
			return false;
		}
		return true;
	}
}
