/*
 * Shows the airdrop mission screen: a map on which the player long-presses to pick a target, plus
 * one action control that starts, continues, downloads, updates or cancels the single airdrop
 * mission. onCreate builds mMissionData from the one type-6 mission and the player's most recent
 * progress. onLocationChanged records each new origin in SharedPreferences, redraws the 1 km and
 * 30 km circles and re-checks the marker's distance. The target counts as valid only between 1000
 * and 30000 metres from the origin, which sets mValidLocationSet. onResume registers the download
 * listener and the map's location source, and onPause removes both, so download callbacks and
 * location fixes only arrive while the screen is resumed.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionCategoryItem;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.CurrentLocationProvider;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.download.AssetPack;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadListener;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.game.managers.mission.AirdropMissionManager;
import com.dalralix.zombiesrun2.utils.maps.MapHelper;

import java.math.BigDecimal;

/**
 * Implements two onClick overloads: one for the action block and action button views, and one for
 * the buttons of the reset warning dialog.
 */
public class AirdropFragment extends ZombiesRunMenuFragment implements View.OnClickListener, ZombieDownloadListener, DialogInterface.OnClickListener {

    static private final boolean DLOG = false;
    static private final String TAG = "AirdropFragment";
    static private final boolean debugLogZombieDownloadListener = false;
    /**
     * Refreshed together with the action button icon by refreshActionTextView whenever the mission
     * state or target validity may have changed.
     */
    private View mActionBlockView;
    private ImageView mActionButtonView;
    private TextView mActionTextView;
    //Persisted origin and target locations
    private SharedPreferences mSharedPref;

    /**
     * One editor is shared by the origin and target writes, and each write ends with commit, so
     * values are saved synchronously.
     */
    private SharedPreferences.Editor mSharedPrefEditor;

    //Place mark state
    private boolean mValidLocationSet;
    //Refer here to check if initial user location listener has already been used to position the camera
    private boolean mCameraPositionUpdated;
    //Google maps API
    private GoogleMap mMap;
    //The map marker
    private Marker mMapMarker;
    //Circle boundaries
    private Circle mInnerCircle;
    /**
     * Both circles are removed and re-added around the new origin on every location update, so at
     * most one pair is on the map.
     */
    private Circle mOuterCircle;
    //keep track of user location
    private Location mOrigin;
    /**
     * Holds the mission together with its purchased flag, progress and download progress, and its
     * getMissionState result drives both switches in refreshActionTextView and the one in onClick.
     */
    private MissionRowData mMissionData;
    //Local reference to airdrop mission category
    private MissionCategoryItem mCategoryObject;
    /**
     * Kept so the dialog onClick can tell this dialog's button events apart from any other
     * dialog's.
     */
    private AlertDialog mAirdropResetWarningDialog;
    private ProgressBar mProgressBar;
    /**
     * The settings bar, in airdrop mode, carries out starting and continuing the mission once the
     * action control or dialog asks it to.
     */
    private MissionSettingsBarFragment mSettingsBar;
    /**
     * Starts visible and hides itself for good when tapped.
     */
    private View mDescriptionBlockView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default preferences hold the origin and target coordinates across sessions.
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(getZombiesRun());
        mSharedPrefEditor = mSharedPref.edit();

        // The category's caption fills the description text, and its identifier is used to ignore
        // download callbacks for other categories.
        mCategoryObject = MissionProvider.INSTANCE.getCategory("airdrop");

        // As this fragment only manages one mission, cheaply "get" the constant mission.
        // This contains information about the mission, rather then what the user's state this mission is at to them and their device
        Mission mission = MissionProvider.INSTANCE.getAllMissionsOfType(6).get(0);

        // We're providing a separate layer of information about this mission on top of the detail of the general mission
        mMissionData = new MissionRowData(mission);

        // So we need to know if the player has been on the mission before
        DatabaseHelper helper = getZombiesRun().getDatabaseHelper();
        // The current player and the mission code select which stored progress is loaded.
        Player player = helper.getCurrentPlayer(getZombiesRun());
        MissionRecord.MissionProgress progress = MissionRecord.getMostRecentProgress(player, mission.getCode(), helper);

