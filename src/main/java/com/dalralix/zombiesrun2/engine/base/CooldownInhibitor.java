/*
 * Implements an inhibitor that turns on at once but turns off only after a delay.
 * setInhibiting(true) inhibits immediately and aborts any running cooldown. setInhibiting(false)
 * while inhibiting starts a CooldownTimer, an Android Handler that after the cooldown time runs
 * clearInhibiting, which drops the flag and notifies the listener. A non-null timer marks the
 * cooldown phase, during which isInhibiting still reports true. The timer's callback runs on the
 * Looper of the thread that called setInhibiting(false).
 */
package com.dalralix.zombiesrun2.engine.base;

import android.os.Handler;

public class CooldownInhibitor extends SimpleInhibitor
{
    private static final String TAG = "CooldownInhibitor";
    private static final boolean debugLog = false;

    private CooldownTimer mCooldownTimer;    // non-null when timer is set
    private long mCooldownTime;  // time in milliseconds
    
    /**
     * Optional; told when a cooldown starts and when inhibition finally clears.
     */
    private CooldownInhibitorListener listener;

    public CooldownInhibitor(String name, long cooldownTimeInMillis)
    {
        super(name);
        setCooldownTime(cooldownTimeInMillis);
        // Runs before any listener can be set, so no callback fires from here.
        clearInhibiting();  // ensure defaults
    }
    
    public void setCooldownListener(CooldownInhibitorListener listener)
    {
    	this.listener = listener;
    }

    @Override
    public void setInhibiting(boolean newInhibitingState)
    {
        // not in a timer yet
        if (!newInhibitingState && mIsInhibiting && mCooldownTimer == null) // clearing inhibition, start timer
        {
            // Reached only on the first clear request while inhibiting; later false calls during
            // the cooldown leave the running timer and its delay untouched.
            mCooldownTimer = new CooldownTimer();
            mCooldownTimer.start(this);
            
            if (listener != null) 
            {
            	listener.cooldownDidStart(this);
            }
        }

        // now handle the abort condition - so user can switch inhibition = true to kill currently running timer
        // and force inhibition = true
        if (newInhibitingState) // setting new inhibit - abort previous timer
        {
            // During a cooldown the flag is already true, so only the timer is killed, and
            // cooldownDidFinish is not called.
            if (!mIsInhibiting)
                mIsInhibiting = true;

            // abort any waiting timer
            if (mCooldownTimer != null)
            {
                mCooldownTimer.end();
                mCooldownTimer = null;
            }
        }
    }

    /**
     * Final step of a cooldown, run by the timer's Runnable: it drops any queued callbacks, clears
     * the timer and the flag, then notifies the listener.
     */
    private void clearInhibiting()
    { 
        if( mCooldownTimer != null ) mCooldownTimer.removeCallbacksAndMessages( null );

        mCooldownTimer = null;
        mIsInhibiting = false;
        
        if (listener != null) 
        {
        	listener.cooldownDidFinish(this);
        }
    }

    /**
     * Returned as a double although it is stored as a long in milliseconds; CooldownTimer casts it
     * back for postDelayed.
     */
    public double getCoolDownTime() 
    {
    	return mCooldownTime;
    }
    
    /**
     * Affects only cooldowns started after the call; a pending timer keeps its delay.
     */
    public void setCooldownTime(long cooldownTime) 
    {
    	this.mCooldownTime = cooldownTime;  
    }

    @Override
    public String toString()
    {
    	String debugString;

        if (mCooldownTimer != null) // in timer state
        {
            // Example: a cooldown started 4500 ms ago with 10000 ms set reads "name >> Cooldown
            // time 4 secs of 10.0 secs", since integer division drops the fraction.
            long timeSinceCooldownStartMS = System.currentTimeMillis() - mCooldownTimer.getStartTime();

            debugString = getName() + " >> Cooldown time " + (timeSinceCooldownStartMS / 1000) + " secs of " + ((getCoolDownTime()) / 1000.0) + " secs";
        }
        else
        {
            if (mIsInhibiting == true)
            	debugString = "inhibiting";
            else
            	debugString =  "clear";
        }

        return debugString;
    }
    
    //=============================================================================
    // Cooldown inhibitor implements a runnable timer
    //=============================================================================

    static class CooldownTimer extends Handler
    {
        private static final String TAG = "CooldownTimer";
        private static final boolean debugLog = false;
        
        private Runnable runnable;
        private long startTime;

        public CooldownTimer()
        {
            super();
        }

        /**
         * Posts one Runnable after the cooldown time and records when it was posted, which
         * toString reads back.
         */
        public void start(final CooldownInhibitor cooldownInhibitor)
        {
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    cooldownInhibitor.clearInhibiting();
                }
            };

            this.postDelayed( runnable, (long)cooldownInhibitor.getCoolDownTime() );
            startTime = System.currentTimeMillis();
        }

        public void end() // kill currently waiting timer
        {
            // Removes every pending callback on this Handler, so the queued clearInhibiting never
            // runs.
            removeCallbacksAndMessages( null );
            runnable = null;
        }

        public long getStartTime()
        {
            return startTime;
        }
    }

}
