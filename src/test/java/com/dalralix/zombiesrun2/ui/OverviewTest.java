/*
 * Drives the Overview screen under Robolectric with taps and state changes, then checks the texts,
 * preferences and database rows that result. Each test launches the main activity through AppHost
 * and seeds state: run records, local news, the overnight timestamp preference or structure
 * records. It then re-enters or restarts the screen so that the state is read again. Shared steps
 * sit in private helpers: reenterOverview switches screens through drawer rows, newReport waits
 * for a rebuilt activity report, restart recreates the activity with fetched news cleared, and
 * label and notices read view texts.
 */
package com.dalralix.zombiesrun2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.AppHost;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.serialised.NewsItem;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.data.providers.NewsProvider;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.managers.LocalNewsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The Overview: its next-mission bar, its notices with local news, the overnight base events and the Doctor. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    /**
     * Preference key for the overnight timestamp. The tests write a millisecond time into it, and
     * once the night's events have run they read back 0.
     */
    private static final String OVERNIGHT = "living_base_timestamp_base_key";

    /**
     * A JUnit rule, so a new AppHost.Process wraps each test method.
     */
    @Rule
    public final AppHost.Process process = new AppHost.Process();

    @Test
    public void nextMissionBarDownloadsStartsAndSendsAMissionNotBoughtToTheStore() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        DatabaseHelper db = activity.getDatabaseHelper();
        View bar = activity.findViewById(R.id.overview_start_next_mission_bar);
        // The bar's texts are the next mission's name first and its action label last, which is
        // the order label() depends on.
        assertEquals(List.of("First Run", "Download next mission"), AppHost.texts(bar));

        bar.performClick();
        // A click that starts a download turns the label into Cancel, and a second click cancels
        // it and brings back the download label.
        assertEquals("Cancel", label(bar));
        bar.performClick();
        assertEquals("Download next mission", label(bar));
        // Waits until the cancelling queue is empty, so the next click is not made while the
        // cancelled download is still queued.
        AppHost.waitFor(() -> ZombieDownloadManager.getCancellingQueueSize() == 0);

        bar.performClick();
        // The download finishes off the test thread, so the test waits for the label change
        // instead of asserting at once.
        AppHost.waitFor(() -> label(bar).equals("Start next mission"));
        assertTrue(MissionProvider.INSTANCE.getMission("M-E01").isInstalled());
        // Starting needs music and tracking settings, and neither is set here, so the "Settings
        // missing" dialog opens; its negative button dismisses it.
        bar.performClick();
        AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Settings missing", shadowOf(check).getTitle().toString());
        check.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // after a completed run of M-E01 comes M-E02, in Season 1's pass, which the player has not bought
        Player player = db.getCurrentPlayer(activity);
        // The run starts 3,600,000 ms (one hour) before now and ends now.
        RunRecord run = new RunRecord(new Date(System.currentTimeMillis() - 3600000), new Date(), 5000, 6000, false);
        run.setPlayer(player);
        db.getRunRecordDao().create(run);
        // A completed (true) record of M-E01, dated at the run's start and linked to the run on
        // the next line.
        MissionRecord mission = new MissionRecord(true, "M-E01", run.getStarted());
        mission.setRunRecord(run);
        db.getMissionRecordDao().create(mission);
        // The bar changes only after the activity report is rebuilt from the new run, so the
        // assertion follows the wait.
        newReport(activity, run);
        assertEquals(List.of("The Old Road", "Buy next mission"), AppHost.texts(bar));
        bar.performClick();
        // The click starts an activity. Delivering that intent back through newIntent is what
        // brings up the store screen.
        AppHost.controller.newIntent(shadowOf(activity).getNextStartedActivity());
        AppHost.idle();
        assertEquals(ZombiesRunMainActivity.screenID.STORE, activity.getCurrentScreenID());

        // Removes the mission and run rows this test added.
        db.getMissionRecordDao().delete(mission);
        db.getRunRecordDao().delete(run);
    }

    @Test
    public void newsSavedLocallyShowsAfterRestartsUntilItExpires() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        NewsItem kept = new NewsItem("The fence held.", "Kept news", null, NewsItem.TYPE_NORMAL);
        NewsItem expired = new NewsItem("Yesterday's drill.", "Expired news", null, NewsItem.TYPE_NORMAL);
        // Expiry one second (1000 ms) in the past, so this item must be dropped when the news is
        // loaded again.
        expired.setExpiryDate(System.currentTimeMillis() - 1000);
        LocalNewsManager.INSTANCE.add(kept);
        LocalNewsManager.INSTANCE.add(expired);
        LocalNewsManager.INSTANCE.save(activity);

        // restart() clears the fetched news, so the server item below can only appear through a
        // new fetch.
        ZombiesRunMainActivity second = restart();
        // beside the news fetched from the content server
        AppHost.waitFor(() -> notices(second).contains("ABEL NEWS The radio mast is back up. Tune in for Season 1 radio."));
        assertTrue(notices(second).toString(), notices(second).contains("KEPT NEWS The fence held."));
        // Titles are shown upper-cased ("Kept news" becomes "KEPT NEWS"), so the absence check
        // uses "EXPIRED".
        assertFalse(notices(second).toString().contains("EXPIRED"));

        // the next save (an overnight event's) keeps the item's expiry
        LocalNewsManager.INSTANCE.save(second);
        // A second restart after re-saving proves the kept item's expiry survived the save.
        activity = restart();
        assertTrue(notices(activity).toString(), notices(activity).contains("KEPT NEWS The fence held."));
    }

    @Test
    public void overnightEventAfterItsTimeDamagesTheBaseAndGrantsOnlyAGiftWhoseRuleHolds() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        DatabaseHelper db = activity.getDatabaseHelper();
        // a new player's base: the tower undamaged, no fence, which the trader's gift needs
        int supplies = db.getCurrentPlayer(activity).getSupplies();

        // a run yesterday: past 06:00 today the next Overview brings the night's events
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Stores a time 86,400,000 ms (one day) plus 7 × 3,600,000 ms (seven hours) before now,
        // which is 31 hours ago. Any 31-hour span contains a 06:00, so the events are due whatever
        // the current time of day.
        prefs.edit().putLong(OVERNIGHT, System.currentTimeMillis() - 86400000L - 7 * 3600000L).commit();
        // The overnight events are processed on entering the Overview, so the screen is left and
        // entered again.
        reenterOverview(activity);
        assertTrue(StructureRecord.getTowerStructureRecord(db).getDamage() > 0);
        // The gift adds exactly 2 supplies to the count read before the events.
        assertEquals(supplies + 2, db.getCurrentPlayer(activity).getSupplies());
        List<String> notices = notices(activity);
        assertTrue(notices.toString(), notices.contains("ZOMBIE ATTACK Zombies attacked your base overnight and damaged it."));
        assertTrue(notices.toString(), notices.toString().contains("A GIFT FROM A NEIGHBOUR +2"));
        // Reading 0 shows that the stored time was consumed once the events ran.
        assertEquals(0, prefs.getLong(OVERNIGHT, -1));

        // a run just now: nothing happens before tomorrow's 06:00
        float damage = StructureRecord.getTowerStructureRecord(db).getDamage();
        // A time of now has no 06:00 between it and the re-entry, so no event may change the tower
        // or the supplies.
        prefs.edit().putLong(OVERNIGHT, System.currentTimeMillis()).commit();
        reenterOverview(activity);
        assertEquals(damage, StructureRecord.getTowerStructureRecord(db).getDamage(), 0f);
        assertEquals(supplies + 2, db.getCurrentPlayer(activity).getSupplies());
    }

    @Test
    public void doctorRepairsDuplicatedBuildingsAndBadAddonStrings() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        DatabaseHelper db = activity.getDatabaseHelper();
        Player player = db.getCurrentPlayer(activity);
        // Adds a QUAD at (3, 4) with level 1. After re-entry exactly one QUAD may remain at that
        // spot, so any duplicate there must go.
        StructureRecord quad = new StructureRecord(player, "QUAD", 3, 4);
        quad.setLevel(1);
        quad.addToDatabase(db);
        StructureRecord farm = new StructureRecord(player, "FARM", 2, 2);
        // The trailing comma in "WELL," must be gone after the repair, leaving "WELL".
        farm.setAddon("WELL,");
        farm.addToDatabase(db);

        // The repair happens on entering the Overview again.
        reenterOverview(activity);
        int quads = 0;
        for (StructureRecord record : StructureRecord.all(player, db)) {
            // Counts the QUAD records at location_b 3 and location_d 4 across all of the player's
            // structures.
            quads += record.getCode().equals("QUAD") && record.getLocation_b() == 3 && record.getLocation_d() == 4 ? 1 : 0;
        }
        assertEquals(1, quads);
        assertEquals("WELL", db.getStructureRecordDao().queryForId(farm.getId()).getAddon());
        db.getStructureRecordDao().delete(farm);
    }

    /** Leaves the Overview for the run logs and comes back to it, through the drawer. */
    private static void reenterOverview(ZombiesRunMainActivity activity) {
        // Drawer position 2 is the run logs and position 0 the Overview; each click passes its
        // position as the id too. The idle after each click lets the screen switch finish before
        // the next one.
        ListView drawer = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.nav_drawer)).getListView();
        drawer.performItemClick(null, 2, 2);
        AppHost.idle();
        drawer.performItemClick(null, 0, 0);
        AppHost.idle();
    }

    /** Rebuilds the activity report as after a run, and waits for it. */
    private static void newReport(ZombiesRunMainActivity activity, RunRecord run) {
        // Keeps the current report so that the wait can compare by reference.
        ActivityReport old = activity.getActivityReport();
        activity.updateCachedRunInfo(run);
        // A reference check, so any new report object ends the wait, even one equal to the old
        // one.
        AppHost.waitFor(() -> activity.getActivityReport() != old);
    }

    /** Closes the app and starts it again; a new process has no fetched news yet. */
    private static ZombiesRunMainActivity restart() {
        // Takes the activity through pause, stop and destroy, as closing the app does.
        AppHost.controller.pause().stop().destroy();
        // An empty "objects" array replaces the fetched news, so the next launch shows server news
        // only after it fetches again.
        NewsProvider.INSTANCE.parseNewsItemsFromJSON("{\"objects\":[]}");
        return AppHost.launch(null);
    }

    private static String label(View bar) {
        List<String> texts = AppHost.texts(bar);
        // The last text is the action label. A bar with no texts would throw here.
        return texts.get(texts.size() - 1);
    }

    /** Each notice row's texts, joined by spaces. */
    private static List<String> notices(ZombiesRunMainActivity activity) {
        ListView list = activity.findViewById(R.id.overview_notice_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row. Its texts are joined by single spaces, so
            // title "KEPT NEWS" and body "The fence held." read "KEPT NEWS The fence held.".
            rows.add(String.join(" ", AppHost.texts(adapter.getView(i, null, list))));
        }
        return rows;
    }
}
