package com.dalralix.zombiesrun2.data;

import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;

/**
 * One mission row plus its purchase, game progress and download progress. The no-argument form is
 * a spacer with a null mission.
 */
public class MissionRowData {
	// component tag
	static final private String TAG = "MissionRowData";

	// debug logging
	static final private boolean DLOG = false;
	
	
    // mission state - this is a combination of downloaded status plus game integration
    public enum MissionState {
    	NOT_PURCHASED, NOT_DOWNLOADED, DOWNLOADING, UNINSTALLED, NOT_STARTED, IN_PROGRESS, FINISHED, UPDATE
    }    
    
    
    // mission
    private Mission mMission;

    // flag for determining whether the mission is purchased
    private boolean mPurchased;
 
    // store associated mission progress - this is populated from local records
    private MissionRecord.MissionProgress mProgress;
    
    // store current percentage of download progress
    private int mDownloadProgress;


	/**
	 * The constructor with a mission
	 * @param mission
	 */
	public MissionRowData(Mission mission) {
		mMission = mission;
		mPurchased = false;
		mProgress = MissionRecord.MissionProgress.NOT_STARTED;
		// -1 means download progress is unset.
		mDownloadProgress = -1;
	}

	
	/**
	 * The constructor
	 * (used for spacer rows such as the header and coming soon cells) - no mission is involved
	 */
	public MissionRowData() {
	}


    /*
     * Translate mission data record (mission player + download info) into mission state - this is based on
     * purchase status, mission game progress and download status 
     * @return Returns state of mission
     */
    public MissionState getMissionState() {
    	// The purchase check comes first, so an unpurchased row, including a spacer, never touches
    	// mMission.
    	final MissionState rowState;
    	
    	if (!mPurchased) rowState = MissionState.NOT_PURCHASED;
    	else if (mMission.isInstalled()) {
        	// set download to 100%
        	mDownloadProgress = 100;

			// an update is only reported when it is required, includes audio and is critical
        	if ((mMission.isUpdateRequired() == true) && (mMission.isUpdateAudio() == true) && (mMission.isUpdateCritical() == true)) {
       			// An installed mission reports UPDATE only when all three update flags are set;
       			// otherwise it falls through to the progress states.
       			rowState = MissionState.UPDATE;
        	}
        	else {
				// Any progress other than NOT_STARTED or IN_PROGRESS counts as FINISHED.
				if (mProgress == MissionRecord.MissionProgress.NOT_STARTED) rowState = MissionState.NOT_STARTED;
				else if (mProgress == MissionRecord.MissionProgress.IN_PROGRESS) rowState = MissionState.IN_PROGRESS;
				else rowState = MissionState.FINISHED;
        	}
    	}
    	else {
    		// Installed missions set the progress to 100 above, so a mission later seen as not
    		// installed reports UNINSTALLED instead of NOT_DOWNLOADED.
    		if (mDownloadProgress >= 100) rowState = MissionState.UNINSTALLED;
    		else {
				rowState = (mMission.isDownloading()) ? MissionState.DOWNLOADING : MissionState.NOT_DOWNLOADED;
    		}
    	}
    	
    	return rowState;
    }
    
	/**
	 * @return the mission
	 */
	public Mission getMission() {
		return mMission;
	}

	/**
	 * @param mission Replacement mission data
	 */
	public void setMission(Mission mission) {
		this.mMission = mission;
	}

	/**
	 * @return the mProgress
	 */
	public MissionRecord.MissionProgress getProgress() {
		return mProgress;
	}

	/**
	 * @param start Mission progress
	 */
	public void setProgress(MissionRecord.MissionProgress start) {
		this.mProgress = start;
	}

	/**
	 * @return the mPurchased
	 */
	public boolean getPurchased() {
		return mPurchased;
	}

	/**
	 * @param purchased the mPurchased to set
	 */
	public void setPurchased(boolean purchased) {
		this.mPurchased = purchased;
	}
	
	/**
	 * Set download progress
	 * @param progress
	 */
	public void setDownloadProgress(int progress) {
		mDownloadProgress = progress;
	}
	
	/**
	 * Get download progress
	 * @return Progress (0->100). -1 is unset, 100 is completed.
	 */
	public int getDownloadProgress() {
		return mDownloadProgress;
	}
	
	
	/**
	 * Report mission row data for debug purposes
	 */
	public String toString() {
		// A spacer row has no mission, so its code is reported as null.
		String s = "MissionRowData { mission code: "+(mMission != null ? mMission.getCode() : null)+", progress: "+mProgress+"}";
		return s;
	}
}
