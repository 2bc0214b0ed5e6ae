/*
 * DEFENCE holds when defence times 100 reaches the integer argument; a defence of 0.75 becomes
 * 75.0, which passes 70 and fails 80.
 */
package com.dalralix.zombiesrun2.fml.functions.base;

import com.dalralix.zombiesrun2.managers.BaseManager;

import org.json.JSONArray;

public class DefenceFMLFunction extends BaseFMLFunction {
	public DefenceFMLFunction(BaseManager baseManager) {
		super(baseManager);
	}

	@Override
	public String getKey() {
		return "DEFENCE";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		return baseManager.getDefence() * 100.0 >= this.getInteger(arguments);
	}
}
