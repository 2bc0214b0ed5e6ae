// Stand-in for Google Play services maps' MapFragment: a framework Fragment whose view holds the map renderer.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(getActivity());
        }
        View mapView = map.getView();
        if (mapView.getParent() != null) {
            ((ViewGroup) mapView.getParent()).removeView(mapView);
        }
        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(mapView);
        return frame;
    }

    /** Null until the fragment's view has been created. */
    public final GoogleMap getMap() {
        return map;
    }
}
