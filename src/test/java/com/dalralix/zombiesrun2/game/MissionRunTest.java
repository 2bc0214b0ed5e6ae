/*
 * Drives mission runs end to end under Robolectric, from the mission list through the run screen
 * and the stop dialog to the run log. The static helpers below are also used by the airdrop and
 * chase tests. hostDevice sets up the decoder, speech engine, accelerometer and GPS before each
 * test. Tests then commit settings, launch, and start M-E01. Simulated time moves through
 * AppHost.advance, and gps, bounce and phone feed in the device's inputs. Results are read back
 * through events, which reloads the RunRecord from the database, and through the texts the views
 * show.
 */
package com.dalralix.zombiesrun2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.MissionPausedEvent;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.AppHost;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A mission run, from the mission list through the run screen to the run log. */
@RunWith(RobolectricTestRunner.class)
public class MissionRunTest {


    @Rule
    public final AppHost.Process process = new AppHost.Process();

    /**
     * Run before each test, so every test starts from the same decoder, voice, accelerometer and
     * GPS provider.
     */
    @Before
    public void device() {
        hostDevice();
    }

    @Test
    public void storyRunPlaysItsScenesInOrderAndIsSavedToTheRunLog() throws Exception {
        // Constant tracking at 360 s per km, which is why the pace readout is later expected to
        // read "6:00".
        settings(Constants.TRACKING.CONSTANT).putInt("pace_sec_per_km_key", 360).commit();
        ZombiesRunMainActivity activity = launch();
        startFirstRun(activity);
        MissionRunService service = AppHost.missionRunService;
        RunRecord record = service.getRunRecord();

        List<SceneStartedEvent> scenes = new ArrayList<>();
        // Advances one simulated minute at a time until the third scene has finished its audio.
        // The 20-minute cap ends a stalled run, and the asserts below then show which scenes came.
        for (int minute = 0; minute < 20 && (scenes.size() < 3 || !scenes.get(2).getAudioCompleted()); minute++) {
            AppHost.advance(60000);
            // events reloads the record each time, so the list is rebuilt each pass rather than
            // added to.
            scenes = events(activity, record, SceneStartedEvent.class);
        }
        List<String> codes = new ArrayList<>();
        for (SceneStartedEvent scene : scenes) {
            assertTrue(scene.getCode(), scene.getAudioCompleted());
            codes.add(scene.getCode());
        }
        assertEquals(List.of("M-E01-01", "M-E01-02", "M-E01-03"), codes);
        // the first scene's scripted bandages, and the run screen as the runner sees it
        boolean bandages = false;
        for (ItemsCollectedEvent item : events(activity, record, ItemsCollectedEvent.class)) {
            // |= keeps the flag true once any collected item is 2 of BAND.
            bandages |= item.getItemCode().equals("BAND") && item.getQuantity() == 2;
        }
        assertTrue(bandages);
        assertEquals("6:00", text(activity, R.id.pace_readout));
        List<String> rows = logRows(activity);
        // containsAll checks only that these rows are present, not their order or place.
        assertTrue(rows.toString(), rows.containsAll(List.of("You left the farmhouse.", "2 × Bandages",
                "You searched the old house.", "You made it back to the farmhouse.")));
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()
                .containsAll(List.of("Collected 2 bandages.", "Mission complete.")));

        // stop, confirmed, then back to base; the run is in the run log
        activity.findViewById(R.id.stop_return_button).performClick();
        AppHost.idle();
        // Only the confirmation's positive button stops the service. After it the same button is
        // relabelled to return to base.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MissionRunService.ServiceState.STOP, service.getState());
        assertEquals(activity.getString(R.string.return_to_base), text(activity, R.id.stop_return_button));
        // Reloads the saved row so the end time and distance come from what the service wrote.
        activity.getDatabaseHelper().getRunRecordDao().refresh(record);
        assertNotNull(record.getEnded());
        assertTrue(record.getDistance() > 1000);
        // The second tap on the relabelled button leaves the run screen for the Overview.
        activity.findViewById(R.id.stop_return_button).performClick();
        AppHost.idle();
        assertEquals(ZombiesRunMainActivity.screenID.OVERVIEW, activity.getCurrentScreenID());

