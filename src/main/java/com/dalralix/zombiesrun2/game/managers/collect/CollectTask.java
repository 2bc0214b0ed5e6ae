/*
 * Task with no work of its own: beginTask marks it started and reports success at once, and its
 * cancel, pause, resume and skip hooks do nothing.
 */
package com.dalralix.zombiesrun2.game.managers.collect;

import com.dalralix.zombiesrun2.engine.base.Task;

public class CollectTask extends Task {
	private static final String TAG = "CollectTask";
    private static final boolean debugLog = false;

    public CollectTask() {
		super(Task.TaskTypeId.COLLECT_PICKUP_TASK, QueueRule.ALLOW_QUEUE, InhibitorRule.DEFER_IF_INHIBITED);
	}

	@Override
	public boolean beginTask() {
		super.didStart();

		return true;
	}
	
	@Override
	public void cancelTask() {
	}

    @Override
    public void pauseTask() {
    }

    @Override
    public void resumeTask() {
    }

    @Override
	public void skipTask() {
	}
}
