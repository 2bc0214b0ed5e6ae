/*
 * Runs the overview screen: a "next run" bar for the suggested mission, a picture of the player's
 * base behind it, and a list of tappable notices. refreshNextMission sets the bar's label and the
 * fields mNextMission and mHaveLicenceForNextMission, and onClick reads those fields to choose
 * what a tap does. mMissionDownload links download callbacks to the bar's progress indicator. The
 * notice list is cleared and rebuilt by populateNoticeList whenever the fragment starts, news is
 * fetched, missions change or the link service changes state. Listeners added in onCreateView,
 * onStart and onResume are removed in onStop, except the base snapshot listener, which
 * onDestroyView removes.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.DataManager;
import com.dalralix.zombiesrun2.data.IDataListener;
import com.dalralix.zombiesrun2.data.MissionDataListener;
import com.dalralix.zombiesrun2.data.OverviewNotice;
import com.dalralix.zombiesrun2.data.OverviewNoticeAdapter;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionListItem;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.NewsItem;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.data.providers.NewsProvider;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.data.statistics.ActivityReportListener;
import com.dalralix.zombiesrun2.debug.DebugNotificationSoundPlayer;
import com.dalralix.zombiesrun2.diagnose.Doctor;
import com.dalralix.zombiesrun2.download.AssetPack;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadListener;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.managers.LocalNewsManager;
import com.dalralix.zombiesrun2.ui.listeners.BaseSnapshotStateListener;
import com.dalralix.zombiesrun2.utils.web.JSONRequest;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkListener;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements every listener interface itself, so the one fragment is registered with each source
 * and all callbacks arrive in this class.
 */
