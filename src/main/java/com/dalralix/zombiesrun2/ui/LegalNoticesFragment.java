/*
 * Builds a screen whose only text view shows the open-source license text that Google Play
 * services returns for the host activity. While building the view, it also sets the activity's
 * action bar to standard navigation with this screen's title.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalralix.zombiesrun.R;

public class LegalNoticesFragment extends Fragment {

    private static String TAG = "LegalNoticesFragment";
    private static boolean debugLog = false;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (debugLog) Log.i(TAG, "onCreateView()");

        // The layout is inflated with no parent, so attributes on its root that depend on the
        // container are not applied.
        View rootView = inflater.inflate(R.layout.fragment_legal_notices, null);

        TextView theTxtView = (TextView) rootView.findViewById(R.id.legalNoticesTextView);

        refreshActionBar();

        theTxtView.setText( GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getActivity()) );

        return rootView;

    }

    private void refreshActionBar() {
        if (debugLog) Log.i(TAG, "refreshActionBar()");
        String title = getString(R.string.menu_legal_notices);

        // getActionBar() returns null when the activity has no action bar, and the title is then
        // left alone.
        ActionBar bar = getActivity().getActionBar();
        // Unlike the other log calls, this one is not gated by debugLog, so it logs every time the
        // view is created.
        Log.i(TAG, "actionBar null? " + (bar == null));
        if( bar != null ) {
            // Standard mode turns off any list or tab navigation on the bar, so the plain title is
            // what gets shown.
            bar.setNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD );
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle(title);
        }
    }

}
