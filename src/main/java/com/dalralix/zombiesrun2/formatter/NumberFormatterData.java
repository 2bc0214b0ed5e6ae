package com.dalralix.zombiesrun2.formatter;

import android.util.Log;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Dimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;

import java.util.HashMap;
import java.util.List;

/**
 * Looks up format strings in a key-to-string map. Each getter builds a key from its arguments and
 * returns the mapped string, or logs an error and returns an empty string when the key is absent,
 * so a missing entry never throws.
 */
public class NumberFormatterData {

	private static final String TAG = "NumberFormatterData";
	/**
	 * Gson fills this field from the JSON, and nothing in this class writes it.
	 */
	private HashMap<String, String> stringMap;
	
	// Getters
	public String getString(String key) {
		String ret = "";
		
		if (stringMap.containsKey(key)) {
			ret = stringMap.get(key);
		} else {
			Log.e(TAG,"String not found for key " + key);
		}
		return ret;
	}
	
	public String getString(String formatType, Unit unit) {
		// For example, format type "short" with a unit whose symbol is "km" gives the key
		// "short_km".
		String key = formatType + "_" + unit.getSymbol();
		String ret = "";
		
		if (stringMap.containsKey(key)) {
			ret = stringMap.get(key);
		} else {
			Log.e(TAG,"String not found for key " + key);
		}
		return ret;
	}
		
	public String getString(String formatType, List<Unit> units) {
		String key = formatType;
		// Symbols are appended in list order, so "long" with units "h" and "min" gives
		// "long_h_min", while an empty list leaves just the format type.
		for (Unit u : units) {
			key = key + "_" + u.getSymbol();
		}
		String ret = "";
		
		if (stringMap.containsKey(key)) {
			ret = stringMap.get(key);
		} else {
			Log.e(TAG,"String not found for key " + key);
		}
		return ret;
	}
	
	public String getNameString(String formatType, Unit unit) {
		String key = formatType + "_name_" + unit.getSymbol();
		String ret = "";
		
		if (stringMap.containsKey(key)) {
			ret = stringMap.get(key);
		} else {
			Log.e(TAG,"Name string not found for key " + key);
		}
		return ret;
	}

	public String getFractionFormatString(Dimension numerator, Dimension denominator) {
		// This key is built from Dimension.toString rather than unit symbols.
		String key = "fraction_format_" + numerator.toString() + "_" + denominator.toString();
		String ret = "";
		
		if (stringMap.containsKey(key)) {
			ret = stringMap.get(key);
		} else {
			Log.e(TAG,"Name string not found for key " + key);
		}
		return ret;
	}
}
