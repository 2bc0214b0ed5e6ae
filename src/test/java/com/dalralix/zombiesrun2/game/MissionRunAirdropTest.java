package com.dalralix.zombiesrun2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.vending.billing.InAppBillingStandIn;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.events.MissionPausedEvent;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.AppHost;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.TestTimedOutException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * An airdrop run: from the airdrop screen's map to the drop point, its scenes laid out by distance. And a supply
 * run, which the same season pass opens. Both are in the table of contents the app comes with; the content server
 * (whose table names only the story missions) is stopped, so the app keeps that one.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionRunAirdropTest {

    /** The store where the player owns the season pass that the airdrop list accepts. */
    static class PaidBilling extends InAppBillingStandIn {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
            answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("com.dalralix.zombiesrun.pass.z1pass");
            answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"com.dalralix.zombiesrun.pass.z1pass\"}");
            answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
            return answer;
        }
    }

    // where the runner stands, and a drop point 2 km north pressed on the map
    private static final LatLng ORIGIN = new LatLng(51.5, -0.1);
    private static final LatLng DROP = new LatLng(51.518, -0.1);
    private long time;

    @Rule
    public final AppHost.Process process = new AppHost.Process(new PaidBilling());

    @Before
    public void device() {
        MissionRunTest.hostDevice();
    }

    @Test
    public void anAirdropRunPlaysItsScenesAsTheRunnerNearsTheDropPoint() throws Exception {
        ZombiesRunMainActivity activity = airdropScreen();
        MissionRunService service = startRun(activity);
        RunRecord record = service.getRunRecord();

        Map<String, Integer> startedAt = runToTheDropPoint(activity, record);
        assertEquals(List.of("AD-A-01", "AD-C-01", "AD-G-01"), new ArrayList<>(startedAt.keySet()));
        assertEquals(0, (int) startedAt.get("AD-A-01"));
        assertTrue(startedAt.toString(), startedAt.get("AD-C-01") > 600 && startedAt.get("AD-C-01") < 1000);
        assertTrue(startedAt.toString(), startedAt.get("AD-G-01") > 1300);
        assertTrue(service.isMissionCompleted());
        assertEquals(String.valueOf((float) DROP.latitude), record.getDrop_lat());
    }

    @Test
    public void aReturnRunChosenInTheSettingsBarEndsWithItsHomecomingScene() throws Exception {
        ZombiesRunMainActivity activity = airdropScreen();
        // the return trip, picked in the settings bar's airdrop route dialog
        activity.findViewById(R.id.settings_airdrop).performClick();
        AppHost.idle();
        MissionRunTest.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(),
                activity.getString(R.string.return_label));
        assertEquals(activity.getString(R.string.return_label), MissionRunTest.text(activity, R.id.airdrop_text));
        MissionRunService service = within(60, () -> startRun(activity));
        RunRecord record = service.getRunRecord();

        // the scenes of the way out, then the homecoming that ends the return leg
        Map<String, Integer> startedAt = runToTheDropPoint(activity, record);
        assertEquals(List.of("AD-A-01", "AD-C-01", "AD-G-01", "AD-I-01"), new ArrayList<>(startedAt.keySet()));
        assertTrue(startedAt.toString(), startedAt.get("AD-I-01") > startedAt.get("AD-G-01"));
        assertTrue(service.isMissionCompleted());
    }

    @Test
    public void aSecondAirdropRunInTheSameSessionPlacesItsScenesAlongItsOwnWay() throws Exception {
        ZombiesRunMainActivity activity = airdropScreen();
        runToTheDropPoint(activity, startRun(activity).getRunRecord());
        MissionRunTest.stopAndReturnToBase(activity);

        // the same drop point again: the scenes come where they came the first time
        dropPoint(activity);
        MissionRunService service = startRun(activity);
        Map<String, Integer> startedAt = runToTheDropPoint(activity, service.getRunRecord());
        assertEquals(List.of("AD-A-01", "AD-C-01", "AD-G-01"), new ArrayList<>(startedAt.keySet()));
        assertTrue(startedAt.toString(), startedAt.get("AD-C-01") > 600 && startedAt.get("AD-C-01") < 1000);
        assertTrue(startedAt.toString(), startedAt.get("AD-G-01") > 1300);
        assertTrue(service.isMissionCompleted());
    }

    @Test
    public void aStoppedSupplyRunPlaysItsLastSceneThroughARingingPhoneAndOffersTheWayBack() throws Exception {
        // the supply run's clips last 10 s: its last scene outlasts the wait for the return button
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        AppHost.install("SR-01");
        MissionRunTest.settings(Constants.TRACKING.CONSTANT).commit();
        AppHost.contentServer.stop();
        ZombiesRunMainActivity activity = MissionRunTest.launch();
        MissionRunTest.openCategory(activity, "Supply Runs");
        MissionRunTest.tapMission(activity, "SUPPLY RUN");
        MissionRunService service = AppHost.missionRunService;
        AppHost.advance(30000);

        // stopped, the run plays its last scene; the phone rings meanwhile
        activity.findViewById(R.id.stop_return_button).performClick();
        AppHost.idle();
        MissionRunTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MissionRunService.ServiceState.STOPPING, service.getState());
        MissionRunTest.phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        AppHost.advance(5000);
        assertEquals(activity.getString(R.string.return_to_base), MissionRunTest.text(activity, R.id.stop_return_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_return_button).getVisibility());

        // the call ends, and the scene: the run is saved without a pause, and the button goes back to base
        MissionRunTest.phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        AppHost.advance(10000);
        assertEquals(MissionRunService.ServiceState.STOP, service.getState());
        RunRecord record = service.getRunRecord();
        assertTrue(MissionRunTest.events(activity, record, MissionPausedEvent.class).isEmpty());
        assertNotNull(record.getEnded());
        activity.findViewById(R.id.stop_return_button).performClick();
        AppHost.idle();
        assertEquals(ZombiesRunMainActivity.screenID.OVERVIEW, activity.getCurrentScreenID());
    }

    /** Launches the app to the airdrop screen, the runner standing at the origin and the drop point pressed. */
    private ZombiesRunMainActivity airdropScreen() throws Exception {
        AppHost.install("AD-01");
        MissionRunTest.settings(Constants.TRACKING.GPS).commit();
        AppHost.contentServer.stop();
        ZombiesRunMainActivity activity = MissionRunTest.launch();
        dropPoint(activity);
        return activity;
    }

    /** Opens the airdrop screen, the runner standing at the origin, and presses the drop point on its map. */
    private void dropPoint(ZombiesRunMainActivity activity) {
        time = System.currentTimeMillis();
        MissionRunTest.openCategory(activity, "Airdrops");
        assertEquals(ZombiesRunMainActivity.screenID.AIRDROP, activity.getCurrentScreenID());
        MissionRunTest.gps(MissionRunTest.fix(ORIGIN.latitude, ORIGIN.longitude, time));
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.airdrop_map)).getMap();
        map.longClick(DROP);
        AppHost.idle();
    }

    private static MissionRunService startRun(ZombiesRunMainActivity activity) {
        assertTrue(AppHost.texts(activity.findViewById(R.id.airdrop_action_block))
                .contains(activity.getString(R.string.airdrop_start_run)));
        activity.findViewById(R.id.airdrop_action_block).performClick();
        AppHost.idle();
        assertEquals(ZombiesRunMainActivity.screenID.MISSION_RUN, activity.getCurrentScreenID());
        return AppHost.missionRunService;
    }

    /**
     * Does a step of the test within the given seconds, else fails it with JUnit's timeout. Robolectric keeps a
     * test's timeout by interrupting its thread, which a loop that never waits doesn't notice: this stops it.
     */
    @SuppressWarnings("removal")
    private static <T> T within(int seconds, Supplier<T> step) throws TestTimedOutException {
        Thread test = Thread.currentThread();
        TestTimedOutException timedOut = new TestTimedOutException(seconds, TimeUnit.SECONDS);
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000L);
                // where the step was
                timedOut.setStackTrace(test.getStackTrace());
                test.stop();
            } catch (InterruptedException done) {
                // the step ended in time
            }
        });
        watchdog.start();
        try {
            return step.get();
        } catch (ThreadDeath stopped) {
            throw timedOut;
        } finally {
            watchdog.interrupt();
        }
    }

    /** Runs to the drop point and 100 m on, a fix every 20 s 100 m further on: where each scene starts. */
    private Map<String, Integer> runToTheDropPoint(ZombiesRunMainActivity activity, RunRecord record) {
        Map<String, Integer> startedAt = new LinkedHashMap<>();
        for (int metres = 0; metres <= 2100; metres += 100) {
            double latitude = ORIGIN.latitude + (DROP.latitude - ORIGIN.latitude) * metres / 2000;
            MissionRunTest.gps(MissionRunTest.fix(latitude, ORIGIN.longitude, time + metres * 200L));
            AppHost.advance(20000);
            for (SceneStartedEvent scene : MissionRunTest.events(activity, record, SceneStartedEvent.class)) {
                startedAt.putIfAbsent(scene.getCode(), metres);
            }
        }
        return startedAt;
    }
}
