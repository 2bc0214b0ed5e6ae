/*
 * Lists the missions of one category, with one action bar tab per visible mission list item when
 * there is more than one, and lets the user start, continue, download, update or buy each mission.
 * onCreateView resolves the category and its current list item from the arguments before it builds
 * the row adapter, and every refresh reads that current list item. Row clicks and action-button
 * clicks branch on the row's MissionState and hand work to the settings bar, the download manager
 * or the store screen. Between onResume and onStop the fragment listens to the download manager
 * and the mission provider. Download callbacks update the row at the download's stored position
 * only when the download's category identifier matches the adapter's identifier.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.MissionDataListener;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionListItem;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.download.AssetPack;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadListener;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.ui.listeners.InstallListener;

import java.util.List;

public class PlainMissionListFragment extends MissionListFragment implements ActionBar.TabListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener,
        ZombieDownloadListener, MissionDataListener, InstallListener, View.OnClickListener {

    private static final String TAG = "MissionListFragment";

    private static final boolean DLOG = false;

    private static final boolean DLOG_DIALOG = false;

    private ListView mMissionsListView; // adapter view

    // data to display
	private String mCategoryIdentifier;

    /**
     * Arguments key holding the identifier of the category to show; read by
     * assignCategoryIdentifierFromBundle.
     */
    public static final String CATEGORY_IDENTIFIER = "category_identifier";

    /**
     * Arguments key holding a mission code whose download onCreateView starts if that mission is
     * in the current list item and not installed.
     */
    public static final String DOWNLOAD_MISSION_IDENTIFIER = "download_identifier";

    /**
     * Mission whose action button opened a restart or radio reset dialog; onClick(DialogInterface,
     * int) consumes it and sets it back to null.
     */
    private Mission mSelectedMission;
    private MissionRowAdapter mMissionRowAdapter;

    private AlertDialog mContentProtectionWarningDialog;
    private AlertDialog mRadioResetWarningDialog;
    private AlertDialog mRestartMissionDialog;

    private static final boolean DLOG_TAB = false;

    private static final boolean debugLogZombieDownloadListener = false;

    private static final boolean debugUseFakeDownloads = false;

    public static final String MISSION_LIST_IDENTIFIER = "mission_identifier";


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: the identifier, then the category object and list item, then the list
     * view and adapter must exist before refreshMissionList and setupActionBar, because both
     * dereference them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        assignCategoryIdentifierFromBundle(arguments);
		
		assignCategoryObj();

        super.createSettingsBar();
        // The settings bar is told the current list item as soon as it is created, so its status
        // text matches the list before any refresh.
        super.mSettingsBar.onMissionCategorySet(mCurrentMissionListItem);

        final View view = inflater.inflate(R.layout.fragment_missions, null);

        mMissionsListView = (ListView)view.findViewById(R.id.missions_list);

        // The adapter's identifier is the current list item's identifier; download callbacks
        // compare it with Download.getCategoryIdentifier to decide whether a download belongs to
        // these rows.
        mMissionRowAdapter = new MissionRowAdapter(getActivity(), this, mCurrentMissionListItem.getIdentifier(), mCategoryObject.getCaption());

        refreshMissionList();

        setupActionBar();


        // start the download of a mission requested through the arguments, unless it is already installed
        final String downloadInstruction = arguments.getString(DOWNLOAD_MISSION_IDENTIFIER);

        // Only the first mission whose code matches and which is not installed gets a download.
        // The row position and adapter identifier passed in let later progress callbacks find this
        // row.
        if (downloadInstruction != null) {
            for (Mission mission : mCurrentMissionListItem.getMissions()) {
                if (mission.getCode().equals(downloadInstruction) && !mission.isInstalled()) {
                    mission.getAssetPack().startDownload(mMissionRowAdapter.getPositionOfMission(downloadInstruction),
                            mMissionRowAdapter.getIdentifier(), false);
                    break;
                }
            }
        }

        return view;
    }

    /**
     * Registers both listeners, then re-points queued downloads at the current rows. For each
     * queued download whose mission code is in the current list item, its position and category
     * identifier are reset from this adapter. For example, a queued download for a mission that
     * now sits in row 5 gets position 5. Downloads for missions in other list items keep their old
     * values, so the identifier check in the callbacks ignores them.
     */
    public void onResume(){
        super.onResume();

        ZombieDownloadManager.addListener(this);
        MissionProvider.INSTANCE.addListener(this);

        List<Download>downloadQueue = ZombieDownloadManager.getDownloadQueue();

        // An empty queue skips the loop.
        if (downloadQueue.size() > 0) {
            for (Download dl : downloadQueue) {

                String dlCode = dl.getMissionCode();

                for (Mission mission : mCurrentMissionListItem.getMissions()) {
                    if (mission.getCode().equals(dlCode)) {
                        dl.setPosition(mMissionRowAdapter.getPositionOfMission(dlCode));
                        dl.setCategoryIdentifier(mMissionRowAdapter.getIdentifier());
                        break;
                    }
                }
            }
        }

        refreshMissionList();
    }

    /**
     * Resetting the index means the next assignCategoryObj picks the first visible list item. Both
     * listeners are removed so no callbacks reach this fragment while it is stopped.
     */
    public void onStop(){

        mCategoryIndex = 0;

        ZombieDownloadManager.removeListener(this);
        MissionProvider.INSTANCE.removeListener(this);

        super.onStop();
    }

    /**
     * Rebuilds the action bar for the current category. Existing tabs are removed first so
     * repeated calls do not pile up tabs. Tabs are used only when the category has more than one
     * visible list item; otherwise the bar uses standard navigation.
     */
    private void setupActionBar() {

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(mCategoryObject.getTitle());
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.removeAllTabs();

        if (mCategoryObject.getVisibleMissionListItems().size() > 1) {

            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            for(MissionListItem missionList : mCategoryObject.getVisibleMissionListItems()) {

                ActionBar.Tab tab = actionBar.newTab().setText(missionList.getTitle()).setTabListener(this);
                actionBar.addTab(tab);
            }

            // Selecting a tab calls onTabSelected, or onTabReselected if it is already selected,
            // and either one refreshes the list.
            actionBar.setSelectedNavigationItem(super.mCategoryIndex);
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    /**
     * With null arguments, mCategoryIdentifier keeps its previous value and only a warning is
     * logged.
     */
    private void assignCategoryIdentifierFromBundle(Bundle arguments) {
        if (arguments != null) {
            mCategoryIdentifier = arguments.getString(CATEGORY_IDENTIFIER);
            sendAppTrackerUpdate(TAG + " " + mCategoryIdentifier);

        } else {
            Log.w(TAG, "no arguments found for mission category key!");
		}
	}

	/**
	 * mCategoryIndex must be a valid index into the category's visible list items, because get is
	 * called on it directly.
	 */
	protected void assignCategoryObj() {
        mCategoryObject = MissionProvider.INSTANCE.getCategory(mCategoryIdentifier);
		mCurrentMissionListItem = mCategoryObject.getVisibleMissionListItems().get(mCategoryIndex);
        Log.w(TAG, "assignCategoryObj() >> " + mCurrentMissionListItem.getTitle());
	}

	/**
	 * Reloads only when the identifier in the new arguments differs from the current one, so the
	 * same category keeps its tab and scroll position. An identifier must already be assigned,
	 * because toString is called on it.
	 */
	public void setCategory(Bundle arguments) { // assigns and loads a new category from the bundle

        final String currentIdentifier = mCategoryIdentifier.toString();
        assignCategoryIdentifierFromBundle(arguments);

		if (!mCategoryIdentifier.equals(currentIdentifier)) {
            // The index is reset before assignCategoryObj so the new category opens on its first
            // list item rather than on the previous category's tab index.
            mCategoryIndex = 0;

            assignCategoryObj();
			setupActionBar();
			moveViewToTopOfList();
			refreshMissionList();
		}
	}

	/**
	 * Methods and listeners for the data and row view area of the fragment
	 */

	private void refreshMissionList() {

		// The adapter is attached to the list only once; later calls rely on setMissionList
		// updating the same adapter in place.
		mMissionRowAdapter.setMissionList(mCurrentMissionListItem, mCategoryObject.getCaption());

		if(mMissionsListView.getAdapter() == null) {
			mMissionsListView.setAdapter(mMissionRowAdapter);
		}

		mMissionsListView.setOnItemClickListener(this);

        if(mSettingsBar != null) { // change setting bar status text when top view fragment changes
            mSettingsBar.onMissionCategorySet(mCurrentMissionListItem);
        }

	}

	/**
	 * 
	 * tab selection configuration
	 * 
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Re-tapping the current tab takes the same path as a new selection, so it scrolls to the
		// top and refreshes the rows.
		onTabSelected(tab, ft);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // Tab positions match indices in getVisibleMissionListItems, because setupActionBar adds
        // the tabs in that order.
        mCategoryIndex = tab.getPosition();

        mCategoryObject.getVisibleMissionListItems();
        mCurrentMissionListItem = mCategoryObject.getVisibleMissionListItems().get(mCategoryIndex);

        sendAppTrackerUpdate(TAG + " tab " + mCurrentMissionListItem.getTitle());

		moveViewToTopOfList();
        refreshMissionList();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * setSelection is posted to the view's message queue so it runs after the pending layout from
	 * the data change, not before it.
	 */
	private void moveViewToTopOfList() {
        if (mMissionsListView != null) {
            mMissionsListView.clearFocus();
            mMissionsListView.post(new Runnable() {

                @Override
                public void run() {
                    mMissionsListView.setSelection(0);
                }
            });
        }
    }

	/**
	 * The main action event for an item click.
	 * 
	 * This method sends an initial custom command to the settings bar item, Download, Clear download or Start the Mission
	 */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

        // Dispatches on the row's state. FINISHED or NOT_STARTED go to the start pre-check, and
        // IN_PROGRESS continues the mission. NOT_DOWNLOADED starts a download, UPDATE starts or
        // cancels the update download, and NOT_PURCHASED opens the store. UNINSTALLED and
        // DOWNLOADING do nothing, and neither does a row with no mission.
        MissionRowData missionRowData = mMissionRowAdapter.getItem(position);
        MissionRowData.MissionState missionState = missionRowData.getMissionState();

        final Mission mission = missionRowData.getMission();

        if(mission != null) {

            if ((missionState == MissionRowData.MissionState.FINISHED) || (missionState == MissionRowData.MissionState.NOT_STARTED)) {

                mSettingsBar.startMissionPreCheck(mission, null);

            } else if (missionState == MissionRowData.MissionState.IN_PROGRESS) {

                mSettingsBar.continueMissionInProgress(mission);

            } else if (missionState == MissionRowData.MissionState.NOT_DOWNLOADED) {

                boolean pDownloadStarted = this.startMissionDownload(mission, position, mMissionRowAdapter.getIdentifier());

                // Progress is set to 0 at once so the row shows a download before the first
                // progress callback arrives.
                if (pDownloadStarted) {
                    missionRowData.setDownloadProgress(0);
                    mMissionRowAdapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Download did not start!");
                }

            } else if (missionState == MissionRowData.MissionState.UPDATE) {
                // toggle download state
                AssetPack missionToDownloadAssetPack = mission.getAssetPack();
                Download download = missionToDownloadAssetPack.getDownload();

                // The update row acts as a toggle: with no download attached it starts one, and
                // with a download already attached it cancels that download.
                if (download == null) {

                    Log.w(TAG, "AssetPack Update Download start..." + mission.getCode());
                    missionToDownloadAssetPack.startDownload(position, false);

                } else {

                    Log.w(TAG, "AssetPack Update Download cancel..." + mission.getCode());
                    ZombieDownloadManager.cancelDownload(missionToDownloadAssetPack.getDownload());

                }
                mMissionRowAdapter.notifyDataSetChanged();

            } else if (missionState == MissionRowData.MissionState.NOT_PURCHASED) {

                getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.STORE);

            } else if (missionState == MissionRowData.MissionState.UNINSTALLED) {

            } else if (missionState == MissionRowData.MissionState.DOWNLOADING) {
            }
        }
    }

    /**
     * The action button's tag holds its row position as an Integer. With no tag, missionState
     * stays null and neither branch runs. IN_PROGRESS opens a confirmation dialog, and DOWNLOADING
     * cancels the download. Other states fall through.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mission_row_action_button:
                Integer itemPosition = (Integer) v.getTag();
                Mission mission = null;
                MissionRowData.MissionState missionState = null;

                if (itemPosition != null) {
                    mission = mMissionRowAdapter.getMissionFromItem(itemPosition.intValue());

                    missionState = mMissionRowAdapter.getMissionStateFromItem(itemPosition.intValue());
                }

                if (missionState == MissionRowData.MissionState.IN_PROGRESS) {

                    // Bring up confirmation dialog
                    mSelectedMission = mission;
                    // Ambient (radio) missions get the radio reset wording; all other types get
                    // the restart dialog.
                    if (mSelectedMission.getMissionType() == Mission.TYPE_AMBIENT) { // radio mission
                        showRadioResetWarningDialog();
                    } else {
                        showRestartMissionDialog();
                    }
                } else if (missionState == MissionRowData.MissionState.DOWNLOADING) {
                    // cancel download

                    AssetPack missionToDownloadAssetPack = mission.getAssetPack();
                    Download download = missionToDownloadAssetPack.getDownload();

                    if (download != null) {
                        ZombieDownloadManager.cancelDownload(download);
                    }

                    MissionRowData missionRowData = mMissionRowAdapter.getRowDataFromItem(itemPosition.intValue());
                    if (missionRowData != null) {
                        // Marks the row's progress as -1 and redraws it at once, without waiting
                        // for the cancellation callback.
                        missionRowData.setDownloadProgress(-1);
                        mMissionRowAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dialog
     */
    private void showRadioResetWarningDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getText(R.string.setting_title_restart_mission));
        builder.setMessage(getText(R.string.alert_message_radio_reset_body));
        builder.setPositiveButton(R.string.alert_message_radio_reset_positive_button_label, this);
        builder.setNegativeButton(R.string.alert_message_radio_reset_negative_button_label, this);
        builder.setCancelable(true);

        mRadioResetWarningDialog = builder.create();

        mRadioResetWarningDialog.show();
    }

    /**
     * Dialog
     */
    private void showRestartMissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getText(R.string.setting_title_restart_mission));
        builder.setMessage(getText(R.string.message_alert_restart_mission));
        // Positive is continue and negative is restart; onClick(DialogInterface, int) depends on
        // this mapping.
        builder.setPositiveButton(R.string.continue_label, this);
        builder.setNegativeButton(R.string.restart_label, this);
        builder.setCancelable(true);

        mRestartMissionDialog = builder.create();

        mRestartMissionDialog.show();
    }

    /**
     * This captures the response from a user for the restart mission icon
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (dialog == mContentProtectionWarningDialog) {
            getZombiesRun().enableSafeForUpdates();
        } else if ((dialog == mRestartMissionDialog) || (dialog == mRadioResetWarningDialog)) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // restart was selected

                    mSettingsBar.startMissionPreCheck(mSelectedMission, null);
                    mSelectedMission = null;
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    // continue was selected

                    mSettingsBar.continueMissionInProgress(mSelectedMission);
                    mSelectedMission = null;
                    break;
            }
        }

        dialog.dismiss();
    }

    /*
     * METHODS FROM ZOMBIEDOWNLOAD LISTENER
     */

    @Override
    public void onDownloadProgress(Download download) {

        // The identifier check drops progress from downloads that belong to another list item. For
        // example, a download with category identifier "A" and position 2 updates row 2 only while
        // this adapter's identifier is "A".
        if (mMissionRowAdapter != null && mMissionRowAdapter.getIdentifier().equals(download.getCategoryIdentifier())) { // check if this is still the same mission adapter instance view

            MissionRowData missionRowData = mMissionRowAdapter.getRowDataFromItem(download.getPosition());

            if (missionRowData != null) {
                missionRowData.setDownloadProgress(download.getProgressAsPercentage());
                mMissionRowAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDownloadCompleted(Download download) {

        if (mMissionRowAdapter != null && mMissionRowAdapter.getIdentifier().equals(download.getCategoryIdentifier())) { // check if this is still the same mission adapter instance view

            MissionRowData missionRowData = mMissionRowAdapter.getRowDataFromItem(download.getPosition());

            if (missionRowData != null) {
                // A completed download pins the row at 100 percent until a later refresh rebuilds
                // the rows.
                missionRowData.setDownloadProgress(100);
                mMissionRowAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDownloadRemoved(Download download) {

    }

    @Override
    public void onDownloadCancelling(Download download) {

    }

    @Override
    public void onDownloadCancellationCompleted(Download download) {

        // A full refresh rebuilds the rows so the cancelled mission shows its new state.
        refreshMissionList();

    }

    @Override
    public void onDownloadError(Download download) {

        // An error takes the same path as a data change: the list is refreshed and the adapter
        // notified.
        onMissionsUpdated();
    }

    @Override
    public void onInstalled() {

        refreshMissionList();
    }

    @Override
    public void onMissionsUpdated() {

        refreshMissionList();

        if (mMissionRowAdapter != null) {
            mMissionRowAdapter.notifyDataSetChanged();
        }

    }
}