        // we're going to assume that, if they are here, they can access this mission. so mark it as purchased
        mMissionData.setPurchased(true);
        // With purchased forced true, the mission state is derived from this progress and the
        // download state.
        mMissionData.setProgress(progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view takes no layout parameters from the
        // container.
        View v = inflater.inflate(R.layout.fragment_airdrop, null);

        mProgressBar = (ProgressBar) v.findViewById(R.id.mission_row_download_progress);

        TextView descriptionText = (TextView) v.findViewById(R.id.airdrop_description_text);
        descriptionText.setText(mCategoryObject.getCaption());

        mActionTextView = (TextView) v.findViewById(R.id.airdrop_action_text);

        mActionBlockView = v.findViewById(R.id.airdrop_action_block);
        // Taps on the block go to this fragment's onClick(View), which also serves the action
        // button.
        mActionBlockView.setOnClickListener(this);

        mDescriptionBlockView = v.findViewById(R.id.airdrop_description_block);
        // GONE removes the block from layout, so the view below it takes the space.
        mDescriptionBlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        mActionButtonView = (ImageView) v.findViewById(R.id.airdrop_action_button);

        // The settings bar must exist before any tap, because onClick and the dialog handler call
        // into mSettingsBar.
        setupSettingsBar();
        setupActionBar();
        setupMap();
        return v;
    }

