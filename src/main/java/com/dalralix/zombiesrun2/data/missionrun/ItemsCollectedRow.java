/*
 * Builds the event-log row for collected supplies, with a title made of an optional quantity
 * prefix and the item's name.
 */
package com.dalralix.zombiesrun2.data.missionrun;

import android.app.Activity;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun2.data.models.serialised.Item;
import com.dalralix.zombiesrun2.data.providers.ItemProvider;

public class ItemsCollectedRow extends LogRow
{

	public ItemsCollectedRow(Activity activity, ItemsCollectedEvent aEvent)
	{
		super(activity, aEvent);
		
		Item supplyModel = ItemProvider.INSTANCE.findItem(aEvent.getItemCode());
		
		String titleText = "";
		// The prefix appears only when more than one was collected: a quantity of 3 gives "3 × "
		// before the name, while a quantity of 1 gives no prefix.
		if( aEvent.getQuantity() > 1 ) {
			titleText += Integer.toString(aEvent.getQuantity());
			titleText += " " + multiplyChar + " ";
		}
		
		// If no item matches the code, the title is only the prefix, or empty for a single item.
		if( supplyModel != null ) {
			titleText += supplyModel.getName();
		}
		getTitleView().setText(titleText);
				
		getDetailView().setText(R.string.item_collected_label);
		

		assignSuppliesIcon(activity, aEvent.getItemCode());
	}

	
	
}
