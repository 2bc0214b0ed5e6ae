/*
 * Lets the user pick an airdrop target on a Google map and saves both the player's origin and the
 * chosen target to default shared preferences. onCreate checks Play Services and OpenGL ES 2
 * support, then wires up the map, a long-press handler and any stored target. Each
 * onLocationChanged call records the origin, redraws the 1000 and 30000 range circles and redraws
 * the marker, and it centres the camera only on the first fix after create or resume.
 */
package com.dalralix.zombiesrun2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.game.managers.mission.AirdropMissionManager;
import com.dalralix.zombiesrun2.maps.CurrentLocationProvider;
import com.dalralix.zombiesrun2.ui.MissionListFragment;

public class MapsActivity extends FragmentActivity {

	private GoogleMap map;
	private Criteria crit = new Criteria();
	/**
	 * Stays false until the camera has moved to the first fix; onLocationChanged then sets it, so
	 * later fixes leave the camera where the user put it.
	 */
	private boolean updated;
	private Marker marker;
	private Circle innerCircle;
	private Circle outerCircle;
	/**
	 * Latest fix passed to onLocationChanged; while it is null, refreshMarker cannot measure a
	 * distance and draws no marker.
	 */
	private Location origin;
	private SharedPreferences mSharedPref;
	/**
	 * Set only when readyToGo passes; the single editor is reused and committed after each batch
	 * of writes.
	 */
	private SharedPreferences.Editor mSharedPrefEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If readyToGo fails it has already shown a dialog or called finish; map then stays null,
		// which onResume and onPause check for.
		if (readyToGo()) {
			mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);

