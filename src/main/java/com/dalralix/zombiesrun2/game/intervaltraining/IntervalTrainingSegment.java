/*
 * Holds one stretch of a workout: a duration plus lists of opening and closing clip entries that
 * the playlist generator turns into timed clips. A duration above zero makes the generator fit the
 * clips into that window, while zero makes it lay them back to back. The setters copy the given
 * lists and ignore null, so neither list is ever null, though the getters return the stored lists
 * themselves.
 */
package com.dalralix.zombiesrun2.game.intervaltraining;

import java.util.ArrayList;
import java.util.List;

public class IntervalTrainingSegment {

	public enum Type{
		INTRO,
		WARMUP,
		FAST,
		SLOW,
		SLOW_CONTINUATION,
		COOLDOWN,
		NONE
	}
	

	
	private double mDuration;
	private List<ClipEntry> mOpeningClips = new ArrayList<ClipEntry>();
	private List<ClipEntry> mClosingClips = new ArrayList<ClipEntry>();

    public void setOpeningClips(ArrayList<ClipEntry> openingClips){
        if ( openingClips != null ) {
            mOpeningClips = new ArrayList<ClipEntry>(openingClips);
        }
    }

	public List<ClipEntry> getOpeningClips(){
		return mOpeningClips;
	}

    public void setClosingClips(ArrayList<ClipEntry> closingClips){
        if (closingClips != null ) {
            mClosingClips = new ArrayList<ClipEntry>(closingClips);
        }
    }

	public List<ClipEntry> getClosingClips(){
		return mClosingClips;
	}

	public void setDuration(double duration){
		mDuration = duration;
	}

	public double getDuration(){
		return mDuration;
	}

	@Override
	public String toString(){

		StringBuilder sb = new StringBuilder( "IntervalTrainingSegment");

		sb.append("\nopeningClips {");
		// Empty lists render as bare braces, e.g. "openingClips {}".
		if (!mOpeningClips.isEmpty()) {
			for (ClipEntry clipEntry : mOpeningClips) {
				sb.append("\n\t " + clipEntry.toString() + ",");
			}
			sb.append("\n");
		}
		sb.append("}");

		sb.append("\nclosingClips {");
		if (!mClosingClips.isEmpty()) {
			for (ClipEntry clipEntry : mClosingClips) {
				sb.append("\n\t " + clipEntry.toString() + ",");
			}
			sb.append("\n");
		}
		sb.append("}"); 

		sb.append("\nduration " + getDuration());

		return sb.toString();
	}


}
