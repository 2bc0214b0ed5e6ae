/*
 * Condition keyed MISSION_STARTING_DECISION that checks whether a mission's recorded starting
 * decision matches an expected value. It looks the decision up in a map from mission code to
 * decision, which is supplied by the constructor.
 */
package com.dalralix.zombiesrun2.fml.functions.startingdecision;

import com.dalralix.zombiesrun2.fml.functions.AbstractFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.FMLFunction;

import java.util.HashMap;

import org.json.JSONArray;

public class StartingDecisionFMLFunction extends AbstractFMLFunction implements FMLFunction {
	
	/**
	 * These are argument positions in the JSON array, with the mission code first and the expected
	 * decision second.
	 */
	private static final int JFML_ARG_MISSION_CODE = 0;
	private static final int JFML_ARG_STARTING_DECISION = 1;
	
	private HashMap<String, String> decisionsMade;
	
	public StartingDecisionFMLFunction(HashMap<String, String> startingDecisionsMade){
		this.decisionsMade = startingDecisionsMade;
	}
	
	public String getKey(){
		return "MISSION_STARTING_DECISION";
	}

	public boolean evaluate(JSONArray data) {
		String missionCode = getString(data, JFML_ARG_MISSION_CODE);
		String expectedStartingDecision = getString(data, JFML_ARG_STARTING_DECISION);
		
		String decisionMade = decisionsMade.get(missionCode);
		
		// A mission with no entry in the map yields false.
		if(decisionMade == null){
			return false;
		}
		
		// The match is exact and case-sensitive, so an expected value of "A" against a recorded
		// "a" is false.
		return expectedStartingDecision.equals(decisionMade);
	}

}
