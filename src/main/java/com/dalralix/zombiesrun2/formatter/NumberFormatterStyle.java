package com.dalralix.zombiesrun2.formatter;

import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * This stores information about how to format a number. It allows you
 * to control what units are possible and which of the possible units are
 * required - that is numbers can be formatted with possibleUnits
 * as necessary, but requiredUnits will always be included even if not
 * necessary.
 * 
 * Style is a name such as "short", "long" or "symbolic" indicating what String
 * values to load from the formatter string dictionary.
 */

public class NumberFormatterStyle {
	
	// Logging
	public static final String TAG = "NumberFormatterStyle";
	public static final boolean DLOG = false;
	
	// Members
	List<Unit> mPossibleUnits;
	/**
	 * Required units are printed even when their count is zero.
	 */
	List<Unit> mRequiredUnits;
	/**
	 * Prefix for dictionary keys, such as "short" or "long".
	 */
	String mStyle;
	
	public NumberFormatterStyle() {
		mPossibleUnits = new ArrayList<Unit>();
		mRequiredUnits = new ArrayList<Unit>();
	}

	public List<Unit> getPossibleUnits() {
		return mPossibleUnits;
	}

	/**
	 * Stores the given list itself, so later changes to it affect this style.
	 */
	public void setPossibleUnits(List<Unit> mPossibleUnits) {
		this.mPossibleUnits = mPossibleUnits;
	}

	public List<Unit> getRequiredUnits() {
		return mRequiredUnits;
	}

	public void setRequiredUnits(List<Unit> mRequiredUnits) {
		this.mRequiredUnits = mRequiredUnits;
	}
	
	/**
	 * Array setters copy the elements into a fresh list.
	 */
	public void setRequiredUnits(Unit[] units) {
		mRequiredUnits = new ArrayList<Unit>();
		for (Unit u : units) {
			mRequiredUnits.add(u);
		}
	}

	public String getStyle() {
		return mStyle;
	}

	public void setStyle(String mStyle) {
		this.mStyle = mStyle;
	}

	public void setPossibleUnits(Unit[] units) {
		mPossibleUnits = new ArrayList<Unit>();
		for (Unit u : units) {
			mPossibleUnits.add(u);
		}
	}
	
	public String toString() {
		String ret = "\t<<<PossibleUnits: " + mPossibleUnits.toString() + ">>>" + "\n\n" + 
				"\t<<<RequiredUnits: " + mRequiredUnits.toString() + ">>>";
		return ret;
	}
}
