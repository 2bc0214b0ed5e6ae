/*
 * Enum singleton that captures the Android release, API level, manufacturer and model from Build
 * when initialise is called, and returns them as strings.
 */
package com.dalralix.zombiesrun2.utils.system;

import android.os.Build;

public enum Information {
   INSTANCE;
	
	private String androidVersionNumber;
	private String androidVersionAPILevel;
	private String deviceManufacturer;
	private String deviceModel;
	
	public void initialise()
	{
		androidVersionNumber 	= Build.VERSION.RELEASE;
		// The API level is kept as a decimal string, so 21 becomes "21".
		androidVersionAPILevel 	= Integer.toString( Build.VERSION.SDK_INT );
		deviceModel 			= Build.MODEL;
		deviceManufacturer 		= Build.MANUFACTURER;
	}
	
	/**
	 * These getters return null until initialise has run.
	 */
	public String getAndroidVersionNumber()
	{
		return androidVersionNumber;
	}
	
	public String getAndroidVersionAPILevel()
	{
		return androidVersionAPILevel;
	}
	
	public String getDeviceManufacturer()
	{
		return deviceManufacturer;
	}
	
	public String getDeviceModel()
	{
		return deviceModel;
	}

	/**
	 * Multi-line dump with a blank line between fields, for display or logs.
	 */
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("--- Android Information ---");
		sb.append("\n\n androidVersionNumber: " 		+ androidVersionNumber);
		sb.append("\n\n androidVersionAPILevel: " 		+ androidVersionAPILevel);
		sb.append("\n\n deviceManufacturer: " 			+ deviceManufacturer);
		sb.append("\n\n deviceModel: " 					+ deviceModel);
		
		return sb.toString();
	} 
}
