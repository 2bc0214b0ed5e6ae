/*
 * Downloads run records from the server one URI at a time and stores each one locally along with
 * its mission records, mission events and run events. start begins the chain, and each successful
 * response handler calls nextRunRecord again, so requests are made one after another and the
 * caller's list shrinks from its front. A run whose start time matches a local record is only
 * given the URI and marked synchronised. The chain ends by running the after callback, either when
 * the list is empty or, after an error broadcast, on the first failure, including a reply that
 * cannot be parsed.
 */
package com.dalralix.zombiesrun2.zombielink;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionEvent;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunEvent;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunRecordFetcher {
	private static final String TAG = "RunRecordFetcher";
	
	Player mPlayer;
	/**
	 * URIs still to fetch; this is the list object the caller passed, and it is emptied from the
	 * front as the chain proceeds.
	 */
	List<String> mRunRecordList;
	ZombieLinkService mService;
	DatabaseHelper mHelper;
	/**
	 * Run when the chain stops, on success and on failure alike.
	 */
	Runnable mAfter;
	
	public RunRecordFetcher(Player player, List<String> runRecordsToFetch, ZombieLinkService service, DatabaseHelper helper, Runnable after) {
		mPlayer = player;
		mRunRecordList = runRecordsToFetch;
		mService = service; 
		mHelper = helper;
		mAfter = after;
	}
	
	/**
	 * Called once to begin; every later record is fetched from the response handler, not from
	 * here.
	 */
	public void start() {
		nextRunRecord();
	}
	
	private void nextRunRecord() {
		if (mRunRecordList.size() > 0) {
			// Taking index 0 keeps the list order, and any URIs not yet taken stay in the list if
			// the chain stops on a failure.
			String uri = mRunRecordList.remove(0);
			fetchRunRecord(uri);
		} else {
			didFinish();
		}
	}
	
	private void fetchRunRecord(final String uri) {
		// The handler below reads the missionrecords and runevents arrays from the reply;
		// getJSONArray throws if either is missing, which ends the chain as a JSON failure.
		ZombieLinkV3Client.get(mService, mPlayer, uri + "?events=True", new ZombieLinkJsonResponseHandler() {
			@Override
			public void onJSON(JSONObject response) throws JSONException {
				Log.i(TAG, "Response received");

				// We get the start date and time, and see if we have a run
				// record with these details already.  If we do, we assume
				// that the run records match and only mark it as synchronised.
				Date startDate = ZombieLinkService.DATE_FORMATTER.parseDateTime(response.getString("started")).toDate();
				RunRecord existingRunRecord = RunRecord.find(startDate, mHelper);
				if (existingRunRecord != null) {
					existingRunRecord.setUri(uri);
					existingRunRecord.setSynchronised(true);
					// Only the URI and the synchronised flag change; the local record's mission
					// records and events are left as they are.
					mHelper.getRunRecordDao().update(existingRunRecord);
					
				} else {
				
					final RunRecord rr = new RunRecord(
							startDate,
							ZombieLinkService.DATE_FORMATTER.parseDateTime(response.getString("ended")).toDate(),
							response.getInt("distance"),
							response.getInt("paces"),
							true);
					rr.setUri(uri);
					rr.setPlayer(mPlayer);
					// Stored first so the mission records and run events below point to a saved
					// parent.
					rr.addToDatabase(mHelper);

					JSONArray mrs = response.getJSONArray("missionrecords");
					final ArrayList<MissionEvent> missionEvents = new ArrayList<MissionEvent>();

					for (int i = 0; i < mrs.length(); i++) {
						JSONObject mrjson = mrs.getJSONObject(i);

						MissionRecord mr = new MissionRecord(
								mrjson.getBoolean("completed"),
								mrjson.getString("missioncode"),
								ZombieLinkService.DATE_FORMATTER.parseDateTime(mrjson.getString("started")).toDate());
						mr.setUuid(mrjson.getString("uuid"));
						mr.setPrevious(mrjson.getString("previous"));
						mr.setDecision(mrjson.getString("starting_decision_identifier"));
						mr.setRunRecord(rr);
						// Each mission record is stored inside the loop because its events hold a
						// reference to it, and those events are only written later in the batch.
						mr.addToDatabase(mHelper);

						JSONArray mes = mrjson.getJSONArray("missionevents");
						for (int j = 0; j < mes.length(); j++) {
							JSONObject mejson = mes.getJSONObject(j);
							MissionEvent me = parseMissionEvent(mejson);
							me.setMissionRecord(mr);
							// Events from every mission record go into one list, so a single batch
							// below writes them all.
							missionEvents.add(me);
						}
					}

					final ArrayList<RunEvent> runEvents = new ArrayList<RunEvent>();
					JSONArray res = response.getJSONArray("runevents");
					for (int i = 0; i < res.length(); i++) {
						JSONObject rejson = res.getJSONObject(i);
						RunEvent re = parseRunEvent(rejson);
						re.setRunRecord(rr);
						runEvents.add(re);
					}

					// Transaction to store all of the result events
					RuntimeExceptionDao<MissionEvent, Integer> missionEventDao = mHelper.getMissionEventDao();
					// ORMLite's callBatchTasks runs the callable as one batch on this DAO; mission
					// events and run events are written in two separate batches.
					missionEventDao.callBatchTasks(new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							for (MissionEvent event : missionEvents) {
								event.addToDatabase(mHelper);
							}
							return null;
						}
					});

					RuntimeExceptionDao<RunEvent, Integer> runEventDao = mHelper.getRunEventDao();
					runEventDao.callBatchTasks(new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							for (RunEvent event : runEvents) {
								event.addToDatabase(mHelper);
							}
							return null;
						}
					});
				}
				
				// Reached on both branches, so the chain moves on whether the run was new or
				// already known; a thrown JSONException skips this line and ends the chain through
				// onFailure instead, because the base handler's onSuccess turns it into
				// JSON_FAILURE.
				nextRunRecord();
			}

			@Override
			public void onFailure(ZombieLinkError error, int errorNum, String responseContent) {
				// Stops the chain, so no further URIs are fetched.
				didFinishWithFailure(error, errorNum);
			}
		});
	}
	
	/**
	 * Builds the MissionEvent subtype named by eventtype and reads that type's own keys; for
	 * example, scenestarted reads completed, code and happenedtext. The time key is read after the
	 * branch for every type.
	 */
	private MissionEvent parseMissionEvent(JSONObject json) throws JSONException {
		String type = json.getString("eventtype");
		MissionEvent me;
		if (type.equals("artefactcollected")) {
			ArtefactCollectedEvent ace = new ArtefactCollectedEvent();
			ace.setArtefactCode(json.getString("code"));
			me = ace;
		} else if (type.equals("itemscollected")) {
			ItemsCollectedEvent ice = new ItemsCollectedEvent();
			ice.setItemCode(json.getString("code"));
			ice.setQuantity(json.getInt("quantity"));
			me = ice;
		} else if (type.equals("missionpaused")) {
			MissionPausedEvent mpe = new MissionPausedEvent();
			// JSON numbers are read as double and narrowed to float.
			mpe.setDuration((float)json.getDouble("duration"));
			me = mpe;
		} else if (type.equals("scenestarted")) {
			SceneStartedEvent sse = new SceneStartedEvent();
			sse.setAudioCompleted(json.getBoolean("completed"));
			sse.setCode(json.getString("code"));
			sse.setHappenedText(json.getString("happenedtext"));
			me = sse;
		} else {
			// An unknown type aborts the whole response, which the base handler reports as
			// JSON_FAILURE.
			throw new JSONException("Unexpected missionevent type " + type);
		}
		me.setTime(ZombieLinkService.DATE_FORMATTER.parseDateTime(json.getString("time")).toDate());
		return me;
	}
	
	/**
	 * Mirrors parseMissionEvent for run events and reads the same keys that RunRecordSender writes
	 * for these three types.
	 */
	private RunEvent parseRunEvent(JSONObject json) throws JSONException {
		String type = json.getString("eventtype");
		RunEvent re;
		if (type.equals("chase")) {
			ChaseEvent ce = new ChaseEvent();
			ce.setDistanceToEscape(json.getInt("dtoesc_or_duration"));
			ce.setDistanceTravelled(json.getInt("distancetravelled"));
			ce.setEscaped(json.getBoolean("completed_or_escaped"));
			ce.setTimeEnded(ZombieLinkService.DATE_FORMATTER.parseDateTime(json.getString("timeended")).toDate());
			ce.setZombieLag(json.getInt("zombielag"));
			ce.setZombieSpeed((float)json.getDouble("speed"));
			re = ce;
		} else if (type.equals("itemslost")) {
			ItemsLostEvent ile = new ItemsLostEvent();
			ile.setItemCode(json.getString("code"));
			ile.setQuantity(json.getInt("quantity"));
			re = ile;
		} else if (type.equals("newtrack")) {
			NewTrackEvent nte = new NewTrackEvent();
			nte.setArtistName(json.getString("artist"));
			nte.setTrackName(json.getString("name"));
			re = nte;
		} else {
			throw new JSONException("Unexpected runevent type " + type);
		}
		re.setTime(ZombieLinkService.DATE_FORMATTER.parseDateTime(json.getString("time")).toDate());
		return re;
	}
	
	private void didFinish() {
		mAfter.run();
	}
	
	/**
	 * Broadcasts the error under the fetch action, then runs the same callback as a normal finish.
	 */
	private void didFinishWithFailure(ZombieLinkError error, int errorNum) {
		mService.broadcastError(ZombieLinkAction.FR__FETCH_RUN_RECORDS, error, errorNum);
		mAfter.run();
	}
}