public class OverviewFragment extends ZombiesRunMenuFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, IDataListener, MissionDataListener, ZombieDownloadListener,
        ActivityReportListener, BaseSnapshotStateListener, ZombieLinkListener {

    /**
     * Used as the log tag and also as the screen name sent to the app tracker in onStart.
     */
    private static String TAG = "OverviewFragment";
    /**
     * Guards the debug logging; DLOG_NEXT_MISSION only guards the state dump in
     * refreshNextMission.
     */
    private static boolean DLOG = false;
    private static boolean DLOG_NEXT_MISSION = false;

    /**
     * The view references below are set in onCreateView and stay null until it runs.
     */
    private View mNextRunBarView;
    private ImageView mBaseBackground;
    private TextView mNextRunBarTitleTextView;
    private TextView mNextRunBarButtonTextView;
    private ProgressBar mNextRunBarDownloadProgress;
    private ListView mNoticesListView;
    /**
     * Replaced with a new instance each time the view is built; onClick uses it to start or
     * continue a mission.
     */
    private MissionSettingsBarFragment mSettingsBar;
    private View mFragmentBackground;

    /**
     * Created in onCreate, before any view exists, so setZombieLink and populateNoticeList can
     * fill it before the list view is attached.
     */
    private OverviewNoticeAdapter mOverviewNoticeAdapter;

    /**
     * Set by refreshNextMission and read by onClick, so a tap acts on the mission the bar last
     * showed.
     */
    private Mission mNextMission;
    /**
     * The download whose progress the bar displays. Download callbacks compare against it by
     * reference and set it back to null when that download is removed, completed, cancelled or
     * fails.
     */
    private Download mMissionDownload;

    /**
     * True for free missions, otherwise whatever the billing manager reported for the mission's
     * list at the last refresh.
     */
    private boolean mHaveLicenceForNextMission;
    /**
     * Set on the first LOGGED_IN or any SYNCHRONISING state and never reset, so this instance asks
     * for at most one sync.
     */
    private boolean mDidSync = false;

    /**
     * Stays null until the activity has a link service; once set it is not replaced.
     */
    private ZombieLinkService mZombieLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DLOG) Log.d(TAG, "onCreate()");

        // initialise our overview adapter
        mOverviewNoticeAdapter = new OverviewNoticeAdapter(getActivity(), this,
                R.layout.overview_notice_row);

        // set up the action bar
        ActionBar actionBar = getActivity().getActionBar();
        // The action bar can be null (for example, with a theme that has none), so it is only
        // configured when present.
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.menu_overview);
        }

        // diagnose and fix problems with the local data
        Doctor doctor = new Doctor(getZombiesRun());
        // Runs on every creation of the fragment, before the view is built and before any data is
        // read for the screen.
        doctor.diagnoseAndFix();
    }

    /**
     * Puts a fresh settings bar into the container inside this fragment's layout, so mSettingsBar
     * always refers to the bar in the current view.
     */
    private void setupSettingsBar() {
        if (DLOG) {
            Log.d(TAG, "setupSettingsBar()");
        }

        mSettingsBar = new MissionSettingsBarFragment();

        // begin the fragment transaction
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commit only schedules the transaction, so the container from the layout inflated in
        // onCreateView exists by the time the replace is carried out.
        fragmentTransaction.replace(R.id.overview_missions_list_settings_bar, mSettingsBar);
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DLOG) {
            Log.d(TAG, "onCreateView()");
        }

        // inflate the view for this fragment
        View view = inflater.inflate(R.layout.fragment_overview, null);

        // Called before the views below are looked up; the settings bar does not depend on them.
        setupSettingsBar();

        getZombiesRun().suggestSynchronisation();

        // reference to the 'next run' bar
        mNextRunBarView = view.findViewById(R.id.overview_start_next_mission_bar);
        // reference to the 'next run' text view
        mNextRunBarTitleTextView = (TextView) view.findViewById(R.id.overview_mission_name);
        // progress bar
        mNextRunBarDownloadProgress = (ProgressBar) view.findViewById(R.id.overview_download_progress);
        // text view for button label
        mNextRunBarButtonTextView = (TextView) view.findViewById(R.id.overview_mission_button);

        // can't do much without the activity report
        if (getZombiesRun().getActivityReport() == null) {
            // Without a report the bar stays hidden; onActivityReportChanged calls
            // refreshNextMission once a non-null report arrives.
            mNextRunBarView.setVisibility(View.GONE);
        } else {
            // Must run after the bar's views are found above, because it writes to them.
            refreshNextMission();
        }

        // reference to ListView for the notices
        mNoticesListView = (ListView) view.findViewById(R.id.overview_notice_list);
        // listen to user interaction
        mNoticesListView.setOnItemClickListener(this);
        // The adapter may already hold notices from setZombieLink, so the list shows them as soon
        // as it is attached.
        mNoticesListView.setAdapter(mOverviewNoticeAdapter);

        // Removed again in onStop.
        getZombiesRun().addActivityReportListener(this);

        mBaseBackground = (ImageView) view.findViewById(R.id.base_image);
        mFragmentBackground = view.findViewById(R.id.fragment_overview);

        // Needs mBaseBackground and mFragmentBackground, so it comes after both lookups.
        refreshBaseBackground();

        // Registered statically on the activity class; onDestroyView removes it without passing
        // this fragment.
        ZombiesRunMainActivity.addBaseSnapshotStateListener(this);

        return view;
    }

    /**
     * Only the first non-null service is accepted; later calls, and calls with null, change
     * nothing. Rebuilding the notices lets the login notice appear if the service reports
     * NOT_LOGGED_IN.
     */
    public void setZombieLink(ZombieLinkService zl) {
        if (mZombieLink == null && zl != null) {
            mZombieLink = zl;
            mZombieLink.addListener(this);
            populateNoticeList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (DLOG) {
            Log.d(TAG, "onResume()");
        }

        // allow updates while this screen is shown
        ZombiesRunMainActivity activity = getZombiesRun();
        // Paired with the listener registrations below, which onStop removes.
        activity.enableSafeForUpdates();

        // to receive news updates
        DataManager dataManager = activity.getDataManager();
        // Delivers dataManagerSuccessfullyFetchedItems, which rebuilds the notice list.
        dataManager.addDataListener(this);

        // listen to download state changes
        ZombieDownloadManager.addListener(this);

        // listen to changes in missions
        MissionProvider.INSTANCE.addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendAppTrackerUpdate(TAG);

        // Picks up the service if the activity already has one; otherwise setZombieLink supplies
        // it later.
        if (mZombieLink == null) {
            ZombieLinkService zombieLinkService = getZombiesRun().getZombieLinkService();
            if (zombieLinkService != null) {
                mZombieLink = getZombiesRun().getZombieLinkService();
                mZombieLink.addListener(this);
            }
        }

        // Rebuilds the notices on every start so state-based notices reflect the current data.
        populateNoticeList();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DLOG) {
            Log.d(TAG, "onStop()");
        }

        // Only the listener is removed; the service reference is kept.
        if (mZombieLink != null) {
            mZombieLink.removeListener(this);
        }

        getZombiesRun().removeActivityReportListener(this);

        // Assumes the host activity is the main activity, as getZombiesRun elsewhere in this class
        // does.
        DataManager dataManager = ((ZombiesRunMainActivity) getActivity()).getDataManager();
        dataManager.removeDataListener(this);

        ZombieDownloadManager.removeListener(this);

        MissionProvider.INSTANCE.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the static registration made in onCreateView.
        ZombiesRunMainActivity.removeBaseSnapshotStateListener();
    }

    /**
     * Shows the saved base snapshot only when the state is GOT and the file exists; in any other
     * case it shows the bundled default image. The base colour behind the image is only set in the
     * snapshot case.
     */
    private void refreshBaseBackground() {
        if (DLOG) {
            Log.d(TAG, "refreshBaseBackground() " + ZombiesRunMainActivity.getBaseSnapshotState().toString());
        }

        String currentBaseImagePath = ZombiesRunMainActivity.getCurrentBaseSnapshotPath();
        if (DLOG) {
            Log.d(TAG, "baseImage @" + currentBaseImagePath);
        }

        File baseImage = new File(currentBaseImagePath);

        if (ZombiesRunMainActivity.getBaseSnapshotState() == BaseSnapshotStateListener.BASE_SNAPSHOT.GOT &&
                baseImage.exists()) {

            mFragmentBackground.setBackgroundColor(getResources().getColor(R.color.base_land));
            // Decodes the whole file on the calling thread; onBaseSnapshotStateChanged makes sure
            // that thread is the UI thread.
            Bitmap bitmap = BitmapFactory.decodeFile(baseImage.getAbsolutePath());
            mBaseBackground.setImageBitmap(bitmap);
            mBaseBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            mBaseBackground.setImageResource(R.drawable.default_base);
            mBaseBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Picks the suggested mission and sets the bar's visibility, label and licence flag. Label
     * choice, checked in order: downloading gives Cancel; installed and licensed gives Start; not
     * licensed gives Purchase; any other case (licensed, not installed, not downloading) gives
     * Download. For example, a paid mission that is downloading shows Cancel even without a
     * licence, because the download test comes first.
     */
    private void refreshNextMission() {
        if (DLOG) {
            Log.d(TAG, "refreshNextMission()");
        }

        // retrieve the suggested next mission; it is used to populate the
        // 'next run' mission button
        mNextMission = MissionProvider.INSTANCE.getSuggestedNextMission(getZombiesRun());

        // A mission needs a mission list for the licence check below; without one the bar is
        // hidden and mNextMission is left as fetched.
        final MissionListItem nextMissionList = MissionProvider.INSTANCE.getMissionListFromMission(mNextMission);

        if (null == nextMissionList) {
            // no mission list for the suggested mission
            if (DLOG) {
                Log.e(TAG, "\tCouldn't get next mission!");
            }
            mNextRunBarView.setVisibility(View.GONE);
        } else {

            if (DLOG) {
                Log.d(TAG, "\tGot next mission!");
            }

            // show the 'next run' bar
            mNextRunBarView.setVisibility(View.VISIBLE);
            // listen to user interaction on the next run bar
            mNextRunBarView.setOnClickListener(this);

            // we have the next recommended mission; - always have
            // rights to play free missions
            if (mNextMission.isFree()) {
                if (DLOG) {
                    Log.w(TAG, "FREEBIE MISSION! " + mNextMission.getCode());
                }
                // Free missions skip the billing manager entirely.
                mHaveLicenceForNextMission = true;
            } else {
                // ask the billing manager whether this mission list can be played
                mHaveLicenceForNextMission = ZombiesRunMainActivity.getBillingManager().canPlayMissionList(
                        nextMissionList);
            }

            mNextRunBarTitleTextView.setText(mNextMission.getName());

            if (DLOG_NEXT_MISSION) {
                Log.d(TAG, "\t mNextMission " + mNextMission.getCode());
                Log.d(TAG, "\t mNextMission.isInstalled() " + mNextMission.isInstalled());
                Log.d(TAG, "\t mNextMission.hasAssetPack() " + mNextMission.hasAssetPack());
                Log.d(TAG, "\t mHaveLicenceForNextMission " + mHaveLicenceForNextMission);
                Log.d(TAG, "\t mNextMission.isDownloading() " + mNextMission.isDownloading());
                Log.d(TAG, "\t mNextMission.isFree() " + mNextMission.isFree());
            }

            // Only looks up the pack's download when none is tracked yet. For example, if the
            // pack's download is at 40 percent, the bar appears set to 40; later values come
            // through onDownloadProgress.
            if (mNextMission.isDownloading()) {
                if (mMissionDownload == null) {
                    mMissionDownload = mNextMission.getAssetPack().getDownload();
                    if (mMissionDownload != null) {
                        mNextRunBarDownloadProgress.setVisibility(View.VISIBLE);
                        mNextRunBarDownloadProgress.setProgress(mMissionDownload.getProgressAsPercentage());
                    }
                }
                // button label
                mNextRunBarButtonTextView.setText(R.string.label_cancel);
            } else if (mNextMission.isInstalled() && mHaveLicenceForNextMission) {
                // the mission is ready to roll
                mNextRunBarButtonTextView.setText(R.string.overview_start_next_mission);
            } else if (!mHaveLicenceForNextMission) {
                mNextRunBarButtonTextView.setText(R.string.overview_purchase_next_mission);
            } else {
                // we need to download packs etc.
                mNextRunBarButtonTextView.setText(R.string.overview_download_next_mission);
            }
        }
    }

    /**
     * Clears the adapter, then adds notices in a fixed order: the new app notice (always), login,
     * first episode, mission update, season one radio, season two or three radio, then one notice
     * per news item. If the fragment is detached, it returns after clearing and leaves the list
     * empty.
     */
    private void populateNoticeList() {
        if (DLOG) {
            Log.i(TAG, "populateNoticeList()");
        }

        if (DLOG) {
            Log.i(TAG, "\t clearing overview notice adapter");
        }
        mOverviewNoticeAdapter.clear();

        if (getActivity() == null) {
            if (DLOG) {
                Log.e(TAG, "not attached to activity");
            }
            return;
        }


        // Local news items are added to this same list object, the one getItems returned, and only
        // if the provider does not already hold them.
        final List<NewsItem> localNewsItems = NewsProvider.INSTANCE.getItems();

        // get local news items
        for (NewsItem localNewsItem : LocalNewsManager.INSTANCE.load(getActivity())){
            if(!NewsProvider.INSTANCE.isAlreadyPresent(localNewsItem)){
                if (DLOG) {
                    Log.i(TAG, "Adding local news item " + localNewsItem.toString());
                }

                localNewsItems.add(localNewsItem);
            }else{
                if (DLOG) {
                    Log.i(TAG, "Ignoring local news item (already present) " + localNewsItem.toString());
                }
            }
        }

        // Each notice's action opens a URI and catches ActivityNotFoundException, so a tap with no
        // matching handler only prints a stack trace.
        final OverviewNotice getAllNewZombiesRun = new OverviewNotice(
                getString(R.string.notice_get_new_zombies_run_title),
                getString(R.string.notice_get_new_zombies_run_body),
                R.drawable.runner_cropped, 0,
                false, new Runnable() {
            @Override
            public void run() {
                Intent zombieStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalralix.zombiesrunclient"));
                try {
                    startActivity(zombieStoreIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mOverviewNoticeAdapter.add(getAllNewZombiesRun);

        // Added only while the service is known and reports NOT_LOGGED_IN; onZombieLinkStateChange
        // rebuilds the list when that changes.
        if (mZombieLink != null && mZombieLink.getState() == ZombieLinkService.ZombieLinkState.NOT_LOGGED_IN) {
            mOverviewNoticeAdapter.add(getZombieLinkLoginNotice());
        }

        if (DataManager.needsFirstMission(getZombiesRun())) {
            final OverviewNotice firstMission = new OverviewNotice(
                    getString(R.string.notice_get_first_episode_title),
                    getString(R.string.notice_get_first_episode_body),
                    R.drawable.runner_cropped, 0,
                    false, new Runnable() {
                @Override
                public void run() {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zombiesrun://missions/story/download_episode1"));
                    try {
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            mOverviewNoticeAdapter.add(firstMission);
        }

        // The next three notices use the OverviewNotice constructor without an icon or colour.
        if (MissionProvider.INSTANCE.isAssetPackUpdateRequired()) {
            final OverviewNotice getUpdatedMissions = new OverviewNotice(
                    getString(R.string.notice_mission_update_title),
                    getString(R.string.notice_mission_update_body),
                    false, new Runnable() {
                @Override
                public void run() {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zombiesrun://downloadmanager/downloaded"));
                    try {
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            mOverviewNoticeAdapter.add(getUpdatedMissions);
        }

        if (DataManager.needsSeasonOneRadio(getZombiesRun())) {
            final OverviewNotice needSeason1Radio = new OverviewNotice(
                    getString(R.string.notice_need_season1_radio_title),
                    getString(R.string.notice_need_season1_radio_body),
                    false, new Runnable() {
                @Override
                public void run() {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zombiesrun://missions/radio/download_season1"));
                    try {
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            mOverviewNoticeAdapter.add(needSeason1Radio);
        }

        if (DataManager.needsSeasonTwoRadio(getZombiesRun())) {
            final OverviewNotice needSeason2Radio = new OverviewNotice(
                    getString(R.string.notice_need_season2_radio_title),
                    getString(R.string.notice_need_season2_radio_body),
                    false, new Runnable() {
                @Override
                public void run() {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zombiesrun://missions/radio/download_season2"));
                    try {
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            mOverviewNoticeAdapter.add(needSeason2Radio);
        } else if (DataManager.needsSeasonThreeRadio(getZombiesRun())) {
            final OverviewNotice needSeason3Radio = new OverviewNotice(
                    getString(R.string.notice_need_season3_radio_title),
                    getString(R.string.notice_need_season3_radio_body),
                    false, new Runnable() {
                @Override
                public void run() {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zombiesrun://missions/radio/download_season3"));
                    try {
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            mOverviewNoticeAdapter.add(needSeason3Radio);
        }

        // populate the adapter with OverviewNotices from these NewsItems
        for (final NewsItem newsItem : localNewsItems) {

            // Stays null when the item has no URI, so such a notice gets no action to run.
            Runnable runnable = null;

            if (newsItem.getUri() != null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // This log line is not behind DLOG and is written on every tap.
                        Log.i(TAG, "NewsItem " + newsItem + " touched");
                        Intent newsItemIntent = new Intent(Intent.ACTION_VIEW, newsItem.getUri());

                        try {
                            startActivity(newsItemIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                };
            }

            // populate the news item
            OverviewNotice notice = new OverviewNotice(
                    newsItem.getTitle(),
                    newsItem.getBody(),
                    getIconResID(newsItem),
                    getColorResID(newsItem),
                    false, runnable, newsItem.getGiftValue());

            if (DLOG) {
                Log.i(TAG, "\t adding notice to overview adapter: " + notice.getTitle());
            }

            mOverviewNoticeAdapter.add(notice);
        }
    }

    /**
     * Tapping this notice opens the login-or-register choice dialog.
     */
    private OverviewNotice getZombieLinkLoginNotice() {
        return new OverviewNotice(
                getString(R.string.notice_login_reg_zombies_link_title),
                getString(R.string.notice_login_reg_zombies_link_body),
                R.drawable.runner_cropped, 0,
                false, new Runnable() {
            @Override
            public void run() {
                showZombieLinkChoiceDialog();
            }
        });
    }

    /**
     * Return the colour resource ID that should be used to color the overview
     * notice item based on its content type.
     *
     * @param newsItem News item whose content type determines the colour
     *                 resource
     * @return Resource ID for the colour that corresponds to the news item
     */
    public int getColorResID(NewsItem newsItem) {
        // 0 is returned for any type other than gift or attack, for example a plain news item,
        // meaning no colour resource.
        int rv = 0;

        // type 2 is a gift, type 1 an attack
        if (newsItem.getTypeID() == NewsItem.TYPE_GIFT) {
            rv = R.color.news_gift;
        } else if (newsItem.getTypeID() == NewsItem.TYPE_ATTACK) {
            rv = R.color.news_attack;
        }

        return rv;
    }

    /**
     * Returns the resource ID of the icon file that will be used as the icon on
     * the Overview Notice. Icons are purely based on the news item's
     * content type ID.
     *
     * @param newsItem News item whose content type determines the icon
     * @return Resource ID for the notice icon
     */
    private int getIconResID(NewsItem newsItem) {
        // As with the colour, any type other than gift or attack gives 0.
        int rv = 0;

        // type 2 is a gift, type 1 an attack
        if (newsItem.getTypeID() == NewsItem.TYPE_GIFT) {
            rv = R.drawable.icon_gift;
        } else if (newsItem.getTypeID() == NewsItem.TYPE_ATTACK) {
            rv = R.drawable.icon_attack;
        }

        return rv;
    }

    /**
     * Remove an item from the ListView.
     *
     * @param position Position in the list to remove
     */
    private void removeItemFromList(int position) {
        if (DLOG) {
            Log.i(TAG, "removeItemFromList()");
        }

        OverviewNotice overviewNoticeToRemove = mOverviewNoticeAdapter.getItem(position);
        mOverviewNoticeAdapter.remove(overviewNoticeToRemove);
        DebugNotificationSoundPlayer.playNotificationSound(getActivity());
    }

    /**
     * Login is the positive button and registration the negative one; backing out closes the
     * dialog without opening either.
     */
    private void showZombieLinkChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_zombielink_title);
        builder.setMessage(R.string.dialog_new_zr_zombielink);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.label_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLogInDialog();
            }
        });

        builder.setNegativeButton(R.string.label_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRegisterDialog();
            }
        });
        builder.show();
    }

    private void showLogInDialog() {
        ZombieLinkLoginDialogFragment loginDialog = new ZombieLinkLoginDialogFragment();
        // The two dialogs use different fragment tags.
        loginDialog.show(getFragmentManager(), "dialog");
    }

    private void showRegisterDialog() {
        ZombieLinkRegistrationDialog registrationDialog = new ZombieLinkRegistrationDialog();
        registrationDialog.show(getFragmentManager(), "dialog_register");
    }

    /**
     * Reacts only to taps on the next run bar. The branches are checked in this order: installed
     * and licensed plays; not licensed opens the store; downloading cancels; otherwise it starts a
     * download. This order differs from the label order in refreshNextMission.
     */
    @Override
    public void onClick(View view) {
        if (DLOG) {
            Log.d(TAG, "onClick()");
        }

        // if user interacts with the next run bar (whatever the label
        // happens to be)
        if (view.getId() == mNextRunBarView.getId()) {

            if (DLOG) {
                Log.d(TAG, "\tNext Run Bar click detected");
            }

            // make sure we have a next mission
            if (mNextMission != null) {

                // if the mission is installed and licensed
                if (mNextMission.isInstalled() && mHaveLicenceForNextMission) {

                    // ask the database for the most recent game attempt; we're
                    // going to use this to decide whether we should continue
                    // with this mission or not
                    DatabaseHelper helper = getZombiesRun().getDatabaseHelper();
                    Player currentPlayer = helper.getCurrentPlayer(getZombiesRun().getApplicationContext());
                    // The progress record decides between continuing and starting; it is read
                    // before the airdrop check, so airdrops read it too.
                    MissionRecord.MissionProgress record = MissionRecord.getMostRecentProgress(currentPlayer, mNextMission.getCode(), helper);

                    // send a tracker update for this click
                    sendAppTrackerUpdate("Next Run Button");

                    // mission type 6 is an airdrop
                    if (mNextMission.getMissionType() == Mission.TYPE_AIRDROP) {
                        getZombiesRun().setCurrentScreen(
                                ZombiesRunMainActivity.screenID.AIRDROP);
                    } else if (record == MissionRecord.MissionProgress.IN_PROGRESS) {
                        // continue the mission that is in progress
                        mSettingsBar.continueMissionInProgress(mNextMission);
                    } else {
                        // play the mission
                        mSettingsBar.startMissionPreCheck(mNextMission, null);
                    }

                } else if (!mHaveLicenceForNextMission) {
                    if (DLOG) {
                        Log.i(TAG, "Going to the store");
                    }
                    // show the store if the user has not yet bought
                    // this mission
                    Intent zombieStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zombiesrun://store"));
                    try {
                        startActivity(zombieStoreIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } else if (mNextMission.isDownloading()) {
                    if (DLOG) {
                        Log.i(TAG, "Cancelling download");
                    }

                    // cancel the download in progress
                    ZombieDownloadManager.cancelDownload(mNextMission.getCurrentDownload());

                    refreshNextMission();

                } else {
                    // we need to download this mission & asset pack
                    AssetPack oldAssetPackToDownload = mNextMission.getAssetPack();
                    Download oldDownload = oldAssetPackToDownload.getDownload();

                    // A download is only started when the pack has none; if one already exists the
                    // tap does nothing.
                    if (oldDownload == null) {
                        if (DLOG) {
                            Log.i(TAG, "AssetPack Download start..." +
                                    mNextMission.getCode());
                        }

                        mNextRunBarDownloadProgress.setVisibility(View.VISIBLE);
                        mNextMission.getAssetPack().startDownload(-1, false);
                        // The reference is kept so the progress and completion callbacks recognise
                        // this download.
                        mMissionDownload = mNextMission.getAssetPack().getDownload();
                        if (DLOG) {
                            Log.i(TAG, "Mission download reference: " + mMissionDownload);
                        }
                        // Refreshing now shows Cancel when the mission reports isDownloading.
                        refreshNextMission();
                    }
                }
            } else {
                if (DLOG) {
                    Log.e(TAG, "\tNextMission is null!");
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (DLOG) {
            Log.d(TAG, "onItemClick() position= " + position + ", id= " + id);
        }

        // Scrolls to the tapped row before running its action.
        mNoticesListView.smoothScrollToPosition(position);

        OverviewNotice notice = mOverviewNoticeAdapter.getItem(position);

        // Notices without an action, such as news items without a URI, do nothing when tapped.
        if (notice.isActionable()) {
            notice.runAction();
        }
    }

    @Override
    public void dataManagerSuccessfullyFetchedItems(JSONRequest.TYPE type) {
        if (DLOG) {
            Log.d(TAG, "dataManagerSuccessfullyFetchedItems()");
        }
        // The list is rebuilt, whatever kind of request finished.
        populateNoticeList();
        mOverviewNoticeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMissionsUpdated() {
        if (DLOG) {
            Log.d(TAG, "onMissionsUpdated()");
        }
        // Both parts depend on mission data: the suggested mission and notices such as the update
        // and radio checks.
        refreshNextMission();
        populateNoticeList();
        mOverviewNoticeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadRemoved(Download download) {
        if (DLOG) {
            Log.d(TAG, "onDownloadRemoved()");
        }
        // Reference comparison: a removed download that is not the tracked one leaves the bar
        // alone.
        if (download == mMissionDownload) {
            mMissionDownload = null;
            mNextRunBarDownloadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadProgress(Download download) {
        if (DLOG) {
            Log.d(TAG, "onDownloadProgress()");
        }
        // Progress for any other download, or when there is no next mission, is ignored.
        if (mNextMission != null && download == mMissionDownload) {
            mNextRunBarDownloadProgress.setVisibility(View.VISIBLE);
            mNextRunBarDownloadProgress.setProgress(download
                    .getProgressAsPercentage());
        }
    }

    @Override
    public void onDownloadCompleted(Download download) {
        if (DLOG) {
            Log.i(TAG, "onDownloadCompleted()");
        }

        if (download == mMissionDownload) {
            mMissionDownload = null;
            mNextRunBarDownloadProgress.setVisibility(View.GONE);
            // The label switches straight to Start without a new refreshNextMission.
            mNextRunBarButtonTextView.setText(R.string.overview_start_next_mission);
        }
    }

    @Override
    public void onDownloadCancelling(Download download) {
        if (DLOG) {
            Log.d(TAG, "onDownloadCancelled()");
        }
        if (download == mMissionDownload) {
            mMissionDownload = null;
            mNextRunBarDownloadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadCancellationCompleted(Download download) {
        if (DLOG) {
            Log.d(TAG, "onDownloadCancellationCompleted()");
        }
        // Resets the progress for any cancelled download, not only the tracked one; the null check
        // covers callbacks that arrive before the view exists.
        if (mNextRunBarDownloadProgress != null) {
            mNextRunBarDownloadProgress.setProgress(0);
        }
    }

    @Override
    public void onDownloadError(Download download) {
        if (DLOG) {
            Log.w(TAG, "onDownloadError()");
        }
        if (download == mMissionDownload) {
            mMissionDownload = null;
            mNextRunBarDownloadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityReportChanged(ActivityReport report) {
        if (DLOG) {
            Log.i(TAG, "onActivityReportChanged()");
        }

        // A null report leaves the bar as it was.
        if (report != null) {
            refreshNextMission();
        }
    }

    @Override
    public void onBaseSnapshotStateChanged(BaseSnapshotStateListener.BASE_SNAPSHOT newState) {
        if (DLOG) {
            Log.i(TAG, "onBaseSnapshotStateChanged()");
        }

        // Only the GOT state redraws the background; other states keep the current image.
        if (newState == BaseSnapshotStateListener.BASE_SNAPSHOT.GOT) {
            // The callback may come from any thread, and image views must be updated on the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBaseBackground();
                }
            });
        }
    }

    @Override
    public void onZombieLinkRegistrationSuccess() {

    }

    @Override
    public void onZombieLinkError(ZombieLinkService.ZombieLinkError type, String message) {

    }

    @Override
    public void onZombieLinkStateChange(ZombieLinkService.ZombieLinkState state) {
        if (state == ZombieLinkService.ZombieLinkState.NOT_LOGGED_IN) {
            // Rebuilding adds the login notice, because the service now reports NOT_LOGGED_IN.
            populateNoticeList();
        } else if (state == ZombieLinkService.ZombieLinkState.LOGGED_IN) {
            // Rebuilding drops the login notice, because the state is no longer NOT_LOGGED_IN.
            populateNoticeList();

            // Only the first login seen by this instance starts a sync and shows the syncing
            // message.
            if (!mDidSync) {
                mZombieLink.trySynchronise();
                getZombiesRun().showLongToast(getString(R.string.syncing_message));
                mDidSync = true;
            }
        } else if (state == ZombieLinkService.ZombieLinkState.SYNCHRONISING) {
            // A sync already under way (asked for when this screen's view was made, or when the
            // service connected) is this screen's sync: the LOGGED_IN it passes through midway
            // must not start a second one, which would upload the same unsynchronised runs again.
            mDidSync = true;
        } else if (state == ZombieLinkService.ZombieLinkState.PULLED) {
            // Shown on every PULLED state, not only after a sync this screen started.
            getZombiesRun().showLongToast(getString(R.string.synced_message));
        }
    }

    @Override
    public void onZombieLinkStateConflict(Player localPlayer, JSONObject serverPlayer) {

    }
}
