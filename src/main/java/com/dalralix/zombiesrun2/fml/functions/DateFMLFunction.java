package com.dalralix.zombiesrun2.fml.functions;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class DateFMLFunction implements FMLFunction {
	private final static String KEY = "DATE";
	
	@Override
	public boolean evaluate(JSONArray arguments) {
		boolean result = false;
		
		// Get the current date
		Calendar calendar = Calendar.getInstance();
		
		// Format it as MM - dd (month and day of month)
		SimpleDateFormat sdf = new SimpleDateFormat("MM - dd", Locale.ENGLISH);
		
		// Argument 0 must have the same "MM - dd" shape, spaces included, e.g. "03 - 07" for 7
		// March. The year is ignored. A missing argument leaves false.
		try {
			// Do we match passed in date
			result = arguments.getString(0).equalsIgnoreCase(sdf.format(calendar.getTime()));
		} catch (JSONException e) {
			Log.e("FMLEngine", "Unrecognized arguments on FMLEngine evaluation for DATE function. Arguments: \"" + arguments + "\"");
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
