/*
 * Keeps a stride-length preference, stored as whole centimetres plus a unit choice, in step with a
 * major picker, a minor picker and a unit picker. The constructor builds fixed value grids as
 * strings: metres 0–4 with two-digit centimetre steps of 2, and feet 0–16 with inches 00–11. A
 * picked value is turned into centimetres or inches and snapped to the nearest metric grid point
 * before it is saved or converted. As a result the saved value, the list summary and the pickers
 * all come from the same metric grid. The shown unit comes from the shared preference, and
 * switching units reads the pickers' old indices before their arrays are swapped.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.utils.number.UnitConverter;

import java.util.ArrayList;

/**
 * The pickers, dividers, preferences, editor and configureNumberPicker used below come from
 * MovementValuePickerManager.
 */
public class MovementValuePickerStride extends MovementValuePickerManager {
	private static final String TAG = "NumberPickerStride";
	private static final boolean DLOG_DIALOG = false;

	/**
	 * Value grids built once in the constructor. Picker positions are indices into these arrays,
	 * so they must match whatever arrays the pickers currently hold.
	 */
	private String[] mStrideLengthMinorValuesMetres;
	private String[] mStrideLengthMajorValuesMetres;
	private String[] mStrideLengthMinorValuesFeet;
	private String[] mStrideLengthMajorValuesFeet;

	public MovementValuePickerStride(Fragment mFragment, NumberPicker mMajor,
			NumberPicker mMinor, NumberPicker mUnit, TextView mDivider1,
			TextView mDivider2) {
		super(mFragment, mMajor, mMinor, mUnit, mDivider1, mDivider2);
		// The unit names and all four grids must exist before refreshUnitInputViews runs, because
		// it indexes them and hands them to the pickers.
		mUnitValues = mFragment.getResources().getStringArray(
				R.array.stride_length_tracking_units);
		mStrideLengthMajorValuesMetres = getMajorDistValuesStrideLength(Constants.STRIDE_UNITS.METRES);
		mStrideLengthMinorValuesMetres = getMinorDistValues(false);
		mStrideLengthMajorValuesFeet = getMajorDistValuesStrideLength(Constants.STRIDE_UNITS.FEET);
		mStrideLengthMinorValuesFeet = getMinorDistValues(true);

		// check stored preference value and set UI accordingly
		refreshUnitInputViews(false);
	}

	@Override
	public void saveValues() {

		// Picker values are array indices, not lengths. They are decoded through the grids of the
		// unit chosen on the unit picker.
		int majorIndex = getNumberPicker(NUMBER_PICKER.MAJOR).getValue();
		int minorIndex = getNumberPicker(NUMBER_PICKER.MINOR).getValue();
		int unitIndex = getNumberPicker(NUMBER_PICKER.UNIT).getValue();

		// The stride length is always stored in centimetres, together with the chosen unit.
		if (unitIndex == 0) {
			// Unit picker position 0 is treated as metres. For example, major "1" and minor "50"
			// give 150 cm, which is already on the grid and is stored as 150.
			float strideLengthValueAsCentimetre = getCentimetreValueFromPickerIndices(majorIndex, minorIndex);
			// Snapping through the metric search means only values on the 2 cm grid are ever
			// stored, whichever unit was picked.
			int closestMetricValue = getClosestStrideLengthIndicesAndValueMetric(UnitConverter.INSTANCE.roundUpToInt(strideLengthValueAsCentimetre))[2];
			mSharedPrefEditor.putInt("stride_length_cm_key", closestMetricValue);
			mSharedPrefEditor.putInt("stride_units_key", Constants.STRIDE_UNITS.METRES.ordinal());
		} else {
			// In feet mode the inch total is converted to centimetres and rounded up to a whole
			// number before the same metric snap. The stored value can therefore differ slightly
			// from the picked feet and inches.
			float strideLengthValueAsInch = getInchValueFromPickerIndices(majorIndex, minorIndex);
			float strideLengthValueCm = UnitConverter.INSTANCE.inchToCentimetre(strideLengthValueAsInch);
			int roundedStrideLengthValueCm = UnitConverter.INSTANCE.roundUpToInt(strideLengthValueCm);
			int closestMetricValue = getClosestStrideLengthIndicesAndValueMetric(roundedStrideLengthValueCm)[2];
			mSharedPrefEditor.putInt("stride_length_cm_key", closestMetricValue);
			mSharedPrefEditor.putInt("stride_units_key", Constants.STRIDE_UNITS.FEET.ordinal());
		}

		// Commit immediately rather than applying asynchronously.
		mSharedPrefEditor.commit();
	}

