/*
 * A contract for a keyed condition: getKey names it, and evaluate tests JSON arguments.
 */
package com.dalralix.zombiesrun2.fml.functions;

import org.json.JSONArray;

public interface FMLFunction {
	public boolean evaluate(JSONArray arguments);
	public String getKey();
}
