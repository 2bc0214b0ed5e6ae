/*
 * Gathers codex entry descriptors from the statistics totals of one category. Every key of the
 * aggregated map must be a CodexEntryDescriptor, and the counts are ignored.
 */
package com.dalralix.zombiesrun2.data.codex;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.data.statistics.CodexEntryDescriptor;
import com.dalralix.zombiesrun2.data.statistics.Statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CodexEntryCollection {

    private static final String TAG = "CodexEntryCollection";
    private static final boolean DLOG = false;

    /**
     * The order follows the hash map's key iteration, so it is not stable; a null data source
     * leaves the list empty.
     */
    ArrayList<CodexEntryDescriptor> mEntries;

    public CodexEntryCollection(String category, Statistics statistics) {
        mEntries = new ArrayList<CodexEntryDescriptor>();

        HashMap<Object, Integer> dataSource = statistics.getAggregatedData(category);

        if (dataSource != null) {
            Set<Object> keys = dataSource.keySet();

            for (Object key : keys) {
                // Collected items are kept as they are. Any other category keeps a descriptor only
                // if its mission code resolves to a mission that belongs to a mission list, which
                // drops entries from unknown or unlisted missions.
                if ("StatisticsEventTypeCollectedItem".equals(category)) {
                    mEntries.add((CodexEntryDescriptor) key);
                } else {
                    Mission mission = MissionProvider.INSTANCE.findMission(((CodexEntryDescriptor) key).getMissionCode());
                    if (mission != null) {
                        if (MissionProvider.INSTANCE.getMissionListFromMission(mission) != null)
                            mEntries.add((CodexEntryDescriptor) key);
                    }
                }

            }
        }
    }

    public ArrayList<CodexEntryDescriptor> getEntries(){
        return mEntries;
    }

}
