/*
 * Shared helpers for condition functions that read a typed entry from their JSON argument array,
 * with position 0 as the default.
 */
package com.dalralix.zombiesrun2.fml.functions;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractFMLFunction implements FMLFunction {
	protected Integer getInteger(JSONArray arguments) {
		return this.getInteger(arguments, 0);
	}
	
	protected Integer getInteger(JSONArray arguments, int position) {
		Integer argument = null;
		
		try {
			argument =  arguments.getInt(position);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return argument;
	}
	
	protected String getString(JSONArray arguments) {
		return this.getString(arguments, 0);
	}
	
	protected String getString(JSONArray arguments, int position) {
		String arg = null;
		
		try {
			arg = arguments.getString(position);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return arg;
	}
}
