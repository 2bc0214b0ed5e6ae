/*
 * Describes one mission list read from JSON: a mission type name, the passes that unlock it and
 * placeholder text for an empty list. loadMissions picks the missions of that type from the full
 * mission table and tags each with the list's passes. The category then reads them back through
 * getMissions.
 */
package com.dalralix.zombiesrun2.data.missiongrouping;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class MissionListItem {
    private static final String TAG = "MissionListItem";
    private static final boolean DLOG = false;

    /**
     * Mission types named here, compared ignoring case, make a list fail the device check, so it
     * stays hidden.
     */
    private static final String[] LISTS_TO_EXCLUDE = {
            "INTERVAL"
    };

    private String identifier;
    private String title;
    private String missionType;
    private String primaryPass;
    private String[] otherPasses;
    private String emptyListPlaceholder;

    /**
     * Stays null until loadMissions runs, and getMissions returns it as it is.
     */
    private Object mMissions;

    public MissionListItem() {

    }

    public void loadMissions(LinkedHashMap<String, Mission> allMissions) {

        int missionType = Mission.getTypeFromString(this.missionType);

        ArrayList<Mission> acceptedMissions = new ArrayList<>();

        // Matched missions are changed in place and gain this list's passes.
        for (String missionKey : allMissions.keySet()) {
            Mission m = allMissions.get(missionKey);
            if (m.getMissionType() == missionType) {
                m.addAcceptablePasses(getAcceptedPasses());
                acceptedMissions.add(m);
            }
        }

        mMissions = acceptedMissions;
    }

    public String getTitle() {
        return title;
    }

    public String getPrimaryPass() {
        return primaryPass;
    }

    public String[] getOtherPasses() {
        return otherPasses;
    }

    public String getEmptyListPlaceholder() {
        return emptyListPlaceholder;
    }

    /**
     * Builds a new list on each call, with the primary pass first and then the other passes in
     * order, keeping duplicates: primary "a" with others "b", "a" gives "a", "b", "a".
     */
    public ArrayList<String> getAcceptedPasses() {
        ArrayList<String> passes = new ArrayList<>();

        if (primaryPass != null) {
            passes.add(primaryPass);
        }

        if (otherPasses != null) {
            passes.addAll(Arrays.asList(otherPasses));
        }
        return passes;
    }

    public ArrayList<Mission> getMissions() {
        return (ArrayList<Mission>) mMissions;
    }

    /**
     * Returns false only when the mission type matches an excluded name; missionType must be
     * non-null.
     */
    public boolean satisfiesDeviceRequirements() {

        boolean result = true;

        for(String s : LISTS_TO_EXCLUDE){
            if(missionType.equalsIgnoreCase(s)){
                return false;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(" ** " + TAG + " ** ");
        b.append("\n\t\t title: " + title);
        b.append("\n\t\t missionType: " + missionType);

        b.append("\n\t\t otherPasses: { ");
        if (otherPasses != null) {
            for (String s : otherPasses) {
                b.append("\n\t\t\t " + s);
            }
        }

        b.append("\n\t\t }, ");

        return b.toString();

    }

    public String getIdentifier(){
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
