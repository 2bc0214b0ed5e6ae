package com.dalralix.zombiesrun2.fml.functions;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class WeekdayFMLFunction implements FMLFunction {
	private final static String KEY = "WEEKDAY";
	
	@Override
	public boolean evaluate(JSONArray arguments) {
		boolean result = false;
		
		// Get the current date
		Calendar calendar = Calendar.getInstance();
		
		// Format it as the short weekday name
		SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.ENGLISH);
		
		// The short name is always in English, e.g. "Mon", whatever the device's locale. Case is
		// ignored, so "MON" also matches. A missing argument leaves false.
		try {
			// Do we match passed in weekday
			result = arguments.getString(0).equalsIgnoreCase(sdf.format(calendar.getTime()));
		} catch (JSONException e) {
			Log.e("FMLEngine", "Unrecognized arguments on FMLEngine evaluation for WEEKDAY function. Arguments: \"" + arguments + "\"");
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
