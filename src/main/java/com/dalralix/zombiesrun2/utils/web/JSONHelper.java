/*
 * Reads JSON text from streams, raw resources, files, paths and expansion zip archives, and writes
 * JSON text to files. Every reading overload ends in readLocalJSONAsString(InputStream), and the
 * others wrap it with opening, closing and error handling. getLocalJson builds on the path
 * overload to return a parsed JSONObject. Read failures are printed or logged and come back as a
 * null result rather than an exception.
 */
package com.dalralix.zombiesrun2.utils.web;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalralix.zombiesrun2.utils.system.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	private static final String TAG = "JSONHelper";
	
	// if debug logging is enabled
	private static final boolean debugLog = false;
	private static final boolean DLOG_JSON_CONTENT = false;
	
	public static String readLocalJSONAsString(InputStream is) throws IOException
	{
		String theRawJsonString = null;
		
		try {        
			StringBuilder text = new StringBuilder();
		
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line;
		
				while ((line = br.readLine()) != null) {
					// Lines are joined with no separator, so line breaks are dropped; in JSON text
					// a newline is only whitespace between tokens.
					text.append(line);
				}
			} else {
				Log.e(TAG, "InputStream is NULL!!");
			}
			// A null stream is logged and gives an empty string, not null.
			theRawJsonString =  text.toString();
			
		} catch (IOException e) {
			Log.e(TAG, "Error reading from Missin JSON");
			e.printStackTrace();
		}
		
		return theRawJsonString;
	}
	
	public static String readLocalJSONAsString(Context context, int resId)
	{
		String theRawJsonString = null;
		
		Resources res = context.getResources();
		
		// Opened outside the try, so the finally below can close it once reading is done.
		InputStream is = res.openRawResource(resId);
		
		try {        
			theRawJsonString = readLocalJSONAsString(is);
		} catch (IOException e) {
			Log.e(TAG, "Error reading from JSON");
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return theRawJsonString;
	}
	
	public static String readLocalJSONAsString(File file)
	{
		String theRawJsonString = null;
	
		FileInputStream fis = null;
	
		try {
			fis = new FileInputStream(file);
		
			theRawJsonString = readLocalJSONAsString(fis);
		
		}catch (Exception e) {
			// Any failure, including a missing file thrown by the FileInputStream constructor,
			// gives null.
			e.printStackTrace();
			theRawJsonString = null;
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return theRawJsonString;
	}

	public static String readLocalJSONAsString(String fullPathToJson)
	{
		//See if we need to read the file locally or not
		StorageManager storeManager = StorageManager.INSTANCE;
		boolean localJSONExists     = storeManager.checkFileExists(fullPathToJson);
		
		String dataRead = null;
				
		// When checkFileExists reports false, null is returned without opening the file.
		if (localJSONExists) {
			dataRead = JSONHelper.readLocalJSONAsString(new File(fullPathToJson));
		}
	
		return dataRead;
	}

	public static String readLocalJSONAsString(String fullDirPath, String filename)
	{
		File fileToOpen = new File(fullDirPath, filename);
		
		String dataRead = JSONHelper.readLocalJSONAsString(fileToOpen);
	
		return dataRead;
	}
	
	/**
	 * Read a JSON file from an expansion archive.
	 * 
	 * @param fullPathToZipResource	Full path to .OBB zip asset archive
	 * @param jsonFileName	Full file name of JSON to be be found
	 * @return String containing JSON
	 */
	public static String readZipArchivedJSONAsString(String fullPathToZipResource, String jsonFileName)
	{
		//read into a string
		StorageManager storeManager = StorageManager.INSTANCE;
		
		String jsonString = null;
		
		if(storeManager.checkFileExists(fullPathToZipResource)) {
			try {
				ZipResourceFile zipResourceFile = new ZipResourceFile(fullPathToZipResource);				
				// When getInputStream gives null, the stream overload returns an empty string
				// rather than null.
				InputStream fis     = zipResourceFile.getInputStream(jsonFileName);
				
				try {
					jsonString = JSONHelper.readLocalJSONAsString(fis);
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				jsonString = null;
			}
		} else {
			Log.e(TAG, "Zip file does not eixist @ "+fullPathToZipResource);
		}
		return jsonString;
	}
	
	public static void writeStringAsLocalJSON(String pathWithoutFilename, String filename, String jsonContent)
	{
		File outputFolder = new File(pathWithoutFilename);

		// Creates the whole missing folder chain so that the file can be created below.
		if(!outputFolder.exists()) {
			outputFolder.mkdirs();
		}
		
		File jsonFile = new File(pathWithoutFilename, filename);
		writeStringAsLocalJSON(jsonFile, jsonContent);
	}
	
	public static void writeStringAsLocalJSON(File jsonFile, String jsonContent)
	{
		FileOutputStream fos = null;
		
		try {
			// empty file before writing
			if (jsonFile.exists()) {
				// Deleting and recreating the file replaces the old content entirely, so a shorter
				// document leaves no stale tail.
				jsonFile.delete();
			}
			
			jsonFile.createNewFile();
			
			fos = new FileOutputStream(jsonFile);
		
			// getBytes encodes with the platform default charset.
			byte[] jsonAsBytes = jsonContent.getBytes();
			
			// write stuff
			fos.write(jsonAsBytes);
			fos.flush();
			fos.close();
			// Cleared after a successful close so that the finally block does not close the stream
			// a second time.
			fos = null;
		
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static JSONObject getLocalJson(String fullPathToJson)
	{		
		String jsonAsString = JSONHelper.readLocalJSONAsString(fullPathToJson);
		
		JSONObject root = null;
		
		if (jsonAsString != null) {
			try {
				
				// Malformed JSON is printed and gives null, the same result as a missing or
				// unreadable file.
				root = new JSONObject(jsonAsString);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
		return root;
	}
}
