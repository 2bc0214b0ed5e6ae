/*
 * Defines the run event for lost items, with the item code in the inherited string1 slot and the
 * quantity in int1. Its constructors pass this fixed event type up to RunEvent.
 */
package com.dalralix.zombiesrun.orm.models.events;

import com.dalralix.zombiesrun.orm.models.RunEvent;
import com.dalralix.zombiesrun.orm.models.base.Event;

public class ItemsLostEvent extends RunEvent {

    private static final Event.EventType EVENT_TYPE = Event.EventType.ITEMSLOST;

    public ItemsLostEvent() {
        super(EVENT_TYPE);
    }

    public ItemsLostEvent(RunEvent runEvent) {
        super(runEvent, EVENT_TYPE);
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
}
