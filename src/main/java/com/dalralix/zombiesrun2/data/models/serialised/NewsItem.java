package com.dalralix.zombiesrun2.data.models.serialised;

import android.net.Uri;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent the data for an individual news item
 */
public class NewsItem {

	private String body;
	private String title;
	private Uri uri;
	private String urlString;
	private long expiryDate;
	private int typeID = TYPE_NORMAL;
	private int value;
	
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ATTACK = 1;
	public static final int TYPE_GIFT = 2;

	/**
	 * Constructor to take string and int values to populate the object.
	 *
	 * @param body the body text of the news item
	 * @param title title of the news item
	 * @param urlString a url link that is associated with the news item
	 * @param typeID an int representing message type
	 * @param value an int representing type specific data
	 */
	public NewsItem(String body, String title, String urlString, int typeID, int value) {
		this.setBody(body);
		this.setTitle(title);
		this.setUrlString(urlString);
		this.setTypeID(typeID);
		this.setValue(value);

		// Default expiry of one day
		Calendar cal = Calendar.getInstance();
		// Adding a calendar day, rather than a fixed 86400000 ms, keeps the same local time across
		// daylight-saving changes.
		cal.add(Calendar.DATE, 1);
		this.setExpiryDate(cal.getTimeInMillis());
	}

	/**
	 * Constructor to take string values to populate the object. The value is set to default => -1
	 *
	 * @param body the body text of the news item
	 * @param title title of the news item
	 * @param urlString a url link that is associated with the news item
	 * @param typeID an int representing type
	 */
	public NewsItem(String body, String title, String urlString, int typeID) {
		this(body, title, urlString, typeID, -1);
	}

	/**
	 * The expiry is read from "expiry" (epoch milliseconds), 0 when absent. body and title are
	 * required, while a missing url leaves both url fields null.
	 */
	public NewsItem(JSONObject newsItemJson) throws JSONException {
		this.setBody(newsItemJson.getString("body"));
		this.setTitle(newsItemJson.getString("title"));
		try {
			this.setUrlString(newsItemJson.getString("url"));
		} catch (JSONException e) {
			this.uri = null;
			this.urlString = null;
		}

		// A missing type falls back to TYPE_NORMAL, and a missing value falls back to -1, the same
		// default the four-argument constructor uses.
		this.setTypeID(newsItemJson.optInt("type", TYPE_NORMAL));
		this.setValue(newsItemJson.optInt("value", -1));
		this.setExpiryDate(newsItemJson.optLong("expiry", 0));
	}

	/**
	 * Retrieve the body text for this instance.
	 *
	 * @return String representation of news item's body text
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Set the body text of the news item instance
	 *
	 * @param body string to set body text
	 */
	private void setBody(String body) {
		this.body = body;
	}

	/**
	 * Get the title text of this instance
	 *
	 * @return String representation of the title text for this instance
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the title text for this instance
	 *
	 * @param title string title for the news item instance
	 */
	private void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Retrieve the Uri for this instance. Use when the news item was returned with a url link.
	 *
	 * @return Android Uri object that is associated with this instance.
	 */
	public Uri getUri() {
		return uri;
	}

	/**
	 * Set the Uri of this instance.
	 * 
	 * @param uri
	 *            the Uri to set
	 */
	private void setUri(Uri uri) {
		this.uri = uri;
	}

	/**
	 * Get the url of this instance in string representation
	 * @return the url string if present. Can be null
	 */
	public String getUrlString() {
		return urlString;
	}

	/**
	 * Set the url string link for this news item instance
	 * @param urlString the url string to set for the news item
	 */
	public void setUrlString(String urlString) {
		// A null argument is ignored, so the previous url and Uri stay in place rather than being
		// cleared.
		if (urlString != null) {
			this.urlString = urlString;
			setUri(Uri.parse(urlString));
		}
	}

	/**
	 * Retrieve the expiry date for this instance
	 *
	 * @return the expiry date as long in milliseconds
	 */
	public long getExpiryDate() {
		return expiryDate;
	}

	/**
	 * Set the expiry date for this instance
	 *
	 * @param expireyDate the expiry date to set
	 */
	public void setExpiryDate(long expireyDate) {
		this.expiryDate = expireyDate;
	}

	/**
	 * Check if two instances of NewsItems are equal.
	 *
	 * @param item NewsItem object to test for equality.
	 * @return true if all items are equal
	 */
	public boolean equals(NewsItem item) {
		// Compares only title, body and url. Type, value and expiry do not matter. item, and the
		// titles and bodies of both items, must be non-null.
		boolean result = false;

		if (item.getTitle().equals(this.getTitle())) {
			if (item.getBody().equals(this.getBody())) {
				if (((item.getUrlString() == null && this.getUrlString() == null) ||
						(item.getUrlString() != null && item.getUrlString().equals(this.getUrlString())))) {
					result = true;
				}
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return String.format("<NewsItem: %s | %s | %d>", getTitle(), getBody(), getExpiryDate());
	}
	
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
	
	public int getTypeID() {
		return typeID;
	}
	
	/**
	 * Returns the stored value whatever the type, including -1 when none was given.
	 */
	public int getGiftValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
}
