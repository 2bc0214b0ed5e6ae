/*
 * Reports the most-played track name from the report's maximum-reduced Statistics, whose keys are
 * TrackDescriptor objects. A dash stands for no data or no positive count. The title lookup uses a
 * fixed key, and the numerical, dimensioned and sentence forms are absent.
 */
package com.dalralix.zombiesrun2.data.statistics;

import android.content.Context;
import android.util.Log;

import com.dalralix.zombiesrun2.formatter.NumberFormatProvider;
import com.dalralix.zombiesrun2.formatter.NumberFormatterData;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;

import java.util.HashMap;

public class FavouriteTrackStatisticDescriptor extends StatisticDescriptor {
    private static final String TAG = "FavouriteTrackStatisticDescriptor";

    public FavouriteTrackStatisticDescriptor(Context context) {
        mContext = context;
    }

    @Override
    public String getFormattedValue(ActivityReport activityReport) {

        // activityReport must not be null here, because it is dereferenced straight away.
        HashMap<Object, Integer> trackList = activityReport.getMaxStatistics().getAggregatedData("StatisticsEventTypeListenedToTrack");
        String trackName = "-";
        if (trackList != null) {
            int max = 0;
            // Picks the key with the strictly largest count, with ties settled by the unspecified
            // HashMap order; counts of 2 and 7 give the second track's name.
            for (Object trackObject : trackList.keySet()) {
                int value = trackList.get(trackObject);
                if (value > max) {
                    max = value;
                    // The count is recorded before the cast, so a key that is not a
                    // TrackDescriptor but has the top count is logged and leaves the earlier name
                    // in place.
                    try {
                        TrackDescriptor track = (TrackDescriptor) trackObject;
                        trackName = track.getTrack();
                    } catch (ClassCastException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
        return trackName;
    }

    @Override
    protected String getTitleKey(Context context) {
        return "max_Track";
    }

    @Override
    public String getFormattedTitle(Context context) {

        NumberFormatterData data = NumberFormatProvider.INSTANCE.getFormatData();

        String titleKey = getTitleKey(context);

        // These come back as Strings in the first place, so no need to build more complex data

        return data.getString(titleKey);
    }

    /**
     * NaN signals that a track has no numeric value.
     */
    @Override
    public Double getNumericalValue(ActivityReport activityReport) {
        // Doesn't make sense for FavouriteTrackStatisticDescriptor...
        return Double.NaN;
    }

    @Override
    public DimensionedNumber getDimensionedNumber(ActivityReport activityReport) {
        // Doesn't make sense for FavouriteTrackStatisticDescriptor...
        return null;
    }

    @Override
    public String getFormattedSentence(Context context, ActivityReport activityReport) {
        return null;
    }

    @Override
    public boolean isGraphingEnabled() { return false; }

}
