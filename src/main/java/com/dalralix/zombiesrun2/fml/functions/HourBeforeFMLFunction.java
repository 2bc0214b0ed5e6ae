/*
 * HOUR_BEFORE holds when the current local hour is earlier than the integer in argument 0; bad
 * arguments are logged and give false.
 */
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
		
		// It is read on every call, so the answer follows the clock: with argument 9, 08:59 passes
		// and 09:00 fails.
		Calendar calendar = Calendar.getInstance();
		
		try {
			// Calendar.HOUR_OF_DAY is the 24-hour field (0-23), so 2 PM reads as 14. The test is strictly
			// less than argument 0.
			if (calendar.get(Calendar.HOUR_OF_DAY) < arguments.getInt(0)) {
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
