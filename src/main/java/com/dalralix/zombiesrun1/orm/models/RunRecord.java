package com.dalralix.zombiesrun1.orm.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.base.BaseModel;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsLostEvent;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.utils.text.Formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * One stored run. The run events come back ordered by "time" and the mission records by "started".
 * Both collections load lazily, so iterating them reads from the database.
 */
@DatabaseTable
public class RunRecord extends BaseModel {

	private static final String TAG = RunRecord.class.getSimpleName();

	private static DateTimeFormatter DATE_FORMATTER = ISODateTimeFormat.dateTimeNoMillis();

	@DatabaseField(generatedId = true)
	int         id;

	@DatabaseField
	String      uri;

    @DatabaseField
    Date 		started;

    @DatabaseField
    Date 		ended;

    @DatabaseField
    int         distance;

    @DatabaseField
    int			paces;

    @DatabaseField
    Boolean 	synchronised;

    /**
     * The last point the player was at before the run ended.
     */
    @DatabaseField
    String   	drop_lat;

    @DatabaseField
    String   	drop_long;


    @ForeignCollectionField (eager = false, orderColumnName = "time")
    ForeignCollection<RunEvent> runevents;
    
    @ForeignCollectionField (eager = false, orderColumnName = "started")
    ForeignCollection<MissionRecord> missionrecords;

    /**
     * This cannot be null in the table, so set the player before addSelfToDatabase or the insert
     * fails.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    Player player;

    static private final boolean debugLog = false;
    static private final boolean debugLogCollectedItemQuantities = false;
    
    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    RunRecord() {
    }
    
    public RunRecord(Date started, Date ended, int distance, int paces, Boolean synchronised) {
		setStarted(started);
		setEnded(ended);
		setDistance(distance);
		setPaces(paces);
		setSynchronised(synchronised);
	}

    /**
     * If the run has a 'started' date stored in the db, then attempt to return the run
     *
     * @param started
     * @return instanceof RunRecord if the run is found, otherwise null
     */
    public static RunRecord find(Date started, DatabaseHelper db) {
		return onlyOrNull(db.getRunRecordDao().queryForEq("started", started));
    }

    /**
     * If the run has a uri stored in the db, then attempt to return the run
     *
     * @param uri
     * @return instanceof RunRecord if the run is found, otherwise null
     */
    public static RunRecord find(String uri, DatabaseHelper db) {
        return onlyOrNull(db.getRunRecordDao().queryForEq("uri", uri));
    }

