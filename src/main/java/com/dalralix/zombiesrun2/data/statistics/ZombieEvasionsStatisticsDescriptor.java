/*
 * Describes the zombie-escape statistic of an activity report, using its total statistics. The
 * text value shows escapes against chases through the localised "value_per_value" pattern. The
 * numeric and dimensioned values hold only the escape count. The title comes from the same format
 * data by key, and graphing is turned off.
 */
package com.dalralix.zombiesrun2.data.statistics;

import android.content.Context;

import com.dalralix.zombiesrun2.formatter.NumberFormatProvider;
import com.dalralix.zombiesrun2.formatter.NumberFormatter;
import com.dalralix.zombiesrun2.formatter.NumberFormatterData;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Count;

public class ZombieEvasionsStatisticsDescriptor extends StatisticDescriptor {

	@Override
	public String getFormattedValue(ActivityReport activityReport) {
		Statistics stats = activityReport.getTotalStatistics();
		Count chases = stats.getTimesChasedByZombies();
		Count evasions = stats.getTimesEscapedFromZombies();
		NumberFormatter nf = this.getNumberFormatter();
		String chaseString = nf.stringFromNumber(chases);
		// Both counts pass through the one formatter, so escapes and chases are shown in the same
		// number style.
		String evasionString = nf.stringFromNumber(evasions);
		String formatString = NumberFormatProvider.INSTANCE.getFormatData().getString("value_per_value");
		// Escapes fill the first slot and chases the second: 3 escapes from 5 chases gives the
		// pattern "3" then "5".
		return String.format(formatString, evasionString, chaseString);
	}

	@Override
	public Double getNumericalValue(ActivityReport activityReport) {
		Statistics stats = activityReport.getTotalStatistics();
		Count evasions = stats.getTimesEscapedFromZombies();
		// The numeric value is the escape count alone, not a ratio; getDimensionedNumber wraps it
		// back into a Count.
		return evasions.getSIValue();
	}
	
	@Override
	protected String getTitleKey(Context applicationContext) {
		return "sum_Escapes";
	}
	
	public ZombieEvasionsStatisticsDescriptor(Context context) {
		// mContext is an inherited field.
		this.mContext = context;
	}

	@Override
	public String getFormattedTitle(Context applicationContext) {
		NumberFormatterData data = NumberFormatProvider.INSTANCE.getFormatData();
		String titleKey = getTitleKey(applicationContext);
		return data.getString(titleKey);
	}

	@Override
	public DimensionedNumber getDimensionedNumber(ActivityReport activityReport) {
		return new Count(getNumericalValue(activityReport));
	}

	@Override
	public boolean isGraphingEnabled() {
		return false;
	}

}
