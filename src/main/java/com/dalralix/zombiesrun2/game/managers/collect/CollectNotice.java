/*
 * Notice asking the collection manager to collect a list of pickups, with a flag marking scripted
 * collection. The list is stored as passed, not copied, so later changes to it are seen by whoever
 * handles the notice.
 */
package com.dalralix.zombiesrun2.game.managers.collect;

import com.dalralix.zombiesrun2.data.models.pickups.Pickup;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;

import java.util.ArrayList;

public class CollectNotice extends Notice {
    private ArrayList<Pickup> pickupsForCollection;
    private boolean isScripted;

	public CollectNotice(Manager sourceManager, ArrayList<Pickup> pickupsForCollection, boolean isScripted) {
		super(NoticeType.COLLECT, sourceManager);

        this.pickupsForCollection = pickupsForCollection;
        this.isScripted = isScripted;
	}

    public ArrayList<Pickup> getPickupsForCollection() {
        return pickupsForCollection;
    }

    public boolean isScripted() {
        return isScripted;
    }
}
