/*
 * Reports the number of runs in an ActivityReport as a Count, formatted and titled the same way as
 * the other statistic descriptors. getValue is the single source that the formatted, numerical and
 * dimensioned accessors all read.
 */
package com.dalralix.zombiesrun2.data.statistics;

import android.content.Context;

import com.dalralix.zombiesrun2.formatter.NumberFormatProvider;
import com.dalralix.zombiesrun2.formatter.NumberFormatterData;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Count;

public class RunsCountStatisticDescriptor extends StatisticDescriptor {

    public RunsCountStatisticDescriptor(Context context) {
        mContext = context;
    }

    public DimensionedNumber getValue(ActivityReport report) {
        // The Integer run count is converted to a double for the Count.
        Integer val = report.getRunCount();
        return new Count(val.doubleValue());
    }

    @Override
    protected String getTitleKey(Context context) {
        // A fixed key, independent of context, which getFormattedTitle looks up in the shared
        // format data.
        return "sum_Runs";
    }

    @Override
    public String getFormattedValue(ActivityReport report) {
        return this.getNumberFormatter().stringFromNumber( getValue(report) );
    }

    @Override
    public Double getNumericalValue(ActivityReport report) {
        return getValue(report).getSIValue() ;
    }

    @Override
    public String getFormattedTitle(Context context) {
        NumberFormatterData data = NumberFormatProvider.INSTANCE.getFormatData();
        String key = getTitleKey(context);
        return data.getString(key);
    }

    @Override
    public DimensionedNumber getDimensionedNumber(ActivityReport report) {
        return getValue(report);
    }

    @Override
    public boolean isGraphingEnabled() {
        return true;
    }
}
