/*
 * Reports the share of zombie chases the player escaped, taken from the report's total statistics,
 * as a percentage. The numerical value drives the other outputs: getFormattedValue prints it with
 * one decimal and a percent sign, and getDimensionedNumber wraps it in a Count. The title and
 * sentence come from format data under "chance_Escapes" and "chance_Escapes_sentence".
 */
package com.dalralix.zombiesrun2.data.statistics;

import android.content.Context;

import com.dalralix.zombiesrun2.formatter.NumberFormatProvider;
import com.dalralix.zombiesrun2.formatter.NumberFormatterData;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Count;

public class ZombieEvasionChanceStatisticsDescriptor extends StatisticDescriptor {

    /**
     * Sets the context that the base class reads preferences through.
     */
    public ZombieEvasionChanceStatisticsDescriptor(Context context) {
        mContext = context;
    }

    @Override
    public String getFormattedValue(ActivityReport forReport) {
        // For example, 3 escapes out of 4 chases gives 75.0, which is formatted as "75.0%".
        double value = getNumericalValue(forReport);
        String formatted = String.format("%.1f%%",value);
        return formatted;
    }

    @Override
    public Double getNumericalValue(ActivityReport forReport) {
        Statistics stats = forReport.getTotalStatistics();
        Count numChases = stats.getTimesChasedByZombies();
        Count numEscapes = stats.getTimesEscapedFromZombies();
        // Escapes divided by chases, times 100; 0 chases gives NaN when there are also 0 escapes
        // and infinity otherwise, and both cases are handled below.
        Double evasionChance = numEscapes.getSIValue() / numChases.getSIValue() * 100;

        // with no chases the ratio is infinite or NaN, report 0% instead
        if (evasionChance.isInfinite() || evasionChance.isNaN()) {
            return 0.0;
        } else {
            return evasionChance;
        }
    }

    @Override
    protected String getTitleKey(Context context) {
        return "chance_" + StatisticDescriptor.TitleEscapes;
    }

    @Override
    public String getFormattedTitle(Context context) {
        NumberFormatterData data = NumberFormatProvider.INSTANCE.getFormatData();
        return data.getString(getTitleKey(context));
    }

    @Override
    public DimensionedNumber getDimensionedNumber(ActivityReport report) {
        // The percentage itself is wrapped, so 75.0 becomes a Count of 75.0.
        return new Count(getNumericalValue(report));
    }

    @Override
    public boolean isGraphingEnabled() {
        return true;
    }
}
