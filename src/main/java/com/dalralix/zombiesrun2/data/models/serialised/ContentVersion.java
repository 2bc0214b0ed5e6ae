/*
 * Holds three content version numbers (audio pack, critical content and script), each defaulting
 * to 1, and builds them from integers or from JSON. Callers compare two instances with equals to
 * tell whether downloaded content matches. isAllDefault reports when every number is still the
 * default.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

import org.json.JSONException;
import org.json.JSONObject;

//
// CLASS ContentVersions
//
// Class to read content construction audioVersions and
// determine if they are different to already downloaded versions.
//
public class ContentVersion 
{
	private static final String TAG = "ContentVersions";
	
	public static final int DEFAULT_VALUE = 1;
	
	public static final String AUDIO_KEY = "audio_pack";
	public static final String SCRIPT_KEY = "script_json";
	public static final String CRTICAL_KEY = "critical_content";
	
	private int mAudioVersion = DEFAULT_VALUE;
	private int mCriticalContentVersion = DEFAULT_VALUE;
	private int mScriptVersion = DEFAULT_VALUE;

	private static final boolean debugLogContentVersions = false;

	/**
	 * These assignments repeat the field initialisers, so a fresh instance reports all three
	 * versions at 1.
	 */
	public ContentVersion(){
		mAudioVersion = DEFAULT_VALUE;
		mCriticalContentVersion = DEFAULT_VALUE;
		mScriptVersion = DEFAULT_VALUE;
	}

	public ContentVersion( int audiopack, int criticalcontent, int script_json )
	{
		//versions below the default are raised to the default
		mAudioVersion = audiopack < DEFAULT_VALUE ? DEFAULT_VALUE : audiopack;
		mCriticalContentVersion = criticalcontent < DEFAULT_VALUE ? DEFAULT_VALUE : criticalcontent;
		mScriptVersion = script_json < DEFAULT_VALUE ? DEFAULT_VALUE : script_json;

	}
	
	/**
	 * Accepts either a whole mission JSON, in which case the value under the content version key
	 * is read as a string and parsed again, or a bare object of versions.
	 */
	public ContentVersion(String contentVersionJsonString)
	{
		try {
			JSONObject object = new JSONObject(contentVersionJsonString);
			
			//get json for content versions from full mission json, or assume mission json is just content versions
			if ( object.has( Mission.CONTENT_VER_KEY ) )
			{
				String key = object.getString( Mission.CONTENT_VER_KEY );
				object = new JSONObject( key );
			}

			//read each version, falling back to the default when missing
			mAudioVersion = object.optInt(AUDIO_KEY, DEFAULT_VALUE);
			mScriptVersion = object.optInt(SCRIPT_KEY, DEFAULT_VALUE);
			mCriticalContentVersion = object.optInt(CRTICAL_KEY, DEFAULT_VALUE);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getAudioVersion(){ return mAudioVersion; }

	public int getCriticalContent(){ return mCriticalContentVersion; }

	public int getScriptVersion(){ return mScriptVersion; }
	
	/**
	 * Overloads rather than overrides Object.equals, so it runs only when the argument's static
	 * type is ContentVersion; all three numbers must match.
	 */
	public boolean equals( ContentVersion contentVersions )
	{
		boolean versionEquals =	getAudioVersion() == contentVersions.getAudioVersion()
								&& getCriticalContent() == contentVersions.getCriticalContent()
								&& getScriptVersion() == contentVersions.getScriptVersion();
		
		return versionEquals;
	} 
	
	public boolean isAllDefault()
	{
		boolean defaultValued = getAudioVersion() == DEFAULT_VALUE
								&& getCriticalContent() == DEFAULT_VALUE
								&& getScriptVersion() == DEFAULT_VALUE;
		return defaultValued;
	}
	
	public String toString()
	{
		String result = TAG + " {\n";
		result += "\t" + AUDIO_KEY + ": " + mAudioVersion + ",\n";
		result += "\t" + CRTICAL_KEY + ": " + mCriticalContentVersion + ",\n";
		result += "\t" + SCRIPT_KEY + ": " + mScriptVersion + ",\n";
		result += "}";
		return result;
	}
}
