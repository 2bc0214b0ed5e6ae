/*
 * Abstract base for tasks run by a Manager: start, pause, resume and cancel call the abstract
 * hooks that subclasses implement, and subclasses report back through didStart and didFinish. Each
 * task carries a type id, a QueueRule and an InhibitorRule that the manager can read to decide how
 * the task is queued or handled. setManager must be called before didStart or didFinish, because
 * both call the manager directly.
 */
package com.dalralix.zombiesrun2.engine.base;

import android.util.Log;

public abstract class Task {
	public enum TaskTypeId {
		TASK_A, TASK_B, TASK_C, MUSIC_TASK, CLIP_TASK, STORY_CLIP_TASK,
		ANNOUNCE_TASK, RANDOM_PICKUP_TASK, COLLECT_PICKUP_TASK, CHASE_TASK, DESCRIBE_TASK
	};
	
	// When a new task is added this specifies how it is added relative to other
	// similar tasks already in the queue.
	public enum QueueRule {DO_NOT_QUEUE, ALLOW_QUEUE, ERROR_IF_QUEUED};
	
	// When a task is inhibited by a currently active task - this specifies what
	// should happen to the new task.
	public enum InhibitorRule {CANCEL_IF_INHIBITED, DEFER_IF_INHIBITED};

	private InhibitorRule inhibitorRule;
	/**
	 * Set only by cancel(), and never reset.
	 */
	private boolean cancelledState;

	private QueueRule queueRule;

	private long startTimeInSecs;
	protected Manager manager;
	private TaskTypeId taskTypeId;
	private static final String TAG = "Task";
	private static final boolean debugLog = false;

	public Task(TaskTypeId typeId, QueueRule queueRule, InhibitorRule inhibitorRule) {
		taskTypeId = typeId;
		cancelledState = false;
		this.queueRule = queueRule;
		this.inhibitorRule = inhibitorRule;
	}
	
	/**
	 * Clears the type id, rules and manager reference; after this, didStart and didFinish cannot
	 * reach a manager, and the getters return null.
	 */
	public void purge() {
		taskTypeId = null;
		queueRule = null;
		inhibitorRule = null;
		manager = null;
	}
	
	public abstract boolean beginTask();

	public abstract void pauseTask();

	public abstract void resumeTask();

	public abstract void cancelTask();
	
	public abstract void skipTask();

	/**
	 * Returns whatever beginTask reports; a false result is only logged, and no other state on
	 * this object changes.
	 */
	public boolean start() {
		boolean succesfullyStarted = beginTask();
		if(!succesfullyStarted){
			Log.e(TAG, "Failed to start task!");
		}
		return succesfullyStarted;
	}

	public void pause() {
		pauseTask();
	}

	public void resume() {
		resumeTask();
	}
	
	public void cancel() {
		// The flag is set before the hook runs, so cancelTask and anything it triggers already see
		// isCancelled() as true.
		cancelledState = true;
		cancelTask();
	}

	public void setManager(Manager m) {
		manager = m;
	}
	
	public boolean isCancelled() {
		return cancelledState;
	}
	
	public QueueRule getQueueRule() {
		return queueRule;
	}

	public InhibitorRule getInhibitorRule() {
		return inhibitorRule;
	}
	
	public TaskTypeId getTaskTypeId() {
		return taskTypeId;
	}

	public void setStartTimeInSecs(long startTimeInSecs) {
		this.startTimeInSecs = startTimeInSecs;
	}

	public long getStartTimeInSecs() {
		return startTimeInSecs;
	}
	
	/**
	 * Requires setManager to have been called first, since manager is dereferenced without a
	 * check.
	 */
	protected void didStart() {
		manager.taskDidStart(this);
	}

	protected void didFinish() {
		manager.taskDidFinish(this);
	}
	
	@Override
	public String toString() {
		return "<Task - typeId= " + taskTypeId.toString() + ", queueRule= "
			+ queueRule.toString() + ", inhibitorRule= " + inhibitorRule.toString() + ">";
	}
	
}
