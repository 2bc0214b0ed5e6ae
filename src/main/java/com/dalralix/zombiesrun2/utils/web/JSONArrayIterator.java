/*
 * Walks a JSONArray as JSONObjects and can be used directly in a for-each loop; iterator() resets
 * the cursor and returns this same object, so nested loops over one instance share a single
 * position.
 */
package com.dalralix.zombiesrun2.utils.web;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayIterator implements Iterator<JSONObject>, Iterable<JSONObject>{

	int nextIndex = 0;
	JSONArray jsonarray = null;
	
	public JSONArrayIterator(JSONArray ja) {
		jsonarray = ja;
	}
	
	@Override
	public boolean hasNext() {
		return jsonarray.length() > nextIndex;
	}

	@Override
	public JSONObject next() {
		JSONObject jsonObject;
		try {
			jsonObject = jsonarray.getJSONObject(nextIndex);
		} catch (JSONException e) {
			e.printStackTrace();
			nextIndex++;
			// An element that is not an object yields null but still advances the index.
			return null;
		}
		nextIndex++;
		return jsonObject;
	}

	@Override
	public void remove() {
		throw new RuntimeException("Can't remove from a JSONArrayIterator");
	}

	@Override
	public Iterator<JSONObject> iterator() {
		nextIndex = 0;
		return this;
	}

}
