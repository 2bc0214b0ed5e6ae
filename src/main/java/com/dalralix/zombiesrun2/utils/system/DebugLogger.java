/*
 * Static debug logging helper. Every message goes to the Android log at warning level. When a log
 * file has been set and the caller asks for it, a timestamped line is also appended to that file.
 */
package com.dalralix.zombiesrun2.utils.system;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class DebugLogger {

	public static final String TAG = "DebugLogger";
	
	private static final boolean ENABLED = false;
	private static File sLogFile;
	
	public static void initialise()
	{
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}
	
	public static void log(String tag, String data, boolean writeToLogFile) 
	{
		Log.w(tag, data);
		
		if(sLogFile != null)
		{
			if(writeToLogFile)
			{
				FileWriter fw = null;
		    	// Each call opens the file in append mode and closes it again; if opening fails,
		    	// fw stays null and the else branch reports it.
		    	try {
					/* Open File for appending. */ 	
					fw = new FileWriter(sLogFile, true);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		            
		    	if(fw != null)
		    	{
			    	BufferedWriter bw = new BufferedWriter(fw);
			    	try {
						bw.append(getCurrentTime(true) + ": " + tag + " \t\t" + data);
						bw.newLine();
						bw.close();
					} catch (IOException e) {
						Log.e(TAG, "Dammit, failed to write!");
						e.printStackTrace();
					}
		    	}
		    	else
		    		Log.e(TAG, "FileWriter null!");
			}
		}			
	}
	
	/**
	 * Pads single-digit values to two characters: 7 becomes "07" and 12 stays "12".
	 */
	private static String getLeadingZeroInt(int val)
	{
		return (val < 10) ? "0" + Integer.toString(val) : Integer.toString(val);
	}
	
	/**
	 * Builds a timestamp whose time part looks like 09.05.03, with zero-padded fields.
	 * Milliseconds are appended unpadded, so 7 ms gives ".7".
	 */
	private static String getCurrentTime(boolean includeMilliseconds)
	{
		Calendar cal = Calendar.getInstance();		
		int millis 	= cal.get(Calendar.MILLISECOND);
		int seconds = cal.get(Calendar.SECOND);
		int minutes = cal.get(Calendar.MINUTE);
		int hours 	= cal.get(Calendar.HOUR_OF_DAY);
		int day 	= cal.get(Calendar.DAY_OF_MONTH);
		int month 	= cal.get(Calendar.MONTH) + 1; // index starts at 0 (because we are coders)
		int year 	= cal.get(Calendar.YEAR);
		
		/* Get a name that looks a little like YYYY-MM-DD_HH.MM.SS.mmm .*/
		String filename = 
				getLeadingZeroInt(year) 			+ "-" + getLeadingZeroInt(month) 	+ "-" + getLeadingZeroInt(day) + "_" + 
				getLeadingZeroInt(hours) 		+ "." + getLeadingZeroInt(minutes) 	+ "." + getLeadingZeroInt(seconds);
		
		if(includeMilliseconds)
			filename = filename + "." + millis;
		
		return filename;		
	}
}
