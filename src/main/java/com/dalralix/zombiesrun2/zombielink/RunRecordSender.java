/*
 * Uploads local run records to the server one at a time, each as a single JSON body holding its
 * mission records, mission events, run events and GPS positions. start takes the first record from
 * the caller's list, and each successful post stores the returned location as that record's URI,
 * marks the record synchronised and moves on to the next one. The chain stops early without an
 * error when the service reports it is not safe for updates. It stops with a broadcast error when
 * a post fails. Each of these ends runs the after callback.
 */
package com.dalralix.zombiesrun2.zombielink;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun1.orm.models.MissionEvent;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunEvent;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.events.ArtefactCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsLostEvent;
import com.dalralix.zombiesrun1.orm.models.events.MissionPausedEvent;
import com.dalralix.zombiesrun1.orm.models.events.NewTrackEvent;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService.ZombieLinkAction;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService.ZombieLinkError;
import com.dalralix.zombiesrun2.zombielink.clients.ZombieLinkV3Client;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunRecordSender {
	private static final String TAG = "RunRecordSender";
	private static final boolean debugLog = false;
	
	Player mPlayer;
	/**
	 * Records still to send; this is the caller's list, emptied from the front.
	 */
	List<RunRecord> mRunRecordList;
	ZombieLinkService mService;
	DatabaseHelper mHelper;
	Runnable mAfter;
	
	public RunRecordSender(Player player, List<RunRecord> runRecordsToPush, ZombieLinkService zombieLinkService, DatabaseHelper databaseHelper, Runnable afterPush) {
		mPlayer = player;
		mRunRecordList = runRecordsToPush;
		mService = zombieLinkService;
		mHelper = databaseHelper;
		mAfter = afterPush;
	}

	public void start() {
		nextRunRecord();
	}

	private void nextRunRecord() {
		if (mRunRecordList.size() > 0) {
			RunRecord record = mRunRecordList.remove(0);
			// Checked before every record, so later records can be skipped after earlier ones were
			// sent; the record just removed is not put back in the list.
			if (mService.isSafeForUpdates()) {
				// The next record is pushed from the response handler
				pushRunRecord(record);
			} else {
				didFinish();
			}
		} else {
			didFinish();
		}
	}

	private void pushRunRecord(final RunRecord record) {
		JSONObject recordJSON;
		try {
			// A JSONException while building the body is rethrown unchecked, so it propagates to
			// whoever called nextRunRecord, either start or the previous record's response
			// handler, and the after callback is not run for it.
			recordJSON = jsonise(record);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mService);
			// Both preferences default to false, so an unset preference sends "private".
			boolean shareRuns = prefs.getBoolean("share_runs_key", false);
			boolean shareMaps = prefs.getBoolean("share_maps_key", false);
			recordJSON.put("sharerun", shareRuns ? "public" : "private");
			recordJSON.put("sharemap", shareMaps ? "public" : "private");
		} catch (JSONException e) {
			throw new RuntimeException("Couldn't serialise run record", e);
		}
		
		ZombieLinkV3Client.post(mService, mPlayer, "user/me/runrecord/", recordJSON, new ZombieLinkJsonResponseHandler() {
			@Override
			public void onJSON(JSONObject response) throws JSONException {
				String uri = response.getString("location");
				// The server's location value becomes the record's URI.
				record.setUri(uri);
				record.setSynchronised(true);
				mHelper.getRunRecordDao().update(record);
				
				// The next record is requested only after this one is saved, which keeps one post
				// in flight at a time.
				nextRunRecord();
			}

			@Override
			public void onFailure(ZombieLinkError error, int errorNum, String responseContent) {
				didFinishWithFailure(error, errorNum);
			}
		});
	}
	
	/**
	 * Writes the keys RunRecordFetcher reads back, plus gpsdata, gmtoffset and the optional drop
	 * coordinates, which the fetcher does not read; the sharing flags are added afterwards in
	 * pushRunRecord.
	 */
	private JSONObject jsonise(RunRecord rr) throws JSONException {
		// Mission records
		JSONArray mrsjson = new JSONArray();
		for (MissionRecord mr: rr.getMissionRecords()) {
			JSONArray mesjson = new JSONArray();
			for (MissionEvent me: mr.getMissionEvents()) {
				mesjson.put(makeMissionEventJSON(me));
			}
			JSONObject mrjson = new JSONObject();
			mrjson.put("started", dateToString(mr.getStarted()));
			mrjson.put("completed", mr.getCompleted());
			mrjson.put("missioncode", mr.getMissionCode());
			mrjson.put("uuid", mr.getUuid());
			mrjson.put("previous", mr.getPrevious());
			mrjson.put("missionevents", mesjson);
			mrjson.put("starting_decision_identifier", mr.getDecision());
			mrsjson.put(mrjson);
		}

		// Run Events
		JSONArray resjson = new JSONArray();
		for (RunEvent re: rr.getRunEvents()) {
			// Radio events come back null and are left out of the array.
			JSONObject rejson = makeRunEventJSON(re);
			if (rejson != null) {
				resjson.put(rejson);
			}
		}

		// The actual list of positions
		JSONArray gpssjson = new JSONArray();
		for (GPSPosition gps: GPSPosition.getPositionsForRunRecord(rr, mHelper)) {
			// Each position is a positional array rather than an object, holding time, latitude,
			// longitude and altitude in that order.
			JSONArray gpsjson = new JSONArray();
			gpsjson.put(dateToString(gps.getTime()));
			gpsjson.put(gps.getLatitude());
			gpsjson.put(gps.getLongitude());
			gpsjson.put(gps.getAltitude());
			
			gpssjson.put(gpsjson);
		}

		// The entire run record
		JSONObject rrjson = new JSONObject();
		rrjson.put("started", dateToString(rr.getStarted()));
		rrjson.put("ended", dateToString(rr.getEnded()));
		rrjson.put("distance", rr.getDistance());
		rrjson.put("paces", rr.getPaces());
		rrjson.put("missionrecords", mrsjson);
		rrjson.put("runevents", resjson);
		rrjson.put("gpsdata", gpssjson);
		// The raw offset in milliseconds is divided down to seconds and excludes daylight saving;
		// for a zone at UTC+1, 3600000 becomes 3600.
		rrjson.put("gmtoffset", (TimeZone.getDefault().getRawOffset()/1000));
		
		// Drop coordinates are sent only when set; otherwise the keys are absent.
		if (rr.getDrop_lat() != null) {
			rrjson.put("drop_lat", Double.valueOf(rr.getDrop_lat()));
		}
		if (rr.getDrop_long() != null) {
			rrjson.put("drop_long", Double.valueOf(rr.getDrop_long()));
		}

		return rrjson;
	}
	
	/**
	 * Turns one run event into its wire object, or returns null for a radio event. The casts use
	 * the object from RunEvent.upgrade, while the branch is chosen by the stored event type, so
	 * each cast needs the two to agree.
	 */
	private JSONObject makeRunEventJSON(RunEvent re) throws JSONException {
		JSONObject rejson = new JSONObject();
		Event ure;
		String type;
		
		ure = RunEvent.upgrade(re);
		
		switch (re.getEventType()) {
			case CHASE:
				type = "chase";
				ChaseEvent ce = (ChaseEvent)ure;
				rejson.put("dtoesc_or_duration", ce.getDistanceToEscape());
				rejson.put("distancetravelled", ce.getDistanceTravelled());
				rejson.put("completed_or_escaped", ce.getEscaped());
				rejson.put("timeended", dateToString(ce.getTimeEnded()));
				rejson.put("zombielag", ce.getZombieLag());
				rejson.put("speed", ce.getZombieSpeed());
				break;
			case ITEMSLOST:
				type = "itemslost";
				ItemsLostEvent ile = (ItemsLostEvent)ure;
				rejson.put("code", ile.getItemCode());
				rejson.put("quantity", ile.getQuantity());
				break;
			case NEWTRACK:
				type = "newtrack";
				NewTrackEvent nte = (NewTrackEvent)ure;
				rejson.put("artist", nte.getArtistName());
				rejson.put("name", nte.getTrackName());
				break;
			case RADIO:
				// Radio events are not submitted
				return null;
			default:
				// Any other type aborts serialisation of the whole record through the
				// JSONException handling in pushRunRecord.
				throw new JSONException("Unexpected runevent type " + re.getEventType().toString());
		}
		// time and eventtype are added after the switch for every type that produces an object.
		rejson.put("time", dateToString(re.getTime()));
		rejson.put("eventtype", type);
		return rejson;
	}
	
	/**
	 * Follows the same pattern as makeRunEventJSON but skips no type, so every mission event must
	 * be one of the four handled kinds.
	 */
	private JSONObject makeMissionEventJSON(MissionEvent me) throws JSONException {
		JSONObject mejson = new JSONObject();
		Event ume;
		String type;
		
		ume = MissionEvent.upgrade(me);
		
		switch (me.getEventType()) {
			case ARTEFACTCOLLECTED:
				type = "artefactcollected";
				ArtefactCollectedEvent ace = (ArtefactCollectedEvent)ume;
				mejson.put("code", ace.getArtefactCode());
				break;
			case ITEMSCOLLECTED:
				type = "itemscollected";
				ItemsCollectedEvent ice = (ItemsCollectedEvent)ume;
				mejson.put("code", ice.getItemCode());
				mejson.put("quantity", ice.getQuantity());
				break;
			case MISSIONPAUSED:
				type = "missionpaused";
				MissionPausedEvent mpe = (MissionPausedEvent)ume;
				mejson.put("duration", mpe.getDuration());
				break;
			case SCENESTARTED:
				type = "scenestarted";
				SceneStartedEvent sse = (SceneStartedEvent)ume;
				mejson.put("completed", sse.getAudioCompleted());
				mejson.put("code", sse.getCode());
				mejson.put("happenedtext", sse.getHappenedText());
				break;
			default:
				throw new JSONException("Unexpected missionevent type " + me.getEventType().toString());
		}
		
		mejson.put("time", dateToString(me.getTime()));
		mejson.put("eventtype", type);
		return mejson;
	}
	
	private void didFinish() {
		mAfter.run();
	}
	
	private void didFinishWithFailure(ZombieLinkError error, int errorNum) {
		// Reports the failure under the push action, then resumes the caller as on success.
		mService.broadcastError(ZombieLinkAction.PR__PUSH_RUN_RECORDS, error, errorNum);
		mAfter.run();
	}
	
	/**
	 * Uses the same formatter RunRecordFetcher parses with, so dates written here can be read back
	 * by the fetcher.
	 */
	private String dateToString(Date date) {
		return ZombieLinkService.DATE_FORMATTER.print(new DateTime(date));
	}
}
