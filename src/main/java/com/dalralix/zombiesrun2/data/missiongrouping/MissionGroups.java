/*
 * Parses the mission grouping JSON into categories, multipasses and a keyed table of mission
 * lists, then links each category to its lists. It also collects the pass codes that matter to
 * those lists and multipasses.
 */
package com.dalralix.zombiesrun2.data.missiongrouping;

import com.google.gson.Gson;
import com.dalralix.zombiesrun2.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MissionGroups {

    private static final String TAG = "MissionGroups";
    private static final boolean DLOG = false;
    private static final boolean DLOG_MULTIPASS = false;

    private MissionCategoryItem[] categories;
    private MultipassItem[] multipasses;
    private HashMap<String, MissionListItem> lists;

    public static MissionGroups createFromJsonString(String jsonString) {

        Gson gson = new Gson();
        // The JSON must contain categories, or the linking loop below throws.
        MissionGroups me = gson.fromJson(jsonString, MissionGroups.class);

        // Load lists into categories
        for (MissionCategoryItem item : me.categories) {
            item.loadMissionListItems(me.lists);
        }

        return me;
    }

    public MissionCategoryItem[] getCategories() {
        return categories;
    }

    public MultipassItem[] getMultipassItems() {
        return multipasses;
    }

    /**
     * Keeps each pass once, in first-seen order, and skips those in the ignore list. Example: one
     * list has primary "a" and other pass "b", another has primary "a", a multipass has code "c",
     * and "b" is ignored; the result is "a", "c". Map iteration decides the order among lists.
     */
    public ArrayList<String> getPassesOfInterest() {

        ArrayList<String> passesOfInterest = new ArrayList<>();
        
        //collect accepted passes from missions lists.
        for(Map.Entry<String,MissionListItem> entry : lists.entrySet()){
            MissionListItem item = entry.getValue();
            ArrayList<String> acceptablePasses = item.getAcceptedPasses();
            for(String pass : acceptablePasses){
                if(!Constants.PASS_IGNORE_LIST.contains(pass) && !passesOfInterest.contains(pass)) {
                    passesOfInterest.add(pass);
                }
            }
        }
        
        //collect the multipass codes.
        for(MultipassItem mpItem : multipasses){
            String pass = mpItem.getCode();
            if(!Constants.PASS_IGNORE_LIST.contains(pass) && !passesOfInterest.contains(pass)) {
                passesOfInterest.add(pass);
            }
        }

        return passesOfInterest;
    }
}
