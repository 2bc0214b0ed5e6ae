/*
 * Turns the action bar into two tabs: one for active downloads and one for downloaded assets. Each
 * tab has a TabListener that shows the matching list fragment. The tab chosen at start comes from
 * the DM_TAB_KEY argument, and ACTIVE is used when no arguments are given.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;

public class DownloadManagerFragment extends ZombiesRunMenuFragment {

    private final static String TAG = "DownloadManagerFragment";
    private final static boolean debugLog = false; 

    public final static String DM_TAB_KEY = "dm_tab";

    public enum TAB {
        ACTIVE, DOWNLOADED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        int tabKey = TAB.ACTIVE.ordinal();
        if (args != null) {
            // If the bundle lacks the key, getInt returns 0, which is also ACTIVE's ordinal.
            tabKey = args.getInt(DM_TAB_KEY);
        }

        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            // Tabs left on the shared action bar by an earlier screen are removed first, so
            // returning to this screen does not stack duplicate tabs.
            actionBar.removeAllTabs();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Download Manager");
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            ActionBar.Tab tab = actionBar.newTab()
                    .setText("Active")
                    .setTabListener(
                            new TabListener<DownloadListFragment>(
                                    getActivity(), "active",
                                    DownloadListFragment.class));
            actionBar.addTab(tab);

            tab = actionBar.newTab()
                    .setText("Downloaded")
                    .setTabListener(
                            new TabListener<DownloadedAssetListFragment>(
                                    getActivity(), "completed",
                                    DownloadedAssetListFragment.class));
            actionBar.addTab(tab);

            // The tab index equals the TAB ordinal only because the tabs are added in enum order:
            // ACTIVE is 0 and DOWNLOADED is 1.
            actionBar.setSelectedNavigationItem(tabKey);
        }
    }

}