    /**
     * If the run has an index found in the db, then attempt to return the run
     *
     * @param id
     * @return instanceof RunRecord if the run is found, otherwise null
     */
    public static RunRecord find(int id, DatabaseHelper db) {
        // ORMLite returns null when no row has this id.
        return db.getRunRecordDao().queryForId(id);
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public Date getEnded() {
        return ended;
    }

    public void setEnded(Date ended) {
        this.ended = ended;
    }

    public int getPaces() {
        return paces;
    }

    public void setPaces(int paces) {
        this.paces = paces;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public Boolean getSynchronised() {
        return synchronised;
    }

    public void setSynchronised(Boolean synchronised) {
        this.synchronised = synchronised;
    }

    /**
     * Gets a lazily loaded collection of all the run events that were recorded during this run
     */
    public Collection<RunEvent> getRunEvents() {
        return runevents;
    }

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public String getDrop_lat() {
		return drop_lat;
	}

	public void setDrop_lat(String drop_lat) {
		this.drop_lat = drop_lat;
	}

	public String getDrop_long() {
		return drop_long;
	}

	public void setDrop_long(String drop_long) {
		this.drop_long = drop_long;
	}

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public ForeignCollection<RunEvent> getRunevents() {
		return runevents;
	}
	
	public void setRunEvents(ForeignCollection<RunEvent> runevents) {
		this.runevents = runevents;
	}

	public ForeignCollection<MissionRecord> getMissionRecords() {
		return missionrecords;
	}
	
	public void setMissionRecords(ForeignCollection<MissionRecord> missionrecords) {
		this.missionrecords= missionrecords;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(TAG);
		sb.append(":").append("id=").append(id);
		sb.append(",").append("started=").append(started);
		return sb.toString();
	}

	@Override
	protected void addSelfToDatabase(DatabaseHelper db) {
		db.getRunRecordDao().create(this);
	}

	public String makeGPX(DatabaseHelper db) {
		StringBuilder gpx = new StringBuilder();
		
		List<GPSPosition> positions = GPSPosition.getPositionsForRunRecord(this, db);
		
		// Build GPX
		gpx.append("<?xml version=\"1.0\"?>\n" +
				"<gpx version=\"1.0\" creator=\"Zombies, Run! "+Constants.BUILD_NUMBER+" http://www.game.example\" " +
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
				"xmlns=\"http://www.topografix.com/GPX/1/0\" " +
				"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">");
		
		gpx.append("<time>");
		// ISO 8601 with a zone offset and no milliseconds. Joda formatters are immutable, so the
		// shared static instance can be used from any thread.
		gpx.append(DATE_FORMATTER.print(new DateTime(getStarted())));
		gpx.append("</time>");
		
		gpx.append("<rte>");
		
		// Each position becomes one route point, in the order getPositionsForRunRecord returns
		// them.
		for (GPSPosition position: positions) {
			gpx.append("<rtept lat=\"");
			gpx.append(position.getLatitude());
			gpx.append("\" lon=\"");
			gpx.append(position.getLongitude());
			gpx.append("\">");
			gpx.append("<time>");
			gpx.append(DATE_FORMATTER.print(new DateTime(position.getTime())));
			gpx.append("</time>");
			gpx.append("</rtept>");
		}
		
		gpx.append("</rte>");
		
		
		gpx.append("</gpx>");

		return gpx.toString();
	}
	/**
	 * @return a Duration object corresponding to the run time
	 */
	public Duration getDuration() {
		Date started = getStarted();
		Date ended = getEnded();
		
		// A run with no end date has zero duration. When ended is set, started must be set too and
		// must not be later, or Interval throws. For example, an end 1800000 ms after the start
		// gives 1800 standard seconds.
		return ended == null ? new Duration(0) : new Interval(started.getTime(), ended.getTime()).toDuration();
	}

	/**
	 * @return the pace string, based upon the distance travelled or the number
	 * of paces taken, formatted according to the given Formatters.
	 */
	public String getPace(Formatter formatters) {
		
		// Distance takes priority, and paces are used only when no distance was recorded. For
		// example, a distance of 3000 over 1200 seconds passes 2.5 per second to the formatter.
		if (getDistance() > 0) {
			return formatters.formatSpeedAsPace((float)getDistance()/getDuration().getStandardSeconds());
		}
		else if (getPaces() > 0) {
			return formatters.formatFrequencyAsPace((float)getPaces()/getDuration().getStandardSeconds());
		}
		else {
			return "-"; 
		}
	}
	
	
	/**
	 * @return A HashMap that relates the item code to the quantity of it
	 * 				collected (minus the quantity lost) during the run.
	 */
	public HashMap<String,Integer> getCollectedItemQuantities() {
		HashMap<String, Integer> collectedItemsMap = new HashMap<String, Integer>();

		// Items collected during missions are stored in the db
		// as MissionEvents associated with MissionRecords
		for (MissionRecord missionRecord : getMissionRecords())  {
			for (MissionEvent missionEvent: missionRecord.getMissionEvents()) {
				// Only collection events count here. upgrade must return an ItemsCollectedEvent
				// for this type, or the cast throws.
				if (missionEvent.getEventType() == Event.EventType.ITEMSCOLLECTED) {
					// Upgrade the generic event to a subclass:
					MissionEvent upgradedMissionEvent = (MissionEvent) Event.upgrade(missionEvent);
					ItemsCollectedEvent ice = (ItemsCollectedEvent)upgradedMissionEvent;
					
					// The first sighting of a code starts its total at 0.
					if (collectedItemsMap.get(ice.getItemCode()) == null) {
						collectedItemsMap.put(ice.getItemCode(), 0);
					}

					int currentValue = collectedItemsMap.get(ice.getItemCode());

					int newValue = currentValue + ice.getQuantity();
					
					collectedItemsMap.put(ice.getItemCode(), newValue);
				}
			}
		}
		
		// RunEvents track lost items
		for (RunEvent runEvent : getRunevents()) {
			if (runEvent.getEventType() == Event.EventType.ITEMSLOST) {
				RunEvent upgradedRunEvent = (RunEvent) Event.upgrade(runEvent);
				ItemsLostEvent ile = (ItemsLostEvent)upgradedRunEvent;

				// Losses are clamped so no total goes below zero. For example, 3 collected and 5
				// lost gives 0. Codes never collected on this run get no entry.
				if (collectedItemsMap.get(ile.getItemCode()) != null) { // only subtract items that were collected during this run
					int currentValue = collectedItemsMap.get(ile.getItemCode());
					
					int newValue = currentValue - ile.getQuantity();
					if (newValue < 0) {
						// Clamp at zero
						newValue = 0;
					}

					collectedItemsMap.put(ile.getItemCode(), newValue);
				}
			}
		}

		return collectedItemsMap;
	}

	/**
	 * Combines run events and every mission's events into one list, sorted by Event's natural
	 * ordering.
	 */
	public List<Event> getEvents() {
		ArrayList<Event> events = new ArrayList<Event>();
		
		for (RunEvent re : getRunevents()) {
			Event e = RunEvent.upgrade(re);
			events.add(e);
		}

		for (MissionRecord mr: getMissionRecords()) {
			for (MissionEvent me : mr.getMissionEvents()) {
				Event e = MissionEvent.upgrade(me);
				events.add(e);
			}
		}
		
		Collections.sort(events);
		
		return events;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Obtain the the first mission of a runrecord. This can be in progress, and
	 * will return the earliest mission record that was started.
	 *  
	 * @return the first mission record in this run or null
	 */
	public MissionRecord getFirstMissionRecord() {
		MissionRecord missionRecord = null;
		Date otherStarted;
		// A sentinel later than any real date, so the first record always replaces it. With no
		// mission records, null is returned. On equal start times the earlier-iterated record is
		// kept.
		Date started = new Date(Long.MAX_VALUE);
		
		for (MissionRecord mr : getMissionRecords()) {
			otherStarted = mr.getStarted();
			if (otherStarted.before(started)) {
				missionRecord = mr;
				started = otherStarted;
			}
		}
		return missionRecord;
	}

	/**
	 * Checks if any scene matching the given pattern has been completed during this
	 * run.
	 * 
	 * @param category the GLOB pattern matched against the scene code
	 * @param db the database to query
	 * @return true if at least one matching scene has been
	 *         completed
	 */
	public boolean hasCompletedSceneWildcard(String category, DatabaseHelper db) {
		// Counts scene events with boolean1 = 1 whose string1 matches the pattern. GLOB is
		// case-sensitive and uses * and ? as wildcards. The event type is matched by enum ordinal,
		// so reordering EventType changes which stored rows match. The id is only meaningful once
		// the run has been created.
		GenericRawResults<String[]> result =
				db.getMissionRecordDao().queryRaw(
						  "SELECT COUNT(*)"
							    + " FROM missionevent "
							    + " JOIN missionrecord ON missionevent.missionrecord_id = missionrecord.id "
							    + " WHERE "
							    + "   missionevent.eventtype = ? AND "
							    + "   missionevent.string1 GLOB ? AND "
							    + "   missionevent.boolean1 = 1 AND "
							    + "   missionrecord.runrecord_id = ?",
						  Integer.toString(Event.EventType.SCENESTARTED.ordinal()),
						  category,
						  Integer.toString(id));

		Integer count = getCount(result);
		return count > 0;
	}
}
