package com.dalralix.zombiesrun2.data.models.serialised;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************************/
//
// CLASS IntervalTrainingMission
//
// Derived class to Mission (local instance)
//
public class IntervalTrainingMission extends Mission {


	public static final String TAG = "IntervalTrainingMission";

	//contains the template scenes that the INTERVAL TRAINING Scenes are derived from
	private HashMap<String, Scene> mTemplateScenes;

	public IntervalTrainingMission(JSONObject missionJSONObject ) throws JSONException {
		super( missionJSONObject );
	}

	/**
	 * Null until setScenes has been called.
	 */
	public HashMap<String,Scene> getTemplateScenes(){
		return mTemplateScenes;
	}

    /**
     * Scenes are kept only as templates in a separate HashMap, so the LinkedHashMap insertion
     * order is lost.
     */
    @Override
	public void setScenes(LinkedHashMap<String, Scene> scenes) {
		mTemplateScenes = new HashMap<String, Scene>( scenes );
	}
}
