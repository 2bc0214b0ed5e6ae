/*
 * Enum singleton that holds the number-format string dictionary. Calling load parses the bundled
 * JSON asset with Gson into NumberFormatterData, and getFormatData returns null until load has
 * run.
 */
package com.dalralix.zombiesrun2.formatter;

import android.content.Context;

import com.google.gson.Gson;
import com.dalralix.zombiesrun2.utils.text.RawStringHelper;

public enum NumberFormatProvider {
	INSTANCE;
	
	// Logging
	private static final String TAG = "NumberFormatProvider";
	private static final boolean DLOG = false;
	
	private NumberFormatterData mData;
	
	public NumberFormatterData getFormatData() {
		return mData;
	}
	
	public void load(Context context) {
		Gson gsonParser = new Gson();
		String gsonString = RawStringHelper.getAsset(context, "number_formatter/number_formatter_dictionary.json");
		mData = gsonParser.fromJson(gsonString, NumberFormatterData.class);
	}
}
