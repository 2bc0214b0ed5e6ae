/*
 * Lists the structures the player may build in a ListView sorted by name; tapping a row passes
 * that structure's code to the activity. populateList skips fixed structures and parses each
 * remaining structure's first-level build condition with FMLAnalyser. Any structure whose
 * condition reports a mission is dropped, and each structure kept stores its analyser. The back
 * handler returns the activity to the base manager screen.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.base.BuildingRowAdapter;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;
import com.dalralix.zombiesrun2.fml.FMLAnalyser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * Fragment listing the structures the player can build, sorted by name.
 * 
 */
public class BuildingListFragment extends Fragment {
    
    //
    // Fields
    //
    private static final String TAG = "BuildingListFragment";
    private static final boolean debugLog = false;

    private BuildingRowAdapter adapter;
    private ListView buildingList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_buildings, null);
        buildingList = (ListView) view.findViewById(R.id.buildings_list);

        buildingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's items come from the adapter, so each position yields a Structure.
                Structure structure = (Structure)buildingList.getItemAtPosition(position);
                ((ZombiesRunMainActivity)getActivity()).doClickBuildingListItem(structure.getCode());
            }
        });
        // The adapter must exist before populateList, which adds the rows to it.
        adapter = new BuildingRowAdapter((ZombiesRunMainActivity)getActivity());
        buildingList.setAdapter(adapter);
        populateList(); 
        
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup navigation and tabs
        ActionBar actionBar = getActivity().getActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.building_list_title);
        actionBar.setHomeButtonEnabled(true);
    }
    
    private void populateList() {
        
        // The table's values have no defined order, which is why the list is sorted afterwards.
        Hashtable<String, Structure> structureTable = StructureProvider.INSTANCE.getStructures(getActivity());
        Collection<Structure> allStructures = structureTable.values();
        
        ArrayList<Structure> structures = new ArrayList<Structure>();
        
        for (Structure structure : allStructures) {
            if (!structure.isFixed()) {
                // make sure nothing deploys a mission
                FMLAnalyser blame = new FMLAnalyser(structure.getFirstLevel().getCanBuild());
                if (!blame.mission()) {
                    // The analyser is stored on the structure only when the structure is kept.
                    structure.setBuildAnalyser(blame);
                         structures.add(structure);
                }
            }  
        }
        
        // Sort alphabetically by name
        Collections.sort(structures, new Comparator<Structure>() {

            @Override
            public int compare(Structure lhs, Structure rhs) {
               // String.compareTo compares character codes, so the sort is case-sensitive, e.g.
               // "Zebra" (Z is 90) sorts before "apple" (a is 97).
               return lhs.getName().compareTo(rhs.getName());
            }
        });
        
        // Each onCreateView builds a new adapter before this call, so rows are not added twice to
        // the same adapter.
        adapter.addAll(structures);
    }

    
    /** Called when back (up) button is pressed; returns to the base manager screen.
     */

    public void onBackButtonPressed()
    {
        ZombiesRunMainActivity activity = (ZombiesRunMainActivity)getActivity();
        activity.setCurrentScreen(ZombiesRunMainActivity.screenID.BASE_MANAGER);
    }   
}
