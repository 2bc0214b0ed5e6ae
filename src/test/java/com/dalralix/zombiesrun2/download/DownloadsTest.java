/*
 * Runs the app against AppHost's content servers and checks the download flow through both the UI
 * and the files on disk. The server's table of contents is saved as web/download_toc.json and adds
 * missions to the lists, and news reaches the Overview. A mission download writes its pack under
 * the external assetpacks folder and its script under web, and the download manager's tabs list
 * and delete downloads. Other tests cover a pack the server lacks, cancelling a large transfer
 * while it streams, and startup without a network. Helpers open Story Missions from the drawer,
 * find tab lists and rows by their text, and read the drawable a mission's action button shows.
 */
package com.dalralix.zombiesrun2.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.AppHost;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents, news, and mission packs and scripts come from the content server
 * stand-in (src/test/resources/content, where M-E03 is only in the server's table of contents and
 * has no pack) and are listed and removed in the download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The app writes scripts and the saved table of contents under the internal files directory's
     * web folder, and packs under the external files directory's assetpacks folder; the tests
     * check these paths.
     */
    private final File web = new File(app.getFilesDir(), "web");
    private final File packs = new File(app.getExternalFilesDir(null), "assetpacks");

    @Rule
    public final AppHost.Process process = new AppHost.Process();

    /**
     * TemporaryFolder deletes the copied content when the test ends.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void serverTableOfContentsReplacesTheBundledOneInTheMissionLists() throws Exception {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        File toc = new File(web, "download_toc.json");
        // The table of contents arrives in the background, so the test waits for the file rather
        // than checking at once.
        AppHost.waitFor(toc::exists);

        assertTrue(new String(Files.readAllBytes(toc.toPath())).contains("\"M-E03\""));
        // QUIET STREETS shows only because the server's table of contents, which lists M-E03,
        // replaced the bundled one.
        assertTrue(rows(openStoryMissions(activity)).contains("QUIET STREETS"));
    }

    @Test
    public void newsFromTheServerShowOnTheOverview() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        ListView notices = activity.findViewById(R.id.overview_notice_list);
        // News loads in the background, so the test waits for the notice title before checking the
        // body text.
        AppHost.waitFor(() -> rows(notices).contains("ABEL NEWS"));
        assertTrue(rows(notices).contains("The radio mast is back up. Tune in for Season 1 radio."));
    }

    @Test
    public void downloadingAMissionInstallsItAndTheDownloadManagerRemovesIt() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        ListView missions = openStoryMissions(activity);
        int row = ((MissionRowAdapter) missions.getAdapter()).getPositionOfMission("M-E01");
        // The action icon moves from download, to cancel while the transfer runs, to play once
        // both the pack and the script exist.
        assertEquals(R.drawable.mission_download, actionImage(missions, row));

        // A null view suffices, and the row number also serves as the item id passed with the
        // click.
        missions.performItemClick(null, row, row);
        assertEquals(R.drawable.mission_cancel, actionImage(missions, row));
        File pack = new File(packs, "M-E01.zip");
        File script = new File(web, "M-E01.json");
        AppHost.waitFor(() -> pack.exists() && script.exists());
        assertEquals(R.drawable.mission_play, actionImage(missions, row));

        // overflow Downloads, then the Downloaded tab
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_item_downloads));
        AppHost.idle();
        // Tab 1 is the Downloaded tab, whose fragment carries the tag "completed".
        activity.getActionBar().getTabAt(1).select();
        AppHost.idle();
        ListView downloaded = tabList(activity, "completed");
        // Deleting from the Downloaded tab must remove both files and the row.
        row(downloaded, "S1 M1: First Run").findViewById(R.id.delete_button).performClick();
        AppHost.idle();
        assertFalse(pack.exists());
        assertFalse(script.exists());
        assertFalse(rows(downloaded).contains("S1 M1: First Run"));
    }

    @Test
    public void aMissingPackEndsInTheErrorDialog() {
        ZombiesRunMainActivity activity = AppHost.launch(null);
        // Waiting for the server's table of contents ensures M-E03 is in the list before its
        // position is looked up.
        AppHost.waitFor(() -> new File(web, "download_toc.json").exists());
        ListView missions = openStoryMissions(activity);
        int row = ((MissionRowAdapter) missions.getAdapter()).getPositionOfMission("M-E03");

        missions.performItemClick(null, row, row);
        // Waits until the latest alert is the one titled "Download Error"; String.valueOf keeps a
        // null title from throwing while the wait polls.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Download Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("A-DM-STREAM"));
        // After the failure the row offers a download again, and no pack was installed.
        assertEquals(R.drawable.mission_download, actionImage(missions, row));
        assertFalse(new File(packs, "M-E03.zip").exists());

        // the download manager (app link: its Active tab) keeps the failed download until it is removed
        dialog.dismiss();
        // newIntent delivers the app link to the running activity, which opens the download
        // manager on its Active tab.
        AppHost.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zombiesrun://downloadmanager")));
        AppHost.idle();
        ListView active = tabList(activity, "active");
        View failedRow = row(active, "S1 M3: Quiet Streets");
        // A failed row shows exactly its title, the status "Failed" and a "Remove" button.
        assertEquals(List.of("S1 M3: Quiet Streets", "Failed", "Remove"), AppHost.texts(failedRow));
        failedRow.findViewById(R.id.download_remove_cancel_button).performClick();
        AppHost.idle();
        assertFalse(rows(active).contains("S1 M3: Quiet Streets"));
    }

    @Test
    public void aDownloadCancelledMidTransferLeavesTheNextOneToComplete() throws Exception {
        // the servers serve a copy of the content with a pack for M-E03 big enough to cancel while it streams
        File content = temp.newFolder();
        new File(content, "missions").mkdir();
        // Only the files the servers need are copied: the table of contents, the news, and the
        // M-E01 script and pack.
        for (String name : List.of("toc.json", "news.json", "missions/M-E01.json", "missions/M-E01.zip")) {
            Files.copy(new File(AppHost.CONTENT, name).toPath(), new File(content, name).toPath());
        }
        // 64 << 20 is 67,108,864 bytes of zeros, large enough that the stream is still running
        // when it is cancelled.
        Files.write(new File(content, "missions/M-E03.zip").toPath(), new byte[64 << 20]);
        AppHost.stopServers();
        // The servers are restarted to serve the copied folder instead of the default content.
        AppHost.startServers(content);

        ZombiesRunMainActivity activity = AppHost.launch(null);
        AppHost.waitFor(() -> new File(web, "download_toc.json").exists());
        ListView missions = openStoryMissions(activity);
        int big = ((MissionRowAdapter) missions.getAdapter()).getPositionOfMission("M-E03");
        missions.performItemClick(null, big, big);
        // The pack streams first into the external unprocessed folder; a length above zero shows
        // the transfer has begun before the cancel.
        File partial = new File(app.getExternalFilesDir(null), "unprocessed/M-E03.zip");
        AppHost.waitFor(() -> partial.length() > 0);
        // The action button on a fresh view of the row cancels the transfer, and the wait for the
        // partial file to vanish shows the cancel took effect.
        missions.getAdapter().getView(big, null, missions).findViewById(R.id.mission_row_action_button).performClick();
        AppHost.waitFor(() -> !partial.exists());

        int row = ((MissionRowAdapter) missions.getAdapter()).getPositionOfMission("M-E01");
        missions.performItemClick(null, row, row);
        AppHost.waitFor(() -> new File(packs, "M-E01.zip").exists() && new File(web, "M-E01.json").exists());
        // The cancelled pack never reaches assetpacks, even though the next download completed.
        assertFalse(new File(packs, "M-E03.zip").exists());
    }

    @Test
    public void withoutNetworkStartupSaysSoAndKeepsTheBundledTableOfContents() {
        AppHost.stopServers();
        // A null active network reads as no connection at all, in addition to the servers being
        // stopped.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ZombiesRunMainActivity activity = AppHost.launch(null);
        assertEquals("No network connection. Could not fetch the latest missions and news.", ShadowToast.getTextOfLatestToast());
        // Without a network the table of contents is not saved, so the mission lists come from the
        // bundled one.
        assertFalse(new File(web, "download_toc.json").exists());
        assertTrue(rows(openStoryMissions(activity)).containsAll(List.of("FIRST RUN", "THE OLD ROAD")));
    }

    /** Taps Story Missions in the drawer and returns the mission list. */
    private static ListView openStoryMissions(ZombiesRunMainActivity activity) {
        ListView drawer = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.nav_drawer)).getListView();
        // Scans the drawer rows one by one until one shows "Story Missions", so the helper does
        // not depend on where that category sits.
        int story = 0;
        while (!AppHost.texts(drawer.getAdapter().getView(story, null, drawer)).contains("Story Missions")) {
            story++;
        }
        drawer.performItemClick(null, story, story);
        AppHost.idle();
        return activity.findViewById(R.id.missions_list);
    }

    /** The list of the download manager's tab with the given tag ("active" or "completed"). */
    private static ListView tabList(ZombiesRunMainActivity activity, String tag) {
        // The download manager's two tab fragments carry the tags "active" and "completed", and
        // each shows a standard android.R.id.list.
        return activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
    }

    /** The view of the list's first row that shows the text (none: IndexOutOfBoundsException). */
    private static View row(ListView list, String text) {
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains(text)) {
                return row;
            }
        }
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Collects the texts of all rows, building each row fresh, so that checks see rows off
            // screen as well.
            texts.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** The drawable a mission row's action button shows. */
    private static int actionImage(ListView missions, int row) {
        View view = missions.getAdapter().getView(row, null, missions);
        ImageView button = view.findViewById(R.id.mission_row_action_button);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the result
        // can be compared with R.drawable constants.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
