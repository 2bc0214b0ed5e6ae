/*
 * A one-shot task that has its owning PerformanceManager build and dispatch the distance
 * announcement, starting and finishing inside beginTask.
 */
package com.dalralix.zombiesrun2.game.managers.performance;

import com.dalralix.zombiesrun2.engine.base.Task;

public class DistanceTask extends Task {

	private static final String TAG = "DescribeTask";
	private static final boolean debugLog = false;

	public DistanceTask(){
		// It is never queued and uses the defer rule when inhibited, unlike RandomPickupTask,
		// which uses the cancel rule.
		super(TaskTypeId.DESCRIBE_TASK,
				QueueRule.DO_NOT_QUEUE,
				InhibitorRule.DEFER_IF_INHIBITED);
	}
	
	@Override
	public boolean beginTask() {
		super.didStart();

        ((PerformanceManager)manager).onDistanceTask();
		
		super.didFinish();
		return true;
	}

	@Override
	public void pauseTask() {
		
	}

	@Override
	public void cancelTask() {
		
	}

	@Override
	public void skipTask() {
		
	}

	@Override
	public void resumeTask() {
	}
}
