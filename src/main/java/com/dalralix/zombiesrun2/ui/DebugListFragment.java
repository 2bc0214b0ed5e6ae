/*
 * Offers a debug menu listing the title of every DebugItem. The rows come from an ArrayList built
 * by inserting each title at its item's pos, so each row index equals pos. The click handler
 * compares the clicked position against each pos in an if-chain. A match triggers a main activity
 * event, adds BaseManager resources, calls a DebugActionManager helper, or flips a static
 * DebugConstants flag. Results are reported through toasts or alert dialogs. onCreate sets the
 * action bar to standard navigation with TAG as its title.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.debug.DebugActionManager;
import com.dalralix.zombiesrun2.managers.BaseManager;

import java.io.InputStream;
import java.util.ArrayList;

public class DebugListFragment extends ZombiesRunMenuFragment {

	private static boolean DLOG = false;
	private static String TAG = "DebugListFragment";

	/**
	 * pos is both the row index and the click key, so each pos must be unique and the values must
	 * run 0 to 23 without gaps for the insertion below to work.
	 */
	public enum DebugItem {
		//@formatter:off
		EXPORT_DB ("Export DB", 0),
		NIGHT_EVENT ("Fire night event", 1), 
		GIFT_EVENT ("Fire gift event", 2), 
		ATTACK_EVENT ("Fire attack event", 3),
		ADD_MATERIALS ("Add 100 materials", 4),
		ADD_SUPPLIES ("Add 100 supplies", 5),
		JOLLY_OBSOLETE_AC ("Mission Update: Make M-E01 'Jolly Alpha...' require Critical Audio", 6),
		LAY_OBSOLETE_A ("Mission Update: Make M-E51 'Lay of The...' require Non-Critical Audio", 7),
		DISTRACT_OBSOLETE_S ("Mission Update: Make M-E02 'Distraction' require Non-Critical Script", 8),
		LOST_OBSOLETE_SC ("Mission Update: Make M-E03 'Lost Child' require Critical Script", 9),
		UNLOCK_ALL_STRUCTURES ("Unlock all structures", 10),
		UNLOCK_ALL_ADDONS ("Unlock all Add Ons", 11),
		SKIP_SCENE_BUTTON ("Enable Skip Scene button", 12),
		TWEET_IT ("Just Tweet it", 13),
		TTS_TEST("TTS test",14),
		CLEAR_BASE_SNAPSHOT("Clear Base Snapshot",15),
		TWEET_PIC("Just Tweet Pic", 16),
		LOAD_DEBUG_TWITTER("Load debug twitter clients", 17),
		TOGGLE_AUDIO_FOCUS_PAUSE("Audio Focus Pause", 18),
		TOGGLE_AUDIO_FOCUS_DUCK("Audio Focus Duck", 19),
		TOGGLE_FREQ_CHASES("Frequent chases", 20),
		TOGGLE_SIM_CHASES("Simulated chases", 21),
		ADD_LOCAL_NEWS("generate local news", 22),
		TOGGLE_DBG_RUN_STATS_TO_FILE("Debug run stats to file", 23);
		//@formatter:on

		DebugItem(String title, int pos) {
			this.title = title;
			this.pos = pos;
		}

		/**
		 * Text shown in the list row.
		 */
		String title;
		/**
		 * Row index of this item and the value compared in the click handler.
		 */
		int pos;
	};

	public DebugListFragment() {
		getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DLOG)
			Log.i(TAG, "onCreateView()");

		View view = inflater.inflate(R.layout.fragment_debug_list, null);

		ListView listview = (ListView) view.findViewById(R.id.debugList);

		//
		// Setup array
		//
		ArrayList<String> debugArray = new ArrayList<String>();
		// ArrayList.add(index, e) throws IndexOutOfBoundsException when index exceeds the current
		// size. Because the items are added in pos order, each call appends. Adding pos 5 while
		// the list held only 3 titles would throw. A new item needs a unique pos, an add placed in
		// order here, and a branch in the click handler.
		debugArray.add(DebugItem.EXPORT_DB.pos, DebugItem.EXPORT_DB.title);
		debugArray.add(DebugItem.NIGHT_EVENT.pos, DebugItem.NIGHT_EVENT.title);
		debugArray.add(DebugItem.GIFT_EVENT.pos, DebugItem.GIFT_EVENT.title);
		debugArray.add(DebugItem.ATTACK_EVENT.pos, DebugItem.ATTACK_EVENT.title);
		debugArray.add(DebugItem.ADD_MATERIALS.pos, DebugItem.ADD_MATERIALS.title);
		debugArray.add(DebugItem.ADD_SUPPLIES.pos, DebugItem.ADD_SUPPLIES.title);
		debugArray.add(DebugItem.JOLLY_OBSOLETE_AC.pos, DebugItem.JOLLY_OBSOLETE_AC.title);
		debugArray.add(DebugItem.LAY_OBSOLETE_A.pos, DebugItem.LAY_OBSOLETE_A.title);
		debugArray.add(DebugItem.DISTRACT_OBSOLETE_S.pos, DebugItem.DISTRACT_OBSOLETE_S.title);
		debugArray.add(DebugItem.LOST_OBSOLETE_SC.pos, DebugItem.LOST_OBSOLETE_SC.title);
		debugArray.add(DebugItem.UNLOCK_ALL_STRUCTURES.pos, DebugItem.UNLOCK_ALL_STRUCTURES.title);
		debugArray.add(DebugItem.UNLOCK_ALL_ADDONS.pos, DebugItem.UNLOCK_ALL_ADDONS.title);
		debugArray.add(DebugItem.SKIP_SCENE_BUTTON.pos, DebugItem.SKIP_SCENE_BUTTON.title);
		debugArray.add(DebugItem.TWEET_IT.pos, DebugItem.TWEET_IT.title);
		debugArray.add(DebugItem.TTS_TEST.pos, DebugItem.TTS_TEST.title);
		debugArray.add(DebugItem.CLEAR_BASE_SNAPSHOT.pos, DebugItem.CLEAR_BASE_SNAPSHOT.title);
		debugArray.add(DebugItem.TWEET_PIC.pos, DebugItem.TWEET_PIC.title);
		debugArray.add(DebugItem.LOAD_DEBUG_TWITTER.pos, DebugItem.LOAD_DEBUG_TWITTER.title);
		debugArray.add(DebugItem.TOGGLE_AUDIO_FOCUS_PAUSE.pos, DebugItem.TOGGLE_AUDIO_FOCUS_PAUSE.title);
		debugArray.add(DebugItem.TOGGLE_AUDIO_FOCUS_DUCK.pos, DebugItem.TOGGLE_AUDIO_FOCUS_DUCK.title);
		debugArray.add(DebugItem.TOGGLE_FREQ_CHASES.pos, DebugItem.TOGGLE_FREQ_CHASES.title);
		debugArray.add(DebugItem.TOGGLE_SIM_CHASES.pos, DebugItem.TOGGLE_SIM_CHASES.title);
		debugArray.add(DebugItem.ADD_LOCAL_NEWS.pos, DebugItem.ADD_LOCAL_NEWS.title);
		debugArray.add(DebugItem.TOGGLE_DBG_RUN_STATS_TO_FILE.pos, DebugItem.TOGGLE_DBG_RUN_STATS_TO_FILE.title);

		// simple_list_item_1 renders each string as one text row, so the position passed to
		// onItemClick is the index in debugArray.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, debugArray);

		listview.setAdapter(arrayAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZombiesRunMainActivity mainActivity = getZombiesRun();

				// Each branch matches one pos; a position that matches no pos falls through and
				// does nothing.
				if (position == DebugItem.EXPORT_DB.pos) {
					//
					// Just export DB
					//
					boolean success = DatabaseHelper.exportDatabase(getActivity());
					mainActivity.showLongToast(success ? "* Export DB* to SD card Download folder SUCCESS!" : "* Export DB * FAILED D:");
				} else if (position == DebugItem.NIGHT_EVENT.pos) {
					mainActivity.runOvernightEvent();
				} else if (position == DebugItem.GIFT_EVENT.pos) {
					mainActivity.executeGift();

				} else if (position == DebugItem.ATTACK_EVENT.pos) {
					mainActivity.executeZombieAttack();
				} else if (position == DebugItem.ADD_MATERIALS.pos) {
					// Adds a fixed amount of 100 through the BaseManager singleton, with no
					// confirmation shown.
					BaseManager.INSTANCE.addMaterials(100);
				} else if (position == DebugItem.ADD_SUPPLIES.pos) {
					BaseManager.INSTANCE.addSupplies(100);
				} else if (position == DebugItem.JOLLY_OBSOLETE_AC.pos) {
					// The boolean follows the item title: true where the title says Critical and
					// false where it says Non-Critical. The returned message is shown in a dialog.
					String message = DebugActionManager.forceMissionUpdateAudio("M-E01", true);
					mainActivity.showAlertDialog("M-E01: Distraction", message);
				} else if (position == DebugItem.LAY_OBSOLETE_A.pos) {
					String message = DebugActionManager.forceMissionUpdateAudio("M-E51", false);
					mainActivity.showAlertDialog("M-E51: Lay of the Land", message);
				} else if (position == DebugItem.DISTRACT_OBSOLETE_S.pos) {
					String message = DebugActionManager.forceMissionUpdateScript("M-E02", false);
					mainActivity.showAlertDialog("M-E02: Distraction", message);
				} else if (position == DebugItem.LOST_OBSOLETE_SC.pos) {
					String message = DebugActionManager.forceMissionUpdateScript("M-E03", true);
					mainActivity.showAlertDialog("M-E03: A Lost Child", message);
				} else if (position == DebugItem.TWEET_IT.pos) {
					DebugActionManager.debugTweet();
				} else if (position == DebugItem.TWEET_PIC.pos) {
					DebugActionManager.debugTweetImage(getActivity());
				} else if (position == DebugItem.LOAD_DEBUG_TWITTER.pos) {
					// The message always includes the boolean result, then one of two hints
					// depending on whether loading succeeded.
					boolean didLoad = DebugActionManager.loadDebugTwitterClients();
					String message = "Loaded Debug Twitter clients: " + didLoad;
					if (didLoad) {
						message += ". Check LogCat for RECOGNISED_CLIENTS";
					} else {
						message += ". Are you sure you have the /Downloads/debug_twitter_clients.json ?";
					}
					mainActivity.showAlertDialog("Debug Twitter Clients", message);
				} else if (position == DebugItem.UNLOCK_ALL_STRUCTURES.pos) {
					DebugActionManager.unlockAllStructures(getActivity());
				} else if (position == DebugItem.UNLOCK_ALL_ADDONS.pos) {
					DebugActionManager.unlockAllAddons(getActivity());
					mainActivity.showAlertDialog("You've unlocked all Add Ons",
							"This means any addons with FML requirements will be available (played certain mission, have certain building etc). However, you will still need to meet the level requirements for an Add On.");
				} else if (position == DebugItem.SKIP_SCENE_BUTTON.pos) {
					// Sets a static flag read elsewhere; no branch in this list sets it back to
					// false.
					DebugConstants.DEBUG_SKIP_SCENE_BUTTON = true;
					mainActivity.showLongToast("Skip Scene enabled on Mission Run screen!");
				} else if (position == DebugItem.TTS_TEST.pos) {
					// say returns an int status; only TextToSpeech.SUCCESS and ERROR get names,
					// and any other code is shown as "??" beside its number.
					int TTSResultCode = ZombiesRunMainActivity.getSpeechAdapter().say("Twinkle Twinkle little star.");
					String resultString = "??";
					if (TTSResultCode == TextToSpeech.SUCCESS) {
						resultString = "SUCCESS";
					} else if (TTSResultCode == TextToSpeech.ERROR) {
						resultString = "ERROR";
					}
					mainActivity.showLongToast("TTS ResultCode " + TTSResultCode + " (" + resultString + ")");
				} else if (position == DebugItem.TOGGLE_AUDIO_FOCUS_PAUSE.pos) {
					// true selects the pause behaviour and false, on the next item, selects duck.
					DebugActionManager.toggleAudioFocus(mainActivity, true);
				} else if (position == DebugItem.TOGGLE_AUDIO_FOCUS_DUCK.pos) {
					DebugActionManager.toggleAudioFocus(mainActivity, false);
				} else if (position == DebugItem.CLEAR_BASE_SNAPSHOT.pos) {
					boolean didDelete = DebugActionManager.clearBaseSnapshot();
					mainActivity.showLongToast("Cleared base snapshot: " + didDelete);
				} else if (position == DebugItem.TOGGLE_FREQ_CHASES.pos) {
					// The toggle helpers return the new state, which picks Enabled or Disabled in
					// the toast.
					boolean newValue = DebugActionManager.toggleFrequentChases();
					mainActivity.showLongToast("Frequent Chases: " + (newValue ? "Enabled" : "Disabled"));
				} else if (position == DebugItem.TOGGLE_SIM_CHASES.pos) {
					boolean newValue = DebugActionManager.toggleSimulatedChases(false);
					mainActivity.showLongToast("Sim Chases: " + (newValue ? "Enabled" : "Disabled"));
				} else if (position == DebugItem.ADD_LOCAL_NEWS.pos) {
					DebugActionManager.addLocalNews(mainActivity);
				} else if (position == DebugItem.TOGGLE_DBG_RUN_STATS_TO_FILE.pos) {
					// The flag flips before the message is built, so the message describes the new
					// state. The chase preference is read with a default of false, so the reminder
					// is also appended when that preference was never saved.
					DebugConstants.DLOG_CHASE_STATS_TO_FILE = !DebugConstants.DLOG_CHASE_STATS_TO_FILE;
					boolean chaseEnabled = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext()).getBoolean("zombie_chase_key", false);
					String message = "";
					if (DebugConstants.DLOG_CHASE_STATS_TO_FILE) {
						message = "Chase stats to file: ENABLED";
						if (!chaseEnabled) {
							message += " Remember to enabled chases!!!";
						}
					} else {
						message = "Chase stats to file: DISABLED";
					}
					mainActivity.showLongToast(message);
				}
			};

		});

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DLOG)
			Log.i(TAG, "onCreate()");

		// getActivity() is non-null by onCreate, but getActionBar() may return null, hence the
		// guard; the null check is logged regardless of DLOG.
		ActionBar actionBar = getActivity().getActionBar();

		Log.i(TAG, "actionBar null? " + (actionBar == null));

		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(TAG);
		}
	}

	/**
	 * Reads the raw build notes resource into a buffer sized by available() with a single read. It
	 * decodes the bytes with the platform default charset and prefixes the build number. On any
	 * exception the stack trace is printed and whatever result held is returned.
	 */
	private String readBuildNotesTextFile() {
		String result = "";

		try {
			InputStream is = getResources().openRawResource(R.raw.build_notes);
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] b = new byte[size];
			is.read(b);

			// Convert the buffer into a string.
			result = new String(b);
			result = "Current Build " + Constants.BUILD_NUMBER + " \n" + new String(b);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

}
