package com.dalralix.gdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dalralix.gdx.models.BaseStructureInterface;
import com.dalralix.gdx.screens.BaseScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The base builder on the stand-in Android backend: it loads its atlases, shows the base, takes taps and snapshots. */
@RunWith(RobolectricTestRunner.class)
public class ZombiesRun2GdxTest {

    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private ZombiesRun2Gdx game;
    private View view;

    @Before
    public void showBase() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new ZombiesRun2Gdx(new Host());
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useGL20 = true;
        view = new AndroidApplication(activity).initializeForView(game, config);
        activity.setContentView(view);
        waitFor(() -> game.getScreen() instanceof BaseScreen);
    }

    @Test
    public void loadsTheAtlasesAndShowsTheBase() {
        assertNotNull(((BaseScreen) game.getScreen()).getBuilding(1, 0));
    }

    @Test
    public void tappingABuildingOpensItsDialog() {
        // the tower's tile (1,0) is centred at world (256,128); the camera starts with world = view pixels, y up
        tap(256, view.getHeight() - 128);
        assertEquals("showBuildingDialog 1,0", calls.get(0));
    }

    @Test
    public void snapshotIsWrittenOnTheNextFrame() {
        File file = new File(activity.getFilesDir(), "base_temp.png");
        game.saveSnapshot(file);
        waitFor(() -> calls.contains("onGdxSnapshotComplete true"));
        assertTrue(file.length() > 0);
        assertEquals("onGdxSnapshotStarted", calls.get(0));
    }

    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs frames on the main looper, giving the asset loader's thread time, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A base of 4 x 4 with the tower at (1,0); records the calls the game makes. */
    private class Host implements NativeFunctionsForLibgdx {

        @Override
        public List<BaseStructureInterface> getBuildings() {
            return Collections.<BaseStructureInterface>singletonList(new BaseStructureInterface() {
                public String getCode() { return "TOWR"; }
                public int getLocation_b() { return 1; }
                public int getLocation_d() { return 0; }
                public String getAddon() { return null; }
                public int getLevel() { return 1; }
                public float getDamage() { return 0; }
                public int getSize_b() { return 1; }
                public int getSize_d() { return 1; }
            });
        }

        @Override public float getTowerDamage() { return 0; }
        @Override public int[] getBaseSize() { return new int[] {4, 4}; }
        @Override public boolean askToPlaceABuilding(int b, int d, String code) { return false; }
        @Override public boolean isEmptyTile(int b, int d) { return true; }
        @Override public int getBuildingSize_b(String code) { return 1; }
        @Override public int getBuildingSize_d(String code) { return 1; }
        @Override public void focusStructure(int b, int d, int verticalPosition) { calls.add("focusStructure " + b + "," + d); }
        @Override public void addPointer(float x, float y) { }
        @Override public boolean askToExpandBase(int i) { return false; }
        @Override public void showBaseExpandDialog(int orientation) { calls.add("showBaseExpandDialog " + orientation); }
        @Override public void showBuildingDialog(int b, int d) { calls.add("showBuildingDialog " + b + "," + d); }
        @Override public void addAddon(int b, int d, String code) { }
        @Override public void onGdxSnapshotStarted() { calls.add("onGdxSnapshotStarted"); }
        @Override public void onGdxSnapshotComplete(boolean success) { calls.add("onGdxSnapshotComplete " + success); }
    }
}
