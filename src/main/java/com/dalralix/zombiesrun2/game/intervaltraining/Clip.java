/*
 * Holds a scene code and a duration that are fixed at construction, plus a start time that stays 0
 * until the playlist generator places the clip with setStartTime.
 */
package com.dalralix.zombiesrun2.game.intervaltraining;

public class Clip {
	
	public enum Type{
		SLICES,
		INSTRUCTIONS,
		UPDATES
	}
	
	//Properties
	private String mCode;
	private double mStartTime;
	private double mDuration;

	//Public
	
	public Clip(String code, double duration) {
		mCode = code;
		mDuration = duration;
	}
	
	public String getSceneCode(){
		return mCode;
	}

	public void setStartTime(double startTime){
		mStartTime = startTime;
	}

	public  double getStartTime() {
		return mStartTime;  
	}
	
	public double getDuration() {
		return mDuration;
	}
}
