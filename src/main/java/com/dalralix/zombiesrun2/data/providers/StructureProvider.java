/*
 * Lazily builds a code-keyed table of structures from the bundled asset
 * shared/JSON/structures.json the first time a Context is supplied, then answers lookups from it.
 * Because an empty table marks the not-yet-loaded state, a file that yields no structures is read
 * again on every Context call.
 */
package com.dalralix.zombiesrun2.data.providers;

import android.content.Context;
import android.util.Log;

import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.utils.text.RawStringHelper;
import com.dalralix.zombiesrun2.utils.web.JSONArrayIterator;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum StructureProvider {

    INSTANCE;

    private Hashtable<String, Structure> structures;

    private StructureProvider() {
        structures = new Hashtable<String, Structure>();
    }

    public Hashtable<String, Structure> getStructures(Context context) {

        if (structures.isEmpty()) {

            // Get structures from the assets
            String structuresJSONString = RawStringHelper.getAsset(context, "shared/JSON/structures.json");

            JSONArray structuresJSONArray;
            try {
                structuresJSONArray = new JSONObject(structuresJSONString).getJSONArray("objects");

                JSONArrayIterator iterator = new JSONArrayIterator(structuresJSONArray);

                for (JSONObject structureJSON : iterator) {
                    Structure structure = new Structure(structureJSON);
                    // A repeated code keeps the last structure read.
                    structures.put(structure.getCode(), structure);
                }
            } catch (JSONException e) {
                Log.e("StructureProvider", "Couldn't decode structures JSON into a JSONObject.");
                e.printStackTrace();
                // Structures put before the decoding error stay in the table, so a later call sees
                // it as non-empty and does not retry.
                return structures;
            }

        }

        return structures;
    }

    public Structure getStructureByCode(Context context, String structureCode) {
        if (structures.isEmpty()) {
            this.getStructures(context);
        }
        return structures.get(structureCode);
    }

    /**
     * Never loads: it returns null until getStructures or the Context overload has filled the
     * table.
     */
    public Structure getStructureByCode(String code) {
        return structures.get(code);
    }
}
