/*
 * POPULATION holds when the base's current population is at least the first argument, with no
 * scaling; with 12, an argument of 10 passes and 15 fails.
 */
package com.dalralix.zombiesrun2.fml.functions.base;

import com.dalralix.zombiesrun2.managers.BaseManager;

import org.json.JSONArray;

public class PopulationFMLFunction extends BaseFMLFunction {
	public PopulationFMLFunction(BaseManager baseManager) {
		super(baseManager);
	}

	@Override
	public String getKey() {
		return "POPULATION";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		return baseManager.getPopulation() >= this.getInteger(arguments);
	}
}
