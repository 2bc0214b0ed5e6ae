/*
 * Represents one mission category read from JSON by Gson; its lists field holds keys into the
 * shared table of mission lists. After loadMissionListItems resolves those keys, the category
 * keeps every resolved list and the subset whose mission type passes the device check. It can also
 * flatten the visible lists into a single list of missions.
 */
package com.dalralix.zombiesrun2.data.missiongrouping;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;

import java.util.ArrayList;
import java.util.HashMap;

public class MissionCategoryItem {

    public static final String TAG = "MissionCategoryItem";

    private String identifier;
    private String title;
    private String caption;
    private String[] lists;
    private String iconPreferredTintColor;

    private ArrayList<MissionListItem> mAllListItems;
    private ArrayList<MissionListItem> mVisibleListItems;

    /**
     * Gson fills the fields, so this constructor leaves them null.
     */
    public MissionCategoryItem() {

    }

    public String getIconPreferredTintColor() {
        return iconPreferredTintColor;
    }

    /**
     * Must run before the list getters or toString, which otherwise see null lists; calling it
     * again rebuilds both lists.
     */
    public void loadMissionListItems(HashMap<String, MissionListItem> allMissionLists) {

        mAllListItems = new ArrayList<>();
        mVisibleListItems = new ArrayList<>();

        for (String key : lists) {
            // Keys missing from the table are skipped without notice. Found items are shared
            // objects, so setting the identifier also changes them for any other category that
            // names the same key.
            MissionListItem item = allMissionLists.get(key);
            if(item!=null) {
                item.setIdentifier(key);
                mAllListItems.add(item);

                if(item.satisfiesDeviceRequirements()){
                    mVisibleListItems.add(item);
                }
            }
        }

    }

    public ArrayList<MissionListItem> getVisibleMissionListItems() {
        return mVisibleListItems;
    }

    /**
     * Needs loadMissions to have run on each visible list, since a list's missions are null before
     * that.
     */
    public ArrayList<Mission> getAllVisibleMissions() {

        ArrayList<Mission> list = new ArrayList<>();
        for (MissionListItem listItem : mVisibleListItems) {
            for (Mission m : listItem.getMissions()) {
                list.add(m);
            }
        }

        return list;
    }

    public ArrayList<MissionListItem> getAllMissionListItems() {

        return mAllListItems;
    }

    public String getTitle() {
        return title;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(TAG);

        b.append("\n\t identifier: " + identifier);
        b.append("\n\t title: " + title);
        b.append("\n\t caption: " + caption);
        b.append("\n\t lists: {");

        for (String s : lists) {
            b.append("\n\t\t " + s);
        }

        b.append("\n\t }");

        b.append("\n\t mAllListItems: {");
        for (MissionListItem i : mAllListItems) {
            b.append("\n\t\t " + i.toString());
        }

        b.append("\n\t }");

        b.append("\n\t mVisibleListItems: {");
        for (MissionListItem i : mVisibleListItems) {
            b.append("\n\t\t " + i.toString());
        }
        b.append("\n\t }");

        return b.toString();

    }

}
