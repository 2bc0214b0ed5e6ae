package com.dalralix.zombiesrun2.engine.base;

// extends Manager with tick capabilities
// clocked manager ticks as often as possible
public abstract class ClockedManager extends Manager 
{	
	/**
	 * One memo per manager, shared by every timeHasPassed call on it regardless of interval.
	 */
	private double timeHasPassedMemo = 0f;
	
	public boolean timeHasPassed(double timeInSecsInterval, double timeNow )
	{			
		boolean result = false;
		
		// Strictly greater. With interval 5 and memo 0: timeNow 5 gives false, 6 gives true and
		// moves the memo to 6, so the next true is after 11.
		if( (timeNow - timeHasPassedMemo) > timeInSecsInterval )
		{
			timeHasPassedMemo = timeNow;			
			result = true;
		}		
		return result;		
	}
	
	public abstract void tick(double wallClock);
}
