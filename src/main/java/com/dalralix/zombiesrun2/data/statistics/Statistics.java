/*
 * Holds one set of run figures as DimensionedNumbers, plus per-type event counts keyed by
 * arbitrary ids, and can build a combined set from a list of RunStatistics. The combining
 * constructor works on SI values: SUM and AVERAGE add each figure across the list, AVERAGE then
 * divides, and MAX keeps the largest value and remembers the run with the top speed. Pace is never
 * combined directly but derived as 1 over the combined speed. Event counts from all runs are
 * merged by adding counts for matching type and id, whatever the reduction method. getStatistic
 * maps a PROPERTIES value to its getter, and the getAggregatedData overloads read the merged
 * counts.
 */
package com.dalralix.zombiesrun2.data.statistics;

import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Count;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Distance;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Pace;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Speed;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Steps;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.TimeInterval;

import java.util.HashMap;
import java.util.List;

/**
 * Statistics Model
 *
 * Represents the statistics for all or part of a Run according to various data points.
 * Stores this data and provides access to it through getters, expressed as DimensionedNumbers.
 *
 */
public class Statistics {

    /*
     *  TAG used for Log
     */
    private static final String TAG = "Statistics";
    private static final boolean DLOG = false;

    /*
     *  Values available from the Statistics data model
     */
    public enum PROPERTIES {
        DISTANCE,
        DURATION,
        STEPS,
        SPEED,
        PACE,
        SUPPLIES_AWARDED,
        SUPPLIES_DROPPED,
        ARTEFACTS,
        ZOMBIES_CHASES,
        ZOMBIE_ESCAPES,
        SONGS_PLAYED_COUNT
    }

    /**
     * SUM and AVERAGE share one summing pass, and AVERAGE then divides; MAX uses a separate pass.
     */
    public enum REDUCTION_METHOD {
        SUM,
        AVERAGE,
        MAX
    }

    /**
     * Each figure is read back in SI terms through getSIValue; the no-argument constructor leaves
     * all of them null.
     */
    protected Distance mDistance;
    protected TimeInterval mDuration;
    protected Steps mSteps;
    protected Speed mSpeed;
    protected Pace mPace;
    protected Count mSuppliesCollected;
    protected Count mSuppliesDropped;
    protected Count mArtefactsCollected;
    protected Count mTimesChasedByZombies;
    protected Count mTimesEscapedFromZombies;
    protected Count mSongsPlayed;
    
    // Aggregated data for the Run which associated each distinct set of aggregated data to an appropriate key
    protected HashMap<String, HashMap<Object, Integer>> mAggregatedData;

    // hold a reference to the statistics object with the highest speed (set by the MAX reduction)
    private Statistics mFastestRunStatObj;

    /**
     * Assigns nothing: the figures and mAggregatedData stay null until set elsewhere, so
     * getAggregatedData(String) would throw on such an instance until then.
     */
    public Statistics() {}

