/*
 * Builds the Addons tab of a building dialog: a name-sorted list of the structure's addons, a
 * description area and a button that buys the selected addon. Selecting a row shows its
 * description and enables the button only when the structure record says that addon is not bought
 * yet. Buying asks the main activity to place the addon, reloads the structure record from the
 * database, then disables the button.
 */
package com.dalralix.zombiesrun2.ui.libgdx;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.base.AddonRowAdapter;
import com.dalralix.zombiesrun2.data.models.serialised.Addon;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;
import com.dalralix.zombiesrun2.fml.FMLAnalyser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class BaseWidgetAddonPage extends BaseWidgetPage {
    private BuildingDialogFragment dialog;
    private ListView mListView;
    private AddonRowAdapter adapter;
    private TextView noAddonsText;
    /**
     * Position of the row last clicked or pre-selected; it stays 0 when the list is empty.
     */
    private int selected;
    private ImageView imageView;

    /**
     * Creates a new addons page for a building dialog.
     *
     * @param dialog  The dialog that contains this page.
     */
    public BaseWidgetAddonPage(BuildingDialogFragment dialog) {
        // The superclass stores the dialog and captures its structure and record before this page
        // builds its view.
        super(dialog);

        this.dialog = dialog;

        mView = dialog.getActivity().getLayoutInflater().inflate(R.layout.base_widget_addon_page, null);
        noAddonsText = (TextView) mView.findViewById(R.id.no_addons_text);
        imageView = (ImageView) mView.findViewById(R.id.image);

        Button btnAdd = (Button) mView.findViewById(R.id.addonButton);

        // The listener uses mListView and adapter, which are assigned further down; clicks only
        // arrive once the constructor has finished.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZombiesRunMainActivity) dialog.getActivity()).askToPlaceAnAddon(
                        (Addon) mListView.getItemAtPosition(selected), dialog.getStructureRecord());
                adapter.notifyDataSetChanged();
                mListView.refreshDrawableState();
                mListView.invalidate();
                // Re-reads the record so that later isAddonBought checks use the stored state
                // instead of the copy the dialog already held.
                refreshStructureRecord();
                ((Button) mView.findViewById(R.id.addonButton)).setEnabled(false);
            }
        });

        // Stays disabled until a row is selected, either by the user or by the default selection
        // below.
        btnAdd.setEnabled(false);

        mListView = (ListView) mView.findViewById(R.id.addons_list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Addon addon = (Addon) mListView.getItemAtPosition(position);
                ((TextView) mView.findViewById(R.id.addonDescription)).setText(addon.getDescription());
                if (!dialog.getStructureRecord().isAddonBought(addon.getCode())) {
                    ((Button) mView.findViewById(R.id.addonButton)).setEnabled(true);
                } else {
                    ((Button) mView.findViewById(R.id.addonButton)).setEnabled(false);
                }
                selected = position;
            }
        });

        adapter = new AddonRowAdapter(((ZombiesRunMainActivity) dialog.getActivity()), dialog.getStructureRecord().getLevel(), this);

        mListView.setAdapter(adapter);

        // The adapter must already be set here, because populateList adds its rows to it.
        populateList();

        // When there is at least one addon, the first row is checked and handled the same way as a
        // click, so the description and button state are filled in without user input.
        if (adapter.getCount() > 0) {
            selected = 0;
            mListView.setItemChecked(0, true);

            Addon addon = (Addon) mListView.getItemAtPosition(0);
            ((TextView) mView.findViewById(R.id.addonDescription)).setText(addon.getDescription());
            if (!dialog.getStructureRecord().isAddonBought(addon.getCode())) {
                ((Button) mView.findViewById(R.id.addonButton)).setEnabled(true);
            } else {
                ((Button) mView.findViewById(R.id.addonButton)).setEnabled(false);
            }

        }
    }

    private void populateList() {
        // Fetches the structure definition by code and takes its addons from the map values; the
        // sort below decides the final order.
        Structure structure = StructureProvider.INSTANCE.getStructureByCode(mDialog.getActivity(), mDialog.getStructure().getCode());

        Collection<Addon> allAddons = structure.getAddons().values();

        ArrayList<Addon> addons = new ArrayList<Addon>();

        int numAddons = 0;

        for (Addon addon : allAddons) {
            // Parses each addon's can-build expression; addons whose mission() is true are left
            // out, and the rest keep the analyser attached.
            FMLAnalyser blame = new FMLAnalyser(addon.getCanBuild());
            if (!blame.mission()) {
                addon.setBuildAnalyser(blame);
                addons.add(addon);
                numAddons++;
            }
        }

        // The empty-state text and image appear only when no addon passes the filter.
        if (numAddons > 0) {
            noAddonsText.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            noAddonsText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
        // String.compareTo is case-sensitive, so for example "Wall" sorts before "armoury".
        Collections.sort(addons, new Comparator<Addon>() {
            @Override
            public int compare(Addon lhs, Addon rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        adapter.addAll(addons);
    }

    @Override
    public String getName() {
        return "Addons";
    }

    public int getSelected() {
        return selected;
    }

    public StructureRecord getStructureRecord() {
        return dialog.getStructureRecord();
    }

    /**
     * Looks the record up again by its two location fields and replaces the dialog's copy; mRecord
     * in the base class keeps the old object.
     */
    public void refreshStructureRecord() {
        StructureRecord newStructure = StructureRecord.find(dialog.getStructureRecord().getLocation_b(), dialog.getStructureRecord().getLocation_d(), ((ZombiesRunMainActivity) dialog.getActivity()).getDatabaseHelper());
        dialog.setStructureRecord(newStructure);
    }
}
