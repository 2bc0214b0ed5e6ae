package com.dalralix.zombiesrun2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.vending.billing.InAppBillingStandIn;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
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
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An airdrop run: from the airdrop screen's map to the drop point, its scenes laid out by distance. */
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

    @Rule
    public final AppHost.Process process = new AppHost.Process(new PaidBilling());

    @Before
    public void device() {
        MissionRunTest.hostDevice();
    }

    @Test
    public void anAirdropRunPlaysItsScenesAsTheRunnerNearsTheDropPoint() throws Exception {
        AppHost.install("AD-01");
        MissionRunTest.settings(Constants.TRACKING.GPS).commit();
        // the airdrop is in the table of contents the app comes with; the content server (whose
        // table names only the story missions) is stopped, so the app keeps that one
        AppHost.contentServer.stop();
        ZombiesRunMainActivity activity = MissionRunTest.launch();

        // where the runner stands, and a drop point 2 km north pressed on the map
        LatLng origin = new LatLng(51.5, -0.1);
        LatLng drop = new LatLng(51.518, -0.1);
        long time = System.currentTimeMillis();
        MissionRunTest.openCategory(activity, "Airdrops");
        assertEquals(ZombiesRunMainActivity.screenID.AIRDROP, activity.getCurrentScreenID());
        MissionRunTest.gps(MissionRunTest.fix(origin.latitude, origin.longitude, time));
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.airdrop_map)).getMap();
        map.longClick(drop);
        AppHost.idle();
        assertTrue(AppHost.texts(activity.findViewById(R.id.airdrop_action_block))
                .contains(activity.getString(R.string.airdrop_start_run)));
        activity.findViewById(R.id.airdrop_action_block).performClick();
        AppHost.idle();
        assertEquals(ZombiesRunMainActivity.screenID.MISSION_RUN, activity.getCurrentScreenID());
        MissionRunService service = AppHost.missionRunService;
        RunRecord record = service.getRunRecord();

        // run to the drop point, a fix every 20 s 100 m further on: where each scene starts
        Map<String, Integer> startedAt = new LinkedHashMap<>();
        for (int metres = 0; metres <= 2100; metres += 100) {
            double latitude = origin.latitude + (drop.latitude - origin.latitude) * metres / 2000;
            MissionRunTest.gps(MissionRunTest.fix(latitude, origin.longitude, time + metres * 200L));
            AppHost.advance(20000);
            for (SceneStartedEvent scene : MissionRunTest.events(activity, record, SceneStartedEvent.class)) {
                startedAt.putIfAbsent(scene.getCode(), metres);
            }
        }
        assertEquals(List.of("AD-A-01", "AD-C-01", "AD-G-01"), new ArrayList<>(startedAt.keySet()));
        assertEquals(0, (int) startedAt.get("AD-A-01"));
        assertTrue(startedAt.toString(), startedAt.get("AD-C-01") > 600 && startedAt.get("AD-C-01") < 1000);
        assertTrue(startedAt.toString(), startedAt.get("AD-G-01") > 1300);
        assertTrue(service.isMissionCompleted());
        assertEquals(String.valueOf((float) drop.latitude), record.getDrop_lat());
    }
}
