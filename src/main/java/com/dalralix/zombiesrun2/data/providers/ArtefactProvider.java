/*
 * Process-wide singleton, through its single enum constant, that turns a JSON document whose
 * "objects" array holds artefact records into a map keyed by artefact code, and answers lookups
 * from that map. parseArtefactsFromJSON must run before any getter, since the map stays null until
 * then, and each parse replaces the whole map.
 */
package com.dalralix.zombiesrun2.data.providers;

import android.util.Log;

import com.dalralix.zombiesrun2.data.models.serialised.Artefact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum ArtefactProvider {
    INSTANCE;

    private static String TAG = "ArtefactProvider";
    private static boolean debugLog = false;
    private static boolean debugLogArtefactDetails = false;
    /**
     * Keyed by code in the order records appear; a repeated code keeps its first position but
     * takes the later artefact.
     */
    private LinkedHashMap<String, Artefact> artefacts;

    public void parseArtefactsFromJSON(String jsonAsString) {

        if (debugLog)
            Log.i(TAG, "parseArtefactsFromJSON()");

        // The new map is installed before parsing starts, so a failure part way through leaves
        // only the artefacts read before it.
        artefacts = new LinkedHashMap<String, Artefact>();
        JSONObject missionsObject = null;
        try {
            missionsObject = new JSONObject(jsonAsString);
            JSONArray artefactsObjectsList = missionsObject.getJSONArray("objects");

            for (int i = 0; i < artefactsObjectsList.length(); i++) {
                JSONObject artefactJSON = artefactsObjectsList.getJSONObject(i);
                Artefact artefact = new Artefact(artefactJSON);
                artefacts.put(artefact.getCode(), artefact);
                if (debugLogArtefactDetails)
                    Log.d(TAG, artefact.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LinkedHashMap<String, Artefact> getAllArtefacts() {
        return artefacts;
    }

    /**
     * Returns a fresh list of the codes in insertion order, so callers may change the list without
     * touching the map.
     */
    public ArrayList<String> getAllArtefactCodes() {
        Object[] objectArray = artefacts.keySet().toArray();
        String[] codesArray = Arrays.copyOf(objectArray, objectArray.length, String[].class);
        return new ArrayList<String>(Arrays.asList(codesArray));
    }

    public Artefact findArtefact(String code) {
        return artefacts.get(code);
    }

    public void debugPrintAllArtefacts() {
        for (Map.Entry<String, Artefact> entry : artefacts.entrySet()) {
            Log.d(TAG, entry.getValue().toString());
        }
    }
}
