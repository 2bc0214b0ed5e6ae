/*
 * Robolectric tests that launch the main activity, rebuild the player's base in the database and
 * open the base screen. They then drive the libGDX base view with synthetic touches, list clicks
 * and dialog buttons, and check the stored records, the actors on the world stage and the status
 * texts. Each test must first call launch or open, because every helper reads the activity field
 * and world() and tray() pull stages out of the base screen's InputMultiplexer. Touch helpers turn
 * tile coordinates into world points with centre, pan with bring, then map through the world stage
 * to view pixels. Time moves in 16 ms steps through AppHost, and frames also sleeps in real time
 * so the game's loader thread can progress.
 */
package com.dalralix.zombiesrun2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dalralix.gdx.actors.BaseImageAddon;
import com.dalralix.gdx.actors.Building;
import com.dalralix.gdx.actors.Tile;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.AppHost;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.GridPosition;
import com.dalralix.zombiesrun2.data.models.GridSize;
import com.dalralix.zombiesrun2.managers.BaseManager;
import com.dalralix.zombiesrun2.ui.listeners.BaseSnapshotStateListener;
import com.dalralix.zombiesrun2.utils.social.SocialShareHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The base builder: the libGDX base on the base screen, driven by touches on its view, the building list and the
 * Android dialogs the game opens. Each test starts from the default base (QUAD, TOWR, ARMO on 5 x 5).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseBuilderTest {

    /**
     * Set only by launch; every helper reads it, so each test must launch before touching the
     * base.
     */
    private ZombiesRunMainActivity activity;

    @Rule
    public final AppHost.Process process = new AppHost.Process();

    @Test
    public void opensTheBaseFromTheDrawer() {
        launch(5, 10);
        ListFragment drawer = (ListFragment) activity.getFragmentManager().findFragmentById(R.id.nav_drawer);
        ListAdapter rows = drawer.getListAdapter();
        // Clicks every drawer row whose texts contain the base builder label; if none matches,
        // nothing is clicked and showBase fails with "timed out" after 20 s.
        for (int i = 0; i < rows.getCount(); i++) {
            if (AppHost.texts(rows.getView(i, null, drawer.getListView())).contains(activity.getString(R.string.menu_base_builder))) {
                // With a null view, the position i is passed as both the position and the id.
                drawer.getListView().performItemClick(null, i, i);
            }
        }
        showBase();

        assertEquals(ZombiesRunMainActivity.screenID.BASE_MANAGER, activity.getCurrentScreenID());
        // Five status values and then the button label, which names the action the button
        // currently offers.
        assertEquals(Arrays.asList("61% Ä", "70% Å", "5 À", "10 Ç", "7/10 Á", "New building"), texts());
        assertEquals("TOWR", building(1, 0).getCode());
        assertEquals("ARMO", building(1, 1).getCode());
        assertEquals("QUAD", building(3, 4).getCode());
        // 25 tiles, one for each cell of the 5 x 5 base that launch stores.
        assertEquals(25, count(world().getRoot(), Tile.class));
    }

    @Test
    public void placesANewBuildingFromTheListOnFreeGround() {
        open(5, 10);
        click(R.id.base_new_building);
        assertEquals(ZombiesRunMainActivity.screenID.BUILDING_LIST, activity.getCurrentScreenID());
        ListView list = activity.findViewById(R.id.buildings_list);
        // Two rows of three texts each; the first is refused because the base's population (7 of
        // 10 in the status line) is below the 20 it asks for.
        assertEquals(Arrays.asList("Fence", "Requires population at least 20", "2 Ç 8 À",
                "Vegetable Patch", "Adds 2 population, increases morale", "5 Ç 5 À"), AppHost.texts(list));
        assertFalse(list.getAdapter().isEnabled(0));
        // Position 1 is the second row, the patch; this puts it in the tray and turns the button
        // into Cancel.
        list.performItemClick(null, 1, 1);
        showBase();
        assertEquals("Cancel", texts().get(5));
        assertEquals(1, tray().getRoot().getChildren().size);

        // the building lands one tile left and down of the finger: dropped on the armoury's (1,1) it is refused
        dropFromTray(2, 2);
        assertEquals("There's no space here! Place the building on empty tiles inside your base.", alert("Not enough space"));
        assertEquals(3, BaseManager.INSTANCE.getAllStructureRecords().size());
        assertEquals("ARMO", building(1, 1).getCode());

        // Dropped over (3,2), the building lands on (2,1), which is free. Its cost of 5 and 5
        // takes the status values from 5 and 10 to 0 and 5, and it adds 2 population (7/10 to
        // 9/10).
        dropFromTray(3, 2);
        assertEquals("FARM", BaseManager.INSTANCE.getStructure(new GridPosition(2, 1)).getCode());
        assertEquals("FARM", building(2, 1).getCode());
        assertEquals(Arrays.asList("61% Ä", "72% Å", "0 À", "5 Ç", "9/10 Á", "New building"), texts());
        assertEquals(0, tray().getRoot().getChildren().size);
    }

    @Test
    public void refusesABuildingWithTooFewMaterials() {
        // Four materials, one short of the patch's cost of 5, so the drop is refused and nothing
        // is charged.
        open(4, 10);
        click(R.id.base_new_building);
        ((ListView) activity.findViewById(R.id.buildings_list)).performItemClick(null, 1, 1);
        showBase();
        dropFromTray(3, 2);

        assertEquals("You don't have enough materials to add this building", alert("Not enough materials"));
        assertEquals(3, BaseManager.INSTANCE.getAllStructureRecords().size());
        assertNull(building(2, 1));
        assertEquals(Arrays.asList("61% Ä", "70% Å", "4 À", "10 Ç", "7/10 Á", "Cancel"), texts());

        // the tray stays until the player cancels
        assertEquals(1, tray().getRoot().getChildren().size);
        click(R.id.base_cancel);
        assertEquals(0, tray().getRoot().getChildren().size);
        assertEquals("New building", texts().get(5));
    }

    @Test
    public void upgradesTheFarmhouse() {
        // Thirty of each resource, and a patch at (2,1) besides the defaults.
        open(30, 30, "FARM");
        // The farmhouse anchored at (3,4) covers 2 x 2 tiles, so the tap aims at the middle of
        // that square, centre(3.5, 4.5).
        tapBuilding(3, 4, 2);
        assertEquals(Arrays.asList("Farmhouse", "LEVEL 1"), dialogTexts().subList(0, 2));
        page("Upgrade");
        dialog().getDialog().findViewById(R.id.upgradeButton).performClick();
        AppHost.idle();

        assertEquals(2, BaseManager.INSTANCE.getStructure(new GridPosition(3, 4)).getLevel());
        assertEquals(2, building(3, 4).getLevel());
        // The upgrade costs 10 of each (30 to 20) and raises population from 7/10 to 9/20.
        assertEquals(Arrays.asList("63% Ä", "78% Å", "20 À", "20 Ç", "9/20 Á", "New building"), texts());
        // The building dialog fragment is gone once the upgrade is applied.
        assertNull(dialog());
    }

    @Test
    public void repairsTheTower() {
        launch(5, 10);
        // Set before the base opens, so the first status value reads 46% instead of the default
        // 61%. Each 0.1 of this value moves it by 5 points: 61 - 15 = 46.
        BaseManager.INSTANCE.setTowerDefence(0.3f);
        openByLink();
        assertEquals("46% Ä", texts().get(0));
        // The tower is a single tile at (1,0).
        tapBuilding(1, 0, 1);
        page("Repair");
        assertTrue(dialogTexts().contains("30% DAMAGED"));
        dialog().getDialog().findViewById(R.id.repairButton).performClick();
        AppHost.idle();

        // One repair lowers the value by 0.1 (0.3 to 0.2), lifts the first status value to 51%,
        // and takes the second value from 10 to 5.
        assertEquals(0.2f, BaseManager.INSTANCE.getTowerDefence(), 0.001f);
        assertEquals(Arrays.asList("51% Ä", "65% Å", "5 À", "5 Ç", "7/10 Á", "New building"), texts());
    }

    @Test
    public void addsAnAddon() {
        open(30, 30, "FARM");
        tapBuilding(2, 1, 1);
        page("Addons");
        assertTrue(dialogTexts().contains("Fresh water for the patch."));
        dialog().getDialog().findViewById(R.id.addonButton).performClick();
        AppHost.idle();

        assertEquals(Arrays.asList("WELL"), BaseManager.INSTANCE.getStructure(new GridPosition(2, 1)).getAddonList());
        assertEquals(Arrays.asList("61% Ä", "75% Å", "28 À", "27 Ç", "9/10 Á", "New building"), texts());
        // The addon adds a second child actor to the building at (2,1).
        assertEquals(2, building(2, 1).getChildren().size);
    }

    @Test
    public void upgradingABuildingRedrawsItsAddonOnce() {
        open(30, 30, "FARM");
        // the patch's second level needs the farmhouse's
        tapBuilding(3, 4, 2);
        page("Upgrade");
        dialog().getDialog().findViewById(R.id.upgradeButton).performClick();
        AppHost.idle();
        tapBuilding(2, 1, 1);
        page("Addons");
        dialog().getDialog().findViewById(R.id.addonButton).performClick();
        AppHost.idle();
        page("Upgrade");
        dialog().getDialog().findViewById(R.id.upgradeButton).performClick();
        AppHost.idle();

        assertEquals(2, BaseManager.INSTANCE.getStructure(new GridPosition(2, 1)).getLevel());
        assertEquals(2, building(2, 1).getLevel());
        // After the upgrade, exactly one addon image sits anywhere in the building's actor tree,
        // so the redraw doesn't stack a second copy.
        assertEquals(1, count(building(2, 1), BaseImageAddon.class));
    }

    @Test
    public void demolishesABuilding() {
        // No resources at all: demolishing needs none, and afterwards the first resource value
        // reads 4.
        open(0, 0, "FARM");
        tapBuilding(2, 1, 1);
        page("Demolish");
        dialog().getDialog().findViewById(R.id.demolishButton).performClick();
        AppHost.idle();

        assertNull(BaseManager.INSTANCE.getStructure(new GridPosition(2, 1)));
        assertNull(building(2, 1));
        assertEquals(Arrays.asList("61% Ä", "70% Å", "4 À", "0 Ç", "7/10 Á", "New building"), texts());
    }

    @Test
    public void expandsTheBaseByAnArrow() {
        open(5, 10);
        // the north arrow of a 5 x 5 base: a 512 x 256 image from tile (3,7)'s corner moved 128 right
        Vector2 arrow = new Vector2(-512 + 128 + 250, 640 + 150);
        bring(arrow);
        Vector2 at = screen(arrow);
        tap(at.x, at.y);
        // The confirmation is a dialog fragment tagged "Expand base".
        AlertDialog expand = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Expand base")).getDialog();
        assertTrue(AppHost.texts(expand.getWindow().getDecorView()).contains("Expanding your base in this direction costs 10 Ç 3 À\nAre you sure?"));
        expand.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        GridSize size = player().getBaseSize();
        // The second size grows from 5 to 6. The cost of 10 and 3 takes the values from 5 and 10
        // to 2 and 0.
        assertEquals(Arrays.asList(5, 6), Arrays.asList(size.getSizeB(), size.getSizeD()));
        assertEquals(Arrays.asList("61% Ä", "70% Å", "2 À", "0 Ç", "7/10 Á", "New building"), texts());
        // 5 x 6 = 30 tiles; the count is polled because the new tiles show up over later frames.
        frames(() -> count(world().getRoot(), Tile.class) == 30);
    }

    @Test
    public void sharesASnapshotOfTheBase() throws Exception {
        // the share helper keeps the networks it made with the first activity of the process: let this one make them
        Field networks = SocialShareHelper.class.getDeclaredField("sNetworks");
        networks.setAccessible(true);
        // Static field, so the set ignores its target and the null clears it for this process.
        networks.set(null, null);
        open(5, 10);
        // Registers a fake handler for image send intents so the share item has a target to show
        // and use.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "Composer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);
        Menu menu = new RoboMenu(activity);
        // Creates and then prepares the options menu as the framework would, so the share item's
        // visibility is decided before it is checked.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem share = menu.findItem(R.id.menu_item_share);
        assertTrue(share.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, share);

        File snapshot = new File(ZombiesRunMainActivity.getCurrentBaseSnapshotPath());
        // The snapshot file is written while frames run, so it is polled rather than checked once.
        frames(() -> snapshot.exists());
        AppHost.idle();
        // The saved image is as wide as the game view.
        assertEquals(activity.getGdxView().getWidth(), ImageIO.read(snapshot).getWidth());
        // The temporary snapshot file is gone once the final one is written.
        assertFalse(new File(ZombiesRunMainActivity.getTempBaseSnapshotPath()).exists());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the real send intent rides inside it as
        // EXTRA_INTENT.
        Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals(Uri.fromFile(snapshot), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out my Abel Township base (population 7)"));
    }

    /** Under native graphics, as the start class draws, the Overview decodes the snapshot's file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingTheBaseTakesTheSnapshotTheOverviewShows() {
        open(5, 10);
        activity.onBackPressed();
        // Waits on the snapshot listener's state rather than on frames, since the capture ends
        // after the screen has changed.
        AppHost.waitFor(() -> ZombiesRunMainActivity.getBaseSnapshotState() == BaseSnapshotStateListener.BASE_SNAPSHOT.GOT);

        assertEquals(ZombiesRunMainActivity.screenID.OVERVIEW, activity.getCurrentScreenID());
        assertTrue(new File(ZombiesRunMainActivity.getCurrentBaseSnapshotPath()).exists());
        ImageView base = activity.findViewById(R.id.base_image);
        assertTrue(base.getDrawable() instanceof BitmapDrawable);
    }

    // ---- helpers

    /** Launches the app to the Overview with the default base, the given materials and supplies and buildings at (2,1). */
    private void launch(int materials, int supplies, String... codes) {
        // AppHost.launch is passed null and returns the running activity.
        activity = AppHost.launch(null);
        DatabaseHelper db = activity.getDatabaseHelper();
        // Clears every structure first, so the base holds exactly the three defaults plus the
        // given codes.
        db.getStructureRecordDao().delete(db.getStructureRecordDao().queryForAll());
        Player player = player();
        StructureRecord.createDefaultStructures(db, player);
        for (String code : codes) {
            // Each extra code is stored at (2,1); passing two codes would put both on the same
            // tile.
            db.getStructureRecordDao().create(new StructureRecord(player, code, 2, 1));
        }
        // The size is reset too, since a test such as the expansion test changes it.
        player.setBaseSize(new GridSize(5, 5));
        player.setMaterials(materials);
        player.setSupplies(supplies);
        db.getPlayerDao().update(player);
        // Points the shared manager at this activity, since it is a single instance kept across
        // tests.
        BaseManager.INSTANCE.setApplication(activity);
    }

    private void open(int materials, int supplies, String... codes) {
        launch(materials, supplies, codes);
        openByLink();
    }

    /** Opens the base by its app link and waits until the game shows it. */
    private void openByLink() {
        // Delivers the app link as a new intent to the running activity instead of relaunching it.
        AppHost.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zombiesrun://base")));
        showBase();
    }

    private void showBase() {
        AppHost.idle();
        // The base screen is ready once the game's input processor is an InputMultiplexer; one
        // more 16 ms frame then lets it draw.
        frames(() -> Gdx.input.getInputProcessor() instanceof InputMultiplexer);
        AppHost.advance(16);
    }

    /** Runs frames on the main looper, giving the game's loader thread time, until the condition holds. */
    private static void frames(BooleanSupplier condition) {
        // 20 second deadline; the condition is checked before each frame, so an already true
        // condition costs no frames.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.advance(16);
            try {
                // Real sleep, because advancing the looper alone gives no time to the game's other
                // threads.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private Player player() {
        return activity.getDatabaseHelper().getCurrentPlayer(activity);
    }

    /** The base screen's status line and button. */
    private List<String> texts() {
        // Reads every text under the main fragment's view, in the order AppHost.texts collects
        // them.
        return AppHost.texts(activity.getFragmentManager().findFragmentById(R.id.activity_zombies_run_main).getView());
    }

    /** The message of the alert dialog of the given title, which is then closed by its button. */
    private String alert(String title) {
        AlertDialog alert = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(title)).getDialog();
        assertTrue(alert.isShowing());
        // Read before the button is clicked, because the click closes the dialog.
        String message = String.valueOf(shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        return message;
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("building");
    }

    private List<String> dialogTexts() {
        return AppHost.texts(dialog().getDialog().getWindow().getDecorView());
    }

    /** Turns the building dialog to the page of the given title. */
    private void page(String title) {
        ViewPager pager = dialog().getDialog().findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The loop doesn't stop at a match, so with duplicate titles the last one wins; with
            // no match the page stays as it is. The false turns off smooth scrolling.
            if (title.equals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
            }
        }
        AppHost.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    /** The world stage and the tray's stage: the last two of the base screen's input processors. */
    private static Stage world() {
        // Index 2 is the world and index 1 the tray; these hold only while the multiplexer keeps
        // this order.
        return (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(2);
    }

    private static Stage tray() {
        return (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(1);
    }

    private static Building building(int b, int d) {
        // Buildings are named "b-d", so building(2, 1) finds "2-1"; it returns null when no actor
        // has that name.
        return world().getRoot().findActor(b + "-" + d);
    }

    private static int count(Group group, Class<?> kind) {
        int n = 0;
        for (Actor actor : group.getChildren()) {
            // A matching actor counts once and is not searched further; a group that doesn't match
            // is searched recursively.
            n += kind.isInstance(actor) ? 1 : actor instanceof Group ? count((Group) actor, kind) : 0;
        }
        return n;
    }

    /** The world point at the middle of tile (b,d). */
    private static Vector2 centre(float b, float d) {
        // Isometric layout of 256 x 128 tiles: centre(2, 1) = (128*1 + 128, 64*3 + 64) = (256,
        // 256) and centre(3.5, 4.5) = (0, 576).
        return new Vector2(128 * (b - d) + 128, 64 * (b + d) + 64);
    }

    /** Where a world point is on the view. */
    private static Vector2 screen(Vector2 point) {
        // Copies the point because stageToScreenCoordinates writes its result into the vector it
        // is given.
        return world().stageToScreenCoordinates(new Vector2(point));
    }

    /** Pans the camera by a drag on the view so that the world point shows at (160, 300), unless it is there. */
    private void bring(Vector2 point) {
        Vector2 at = screen(point);
        // Within 40 pixels counts as already in place, so no drag is made.
        if (at.dst(160, 300) > 40) {
            // The finger moves by (160 - at.x, 300 - at.y), the offset from where the point shows
            // to (160, 300); a point at (400, 500) gives a drag to (-80, 100).
            drag(160, 300, 320 - at.x, 600 - at.y);
        }
    }

    /** Taps the middle of a building's square footprint, panned into view first. */
    private void tapBuilding(int b, int d, int size) {
        // Size 1 aims at the tile itself; size 2 at (3,4) aims at centre(3.5, 4.5), where the four
        // tiles meet.
        Vector2 middle = centre(b + (size - 1) / 2f, d + (size - 1) / 2f);
        bring(middle);
        Vector2 at = screen(middle);
        tap(at.x, at.y);
    }

    /** Drags the building from the tray and lets go over the middle of tile (b,d), panned into view first. */
    private void dropFromTray(int b, int d) {
        bring(centre(b, d));
        Vector2 at = screen(centre(b, d));
        // Picks up the tray's building at (100, 100), where this test expects the tray to show it.
        drag(100, 100, at.x, at.y);
        AppHost.idle();
    }

    private void tap(float x, float y) {
        View view = activity.getGdxView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down, at the same point, so it reads as a tap and not a move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.advance(16);
    }

    /** A finger put down, moved in steps and lifted well after it stopped (so no fling), then a frame. */
    private void drag(float x0, float y0, float x1, float y1) {
        View view = activity.getGdxView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart; step 10 reaches the end point exactly, at 200 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // Lifted at 1000 ms, 800 ms after the last move, so the finger has no speed left to fling
        // the camera.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x1, y1, 0));
        AppHost.advance(16);
    }
}
