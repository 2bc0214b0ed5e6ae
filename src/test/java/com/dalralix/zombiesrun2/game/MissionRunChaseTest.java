package com.dalralix.zombiesrun2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsLostEvent;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.AppHost;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.game.mechanics.chase.ChaseEngine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A wild zombie chase during a run, with chases on and the debug switches off. The run's clock
 * (the looper's) lets the wild zombies out; ChaseEngine and ChaseManager time the runner and the
 * zombies by the wall clock, as on a device, so here the looper runs in step with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MissionRunChaseTest.LoopingMediaPlayer.class)
public class MissionRunChaseTest {

    /**
     * Robolectric's MediaPlayer schedules a looping clip's next loop twice at each loop's end, so
     * the groan that loops through a chase would double its events every loop: keep one.
     */
    @Implements(MediaPlayer.class)
    public static class LoopingMediaPlayer extends ShadowMediaPlayer {
        @Override
        public void postEventDelayed(MediaEvent event, long delay) {
            getHandler().removeMessages(MEDIA_EVENT);
            super.postEventDelayed(event, delay);
        }
    }

    @Rule
    public final AppHost.Process process = new AppHost.Process();

    @Before
    public void device() {
        MissionRunTest.hostDevice();
    }

    @Test
    public void wildZombiesChaseByTheRunsClockAndTheSprintingRunnerEscapes() throws Exception {
        // 2 m a second by the run's clock
        MissionRunTest.settings(Constants.TRACKING.CONSTANT).putInt("pace_sec_per_km_key", 500)
                .putBoolean("zombie_chase_key", true).commit();
        ZombiesRunMainActivity activity = MissionRunTest.launch();
        MissionRunTest.startFirstRun(activity);
        RunRecord record = AppHost.missionRunService.getRunRecord();

        // the first clip, then a pause through the wild zombies' warm-up (no distance meanwhile)
        AppHost.advance(2000);
        activity.findViewById(R.id.pause_resume_button).performClick();
        AppHost.advance(200000);
        activity.findViewById(R.id.pause_resume_button).performClick();
        AppHost.idle();

        // a tick each 400 ms of the wall clock, 5 m/s, until the zombies come (9 m/s); then a sprint
        inStep(400, () -> !MissionRunTest.events(activity, record, ChaseEvent.class).isEmpty(), 20000);
        inStep(25, () -> MissionRunTest.events(activity, record, ChaseEvent.class).get(0).getTimeEnded() != null, 20000);

        // the runner outran them: saved, said and shown as an escape, and nothing was lost
        ChaseEvent chase = MissionRunTest.events(activity, record, ChaseEvent.class).get(0);
        assertTrue(chase.getEscaped());
        assertTrue(chase.getDistanceTravelled() >= ChaseEngine.START_TO_GATE);
        assertTrue(MissionRunTest.events(activity, record, ItemsLostEvent.class).isEmpty());
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.containsAll(List.of("Zombies are 100 metres behind you.",
                activity.getString(R.string.say_won_chase))));
        assertTrue(MissionRunTest.logRows(activity).contains("Escaped the zombies"));
    }

    @Test
    public void wildZombiesWaitForTheScenesScriptedChaseAndTheRunIsSaved() throws Exception {
        // 1 m a second by the run's clock: 5 m/s by the wall clock at a tick each 200 ms
        MissionRunTest.settings(Constants.TRACKING.CONSTANT).putInt("pace_sec_per_km_key", 1000)
                .putBoolean("zombie_chase_key", true).commit();
        ZombiesRunMainActivity activity = MissionRunTest.launch();
        MissionRunTest.startFirstRun(activity);
        RunRecord record = AppHost.missionRunService.getRunRecord();

        // M-E01-02's chase falls due 30 s after its clip, when wild zombies are past their warm-up (the
        // runner's speed is taken from the last 60 ticks)
        AppHost.advance(200000);
        int[] tick = {0, 0};
        inStep(200, () -> {
            tick[0]++;
            if (MissionRunTest.events(activity, record, SceneStartedEvent.class).size() < 2) {
                tick[1] = tick[0];
            }
            return !MissionRunTest.events(activity, record, ChaseEvent.class).isEmpty();
        }, 90000);
        assertTrue(tick[0] - tick[1] >= 30);
        inStep(25, () -> MissionRunTest.events(activity, record, ChaseEvent.class).get(0).getTimeEnded() != null, 20000);

        // stopped, the run is saved with its one chase
        activity.findViewById(R.id.stop_return_button).performClick();
        AppHost.idle();
        MissionRunTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(record.getEnded());
        assertEquals(1, MissionRunTest.events(activity, record, ChaseEvent.class).size());
    }

    /**
     * Runs the looper a tick (a second) at a time, a tick at most each given wall-clock
     * milliseconds, until the condition holds (within the given wall-clock milliseconds).
     */
    private static void inStep(long tickMillis, BooleanSupplier done, long limit) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (int tick = 1; !done.getAsBoolean(); tick++) {
            assertTrue("timed out", System.currentTimeMillis() - start < limit);
            AppHost.advance(1000);
            long due = start + tick * tickMillis;
            Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
        }
    }
}
