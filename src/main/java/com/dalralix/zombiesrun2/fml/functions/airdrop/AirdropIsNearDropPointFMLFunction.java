/*
 * AIR_NEAR_TARGET ignores its arguments and returns a flag that other code sets through
 * setIsNearPoint.
 */
package com.dalralix.zombiesrun2.fml.functions.airdrop;

import org.json.JSONArray;

public class AirdropIsNearDropPointFMLFunction extends AirdropFMLFunction {
	/**
	 * It starts false, so the condition fails until setIsNearPoint(true) is called.
	 */
	boolean isNearPoint;
	
	public boolean isNearPoint() {
		return isNearPoint;
	}

	public void setIsNearPoint(boolean isNearPoint) {
		this.isNearPoint = isNearPoint;
	}

	@Override
	public String getKey() {
		return "AIR_NEAR_TARGET";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		return isNearPoint;
	}
}
