/*
 * Runs a queue of Tasks one at a time under a small state machine. enterTask queues a task and
 * starts it if the manager is IDLE. The head task stays in the queue while it runs; taskDidStart
 * must mark it EXECUTING_TASK, and taskDidFinish purges and removes it, then starts the next.
 * Before each start every Inhibitor is polled, and if any is active the head task is dropped or
 * retried each second, according to its rule. Nothing starts or advances while STOPPED, PAUSED or
 * unregistered from the engine, through which managers also broadcast Notices.
 */
package com.dalralix.zombiesrun2.engine.base;

import android.os.Handler;
import android.util.Log;

import com.dalralix.zombiesrun2.engine.ZombieEngine;
import com.dalralix.zombiesrun2.utils.system.AudioFocusHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import junit.framework.Assert;

public abstract class Manager 
{
	// debug
	private static final boolean debugLog = false;
	private static final boolean debugLogState = false;
	private static final boolean debugLogTask = false;
	private static final String TAG = "Manager";
	
	// constants
	public static final float TASK_DELAY = 0.001f;
	/**
	 * Delay in milliseconds between retries of a deferred task while inhibited.
	 */
	public static final long INHIBITED_RETRY_INTERVAL = 1 * 1000; // retry every 1 secs
	
	// variables 
	private Queue<Task> taskQueue;
	private ArrayList<Inhibitor> inhibitors;
	private ManagerState mState;
	/**
	 * State seen at pause, kept so resume can restore it; null when not paused.
	 */
	private ManagerState mPreviousState;
	private ZombieEngine mEngine;
	private boolean mIsRegistered;
	protected AudioFocusHelper mAudioFocusHelper;
	/**
	 * Created anew for each deferral on the calling thread; its pending runnable re-enters
	 * startNextTask.
	 */
	private Handler mDeferredTaskHandler;
	private final Runnable mDeferredTaskRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			startNextTask();
		}
	};

	//=======================================================================================

	public enum ManagerState
	{
		IDLE,
		EXECUTING_TASK,
		WAITING_FOR_INHIBITORS,
		STOPPED,
		PAUSED
	}

	//=======================================================================================
	// Constructor
	//=======================================================================================

	public Manager() 
	{
		initialise();
	}

	public Manager(AudioFocusHelper audioFocusHelper)
	{
		initialise();
		mAudioFocusHelper = audioFocusHelper;
	}

	/**
	 * Shared by both constructors; the manager starts IDLE and unregistered, so no task can start
	 * until setEngine is given a non-null engine.
	 */
	private void initialise()
	{
		mIsRegistered = false;
		taskQueue = new LinkedList<Task>();
		inhibitors = new ArrayList<Inhibitor>();
		setState(ManagerState.IDLE );
	}

	public AudioFocusHelper getAudioFocusHelper()
	{
		return mAudioFocusHelper;
	}

	//=======================================================================================
	// Create / Destroy
	//=======================================================================================

	public void purge()
	{
		// Only the running task is cancelled, queued tasks are purged, and then the fields are
		// nulled, so the manager must not be used afterwards.
		cancelCurrentTask();

		for( Task task : taskQueue )
		{
			task.purge();
		}

		setRegisteredWithEngine(false);
		mState = null;
		taskQueue = null;
		inhibitors = null;
		mEngine = null;
	}

	//=======================================================================================
	// Core
	//=======================================================================================

	public void setEngine( ZombieEngine engine )
	{
		mEngine = engine;

		// Passing null unregisters the manager, which halts task starts and notice dispatch.
		if (mEngine != null)
		{
			setRegisteredWithEngine(true);
		}
		else
		{
			setRegisteredWithEngine(false);
		}
	}

	public ZombieEngine getEngine()
	{
		return mEngine;
	}

	public boolean isRegisteredWithEngine()
	{
		return mIsRegistered;
	}

	public void setRegisteredWithEngine(boolean value)
	{
		this.mIsRegistered = value;
	}

	/**
	 * Returns the live queue, so changes made through it alter which task is current.
	 */
	public Queue<Task> getTaskQueue()
	{
		return taskQueue;
	}

	public void addInhibitor(Inhibitor newInhibitor)
	{
		inhibitors.add(newInhibitor);
	}

	//=======================================================================================
	// Virtuals
	//=======================================================================================

	// subclasses must implement this 
	public abstract void handleNotice( Notice notice );

	// subclasses may implement this 
	public void start() {}

	//=======================================================================================
	// Manager state control
	//=======================================================================================

	protected void enterTask( Task enteredTask )
	{		
		// DO_NOT_QUEUE tasks are accepted only into an empty queue and are dropped silently
		// otherwise; ERROR_IF_QUEUED tasks make the assertion throw when anything is already
		// queued.
		if( taskQueue.isEmpty() || enteredTask.getQueueRule() != Task.QueueRule.DO_NOT_QUEUE ) // if do not queue - skip this add 
		{
			Assert.assertTrue("Tried to queue an ERROR_IF_QUEUED task", taskQueue.isEmpty() || enteredTask.getQueueRule() != Task.QueueRule.ERROR_IF_QUEUED );

			enteredTask.setManager( this );
			taskQueue.add( enteredTask );

			// In any other state the task waits and is started later by taskDidFinish or by the
			// inhibitor retry.
			if( mState == ManagerState.IDLE )
			{
				startNextTask();
			}
		}
	}

	protected Task getCurrentTask()
	{
		return taskQueue.peek(); // peek = retrieve, don't remove
	}

	protected int getTaskQueueCount()
	{
		return taskQueue.size();
	}

	public void pause()
	{
		// Remembered so resume can return to it. A task waiting on inhibitors keeps its pending
		// retry, which does nothing while PAUSED.
		mPreviousState = mState;
		setState( ManagerState.PAUSED );

		if( mPreviousState == ManagerState.EXECUTING_TASK )
		{
			Task currentTask = getCurrentTask();
			
			if( currentTask != null ) currentTask.pause();
		}
	}

	public void resume()
	{
		if( mState == ManagerState.PAUSED && mPreviousState != null ) // previous state 
		{
			setState( mPreviousState );

			if( mState == ManagerState.EXECUTING_TASK )
			{
				Task currentTask = getCurrentTask();

				if( currentTask != null ) currentTask.resume();
			}

			mPreviousState = null;

			// A retry that fired while paused did nothing and posted no new one, so any pending
			// retry is cancelled and the start is tried now.
			if( mState == ManagerState.WAITING_FOR_INHIBITORS )
			{
				cancelDeferredRetry();
				startNextTask();
			}
		}
	}	

	public void stop()
	{
		// Cancelled while the state is still EXECUTING_TASK, because cancelCurrentTask acts only
		// in that state; STOPPED then makes any finish report from the task a no-op.
		cancelCurrentTask();
		setState( ManagerState.STOPPED ); // stop
		taskQueue.clear();

		if( mAudioFocusHelper != null ) mAudioFocusHelper.releaseAudioFocus();
	}

	protected void cancelCurrentTask()
	{
		if( mState == ManagerState.EXECUTING_TASK ) // in task, so require task to cancel 
		{
			Task currentTask = getCurrentTask();

			if( currentTask != null ) currentTask.cancel(); // cancel task 
		}
	}

	/**
	 * Unlike stop, this leaves the manager IDLE, so the next enterTask starts at once.
	 */
	protected void cancelAllTasks()
	{
		cancelCurrentTask();
		cancelDeferredRetry();

		taskQueue.clear();
		setState( ManagerState.IDLE );
	}

	/**
	 * Dropped silently when the manager is unregistered.
	 */
	public void dispatchNotice( Notice notice )
	{
		if( isRegisteredWithEngine() )
		{
			mEngine.broadcastNotice(notice);
		}
	}

	/**
	 * Must be reached when a task begins, since startNextTask asserts against EXECUTING_TASK and
	 * taskDidFinish requires it.
	 */
	public void taskDidStart( Task task )
	{
		setState(ManagerState.EXECUTING_TASK);
	}

	/**
	 * A finish reported while stopped, paused or unregistered is ignored, leaving the task at the
	 * head of the queue.
	 */
	public void taskDidFinish( Task finishedTask )
	{
		// nothing to advance while stopped or paused
		boolean isNotStoppedOrPaused = mState != ManagerState.STOPPED && mState != ManagerState.PAUSED;

		if( isNotStoppedOrPaused && isRegisteredWithEngine() )
		{
			Assert.assertTrue("called when Manager is NOT in executing task state. state is " + mState.toString(), mState == ManagerState.EXECUTING_TASK );
			Assert.assertTrue("finished task differs from task at head of queue", finishedTask == taskQueue.peek() );

			// The state goes to IDLE before startNextTask, whose assertion rejects EXECUTING_TASK,
			// and the task is removed first so the new head is the following one.
			setState(ManagerState.IDLE);
			finishedTask.purge();
			taskQueue.poll();

			startNextTask();
		}
	}

	private void setState( ManagerState newState )
	{
		mState = newState;
	}

	private void cancelDeferredRetry()
	{
		if( mDeferredTaskHandler != null ) mDeferredTaskHandler.removeCallbacks( mDeferredTaskRunnable );
	}

	public ManagerState getManagerState() 
	{
		return mState;
	}

	/**
	 * Starts the head task, stamped with the engine's wall clock, unless an inhibitor is active.
	 * Example, while inhibited with queue [A cancel rule, B defer rule]: A is removed and the call
	 * recurses, then B sets WAITING_FOR_INHIBITORS and a retry is posted for 1000 ms later,
	 * repeating until no inhibitor is active.
	 */
	private void startNextTask()
	{
		// nothing to start while stopped or paused
		boolean isNotStoppedOrPaused = mState != ManagerState.STOPPED && mState != ManagerState.PAUSED;

		if( isNotStoppedOrPaused && isRegisteredWithEngine() )
		{
			Assert.assertTrue("Error: startNextTask() called while Manager is in state: " + mState.toString() + ". Did you call Task.didStart() in your subclass of Task??!", mState != ManagerState.EXECUTING_TASK);

			// An empty queue is legal only while IDLE, and then there is nothing to do.
			if (taskQueue.isEmpty())
			{
				Assert.assertTrue("Error: Task queue is empty while WAITING_FOR_INHIBITORS", mState != ManagerState.WAITING_FOR_INHIBITORS);
				Assert.assertTrue("Error: Task queue is empty but the manager state is not IDLE - what is there to do", mState == ManagerState.IDLE);
			}
			else
			{
				Task nextTask = taskQueue.peek();

				if( isInhibited() )
				{
					switch (nextTask.getInhibitorRule())
					{
					case CANCEL_IF_INHIBITED:
						int taskQueueSize = taskQueue.size();
						taskQueue.poll();
						startNextTask();
						break;
					case DEFER_IF_INHIBITED:
						if (mState != ManagerState.WAITING_FOR_INHIBITORS)
						{
							setState(ManagerState.WAITING_FOR_INHIBITORS);
						}
						// re-try in a bit..
						mDeferredTaskHandler = new Handler();
						// Each retry posts a single delayed call back into startNextTask, which
						// polls the inhibitors again.
						mDeferredTaskHandler.postDelayed(mDeferredTaskRunnable, INHIBITED_RETRY_INTERVAL);
						break;
					}
				}
				else
				{
					// The start time comes from the engine clock, which excludes paused time.
					nextTask.setStartTimeInSecs( mEngine.getWallClock() );
					nextTask.start();
				}
			}
		}
	}

	/**
	 * True if any inhibitor is active; an empty list never inhibits.
	 */
	public boolean isInhibited()
	{
		for (Inhibitor inhibitor : inhibitors)
		{
			if (inhibitor.isInhibiting())
			{
				return true;
			}
		}
		return false;
	}

	public void debugPrintInhibitorStates()
	{
		Log.d("Manager", "debugPrintInhibitorStates()");
		for (Inhibitor inhibitor : inhibitors)
		{
			String debugString = inhibitor.getName() + " - inhibiting? " + inhibitor.isInhibiting();
			Log.w("Manager", "\t " + debugString );
		}
	}
}
