package com.dalralix.zombiesrun2.data.providers;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dalralix.zombiesrun2.ui.AirdropFragment;
import com.google.android.gms.maps.LocationSource;

/**
 * The airdrop map's location source. While the map has it active it takes GPS fixes from the
 * LocationManager and hands each one to the map's listener and to the airdrop screen. The last
 * known fix, if any, is handed on at once.
 */
public class CurrentLocationProvider implements LocationSource, LocationListener {

    private final LocationManager mLocationManager;
    private final AirdropFragment mAirdropFragment;
    private OnLocationChangedListener mListener;

    public CurrentLocationProvider(Activity activity, AirdropFragment airdropFragment) {
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mAirdropFragment = airdropFragment;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        Location lastKnown = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnown != null) {
            onLocationChanged(lastKnown);
        }
    }

    @Override
    public void deactivate() {
        mLocationManager.removeUpdates(this);
        mListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mListener != null) {
            mListener.onLocationChanged(location);
            mAirdropFragment.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
