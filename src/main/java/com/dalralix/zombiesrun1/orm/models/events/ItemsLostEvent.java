/*
 * Run event of type ITEMSLOST that records a lost item's code in string1 and its quantity in int1.
 * These are the same slots ItemsCollectedEvent uses.
 */
package com.dalralix.zombiesrun1.orm.models.events;

import com.dalralix.zombiesrun1.orm.models.RunEvent;

public class ItemsLostEvent extends RunEvent {
	private final static EventType EVENT_TYPE = EventType.ITEMSLOST;
	
	public ItemsLostEvent() {
		super(EVENT_TYPE);
		
	}
	public ItemsLostEvent(RunEvent t) {
		super(t, EVENT_TYPE);	
	}
	
	public String getItemCode() {
		return string1;
	}

	public void setItemCode(String itemCode) {
		this.string1 = itemCode;
	}

	public int getQuantity() {
		return this.int1;
	}

	public void setQuantity(int quantity) {
		this.int1 = quantity;
	}
}
