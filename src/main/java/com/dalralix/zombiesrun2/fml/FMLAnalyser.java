/*
 * Analyses one FML JSON string. The constructor parses it once and collects the function leaves
 * that the shared engine evaluates as false. The overall pass or fail result is computed on first
 * request and then cached. If parsing fails, the failing list is empty and the JSON is null, so
 * result() is false.
 */
package com.dalralix.zombiesrun2.fml;

import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FMLAnalyser {
	enum Result {UNKNOWN, PASS, FAIL}
	/**
	 * Stays UNKNOWN until the first result() call. After that the value is fixed, so functions
	 * registered with the engine later do not change it.
	 */
	private Result mResult = Result.UNKNOWN;
	private JSONObject mJSON;
	private List<JFMLWrapper> mFailingFunctions;
	
	public FMLAnalyser(String jfml) {
		try {
			mJSON = new JSONObject(jfml);
			mFailingFunctions = FMLExplainer.extractFailingFunctions(mJSON);
		} catch (JSONException e) {
			e.printStackTrace();
			mFailingFunctions = new ArrayList<JFMLWrapper>();
		}
	}
	
	/**
	 * True when any failing leaf is named MISSION.
	 */
	public boolean mission() {
		boolean part = false;
		for (JFMLWrapper f : mFailingFunctions) {
			if (f.getFunctionName().equals("MISSION")) {
				part = true;
				break;
			}
		}
		return part;
	}
	
	public String explain() {
		String failExplanation;
		try {
			failExplanation = FMLExplainer.explain(mFailingFunctions);
		} catch (JSONException e) {
			e.printStackTrace();
			failExplanation = "There is a data problem with this object.";
		}
		return failExplanation;
	}
	
	public boolean result() {
		// A null mJSON (parse failure) yields FAIL without consulting the engine.
		if (mResult == Result.UNKNOWN) mResult = mJSON != null && ZombiesRunMainActivity.getFMLEngine().evaluateFML(mJSON) ? Result.PASS : Result.FAIL;
		return mResult == Result.PASS;
	}
}
