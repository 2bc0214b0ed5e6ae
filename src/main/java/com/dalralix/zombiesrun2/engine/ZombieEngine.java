/*
 * Coordinates every registered manager, fanning lifecycle calls, clock ticks and notices out to
 * them. registerManager puts each manager in the main list and, by its runtime type, in the
 * clocked or independent-clocked list, then hands it a back-reference that marks it registered. An
 * external caller drives time through onTick. The engine keeps its own wall clock, which advances
 * only while running and not paused, and passes the running total to ClockedManagers. Managers
 * reach each other only through broadcastNotice, and after purge the lists are null, so the engine
 * cannot be reused.
 */
package com.dalralix.zombiesrun2.engine;

import android.util.Log;

import com.dalralix.zombiesrun2.engine.base.ClockedManager;
import com.dalralix.zombiesrun2.engine.base.IndependantClockedManager;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;

import java.util.ArrayList;

public class ZombieEngine 
{
	// debug
	private static boolean debugLog = false;
	private static String TAG = "ZombieEngine";
	
	// variables
	private boolean paused;
	private boolean running;
	/**
	 * Sum of every deltaSecs received while running and unpaused, so time spent paused is never
	 * counted.
	 */
	private long wallClock;

	// members
	private ArrayList<Manager> managers;
	/**
	 * Subset of managers, filled by type in registerManager and replaceManager, that onTick drives
	 * with the wall clock.
	 */
	private ArrayList<ClockedManager> clockedManagers;
	/**
	 * Subset ticked on every onTick while running, even when the engine is paused.
	 */
	private ArrayList<IndependantClockedManager> independantClockedManagers;

	//==========================================================================================
	// Constructor
	//==========================================================================================

	public ZombieEngine()
	{
		if( debugLog ) Log.i(TAG, "ZombieEngineService()");

		managers = new ArrayList<Manager>();
		clockedManagers = new ArrayList<ClockedManager>();
		independantClockedManagers = new ArrayList<IndependantClockedManager>();

		running = false;
	}

	//==========================================================================================
	// Create / Destroy
	//==========================================================================================

	public void purge()
	{
		if( debugLog ) Log.i(TAG, "purge()");

		// Each manager is stopped, cancelling its running task and clearing its queue, before the
		// references are dropped.
		for (Manager mgr : managers)
		{
			mgr.stop();
		}
		managers.clear();
		managers = null;

		clockedManagers.clear();
		clockedManagers = null;

		independantClockedManagers.clear();
		independantClockedManagers = null;

		running = false;
	}

	//==========================================================================================
	// Core
	//==========================================================================================

	public void registerManager( Manager newManager )
	{
		if( debugLog ) Log.i(TAG, "registerManager()" );

		// The order of adds fixes the order in which managers are started, paused and given
		// notices. Duplicates are not checked, so registering twice delivers everything twice.
		managers.add(newManager);

		if (newManager instanceof ClockedManager)
		{
			if( debugLog ) Log.i(TAG, "adding ClockedManager");
			clockedManagers.add((ClockedManager) newManager);
		}

		if (newManager instanceof IndependantClockedManager)
		{
			if( debugLog ) Log.i(TAG, "adding ClockedManager");
			independantClockedManagers.add((IndependantClockedManager) newManager);
		}

		// setEngine marks the manager registered; until then its tasks don't start and its notices
		// aren't sent.
		newManager.setEngine(this);
	}

