/*
 * Builds MissionGroups from an inline JSON text with two categories, three list definitions and
 * two multipasses. It checks that a category keeps only the list names the lists map defines, that
 * interval lists are hidden from the visible ones, and that loadMissions gives each mission of a
 * list's type that list's primary and other passes. It also checks that getPassesOfInterest lists
 * each pass code once, with the multipass codes last.
 */
package com.dalralix.zombiesrun2.data.missiongrouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.utils.system.StorageManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/** Categories name lists, lists take the missions of their type and hand them their passes. */
@RunWith(RobolectricTestRunner.class)
public class MissionGroupsTest {

    /**
     * The story category names 'gone', which has no entry under 'lists', and 'iv', which is an
     * interval list; ALL is both another pass of s1 and a multipass.
     */
    private static final String GROUPS = ("{'categories': ["
            + "{'identifier': 'story', 'lists': ['s1', 'gone', 'iv']},"
            + "{'identifier': 'gifts', 'lists': ['gift']}],"
            + "'lists': {"
            + "'s1': {'missionType': 'story', 'primaryPass': 'Z1PASS', 'otherPasses': ['ALL']},"
            + "'gift': {'missionType': 'story', 'primaryPass': 'GIFT'},"
            + "'iv': {'missionType': 'interval'}},"
            + "'multipasses': [{'pass': 'ALL', 'prerequisites': {}}, {'pass': 'Z3PLUS', 'prerequisites': {}}]}")
            .replace('\'', '"');

    private MissionGroups groups;

    @Before
    public void load() {
        StorageManager.INSTANCE.setApplication(RuntimeEnvironment.getApplication());
        groups = MissionGroups.createFromJsonString(GROUPS);
    }

    private static Mission mission(String code, String type) throws Exception {
        // Only code and missiontype vary between the test missions, and every other field gets a
        // fixed value.
        return new Mission(new JSONObject("{'code': '" + code + "', 'missiontype': '" + type
                + "', 'name': 'n', 'playercode': 'p', 'seq': 1, 'shortcode': 's', 'summary': 's'}"));
    }

    private static List<String> ids(List<MissionListItem> items) {
        List<String> ids = new ArrayList<>();
        for (MissionListItem item : items) {
            ids.add(item.getIdentifier());
        }
        return ids;
    }

    @Test
    public void categoryKeepsKnownListsAndHidesIntervalOnes() {
        MissionCategoryItem story = groups.getCategories()[0];
        // 'gone' is dropped because no list defines it, while the order of the remaining names
        // follows the category.
        assertEquals(Arrays.asList("s1", "iv"), ids(story.getAllMissionListItems()));
        // 'iv' has missionType interval, so it stays in the full list but not in the visible one.
        assertEquals(Arrays.asList("s1"), ids(story.getVisibleMissionListItems()));
    }

    @Test
    public void listTakesMissionsOfItsTypeAndGivesThemItsPasses() throws Exception {
        Mission first = mission("M1", "story"), other = mission("M2", "z2"), second = mission("M3", "story");
        LinkedHashMap<String, Mission> missions = new LinkedHashMap<>();
        missions.put("M1", first);
        missions.put("M2", other);
        missions.put("M3", second);
        // Every list of every category loads from the same map, so 'gift' in the second category
        // also tags the story missions.
        for (MissionCategoryItem category : groups.getCategories()) {
            for (MissionListItem list : category.getAllMissionListItems()) {
                list.loadMissions(missions);
            }
        }
        MissionCategoryItem story = groups.getCategories()[0];
        // Only the story-type missions M1 and M3 are taken, in the map's insertion order, which
        // the LinkedHashMap keeps.
        assertEquals(Arrays.asList(first, second), story.getAllVisibleMissions());
        // Worked through, M1 gets Z1PASS and ALL from s1 and GIFT from gift, while M2, of type z2,
        // matches no list and gets no passes.
        assertEquals(new HashSet<>(Arrays.asList("Z1PASS", "ALL", "GIFT")), first.getAcceptablePasses());
        assertTrue(other.getAcceptablePasses().isEmpty());
    }

    @Test
    public void passesOfInterestAreEachListedOnceWithMultipassCodesLast() {
        ArrayList<String> passes = groups.getPassesOfInterest();
        assertEquals(4, passes.size());
        // The three list passes come first in any order, and ALL is counted once although it is
        // also a multipass, which gives 3 + 1 = 4 entries.
        assertEquals(new HashSet<>(Arrays.asList("Z1PASS", "ALL", "GIFT")), new HashSet<>(passes.subList(0, 3)));
        // Z3PLUS appears only as a multipass, so it comes last.
        assertEquals("Z3PLUS", passes.get(3));
    }
}
