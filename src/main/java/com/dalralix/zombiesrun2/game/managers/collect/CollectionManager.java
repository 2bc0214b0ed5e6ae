/*
 * Handles COLLECT notices by optionally announcing what was picked up and then reporting each
 * pickup to the mission run service. Items are reported with their code and quantity, artefacts
 * with their code only, and any other kind of pickup is announced but not reported. The
 * announcement is built into one sentence and sent as an AnnounceNotice, which happens only when
 * item announcements were enabled at construction.
 */
package com.dalralix.zombiesrun2.game.managers.collect;

import com.dalralix.zombiesrun2.data.models.pickups.Pickup;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.engine.base.Notice.NoticeType;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.announcement.AnnounceNotice;

import java.util.ArrayList;

public class CollectionManager extends Manager {
	private static final String TAG = "CollectionManager";
    private static final boolean debugLog = false;
    private static final boolean debugLogPickupCollectedList = false;

    private boolean mItemAnnnouncementsEnabled;
	private MissionRunService mMissionRunService;
	
	public CollectionManager(MissionRunService missionRunService, boolean itemAnnouncementsEnabled) {
		mMissionRunService = missionRunService;
        mItemAnnnouncementsEnabled = itemAnnouncementsEnabled;
	}
	
	private void sendAnnounceNotice(ArrayList<Pickup> pickupsForCollection) {
    	String announcement;
    	StringBuilder announcementBuilder = new StringBuilder();

    	// An empty list sends no announcement at all.
    	if (pickupsForCollection.size() > 0) {
        	announcementBuilder.append("Collected ");

            int remainingPickups = pickupsForCollection.size();
        	for (Pickup pickup : pickupsForCollection) {
                String itemName;

                if (pickup.isCollectableItem()) {
                    int quantity = pickup.getQuantity();
                    // A quantity above one puts the number before the item's plural say-name, so a
                    // quantity of 3 gives "3 " followed by the plural; a quantity of one or less
                    // uses the singular name.
                    if (quantity > 1) {
                        itemName = quantity + " " + pickup.getCollectableAsItem().getSayNamePlural();
                    } else {
                        itemName = pickup.getSayNameSingular();
                    }
                    announcementBuilder.append(itemName);
                } else {
                    itemName = pickup.getSayNameSingular();
                    announcementBuilder.append(itemName);
                }

                // format punctuation
                if (pickupsForCollection.size() > 1) {
                    if (remainingPickups > 2) {
                        announcementBuilder.append(", ");
                    } else if (remainingPickups == 2) {
                        announcementBuilder.append(" and ");
                    }
                }
                if (remainingPickups == 1) {
                    announcementBuilder.append(".");
                }
        	
                remainingPickups--;
        	}

            announcement = announcementBuilder.toString();
            AnnounceNotice announceNotice = new AnnounceNotice(NoticeType.ANNOUNCE, this, announcement);
            super.dispatchNotice(announceNotice);
        }
    }
    
    private void collectPickups(ArrayList<Pickup> pickupsForCollection) {
        for (Pickup pickup : pickupsForCollection) {
            if (pickup.isCollectableItem()) {
                mMissionRunService.sendItemsCollectedEvent(pickup.getCollectable().getCode(), pickup.getQuantity());
            } else if (pickup.isCollectableArtefact()) {
                mMissionRunService.sendArtefactCollectedEvent(pickup.getCollectable().getCode());
            }
        }
    }
    
    @Override
	public void handleNotice(Notice notice) {
        NoticeType noticeType = notice.getType();
    	
        switch (noticeType) {
            case COLLECT:
            	CollectNotice collectNotice = (CollectNotice) notice;
            	ArrayList<Pickup> pickupsForCollection = collectNotice.getPickupsForCollection();

        		// Collection events are sent whether or not announcements are enabled.
        		if (mItemAnnnouncementsEnabled) {
                    sendAnnounceNotice(pickupsForCollection);
        		}

                collectPickups(pickupsForCollection);
                break;

            default:
                break;
        }
    }
}