			mSharedPrefEditor = mSharedPref.edit();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.test_map_layout);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// The early return leaves map null, so the lifecycle methods skip all map work.
			if (map == null) {
				Toast.makeText(this, "Google Maps not available",
						Toast.LENGTH_LONG).show();
				return;
			}
			updated = false;
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(true);
			// The location layer is turned on so the position dot shows, and the next line hides
			// its built-in button again.
			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.setOnMapLongClickListener(new OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng position) {
					addMarker(map, position.latitude, position.longitude);
				}
			});
			// Restores a target saved in an earlier session, but origin is still null here, so the
			// marker only appears after the first location fix.
			LatLng pos = getPosition();
			if (pos != null) {
				addMarker(map, pos.latitude, pos.longitude);
			}
			showLongToast("Tap and hold to select Airdrop point");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes the next fix recentre the camera after each resume.
		updated = false;
		if (map != null) {
			// A new provider is attached on every resume, and onPause detaches it by passing null.
			map.setLocationSource(new CurrentLocationProvider(this));
		}
	}

	@Override
	public void onPause() {
		if (map != null) {
			map.setLocationSource(null);
		}
		super.onPause();
	}

	public void onLocationChanged(Location loc) {
		origin = loc;
		// Casting to float keeps about seven significant digits, roughly a metre of precision.
		// Readers must use these exact keys, including the differing prefixes of the latitude and
		// longitude keys.
		mSharedPrefEditor.putFloat("aidrop_origin_lat",
				(float) loc.getLatitude());
		mSharedPrefEditor.putFloat("airdrop_origin_lon",
				(float) loc.getLongitude());
		mSharedPrefEditor.commit();
		addCircles(new LatLng(loc.getLatitude(), loc.getLongitude()));
		// Re-measures the existing marker from the new origin so its label and colour follow the
		// player; with no marker yet, it falls back to the stored target.
		if (marker != null) {
			refreshMarker(map, marker.getPosition().latitude, marker.getPosition().longitude);
		} else {
			LatLng pos = getPosition();
			if (pos != null) {
				refreshMarker(map, pos.latitude, pos.longitude);
			}
		}
		if (!updated) {
			LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());

			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(latlng).zoom(14).build();

			map.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			updated = true;
		}
	}

	private void addMarker(GoogleMap map, double lat, double lon) {
		refreshMarker(map, lat, lon);
	}

	/**
	 * Removes the old marker first so at most one target marker exists, then classifies its
	 * distance from origin against thresholds that match the circle radii in addCircles.
	 */
	private void refreshMarker(GoogleMap m, double lat, double lon) {
		if (marker != null) {
			marker.remove();
		}
		if (origin != null) {
			double distance = AirdropMissionManager.distanceBetweenLocations(
					new LatLng(origin.getLatitude(), origin.getLongitude()),
					new LatLng(lat, lon));
			// Example: a point at distance 500 gets the default colour and "too close", 12000 gets
			// green with no snippet, and 45000 gets "too far". Exactly 1000 or 30000 counts as
			// green, and every band still stores the target.
			if (distance < 1000) {
				marker = m.addMarker((new MarkerOptions())
						.position(new LatLng(lat, lon))
						.title(MissionListFragment.createDistanceString(true, distance))
						.snippet("too close").draggable(true));
				storePosition(new LatLng(lat, lon));
			} else if (distance > 30000) {
				marker = m.addMarker((new MarkerOptions())
						.position(new LatLng(lat, lon))
						.title(MissionListFragment.createDistanceString(true, distance))
						.snippet("too far").draggable(true));
				storePosition(new LatLng(lat, lon));
			} else {
				marker = m.addMarker((new MarkerOptions())
						.position(new LatLng(lat, lon))
						.title(MissionListFragment.createDistanceString(true, distance)).draggable(true)
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
				storePosition(new LatLng(lat, lon));
			}
			// Opens the info window so the distance title shows without a tap.
			marker.showInfoWindow();
		}
	}

	/**
	 * Replaces the previous pair of circles instead of stacking a new pair on each fix: an inner
	 * shaded circle of 1000 metres and an outer red outline of 30000 metres with a transparent
	 * fill.
	 */
	private void addCircles(LatLng center) {
		CircleOptions innercopt = new CircleOptions().center(center)
				.radius(1000.0)
				.strokeColor(getResources().getColor(
						com.slidingmenu.lib.R.color.holo_blue_bright))
				.fillColor(getResources().getColor(R.color.holo_blue));
		CircleOptions outercopt = new CircleOptions().center(center)
				.radius(30000.0).strokeColor(0xFFFF0000) // red
				.fillColor(0x00000000); // transparent
		if (innerCircle != null) {
			innerCircle.remove();
		}
		innerCircle = map.addCircle(innercopt);
		if (outerCircle != null) {
			outerCircle.remove();
		}
		outerCircle = map.addCircle(outercopt);
	}

	/**
	 * Returns true only when Play Services reports success and the OpenGL ES major version is at
	 * least 2. Otherwise it shows a toast and finishes, or for a recoverable error shows the Play
	 * Services dialog, whose dismissal also finishes the activity.
	 */
	protected boolean readyToGo() {
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			if (getVersionFromPackageManager(this) >= 2) {
				return (true);
			}
			Toast.makeText(this, R.string.no_maps, Toast.LENGTH_LONG).show();
			finish();
		} else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
			ErrorDialogFragment.newInstance(status).show(getFragmentManager(),
					TAG_ERROR_DIALOG_FRAGMENT);
		} else {
			Toast.makeText(this, R.string.no_maps, Toast.LENGTH_LONG).show();
			finish();
		}

		return false;
	}

	protected static final String TAG_ERROR_DIALOG_FRAGMENT = "errorDialog";

	public static class ErrorDialogFragment extends DialogFragment {
		static final String ARG_STATUS = "status";

		static ErrorDialogFragment newInstance(int status) {
			Bundle args = new Bundle();

			args.putInt(ARG_STATUS, status);

			ErrorDialogFragment result = new ErrorDialogFragment();

			result.setArguments(args);

			return (result);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The status comes from the arguments bundle, so it survives the fragment being
			// recreated.
			return (GooglePlayServicesUtil.getErrorDialog(getArguments()
					.getInt(ARG_STATUS), getActivity(), 0));
		}

		@Override
		public void onDismiss(DialogInterface dlg) {
			// getActivity is null once the fragment is detached, so finish is guarded.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Looks for the feature entry with a null name, which carries reqGlEsVersion, and returns its
	 * major version; returns 1 when there is no such entry or the version is undefined.
	 */
	private static int getVersionFromPackageManager(Context context) {
		PackageManager packageManager = context.getPackageManager();

		FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();

		if (featureInfos != null && featureInfos.length > 0) {
			for (FeatureInfo featureInfo : featureInfos) {
				// Null feature name means this feature is the open
				// GL es version feature.
				if (featureInfo.name == null) {
					if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
						return getMajorVersion(featureInfo.reqGlEsVersion);
					} else {
						// 1.0
						return 1;
					}
				}
			}
		}

		// 1.0
		return 1;
	}

	private static int getMajorVersion(int glEsVersion) {
		// The major version is in the upper 16 bits: 0x00020000 gives 2 and 0x00030001 gives 3.
		return ((glEsVersion & 0xffff0000) >> 16);
	}

	private void storePosition(LatLng pos) {
		// getPosition reads back these exact key strings, so both sides must change together.
		mSharedPrefEditor.putFloat("aidrop_target_lat", (float) pos.latitude);
		mSharedPrefEditor.putFloat("airdrop_target_lon", (float) pos.longitude);
		mSharedPrefEditor.commit();
	}

	private LatLng getPosition() {
		// -100 lies outside the valid latitude range of -90 to 90, so it marks that no target is
		// stored; only the latitude is tested, not the longitude.
		float lat = mSharedPref.getFloat("aidrop_target_lat", -100);
		float lng = mSharedPref.getFloat("airdrop_target_lon", -200);
		if (lat == -100) {
			return null;
		} else {
			return new LatLng(lat, lng);
		}
	}

	public void showLongToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

}
