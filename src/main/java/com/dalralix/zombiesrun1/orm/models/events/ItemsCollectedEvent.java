/*
 * Mission event of type ITEMSCOLLECTED holding an item code in string1 and a quantity in int1. A
 * second constructor builds it from a generic MissionEvent.
 */
package com.dalralix.zombiesrun1.orm.models.events;

import com.dalralix.zombiesrun1.orm.models.MissionEvent;

public class ItemsCollectedEvent extends MissionEvent {
	private final static EventType EVENT_TYPE = EventType.ITEMSCOLLECTED;
	
	public ItemsCollectedEvent() {
		super(EVENT_TYPE);
		
	}
	public ItemsCollectedEvent(MissionEvent t) {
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
	
	/**
	 * Prints only the two slots this type uses, for example MissionEvent,[quantity]
	 * int1=3,[itemcode] string1=<code>. The id, time and type are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("MissionEvent");
		sb.append(",");
		sb.append("[quantity] int1=").append(int1);
		sb.append(",");
		sb.append("[itemcode] string1=").append(string1);
		
		
		return sb.toString();
	}
}
