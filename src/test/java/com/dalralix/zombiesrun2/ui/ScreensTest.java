/*
 * Opens each screen of the main activity as a user would: drawer rows, overflow menu items,
 * app-link intents, taps, swipes and dialog buttons. It then checks screen IDs, shown texts, map
 * contents and stored preferences. Data comes from AppHost.install or from saveRun. saveRun writes
 * a run with one mission, two events and two GPS points, then waits for the activity report to
 * rebuild. The helpers at the end turn a row label into a tap (drawer, find, tap) and read every
 * adapter row's texts (rows). click and tap call AppHost.idle after each action, so the next
 * assertion sees the result. DBG_MENU is static, so the @After method puts it back to false after
 * every test.
 */
package com.dalralix.zombiesrun2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.NumberPicker;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.events.ArtefactCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun2.AppHost;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity.screenID;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.data.statistics.FastestPaceStatisticsDescriptor;
import com.dalralix.zombiesrun2.data.statistics.StatisticDescriptor;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Each screen opens from its route (drawer row, overflow item, app link) and shows its data. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A JUnit rule, so a new AppHost.Process wraps each test method.
     */
    @Rule
    public final AppHost.Process process = new AppHost.Process();

    @After
    public void debugMenuOff() {
        // Resets the static flag so a true value set by the debug test does not carry into the
        // next test.
        DebugConstants.DBG_MENU = false;
    }

    @Test
    public void storyListShowsItsSeasonTabsAndAsksToRestartOrContinue() throws Exception {
        // Installs M-E01 before launch so its row can start the mission.
        AppHost.install("M-E01");
        ZombiesRunMainActivity activity = AppHost.launch(null);
        // Saves an unfinished run (completed false), which is what makes the row's button offer
        // restart or continue below.
        saveRun(activity, false);

        drawer(activity, "Story Missions");
        assertEquals(screenID.MISSION, activity.getCurrentScreenID());
        ActionBar bar = activity.getActionBar();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.add(String.valueOf(bar.getTabAt(i).getText()));
        }
        // Tab texts are read in tab order, indexes 0 to 2.
        assertEquals(List.of("Season 1", "Season 2", "Season 3"), tabs);
        AdapterView<?> list = activity.findViewById(R.id.missions_list);
        List<List<String>> rows = rows(list);
        // A mission row's texts are its number, its upper-cased title and its description.
        assertTrue(rows.toString(), rows.contains(List.of("1", "FIRST RUN",
                "Run out from the farmhouse, pick up what you can and get back before the horde.")));
        // The THE OLD ROAD row must show its number 2.
        assertTrue(rows.toString(), rows.get(find(rows, "THE OLD ROAD")).contains("2"));

        // the run saved in progress: the row's button asks to restart or continue
        View row = ((ListAdapter) list.getAdapter()).getView(find(rows, "FIRST RUN"), null, list);
        click(row.findViewById(R.id.mission_row_action_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restart mission", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Restart", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Restart is the negative button. Pressing it closes this dialog and starts the mission
        // again, which runs the start checks.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        // restarting goes through the start's checks (no playlist or tracking is set)
        assertEquals("Settings missing", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void eachEmptySeasonTabShowsItsOwnPlaceholder() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        drawer(activity, "Story Missions");
        ActionBar bar = activity.getActionBar();
        // Seasons 2 and 3 sit at tab indexes 1 and 2 (season − 1). Each empty tab must show its
        // own "No Season N missions yet." row.
        for (int season = 2; season <= 3; season++) {
            bar.selectTab(bar.getTabAt(season - 1));
            AppHost.idle();
            List<List<String>> rows = rows(activity.findViewById(R.id.missions_list));
            assertTrue(rows.toString(), rows.contains(List.of("No Season " + season + " missions yet.")));
        }
    }

    @Test
    public void appLinksOpenTheRadioAndStoryListsAndStartTheirDownloads() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        // A copy of the queue before the link, so only downloads that the link added are counted
        // below.
        List<Download> before = new ArrayList<>(ZombieDownloadManager.getDownloadQueue());
        // This link must open the radio list, titled "Radio", with one row per season, and queue
        // exactly one download, RA-S1.
        link("zombiesrun://missions/radio/download_season1");
        assertEquals(screenID.MISSION, activity.getCurrentScreenID());
        assertEquals("Radio", String.valueOf(activity.getActionBar().getTitle()));
        assertTrue(rows(activity.findViewById(R.id.missions_list)).containsAll(
                List.of(List.of("SEASON 1"), List.of("SEASON 2"), List.of("SEASON 3"))));
        List<String> requested = new ArrayList<>();
        for (Download download : ZombieDownloadManager.getDownloadQueue()) {
            if (!before.contains(download)) {
                requested.add(download.getMissionCode());
            }
        }
        assertEquals(List.of("RA-S1"), requested);

        // the first episode downloads from the content server and installs
        activity.onBackPressed();
        AppHost.idle();
        Mission episode1 = MissionProvider.INSTANCE.getMission("M-E01");
        // M-E01 is not installed yet, so the wait below shows that the link both opened the list
        // and installed the episode.
        assertFalse(episode1.isInstalled());
        link("zombiesrun://missions/story/download_episode1");
        assertEquals("Story Missions", String.valueOf(activity.getActionBar().getTitle()));
        AppHost.waitFor(episode1::isInstalled);
    }

    @Test
    public void settingsBarDialogsSetTrackingPaceMusicAndChases() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        drawer(activity, "Supply Runs");
        View bar = activity.findViewById(R.id.missions_list_settings_bar);
        // The bar's three texts start as no music, no tracking and chases off.
        assertEquals(List.of("No music", "No tracking", "Chases off"), AppHost.texts(bar));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // tracking: constant speed, at a pace picked in the pace picker
        click(activity.findViewById(R.id.settings_tracking));
        AlertDialog tracking = ShadowAlertDialog.getLatestAlertDialog();
        // Picking constant speed shows the default pace, 6:00 min/km.
        click(tracking.findViewById(R.id.tracking_rb_constant));
        assertTrue(AppHost.texts(shadowOf(tracking).getView()).contains("Pace: 6:00 min/km"));
        click(tracking.findViewById(R.id.tracking_change_constant_setting));
        AlertDialog pace = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) pace.findViewById(R.id.unit_number_picker_1)).setValue(3);
        ((NumberPicker) pace.findViewById(R.id.unit_number_picker_2)).setValue(30);
        click(pace.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(AppHost.texts(shadowOf(tracking).getView()).contains("Pace: 5:30 min/km"));
        click(tracking.getButton(AlertDialog.BUTTON_POSITIVE));
        // The tracking mode is stored as the enum's ordinal. The default of -1 makes a missing
        // write fail the check.
        assertEquals(Constants.TRACKING.CONSTANT.ordinal(), prefs.getInt("tracking_mode_key", -1));
        assertEquals(330, prefs.getInt("pace_sec_per_km_key", -1));

        // music: the playlist dialog's "no music"
        click(activity.findViewById(R.id.settings_playlist));
        AlertDialog music = ShadowAlertDialog.getLatestAlertDialog();
        click(music.findViewById(R.id.playlist_button_no_music));
        assertFalse(music.isShowing());
        // Choosing no music stores -1. The default of 0 here proves the value was written.
        assertEquals(-1, prefs.getInt("playlist_id_key", 0));

        // chases go on after two yeses
        click(activity.findViewById(R.id.settings_chases));
        // Chases need two confirmations in a row, each in a new dialog.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(prefs.getBoolean("zombie_chase_key", false));
        // The bar updates to the new tracking and chase settings.
        assertEquals(List.of("No music", "Constant speed", "Chases on"), AppHost.texts(bar));
    }

    @Test
    public void startingWithoutMusicOrTrackingWarnsAndOffersToSetThem() throws Exception {
        AppHost.install("M-E01");
        ZombiesRunMainActivity activity = AppHost.launch(null);
        drawer(activity, "Story Missions");
        AdapterView<?> list = activity.findViewById(R.id.missions_list);

        // Tapping the row tries to start the mission. With nothing set, a warning shows and the
        // screen stays on the mission list.
        tap(list, find(rows(list), "FIRST RUN"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Settings missing", String.valueOf(shadowOf(warning).getTitle()));
        assertEquals(screenID.MISSION, activity.getCurrentScreenID());

        // set tracking from the warning (the step counter, with its stride picker): the start then warns of no music
        click(warning.findViewById(R.id.missing_setting_dialog_configure_tracking));
        assertFalse(warning.isShowing());
        AlertDialog tracking = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tracking", String.valueOf(shadowOf(tracking).getTitle()));
        // The bounce option is the step counter, whose change button opens the stride picker.
        click(tracking.findViewById(R.id.tracking_rb_bounce));
        click(tracking.findViewById(R.id.tracking_change_bounce_setting));
        AlertDialog stride = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stride length", String.valueOf(shadowOf(stride).getTitle()));
        // Accepting the stride picker unchanged stores 150 cm.
        click(stride.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(150, PreferenceManager.getDefaultSharedPreferences(activity).getInt("stride_length_cm_key", -1));
        // Confirming tracking resumes the start, which now warns only about the missing music.
        click(tracking.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog noMusic = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No music", String.valueOf(shadowOf(noMusic).getTitle()));
        // The ignore-warning box starts unchecked.
        assertFalse(((CheckBox) noMusic.findViewById(R.id.ignore_playlist_warning_checkbox)).isChecked());
        assertEquals(screenID.MISSION, activity.getCurrentScreenID());
    }

    @Test
    public void airdropMapLongPressSetsTheTarget() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider before the screen opens, so the location fix below can be
        // delivered.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        drawer(activity, "Airdrops");
        assertEquals(screenID.AIRDROP, activity.getCurrentScreenID());
        assertTrue(AppHost.texts(content(activity).getView()).contains("Collect a drop from a place on the map."));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        // A fix at 51.5, -0.12 becomes the origin, and two circles are drawn on the map.
        shadowOf(locations).simulateLocation(here);
        AppHost.idle();
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.airdrop_map)).getMap();
        assertEquals(2, map.getCircles().size());

        // too close: kept, but not green
        map.longClick(new LatLng(51.501, -0.12));
        assertEquals("too close", map.getMarkers().get(0).getSnippet());

        // 0.05° of latitude north, times about 111.2 km per degree, gives the "5.56 km" title.
        // This marker replaces the earlier one, leaving a single marker.
        map.longClick(new LatLng(51.55, -0.12));
        Marker target = map.getMarkers().get(0);
        assertEquals(1, map.getMarkers().size());
        assertEquals("5.56 km", target.getTitle());
        // A far enough target is green. The delta of 0 demands the exact hue.
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, target.getIcon().hue, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The target and origin are stored as floats, so a 1e-4 tolerance covers the conversion
        // from the double coordinates.
        assertEquals(51.55f, prefs.getFloat("aidrop_target_lat", 0), 1e-4);
        assertEquals(-0.12f, prefs.getFloat("airdrop_target_lon", 0), 1e-4);
        assertEquals(51.5f, prefs.getFloat("aidrop_origin_lat", 0), 1e-4);
    }

    @Test
    public void settingsShowTheAppPreferencesAndConfirmTheExternalPlayer() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        overflow(activity, R.id.menu_item_settings);
        assertEquals(screenID.SETTINGS, activity.getCurrentScreenID());
        PreferenceFragment settings = (PreferenceFragment) content(activity);
        // The version summary is built from Constants' build name and number plus a fixed suffix.
        assertEquals("AZR " + Constants.BUILD_NAME + " build " + Constants.BUILD_NUMBER + " (1b139d-m)",
                settings.findPreference("version").getSummary());
        // Each key must have a preference on the settings screen.
        for (String key : List.of("distanceUnits", "missionLength", "pref_item_pickup_speech",
                "pref_distance_notification_speech", "pref_ignore_empty_playlist", "pref_ignore_no_tracking", "zuid")) {
            assertTrue(key, settings.findPreference(key) != null);
        }

        // another music player needs a yes: Cancel leaves it off
        CheckBoxPreference externalPlayer = (CheckBoxPreference) settings.findPreference("pref_enable_audio_focus");
        externalPlayer.setChecked(true);
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Use another music player", String.valueOf(shadowOf(dialog).getTitle()));
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(externalPlayer.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_enable_audio_focus", true));
    }

    @Test
    public void helpOpensItsPagesTheSupportMailAndTheTutorial() throws Exception {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        overflow(activity, R.id.menu_item_help);
        assertEquals(screenID.HELP, activity.getCurrentScreenID());

        // Parallel arrays: links[i] opens the help page named pages[i].
        int[] links = {R.id.How_To_Play, R.id.BaseBuilder, R.id.Music, R.id.Survivors, R.id.Credits};
        String[] pages = {"how_to_play", "base_builder", "music", "survivors", "credits"};
        for (int i = 0; i < links.length; i++) {
            click(activity.findViewById(links[i]));
            String url = shadowOf((WebView) activity.findViewById(R.id.content_webview)).getLastLoadedUrl();
            assertEquals("file:///android_asset/html/" + pages[i] + ".html", url);
            // AssetManager.open throws if the HTML file is missing, so this proves the loaded page
            // exists. This is why the test declares throws Exception.
            activity.getAssets().open("html/" + pages[i] + ".html").close();
            // Back returns to the help screen before the next link.
            activity.onBackPressed();
            AppHost.idle();
        }
        click(activity.findViewById(R.id.Legal));
        assertEquals(screenID.LEGAL_NOTICES, activity.getCurrentScreenID());
        assertFalse(AppHost.texts(content(activity).getView()).isEmpty());
        activity.onBackPressed();
        AppHost.idle();

        click(activity.findViewById(R.id.Support));
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser intent does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail body includes the app build.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Build:"));

        // the tutorial pages through the manifest's three pages and a closing page, back to the Overview
        click(activity.findViewById(R.id.Tutorial));
        assertEquals(screenID.TUTORIAL, activity.getCurrentScreenID());
        ViewGroup tutorial = (ViewGroup) content(activity).getView();
        assertTrue(AppHost.texts(tutorial).contains("Put on your headphones\nand start running."));
        // The pager is the tutorial layout's last child.
        View pager = tutorial.getChildAt(tutorial.getChildCount() - 1);
        // Three swipes are enough to leave the tutorial and land on the Overview.
        for (int page = 0; page < 3; page++) {
            swipeLeft(pager);
        }
        assertEquals(screenID.OVERVIEW, activity.getCurrentScreenID());
    }

    @Test
    public void debugListOpensFromItsDrawerRowAndRunsAnAction() {
        // Set before launch so the Debug row is in the drawer.
        DebugConstants.DBG_MENU = true;
        ZombiesRunMainActivity activity = AppHost.launch(null);
        drawer(activity, "Debug");
        assertEquals(screenID.DEBUG_LIST, activity.getCurrentScreenID());
        AdapterView<?> list = activity.findViewById(R.id.debugList);
        List<List<String>> rows = rows(list);
        // The debug list holds 24 actions.
        assertEquals(24, rows.size());

        int before = activity.getDatabaseHelper().getCurrentPlayer(activity).getSupplies();
        // The row is found by its label, so the test does not depend on where the action sits in
        // the list.
        tap(list, find(rows, "Add 100 supplies"));
        assertEquals(before + 100, activity.getDatabaseHelper().getCurrentPlayer(activity).getSupplies());
    }

    @Test
    public void runLogListsASavedRunWithItsDetailAndMap() throws Exception {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        saveRun(activity, true);

        drawer(activity, "Run logs");
        assertEquals(screenID.RUN_LOGS_LIST, activity.getCurrentScreenID());
        AdapterView<?> list = activity.findViewById(R.id.runlogs_list);
        List<List<String>> rows = rows(list);
        // saveRun added the only run, so one row is expected.
        assertEquals(1, rows.size());
        // End minus start is 1,800,000 ms, shown as 30:00. M-E01 shows as "S1 E1: First Run".
        assertEquals(List.of("5.00 km in 30:00", "S1 E1: First Run"), rows.get(0).subList(0, 2));

        tap(list, 0);
        assertEquals(screenID.RUN_LOG_DETAIL, activity.getCurrentScreenID());
        List<List<String>> detail = rows(activity.findViewById(R.id.runlog_event_list));
        assertTrue(detail.get(0).toString(), detail.get(0).containsAll(List.of("First Run", "5.00 km", "0h 30m")));
        // Detail row 2 is the PHOTO artefact event, and row 3 is the BAND event with quantity 3.
        assertEquals(List.of("Old Photograph", "Artefact collected"), detail.get(2).subList(0, 2));
        assertEquals(List.of("3 × Bandages", "Item collected"), detail.get(3).subList(0, 2));

        // a tap on the run's map opens the map screen
        ViewGroup events = activity.findViewById(R.id.runlog_event_list);
        // The map row is found by its tag, and the touch is aimed at its centre.
        View mapRow = events.findViewWithTag("RunlogDetailMap");
        float x = mapRow.getLeft() + mapRow.getWidth() / 2f;
        float y = mapRow.getTop() + mapRow.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, dispatched to the list, act as a tap on
        // the row.
        events.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        events.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
        assertEquals(screenID.RUN_LOG_DETAIL_MAP, activity.getCurrentScreenID());
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.runlog_interactive_map_view)).getMap();
        List<LatLng> path = map.getPolylines().get(0).getPoints();
        // The two GPS points from saveRun at latitude 51.5 + i × 0.01 for i = 0 and 1 give 51.5
        // and 51.51.
        assertEquals(2, path.size());
        assertEquals(51.5, path.get(0).latitude, 1e-9);
        assertEquals(51.51, path.get(1).latitude, 1e-9);
        // Back returns from the map to the run detail.
        activity.onBackPressed();
        AppHost.idle();
        assertEquals(screenID.RUN_LOG_DETAIL, activity.getCurrentScreenID());
    }

    @Test
    public void codexListsTheArtefactsAndSuppliesThePlayerHas() throws Exception {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        saveRun(activity, false);

        drawer(activity, "Codex");
        assertEquals(screenID.CODEX, activity.getCurrentScreenID());
        AdapterView<?> categories = activity.findViewById(R.id.codex_category_list);
        // Each category shows its name, a description and the count of 1.
        assertEquals(List.of(List.of("Artefacts", "Things found on missions.", "1"),
                List.of("Supplies", "Things collected on runs.", "1")), rows(categories));

        // artefacts.json has two; the player found one
        tap(categories, 0);
        assertEquals(screenID.CODEX_AREFACTS, activity.getCurrentScreenID());
        AdapterView<?> grid = activity.findViewById(R.id.codex_artefact_list);
        // Only PHOTO was found, and it shows as "Old Photograph".
        assertEquals(List.of(List.of("Old Photograph")), rows(grid));
        tap(grid, 0);
        assertEquals(screenID.CODEX_AREFACT_DETAIL, activity.getCurrentScreenID());
        assertEquals(List.of("Found in Season 1, mission 1: First Run", "A faded photograph of a family outside a farmhouse."),
                AppHost.texts(content(activity).getView()));

        // Two backs lead from the detail to the artefact grid, then to the category list.
        activity.onBackPressed();
        activity.onBackPressed();
        AppHost.idle();
        // Category row 1 is Supplies, where BAND shows as Bandages.
        tap(activity.findViewById(R.id.codex_category_list), 1);
        assertEquals(screenID.CODEX_SUPPLIES, activity.getCurrentScreenID());
        assertEquals(List.of(List.of("Bandages", "A roll of clean bandages.")), rows(activity.findViewById(R.id.codex_supply_list)));
    }

    @Test
    public void statisticsShowRunningAndGameTabsAndGraphTheTappedCell() throws Exception {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        saveRun(activity, true);

        drawer(activity, "Statistics");
        assertEquals(screenID.STATISTICS, activity.getCurrentScreenID());
        ActionBar bar = activity.getActionBar();
        assertEquals("Running", bar.getTabAt(0).getText());
        assertEquals("Game", bar.getTabAt(1).getText());
        List<List<String>> running = rows(activity.findViewById(R.id.statistics_grid));
        assertTrue(running.toString(), running.containsAll(List.of(List.of("Total Distance", "5.00 km"), List.of("Runs", "1"))));

        ViewGroup graph = activity.findViewById(R.id.statistics_graphView);
        // The first graph child is the chart shown on opening the screen.
        View first = graph.getChildAt(0);
        assertTrue(first instanceof GraphicalView);
        // Tapping grid cell 1 must put a different view object in the graph's first slot.
        tap(activity.findViewById(R.id.statistics_grid), 1);
        assertNotSame(first, graph.getChildAt(0));

        // the game tab: one supply and two artefacts (the one found, the one the finished mission unlocks)
        bar.selectTab(bar.getTabAt(1));
        AppHost.idle();
        List<List<String>> game = rows(activity.findViewById(R.id.statistics_grid));
        assertTrue(game.toString(), game.containsAll(List.of(List.of("Supplies Collected", "1"), List.of("Artefacts Found", "2"))));
    }

    @Test
    public void anArtefactFoundInARunsSecondMissionCountsOnceWhenThatMissionUnlocksItToo() throws Exception {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        // a run that went on from a supply run into M-E01, where the runner found the letter that finishing M-E01 unlocks
        DatabaseHelper db = activity.getDatabaseHelper();
        // A fixed start time, so the event times below are exact offsets from it.
        Date start = new Date(1700000000000L);
        RunRecord run = new RunRecord(start, new Date(start.getTime() + 1800000L), 5000, 0, false);
        run.setPlayer(db.getCurrentPlayer(activity));
        db.getRunRecordDao().create(run);
        // The supply run starts with the run, and M-E01 starts 600,000 ms (10 minutes) later.
        MissionRecord supplyRun = new MissionRecord(true, "SR-01", start);
        supplyRun.setRunRecord(run);
        db.getMissionRecordDao().create(supplyRun);
        MissionRecord story = new MissionRecord(true, "M-E01", new Date(start.getTime() + 600000L));
        story.setRunRecord(run);
        db.getMissionRecordDao().create(story);
        ArtefactCollectedEvent letter = new ArtefactCollectedEvent();
        letter.setArtefactCode("LETTER");
        // The letter is found at 900,000 ms (15 minutes), inside M-E01's record.
        letter.setTime(new Date(start.getTime() + 900000L));
        letter.setMissionRecord(story);
        db.getMissionEventDao().create(letter);
        ActivityReport before = activity.getActivityReport();
        activity.updateCachedRunInfo(run);
        AppHost.waitFor(() -> activity.getActivityReport() != before);

        drawer(activity, "Statistics");
        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(1));
        AppHost.idle();
        List<List<String>> game = rows(activity.findViewById(R.id.statistics_grid));
        // The letter counts once, even though it was both found and unlocked.
        assertTrue(game.toString(), game.contains(List.of("Artefacts Found", "1")));
    }

    @Test
    public void theFastestPaceIsTakenFromEachReportItIsGiven() throws Exception {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        saveRun(activity, true);
        // the running tab's descriptor, given the report a sync brings after the one it showed: here one without runs
        StatisticDescriptor fastest = new FastestPaceStatisticsDescriptor(activity);
        // The report holding the saved run gives a pace other than "-".
        assertNotEquals("-", fastest.getFormattedValue(activity.getActivityReport()));
        // A report built over the window from 0 to 1 ms has no runs and must give "-". This shows
        // the value is taken from each report passed in.
        assertEquals("-", fastest.getFormattedValue(new ActivityReport(activity.getActivityReport(), new Date(0), new Date(1))));
    }

    // ---- the host's part and the user's taps

    /** Saves a run of M-E01 (in progress or finished) through the app's DatabaseHelper, as the run service does, and hands it to the app. */
    private void saveRun(ZombiesRunMainActivity activity, boolean completed) throws Exception {
        DatabaseHelper db = activity.getDatabaseHelper();
        Player player = db.getCurrentPlayer(activity);
        Date start = new Date(1700000000000L);
        // The run ends 1,800,000 ms (30 minutes) after it starts.
        RunRecord run = new RunRecord(start, new Date(start.getTime() + 1800000L), 5000, 0, false);
        run.setPlayer(player);
        db.getRunRecordDao().create(run);
        // The completed flag decides whether the story list offers restart or continue, and
        // whether an artefact is unlocked.
        MissionRecord mission = new MissionRecord(completed, "M-E01", start);
        mission.setRunRecord(run);
        db.getMissionRecordDao().create(mission);
        ArtefactCollectedEvent found = new ArtefactCollectedEvent();
        found.setArtefactCode("PHOTO");
        // The artefact is found at +10 minutes and the bandages at +15 minutes, which keeps them
        // in that order in the run detail.
        found.setTime(new Date(start.getTime() + 600000L));
        found.setMissionRecord(mission);
        db.getMissionEventDao().create(found);
        ItemsCollectedEvent supplies = new ItemsCollectedEvent();
        supplies.setItemCode("BAND");
        supplies.setQuantity(3);
        supplies.setTime(new Date(start.getTime() + 900000L));
        supplies.setMissionRecord(mission);
        db.getMissionEventDao().create(supplies);
        // Two GPS points, one minute (60,000 ms) and 0.01° of latitude apart, make the run's map
        // path.
        for (int i = 0; i < 2; i++) {
            GPSPosition position = new GPSPosition(51.5 + i * 0.01, -0.12, 10, 5, new Date(start.getTime() + i * 60000L));
            position.setRunrecord(run);
            db.getGpsPositionDao().create(position);
        }
        ActivityReport before = activity.getActivityReport();
        activity.updateCachedRunInfo(run);
        // The screens read from the report, so the wait ends only when a new report object
        // replaces the old one.
        AppHost.waitFor(() -> activity.getActivityReport() != before);
    }

    /** Opens an app link, as a notice or news item of the app does. */
    private static void link(String uri) {
        // Delivers the link to the running activity as a new intent rather than launching it
        // again.
        AppHost.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        AppHost.idle();
    }

    private static Fragment content(ZombiesRunMainActivity activity) {
        // The fragment held in the main content container, that is, the screen being shown.
        return activity.getFragmentManager().findFragmentById(R.id.activity_zombies_run_main);
    }

    /** Taps the drawer row that shows the label. */
    private static void drawer(ZombiesRunMainActivity activity, String label) {
        ListFragment drawer = (ListFragment) activity.getFragmentManager().findFragmentById(R.id.nav_drawer);
        // find fails the test if no drawer row shows the label.
        tap(drawer.getListView(), find(rows(drawer.getListView()), label));
    }

    /** Picks an item of the overflow menu. */
    private static void overflow(ZombiesRunMainActivity activity, int item) {
        Menu menu = new RoboMenu(activity);
        // Lets the activity fill the RoboMenu first, so the item can be found and then selected.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onOptionsItemSelected(menu.findItem(item));
        AppHost.idle();
    }

    /** The texts of each row of a list, as its adapter shows them. */
    private static List<List<String>> rows(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row view for each position.
            rows.add(AppHost.texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    private static int find(List<List<String>> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            // Matches a whole text of the row through List.contains, not a substring, and returns
            // the first matching row.
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        // fail throws, so the -1 only satisfies the return type.
        fail(text + " not in " + rows);
        return -1;
    }

    private static void click(View view) {
        view.performClick();
        AppHost.idle();
    }

    private static void tap(AdapterView<?> list, int position) {
        View row = ((ListAdapter) list.getAdapter()).getView(position, null, list);
        // Passes the built row and the adapter's id for the position, as a real item click does.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.idle();
    }

    /** A quick swipe from right to left across the view. */
    private static void swipeLeft(View view) {
        // For a view 1000 px wide the down is at 990, the move at 495 after 10 ms and the up at 10
        // after 20 ms. That is a long, fast stroke leftwards at half the height.
        // AppHost.advance(500) follows before the next swipe.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float right = view.getWidth() - 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10f, y, 0));
        AppHost.advance(500);
    }
}