	/**
	 * Puts newManager at oldManager's position in the main list. In each typed list it replaces in
	 * place when both managers have the type, removes old when only old has it, and appends new
	 * when only new has it. Returns false and changes nothing when oldManager is absent. Neither
	 * manager is started or stopped here.
	 */
	public boolean replaceManager(Manager oldManager, Manager newManager)
	{
		Log.w(TAG, "replaceManager()");
		
		boolean success = false;
		// replace in managers list
		int index = managers.indexOf(oldManager);
		if (index != -1)
		{
			Log.w(TAG, "\t Got it, replacing with newManager @index " + index );
			managers.set(index, newManager);
			success = true;
			
			//
			// replace in respective list
			//
			
			// clocked manager
			if (clockedManagers.contains(oldManager))
			{
				// oldManager can only be in this list if it is a ClockedManager, so this test
				// turns on newManager's type.
				if (oldManager instanceof ClockedManager && newManager instanceof ClockedManager)
				{
					int indexInClockedManager = clockedManagers.indexOf(oldManager);
					clockedManagers.set(indexInClockedManager, (ClockedManager)newManager);
					Log.w(TAG, "\t\t Also replacing in clockedManager list @index " + indexInClockedManager);
				}
				else
				{
					clockedManagers.remove(oldManager);
				}
			}
			else if (newManager instanceof ClockedManager)
			{
				// Appended at the end, so it ticks after the managers already listed.
				clockedManagers.add((ClockedManager)newManager);
			}

			// independant clocked manager
			if (independantClockedManagers.contains(oldManager))
			{
				if (oldManager instanceof IndependantClockedManager && newManager instanceof IndependantClockedManager)
				{
					int indexInIndependantClockedManager = independantClockedManagers.indexOf(oldManager);
					independantClockedManagers.set(indexInIndependantClockedManager, (IndependantClockedManager)newManager);
					Log.w(TAG, "\t\t Also replacing in independantClockedManagers list @index " + indexInIndependantClockedManager);
				}
				else
				{
					independantClockedManagers.remove(oldManager);
				}
			}
			else if (newManager instanceof IndependantClockedManager)
			{
				independantClockedManagers.add((IndependantClockedManager)newManager);
			}
		}
		else
		{
			Log.e(TAG, "\t oldManager not present in managers list. Damn son, no replacement today...");
		}
		
		if (success)
		{
			// flag the new manager as registered and the old one as no longer registered
			Log.d(TAG, "\t newManager successfully replaced oldManager, we set it's engine to flag it's registered.");

			newManager.setEngine(this);
			// Only the flag is cleared and oldManager keeps its engine reference, but its
			// dispatchNotice and task starting both check this flag and now do nothing.
			oldManager.setRegisteredWithEngine(false);
		}
		
		return success;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public boolean isRunning()
	{
		return running;
	}

	public long getWallClock()
	{
		return wallClock;
	}

	public void start()
	{
		if( debugLog ) Log.i(TAG, "start()");

		// Repeated start calls are ignored; managers are started only on the transition to
		// running.
		if (!running)
		{
			running = true;

			for (Manager m : managers)
			{
				m.start();
			}
		}
	}

	public void stop()
	{
		if( debugLog ) Log.i(TAG, "stop()");

		// paused is left as it is, so after a stop made while paused, a later start runs with the
		// clock still frozen.
		if (running)
		{
			if( debugLog ) Log.i(TAG, "stop successful");

			for (Manager manager : managers)
			{
				manager.stop();
			}

			running = false;
		}
	}

	public void pause()
	{
		if( debugLog ) Log.i(TAG, "pause()");

		// Pausing is tracked apart from running, so pausing a stopped engine still pauses every
		// manager.
		if (!isPaused())
		{
			paused = true;

			for (Manager m : managers)
			{
				m.pause();
			}
		}
	}

	public void resume()
	{
		if( debugLog ) Log.i(TAG, "resume()");

		if (isPaused())
		{
			paused = false;

			for (Manager m : managers)
			{
				m.resume();
			}
		}
	}

	/**
	 * Nothing happens while not running, and while paused only the independent managers tick.
	 * Example: wallClock 10 and deltaSecs 2 give 12, which is passed as a double to each
	 * ClockedManager.
	 */
	public void onTick( long deltaSecs )
	{
		if( running )
		{
			// independantClockedManagers tick regardless of paused state
			for (IndependantClockedManager indieClockedManager : independantClockedManagers)
			{
				indieClockedManager.tick();
			}

			// clockedManagers tick providing engine not paused...
			if( !paused )
			{
				// Advanced before the loop so every ClockedManager in this pass sees the same
				// updated time.
				wallClock += deltaSecs;

				for (ClockedManager clockedManager : clockedManagers)
				{
					clockedManager.tick( wallClock );
				}
			}
		}
	}

	//==========================================================================================
	// Notice send
	//==========================================================================================

	public void broadcastNotice(Notice notice)
	{
		if( debugLog ) Log.i(TAG, "broadcastNotice()");

		// Delivered synchronously in registration order; a handler that dispatches a new notice
		// has it delivered to everyone before this loop continues.
		for (Manager manager : managers)
		{
			// Compared by reference, so only the exact source instance is skipped; a null source
			// means every manager receives it.
			if (notice.getSourceManager() != manager)
			{
				manager.handleNotice( notice );
			}
			else
			{
				if( debugLog ) Log.i( TAG, "\t Skip this manager " + manager.getClass().getSimpleName() );
			}
		}
	}	
}
