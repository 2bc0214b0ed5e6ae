/*
 * Summarises a single recorded run from its RunRecord. The constructor copies the raw duration,
 * distance and paces and derives speed and pace from them. It scans the mission records for
 * started and completed missions and the first mission. It then scans the events to count
 * supplies, artefacts, chases, escapes and songs, filling per-event-type maps in mAggregatedData
 * through incrementEventCount. forceArtefactUnlocks later extends the artefact map and count using
 * the completed-mission map the constructor built, and getSummary turns the raw values into a
 * one-line description.
 */
package com.dalralix.zombiesrun2.data.statistics;

import android.content.Context;

import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.events.ArtefactCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.NewTrackEvent;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.formatter.NumberFormatter;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Count;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Distance;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Pace;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Speed;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Steps;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.TimeInterval;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.Duration;

public class RunStatistics extends Statistics {

    @SuppressWarnings("unused")
    private static final String TAG = "RunStatistics";
    private static final boolean DLOG = false;

    private Date mRunStarted;
    private Duration mRawDuration;
    private int mRawDistance;
    /**
     * The raw values are kept alongside the dimensioned ones so getSummary can test them for zero
     * and format them directly.
     */
    private int mRawPaces;
    private String mFirstMissionCode;
    private String mFirstMissionStartingDecision;
    private RunRecord mRunRecord;
    private int mDatabaseId;

    public RunStatistics(RunRecord rr) {

        mRunStarted = rr.getStarted();
        mRunRecord = rr;
        mDatabaseId = rr.getId();

        mRawDuration = rr.getDuration();
        mRawDistance = rr.getDistance();
        mRawPaces = rr.getPaces();

        // mAggregatedData is keyed by an event-type string, and each inner map counts occurrences
        // per identifier: a mission code, a codex descriptor, an artist name or a track
        // descriptor.
        mAggregatedData = new HashMap<String, HashMap<Object, Integer>>();

        // Main summary
        Double rawDistance = (double)mRawDistance;
        Double rawTime = (double)mRawDuration.getStandardSeconds();
        Double rawPaces = (double)mRawPaces;

        // Speed is distance per second and pace is its reciprocal; for example, 5000 distance over
        // 1500 seconds gives speed 3.33 and pace 0.3. With zero seconds the Double division gives
        // Infinity, or NaN when distance is also zero, rather than throwing, and pace then becomes
        // 0 or NaN.
        Double rawSpeed = rawDistance/rawTime;
        Double rawPace = 1d/rawSpeed;

        Double suppliesAwarded = 0d;
        Double suppliesDropped = 0d;
        Double artefactsAwarded = 0d;
        Double zombieChases  = 0d;
        Double zombieEscapes = 0d;
        Double songsPlayed = 0d;

        // Need to get all missions
        HashMap<Object, Integer> missionsStarted = new HashMap<Object, Integer>();
        HashMap<Object, Integer> missionsEnded = new HashMap<Object, Integer>();

        for( MissionRecord mr : rr.getMissionRecords() ) {

            String code = mr.getMissionCode();
            String decision = mr.getDecision();

            // These values are flags, not counts. put overwrites, so a mission code seen twice
            // still maps to 1, and a mission is marked completed only when one of its records
            // reports getCompleted as true.
            missionsStarted.put(code, 1);

            if(mr.getCompleted())
                missionsEnded.put(code, 1);

            // The first mission is whichever record comes first in getMissionRecords order,
            // together with its decision.
            if(null == mFirstMissionCode) {
                mFirstMissionCode = code;
                mFirstMissionStartingDecision = decision;
            }
        }

        mAggregatedData.put( "StatisticsEventTypeStartedMission", missionsStarted );
        mAggregatedData.put( "StatisticsEventTypeCompletedMission", missionsEnded );

        // Handle event filtering/aggregation
        for( Event e : rr.getEvents() ) {

            // Each event matches at most one branch, and events of other types are ignored.
            if( Event.EventType.ITEMSCOLLECTED == e.getEventType() ) {
                suppliesAwarded++;

                // Add item type to collection
                String itemCode = ((ItemsCollectedEvent) e).getItemCode();
                // Items are keyed with an empty parent code, while artefacts below carry the code
                // of the mission they were found in.
                CodexEntryDescriptor desc = new CodexEntryDescriptor(itemCode, "");
                incrementEventCount( "StatisticsEventTypeCollectedItem", desc, 1);

            } else if ( Event.EventType.ITEMSLOST == e.getEventType() ) {
                suppliesDropped++;
            } else if ( Event.EventType.ARTEFACTCOLLECTED == e.getEventType() ) {
                artefactsAwarded++;

                String artefact = ((ArtefactCollectedEvent)e).getArtefactCode();
                // Filed under the mission it was found in.
                String parentMission = ((ArtefactCollectedEvent)e).getMissionRecord().getMissionCode();
                CodexEntryDescriptor desc = new CodexEntryDescriptor(artefact, parentMission);
                incrementEventCount( "StatisticsEventTypeCollectedArtefact", desc, 1 );

            } else if( Event.EventType.CHASE == e.getEventType() ) {
                zombieChases++;

                // Every chase is counted, and an escape is counted only when getEscaped is true.
                if( ((ChaseEvent)e).getEscaped() ) {
                    zombieEscapes++;
                }

            } else if( Event.EventType.NEWTRACK == e.getEventType() ) {
                songsPlayed++;

                String trackName = ((NewTrackEvent)e).getTrackName();
                String artistName = ((NewTrackEvent)e).getArtistName();

                // Increment artist first
                incrementEventCount( "StatisticsEventTypeListenedToArtist", artistName, 1 );

                // Then track
                TrackDescriptor descriptor = new TrackDescriptor(artistName, trackName);
                incrementEventCount( "StatisticsEventTypeListenedToTrack", descriptor, 1 );
            }
        }

        // The dimensioned values are built last, from the totals accumulated above.
        mDistance = new Distance( rawDistance );
        mDuration = new TimeInterval( rawTime );
        mSteps = new Steps( rawPaces );
        mSpeed = new Speed( rawSpeed );
        mPace = new Pace( rawPace );
        mSuppliesCollected  = new Count(suppliesAwarded);
        mSuppliesDropped  = new Count(suppliesDropped);
        mArtefactsCollected = new Count(artefactsAwarded);
        mTimesChasedByZombies = new Count(zombieChases);
        mTimesEscapedFromZombies = new Count(zombieEscapes);
        mSongsPlayed = new Count(songsPlayed);
    }