    /*
    * Statistics instance will be constructed from list (of Statistics) according to reductionMethod
     */
    public Statistics(List<RunStatistics> statsList, REDUCTION_METHOD reductionMethod) {
        // Counts runs whose speed is finite and positive; only those contribute to the averaged
        // speed.
        int numValidPaces = 0;
        // Every figure starts at 0.0, which is also the floor for MAX, since a run's value must be
        // strictly greater to be taken.
        Double distance = 0.0, duration = 0.0, steps = 0.0, speed = 0.0, pace = 0.0;
        Double suppliesAwarded = 0.0, suppliesDropped = 0.0, artefacts = 0.0, timesChased = 0.0, timesEscaped = 0.0, songsPlayed = 0.0;

        if ((reductionMethod == REDUCTION_METHOD.SUM) || (reductionMethod == REDUCTION_METHOD.AVERAGE)) {
            for(Statistics stats : statsList)
            {
                distance += stats.getDistance().getSIValue();
                duration += stats.getDuration().getSIValue();
                steps += stats.getSteps().getSIValue();

                Double valueSpeed = stats.getSpeed().getSIValue();
                // Infinite, NaN, zero or negative speeds are left out of both the speed sum and
                // numValidPaces.
                if (!valueSpeed.isInfinite() && !valueSpeed.isNaN() && valueSpeed > 0) {
                    speed += valueSpeed;
                    numValidPaces++;
                }
                suppliesAwarded += stats.getSuppliesCollected().getSIValue();
                suppliesDropped += stats.getSuppliesDropped().getSIValue();
                artefacts += stats.getArtefactsCollected().getSIValue();
                timesChased += stats.getTimesChasedByZombies().getSIValue();
                timesEscaped += stats.getTimesEscapedFromZombies().getSIValue();
                songsPlayed += stats.getSongsPlayed().getSIValue();
            }
            // For SUM, pace is the reciprocal of the summed speed; for example, speeds 2.0 and 3.0
            // give speed 5.0 and pace 0.2. With no valid speed this is 1/0.0, which is positive
            // infinity.
            pace = 1.0 / speed;
        }

        if (reductionMethod == REDUCTION_METHOD.AVERAGE) {
            // Most figures are divided by the full list size, but speed only by the count of valid
            // speeds; for example, speeds 2.0, 0.0 and 4.0 average to 6.0/2 = 3.0. An empty list
            // divides 0.0 by zero, which gives NaN for every figure.
            int numValues = statsList.size();
            distance = distance / numValues;
            duration = duration / numValues;
            steps = steps / numValues;
            speed = speed / numValidPaces;
            // Replaces the summed-speed pace with the reciprocal of the averaged speed, so an
            // average of 3.0 gives a pace of one third.
            pace = 1.0 / speed;
            suppliesAwarded = suppliesAwarded / numValues;
            suppliesDropped = suppliesDropped / numValues;
            artefacts = artefacts / numValues;
            timesChased = timesChased / numValues;
            timesEscaped = timesEscaped / numValues;
            songsPlayed = songsPlayed / numValues;

        } else if (reductionMethod == REDUCTION_METHOD.MAX) {
            // Each figure keeps its own maximum, so the maxima can come from different runs.
            for(Statistics stats : statsList)
            {
                if (stats.getDistance().getSIValue() > distance)
                    distance = stats.getDistance().getSIValue();
                if (stats.getDuration().getSIValue() > duration)
                    duration = stats.getDuration().getSIValue();
                if (stats.getSteps().getSIValue() > steps)
                    steps = stats.getSteps().getSIValue();
                // Only a finite speed above the current best is taken, and the run holding it is
                // stored in mFastestRunStatObj; if no run beats 0.0, that field stays null.
                if (stats.getSpeed().getSIValue() > speed && !stats.getSpeed().getSIValue().isInfinite() && !stats.getSpeed().getSIValue().isNaN()) {
                    speed = stats.getSpeed().getSIValue();
                    mFastestRunStatObj = stats;
                }
                // Recomputed on each pass, so after the loop pace is 1 over the top speed; an
                // empty list leaves pace at 0.0, and a list with no positive finite speed gives
                // infinity.
                pace = 1.0 / speed;
                if (stats.getSuppliesCollected().getSIValue() > suppliesAwarded)
                    suppliesAwarded = stats.getSuppliesCollected().getSIValue();
                if (stats.getSuppliesDropped().getSIValue() > suppliesDropped)
                    suppliesDropped = stats.getSuppliesDropped().getSIValue();
                if (stats.getArtefactsCollected().getSIValue() > artefacts)
                    artefacts = stats.getArtefactsCollected().getSIValue();
                if (stats.getTimesChasedByZombies().getSIValue() > timesChased)
                    timesChased = stats.getTimesChasedByZombies().getSIValue();
                if (stats.getTimesEscapedFromZombies().getSIValue() > timesEscaped)
                    timesEscaped = stats.getTimesEscapedFromZombies().getSIValue();
                if (stats.getSongsPlayed().getSIValue() > songsPlayed)
                    songsPlayed = stats.getSongsPlayed().getSIValue();
            }
        }
        // Wraps the SI results in their DimensionedNumber types; this is where the reducing
        // constructor sets every figure.
        mDistance = new Distance(distance);
        mDuration = new TimeInterval(duration);
        mSteps = new Steps(steps);
        mSpeed = new Speed(speed);
        mPace = new Pace(pace);
        mSuppliesCollected = new Count(suppliesAwarded);
        mSuppliesDropped = new Count(suppliesDropped);
        mArtefactsCollected = new Count(artefacts);
        mTimesChasedByZombies = new Count(timesChased);
        mTimesEscapedFromZombies = new Count(timesEscaped);
        mSongsPlayed = new Count(songsPlayed);

        // Merges each run's event counts. A type seen for the first time is copied into a new map,
        // so later additions don't write into that run's own map. For a type already present,
        // counts for the same id are added and new ids are inserted; for example, {A:2} followed
        // by {A:3, B:1} under one type gives {A:5, B:1}.
        mAggregatedData = new HashMap<>();
        for(Statistics runStats : statsList) {
            // Runs for every reduction method, so even a MAX reduction sums event counts rather
            // than taking their maximum.
            HashMap<String, HashMap<Object, Integer>> dict = runStats.getAggregatedData();
            for(String key: dict.keySet()){
                HashMap<Object, Integer> subdict = dict.get(key);
                if(mAggregatedData.containsKey(key)){
                    HashMap<Object, Integer> a_subdict = mAggregatedData.get(key);
                    for(Object subkey : subdict.keySet()){
                        if(a_subdict.containsKey(subkey)) {
                            // The stored count is unboxed and added as an int.
                            int current_value = a_subdict.get(subkey);
                            a_subdict.put(subkey, current_value+subdict.get(subkey));
                        } else {
                            a_subdict.put(subkey, subdict.get(subkey));
                        }
                    }
                } else {
                    mAggregatedData.put(key, new HashMap<>(subdict));
                }
            }
        }
    }

