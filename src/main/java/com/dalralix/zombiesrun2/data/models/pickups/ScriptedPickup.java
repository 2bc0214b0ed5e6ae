/*
 * Adds a fixed integer time to a pickup; quantity and collectable stay private to the base class,
 * so this class reaches them only through its getters.
 */
package com.dalralix.zombiesrun2.data.models.pickups;

import com.dalralix.zombiesrun2.data.models.serialised.Collectable;

/*************************************************************************/
//
// CLASS ScriptedPickup
//
// Specialised Pickup for scripting purposes, with the time it is given
//
public class ScriptedPickup extends Pickup {

	public final static String TAG = "ScriptedPickup";
	
	public final static boolean debugLog = false;

	private int mTime;

	public ScriptedPickup( Collectable collectable, int quantity, int time )
	{
		super( collectable, quantity );
		mTime = time;
	}

	public int getTime(){ return mTime; }

	/**
	 * Tag and collectable text are joined with no separator, then quantity and time are appended
	 * on the last line.
	 */
	public String toString()
	{
		String result = TAG;
		result += super.getCollectable().toString();
		result += ", Quantity: " + super.getQuantity();
		result += ", Time: " + mTime;
		return result;
	}
}
