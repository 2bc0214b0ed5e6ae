/*
 * Holds the range of Android app versions a piece of content targets, with defaults of 0 to
 * Integer.MAX_VALUE. The string constructor parses JSON that either holds the target version
 * directly or nests it under Mission.TARGET_VER_KEY, then reads min and max from its "android"
 * object.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetVersion {

	private static final boolean debugLogTargetVersionData = false;
	private static final String TAG = "TargetVersion";
	
	public static final int DEFAULT_MIN = 0;
	public static final int DEFAULT_MAX = Integer.MAX_VALUE;
	public static final String MIN_KEY = "min";
	public static final String MAX_KEY = "max";
	public static final String ANDROID_KEY = "android";
	
	private int mMin = DEFAULT_MIN;
	private int mMax = DEFAULT_MAX;
	
	public TargetVersion() {
		
		this.mMin = DEFAULT_MIN;
		this.mMax = DEFAULT_MAX;
	}
	
	public TargetVersion(int minIn, int maxIn) {
		
		this.mMin = minIn;
		this.mMax = maxIn;
	}
	
	public TargetVersion(String jsonStringIn) {
		
		try {
			
			JSONObject targetVersionJsonObject = new JSONObject(jsonStringIn);
			
			// the target version may be nested under its own key
			if(targetVersionJsonObject.has(Mission.TARGET_VER_KEY)) {
				// getString gives the nested value as JSON text, which is parsed again whether it
				// was stored as an object or as a string.
				targetVersionJsonObject = new JSONObject(targetVersionJsonObject.getString(Mission.TARGET_VER_KEY));
			}
			
			JSONObject androidVersionsJsonObject = targetVersionJsonObject.optJSONObject(TargetVersion.ANDROID_KEY);
			
			if(androidVersionsJsonObject != null) {
				
				// Each bound falls back on its own default: {"android":{"min":5}} gives a range of
				// 5 to Integer.MAX_VALUE.
				this.mMin = androidVersionsJsonObject.optInt(TargetVersion.MIN_KEY, TargetVersion.DEFAULT_MIN);
				this.mMax = androidVersionsJsonObject.optInt(TargetVersion.MAX_KEY, TargetVersion.DEFAULT_MAX);
				
			} else {
				
				// defaults
				this.mMin = TargetVersion.DEFAULT_MIN;
				this.mMax = TargetVersion.DEFAULT_MAX;
			}
			
		} catch (JSONException e) {
			
			// On malformed JSON, both bounds keep the defaults set by their field initialisers.
			Log.e(TAG, "Error creating TargetVersion");
			e.printStackTrace();
		}
	}
	
	public int getMin() {
		return this.mMin;
	}
	
	public int getMax() {
		return this.mMax;
	}
	
	@Override
	public String toString() {
		
		String ret = "";
		
		ret += "TargetVersion" + " { ";
		ret += "min: " + this.mMin + ", ";
		ret += "max: " + this.mMax + ", ";
		ret += "}";
		
		return ret;
	}
	
}
