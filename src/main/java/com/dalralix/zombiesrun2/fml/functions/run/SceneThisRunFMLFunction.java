/*
 * Condition keyed SCENE_THIS_RUN: it is true when the run record's wildcard scene check accepts
 * the code read from the arguments, and it uses the inherited database helper.
 */
package com.dalralix.zombiesrun2.fml.functions.run;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun2.fml.functions.FMLFunction;

import org.json.JSONArray;

public class SceneThisRunFMLFunction extends RunFMLFunction implements FMLFunction {
	
	public SceneThisRunFMLFunction(RunRecord runRecord, DatabaseHelper databaseHelper) {
		super(runRecord, databaseHelper);
	}

	public String getKey() {
		return "SCENE_THIS_RUN";
	}

	public boolean evaluate(JSONArray data) {
		// The scene code is read from the JSON arguments by the inherited getString.
		String code = getString(data);
		return runRecord.hasCompletedSceneWildcard(code, databaseHelper);
	}

}
