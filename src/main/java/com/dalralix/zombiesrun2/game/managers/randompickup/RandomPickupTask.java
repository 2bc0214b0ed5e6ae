/*
 * Computes how long it has been since the previous random pickup and asks ItemCollectionMechanic
 * for the items found over that interval, using the manager's map. The whole job runs inside
 * beginTask, and RandomPickupManager.taskDidFinish reads the result from getItemsFound.
 */
package com.dalralix.zombiesrun2.game.managers.randompickup;

import android.util.Log;

import com.dalralix.zombiesrun2.data.models.pickups.Pickup;
import com.dalralix.zombiesrun2.engine.base.Task;
import com.dalralix.zombiesrun2.game.mechanics.ItemCollectionMechanic;

import java.util.ArrayList;

public class RandomPickupTask extends Task {

	private static final String TAG = "RandomPickupTask";
	private static final boolean DLOG = false;
	private static final boolean DLOG_STATIC_PICKUPS = false;
	
	/**
	 * The start time minus the last pickup time, both in seconds. A start of 130 after a last
	 * pickup at 100 gives 30, and the very first task measures from 0.
	 */
	private long interval;
	
	private ArrayList<Pickup> foundPickups;
	
	public RandomPickupTask(){
		// If inhibited, this task is cancelled rather than deferred.
		super(TaskTypeId.RANDOM_PICKUP_TASK, 
				QueueRule.DO_NOT_QUEUE,
				InhibitorRule.CANCEL_IF_INHIBITED);
	}
	
	public void purge(){
		super.purge();
	}
	
	/**
	 * This is null until beginTask has run.
	 */
	public ArrayList<Pickup> getItemsFound(){
		return this.foundPickups;
	}

	@Override
	public boolean beginTask() {
		
		super.didStart();
		
		// The manager's last pickup time is read here and then overwritten with this task's start
		// time.
		RandomPickupManager rpm = (RandomPickupManager) this.manager;
	
		/*
		 * Determine collect interval. */
		interval = super.getStartTimeInSecs() - rpm.getLastRandomPickupTime();
		
		/*
		 * Update the time last collect example was collected.
		 * Do this before building results to account for this 
		 * task's duration.
		 */
		rpm.setLastRandomPickupTime(super.getStartTimeInSecs());
				
		/*
		 * Build collect example.
		 */
		foundPickups = ItemCollectionMechanic.INSTANCE.getItems(interval, rpm.getIFT());
		
		if (DLOG) debugPrintFoundPickups();
		
		super.didFinish();
		
		return true;
	}

	@Override
	public void pauseTask() {}

	@Override
	public void cancelTask() {}

	@Override
	public void skipTask() {}
	
	@Override
	public void resumeTask() {}

	private void debugPrintFoundPickups(){
		for (Pickup p : foundPickups){
			Log.d(TAG, p.toString());
		}
	}
}
