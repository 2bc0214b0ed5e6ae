/*
 * POPULATION_CAP holds when the base's population cap is at least the first argument, with no
 * scaling; a cap of 20 passes 20 and fails 21.
 */
package com.dalralix.zombiesrun2.fml.functions.base;

import com.dalralix.zombiesrun2.managers.BaseManager;

import org.json.JSONArray;

public class PopulationCapFMLFunction extends BaseFMLFunction {
	public PopulationCapFMLFunction(BaseManager baseManager) {
		super(baseManager);
	}

	@Override
	public String getKey() {
		return "POPULATION_CAP";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		return baseManager.getPopulationCap() >= this.getInteger(arguments);
	}
}