    /**
     * Adds the artefacts unlocked by each completed mission that were not
     * already collected, and raises the artefact count accordingly.
     */
    public void forceArtefactUnlocks(HashMap<String, ArrayList<String>> artefactUnlockList) {

        HashMap<Object, Integer> artefacts = this.getAggregatedData("StatisticsEventTypeCollectedArtefact");
        HashMap<Object, Integer> missions  = this.getAggregatedData("StatisticsEventTypeCompletedMission");

        Double numberToIncrement = 0d;

        for( Map.Entry<Object, Integer> entry : missions.entrySet() ) {
            String missionCode = (String)entry.getKey();
            ArrayList<String> arts = artefactUnlockList.get( missionCode );

            // Completed missions with no entry in the unlock list add nothing.
            if( null == arts ) continue;

            for( String artefactCode : arts ) {
                CodexEntryDescriptor desc = new CodexEntryDescriptor(artefactCode, missionCode);

                // A null artefact map means no artefact was collected during the run. For example,
                // if mission M1 unlocks A and B and A was already collected under M1, only B is
                // added and the count rises by 1.
                if( null != artefacts && null != artefacts.get( desc ) ) continue;

                // Add the artefact to the count (after checking it wasn't added already)
                incrementEventCount("StatisticsEventTypeCollectedArtefact", desc, 1);
                numberToIncrement++;
            }

        }

        // The Count is replaced with a new one holding the previous SI value plus the artefacts
        // added above.
        mArtefactsCollected = new Count(mArtefactsCollected.getSIValue() + numberToIncrement);
    }

    public String getSummary(Context context) {
        // Build info string
        // "Distance in y" or if no distance "x steps in y" etc
        String duration = ZombiesRunMainActivity.getFormatter().formatStopwatchTime(mRawDuration);

        String temp = "";
        // Distance takes priority over steps, and steps over plain time. For example, zero
        // distance with 4200 paces gives "4200 steps in " followed by the stopwatch time.
        if(mRawDistance > 0) {

            DimensionedNumber dn = new Distance( (double)mRawDistance );
            // The summed-distance descriptor supplies the formatter, so the summary shows the same
            // units as that statistic; its SUM tweak changes only the time style.
            PropertyStatisticDescriptor descriptor = new PropertyStatisticDescriptor(Statistics.PROPERTIES.DISTANCE, Statistics.REDUCTION_METHOD.SUM, context);
            NumberFormatter formatter = descriptor.getNumberFormatter();

            temp = formatter.stringFromNumber(dn) + " in " + duration;

        } else if(mRawPaces > 0) {
            temp = Integer.toString(mRawPaces) + " steps in " + duration;
        } else {
            temp = "Ran for " + duration;
        }

        return temp;
    }

    /**
     * Fetches or creates the map for eventType, adds incrementCount to the identifier's count
     * starting from zero, and stores the map back. The final put matters only when the map was
     * just created. Identifiers are hash keys, so descriptors match through their equals and
     * hashCode.
     */
    private void incrementEventCount(String eventType, Object eventIdentifier, int incrementCount) {

        HashMap<Object, Integer> items = mAggregatedData.get(eventType);

        if(null == items) items = new HashMap<Object, Integer>();

        if(items.containsKey(eventIdentifier)) {
            int currentCount = items.get(eventIdentifier);
            items.put(eventIdentifier, currentCount + incrementCount);
        } else {
            items.put(eventIdentifier, incrementCount);
        }

        mAggregatedData.put(eventType, items);
    }

    public Date getRunStarted() {
        return mRunStarted;
    }

    public String getFirstMissionCode() {
        return mFirstMissionCode;
    }

    public String getFirstMissionStartingDecision() {
        return mFirstMissionStartingDecision;
    }

    public RunRecord getRunRecord() {
        return mRunRecord;
    }

    /**
     * The database id of the RunRecord, fixed at construction.
     */
    public int getId() {
        return mDatabaseId;
    }
}
