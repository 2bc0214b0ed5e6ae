/*
 * Turns one scene object from a mission script's JSON into a model holding its texts, sequence,
 * slice, cue, kernel, item frequency table code and play rule, plus lists of scripted pickups,
 * chase times and unlock codes. The constructor records the mission code, then loadFromJSON reads
 * the plain fields and passes the "script" object to parseScriptedEvents, which resolves artefact
 * and item codes through the artefact and item providers. Scenes sort by seq through compareTo,
 * and copy gives a shallow clone whose cue and mission code can then be set on their own.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

import android.util.Log;

import com.dalralix.zombiesrun2.data.models.pickups.ScriptedPickup;
import com.dalralix.zombiesrun2.data.providers.ArtefactProvider;
import com.dalralix.zombiesrun2.data.providers.ItemProvider;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene implements Comparable<Scene>, Cloneable {

	/**
	 * Slice ids are the character codes of the slice letters, so SLICE_A is 65, while SLICE_NULL
	 * marks a slice string that was not recognised.
	 */
	public static final int SLICE_A = 'A';
	public static final int SLICE_B = 'B';
	public static final int SLICE_C = 'C';
	public static final int SLICE_NULL = -1;
	
	// debug logging
	private static final boolean debugLog = false;

	// logging tag
	private static final String TAG = "Scene";
	
	protected String code;
	private String missionCode;
	
	protected String iftCode; // Item Frequency Table code
	protected String canPlay;
	protected int seq;
	protected int slice;
	protected int cue;
	protected String kernel;
	
	protected String happeningText;
	protected String happenedText;
	
	/**
	 * Holds pickups from both the artefacts and items arrays, artefacts first, each group in the
	 * order the JSON lists them.
	 */
	private ArrayList<ScriptedPickup> scriptedPickups;
	/**
	 * Chase times taken as plain integers from the script's chases array.
	 */
	private ArrayList<Integer> scriptedChases;
	private ArrayList<String> scriptedUnlocks;
	
	// only played this scene post mission?
	private boolean isPlayedPostMission;
	
	/**
	 * With null JSON only missionCode is set, so every other field keeps its default and the three
	 * script lists stay null.
	 */
	public Scene(JSONObject sceneJSON, String tocMissionCodeIn) {
		
		missionCode = tocMissionCodeIn;
		
		if(sceneJSON != null) {
			loadFromJSON(sceneJSON);
		}
	}
	
	private void loadFromJSON(JSONObject sceneJSON) {
		
		try {
			// Fields are read in a fixed order and the first missing required key ends loading, so
			// everything after it keeps its default; for example a missing kernel leaves the
			// script lists null and seq at 0. Only can_play_jfml and cue are optional, with cue
			// falling back to -1.
			canPlay = sceneJSON.optString("can_play_jfml");
			code = sceneJSON.getString("code");
			cue = sceneJSON.optInt("cue", -1);
			happenedText = sceneJSON.getString("happenedtext");
			happeningText = sceneJSON.getString("happeningtext");
			iftCode = sceneJSON.getString("itemfrequencytable");
			kernel = sceneJSON.getString("kernel");
			
			// script object
			JSONObject scriptJSON = sceneJSON.getJSONObject("script");
			parseScriptedEvents(scriptJSON);
			
			seq = sceneJSON.getInt("seq");
			slice = Scene.getSliceIdFromString(sceneJSON.getString("slice"));
			
			setPlayedPostMission(false);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A shallow copy, which a mission manager can give its own cue.
	 */
	public Scene copy() {
		// Object.clone copies field by field, so the copy shares the three script lists with this
		// scene, and only reassigning fields such as cue or missionCode keeps the two apart.
		try {
			return (Scene) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public void setPlayedPostMission(boolean isPlayedPostMissionIn) {
		isPlayedPostMission = isPlayedPostMissionIn;
	}
	public boolean isPlayedPostMission() {
		return isPlayedPostMission;
	}
	
	public String getIFTCode() {
		return iftCode;
	}
	
	public String getCanPlayFML() {
		return canPlay;
	}

	public String getCode() {
		return code;
	}
	
	public void setSeq(int seqIn) {
		
		seq = seqIn;
	}

	public int getSeq() {
		
		return seq;
	}
	
	public int getSlice() {
		
		return slice;
	}

	public int getCue() {
		return cue;
	}
	
	public String getKernel() {
		
		return kernel;
	}

	public String getHappeningText() {
		
		return happeningText;
	}

	public String getHappenedText() {
		
		return happenedText;
	}

	public String getMissionCode() {
		return missionCode;
	}

	public void setMissionCode(String missionCode) {
		this.missionCode = missionCode;
	}

	public void setCue(int cue) {
		this.cue = cue;
	}
	
	public ArrayList<ScriptedPickup> getScriptedPickups() {
		return scriptedPickups;
	}
	
	public ArrayList<Integer> getScriptedChases() {
		return scriptedChases;
	}
	
	public ArrayList<String> getScriptedUnlocks() {
		return scriptedUnlocks;
	}

	private void parseScriptedEvents(JSONObject sceneScript) {

		// The lists are created before any parsing, so a failure part-way leaves them non-null and
		// holding only what was read; because the four arrays are read in turn, a missing chases
		// key also means items and unlocks are never read.
		scriptedPickups = new ArrayList<ScriptedPickup>();
		scriptedChases = new ArrayList<Integer>();
		scriptedUnlocks = new ArrayList<String>();
		
		JSONArray scriptArray;
		try {
			
			// artefacts
			scriptArray = sceneScript.getJSONArray("artefacts");
			for(int aCount = 0; aCount < scriptArray.length(); aCount++) {
				
				JSONObject aObj = scriptArray.getJSONObject(aCount);
				String code = aObj.getString("code");
				int time = aObj.getInt("time");
				Artefact artefact = ArtefactProvider.INSTANCE.findArtefact(code);
				
				// An unknown artefact code is logged and skipped rather than failing the scene.
				if(artefact != null) {

					// Artefacts are added with quantity 1, while items below use the quantity from
					// their JSON.
					ScriptedPickup sp = new ScriptedPickup(artefact, 1, time);
					scriptedPickups.add(sp);
					
				} else {
					
					Log.e(TAG, "Artefact " + code + " not found");
				}
			}
			
			// chases
			scriptArray = sceneScript.getJSONArray("chases");
			for(int cCount = 0; cCount < scriptArray.length(); cCount++) {
				
				int time = scriptArray.getInt(cCount);
				scriptedChases.add(time);
			}
			
			// items
			scriptArray = sceneScript.getJSONArray("items");
			for(int iCount = 0; iCount < scriptArray.length(); iCount++) {
				
				JSONObject iObj = scriptArray.getJSONObject(iCount);
				String code = iObj.getString("code");
				int quantity = iObj.getInt("quantity");
				int time = iObj.getInt("time");
				Item item = ItemProvider.INSTANCE.findItem(code);
				
				// An unknown item code is logged and skipped, like artefacts above.
				if(item != null) {
				
					ScriptedPickup sp = new ScriptedPickup(item, quantity, time);
					scriptedPickups.add(sp);
				
				} else {
				
					Log.e(TAG, "Item " + code + " not found");
				}
			}
			
			// unlocks (encoded as string arrays of unlocked item codes)
			scriptArray = sceneScript.getJSONArray("unlocks");
			for(int uCount = 0; uCount < scriptArray.length(); uCount++) {
				
				String unlockCode = scriptArray.getString(uCount);		
				scriptedUnlocks.add(unlockCode);
				
			}

		} catch (JSONException e) {
			
			e.printStackTrace();

		} catch (Exception e) {
			
			// catch all
			e.printStackTrace();
		}
	}

	/**
	 * Matching ignores case: "b" upper-cases to "B" and gives SLICE_B (66), while null or any
	 * other text is logged and gives SLICE_NULL.
	 */
	public static int getSliceIdFromString(String sliceString) {
		
		int ret = Scene.SLICE_NULL;
		
		if(sliceString == null) {
			
			Log.e(TAG, "Error, unrecognised slice value=" + " null");
	        
		} else if(sliceString.toUpperCase().equals("A")) {
	        
			ret = Scene.SLICE_A;
	        
		} else if(sliceString.toUpperCase().equals("B")) {
	        
			ret = Scene.SLICE_B;
	        
		} else if(sliceString.toUpperCase().equals("C")) {
	        
			ret = Scene.SLICE_C;
	        
		} else {
			
	        Log.e(TAG, "Error, unrecognised slice value=" + " " + sliceString);
		}
        return ret;
	}

	/**
	 * Reverses getSliceIdFromString for the three slices; any other id, SLICE_NULL included, gives
	 * null, which toString prints as "null(-1)".
	 */
	public static String getSliceStringFromId(int sliceIn) {
		
		String ret = null;
		
		switch(sliceIn) {
		
			case Scene.SLICE_A:
				ret = "A";
			break;

			case Scene.SLICE_B:
				ret = "B";
			break;
				
			case Scene.SLICE_C:
				ret = "C";
			break;
		}
		
		return ret;
	}

	@Override
	public String toString() {
		
		String ret = "Scene - (";
		ret += "\n\t iftCode: " + iftCode;
		ret += ",\n\t code: " + code;
		ret += ",\n\t seq: " + seq;
		ret += ",\n\t slice: " + Scene.getSliceStringFromId(slice) + "(" + slice + ")";
		ret += ",\n\t cue: " + cue;
		ret += ",\n\t kernel: " + kernel;
		ret += ",\n\t canPlay: " + canPlay;
		ret += ",\n\t happeningtext: " + happeningText;
		ret += ",\n\t happenedtext: " + happenedText;
		ret += "\n" + ")";
		
		return ret;
	}
	
	/**
	 * Lists each scripted pickup's own toString on a separate line under a heading with the scene
	 * code.
	 */
	public String debugScriptedPickupsToString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("Scene " + code + "\n");
		
		Iterator<ScriptedPickup> it = scriptedPickups.iterator();
		while(it.hasNext()) {
			
			ScriptedPickup sp = it.next();
			sb.append(sp.toString() + "\n");
		}
		
		return sb.toString();
	}

	@Override
	public int compareTo(Scene another) {
		
		// Orders scenes by ascending seq: a scene with seq 3 compared with one with seq 5 gives
		// -2, so it sorts first.
		return (seq - another.seq);
	}
}
