/*
 * Pairs one collectable with a count for use during a mission; both are set at construction and
 * there are no setters. The typed accessors let callers test for and narrow the collectable to an
 * item or an artefact. The name accessor covers the case where no collectable was given.
 */
package com.dalralix.zombiesrun2.data.models.pickups;

import android.util.Log;

import com.dalralix.zombiesrun2.data.models.serialised.Artefact;
import com.dalralix.zombiesrun2.data.models.serialised.Collectable;
import com.dalralix.zombiesrun2.data.models.serialised.Item;

/*************************************************************************/
//
// CLASS Pickup
//
// A pickup is a Collectable and a count.
//
public class Pickup {

	private static final String TAG = "Pickup";

	//all attributes remain constant through mission, do not dirty or modify

	//variables
	private int mQuantity;

	//references fixed
	private Collectable mCollectable;

	public Pickup( Collectable collectable, int quantity )
	{
		mCollectable = collectable;
		mQuantity = quantity;
	}

	public int getQuantity(){ return mQuantity; }
	public Collectable getCollectable(){ return mCollectable; }

	/**
	 * Falls back to an empty string, with an error logged, when no collectable was given.
	 */
	public String getSayNameSingular()
	{
		String sayName = "";
		if ( mCollectable != null )
		{
			sayName = mCollectable.getSayNameSingular();
		}
		else
		{
			Log.e(TAG, "No singular name for Collectable" );
		}
		return sayName;
	}

	public boolean isCollectableItem()
	{
		return mCollectable instanceof Item;
	}

	/**
	 * Yields null both when the collectable is some other type and when it is null, since
	 * instanceof is false for null.
	 */
	public Item getCollectableAsItem()
	{
		Item asItem = null;
		if ( isCollectableItem() )
		{
			asItem = (Item)mCollectable;
		}
		return asItem;
	}

	public boolean isCollectableArtefact()
	{
		return mCollectable instanceof Artefact;
	}

	public Artefact getCollectableAsArtefact()
	{
		Artefact asArtefact = null;
		if ( isCollectableArtefact() )
		{
			asArtefact = (Artefact)mCollectable;
		}
		return asArtefact;
	}

	public String toString()
	{
		return mCollectable.toString() + ",\n\t Quantity: " + mQuantity + "\n)";
	}
}
