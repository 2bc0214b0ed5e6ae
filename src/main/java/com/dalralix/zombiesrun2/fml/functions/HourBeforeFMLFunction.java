package com.dalralix.zombiesrun2.fml.functions;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class HourBeforeFMLFunction implements FMLFunction {
	private final static String KEY = "HOUR_BEFORE";

	@Override
	public boolean evaluate(JSONArray arguments) {
		boolean result = false;
		
		Calendar calendar = Calendar.getInstance();
		
		try {
			// Calendar.HOUR is the 12-hour field (0-11), so 2 PM reads as 2. The test is strictly
			// less than argument 0.
			if (calendar.get(Calendar.HOUR) < arguments.getInt(0)) {
				result = true;
			}
		} catch (JSONException e) {
			Log.e("FMLEngine", "Unrecognized arguments on FMLEngine evaluation for HOUR_BEFORE function. Arguments: \"" + arguments + "\"");
			e.printStackTrace();
		}
		
		
		return result;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
