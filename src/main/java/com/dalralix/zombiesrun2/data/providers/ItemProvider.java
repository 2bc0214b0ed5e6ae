/*
 * Singleton that parses item records from the "objects" array of a JSON string into a map keyed by
 * item code, keeping file order. The map is null until parseItemsFromJSON runs, and each call
 * replaces it.
 */
package com.dalralix.zombiesrun2.data.providers;

import android.util.Log;

import com.dalralix.zombiesrun2.data.models.serialised.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public enum ItemProvider {
    INSTANCE;

    private static String TAG = "ItemProvider";
    private static boolean debugLog = false;
    private static boolean debugLogItemDetails = false;
    private LinkedHashMap<String, Item> items;

    public void parseItemsFromJSON(String jsonAsString) {

        if (debugLog)
            Log.i(TAG, "parseItemsFromJSON()");

        items = new LinkedHashMap<String, Item>();
        JSONObject missionsObject = null;
        try {
            missionsObject = new JSONObject(jsonAsString);
            JSONArray itemsObjectsList = missionsObject.getJSONArray("objects");

            for (int i = 0; i < itemsObjectsList.length(); i++) {
                JSONObject itemJSON = itemsObjectsList.getJSONObject(i);
                Item item = new Item(itemJSON);
                items.put(item.getCode(), item);
                if (debugLogItemDetails)
                    Log.d(TAG, item.toString());
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the Item constructor, ends parsing quietly
            // and keeps the items read before it.
            e.printStackTrace();
        }
    }

    public LinkedHashMap<String, Item> getAllItems() {
        return items;
    }

    /**
     * Copies the keys in insertion order into a new list that callers may change freely; codes
     * read as B then A come back as [B, A].
     */
    public ArrayList<String> getAllItemCodes() {
        Object[] objectArray = items.keySet().toArray();
        String[] codesArray = Arrays.copyOf(objectArray, objectArray.length, String[].class);
        return new ArrayList<String>(Arrays.asList(codesArray));
    }

    public Item findItem(String code) {
        return items.get(code);
    }

}