    /**
     * The text switch maps each state to a label, and the three playable states show "start run"
     * only once a valid target is set. NOT_PURCHASED and UNINSTALLED fall to the default branch,
     * which shows "Unexpected state NOT_PURCHASED", for example.
     */
    private void refreshActionTextView() {
        if (mActionTextView != null) {
            MissionRowData.MissionState missionState = mMissionData.getMissionState();

            switch (missionState) {
                case FINISHED:
                case NOT_STARTED:
                case IN_PROGRESS:
                    if (mValidLocationSet) {
                        mActionTextView.setText(R.string.airdrop_start_run);
                    } else {
                        mActionTextView.setText(R.string.airdrop_set_location);
                    }
                    break;
                case NOT_DOWNLOADED:
                    mActionTextView.setText(R.string.airdrop_download);
                    break;
                case UPDATE:
                    mActionTextView.setText(R.string.airdrop_update);
                    break;
                case DOWNLOADING:
                    mActionTextView.setText(R.string.airdrop_downloading);
                    break;
                default:
                    // Any state not listed above lands here, with the enum name added to the text.
                    mActionTextView.setText("Unexpected state " + missionState);
                    break;
            }

            if (mActionButtonView != null) {
                // Resets the tint to red before each switch, so the grey tint of UNINSTALLED does
                // not linger after the state changes.
                mActionButtonView.setColorFilter(getResources().getColor(R.color.main_red));

                // Create initial view state, based on state
                switch (missionState) {
                    case FINISHED:
                    case NOT_STARTED:
                        if (mValidLocationSet) {
                            mActionButtonView.setImageResource(R.drawable.mission_play);
                        } else {
                            // Clears the icon while no valid target is set, so the player sees no
                            // play icon.
                            mActionButtonView.setImageBitmap(null);
                        }
                        break;
                    case IN_PROGRESS:
                        if (mValidLocationSet) {
                            mActionButtonView.setImageResource(R.drawable.mission_replay);
                            // The button listener is only attached here and for DOWNLOADING, and
                            // once attached it stays on the view.
                            mActionButtonView.setOnClickListener(this);
                        } else {
                            mActionButtonView.setImageBitmap(null);
                        }
                        break;
                    case NOT_DOWNLOADED:
                        mActionButtonView.setImageResource(R.drawable.mission_download);
                        break;
                    case UPDATE:
                        mActionButtonView.setImageResource(R.drawable.mission_update);
                        break;
                    case DOWNLOADING:
                        mActionButtonView.setImageResource(R.drawable.mission_cancel);
                        mActionButtonView.setOnClickListener(this);
                        break;
                    case NOT_PURCHASED:
                        mActionButtonView.setImageResource(R.drawable.mission_purchase);
                        break;
                    case UNINSTALLED:
                        mActionButtonView.setColorFilter(getResources().getColor(R.color.colour_text_disabled));
                        mActionButtonView.setImageResource(R.drawable.mission_download);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void setupMap() {
        // Skips all map setup unless MapHelper allows it, which leaves mMap null.
        if (MapHelper.readyToGo(this)) {
            // Getting reference to the MapFragment of the airdrop layout
            FragmentManager fm = getZombiesRun().getFragmentManager();
            MapFragment fragment = (MapFragment) fm.findFragmentById(R.id.airdrop_map);

            // getMap can return null. The method then shows a toast and returns with mMap still
            // null, so onResume tries again.
            mMap = fragment.getMap();

            if (mMap == null) {
                Toast.makeText(getActivity(), "Google Maps not available", Toast.LENGTH_LONG).show();
                return;
            }

            // Cleared so the first location fix after setup recentres the camera.
            mCameraPositionUpdated = false;

            //Hide zoom buttons
            mMap.getUiSettings().setZoomControlsEnabled(false);
            //Provides for a button to return camera to user location
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            //Enable the my-location layer
            mMap.setMyLocationEnabled(true);

            // The later call wins, so the my-location button ends up disabled while the location
            // layer stays on.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            //User long clicks to place the marker
            mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                @Override
                public void onMapLongClick(LatLng point) {
                    // A long press always goes through refreshMarker, which replaces any existing
                    // marker.
                    addMarker(mMap, point.latitude, point.longitude);
                }
            });

            //Check to see if a position has previously been saved
            LatLng position = getPosition();

            //Place marker if previous position found
            if (position != null) {
                // Without a known origin, refreshMarker draws nothing here, and onLocationChanged
                // places the saved target once the first fix arrives.
                addMarker(mMap, position.latitude, position.longitude);
            }
        }
    }


    /**
     * Uses replace rather than add, so recreating the view puts one settings bar in the container
     * instead of stacking them.
     */
    private void setupSettingsBar(){
        mSettingsBar = new MissionSettingsBarFragment();
        mSettingsBar.setAirdropMode(true);

        FragmentManager fragmentManager= getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.airdrop_settings_bar, mSettingsBar);
        fragmentTransaction.commit();
    }


    /**
     * Clears the tabs and switches to standard navigation, then shows the title "Airdrop".
     */
    private void setupActionBar() {
        // Disable tabs
        ActionBar actionBar = getActivity().getActionBar();
        //Update fragment heading
        actionBar.setTitle("Airdrop");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onStart() {
        // Reports this screen under the TAG name each time the fragment starts.
        super.onStart();
        // Tracks this screen's view
        sendAppTrackerUpdate(TAG);
    }

    @Override
    public void onResume() {
        // Resets the camera flag so the first fix after every resume recentres the map, then
        // subscribes to download events until onPause.
        super.onResume();

        mCameraPositionUpdated = false;
        ZombieDownloadManager.addListener(this);

        if (MapHelper.readyToGo(this)) {
            if (mMap == null) {
                setupMap();
            }
            if (mMap != null) {
                // A new CurrentLocationProvider is created on each resume, given both the activity
                // and this fragment.
                mMap.setLocationSource(new CurrentLocationProvider(getActivity(), this));
            }
        }

        // Kept hidden until the next progress callback for the airdrop category shows it.
        mProgressBar.setVisibility(View.GONE);
        refreshActionTextView();
    }


    @Override
    public void onPause() {
        //Detach the location source
        if (mMap != null) {
            // Detaching the source stops location updates while paused, and onResume attaches a
            // fresh one.
            mMap.setLocationSource(null);
        }

        ZombieDownloadManager.removeListener(this);
        super.onPause();
    }

    /**
     * Looks the map up in the activity's fragment manager and removes it when the view goes, so it
     * is not left attached after its layout is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Fragment mapFragment = getZombiesRun().getFragmentManager().findFragmentById(R.id.airdrop_map);
        if (mapFragment != null) {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().remove(mapFragment).commit();
        }
    }

    /**
     * Saves the origin under the keys "aidrop_origin_lat" and "airdrop_origin_lon", spelled as
     * they stand, so any reader must use the same strings.
     */
    public void onLocationChanged(final Location mLocation) {
        //Store and update your original origin co-ordinates
        mOrigin = mLocation;
        //store user latitude
        mSharedPrefEditor.putFloat("aidrop_origin_lat", (float) mLocation.getLatitude());
        //store user longitude
        mSharedPrefEditor.putFloat("airdrop_origin_lon", (float) mLocation.getLongitude());
        //Save all persisted data
        mSharedPrefEditor.commit();

        //Add circle boundary to map
        addCircles(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));

        //If user has placed a marker, we should recalculate the distance
        if (mMapMarker != null) {
            // A new origin changes the distance, so the existing marker is redrawn and its range
            // and validity are checked again.
            refreshMarker(mMap, mMapMarker.getPosition().latitude, mMapMarker.getPosition().longitude);
        } else {
            //Restore a previously saved position that could not be placed without an origin
            LatLng savedPosition = getPosition();
            // Covers a target saved earlier that setupMap could not place because no origin was
            // known then.
            if (savedPosition != null) {
                refreshMarker(mMap, savedPosition.latitude, savedPosition.longitude);
            }
        }

        //Make sure you centre the map on the user's first location
        if (!mCameraPositionUpdated) {
            // Only the first fix after setup or resume moves the camera, at zoom 12.5, so later
            // fixes do not pull the view away while the player pans.
            LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)                //center initial view on user location
                    .zoom(12.5f)                   //Set your base view zoom to 12.5
                    .build();                      //Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mCameraPositionUpdated = true;
        }
    }

