/*
 * Keeps a table of contents of missions as ToC JSON entries keyed by mission code, in insertion
 * order. It is built either from ToC JSON, by reading each element of its "objects" array, or
 * empty, and addMission then builds entries from full mission scripts. Entries can be checked with
 * exists and removed, and toJsonString writes them back in the same "objects" form the first
 * constructor reads.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableOfContents {

	private static final String TAG = "TableOfContents";
	
	// more for checking if mission content is from installed or download/downloaded content
	private boolean isInstalledContent = false;
	
	// logging
	private static final boolean debugLog = false;
	
	/**
	 * LinkedHashMap keeps insertion order, so getMissionCodes and toJsonString list missions in
	 * the order added; putting a code already present replaces its entry but keeps its original
	 * place.
	 */
	private LinkedHashMap<String, JSONObject> missionTocEntries;
	
	// construct from ToC JSON
	public TableOfContents(String jsonString, boolean isInstalledContent) {
		
		// initialise class
		missionTocEntries = new LinkedHashMap<String, JSONObject>();
		
		// If parsing fails part-way, entries read before the failure stay in the map.
		try {
			JSONObject contentsAsJsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = contentsAsJsonObject.getJSONArray("objects");
			
			for(int count = 0; count < jsonArray.length(); count++) {
				
				JSONObject missionJsonObject = jsonArray.getJSONObject(count);
				String missionCode = missionJsonObject.optString("code");
				
				if(missionCode != null) {
					missionTocEntries.put(missionCode, missionJsonObject);
				}
			}
			
			// is this content from an installed source or a downloaded/downloading one?
			this.isInstalledContent = isInstalledContent;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public TableOfContents(boolean isInstalledContent) {
		
		// initialise class
		missionTocEntries = new LinkedHashMap<String, JSONObject>();
		
		// is this content from an installed source or a downloaded/downloading one?
		this.isInstalledContent = isInstalledContent;
	}

	// used to identify installed content, rather than mission states
	public boolean isInstalledContent() {
		return isInstalledContent;
	}
	
	// creates a ToC entry from a mission script JSON string
	public void addMission(String missionScriptJsonString) {
		
		// Copies only the ToC keys from the script; the two version keys are optional, while a
		// missing required key throws before the map put, so nothing is added.
		JSONObject fabricatedTocMissionEntry = new JSONObject();
		
		try {
			JSONObject missionScriptJsonObject = new JSONObject(missionScriptJsonString);
			
			String missionCode = missionScriptJsonObject.getString("code");
			fabricatedTocMissionEntry.put("code", missionCode);
			if(missionScriptJsonObject.has(Mission.CONTENT_VER_KEY))
				fabricatedTocMissionEntry.put(Mission.CONTENT_VER_KEY, missionScriptJsonObject.getString(Mission.CONTENT_VER_KEY));
			if(missionScriptJsonObject.has(Mission.TARGET_VER_KEY))
				fabricatedTocMissionEntry.put(Mission.TARGET_VER_KEY, missionScriptJsonObject.getString(Mission.TARGET_VER_KEY));
			fabricatedTocMissionEntry.put("missiontype", missionScriptJsonObject.getString("missiontype"));
			fabricatedTocMissionEntry.put("name", missionScriptJsonObject.getString("name"));
			fabricatedTocMissionEntry.put("playercode", missionScriptJsonObject.getString("playercode"));
			fabricatedTocMissionEntry.put("seq", missionScriptJsonObject.getString("seq"));
			fabricatedTocMissionEntry.put("shortcode", missionScriptJsonObject.getString("shortcode"));
			fabricatedTocMissionEntry.put("summary", missionScriptJsonObject.getString("summary"));
			
			// add to local map
			missionTocEntries.put(missionCode, fabricatedTocMissionEntry);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when the code was never present, and true only when it was present and is gone
	 * after removal.
	 */
	public boolean removeMission(String missionCode) {
		
		boolean removeSuccess = false;
		
		if(exists(missionCode)) {

			missionTocEntries.remove(missionCode);
			
			removeSuccess = !(exists(missionCode));
		}
		
		return removeSuccess;
	}
	
	public boolean exists(String missionCode) {

		JSONObject missionJsonObject = missionTocEntries.get(missionCode);
		if(missionJsonObject != null) {
			
			return true;
			
		} else {
			
			return false;
		}
	}
	
	/**
	 * Returns the live map, so changes made through it change this table.
	 */
	public LinkedHashMap<String, JSONObject> getMissionTocEntries() {
		return missionTocEntries;
	}
	
	public ArrayList<String> getMissionCodes() {
		
		ArrayList<String> missionCodes = new ArrayList<String>();
		if(missionTocEntries != null) {
			// Copies the keys into a new list, so changing the returned list leaves the map as it
			// is.
			missionCodes = new ArrayList<String>(missionTocEntries.keySet());
		}
		
		return missionCodes;
	}
	
	public String toJsonString() {
		
		JSONObject tocJson = new JSONObject();
		JSONArray objects = new JSONArray();
		
		// Entries are written in map order, matching getMissionCodes.
		for (Map.Entry<String, JSONObject> entry : missionTocEntries.entrySet()) {
		    JSONObject missionTocEntry = entry.getValue();
		    objects.put(missionTocEntry);
		}
		
		try {
			
			tocJson.put("objects", objects);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tocJson.toString();
	}
	
}