	/**
	 * Data value in string used for the corresponding list item's TextView
	 * value
	 */
	public String getValuesString() {

		// Missing preferences fall back to metres and 150 cm, the same defaults refreshUnitValues
		// uses, so the summary and the pickers agree before anything is saved.
		int units = mSharedPref.getInt("stride_units_key",
				Constants.STRIDE_UNITS.METRES.ordinal());

		int savedStrideLengthCmValue = mSharedPref.getInt("stride_length_cm_key", 150);

		String s = null;

		if (units == Constants.STRIDE_UNITS.METRES.ordinal()) {
			// For example, 150 cm finds major index 1 and minor index 25, which gives "1" + "." +
			// "50" + "m" = "1.50m".
			int[] closestIndices = getClosestStrideLengthIndicesAndValueMetric(savedStrideLengthCmValue);
			int major = closestIndices[0];
			int minor = closestIndices[1];

			s = mStrideLengthMajorValuesMetres[major] + "." + mStrideLengthMinorValuesMetres[minor] + "m";

		} else {
			// The imperial summary follows the same chain as the stored-value branch of
			// refreshUnitValues: snap in centimetres, convert to inches, round to nearest, then
			// snap to the feet-and-inches grid. It therefore shows what the pickers would show.
			int[] closestIndicesMetric = getClosestStrideLengthIndicesAndValueMetric(savedStrideLengthCmValue);
			float convertedToInchesValue = UnitConverter.INSTANCE.centimetreToInch(closestIndicesMetric[2]);
			int roundedInchesValue = Math.round(convertedToInchesValue);
			int[] closestIndices = getClosestStrideLengthIndicesAndValueImperial(roundedInchesValue);

			s = mStrideLengthMajorValuesFeet[closestIndices[0]] + "\'" + mStrideLengthMinorValuesFeet[closestIndices[1]] + "\'\'";
		}

		return s;

	}

