package com.dalralix.zombiesrun2.formatter;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Dimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.PrimitiveDimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.CountUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * This class examines the dimension of a DimensionedNumber and delegates
 * to the appropriate format setter.
 */
public class NumberFormatter {
	
	// Member variables
	private NumberFormatterData mStrings;
	HashMap<String, NumberFormatterStyle> mStyles; 
	
	// Static settings
	private static final String TAG = "NumberFormatter"; 
	private static final boolean DLOG = false;
	public static final String StyleLong = "long";
	public static final String StyleShort = "short";
	public static final String StyleSymbolic = "symbolic";
	public static final String StyleUnitless = "unitless";
	
	// Constructors
	public NumberFormatter() {
		// The dictionary is captured here, so the provider must be loaded before constructing.
		mStrings = NumberFormatProvider.INSTANCE.getFormatData();
		mStyles = new HashMap<String, NumberFormatterStyle>();
	}
	
	/**
	 * Styles are keyed by the dimension's string form, and each dimension formatted needs a style
	 * defined first.
	 */
	public void defineStyle(NumberFormatterStyle style, Dimension dim) {
		mStyles.put(dim.toString(), style);
	}

	public NumberFormatterStyle getStyle(Dimension dim) {
		return mStyles.get(dim.toString());
	}
	
	public String stringFromNumber(DimensionedNumber number) {
		// NaN and infinite values are shown as "-" and never reach unit selection.
		if(!number.getSIValue().isNaN() && !number.getSIValue().isInfinite()) {
			if(number.getDimension().isPrimitive()) {
				return stringFromPrimitiveNumber(number);
			} else {
				return stringFromCompositeNumber(number);
			}
		} else {
			// Not a finite value
			return "-";
		}
	}
	
	private String stringFromCompositeNumber(DimensionedNumber number) {
		// Extract constituent primitive dimensions
		HashMap<Dimension, Integer> primDims = number.getDimension().getPrimitiveDimensions();
		
		Dimension numerator = null;
		Dimension denominator = null;
		
		// A composite needs exactly one positive and one negative primitive; any extra one throws.
		for(Dimension key : primDims.keySet()) {
			// Separate dimensions
			int order = primDims.get(key);
			
			if(numerator == null && order > 0) {
				numerator = key;
				((PrimitiveDimension)numerator).setOrder(order);
			} else if(denominator == null && order < 0) {
				denominator = key;
				((PrimitiveDimension)denominator).setOrder(order);
			} else {
				throw new RuntimeException("NumberFormatter stringFromCompositeNumber() \n\t" +
						"unable to process " + number.toString());
			}
		}
		
		if(numerator == null || denominator == null) {
			// Invalid division
			throw new RuntimeException("NumberFormatter stringFromCompositeNumber() \n\t" +
					"denominator or numerator unassigned " + number.toString());
		}
		
		// The denominator must resolve to exactly one unit
		List<Unit> denominatorUnits = unitsForPrimitiveDimension(denominator);
		// A rate reads as an amount per one unit, so the denominator style must yield a single
		// unit.
		if(denominatorUnits.size() != 1) {
			throw new RuntimeException("NumberFormatter stringFromCompositeNumber() \n\t" +
					"denominator has " + denominatorUnits.size() + " units, expected 1");
		}
		Unit denominatorUnit = denominatorUnits.get(0);
		
		Double denominatorUnitSIValue = denominatorUnit.getSIValue();
			
		// get SI value
		Double siValue = number.getSIValue();
		// Converts the rate to numerator per denominator unit, e.g. 2.5 per SI second with a 60
		// second unit gives 150.
		Double numeratorValue = siValue * denominatorUnitSIValue;
		
		return stringFromValue(numeratorValue, numerator);
	}
	
