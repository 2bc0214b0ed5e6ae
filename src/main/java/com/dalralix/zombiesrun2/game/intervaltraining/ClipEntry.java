/*
 * Pairs a clip identifier with a Clip.Type; the playlist generator looks up variants by entry and
 * builds scene codes from the identifier, and toString throws NullPointerException when the type
 * is null.
 */
package com.dalralix.zombiesrun2.game.intervaltraining;

public class ClipEntry {
	
	// Properties
	private String mClipIdentifier;
	private Clip.Type mClipType;
	
	public ClipEntry(String clipIdentifier, Clip.Type clipType) {
		mClipIdentifier = clipIdentifier;
		mClipType = clipType;
	}
	
	public String getClipIdentifier() {
		return mClipIdentifier;
	}
	
	public Clip.Type getClipType() {
		return mClipType;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ClipEntry { ");
		sb.append("clipId= " + mClipIdentifier + ", ");
		sb.append("clipType= " + mClipType.toString() + " }");
		return sb.toString();
	}

}