	/**
	 * refreshes the picker values to those of the input index
	 * 
	 * @param units
	 *            the desired list entry (usually meters|feet) index to apply
	 * @param convertUnitInputValues
	 *            specifies if the values should be converted to their new
	 *            equivalent
	 */
	@Override
	public void refreshUnitValues(int units, boolean convertUnitInputValues) {

		int currentMetresMajorValueIndex;
		int currentMetresMinorValueIndex;
		int currentFeetMajorValueIndex;
		int currentFeetMinorValueIndex;

		NumberPicker pickerMajor = this.getNumberPicker(NUMBER_PICKER.MAJOR);
		TextView divider1 = this.getDivider(MovementValuePickerManager.DIVIDER.ONE);
		NumberPicker pickerMinor = this.getNumberPicker(NUMBER_PICKER.MINOR);
		TextView divider2 = this.getDivider(MovementValuePickerManager.DIVIDER.TWO);

		if (units == Constants.STRIDE_UNITS.METRES.ordinal()) {

			int defaultMetresMajorValueIndex;
			int defaultMetresMinorValueIndex;

			// When converting, the major and minor pickers still hold feet indices from before the
			// unit change. They must be read here, before configureNumberPicker swaps in the
			// metric arrays below.
			if (convertUnitInputValues) {

				// get the current values for Feet and convert
				currentFeetMajorValueIndex = pickerMajor.getValue();
				currentFeetMinorValueIndex = pickerMinor.getValue();

				float strideLengthValueAsInch = getInchValueFromPickerIndices(currentFeetMajorValueIndex, currentFeetMinorValueIndex);
				float convertedInchToCentimetresValue = UnitConverter.INSTANCE.inchToCentimetre(strideLengthValueAsInch);
				int roundedCentimetreValue = UnitConverter.INSTANCE.roundUpToInt(convertedInchToCentimetresValue);
				// Rounding up to whole centimetres and snapping puts the converted length on the
				// metric grid. For example, 151 cm becomes 150, because ties keep the lower value.
				int[] closestIndices = getClosestStrideLengthIndicesAndValueMetric(roundedCentimetreValue);

				defaultMetresMajorValueIndex = closestIndices[0];
				defaultMetresMinorValueIndex = closestIndices[1];

			} else {

				// obtain current distance value and set
				final int savedStrideLengthCmValue = mSharedPref.getInt("stride_length_cm_key", 150);

				// extract the saved distance value to the values list
				int[] closestIndices = getClosestStrideLengthIndicesAndValueMetric(savedStrideLengthCmValue);

				defaultMetresMajorValueIndex = closestIndices[0];
				defaultMetresMinorValueIndex = closestIndices[1];

			}

            // The searches return -1 only when they scan no entries. If either index is -1, both
            // are set to -1 so the major and minor pickers receive the same marker.
            if (defaultMetresMajorValueIndex == -1 || defaultMetresMinorValueIndex == -1) {
                Log.w(this.TAG, "-1 index found, override both indices");
                defaultMetresMajorValueIndex = -1;
                defaultMetresMinorValueIndex = -1;
            }
            else {
                Log.w("NumberPickerStride", "Value picker will display: " + mStrideLengthMajorValuesMetres[defaultMetresMajorValueIndex] + ", " + mStrideLengthMinorValuesMetres[defaultMetresMinorValueIndex]);
            }

			configureNumberPicker(pickerMajor, mStrideLengthMajorValuesMetres,
					defaultMetresMajorValueIndex);
			configureNumberPicker(pickerMinor, mStrideLengthMinorValuesMetres,
					defaultMetresMinorValueIndex);

			// The metric display reads like "1 . 50" and uses only the first divider.
			divider1.setText(".");
			divider1.setVisibility(View.VISIBLE);

			// remove divider 2, used for the feet values
			// Note we use 'INVISIBLE' rather than 'GONE'. The latter
			// removes from layout, giving the effect that the 3rd
			// item in the scroller window has shifted to the right of the window
			divider2.setVisibility(View.INVISIBLE);

		} else {

			int defaultFeetMajorValueIndex;
			int defaultFeetMinorValueIndex;

			// This mirrors the metric branch: the pickers still hold metric indices here and are
			// read before the feet arrays replace them.
			if (convertUnitInputValues) {

				// get the current values for METRES and convert
				currentMetresMajorValueIndex = pickerMajor.getValue();
				currentMetresMinorValueIndex = pickerMinor.getValue();

				float strideLengthValueAsCentimetres = getCentimetreValueFromPickerIndices(currentMetresMajorValueIndex, currentMetresMinorValueIndex);
				float convertedToInchesValue = UnitConverter.INSTANCE.centimetreToInch(strideLengthValueAsCentimetres);
				int roundedInchesValue = UnitConverter.INSTANCE.roundUpToInt(convertedToInchesValue);
				// The converted length is rounded up to whole inches, then snapped to the 1-inch
				// feet grid.
				int[] closestIndices = getClosestStrideLengthIndicesAndValueImperial(roundedInchesValue);

				defaultFeetMajorValueIndex = closestIndices[0];
				defaultFeetMinorValueIndex = closestIndices[1];

			} else {

				// obtain current distance value and set
				final int savedStrideLengthCmValue = mSharedPref.getInt("stride_length_cm_key", 150);

				// extract the metric value to the values list
				int[] closestIndicesMetric = getClosestStrideLengthIndicesAndValueMetric(savedStrideLengthCmValue);

				// The stored centimetres are first snapped to the metric grid, as in
				// getValuesString, so the pickers and the list summary show the same feet and
				// inches.
				float convertedToInchesValue = UnitConverter.INSTANCE.centimetreToInch(closestIndicesMetric[2]);
				int roundedInchesValue = Math.round(convertedToInchesValue);
				int[] closestIndices = getClosestStrideLengthIndicesAndValueImperial(roundedInchesValue);

				defaultFeetMajorValueIndex = closestIndices[0];
				defaultFeetMinorValueIndex = closestIndices[1];

			}

            if (defaultFeetMajorValueIndex == -1 || defaultFeetMinorValueIndex == -1) {
                Log.w(this.TAG, "-1 index found, override both indices");
                defaultFeetMajorValueIndex = -1;
                defaultFeetMinorValueIndex = -1;
            }
            else {
                Log.w(this.TAG, "Value picker will display: " + mStrideLengthMajorValuesFeet[defaultFeetMajorValueIndex] + ", " + mStrideLengthMinorValuesFeet[defaultFeetMinorValueIndex]);
            }

			// update the picker display values with the values array
			configureNumberPicker(pickerMajor, mStrideLengthMajorValuesFeet,
					defaultFeetMajorValueIndex);
			configureNumberPicker(pickerMinor, mStrideLengthMinorValuesFeet,
					defaultFeetMinorValueIndex);

			// The feet display reads like "5 ' 10 ''", with both dividers shown.
			divider1.setText("\'");
			divider1.setVisibility(View.VISIBLE);

			divider2.setText("\'\'");
			divider2.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Given a value, and the stride length values in Feet in this
	 * class' arrays, find the indices which best match this value.
	 * 
	 * @return array of [0]foundvaluesIndex, [1]foundDividerIndex,
	 *         [2]foundDistValueInches
	 */
	public int[] getClosestStrideLengthIndicesAndValueImperial(
			int wholeValueToFindInches) {

		// Walks feet-major then inch-minor, so the totals (feet × 12 + inches) rise by one at each
		// step from 0 to 203. For example, 59 finds 4'11'' with deviation 0, then 5'0'' is above
		// the target, and [4, 11, 59] is returned. Targets above 203 return the last entry;
		// targets below 0 return the first.
		int foundvaluesIndex = -1;
		int foundDividerIndex = -1;
		int deviationFromActualValue = Integer.MAX_VALUE;
		int foundClosestEntireValue = -1;

		// Grid values rise with each step, so the search stops at the first value above the
		// target; any later value would be farther away.
		outer:
		for (int i = 0; i < mStrideLengthMajorValuesFeet.length; i++) {

			for (int j = 0; j < mStrideLengthMinorValuesFeet.length; j++) {

				int wholeValueInches = (Integer.parseInt(mStrideLengthMajorValuesFeet[i]) * 12)
						+ Integer.parseInt(mStrideLengthMinorValuesFeet[j]);

				int newDeviation = Math.abs(wholeValueInches
						- wholeValueToFindInches);

				// The strict less-than keeps the earlier, lower grid value when two values are
				// equally close.
				if (newDeviation < deviationFromActualValue) {
					foundvaluesIndex = i;
					foundDividerIndex = j;
					deviationFromActualValue = newDeviation;
					foundClosestEntireValue = wholeValueInches;
				}

				// take the next, closest value above requested value and break
				// from both loops
				if (wholeValueInches > wholeValueToFindInches)
					break outer;
			}
		}

		return new int[] { foundvaluesIndex, foundDividerIndex,
				foundClosestEntireValue };

	}

	/**
	 * Indices must be positions in the feet arrays. The major is converted from feet to inches and
	 * the minor is added as plain inches, so "5" and "06" give 5 feet in inches plus 6.
	 */
	private float getInchValueFromPickerIndices(int major, int minor) {

		float majorValueAsFeet = Float.parseFloat(mStrideLengthMajorValuesFeet[major]);
		float majorValueAsInch = UnitConverter.INSTANCE.footToInch(majorValueAsFeet);
		float minorValueAsInch = Float.parseFloat(mStrideLengthMinorValuesFeet[minor]);
		float totalValueAsInch = majorValueAsInch + minorValueAsInch;

		return totalValueAsInch;
	}

	/**
	 * Builds unpadded whole-number strings from 0 up to and including max: "0".."16" for feet (17
	 * entries) and "0".."4" for metres (5 entries).
	 */
	private String[] getMajorDistValuesStrideLength(Constants.STRIDE_UNITS units) {

		int min = 0;
		int max;
		int increment;

		// [0'0'' - 16'0'']
		if (units == Constants.STRIDE_UNITS.FEET) {
			max = 16;
			increment = 1;
		}
		// 0.00m - 4.98m
		else {
			max = 4;
			increment = 1;
		}

		ArrayList<String> items = new ArrayList<String>();
		for (int 
				i = min; i <= max; i = i + increment) {
			String value;

			value = Integer.toString(i);

			items.add(value);
		}

		String[] itemsArray = new String[items.size()];
		String[] values = items.toArray(itemsArray);
		return values;
	}

	/**
	 * Builds two-digit, zero-padded strings: "00".."11" for inches (12 entries) and "00", "02" ..
	 * "98" for centimetres (50 entries). The padding matters for metres because
	 * getCentimetreValueFromPickerIndices reads the minor as a decimal fraction, so "02" must
	 * become 0.02 m rather than 0.2 m.
	 */
	private String[] getMinorDistValues(boolean isFeet) {

		int min = 0;
		int max;
		int increment;

		// [integer value]'0'' - [integer value]'11''
		if (isFeet) {
			max = 11;
			increment = 1;
		}
		// 0.00m - 4.98m
		else {
			max = 98;
			increment = 2;
		}

		ArrayList<String> items = new ArrayList<String>();
		for (int i = min; i <= max; i = i + increment) {
			String value;

			if (i < 10)
				value = "0" + i;
			else
				value = Integer.toString(i);

			items.add(value);
		}

		String[] itemsArray = new String[items.size()];
		String[] values = items.toArray(itemsArray);
		return values;
	}

	/**
	 * Reads the major as whole metres and the minor as a fraction by prefixing "0.", then sums
	 * both in centimetres. For example, major "1" and minor "50" give 1 m plus 0.50 m. The float
	 * result is rounded by callers before snapping.
	 */
	private float getCentimetreValueFromPickerIndices(int major, int minor) {
		float majorValueAsMetre = Float.parseFloat(mStrideLengthMajorValuesMetres[major]);
		float majorValueAsCentimetre = UnitConverter.INSTANCE.metreToCentimetre(majorValueAsMetre);
		float minorValueAsMetre = Float.parseFloat("0." + mStrideLengthMinorValuesMetres[minor]);
		float minorValueAsCentimetre = UnitConverter.INSTANCE.metreToCentimetre(minorValueAsMetre);
		float totalValueAsCentimetre = majorValueAsCentimetre + minorValueAsCentimetre;

		return totalValueAsCentimetre;
	}

	/**
	 * Given a value, and the metric values in this class' arrays, find
	 * the main and divider indices which best match this value.
	 *
	 * @return array of [0]foundvaluesIndex, [1]foundDividerIndex,
	 *         [2]foundDistValue
	 */
	public int[] getClosestStrideLengthIndicesAndValueMetric(
			int wholeValueCm) {

		// Same search as the imperial one, over centimetre totals (major × 100 + minor) that rise
		// by 2 from 0 to 498. For example, 151 matches 150 with deviation 1. Then 152 is equally
		// close but not closer, and it is above 151, so the loops stop and [1, 25, 150] is
		// returned.
		int foundvaluesIndex = -1;
		int foundDividerIndex = -1;
		int deviationFromActualValue = Integer.MAX_VALUE;
		int foundClosestEntireValue = -1;

		outer:
		for (int i = 0; i < mStrideLengthMajorValuesMetres.length; i++) {

			for (int j = 0; j < mStrideLengthMinorValuesMetres.length; j++) {

				int wholeValueMetric = (Integer.parseInt(mStrideLengthMajorValuesMetres[i]) * 100)
						+ Integer.parseInt(mStrideLengthMinorValuesMetres[j]);

				int newDeviation = Math.abs(wholeValueMetric - wholeValueCm);

				if (newDeviation < deviationFromActualValue) {
					foundvaluesIndex = i;
					foundDividerIndex = j;
					deviationFromActualValue = newDeviation;
					foundClosestEntireValue = wholeValueMetric;
				}

				// take the next, closest value above requested value and break
				// from both loops
				if (wholeValueMetric > wholeValueCm)
					break outer;

			}
		}

		return new int[] { foundvaluesIndex, foundDividerIndex,
				foundClosestEntireValue };

	}

	/**
	 * set the views value and listeners
	 */
	@Override
	public void refreshUnitInputViews(boolean convertUnitInputValues) {

		// The stored unit, not the unit picker's position, decides which grids the pickers get.
		// With conversion on, the major and minor pickers are read as holding the opposite unit's
		// indices.
		final int preferredStrideUnit = mSharedPref.getInt(
				"stride_units_key", Constants.STRIDE_UNITS.METRES.ordinal());

		this.refreshUnitValues(preferredStrideUnit, convertUnitInputValues);
		NumberPicker pickerUnit = this
				.getNumberPicker(NUMBER_PICKER.UNIT);
		configureNumberPicker(pickerUnit, mUnitValues, preferredStrideUnit);

		// The listener is attached only after the unit picker is configured, so setting its
		// initial value here does not reach this object.
		pickerUnit.setOnValueChangedListener(this);
	}

}