	private List<Unit> unitsForPrimitiveDimension(Dimension dimension) {
		// Check for required unit
		List<Unit> requiredUnits = mStyles.get(dimension.toString()).getRequiredUnits();
		
		List<Unit> completeUnitSet = mStyles.get(dimension.toString()).getPossibleUnits();
		
		// If required unit wasn't specified, ensure it is included
		for(Unit requiredUnit : requiredUnits) {
			String requiredUnitString = requiredUnit.toString();
			
			boolean found = false;
			
			for(Unit possibleUnit : completeUnitSet) {
				if(possibleUnit.toString().equals(requiredUnitString)) {
					found = true;
				}
			}
			
			if(!found) {
				completeUnitSet.add(requiredUnit);
			}
		}
		
		// Sort viable units in descending order
		List<Unit> returnList = new ArrayList<Unit>(completeUnitSet);
		// Largest unit first, which the greedy split in stringFromValue depends on.
		Collections.sort(returnList, new UnitComparator());

		return returnList;
	}
	
	private String stringFromPrimitiveNumber(DimensionedNumber number) {
		// Get SI value to extract best units from
		Double si = number.getSIValue();
		
		return stringFromValue(si, number.getDimension());
	}
	
	private String stringFromValue(Double si, Dimension dimension) {
		// Check for required unit
		List<Unit> requiredUnits = mStyles.get(dimension.toString()).getRequiredUnits();
		
		// Sort viable units in descending order
		List<Unit> possibleUnits = unitsForPrimitiveDimension(dimension);
		
		// Check for unitless style (i.e. no units)
		String returnString = "";
		// A style with no units is written with the count format and the value truncated to an
		// int.
		if(possibleUnits.size() == 0) {
			// Write as unitless string
			returnString = String.format(
					mStrings.getString(mStyles.get(dimension.toString()).getStyle(), new CountUnit()), 
					si.intValue());
		} else {
			// Build collections for each unit in order with number of units
		
			// SI value still left to distribute over the smaller units
			double currentDiff = si; 

			// Values and units that will be shown
			ArrayList<Float> unitValues = new ArrayList<Float>();
			ArrayList<Unit> valueUnits = new ArrayList<Unit>();

			boolean allowFutureLoop = false;
			
			// Greedy split: e.g. 3725 over units of 3600, 60 and 1 gives 1, 2 and 5.0.
			for(Unit u : possibleUnits) {
				double unitValue = u.getSIValue();
				double loopValue = (currentDiff / unitValue);
				
				// Is this the final unit?
				boolean isSmallestUnit = u == possibleUnits.get(possibleUnits.size()-1);
				
				// only push units that are required, at least one whole unit, or the final unit
				boolean shouldPushUnit = allowFutureLoop || 
										isSmallestUnit ||
										(loopValue >= 1) ||
										(requiredUnits.contains(u)); // include required units

				// Units under one whole that aren't required or last are skipped, so the
				// dictionary key names only the units shown.
				if(shouldPushUnit) {
					if(!isSmallestUnit) {
						// Compute units
						double count = Math.floor(loopValue);
						Double diff = count * unitValue;
						currentDiff = currentDiff - diff;
						unitValues.add(new Float(Math.round(count)));
						valueUnits.add(u);
					} else {
						// Final unit can be a float, use remainder of diff
						currentDiff = 0.0;
						// Only the last unit keeps a fraction; larger units hold whole counts.
						unitValues.add((float)loopValue);
						valueUnits.add(u);
					}
				}
			}
			
			// The format string needs one placeholder per pushed unit, in descending order.
			String formatString = mStrings.getString(mStyles.get(dimension.toString()).getStyle(), valueUnits);
			returnString = String.format(formatString, unitValues.toArray());
		} 

		return returnString;
	}
	/**
	 * Orders units by SI value, descending.
	 */
	private class UnitComparator implements Comparator<Unit> {
		
		@Override
		public int compare(Unit lhs, Unit rhs) {
			return Double.compare(lhs.getSIValue(), rhs.getSIValue()) * -1;
		}
	}
}
