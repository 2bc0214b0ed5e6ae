/*
 * Renders each structure as a list row showing its first level's bonuses and costs, and greys out
 * structures that cannot be built yet. getView reuses or inflates a row, then picks the normal or
 * the disabled look from the structure's build analyser, showing its explain() text when building
 * is blocked. isEnabled repeats that analyser test, so taps on a blocked row are ignored and the
 * two checks must change together.
 */
package com.dalralix.zombiesrun2.base;

import android.app.Service;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.models.serialised.StructureLevel;
import com.dalralix.zombiesrun2.fml.FMLAnalyser;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;

import java.io.IOException;
import java.io.InputStream;

public class BuildingRowAdapter extends ArrayAdapter<Structure> {

    private static final String TAG = "BuildingRowAdapter";

    ZombiesRunMainActivity mZombiesRun;
    private int detailTextColour;
    private int detailTextErrorColour;
    private int disabledTextColour;
    private int normalTextColour;

    public BuildingRowAdapter(ZombiesRunMainActivity activity) {
        // Resource id 0 because getView inflates the row layout itself.
        super(activity, 0);
        this.mZombiesRun = activity;
        // Colours are resolved once so getView only applies stored ints.
        this.detailTextColour = mZombiesRun.getResources().getColor(R.color.colour_text_detail);
        this.detailTextErrorColour = mZombiesRun.getResources().getColor(R.color.colour_text_error);
        this.disabledTextColour = mZombiesRun.getResources().getColor(R.color.colour_text_disabled);
        this.normalTextColour = mZombiesRun.getResources().getColor(R.color.colour_text_normal);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);

        TextView titleView = (TextView) workingView.findViewById(R.id.title);
        TextView descriptionView = (TextView) workingView.findViewById(R.id.description);
        TextView costView = (TextView) workingView.findViewById(R.id.cost);
        ImageView imageView = (ImageView) workingView.findViewById(R.id.image);

        Structure structure = getItem(position);
        // Only the first level is shown: its effects describe the bonuses and its costs fill the
        // cost text.
        StructureLevel structureLevel = structure.getFirstLevel();

        titleView.setText(structure.getName());
        FMLAnalyser buildAnalyser = structure.getBuildAnalyser();
        // Colours and alpha are set in both branches because a recycled row may still carry the
        // other look.
        if (buildAnalyser.result()) {
            descriptionView.setText(structureLevel.getEffects().getBonusesDescription());

            titleView.setTextColor(normalTextColour);
            descriptionView.setTextColor(detailTextColour);
            costView.setTextColor(detailTextColour);
            imageView.setAlpha(1.0f);
        } else {
            descriptionView.setText(buildAnalyser.explain());

            titleView.setTextColor(disabledTextColour);
            descriptionView.setTextColor(detailTextErrorColour);
            costView.setTextColor(disabledTextColour);
            imageView.setAlpha(0.5f);
        }
        // Set after the branches, so the cost shows whether or not the structure can be built;
        // only its colour differs.
        costView.setText(String.format("%s Ç %s À", structureLevel.getSupplyCost(), structureLevel.getMaterialCost()));
        costView.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansBold());

        try {
            // The thumbnail is always the level 1 image, matching the first level shown in the
            // text.
            String path = String.format("structures/thumb-80/%s-1.png", structure.getCode());
            // try-with-resources closes the asset stream even if decoding throws.
            try (InputStream stream = mZombiesRun.getAssets().open(path)) {
                imageView.setImageDrawable(Drawable.createFromStream(stream, null));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return workingView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Same test as the branch in getView.
        return getItem(position).getBuildAnalyser().result();
    }

    private View getWorkingView(View convertView) {
        // The workingView is basically just the convertView re-used if possible
        // or inflated new if not possible
        View workingView = null;

        // Inflated without a parent; the list attaches the returned row itself.
        if(null == convertView) {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.structure_row, null);

        } else {
            workingView = convertView;
        }

        return workingView;
    }

}
