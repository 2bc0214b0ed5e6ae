/*
 * A named boolean flag that Manager polls through the Inhibitor interface; while true, it blocks
 * task starts.
 */
package com.dalralix.zombiesrun2.engine.base;

public class SimpleInhibitor implements Inhibitor
{
    private String mName;
    protected boolean mIsInhibiting;

    public static SimpleInhibitor inhibitorWithName(String name)
    {
        return new SimpleInhibitor(name);
    }

    public SimpleInhibitor(String name)
    {
        this.mName = name;
        // Calls the overridable setInhibiting, so a subclass's version runs before the subclass
        // constructor body.
        setInhibiting(false);
    }

    public void setInhibiting(boolean newInhibitingState)
    {
    	if( newInhibitingState != mIsInhibiting)
    		mIsInhibiting = newInhibitingState;
    }

    @Override
    public boolean isInhibiting()
    {
        return mIsInhibiting;
    }

    @Override
    public String getName()
    {
        return mName;
    }
}
