/*
 * Drives ZombiesRunMainActivity through AppHost, whose Process rule wraps each test, and checks
 * how the app starts. A plain launch lands on the Overview with OverviewFragment in the main
 * container, the navigation drawer lists the visible mission categories, the overflow menu holds
 * its items and Settings switches the screen, and the licence check shows its refusal dialog. A
 * second test opens the drawer through the missions app link and lets its animation run frame by
 * frame. A third test changes the stored player, destroys the activity and relaunches, to show the
 * database is reused rather than recreated.
 */
package com.dalralix.zombiesrun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListAdapter;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.ui.OverviewFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The app starts from its launch to the Overview, with its drawer, overflow menu and licence check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit only applies rules held in public fields.
     */
    @Rule
    public final AppHost.Process process = new AppHost.Process();

    @Test
    public void startsToTheOverviewWithDrawerMenuAndLicenceCheck() {
        // A null URI launches with no app link, as from the launcher.
        ZombiesRunMainActivity activity = AppHost.launch(null);
        assertEquals(ZombiesRunMainActivity.screenID.OVERVIEW, activity.getCurrentScreenID());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.activity_zombies_run_main) instanceof OverviewFragment);

        // the drawer lists the visible categories of mission_groups.json
        ListFragment drawer = (ListFragment) activity.getFragmentManager().findFragmentById(R.id.nav_drawer);
        // The drawer's adapter supplies the category rows whose texts are collected below.
        ListAdapter rows = drawer.getListAdapter();
        List<String> labels = new ArrayList<>();
        // Each row is built fresh with no convert view, so labels gathers the texts of every
        // drawer row, not only the rows on screen.
        for (int i = 0; i < rows.getCount(); i++) {
            labels.addAll(AppHost.texts(rows.getView(i, null, drawer.getListView())));
        }
        assertTrue(labels.toString(), labels.containsAll(List.of("Story Missions", "Radio", "Supply Runs", "Races", "Airdrops")));
        assertFalse(labels.contains("Interval Training"));

        // the overflow menu, whose items lead to their screens
        Menu menu = new RoboMenu(activity);
        // For the options panel, onCreatePanelMenu runs the activity's options-menu creation into
        // the RoboMenu, so findItem can see the inflated items.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem settings = menu.findItem(R.id.menu_item_settings);
        assertNotNull(menu.findItem(R.id.menu_item_help));
        assertNotNull(menu.findItem(R.id.menu_item_downloads));
        assertNotNull(menu.findItem(R.id.menu_item_zombielink));
        activity.onOptionsItemSelected(settings);
        // Idling runs whatever work the selection left queued before the screen ID is read;
        // reading it straight away could still give OVERVIEW.
        AppHost.idle();
        assertEquals(ZombiesRunMainActivity.screenID.SETTINGS, activity.getCurrentScreenID());

        // the licence server refuses: the activity says so
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message may be null, and String.valueOf turns that into "null", so the check fails
        // cleanly instead of throwing.
        assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()).contains("LVP-3-561"));
    }

    @Test
    public void missionsLinkOpensTheDrawerOverTheOverview() {
        ZombiesRunMainActivity activity = AppHost.launch("zombiesrun://missions/");
        View window = activity.getWindow().getDecorView();
        // The canvas matches the decor view's size, so each frame draws the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms advance the clock by 960 ms, and drawing after each step lets the
        // drawer's open animation run to its end before the checks.
        for (int frame = 0; frame < 60; frame++) {
            AppHost.advance(16);
            window.draw(canvas);
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(ZombiesRunMainActivity.screenID.OVERVIEW, activity.getCurrentScreenID());
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void secondLaunchStartsFromTheExistingDatabase() {
        ZombiesRunMainActivity first = AppHost.launch(null);
        Player player = first.getDatabaseHelper().getCurrentPlayer(first);
        player.setMaterials(42);
        first.getDatabaseHelper().getPlayerDao().update(player);
        // The first activity is taken through pause, stop and destroy, so the second launch can
        // only find the player through the stored database.
        AppHost.controller.pause().stop().destroy();

        ZombiesRunMainActivity second = AppHost.launch(null);
        Player again = second.getDatabaseHelper().getCurrentPlayer(second);
        // The same id and the 42 materials show the row written by the first activity is the one
        // read back.
        assertEquals(player.getId(), again.getId());
        assertEquals(42, again.getMaterials());
        // A count of one proves the relaunch did not add a second player.
        assertEquals(1, second.getDatabaseHelper().getPlayerDao().countOf());
    }
}
