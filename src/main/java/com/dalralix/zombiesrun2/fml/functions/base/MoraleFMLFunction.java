/*
 * MORALE holds when morale times 100 reaches the integer argument; a morale of 0.4 becomes 40.0,
 * which passes 40 and fails 41.
 */
package com.dalralix.zombiesrun2.fml.functions.base;

import com.dalralix.zombiesrun2.managers.BaseManager;

import org.json.JSONArray;

public class MoraleFMLFunction extends BaseFMLFunction {
	public MoraleFMLFunction(BaseManager baseManager) {
		super(baseManager);
	}

	@Override
	public String getKey() {
		return "MORALE";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		return baseManager.getMorale() * 100.0 >= this.getInteger(arguments);
	}
}
