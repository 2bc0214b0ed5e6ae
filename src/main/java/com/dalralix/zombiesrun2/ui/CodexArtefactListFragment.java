/*
 * Shows collected artefacts in a grid; tapping one opens the detail screen with its code under
 * CodexArtefactFragment.ARTEFACT_IDENTIFIER. If the ZombieLink service is still fetching when the
 * view is built, a sync note is shown and the fragment listens for an activity report. When a
 * report arrives, the note is hidden and the artefact category is rebuilt and passed to the
 * adapter. mNoteView doubles as state: non-null means a report is still awaited, which onStart
 * checks to listen again after onStop removed the listener.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.ArtefactListAdapter;
import com.dalralix.zombiesrun2.data.CodexCategory;
import com.dalralix.zombiesrun2.data.codex.CodexEntry;
import com.dalralix.zombiesrun2.data.codex.CodexEntryCollection;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.data.statistics.ActivityReportListener;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService;

public class CodexArtefactListFragment extends ZombiesRunMenuFragment implements AdapterView.OnItemClickListener, ActivityReportListener
{
    //
    // Constants
    //
    private static final String TAG = "CodexArtefactListFragment";
    private static final boolean DLOG = false;
    
    //
    // Fields
    //
    ArtefactListAdapter mAdapter;
    
    /**
     * Non-null only while the sync note is visible and a report is awaited;
     * onActivityReportChanged sets it back to null.
     */
    private TextView mNoteView;
    private ZombieLinkService mZLService;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar();
        
        View view = inflater.inflate(R.layout.codex_artefact, null);
        
        CodexEntryCollection artefactCollection = getZombiesRun().getCodexEntryCollection("StatisticsEventTypeCollectedArtefact");
        CodexCategory artefacts = getZombiesRun().getCodexCategory(getResources().getString(R.string.codex_artefacts), getResources().getString(R.string.codex_artefacts_flavour), artefactCollection, CodexFragment.EntryType.ARTEFACT);
        
        mZLService = getZombiesRun().getZombieLinkService();
        
        // Only the FETCHING state adds the listener and the note; otherwise the grid keeps the
        // category built above and nothing is awaited.
        if (mZLService.getState() == ZombieLinkService.ZombieLinkState.FETCHING)
        {
            getZombiesRun().addActivityReportListener(this);
            mNoteView = (TextView) view.findViewById(R.id.codex_sync_notification);
            mNoteView.setVisibility(View.VISIBLE);
        }

        GridView gridView = (GridView)view.findViewById(R.id.codex_artefact_list);
        // The adapter is built at once from the data available now, and replaced later through
        // setData if a report arrives.
        mAdapter = new ArtefactListAdapter(getActivity(), artefacts);

        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);   
	
        return view;
    }
    
    //
    // Helper methods
    //
    
    private void setupActionBar()
    {
        ActionBar actionBar = getActivity().getActionBar();

        actionBar.setTitle(getResources().getText(R.string.title_artefacts));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        CodexEntry entry = mAdapter.getItem(position);
        Bundle args = new Bundle();

        args.putString(CodexArtefactFragment.ARTEFACT_IDENTIFIER, entry.getCode());
        // The code travels in the bundle, so the detail screen rebuilds the same category to find
        // the matching entry.
        getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.CODEX_AREFACT_DETAIL, args);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        sendAppTrackerUpdate(TAG);	

        // A sync note still showing means no report has been handled yet.
        if (mNoteView != null)
        {
            // The activity is given both this listener and the ZombieLink service to resume
            // waiting for the report.
            getZombiesRun().resumeActivityReportListener(this, mZLService);
        }
    }
    
    @Override
    public void onStop() 
    {
        // No report is handled while the screen is stopped; onStart listens again or reloads
        // the grid.
        getZombiesRun().removeActivityReportListener(this);
        // The listener is removed on every stop, whether or not a report is still awaited.
        super.onStop();
    }
    
    //
    // ActivityReportListener interface
    //
    
    /**
     * An update to the player's activity report has completed, so we can display the categories now
     */
    @Override
    public void onActivityReportChanged(ActivityReport activityReport)
    {
        // Removed first so one report is handled once, even if more arrive.
        getZombiesRun().removeActivityReportListener(this);
        
        // A report that arrives after the note was already cleared changes nothing.
        if (mNoteView != null)
        {
            mNoteView.setVisibility(View.GONE);
            mNoteView = null;
            
            // Load the remainder of the data
            CodexEntryCollection artefactCollection = getZombiesRun().getCodexEntryCollection("StatisticsEventTypeCollectedArtefact");
            CodexCategory artefacts = getZombiesRun().getCodexCategory(getResources().getString(R.string.codex_artefacts), getResources().getString(R.string.codex_artefacts_flavour), artefactCollection, CodexFragment.EntryType.ARTEFACT);
            
            if (mAdapter != null)
            {
                mAdapter.setData(artefacts);
            }
        }
    }
}
