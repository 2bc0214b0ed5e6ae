/*
 * Shows one collected artefact: its artwork, a scrollable description, and a details line naming
 * the mission list, mission shortcode and mission name it belongs to. onCreate finds the artefact
 * by the code stored under ARTEFACT_IDENTIFIER. To do so it rebuilds the artefact codex category
 * and scans its entries. If the argument is missing or no entry matches, onCreate throws, so the
 * screen is never built without an artefact. The action bar is titled with the artefact's name.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.CodexCategory;
import com.dalralix.zombiesrun2.data.codex.ArtefactEntry;
import com.dalralix.zombiesrun2.data.codex.CodexEntry;
import com.dalralix.zombiesrun2.data.codex.CodexEntryCollection;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionListItem;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;

import java.util.ArrayList;

/**
 * A fragment to show the details of a specific artefact
 *
 */
public class CodexArtefactFragment extends ZombiesRunMenuFragment
{
    //
    // Constants
    //

    private static final String TAG = "CodexArtefactFragment";
    /**
     * The key CodexArtefactListFragment uses to pass the tapped artefact's code when opening this
     * screen.
     */
    public static final String ARTEFACT_IDENTIFIER = "codex_artefact_identifier";


    private static final boolean DLOG = false;


    //
    // Fields
    //

    ArtefactEntry mArtefact;


    //
    // Public methods
    //

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setupActionBar, which reads mArtefact for the title.
        mArtefact = getArtefactFromBundle(getArguments());

        if (mArtefact == null)
        {
            throw new RuntimeException("No artefact found to build codex artefact fragment");
        }

        setupActionBar();
    }



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.codex_artefact_detail, null);
		
		// Image
		ImageView artefactImage =  (ImageView)view.findViewById(R.id.codex_artefact_artwork);
		artefactImage.setImageBitmap(mArtefact.getArtwork());
		
		// Text
		TextView desctiption = (TextView)view.findViewById(R.id.codex_artefact_description);
		desctiption.setText(mArtefact.getDescription());
		// Lets the TextView scroll its own text when the description is longer than the view.
		desctiption.setMovementMethod(new ScrollingMovementMethod());
		
		// Details
        Mission mission = MissionProvider.INSTANCE.getMission(mArtefact.getMissionCode());
        MissionListItem missionListItem = MissionProvider.INSTANCE.getMissionListFromMission(mission);
        String listTitle = missionListItem.getTitle();
        String missionNumber = mission.getShortcode();
        String missionTitle = mission.getName();
		String details =(String)getText(R.string.codex_artefact_details);
		// The resource format receives its three values in this order: list title, mission
		// shortcode, mission name.
		details = String.format(details, listTitle, missionNumber, missionTitle);
		
		TextView detailView = (TextView)view.findViewById(R.id.codex_artefact_details); 
		
		detailView.setText(details);
		
		return view;
	}
	
    private void setupActionBar()
    {
        ActionBar actionBar = getActivity().getActionBar();

        actionBar.setTitle(mArtefact.getName());
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Scans the artefact category in order and returns the first entry whose code equals the
     * identifier, or null when there are no arguments, no identifier or no match.
     */
    private ArtefactEntry getArtefactFromBundle(Bundle arguments)
    {
        String identifier = null;

        if (arguments != null)
        {
            identifier = arguments.getString(ARTEFACT_IDENTIFIER);
        }
        else
        {
            Log.e(TAG, "\t No arguments found for mission category key!");
        }

        if (identifier != null)
        {
            CodexEntryCollection artefactCollection =
                    getZombiesRun().getCodexEntryCollection("StatisticsEventTypeCollectedArtefact");
            CodexCategory artefacts =
                    getZombiesRun().getCodexCategory(
                            getResources().getString(R.string.codex_artefacts),
                            getResources().getString(R.string.codex_artefacts_flavour),
                            artefactCollection, CodexFragment.EntryType.ARTEFACT);
            ArrayList<CodexEntry> dataset = artefacts.getCodexEntries();

            for (int i = 0; i < dataset.size(); i++)
            {
                CodexEntry entry = dataset.get(i);

                if (entry.getCode().equals(identifier))
                {
                    // The cast relies on entries of an ARTEFACT category being ArtefactEntry
                    // instances; any other type throws ClassCastException.
                    return (ArtefactEntry)entry;
                }
            }
        }

        Log.e(TAG, "\t No artefact found in player data that matches " + identifier);

        return null;
    }

}
