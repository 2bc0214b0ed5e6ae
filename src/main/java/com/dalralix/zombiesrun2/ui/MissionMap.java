package com.dalralix.zombiesrun2.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.game.managers.mission.AirdropMissionManager;

import java.util.ArrayList;
import java.util.List;

public class MissionMap {
	
	private static final String TAG = "MissionMap";
	
	private static final boolean debugMarkers = false;
	
	private static final boolean DLOG = false;
	private static final boolean DLOG_TOAST = false;
	
	private final int mDefaultCameraZoom = 17;
	private final int mCameraPadding = 20;
	
	Activity mActivity;
	GoogleMap mMap;
	private LatLngBounds.Builder mMapBounds;
	private Polyline mMapPath;
	private ArrayList<LatLng> mMapPathPoints;
	private ArrayList<Marker> mMarkerArray;
	
	private Constants.DISTANCE_UNITS mDistanceUnits;
	
	private boolean mCameraUpdated;
	private int mFragmentID;
	
	public MissionMap( Activity activity, int mapsFragmentResID ) {
		
		mActivity = activity;
		mFragmentID = mapsFragmentResID;
		mCameraUpdated = false;
		
		mMapPathPoints = new ArrayList<LatLng>();
		mMapBounds = new LatLngBounds.Builder();
		
		// Get current distance units
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String distUnitString = prefs.getString("distanceUnits", "kilometres");
		int distUnitOrdinal = Constants.getDistanceUnitOrdinal( distUnitString );
		// The ordinal indexes values() directly, so getDistanceUnitOrdinal must return an index
		// within the enum's range.
		mDistanceUnits = Constants.DISTANCE_UNITS.values()[distUnitOrdinal];
		
	}
	
	/*
	 * Add a point to the current map and extend map bounds
	 */
	public void addPoint( LatLng newPoint ) {
		mMapPathPoints.add(newPoint);
		mMapBounds.include(newPoint);
	}
	
	/*
	 * Sets up the map object so it's ready to build a new map
	 */
	public boolean initiateMap() {
		
		boolean init_success = false;
		
		MapFragment googleMapFragment = (MapFragment)
									mActivity.getFragmentManager()
									.findFragmentById(mFragmentID);
		
		if (googleMapFragment != null) {
			mMap = googleMapFragment.getMap();
		}
		
		if (mMap == null) {
			Toast.makeText( mActivity, "Map not available", Toast.LENGTH_LONG )
			.show();
		} else {
			
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			mMap.setMyLocationEnabled(true);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			// Bounds are rebuilt from the stored points so that they match the path drawn below,
			// including points added before the map existed.
			mMapBounds = new LatLngBounds.Builder();
			if( mMapPathPoints != null ) {
				// A list of map path points has already been provided
				for( LatLng point : mMapPathPoints ) {
					mMapBounds.include(point);
				}
			}
			
			// This adds a new polyline on every call and replaces mMapPath.
			buildMapPath(mMapPathPoints);
			
			init_success = true;
		}
		
		return init_success;
	}
	
	/*
	 * Manipulates the map to be transparent so it can be overlaid on top
	 * of other [map backed] layers.
	 */
	public void setMapTransparent() {
		MapFragment mapFrag = (MapFragment)
				mActivity.getFragmentManager()
				.findFragmentById(mFragmentID);
		// This assumes the fragment is present and its root view is a ViewGroup. Otherwise the
		// cast or the call fails.
		View mapView = mapFrag.getView();
			
		setMapTransparent( ((ViewGroup) mapView) );
		
	}
	
	/*
	 * Recursive call which sets the background colour of a given layer to
	 * transparent.  This effectively makes the map transparent.
	 * Only alters the SurfaceView layer(s).
	 */
	private void setMapTransparent( ViewGroup layerView ) {
		int childCount = layerView.getChildCount();
		for( int i = 0; i < childCount; i++ ) {
			View child = layerView.getChildAt(i);
			// A SurfaceView is not a ViewGroup, so only leaf views reach the else-branch.
			if( child instanceof ViewGroup ) {
				setMapTransparent( (ViewGroup) child );
			} else if( child instanceof SurfaceView ) {
				child.setBackgroundColor(0x00000000);
			}
		}
	}
	
