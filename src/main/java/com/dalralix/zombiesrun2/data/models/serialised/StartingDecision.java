/*
 * Holds a starting decision's identifier, summary and title as read-only strings, with toString
 * joining them tab-separated for logging.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

public class StartingDecision {
	
	private String identifier;
	private String summary;
	private String title;
	
	public String getIdentifier() {
		return identifier;
	}
	public String getSummary() {
		return summary;
	}
	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		
		String ret = "";
		
		ret += "\t identifier: " + identifier;
		ret += "\t summary: " + summary;
		ret += "\t title: " + title;
		
		return ret;
	}
}
