/*
 * SCENE takes a code from argument 0 and returns what the stored mission record's hasSceneWildcard
 * reports for that code, given the stored database helper.
 */
package com.dalralix.zombiesrun2.fml.functions.mission;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;

import org.json.JSONArray;

public class SceneFMLFunction extends MissionFMLFunction {
	public SceneFMLFunction(MissionRecord missionRecord, DatabaseHelper databaseHelper) {
		super(missionRecord, databaseHelper);
	}

	@Override
	public String getKey() {
		return "SCENE";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		final String code = this.getString(arguments);
		
		return missionRecord.hasSceneWildcard(code, databaseHelper);
	}
}
