/*
 * Periodically enters a RandomPickupTask and forwards any items it finds in a CollectNotice. On
 * each tick, once the collect interval has passed according to the base class timeHasPassed, a
 * task is entered, but only after a map has arrived through a NEW_IFT notice. The task reads that
 * map and the last pickup time from this manager and writes the new time back before taskDidFinish
 * collects its results. The mission and chase inhibitors are cooldown inhibitors set and cleared
 * from clip, story-standby and chase notices.
 */
package com.dalralix.zombiesrun2.game.managers.randompickup;

import android.util.Log;

import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.data.models.pickups.Pickup;
import com.dalralix.zombiesrun2.engine.base.ClockedManager;
import com.dalralix.zombiesrun2.engine.base.CooldownInhibitor;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.engine.base.SimpleInhibitor;
import com.dalralix.zombiesrun2.engine.base.Task;
import com.dalralix.zombiesrun2.game.managers.collect.CollectNotice;
import com.dalralix.zombiesrun2.game.managers.mission.StandbyStoryNotice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RandomPickupManager extends ClockedManager {
	
	private static final String TAG = "RandomPickupManager";
	private static final boolean debugLog = false;

	/*
	 * For debugging purposes you can set this to 'true' to have 
	 * more frequent collect examples. 
	 */
	private final static boolean debugCollectIntervalShort =
			DebugConstants.DBG_FREQUENT_PICKUPS;
	
	/*
	 * The length of time that we wait between collect examples, in 
	 * seconds.
	 */
	private static final double COLLECT_INTERVAL = 10.0;
	/**
	 * This value replaces the 10-second interval when the DebugConstants frequent-pickups flag is
	 * on.
	 */
	private static final double DEBUG_COLLECT_INTERVAL_SHORT = 5.0;
	
	/**
	 * This is null until the first NEW_IFT notice, and tick enters no task while it is null.
	 */
	private HashMap<String,Float> ift;
	
	/*
	 * The last time the engine passed along a collection example. 
	 */
	private long lastRandomPickupTime = 0;

    /**
     * Both values are in seconds and are multiplied by 1000 when passed to the inhibitors, so 10
     * becomes 10000.
     */
    private static final int MISSION_BLOCK_COOLDOWN = 10;
    private static final int CHASE_BLOCK_COOLDOWN = 10;

    private SimpleInhibitor isMissionBlockingInhibitor = new CooldownInhibitor("isMissionBlocking", MISSION_BLOCK_COOLDOWN * 1000);
    private SimpleInhibitor isChaseBlockingInhibitor = new CooldownInhibitor("isChaseBlocking", CHASE_BLOCK_COOLDOWN  * 1000);

	public RandomPickupManager(){
		
		super();

        addInhibitor(isMissionBlockingInhibitor);
        addInhibitor(isChaseBlockingInhibitor);
	}

	/**
	 * After purge both inhibitor fields are null, so clip, story or chase notices must not reach
	 * handleNotice afterwards.
	 */
	public void purge(){
		isChaseBlockingInhibitor = null;
		isMissionBlockingInhibitor = null;
		super.purge();
	}
	
	public HashMap<String,Float> getIFT(){
		return ift;
	}
	
	public long getLastRandomPickupTime(){
		return lastRandomPickupTime;
	}
	public void setLastRandomPickupTime(long pT){
		lastRandomPickupTime = pT;
	}
	
	/**
	 * The wall clock is passed to timeHasPassed, which decides whether the interval has elapsed.
	 */
	public void tick(double wallClock){
		
		/*
		 * If we have been signalled to queue a collect example, do so. 
		 */
		double timeInterval = COLLECT_INTERVAL;
		if (debugCollectIntervalShort){
			timeInterval = DEBUG_COLLECT_INTERVAL_SHORT;
		}
		if (super.timeHasPassed(timeInterval, wallClock)){
			if (debugCollectIntervalShort){
				Log.w(TAG,"debugCollectIntervalShort enabled.");
			}
			if (ift != null){
				super.enterTask(new RandomPickupTask());	
			}
			else Log.d(TAG,"Couldn't enter a RandomPickupTask because the RandomPickupManager " +
					"doesn't have an ift yet.");
		}
		
	}
	
	public void handleNotice(Notice notice){
		switch (notice.getType()){
            // Each NEW_IFT notice replaces the whole map rather than merging it.
            case NEW_IFT:
                NewIFTNotice newIFTNotice = (NewIFTNotice)notice;
                ift = newIFTNotice.getIft();
                debugPrintIFT(newIFTNotice.getIftCode());
                break;
            case CLIP_STARTED:
                isMissionBlockingInhibitor.setInhibiting(true);
                break;
            case STORY_STANDBY:
                StandbyStoryNotice standbyStoryNotice = (StandbyStoryNotice)notice;
                // The mission inhibitor is held on below the 21.0 threshold and released
                // otherwise, matching PerformanceManager.
                if (standbyStoryNotice.isLessThan(21.0, this.getEngine())) {
                    isMissionBlockingInhibitor.setInhibiting(true);
                } else {
                    isMissionBlockingInhibitor.setInhibiting(false);
                }
                break;
            case CLIP_COMPLETED:
                isMissionBlockingInhibitor.setInhibiting(false);
                break;
            case CHASE_STARTED:
                isChaseBlockingInhibitor.setInhibiting(true);
                break;
            case CHASE_COMPLETED:
                isChaseBlockingInhibitor.setInhibiting(false);
                break;
        }
	}
	/*
	 * Called by the engine when this Manager starts
	 * and finishes a Task.
	 */
	public void taskDidStart(Task task){
		super.taskDidStart(task);
	}
	public void taskDidFinish(Task task){
		
		// The cast holds because tick is the only place this manager enters a task, and it always
		// enters a RandomPickupTask. The items are read before the base method runs.
		ArrayList<Pickup> items = ((RandomPickupTask) task).getItemsFound();
		
		super.taskDidFinish(task);
		
		// When nothing is found, no notice is sent.
		if (items.size() > 0){
			sendCollectNotice(items);
		}
	}
	
	private void sendCollectNotice(ArrayList<Pickup> items){
		
		if (debugLog)
			Log.d(TAG, "Sending CollectNotice(): " + items.size() + 
					((items.size() == 1) ? " item" : " items"));
		
		CollectNotice notice = new CollectNotice(this, items, false);
		super.dispatchNotice(notice);
	}
	
	/**
	 * The code is logged at warning level and each map entry at debug level.
	 */
	private void debugPrintIFT(String iftCode){
		
		Log.w(TAG, "debugPrintIFT() " + iftCode);
		if (ift != null){
			Set<Map.Entry<String, Float>> entrySet = ift.entrySet();
			for (Map.Entry<String, Float> e : entrySet){
				Log.d(TAG, "IFT entry ("+ e.getKey() +", " + e.getValue()+")");
			}
		}
		
	}
}
