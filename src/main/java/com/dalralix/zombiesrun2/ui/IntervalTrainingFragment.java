/*
 * Shows the interval-training screen: a list of the current player's workouts that can be
 * reordered, deleted, opened for editing, created or started as a run. The screen is reached
 * through the "interval" mission category, and only its first visible mission is used. Until that
 * mission is installed, the list shows only a download row for it. The fragment listens for
 * download events while resumed, and rebuilds the whole list through refreshList when a download
 * completes. Reorder and delete edits made in the list are written back to the database through
 * the workout DAO.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dalralix.listview.EditableListView;
import com.dalralix.listview.ListChangeListener;
import com.dalralix.listview.RowAdapter;
import com.dalralix.listview.RowViewGenerator;
import com.dalralix.listview.SectionedListAdapter;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.HeaderRowItem;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.data.RunConfiguration;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionListItem;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingManifest;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingMission;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadListener;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.game.intervaltraining.IntervalTrainingPlaylistGenerator;
import com.dalralix.zombiesrun2.ui.listeners.ItemSelectionHandler;
import com.dalralix.zombiesrun2.ui.views.generators.HeaderRowViewGenerator;
import com.dalralix.zombiesrun2.ui.views.generators.IntervalRowViewGenerator;
import com.dalralix.zombiesrun2.ui.views.generators.MissionRowViewGenerator;
import com.dalralix.zombiesrun2.utils.graphics.BitmapHelper;
import com.dalralix.zombiesrun2.utils.text.RawStringHelper;

import java.util.ArrayList;
import java.util.List;

public class IntervalTrainingFragment extends MissionListFragment implements ZombieDownloadListener {
    public static final String TAG = "IntervalTrainingFragment";
    public static final boolean DLOG = false;
    public static final boolean DLOG_DOWNLOAD_PROGRESS = false;
    
    private final String mResourceRoute = "shared/Graphics/Missions/Lists/Banners/";
    
    /**
     * Set in onCreateView before refreshList runs, and also read by row handlers to skip taps
     * while the list is in selection mode.
     */
    private EditableListView mWorkoutListView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks the mission category whose first visible list item drives this screen; the other
        // list items are ignored.
        mCategoryObject = MissionProvider.INSTANCE.getCategory("interval");
        
        // assume there's only 1 interval training mission per archive...
        mCurrentMissionListItem = mCategoryObject.getVisibleMissionListItems().get(0);
        // Logged at warning level on every view creation, not just in debug builds.
        Log.w(TAG, "current mission list item title >> " + mCurrentMissionListItem.getTitle());
        
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(mCategoryObject.getTitle());
        actionBar.setDisplayShowTitleEnabled(true);
        
        // The settings bar must exist before onMissionCategorySet is called on it.
        createSettingsBar();
        mSettingsBar.onMissionCategorySet(mCurrentMissionListItem);

        View view = inflater.inflate(R.layout.fragment_mission_list_editable, container, false);

        mWorkoutListView = (EditableListView) view.findViewById(R.id.missions_list);
        
        // Builds the adapters now, and refreshList runs again later from onDownloadCompleted.
        refreshList();
        
        return view;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        // Listening only between onResume and onPause means download callbacks never reach this
        // fragment while it is off screen.
        super.onResume();
        // hook this screen to the downloads so we get updated progress ui info
        ZombieDownloadManager.addListener(this);
    }


    /* (non-Javadoc)
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        ZombieDownloadManager.removeListener(this);
    }
    
    /**
     * Rebuilds every section from scratch and replaces the list's adapter, so it is safe to call
     * repeatedly, for example after a download finishes.
     */
    private void refreshList() {
        // we're building up an array of sections to be added to the ListView.        
        //  * note that to get 'section headers' and have them scroll w/ the list,
        //    we'll add them in as list items...

        // we'll maintain a list of ListAdapters that will be handed off to a SectionedListAdapter
        // that handles the magic.
        ArrayList<ListAdapter> sections = new ArrayList<ListAdapter>();


        // ---------------------- Mission List Image Adapter ----------------------- //

        String identifier = mCurrentMissionListItem.getIdentifier();
        String imagePath = mResourceRoute + identifier + "@2x.png";
        
        Bitmap missionImage = null;
        
        // Any failure leaves missionImage null, so the banner section is left out instead of the
        // screen failing.
        try {
            missionImage = BitmapHelper.getBitmapForAssetPath(imagePath, getActivity());
        } catch (Exception e) {
            // file missing, don't do anything.
        }
        
        // Only add list items if we have data for them.
        if (missionImage != null) {
            RowAdapter<HeaderRowItem> headerRowAdapter = new RowAdapter<HeaderRowItem>(getActivity(),
                    new HeaderRowItem(missionImage, mCategoryObject.getCaption()));
            headerRowAdapter.setRowViewGenerator(new HeaderRowViewGenerator(getActivity()));
            sections.add(headerRowAdapter);
        }


        // ---------------------- Missions List Adapter ----------------------- //

        List<Mission> missions = mCurrentMissionListItem.getMissions();
        // Only the first mission of the list item is checked, and startIntervalMission uses the
        // same one.
        Mission intervalMission = missions.get(0);
        // An uninstalled mission shows just its download row; the workout rows appear once a
        // completed download triggers refreshList and this check passes.
        if (!intervalMission.isInstalled()) {
            MissionRowData missionRowData = new MissionRowData(intervalMission);
            missionRowData.setPurchased(true);
            
            RowAdapter<MissionRowData> missionRowAdapter = new RowAdapter<MissionRowData>(
                    getActivity(), missionRowData);
            
            missionRowAdapter.setRowViewGenerator(new MissionRowViewGenerator(getActivity()));
            // Row taps are routed to onMissionRowClicked, which starts or stops the download
            // depending on the row's state.
            missionRowAdapter.setSelectionListener(new ItemSelectionHandler<MissionRowData>() {
                @Override
                public void onSelected(MissionRowData item) {
                    Log.d(TAG, "MissionRow - onSelected()");
                    onMissionRowClicked(item);
                }
            });
            sections.add(missionRowAdapter);
        
        } else {
            // The player is captured by the list-change listener below and compared with the
            // edited list there.
            Player player = getZombiesRun().getDatabaseHelper().getCurrentPlayer(getActivity());

            // The copy keeps the adapter's edits out of player.getWorkouts(), so the listener can
            // diff the old collection against the new list.
            final ArrayList<IntervalTrainingWorkout> intervalTrainingWorkouts =
                    new ArrayList<IntervalTrainingWorkout>(player.getWorkouts());
            
            RowAdapter<IntervalTrainingWorkout> rowAdapter = new RowAdapter<IntervalTrainingWorkout>(
                    getActivity(), intervalTrainingWorkouts);
            rowAdapter.setEntriesReorderable(true);
            rowAdapter.setEntriesDeletable(true);
            
            // The row view's own handler opens the details screen, while the adapter's selection
            // listener below starts a run. Both are disabled or ignored as coded.
            rowAdapter.setRowViewGenerator(new IntervalRowViewGenerator(getActivity(), 
                    new ItemSelectionHandler<IntervalTrainingWorkout>() {

                        @Override
                        public void onSelected(IntervalTrainingWorkout item) {
                            // While the list is in selection (editing) mode, taps on a row view do
                            // not open the details screen.
                            if (!mWorkoutListView.isInSelectionMode()) {
                                showDetailsScreen(item);
                            }
                        }
                
            }));
            rowAdapter.setSelectionListener(new ItemSelectionHandler<IntervalTrainingWorkout>() {

                @Override
                public void onSelected(IntervalTrainingWorkout item) {
                    startIntervalMission(item);
                }
            });
            
            // Persists edits from the adapter. For example, with workouts [A,B,C], if the user
            // deletes B and moves C to the top, then newList is [C,A]. B is deleted, C gets
            // position 0 and A gets position 1.
            rowAdapter.setListChangeListener(new ListChangeListener<IntervalTrainingWorkout>() {

                @Override
                public void onListChanged(List<IntervalTrainingWorkout> newList) {
                    // sync up any deletions
                    RuntimeExceptionDao<IntervalTrainingWorkout, Integer> dao =
                            getZombiesRun().getDatabaseHelper().getIntervalTrainingWorkoutDao();
                    
                    for (IntervalTrainingWorkout entry : player.getWorkouts()) {
                        // The check relies on IntervalTrainingWorkout equality to match persisted
                        // entries against the edited list.
                        if (!newList.contains(entry)) {
                            dao.delete(entry);
                        }
                    }
                    // and save the new order
                    for (int i = 0; i < newList.size(); i++) {
                        newList.get(i).setPosition(i);
                        dao.update(newList.get(i));
                    }
                }
            });
            sections.add(rowAdapter);
            
            // --------------------- "CREATE NEW" LIST ENTRY
            
            RowAdapter<String> newEntryAdapter = new RowAdapter<String>(
                    getActivity(), getResources().getString(R.string.interval_new_workout));
            
            newEntryAdapter.setRowViewGenerator(new RowViewGenerator<String>() {

                @Override
                public void updateView(View convertView, String data) {
                    TextView view = (TextView) convertView;
                    view.setText(data);
                }

                @Override
                public View createView() {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.zr3_list_text_row, null);
                    return view;
                }
                
            });
            
            newEntryAdapter.setSelectionListener(new ItemSelectionHandler<String>() {

                @Override
                public void onSelected(String item) {
                    if (!mWorkoutListView.isInSelectionMode()) {
                        // The workout is stored in the database before the details screen opens,
                        // so leaving that screen keeps the new entry.
                        IntervalTrainingWorkout workout = createNewWorkout();
                        showDetailsScreen(workout);
                    }
                }
            });
            
            sections.add(newEntryAdapter);

        }

        // ---------------------- Sectioned List Adapter ----------------------- //

        SectionedListAdapter sectionedListAdapter = new SectionedListAdapter(sections);
        
        // The sectioned adapter is also the click listener, so it can send each click to the
        // section that owns the row.
        mWorkoutListView.setEditableAdapter(sectionedListAdapter);
        mWorkoutListView.setOnItemClickListener(sectionedListAdapter);
    }
    
    /**
     * Appends a workout with the default name. Its position equals the current workout count, so
     * with 3 existing workouts (positions 0 to 2) it gets position 3 and sorts last.
     */
    protected IntervalTrainingWorkout createNewWorkout() {
        RuntimeExceptionDao<IntervalTrainingWorkout, Integer> dao =
                getZombiesRun().getDatabaseHelper().getIntervalTrainingWorkoutDao();
        
        Player player = getZombiesRun().getDatabaseHelper().getCurrentPlayer(getActivity());
        IntervalTrainingWorkout workout = new IntervalTrainingWorkout(
                getResources().getString(R.string.interval_default_workout_name), 
                player, player.getWorkouts().size());
        
        dao.create(workout);
        
        return workout;
    }

    
    private void onMissionRowClicked(MissionRowData item) {
        // Only the NOT_DOWNLOADED and DOWNLOADING states act; a tap in any other state does
        // nothing.
        switch (item.getMissionState()) {
            case NOT_DOWNLOADED:
                startMissionDownload(item.getMission());
                break;

            case DOWNLOADING:
                stopMissionDownload(item.getMission());
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Resume is disabled, and the workout is passed by database id, not as an object.
     */
    private void startIntervalMission(IntervalTrainingWorkout intervalTrainingWorkout) {
        Mission intervalMission = mCurrentMissionListItem.getMissions().get(0);
        RunConfiguration intervalRunConfiguration = new RunConfiguration();
        intervalRunConfiguration.setMission(intervalMission);
        intervalRunConfiguration.setAllowResume(false);
        intervalRunConfiguration.setWorkoutId(intervalTrainingWorkout.getId());
        startMission(intervalRunConfiguration);
    }
    
    @SuppressWarnings("unused")
    private void debugIntervalMission(Mission intervalMission, IntervalTrainingWorkout workout) {
        String missionCode = intervalMission.getCode();
        MissionProvider provider = MissionProvider.INSTANCE;
        provider.loadMissionScript(getActivity(), missionCode);
        
        String json = RawStringHelper.getAsset(getActivity(), 
                "shared/JSON/interval_training_manifest.json");
        IntervalTrainingManifest manifest = new IntervalTrainingManifest(json);
        IntervalTrainingMission mission = (IntervalTrainingMission) intervalMission;
        
        IntervalTrainingPlaylistGenerator generator = new IntervalTrainingPlaylistGenerator();
        generator.createPlaylist(true, mission, workout, manifest);
    }
    
    /**
     * Hands the workout to a new detail fragment; setWorkout must happen before the fragment's
     * view is created, or that fragment throws.
     */
    private void showDetailsScreen(IntervalTrainingWorkout item) {
        IntervalWorkoutDetailFragment newFrag = new IntervalWorkoutDetailFragment();
        newFrag.setWorkout(item);
        
        getZombiesRun().setContentFragment(ZombiesRunMainActivity.screenID.INTERVAL_WORKOUT_DETAILS, newFrag);
    }
    
    //------------------------------------------------
    // ZombieDownloadListener implementation
    //------------------------------------------------
    
    @Override
    public void onDownloadRemoved(Download download) {
    }
    
    @Override
    public void onDownloadProgress(Download download) {
    }

    /**
     * Rebuilding here switches the screen from the download row to the workout list once the
     * mission is installed. The other download callbacks leave the screen unchanged.
     */
    @Override
    public void onDownloadCompleted(Download download) {
        refreshList();
    }

    @Override
    public void onDownloadCancelling(Download download) {
    }
    
    @Override
    public void onDownloadCancellationCompleted(Download dl) {
        
    }

    @Override
    public void onDownloadError(Download download) {
    }

}
