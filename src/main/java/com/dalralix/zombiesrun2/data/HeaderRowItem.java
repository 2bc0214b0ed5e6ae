package com.dalralix.zombiesrun2.data;

import android.graphics.Bitmap;

/**
 * Pairs a season header bitmap with its caption; both fields are public and mutable.
 */
public class HeaderRowItem {
	// bitmap to display as an image background for the mission row (headers)
	public Bitmap mHeaderImage;
	
	// caption for season (used for headers)
	public String mHeaderCaption;
	
	/**
	 * Constructor 
	 */
	public HeaderRowItem(Bitmap headerImage, String caption) {
		// set fields
		mHeaderImage = headerImage;
		mHeaderCaption = caption;
	}
}
