/*
 * Defines the mission event for collected items, storing the item code in string1 and the quantity
 * in int1, and prints both slots for debugging through toString.
 */
package com.dalralix.zombiesrun.orm.models.events;

import com.dalralix.zombiesrun.orm.models.MissionEvent;
import com.dalralix.zombiesrun.orm.models.base.Event;

public class ItemsCollectedEvent extends MissionEvent {

    private static final Event.EventType EVENT_TYPE = Event.EventType.ITEMSCOLLECTED;

    public ItemsCollectedEvent() {
        super(EVENT_TYPE);
    }

    public ItemsCollectedEvent(MissionEvent missionEvent) {
        super(missionEvent, EVENT_TYPE);
    }

    public String getItemCode() {
        return string1;
    }

    public void setItemCode(final String itemCode) {
        string1 = itemCode;
    }

    public int getQuantity() {
        return int1;
    }

    public void setQuantity(final int quantity) {
        int1 = quantity;
    }

    @Override
    public String toString() {
        // The label is the fixed text "MissionEvent", not the class name. With quantity 3 and item
        // code "x" the result is MissionEvent,[quantity] int1=3,[itemcode] string1=x, and a null
        // code prints as "null".
        final StringBuilder sb = new StringBuilder("MissionEvent");

         sb.append(",").append("[quantity] int1").append("=").append(int1);
        sb.append(",").append("[itemcode] string1").append("=").append(string1);

        return sb.toString();
    }
}
