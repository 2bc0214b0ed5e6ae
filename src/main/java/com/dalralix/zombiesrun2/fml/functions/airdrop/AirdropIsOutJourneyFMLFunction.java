/*
 * AIR_OUT_JOURNEY ignores its arguments and returns a flag that other code sets through
 * setOutJourney.
 */
package com.dalralix.zombiesrun2.fml.functions.airdrop;

import org.json.JSONArray;

public class AirdropIsOutJourneyFMLFunction extends AirdropFMLFunction {
	/**
	 * It starts false, so the condition fails until setOutJourney(true) is called.
	 */
	boolean isOutJourney;
	
	public boolean isOutJourney() {
		return isOutJourney;
	}

	public void setOutJourney(boolean isOutJourney) {
		this.isOutJourney = isOutJourney;
	}

	@Override
	public String getKey() {
		return "AIR_OUT_JOURNEY";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		return isOutJourney;
	}
}