    /**
     * Returns a DimensionedNumber representation of the statistic specified by PROPERT property
     * @param property The statistic to be returned
     * @return Statistic of Statistics instance expressed as DimensionedNumber
     */
    public DimensionedNumber getStatistic(PROPERTIES property)
    {
        // Every PROPERTIES constant has a case, so a non-null property returns its figure; a null
        // property makes the enum switch throw NullPointerException.
        DimensionedNumber stat = null;
        switch(property) {
            case DISTANCE: {
                stat = getDistance();
                break;
            }
            case DURATION: {
                stat = getDuration();
                break;
            }
            case STEPS: {
                stat = getSteps();
                break;
            }
            case SPEED:
                stat = getSpeed();
                break;
            case PACE: {
                stat = getPace();
                break;
            }
            case SUPPLIES_AWARDED: {
                stat = getSuppliesCollected();
                break;
            }
            case SUPPLIES_DROPPED: {
                stat = getSuppliesDropped();
                break;
            }
            case ARTEFACTS: {
                stat = getArtefactsCollected();
                break;
            }
            case ZOMBIES_CHASES: {
                stat = getTimesChasedByZombies();
                break;
            }
            case ZOMBIE_ESCAPES: {
                stat = getTimesEscapedFromZombies();
                break;
            }
            case SONGS_PLAYED_COUNT:
                stat = getSongsPlayed();
                break;
        }
        return stat;
    }

    /////////////////////////////////
    // AGGREGATED DATA
    /////////////////////////////////

    // Type specifiers for different aggregated dictionaries
    public static final String TypeCollectedArtefact = "StatisticsEventTypeCollectedArtefact";
    public static final String TypeCollectedItem = "StatisticsEventTypeCollectedItem";
    public static final String TypeListenedToTracks =  "StatisticsEventTypeListenedToTrack";
    public static final String TypeListenedToArtists =  "StatisticsEventTypeListenedToArtist";
    public static final String TypeCompletedMission = "StatisticsEventTypeCompletedMission";
    /**
     * Unlike the other type keys, this one is protected, so only this package and subclasses can
     * refer to it.
     */
    protected static final String TypeStartedMission = "StatisticsEventTypeStartedMission";

    // Retrieving data from aggregated dictionary
    private HashMap<String, HashMap<Object, Integer>> getAggregatedData() {
        // Called only by the merging loop in the reducing constructor, on each run in the list.
        return mAggregatedData;
    }
    /**
     * Returns the aggregated counts recorded for the given type, or null if there are none
     */
    public HashMap<Object, Integer> getAggregatedData(String type) {
        return mAggregatedData.get(type);
    }
    /**
     * Returns the count for one id under one type, or 0 when either the type or the id is absent,
     * so a recorded zero and a missing entry look the same.
     */
    public int getAggregatedData(String type, Object id) {
        HashMap<Object, Integer> dict = getAggregatedData(type);

        Integer value;
        int finalValue=0;
        if(dict != null) {
            value = dict.get(id);
            if (value != null) {
                finalValue = value;
            }
        }
        return finalValue;
    }
    
    /////////////
    //GETTERS//
    ///////////
    public Distance getDistance() {
        return mDistance;
    }

    public TimeInterval getDuration() {
        return mDuration;
    }

    public Steps getSteps() {
        return mSteps;
    }
    
    public Speed getSpeed() {
        return mSpeed;
    }

    public Pace getPace() {
        return mPace;
    }

    public Count getSuppliesCollected() {
        return mSuppliesCollected;
    }

    public Count getSuppliesDropped() {
        return mSuppliesDropped;
    }

    public Count getArtefactsCollected() {
        return mArtefactsCollected;
    }

    public Count getTimesChasedByZombies() {
        return mTimesChasedByZombies;
    }

    public Count getTimesEscapedFromZombies() {
        return mTimesEscapedFromZombies;
    }

    public Count getSongsPlayed() {
        return mSongsPlayed;
    }

    /**
     * Set only by a MAX reduction that found a finite positive speed; null in every other case.
     */
    public Statistics getFastestRunStatistics() { return mFastestRunStatObj; }
}