    /**
     * Sets the text directly, but refreshMarker then calls refreshActionTextView, which may
     * replace it, for example with "download" in NOT_DOWNLOADED.
     */
    private void onValidMarkerPlaced() {
        mActionTextView.setText(R.string.airdrop_start_run);
        mValidLocationSet = true;
    }

    //Places a marker at the given point
    private void addMarker(GoogleMap map, double lat, double lon) {
        // Delegates to refreshMarker, so placing and re-checking a marker follow the same rules.
        refreshMarker(map, lat, lon);
    }

    //Redraw the map marker and check its distance from the user's location
    private void refreshMarker(GoogleMap map, double lat, double lon) {
        // Removes the old marker first, so the map never shows two targets.
        if (mMapMarker != null) {
            mMapMarker.remove();
        }

        // Validity is cleared on every redraw and restored only by an in-range placement.
        mValidLocationSet = false;

        // With no origin, no marker is drawn and nothing is stored, so a long press before the
        // first fix only clears validity.
        if (mOrigin != null) {
            // The result is in metres, matching the circle radii and the division by 1000 in
            // createDistanceString.
            double separation = AirdropMissionManager.distanceBetweenPoints(
                new LatLng(mOrigin.getLatitude(),mOrigin.getLongitude()),
                new LatLng(lat,lon));

            //If the marker is too close to the player
            if (separation < 1000.0) {
                mMapMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .title(createDistanceString(true, separation))
                        .snippet("too close")
                        .draggable(true));
                storePosition(new LatLng(lat, lon));
            } else if (separation > 30000.0) {
                mMapMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .title(createDistanceString(true, separation))
                        .snippet("too far")
                        .draggable(true));
                storePosition(new LatLng(lat, lon));
            } else {
                //If allowed
                mMapMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .title(createDistanceString(true, separation))
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                storePosition(new LatLng(lat, lon));

                onValidMarkerPlaced();
            }
            // Opens the info window so the distance title and any snippet show without a tap.
            mMapMarker.showInfoWindow();
        }
        refreshActionTextView();
    }

    /**
     * Metres become km by dividing by 1000, or miles by multiplying by 0.00062137, rounded half-up
     * to two places. For example, 12345.6 m gives 12.3456, then 12.35, then "12.35 km". Because
     * doubleValue drops trailing zeros, 2500 m prints as "2.5 km".
     */
    private String createDistanceString(boolean unitsMetric, double separation) {
        double value;
        if (unitsMetric) {
            value = separation / 1000.0;
        } else {
            value = separation * 0.00062137;
        }
        BigDecimal b = new BigDecimal(value);
        int decimals = 2;
        b = b.setScale(decimals, BigDecimal.ROUND_HALF_UP);
        return unitsMetric ? String.valueOf(b.doubleValue()) + " km" : String.valueOf(b.doubleValue()) + " mi";
    }


    /**
     * The radii of 1000 and 30000 match the thresholds in refreshMarker, so a change to one must
     * be made in both. A colour of 0 makes the inner stroke and the outer fill transparent.
     */
    private void addCircles(LatLng latLng) {
        CircleOptions innerCircleOptions = new CircleOptions()
                .center(latLng)
                .radius(1000)
                .strokeColor(0)
                .fillColor(getResources().getColor(R.color.airdrop_fill));

        CircleOptions outerCircleOptions = new CircleOptions()
                .center(latLng)
                .radius(30000)
                .strokeColor(getResources().getColor(R.color.airdrop_stroke))
                .fillColor(0);

        //Remove previous boundaries if they already exists
        if (mInnerCircle != null) {
            mInnerCircle.remove();
        }
        //Update to new center
        mInnerCircle = mMap.addCircle(innerCircleOptions);
        //Remove previous boundaries if they already exists
        if (mOuterCircle != null) {
            mOuterCircle.remove();
        }
        //Update to new center
        mOuterCircle = mMap.addCircle(outerCircleOptions);
    }

    /**
     * Stored as floats under "aidrop_target_lat" and "airdrop_target_lon", keys that getPosition
     * must read back with the same spelling.
     */
    private void storePosition(LatLng position) {
        //store target latitude
        mSharedPrefEditor.putFloat("aidrop_target_lat", (float) position.latitude);
        //store target longitude
        mSharedPrefEditor.putFloat("airdrop_target_lon", (float) position.longitude);
        //Save all persisted data
        mSharedPrefEditor.commit();
    }

    /**
     * A latitude of -100 lies outside the valid range of ±90, so it serves as the "nothing saved"
     * marker. Only the latitude is tested, so the longitude default of -200 is never returned.
     */
    private LatLng getPosition() {
        //read stored target latitude
        float lat = mSharedPref.getFloat("aidrop_target_lat", -100);
        //read stored target longitude
        float lon = mSharedPref.getFloat("airdrop_target_lon", -200);

        return (lat == -100) ? null : new LatLng(lat, lon);
    }

    public void showLongToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles only the action block and action button. Dispatches on the mission state, and the
     * play states do nothing until a valid target is set.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView.getId() == R.id.airdrop_action_block ||
            clickedView.getId() == R.id.airdrop_action_button)
        {
            MissionRowData.MissionState missionState = mMissionData.getMissionState();
            Mission missionToStart = mMissionData.getMission();

            if (missionToStart != null) {
                switch (missionState) {
                    case FINISHED:
                    case NOT_STARTED:
                        // This enables play state
                        if (mValidLocationSet){
                            mSettingsBar.startMissionPreCheck(missionToStart, null);
                        }
                        break;
                    // On IN_PROGRESS, the button asks before restarting, while the block continues
                    // the run directly.
                    case IN_PROGRESS:
                        if (mValidLocationSet) {
                            //Reset warning button intercept
                            if (clickedView.getId() == R.id.airdrop_action_button) {
                                showAirdropResetWarningDialog();
                            } else {
                                mSettingsBar.continueMissionInProgress(missionToStart);
                            }
                        }
                        break;
                    // Starts a download only when none is attached to the asset pack, so repeated
                    // taps do not start a second one, and resets shown progress to 0.
                    case NOT_DOWNLOADED:
                        AssetPack missionToDownloadAssetPack = missionToStart.getAssetPack();
                        Download download = missionToDownloadAssetPack.getDownload();
                        if (download == null) {
                            if (!DLOG) {
                                Log.w(TAG, "AssetPack Download start..." + missionToStart.getCode());
                            }
                            mMissionData.setDownloadProgress(0);
                            missionToStart.getAssetPack().startDownload(-1, "airdrop", false);
                        }
                        break;
                    // UPDATE acts as a toggle: it starts the update download if none exists, or
                    // cancels the running one.
                    case UPDATE:
                        AssetPack updateMissionToDownloadAssetPack = missionToStart.getAssetPack();
                        Download updateDownload = updateMissionToDownloadAssetPack.getDownload();

                        if (updateDownload == null) {
                            if (!DLOG){
                                Log.w(TAG, "AssetPack Update Download start..." + missionToStart.getCode());
                            }
                            updateMissionToDownloadAssetPack.startDownload(-1, false);
                        } else {
                            if (!DLOG){
                                Log.w(TAG, "AssetPack Update Download cancel..." + missionToStart.getCode());
                            }
                            ZombieDownloadManager.cancelDownload(updateMissionToDownloadAssetPack.getDownload());
                        }
                        break;
                    // Cancels any running download and sets progress to -1.
                    case DOWNLOADING:
                        AssetPack cancelMissionToDownloadAssetPack = missionToStart.getAssetPack();
                        Download cancelDownload = cancelMissionToDownloadAssetPack.getDownload();

                        if (cancelDownload != null) {
                            ZombieDownloadManager.cancelDownload(cancelDownload);
                        }
                        if (mMissionData != null) {
                            mMissionData.setDownloadProgress(-1);
                        }
                        break;
                    // With no break, this case falls into default, which only breaks, after
                    // switching to the store screen.
                    case NOT_PURCHASED:
                        getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.STORE);
                    default:
                       break; 
                }
            }
        }
    }

    /**
     * Only airdrop downloads update the progress bar, but the action text is refreshed for every
     * download's progress.
     */
    @Override
    public void onDownloadProgress(Download download) {
        if (mCategoryObject.getIdentifier().equals(download.getCategoryIdentifier()) && mMissionData != null) {
            mMissionData.setDownloadProgress(download.getProgressAsPercentage());
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(mMissionData.getDownloadProgress());
        }

        refreshActionTextView();
    }

    @Override
    public void onDownloadCompleted(Download download) {
        // Hides the bar and refreshes the action control only when the finished download belongs
        // to the airdrop category.
        if (mCategoryObject.getIdentifier().equals(download.getCategoryIdentifier())) {
            mProgressBar.setVisibility(View.GONE);
            refreshActionTextView();
        }
    }

    @Override
    public void onDownloadRemoved(Download download) {
    }

    @Override
    public void onDownloadCancelling(Download download) {
    }

    /**
     * A cancelled airdrop download hides the bar the same way as a completed one.
     */
    @Override
    public void onDownloadCancellationCompleted(Download download) {
        if (mCategoryObject.getIdentifier().equals(download.getCategoryIdentifier())) {
            mProgressBar.setVisibility(View.GONE);
            refreshActionTextView();
        }
    }

    /**
     * A failed airdrop download is handled like completion, so the control falls back to whatever
     * state the mission data now reports.
     */
    @Override
    public void onDownloadError(Download download) {
        if (mCategoryObject.getIdentifier().equals(download.getCategoryIdentifier())) {
            mProgressBar.setVisibility(View.GONE);
            refreshActionTextView();
        }
    }

    /**
     * Refreshes the action text and icon so they reflect the mission's current state.
     */
    public void onInstalled() {
        refreshActionTextView();
    }


    /**
     * Both buttons call back to this fragment's onClick(DialogInterface, int), and the dialog is
     * saved in mAirdropResetWarningDialog so that handler can recognise it. It can also be
     * cancelled, which triggers neither button.
     */
    private void showAirdropResetWarningDialog() {
        AlertDialog.Builder airdropRestartWarningBuilder = new AlertDialog.Builder(getActivity());
        airdropRestartWarningBuilder.setTitle(getText(R.string.setting_title_restart_mission));
        airdropRestartWarningBuilder.setMessage(getText(R.string.alert_message_airdrop_reset_body));
        airdropRestartWarningBuilder.setPositiveButton(R.string.alert_message_airdrop_reset_positive_button_label, this);
        airdropRestartWarningBuilder.setNegativeButton(R.string.alert_message_airdrop_reset_negative_button_label, this);
        airdropRestartWarningBuilder.setCancelable(true);

        mAirdropResetWarningDialog = airdropRestartWarningBuilder.create();
        mAirdropResetWarningDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == mAirdropResetWarningDialog){
            switch (which){
                // The negative button restarts the mission through the pre-check, so its label
                // string must describe restarting.
                case AlertDialog.BUTTON_NEGATIVE: {
                    //Reset mission then handover to mission manager
                    mSettingsBar.startMissionPreCheck(mMissionData.getMission(), null);
                    break;
                }
                // The positive button continues the run in progress.
                case AlertDialog.BUTTON_POSITIVE :{
                    // Go to running activity and continue
                    mSettingsBar.continueMissionInProgress(mMissionData.getMission());
                }
             }
        }
        // Dismisses any dialog that calls in, whichever button was pressed.
        dialog.dismiss();
    }
}
