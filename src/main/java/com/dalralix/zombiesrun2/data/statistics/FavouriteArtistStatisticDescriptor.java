/*
 * Reports the artist with the highest play count in the report's maximum-reduced Statistics. A
 * dash is shown when there is no report, no artist data or no positive count. The title comes
 * straight from the format data under a fixed key, and there is no numerical, dimensioned or
 * sentence form.
 */
package com.dalralix.zombiesrun2.data.statistics;

import android.content.Context;
import android.util.Log;

import com.dalralix.zombiesrun2.formatter.NumberFormatProvider;
import com.dalralix.zombiesrun2.formatter.NumberFormatterData;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;

import java.util.HashMap;

public class FavouriteArtistStatisticDescriptor extends StatisticDescriptor {
    private static final String TAG = "FavouriteArtistStatisticDescriptor";

    public FavouriteArtistStatisticDescriptor(Context context) {
    mContext = context;
}

    @Override
    public String getFormattedValue(ActivityReport activityReport) {

        String artistName = "-";
        if (activityReport != null) {
            Statistics aggregatedStats = activityReport.getMaxStatistics();
            // getMaxStatistics caches its result, so this second call returns the same object as
            // aggregatedStats.
            if (activityReport.getMaxStatistics() != null) {
                HashMap<Object, Integer>  artists = aggregatedStats.getAggregatedData("StatisticsEventTypeListenedToArtist");
                if (artists != null) {
                    int max = 0;
                    // Keeps the key with the strictly largest count, with ties going to whichever
                    // key comes first in HashMap iteration, which is not defined; for {A=3, B=5}
                    // the result is B.
                    for(Object o : artists.keySet()) {
                        int entry = artists.get(o);
                        // max rises before the cast, so a non-String key with the top count is
                        // logged and the previously chosen name stays.
                        if (entry > max) {
                            max = entry;
                            try {
                                artistName = (String) o;
                            } catch (ClassCastException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    }
                }
            }
        }
        return artistName;
    }

    /**
     * NaN marks that an artist has no numeric value.
     */
    @Override
    public Double getNumericalValue(ActivityReport activityReport) {
        // Doesn't make sense for FavouriteArtistStatisticDescriptor...
        return Double.NaN;
    }

    @Override
    protected String getTitleKey(Context context) {
        return "max_Artist";
    }

    @Override
    public String getFormattedTitle(Context context) {

        NumberFormatterData data = NumberFormatProvider.INSTANCE.getFormatData();

        String titleKey = getTitleKey(context);

        // These come back as Strings in the first place, so no need to build more complex data

        return data.getString(titleKey);
    }

    @Override
    public DimensionedNumber getDimensionedNumber(ActivityReport activityReport) {
        // Doesn't make sense for FavouriteArtistStatisticDescriptor...
        return null;
    }

    @Override
    public String getFormattedSentence(Context context, ActivityReport activityReport) {
        return null;
    }

    @Override
    public boolean isGraphingEnabled() { return false; }
}
