/*
 * Drives the app's ZombieLink features end to end under Robolectric. Each test launches the main
 * activity through AppHost and opens the ZombieLink preference screen from the options menu. It
 * then taps rows and fills dialogs, and checks both the device's Player row and the user records
 * of AppHost's ZombieLinkServer. Work that runs off the test thread is awaited with
 * AppHost.waitFor or AppHost.idle before assertions. Every helper reads the activity field, so a
 * screen must be opened first. Dialogs are found either by fragment tag or by the title of a
 * showing AlertDialog.
 */
package com.dalralix.zombiesrun2.zombielink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalralix.server.ZombieLinkServer;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun1.orm.models.MissionEvent;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.NewTrackEvent;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.AppHost;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.game.MissionRunTest;
import com.dalralix.zombiesrun2.managers.BaseManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** ZombieLink through its screen, dialogs and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ZombieLinkTest {

    /**
     * Set by openZombieLink or by a launch, and read by every helper below, so it must be the
     * activity currently on screen.
     */
    private ZombiesRunMainActivity activity;

    /**
     * A JUnit rule, so AppHost.Process wraps each test method.
     */
    @Rule
    public final AppHost.Process process = new AppHost.Process();

    /**
     * Registration alone does not log in. After the server accepts the new name, a Registration
     * dialog mentions the activation email and the server holds the typed email. The service stays
     * NOT_LOGGED_IN.
     */
    @Test
    public void registersANewNameAndIsToldToActivate() {
        PreferenceFragment screen = openZombieLink();
        tap(screen, "button_zombielink_register_key");
        AlertDialog dialog = (AlertDialog) dialog("dialog_register");
        type(dialog, R.id.reg_txt_username, "runner5");
        type(dialog, R.id.reg_txt_email, "runner5@example.com");
        type(dialog, R.id.reg_txt_password, "secret99");
        // The request is handled off the test thread, so the check below waits for the result
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppHost.waitFor(() -> shown("ZombieLink Registration") != null);
        assertTrue(String.valueOf(shadowOf(shown("ZombieLink Registration")).getMessage()).contains("activation email"));
        assertEquals("runner5@example.com", AppHost.zombieLinkServer.user("runner5").email);
        assertEquals(ZombieLinkService.ZombieLinkState.NOT_LOGGED_IN, AppHost.zombieLink.get().getState());
    }

    /**
     * The Register button is enabled only once name, email and password all pass the client's
     * checks. A name the server already holds still passes them, so the refusal comes back from
     * the server as field errors.
     */
    @Test
    public void registrationChecksNameAndEmailAndShowsTheServersFieldErrors() {
        AppHost.zombieLinkServer.addUser("taken", "taken@example.com", "secret99");
        PreferenceFragment screen = openZombieLink();
        tap(screen, "button_zombielink_register_key");
        AlertDialog dialog = (AlertDialog) dialog("dialog_register");
        Button register = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The button is disabled while every field is empty.
        assertFalse(register.isEnabled());
        type(dialog, R.id.reg_txt_username, "runner6");
        assertFalse("name only", register.isEnabled());

        type(dialog, R.id.reg_txt_username, "");
        type(dialog, R.id.reg_txt_email, "runner6@example.com");
        type(dialog, R.id.reg_txt_password, "secret99");
        // The email and password are valid, so the empty name alone keeps the button disabled.
        assertFalse("empty name", register.isEnabled());
        type(dialog, R.id.reg_txt_username, "bad name!");
        assertFalse("bad name", register.isEnabled());
        assertTrue(((TextView) dialog.findViewById(R.id.reg_lbl_username_limit)).getText().toString()
                .contains("Letters, numbers and underscores only."));
        // "taken" is well formed, so only the email's missing dotted domain keeps the button
        // disabled here.
        type(dialog, R.id.reg_txt_username, "taken");
        type(dialog, R.id.reg_txt_email, "runner6@example");
        assertFalse("bad e-mail", register.isEnabled());
        type(dialog, R.id.reg_txt_email, "runner6@example.com");
        assertTrue(register.isEnabled());

        // the server refuses a taken name with its field errors, which the error dialog lists
        register.performClick();
        AppHost.waitFor(() -> shown("ZombieLink Error") != null);
        assertTrue(String.valueOf(shadowOf(shown("ZombieLink Error")).getMessage())
                .contains(" - A user with that username already exists."));
        // The server's user lookup returns null for the address of the refused registration.
        assertNull(AppHost.zombieLinkServer.user("runner6@example.com"));
    }

    /**
     * Logs in through the Overview's ZombieLink notice and checks that the server's token, email
     * and device id reach the Player row. It also checks that the notice disappears. It then logs
     * out from the ZombieLink screen and checks that those fields are cleared.
     */
    @Test
    public void logsInFromTheOverviewNoticeAndOutFromTheZombieLinkScreen() {
        AppHost.zombieLinkServer.addUser("runner7", "runner7@example.com", "secret99");
        activity = AppHost.launch(null);
        // The helper returns -1 when no notice row shows ZOMBIELINK.
        int row = zombieLinkNotice();
        assertTrue("no ZombieLink notice", row >= 0);
        ((ListView) activity.findViewById(R.id.overview_notice_list)).performItemClick(null, row, row);
        AppHost.idle();
        // Clicking the notice shows a dialog titled ZombieLink, whose positive button leads on to
        // the login dialog.
        shown("ZombieLink").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        logIn("runner7", "secret99");
        // The token appears only after the login round trip. The synchronisation that follows is
        // awaited separately with synced().
        AppHost.waitFor(() -> player().getToken() != null);

        ZombieLinkServer.User user = AppHost.zombieLinkServer.user("runner7");
        AppHost.waitFor(() -> synced(user));
        assertEquals("runner7@example.com", player().getEmail());
        assertEquals(user.token, player().getToken());
        // The device id the server stored equals IdentityManager's id for this activity.
        assertEquals(IdentityManager.id(activity), user.deviceid);
        assertEquals(-1, zombieLinkNotice());

        PreferenceFragment screen = openZombieLinkScreen();
        assertEquals("Logged in as runner7@example.com", screen.findPreference("button_zombielink_log_in_out_key").getTitle().toString());
        tap(screen, "button_zombielink_log_in_out_key");
        // The log-out confirmation is the latest AlertDialog, and its positive button performs the
        // log-out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(ZombieLinkService.ZombieLinkState.NOT_LOGGED_IN, AppHost.zombieLink.get().getState());
        assertNull(player().getEmail());
        assertNull(player().getToken());
        // The row's title switches back from the logged-in email to Log in.
        assertEquals("Log in", screen.findPreference("button_zombielink_log_in_out_key").getTitle().toString());
    }

    /**
     * Logs in by email with a wrong password. The error dialog reports unrecognised credentials,
     * and nothing is written to the Player row.
     */
    @Test
    public void badCredentialsShowTheErrorDialogAndStayLoggedOut() {
        AppHost.zombieLinkServer.addUser("runner8", "runner8@example.com", "secret99");
        PreferenceFragment screen = openZombieLink();
        tap(screen, "button_zombielink_log_in_out_key");
        logIn("runner8@example.com", "wrong-password");
        AppHost.waitFor(() -> shown("ZombieLink Error") != null);
        assertTrue(String.valueOf(shadowOf(shown("ZombieLink Error")).getMessage()).contains("credentials were not recognised"));
        assertEquals(ZombieLinkService.ZombieLinkState.NOT_LOGGED_IN, AppHost.zombieLink.get().getState());
        assertNull(player().getEmail());
    }

    @Test
    public void aLogInWithZombieLinkUnreachableShowsTheConnectionFailure() {
        PreferenceFragment screen = openZombieLink();
        // The servers are stopped before the tap, so the login request cannot connect. The error
        // dialog then shows a connection failure rather than a credentials error.
        AppHost.stopServers();
        tap(screen, "button_zombielink_log_in_out_key");
        logIn("runner8@example.com", "secret99");
        AppHost.waitFor(() -> shown("ZombieLink Error") != null);
        assertTrue(String.valueOf(shadowOf(shown("ZombieLink Error")).getMessage()).contains("Could not connect to ZombieLink"));
        assertEquals(ZombieLinkService.ZombieLinkState.NOT_LOGGED_IN, AppHost.zombieLink.get().getState());
    }

    /**
     * Writes a run, its mission record, a scene event, a track event and three GPS fixes straight
     * to the database. One synchronisation then sends them all to the server as a single JSON run
     * record.
     */
    @Test
    public void synchronisingPushesAFinishedRunWithItsEventsAndGpsData() {
        AppHost.zombieLinkServer.addUser("runner9", "runner9@example.com", "secret99");
        PreferenceFragment screen = openZombieLink();
        logInOnScreen(screen, "runner9");

        // the database rows a finished run leaves (MissionRunService)
        DatabaseHelper db = activity.getDatabaseHelper();
        // The end time is 1,800,000 ms after the start. The 5000 comes back below as the sent
        // distance.
        RunRecord run = new RunRecord(new Date(1700000000000L), new Date(1700001800000L), 5000, 6000, false);
        run.setPlayer(player());
        db.getRunRecordDao().create(run);
        MissionRecord mission = new MissionRecord(true, "M-E01", new Date(1700000010000L));
        mission.setRunRecord(run);
        db.getMissionRecordDao().create(mission);
        SceneStartedEvent scene = new SceneStartedEvent();
        scene.setCode("M-E01-S1");
        scene.setAudioCompleted(true);
        scene.setHappenedText("You arrive at Abel.");
        scene.setTime(new Date(1700000020000L));
        scene.setMissionRecord(mission);
        db.getMissionEventDao().create(scene);
        NewTrackEvent track = new NewTrackEvent();
        track.setArtistName("Band");
        track.setTrackName("Song");
        track.setTime(new Date(1700000030000L));
        track.setRunRecord(run);
        db.getRunEventDao().create(track);
        for (int i = 0; i < 3; i++) {
            // The fixes are one minute apart. The third fix has 51.5 + 2 × 0.001 = 51.502 as its
            // first argument, which is checked below.
            GPSPosition fix = new GPSPosition(51.5 + i * 0.001, -0.12, 20, 5, new Date(1700000000000L + i * 60000));
            fix.setRunrecord(run);
            db.getGpsPositionDao().create(fix);
        }

        tap(screen, "button_zombielink_synchronise_key");
        ZombieLinkServer.User user = AppHost.zombieLinkServer.user("runner9");
        // The wait also requires the state to be back at LOGGED_IN, so the synchronisation has
        // finished before the row is read.
        AppHost.waitFor(() -> !user.runRecords.isEmpty() && synced(user)
                && AppHost.zombieLink.get().getState() == ZombieLinkService.ZombieLinkState.LOGGED_IN);
        JsonObject sent = user.runRecords.values().iterator().next();
        assertEquals(5000, sent.get("distance").getAsInt());
        JsonObject missionSent = sent.getAsJsonArray("missionrecords").get(0).getAsJsonObject();
        assertEquals("M-E01", missionSent.get("missioncode").getAsString());
        assertEquals("M-E01-S1", missionSent.getAsJsonArray("missionevents").get(0).getAsJsonObject().get("code").getAsString());
        assertEquals("Song", sent.getAsJsonArray("runevents").get(0).getAsJsonObject().get("name").getAsString());
        JsonArray gps = sent.getAsJsonArray("gpsdata");
        assertEquals(3, gps.size());
        // Each gpsdata entry is an array. Element 1 of the third entry carries that fix's first
        // constructor argument.
        assertEquals(51.502, gps.get(2).getAsJsonArray().get(1).getAsDouble(), 1e-9);
        // refresh reloads the row, so the synchronised flag and uri written by the synchronisation
        // are read from the database.
        db.getRunRecordDao().refresh(run);
        assertTrue(run.getSynchronised());
        // The run's uri is the key the server filed the record under.
        assertEquals(user.runRecords.keySet().iterator().next(), run.getUri());
    }

    /**
     * Puts a run record only on the server, with one itemscollected mission event and one newtrack
     * run event. A synchronisation creates it locally, and the run log then lists it.
     */
    @Test
    public void aRunOnlyOnTheServerIsPulledIntoTheRunLog() {
        ZombieLinkServer.User user = AppHost.zombieLinkServer.addUser("runner10", "runner10@example.com", "secret99");
        // Gson's parser here accepts the unquoted keys and single-quoted strings. The map key also
        // serves as the run's uri when the run is looked up below.
        user.runRecords.put("user/me/runrecord/77/", JsonParser.parseString("{started:'2023-03-01T07:00:00+0000',"
                + "ended:'2023-03-01T07:40:00+0000',distance:7777,paces:8000,"
                + "missionrecords:[{started:'2023-03-01T07:00:05+0000',completed:true,missioncode:'M-E01',"
                + "uuid:'5f0c3a52-1d7e-4a7e-9a51-7d1f1b1e0a01',previous:'',starting_decision_identifier:'',"
                + "missionevents:[{eventtype:'itemscollected',code:'AXE',quantity:2,time:'2023-03-01T07:10:00+0000'}]}],"
                + "runevents:[{eventtype:'newtrack',artist:'Band',name:'Song',time:'2023-03-01T07:01:00+0000'}]}").getAsJsonObject());
        PreferenceFragment screen = openZombieLink();
        logInOnScreen(screen, "runner10");
        tap(screen, "button_zombielink_synchronise_key");
        DatabaseHelper db = activity.getDatabaseHelper();
        // RunRecord.find by the server's key returns null until the pull has stored the run.
        AppHost.waitFor(() -> RunRecord.find("user/me/runrecord/77/", db) != null && synced(user)
                && AppHost.zombieLink.get().getState() == ZombieLinkService.ZombieLinkState.LOGGED_IN);
        RunRecord pulled = RunRecord.find("user/me/runrecord/77/", db);
        assertEquals(7777, pulled.getDistance());
        assertEquals(1, pulled.getRunEvents().size());
        // The stored mission event goes through MissionEvent.upgrade before it is cast to
        // ItemsCollectedEvent to read its quantity of 2.
        assertEquals(2, ((ItemsCollectedEvent) MissionEvent.upgrade(pulled.getFirstMissionRecord().getMissionEvents().iterator().next())).getQuantity());

        // the activity reloads its report when the pull ends, and the run log lists the run
        List<String> rows = runLog(db);
        // 7777 m shows as 7.78 km, and the forty minutes between started and ended show as 40:00.
        // Mission code M-E01 is listed as S1 E1: First Run.
        assertTrue(rows.toString(), rows.containsAll(List.of("7.78 km in 40:00", "S1 E1: First Run")));
    }

    /**
     * A run recorded and synchronised on one install comes back after AppHost.reinstall. This
     * happens once the runner logs in again and keeps the account's base in the conflict dialog.
     */
    @Test
    public void aRunSyncedFromOneInstallComesBackOnAFreshInstall() throws Exception {
        ZombieLinkServer.User user = AppHost.zombieLinkServer.addUser("runner12", "runner12@example.com", "secret99");
        MissionRunTest.hostDevice();
        // Constant tracking is committed before MissionRunTest launches the activity.
        MissionRunTest.settings(Constants.TRACKING.CONSTANT).commit();
        activity = MissionRunTest.launch();
        PreferenceFragment screen = openZombieLinkScreen();
        logInOnScreen(screen, "runner12");
        // a first run of M-E01, a minute at 6:00 a km, stopped and back at base
        MissionRunTest.startFirstRun(activity);
        // One minute at 6:00 a km covers 60 / 360 ≈ 0.167 km, which the run log shows as 0.17 km.
        AppHost.advance(60000);
        MissionRunTest.stopAndReturnToBase(activity);
        screen = openZombieLinkScreen();
        tap(screen, "button_zombielink_synchronise_key");
        AppHost.waitFor(() -> !user.runRecords.isEmpty() && synced(user));

        // a new install logs in to the account; its own new base differs, and the runner keeps the account's
        AppHost.reinstall();
        screen = openZombieLink();
        logInOnScreen(screen, "runner12");
        // The fresh install's base differs from the account's, so its first synchronisation stops
        // at the conflict dialog. Choosing the ZombieLink option pulls the account's data.
        choose(synchroniseToConflict(screen), R.id.base_conflict_option_zombielink);
        DatabaseHelper fresh = activity.getDatabaseHelper();
        // The server's only key belongs to the run uploaded before the reinstall.
        AppHost.waitFor(() -> RunRecord.find(user.runRecords.keySet().iterator().next(), fresh) != null);
        List<String> rows = runLog(fresh);
        assertTrue(rows.toString(), rows.get(0).startsWith("0.17 km in ") && rows.contains("S1 E1: First Run"));
    }

    /**
     * Covers the three answers to a base conflict. Postponing leaves each side as it was, keeping
     * the device's base sends it to the server, and taking the server's base overwrites the
     * device's.
     */
    @Test
    public void aBaseChangedOnBothSidesAsksWhichToKeep() {
        ZombieLinkServer.User user = AppHost.zombieLinkServer.addUser("runner11", "runner11@example.com", "secret99");
        PreferenceFragment screen = openZombieLink();
        logInOnScreen(screen, "runner11");
        // the first synchronisation sends the device's base to the new account
        Date never = player().getLastSynchronised();
        tap(screen, "button_zombielink_synchronise_key");
        AppHost.waitFor(() -> !player().getLastSynchronised().equals(never));
        assertTrue(synced(user));
        int materials = player().getMaterials();

        // later: nothing changes on either side
        changeBothSides(user, 700);
        // Both sides have changed since the last synchronisation, so synchronising stops at the
        // conflict dialog.
        AlertDialog conflict = synchroniseToConflict(screen);
        choose(conflict, R.id.base_conflict_option_procrastinate);
        // Postponing keeps the device's extra 5 materials and the server's 700.
        assertEquals(materials + 5, player().getMaterials());
        assertEquals(700, user.player.get("materials").getAsInt());

        // keep the device's base: the server gets it
        conflict = synchroniseToConflict(screen);
        Date before = player().getLastSynchronised();
        choose(conflict, R.id.base_conflict_option_device);
        AppHost.waitFor(() -> !player().getLastSynchronised().equals(before));
        assertTrue(synced(user));
        // The server now holds the device's count: the materials after the first synchronisation
        // plus 5.
        assertEquals(materials + 5, user.player.get("materials").getAsInt());

        // take the server's base: the device gets it
        changeBothSides(user, 900);
        // After the second changeBothSides, with 900 on the server and 5 more on the device, a new
        // conflict is raised.
        conflict = synchroniseToConflict(screen);
        choose(conflict, R.id.base_conflict_option_zombielink);
        // Taking the server's base gives the device 900 materials and sets its last update equal
        // to its last synchronisation.
        assertEquals(900, player().getMaterials());
        assertEquals(player().getLastUpdated(), player().getLastSynchronised());
    }

    /** Another device changes the account's base an hour on; this device builds too. */
    private void changeBothSides(ZombieLinkServer.User user, int serverMaterials) {
        // lastupdated is set an hour ahead and printed with DATE_FORMATTER, which makes the
        // server's base newer than the device's last synchronisation. The device's extra 5
        // materials make its own base differ as well.
        user.player.addProperty("materials", serverMaterials);
        user.player.addProperty("lastupdated", ZombieLinkService.DATE_FORMATTER.print(new DateTime().plusHours(1)));
        BaseManager.INSTANCE.addMaterials(5);
    }

    /** Once the activity's report holds every saved run, the texts of the run log's rows, opened from the drawer. */
    private List<String> runLog(DatabaseHelper db) {
        // Waits until the activity's report has one run-statistics entry per saved run, so the
        // list is complete before it is read.
        AppHost.waitFor(() -> activity.getActivityReport().getRunStatistics().size() == db.getRunRecordDao().countOf());
        ListView drawer = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.nav_drawer)).getListView();
        // Drawer position 2 opens the run log, as the next assertion confirms.
        drawer.performItemClick(null, 2, 2);
        AppHost.idle();
        assertEquals(ZombiesRunMainActivity.screenID.RUN_LOGS_LIST, activity.getCurrentScreenID());
        ListView log = activity.findViewById(R.id.runlogs_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < log.getAdapter().getCount(); i++) {
            // getView is called with no view to recycle, so each row is built afresh.
            // AppHost.texts collects the strings it shows.
            rows.addAll(AppHost.texts(log.getAdapter().getView(i, null, log)));
        }
        return rows;
    }

    /** The row of the Overview's ZombieLink notice, or -1. */
    private int zombieLinkNotice() {
        // Scans each notice row's texts for ZOMBIELINK and returns the first match's position.
        ListView notices = activity.findViewById(R.id.overview_notice_list);
        for (int i = 0; i < notices.getAdapter().getCount(); i++) {
            if (AppHost.texts(notices.getAdapter().getView(i, null, notices)).contains("ZOMBIELINK")) {
                return i;
            }
        }
        return -1;
    }

    /** The device holds as its last synchronisation the state the server holds. */
    private boolean synced(ZombieLinkServer.User user) {
        // True only when the device's last synchronisation, printed with DATE_FORMATTER, equals
        // the server player's lastupdated string. The two therefore agree to the formatter's
        // precision.
        return ZombieLinkService.DATE_FORMATTER.print(new DateTime(player().getLastSynchronised()))
                .equals(user.player.get("lastupdated").getAsString());
    }

    private AlertDialog synchroniseToConflict(PreferenceFragment screen) {
        // Taps synchronise, waits until the base-conflict dialog is showing, and returns that
        // dialog.
        tap(screen, "button_zombielink_synchronise_key");
        AppHost.waitFor(() -> shown(activity.getString(R.string.alert_message_base_state_conflict_title)) != null);
        return shown(activity.getString(R.string.alert_message_base_state_conflict_title));
    }

    private void choose(AlertDialog conflict, int option) {
        ((RadioButton) conflict.findViewById(option)).performClick();
        // The radio option is selected before the positive button is pressed. The final assertion
        // checks that the dialog has closed.
        conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(conflict.isShowing());
    }

    private PreferenceFragment openZombieLink() {
        // Launches a fresh main activity and stores it for the helpers.
        activity = AppHost.launch(null);
        return openZombieLinkScreen();
    }

    private PreferenceFragment openZombieLinkScreen() {
        Menu menu = new RoboMenu(activity);
        // The menu is filled through onCreatePanelMenu so the ZombieLink item exists before it is
        // selected. idle lets the screen change finish before the fragment is read from the main
        // container.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_item_zombielink));
        AppHost.idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.activity_zombies_run_main);
    }

    /** Fills the login dialog (tag "dialog") and presses Log in. */
    private void logIn(String identity, String password) {
        // The login dialog is the fragment tagged "dialog". The identity may be a username or an
        // email, since the tests use both.
        AlertDialog dialog = (AlertDialog) dialog("dialog");
        type(dialog, R.id.txt_email, identity);
        type(dialog, R.id.txt_password, password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void logInOnScreen(PreferenceFragment screen, String identity) {
        tap(screen, "button_zombielink_log_in_out_key");
        // Always uses the password these tests give to addUser.
        logIn(identity, "secret99");
        AppHost.waitFor(() -> player().getToken() != null);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private Player player() {
        // Reads the current player from the database on each call, so it reflects changes made off
        // the test thread.
        return activity.getDatabaseHelper().getCurrentPlayer(activity);
    }

    /** Taps the preference's row in the screen's list. */
    private static void tap(PreferenceFragment screen, String key) {
        // Matches the row whose item is this very Preference object. The click is followed by idle
        // so its effect has happened on return, and a key with no row fails the test.
        Preference preference = screen.findPreference(key);
        ListView list = screen.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private Dialog dialog(String tag) {
        // If no fragment carries the tag, the cast yields null and getDialog throws a
        // NullPointerException.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The showing dialog with this title, or null. */
    private static AlertDialog shown(String title) {
        // String.valueOf turns a missing title into "null", so only showing AlertDialogs with
        // exactly this title match.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
