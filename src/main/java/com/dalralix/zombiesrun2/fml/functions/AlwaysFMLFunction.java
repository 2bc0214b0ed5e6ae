/*
 * A condition under the key ALWAYS that ignores its arguments and always evaluates to true.
 */
package com.dalralix.zombiesrun2.fml.functions;

import org.json.JSONArray;

public class AlwaysFMLFunction implements FMLFunction {
	private final static String KEY = "ALWAYS";
	
	@Override
	public boolean evaluate(JSONArray arguments) {
		return true;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