        openCategory(activity, "Run logs");
        ListView runs = activity.findViewById(R.id.runlogs_list);
        // Waits until the run log's adapter holds exactly the one saved run.
        AppHost.waitFor(() -> runs.getAdapter().getCount() == 1);
        assertTrue(AppHost.texts(runs.getAdapter().getView(0, null, runs)).contains("S1 E1: First Run"));
    }

    @Test
    public void aMissionContinuedInTheSameSessionRunsAgainAndBothRunsAreSaved() throws Exception {
        settings(Constants.TRACKING.CONSTANT).commit();
        ZombiesRunMainActivity activity = launch();
        List<RunRecord> records = new ArrayList<>();
        // Both runs start from the same activity, in one session, without relaunching.
        for (int run = 0; run < 2; run++) {
            startFirstRun(activity);
            RunRecord record = AppHost.missionRunService.getRunRecord();
            records.add(record);
            // One simulated minute is enough for the second run to go on at M-E01-02, as checked
            // below.
            AppHost.advance(60000);
            stopAndReturnToBase(activity);
            assertEquals(ZombiesRunMainActivity.screenID.OVERVIEW, activity.getCurrentScreenID());
        }
        // the second run went on from the first's scene
        assertEquals("M-E01-02", events(activity, records.get(1), SceneStartedEvent.class).get(0).getCode());
        // Each record is reloaded, so both end times come from the database.
        for (RunRecord record : records) {
            activity.getDatabaseHelper().getRunRecordDao().refresh(record);
            assertNotNull(record.getEnded());
        }
        openCategory(activity, "Run logs");
        ListView runs = activity.findViewById(R.id.runlogs_list);
        AppHost.waitFor(() -> runs.getAdapter().getCount() == 2);
    }

    @Test
    public void gpsRunSavesItsPositionsAndDistanceAndShowsItsMap() throws Exception {
        settings(Constants.TRACKING.GPS).commit();
        ZombiesRunMainActivity activity = launch();
        startFirstRun(activity);
        MissionRunService service = AppHost.missionRunService;

        // a fix every 10 s, 50 m further north each time
        float metres = 0;
        // last stays null for the first fix, so distance is summed only over the five gaps between
        // six fixes.
        Location last = null;
        long time = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            // 0.00045° of latitude is about 50 m (1° ≈ 111 km). The fix times are 10 s apart,
            // matching the 10 s advance after each.
            Location fix = fix(51.5 + i * 0.00045, -0.1, time + i * 10000);
            if (last != null) {
                // distanceTo gives the reference figure the app's saved distance is compared with.
                metres += last.distanceTo(fix);
            }
            last = fix;
            gps(fix);
            AppHost.advance(10000);
        }
        RunRecord record = service.getRunRecord();
        // The cast truncates to whole metres to match the record's integer distance.
        assertEquals((int) metres, record.getDistance());
        // String.format uses the default locale's decimal sign, as the readout is expected to.
        assertEquals(String.format("%.2f", metres / 1000), text(activity, R.id.distance_readout));

        // the map shows the route; the details come back
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_switch_view_map).isVisible());
        select(activity, menu.findItem(R.id.action_switch_view_map));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mission_run_map_layout).getVisibility());
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mission_run_map)).getMap();
        // The route holds five points for six fixes; the saved positions below start at the second
        // fix as well.
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        // The menu is built again after the switch, so the visibility reflects the map view now
        // shown.
        menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_switch_view_map).isVisible());
        select(activity, menu.findItem(R.id.action_switch_view_details));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mission_run_layout).getVisibility());

        // stopped, the run is saved with its GPS positions and can be shared
        activity.findViewById(R.id.stop_return_button).performClick();
        AppHost.idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        DatabaseHelper db = activity.getDatabaseHelper();
        db.getRunRecordDao().refresh(record);
        assertEquals((int) metres, record.getDistance());
        List<GPSPosition> positions = db.getGpsPositionDao().queryForAll();
        assertFalse(positions.isEmpty());
        // The first saved position is the second fix, 51.5 + 0.00045, compared within 1e-9.
        assertEquals(51.5 + 0.00045, positions.get(0).getLatitude(), 1e-9);
        menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        select(activity, menu.findItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // The share URL carries form-encoded text. Five gaps of about 50 m make about 0.25 km.
        assertTrue(share.getDataString(), share.getDataString().contains("0.25+km+run+in+mission+%22First+Run%22"));
    }

    @Test
    public void pausingStopsTheClockAndTrackingAndARingingPhonePausesTheRun() throws Exception {
        // BOUNCE tracking counts steps from the accelerometer, so the distance readout changes
        // with each bounce.
        settings(Constants.TRACKING.BOUNCE).commit();
        ZombiesRunMainActivity activity = launch();
        startFirstRun(activity);
        MissionRunService service = AppHost.missionRunService;

        // bounce(5) advances five simulated seconds, hence "0:05".
        bounce(5);
        String steps = text(activity, R.id.distance_readout);
        assertNotEquals("0", steps);
        assertEquals("0:05", text(activity, R.id.time_readout));

        // paused: neither the clock nor the steps move
        activity.findViewById(R.id.pause_resume_button).performClick();
        AppHost.idle();
        assertEquals(MissionRunService.ServiceState.PAUSED, service.getState());
        assertEquals(activity.getString(R.string.resume_label), text(activity, R.id.pause_resume_button));
        // The engine's wall clock is taken while paused; 60 s of bouncing must leave it unchanged.
        long clock = service.getEngine().getWallClock();
        bounce(60);
        assertEquals(clock, service.getEngine().getWallClock());
        assertEquals("0:05", text(activity, R.id.time_readout));
        assertEquals(steps, text(activity, R.id.distance_readout));

        activity.findViewById(R.id.pause_resume_button).performClick();
        // Five more seconds of running after resuming give "0:10".
        bounce(5);
        assertEquals(MissionRunService.ServiceState.RUNNING, service.getState());
        assertEquals("0:10", text(activity, R.id.time_readout));
        assertNotEquals(steps, text(activity, R.id.distance_readout));

        // the phone rings: the run pauses, and goes on when the call ends
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(MissionRunService.ServiceState.PAUSED, service.getState());
        assertEquals(activity.getString(R.string.resume_label), text(activity, R.id.pause_resume_button));
        AppHost.advance(30000);
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(MissionRunService.ServiceState.RUNNING, service.getState());
        AppHost.advance(1000);
        // One second after the call ends gives "0:11", which shows the call's time was left out.
        assertEquals("0:11", text(activity, R.id.time_readout));
        // Two pause events are expected, one for the button and one for the call.
        assertEquals(2, events(activity, service.getRunRecord(), MissionPausedEvent.class).size());
    }

    @Test
    public void startingWithoutPlaylistOrTrackingShowsTheWarnings() throws Exception {
        // Installs without settings(), so tracking is unset and the playlist warning is not
        // waived.
        AppHost.install("M-E01");
        ZombiesRunMainActivity activity = launch();
        openCategory(activity, "Story Missions");

        // neither a playlist nor tracking: one warning for both, whose negative answer goes back
        tapMission(activity, "FIRST RUN");
        AlertDialog both = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_message_no_playlist_tracking_title), shadowOf(both).getTitle());
        // The negative answer leaves the player on the mission screen.
        click(both, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ZombiesRunMainActivity.screenID.MISSION, activity.getCurrentScreenID());

        // the playlist warning waived: the tracking warning
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // With the playlist warning waived, the only thing left to warn about is tracking.
        prefs.edit().putBoolean("pref_ignore_empty_playlist", true).commit();
        tapMission(activity, "FIRST RUN");
        AlertDialog tracking = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_message_no_tracking_title), shadowOf(tracking).getTitle());
        click(tracking, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(ZombiesRunMainActivity.screenID.MISSION, activity.getCurrentScreenID());

        // tracking on, no playlist: the playlist warning, whose "don't ask again" is kept; the run starts
        prefs.edit().putBoolean("pref_ignore_empty_playlist", false)
                .putInt("tracking_mode_key", Constants.TRACKING.CONSTANT.ordinal()).commit();
        tapMission(activity, "FIRST RUN");
        AlertDialog playlist = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_message_empty_playlist_title), shadowOf(playlist).getTitle());
        ((CheckBox) playlist.findViewById(R.id.ignore_playlist_warning_checkbox)).setChecked(true);
        click(playlist, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("pref_ignore_empty_playlist", false));
        assertEquals(ZombiesRunMainActivity.screenID.MISSION_RUN, activity.getCurrentScreenID());
        assertEquals(MissionRunService.ServiceState.RUNNING, AppHost.missionRunService.getState());
    }

    @Test
    public void theStartingDecisionChosenBeforeTheRunIsSavedWithItsMission() throws Exception {
        settings(Constants.TRACKING.CONSTANT).commit();
        // M-E01's script offers two ways out
        Path script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "web/M-E01.json").toPath();
        JsonObject json = JsonParser.parseString(Files.readString(script)).getAsJsonObject();
        // Gson's JsonParser.parseString is lenient, so the single quotes and unquoted keys parse.
        json.add("starting_decisions", JsonParser.parseString("[{identifier:'ROAD',title:'Take the road',summary:''},"
                + "{identifier:'FIELDS',title:'Cut across the fields',summary:''}]"));
        Files.writeString(script, json.toString());
        ZombiesRunMainActivity activity = launch();
        openCategory(activity, "Story Missions");
        tapMission(activity, "FIRST RUN");

        AlertDialog decisions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_message_decision_title), shadowOf(decisions).getTitle());
        // Item 1 is the second decision, FIELDS.
        shadowOf(decisions).clickOnItem(1);
        AppHost.idle();
        assertEquals(ZombiesRunMainActivity.screenID.MISSION_RUN, activity.getCurrentScreenID());
        // The chosen identifier is saved on the mission record of the run just started.
        assertEquals("FIELDS", AppHost.missionRunService.getLastMissionRecord().getDecision());
    }

    // ---- the host's part: the device's decoder, speech engine, sensors, location and telephony

    /** The device's parts the run uses that Robolectric leaves to its host. */
    public static void hostDevice() {
        // the decoder: each clip of the packs and assets lasts what its bytes do at 8 kbit/s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1080, 0));
        // the speech engine has an English voice
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // The accelerometer is added so bounce finds a default sensor. Enabling the GPS provider
        // lets simulated fixes reach the app's listeners.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Installs M-E01 and saves the run settings: the tracking given, no playlist and no asking about it. */
    public static SharedPreferences.Editor settings(Constants.TRACKING tracking) throws Exception {
        // Installs M-E01 first. The editor comes back uncommitted, so callers can chain more puts
        // and must call commit().
        AppHost.install("M-E01");
        // Stores the tracking mode as its ordinal.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("tracking_mode_key", tracking.ordinal())
                .putBoolean("pref_ignore_empty_playlist", true);
    }

    /** Launches the app to the Overview, past the licence refusal, with the speech engine bound. */
    public static ZombiesRunMainActivity launch() throws Exception {
        // Starts the main activity with no launch intent.
        ZombiesRunMainActivity activity = AppHost.launch(null);
        // Robolectric's TextToSpeech leaves the engine's answer to its host
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The licence dialog is dismissed only when it is there and showing.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        if (licence != null && licence.isShowing()) {
            licence.dismiss();
        }
        // Lets the work posted by the speech engine's start and the dismissal run before the test
        // goes on.
        AppHost.idle();
        return activity;
    }

    /** Starts M-E01 from the story mission list. */
    public static void startFirstRun(ZombiesRunMainActivity activity) {
        openCategory(activity, "Story Missions");
        tapMission(activity, "FIRST RUN");
        // Fails if any warning dialog stopped the start. Callers first waive the playlist warning
        // and set tracking through settings().
        assertEquals(ZombiesRunMainActivity.screenID.MISSION_RUN, activity.getCurrentScreenID());
    }

    /** Stops the run, confirmed, and goes back to base. */
    public static void stopAndReturnToBase(ZombiesRunMainActivity activity) {
        // The first tap asks for confirmation, the positive button stops the run, and the second
        // tap, now return to base, leaves the run screen.
        activity.findViewById(R.id.stop_return_button).performClick();
        AppHost.idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.stop_return_button).performClick();
        AppHost.idle();
    }

    /** A GPS fix, accurate to 5 m. */
    static Location fix(double latitude, double longitude, long time) {
        // Tagged with the GPS provider name, the one hostDevice enables.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        // The caller supplies the time; tests pass times that rise in step with the simulated
        // advances.
        fix.setTime(time);
        return fix;
    }

    static void gps(Location fix) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to the registered listeners, then idles so the app's handling runs at
        // once.
        shadowOf(locations).simulateLocation(fix);
        AppHost.idle();
    }

    /** The accelerometer of a runner at two steps a second, sampled at 60 Hz, for the given seconds. */
    static void bounce(int seconds) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < seconds * 60; i++) {
            // g = 9.81 × (1.5 + sin(2πi/30)): one cycle every 30 samples is 0.5 s at 60 Hz, two
            // steps a second, swinging between 0.5 g and 2.5 g.
            float g = SensorManager.GRAVITY_EARTH * (float) (1.5 + Math.sin(2 * Math.PI * i / 30));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, g}).setTimestamp(i).build());
            // After every 60th sample, one second's worth, the looper advances 1000 ms, so
            // bounce(5) moves the clock 5 s.
            if (i % 60 == 59) {
                AppHost.advance(1000);
            }
        }
    }

    /** The phone's state changes, as the telephony service tells the apps. */
    static void phone(int state, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow's call state is set before the broadcast, so the app reads the same state
        // from TelephonyManager as the broadcast reports.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        // The broadcast carries the state string in EXTRA_STATE.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra));
        AppHost.idle();
    }

    // ---- the user's taps and what the app shows and saves

    /** Taps a row of the navigation drawer. */
    static void openCategory(ZombiesRunMainActivity activity, String label) {
        // The navigation drawer is a ListFragment whose rows are matched by their shown text.
        ListFragment drawer = (ListFragment) activity.getFragmentManager().findFragmentById(R.id.nav_drawer);
        tapRow(drawer.getListView(), label);
    }

    /** Taps the row of the mission list that shows the given text. */
    static void tapMission(ZombiesRunMainActivity activity, String label) {
        tapRow((ListView) activity.findViewById(R.id.missions_list), label);
    }

    static void tapRow(ListView list, String label) {
        // Builds each row through the adapter with no view to reuse, then clicks the first row
        // whose texts contain the label exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains(label)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppHost.idle();
                return;
            }
        }
        // Fails the test when no row shows the label.
        throw new AssertionError("no row " + label);
    }

    static void click(AlertDialog dialog, int which) {
        // Idles after the click so the dialog's handler and what it posts run.
        dialog.getButton(which).performClick();
        AppHost.idle();
    }

    static String text(ZombiesRunMainActivity activity, int id) {
        // Assumes the view with this id is a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the run screen's event log, row by row. */
    static List<String> logRows(ZombiesRunMainActivity activity) {
        ListView log = activity.findViewById(R.id.event_log_list);
        List<String> rows = new ArrayList<>();
        // Each row may add several texts, so the result is flattened and not one entry per row.
        for (int i = 0; i < log.getAdapter().getCount(); i++) {
            rows.addAll(AppHost.texts(log.getAdapter().getView(i, null, log)));
        }
        return rows;
    }

    /** The action bar's menu as the activity prepares it. */
    static Menu menu(ZombiesRunMainActivity activity) {
        // Calls create and then prepare, as the framework does, so visibility set while preparing
        // is applied. Callers build it again after any change.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    static void select(ZombiesRunMainActivity activity, MenuItem item) {
        // Sends the item as if picked from the options panel, then idles to run what it posts.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        AppHost.idle();
    }

    /** The run's saved events of a type, in time order. */
    static <T extends Event> List<T> events(ZombiesRunMainActivity activity, RunRecord record, Class<T> type) {
        // Reloads the record first, since the service writes events after the test last read it.
        activity.getDatabaseHelper().getRunRecordDao().refresh(record);
        List<T> found = new ArrayList<>();
        for (Event event : record.getEvents()) {
            // isInstance also matches subclasses of the type.
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }
}