	public void buildMapPath(ArrayList<LatLng> points ) {
		if( mMap != null ) {
			
			// Build polyline
			PolylineOptions lineOpts = 
				new PolylineOptions()
				.width(10)
				.color(mActivity.getResources().getColor(R.color.airdrop_stroke));
			mMapPath = mMap.addPolyline(lineOpts);
			if( points != null) {
				mMapPath.setPoints(points);
			}
		}
	}
	
	public void clear() {
		if( mMap != null ) {
			mMap.clear();
		}
	}
	
	/*
	 * Gracefully remove the map fragment - this should be a little less
	 * demanding on resources when the activity is being backgrounded 
	 */
	public void onDestroyView() {
		// Remove the map fragment
		Fragment googleMapFragment =
                mActivity
                .getFragmentManager()
                .findFragmentById(mFragmentID);
		if( googleMapFragment != null ) {
			// commit() throws IllegalStateException once the activity's state has been saved. In
			// that case the fragment is left in place.
			try {
				mActivity
					.getFragmentManager()
					.beginTransaction()
					.remove(googleMapFragment)
					.commit();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
	}

	/*
	 * Builds or refreshes the existing map
	 */
	public void refreshMap( boolean animate ) {
		refreshMap( mMapPathPoints, -1, animate);
	}
	
	public void refreshMap( float distance ) {
		refreshMap( mMapPathPoints, distance, true );
	}
	
	public void refreshMap(ArrayList<LatLng> points, float distance, boolean animate ) {
		
	      if( mMap != null ) {
	    	  
	    	  if( mMarkerArray == null ) {
	    		  mMarkerArray = new ArrayList<Marker>();
	    	  }
	    	  
	    	  if( !mCameraUpdated ) {
	    		  autoPositionCamera(animate);
	    	  }
	    	  
	    	  // If the distance covered has passed more whole units
	    	  // than there are markers on the map ...
	    	  if( mMarkerArray.size() < Math.floor(distance) ) {
	    		  
	    		int loc1 = mMarkerArray.size();
	    		int loc2 = (int) Math.floor(distance);
	    		
	    		// Only a few markers are missing: add them one by one
	    		if((loc2 - loc1) < 3 ) {
	    			if( mMapPath != null && points != null ) {
	    				mMapPath.setPoints(points);
	    			}
	    			
	    			for( int j = loc1 + 1; j <= loc2; j++ ) {
			    		  // Retrieve a number to display and build the marker
			    		  float markerDist = j;
			    		  if (mDistanceUnits == Constants.DISTANCE_UNITS.MILES) {
								// Units are converted to metres. For marker 2 in miles, 2 /
								// 0.62137 * 1000 ≈ 3218.7 m.
								markerDist = markerDist / 0.62137F;
							}
						  markerDist = markerDist * 1000F;
						  
						  addMarkerToRoute( markerDist, j );
	    			}
	    		} else {
	    			// Many markers are missing: rebuild the markers/path
	    			rebuildMapElements();
	    		}
	    	  } else if (distance < 0) {
	    		  // No distance given: rebuild all markers
	    		  rebuildMapElements();
	    	  }
	    	  
	      }
	}
	
	/**
	 * Callers must ensure mMap and mMarkerArray are non-null. refreshMap guarantees both before
	 * calling.
	 */
	private void rebuildMapElements() {
		// mMap.clear() also removes the polyline, so the path must be re-added before
		// getPointsAtSpacing reads mMapPath.
		mMarkerArray.clear();
		  mMap.clear();
		  buildMapPath( mMapPathPoints );
		  
		  // Refresh markers
		  float distSpacer = 1F;
		  if (mDistanceUnits == Constants.DISTANCE_UNITS.MILES) {
			  distSpacer = distSpacer / 0.62137F;
		  }
		distSpacer = distSpacer * 1000F;
		ArrayList<LatLng> markerCoordinates = getPointsAtSpacing( mMapPath, distSpacer);
		if( markerCoordinates != null ) {
    		  for( int j = 0; j < markerCoordinates.size(); j++ ) {
    			  LatLng markerPos = markerCoordinates.get(j);
    			  // Markers are numbered from 1, because the first one lies one spacing along the
    			  // route.
    			  addNumberedMarker( markerPos, j+1 );
    		  }
		}
	}
	
	/*
	 * Adds a numbered km/mile marker at n m along the current route
	 */
	private void addMarkerToRoute( float distance, int countNumber ) {
		if( mMapPath == null ) {
			Log.e(TAG, "Error adding marker to route: map path is null");
		} else {
			LatLng markPos = getPointAtDistance(mMapPath, distance);
			if( markPos != null ) {
				
				// Build marker
				addNumberedMarker( markPos, countNumber );
			}
		}
	}
	
	private void addNumberedMarker( LatLng location, int countNumber ) {
		if( mMarkerArray == null ) {
			mMarkerArray = new ArrayList<Marker>();
		}
		
		// Create new icon with the distance text drawn on
		IconGenerator ig = new IconGenerator(mActivity);
		// The label is the integer count plus a unit suffix, e.g. 5 in miles gives "5mi".
		Bitmap circleIcon = ig.makeIcon(createDistanceString(countNumber));

		Marker locMarker = mMap.addMarker(new MarkerOptions()
				.position(location)
				.draggable(false)
				.icon(BitmapDescriptorFactory.fromBitmap(circleIcon)));
		
		mMarkerArray.add(locMarker);
	}
	
	/**
	 * Creates a string (to display in the distance marker) based on
	 * distance travelled and metric units
	 * @param number - the current distance travelled
	 * @return - a string (eg "5km")
	 */
	private String createDistanceString( int number ) {
		String ds = null;
		
		if (mDistanceUnits == Constants.DISTANCE_UNITS.MILES) {
			ds = number + "mi";
		} else {
			ds = number + "km";
		}
		
		return ds;
	}
	
	/*
	 * Interpolates a marker location at n meters along path 'path' and
	 * returns a LatLng object
	 */
	private LatLng getPointAtDistance(Polyline path, float distance) {
		
		LatLng calcPoint = null;
		
		// Returns null for a missing or empty path and for a negative distance. A distance of
		// exactly zero returns the first vertex.
		if( path == null || path.getPoints().size() == 0 ) {
			return null;
		} else if( distance == 0 ) {
			return path.getPoints().get(0);
		} else if( distance < 0 ) {
			return null;
		}
		
		List<LatLng> points = path.getPoints();
		float distanceTotal = 0;
		float previousDistanceTotal = 0;
		int i = 1;
		while( i < points.size() && distanceTotal < distance ) {
			previousDistanceTotal = distanceTotal;
			// The loop stops at the first vertex where the running total reaches the target, so
			// the last segment added is the one that crosses it.
			distanceTotal += AirdropMissionManager.distanceBetweenPoints(points.get(i), points.get(i-1));
			i++;
		}
		
		// Step back to the vertex at which the target distance was reached
		i--;
		
		// If the path hasn't progressed far enough yet, don't add the marker.
		if( distanceTotal < distance ) {
			return null;
		}
		
		// Interpolate between the two points
		LatLng pointA = points.get(i);
		// pointA is the far vertex of the crossing segment and pointB the near one, so the
		// interpolation runs backwards from pointA.
		LatLng pointB = points.get(i-1);
		// This is the fraction of the segment to step back from pointA. For a segment spanning 800
		// m to 1100 m and a target of 1000 m, it is (1100-1000)/(1100-800) = 1/3. The denominator
		// is never zero, because that segment moved the total from below the target to at least
		// the target.
		float relativeDistance = (distanceTotal - distance)/(distanceTotal - previousDistanceTotal);
		/*
		 
		 0% m => dirLng = 0; dirLat = 0;
		 i.e. point C = point A.
		 
		 50% m => point C lies midway between point A and point B.
		 
		 100% m => dirLng = bLng - aLng
		 i.e. point C = point B.
		
		*/
		double markLat = pointA.latitude + (pointB.latitude - pointA.latitude)*relativeDistance;
		double markLng = pointA.longitude + (pointB.longitude - pointA.longitude)*relativeDistance;
		calcPoint = new LatLng(markLat, markLng);
		
		return calcPoint;
	}
	
	/**
	 * Returns a list of LatLng coordinates that are <code>spacing</code> m apart along
	 * the current route.
	 * @param path the route to walk along
	 * @param spacing distance in metres between two consecutive points
	 * @return the points, an empty list if spacing is not positive, or null if the path is empty
	 */
	private ArrayList<LatLng> getPointsAtSpacing(Polyline path, float spacing) {
		
		ArrayList<LatLng> points = new ArrayList<>();
		
		if( path == null || path.getPoints().size() == 0 ) {
			return null;
		} else if( spacing <= 0) {
			return points;
		}
		
		List<LatLng> pathPoints = path.getPoints();
		float distanceTotal = 0;
		float previousDistanceTotal = 0;
		
		// Each segment is measured from the previous point
		int i = 1;
		
		// The first marker lies one spacing along the route
		int markerNumber = 1;
		float currentTarget = markerNumber * spacing;
		
		// Each segment may hold several markers, hence the inner loop. With a spacing of 1000 and
		// a single 2500 m segment, markers fall at fractions 0.4 and 0.8 of it.
		while( i < pathPoints.size() ) {
			previousDistanceTotal = distanceTotal;
			distanceTotal += AirdropMissionManager.distanceBetweenPoints(pathPoints.get(i), pathPoints.get(i-1));
			
			// See if the current distance has reached the next marker target
			while(distanceTotal >= currentTarget ) {
				
				LatLng pointA = pathPoints.get(i-1);
				LatLng pointB = pathPoints.get(i);
				
				// Interpolate between the two points
				float relativeDistance = (currentTarget - previousDistanceTotal)/(distanceTotal - previousDistanceTotal);
				double markLat = pointA.latitude + (pointB.latitude - pointA.latitude)*relativeDistance;
				double markLng = pointA.longitude + (pointB.longitude - pointA.longitude)*relativeDistance;
				
				points.add( new LatLng(markLat, markLng) );
				
				// Targets are recomputed as a multiple of spacing rather than summed, so float
				// error does not build up across markers.
				currentTarget = (++markerNumber) * spacing;
			}
			
			i++;
		}
		
		return points;
	}
	
	/*
	 * Calculates the center of the current map and zooms in/out accordingly.
	 * Animate is a boolean to specify whether the camera should move
	 * immediately to the specified position or gradually.
	 */
	public void autoPositionCamera( boolean animate ) {
    	if( mMap != null && mMapBounds != null ) {
    		LatLngBounds bounds;
    		try {
    			// This throws an exception if no points are added to marker bounds
    			bounds = mMapBounds.build();
    		} catch (IllegalStateException e) {
    			if( mMapPathPoints != null && mMapPathPoints.size() > 0 ) {
    				// If IllegalStateException is thrown, instead of using the center of the bounds
    				// just center on the last known point in mMapPathPoints
    				CameraPosition cameraPosition = new CameraPosition.Builder()
    					.target(mMapPathPoints.get(mMapPathPoints.size()-1)) // Last known point
    					.zoom(mDefaultCameraZoom) // Sets the zoom
    					.build(); // Creates a CameraPosition from the builder
    				if( animate ) {
    					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    				} else {
    					mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    				}
    			} else {
    				// User location/GPS coordinates have not yet been provided
    				mCameraUpdated = false;
    			}
    			return;
    		}
    			
    		// If distance between north-east and south-west points is small, assume
    		// only one point added to bounds
    		float[] results = new float[1];
    		Location.distanceBetween(
    			bounds.southwest.latitude, bounds.southwest.longitude,
    			bounds.northeast.latitude, bounds.northeast.longitude,
    			results);
    		
    		// This checks the diagonal of the bounds. Under 200 m, the camera centres at the
    		// default zoom rather than fitting the bounds, which would zoom in very far.
    		if( results[0] < 200) {
    			CameraPosition cameraPosition = new CameraPosition.Builder()
    				.target(bounds.getCenter()) // Sets the center of the map
    				.zoom(mDefaultCameraZoom)
    				.build(); // Creates a CameraPosition from the builder
    			moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), animate);
    		} else {
    			try {
    				// newLatLngBounds with padding only throws before the map view has been laid
    				// out. The fallback supplies an explicit 300x300 pixel size.
    				moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mCameraPadding), animate);
    			} catch( IllegalStateException ise ) {
    				// The map has not been laid out yet, so give the bounds an explicit size
    				moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300, 300, mCameraPadding), animate);
    			}
    		}
    		mCameraUpdated = true;
    	} else {
    		Log.e(TAG, "Error moving camera on map: \n\t map null? " + (mMap == null) + "\n\t map bounds builder null? " + (mMapBounds == null) );
    	}
    }

    private void moveCamera( CameraUpdate update, boolean animate ) {
    	if( animate ) {
    		mMap.animateCamera(update);
    	} else {
    		mMap.moveCamera(update);
    	}
    }

	/*
	 * Enable/disable all map gestures such as pitch, rotate, scroll, zoom, etc.
	 */
	public void setGesturesEnabled(boolean enabled) {
		// This requires initiateMap to have succeeded; otherwise mMap is null.
		mMap.getUiSettings().setAllGesturesEnabled(enabled);
	}
}
