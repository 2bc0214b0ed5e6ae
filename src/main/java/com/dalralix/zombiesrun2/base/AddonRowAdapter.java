/*
 * Renders each addon of a structure as a list row and decides whether the row can be tapped.
 * getView takes a recycled or newly inflated row, then picks one of three looks: buildable,
 * blocked by the structure's level, or blocked by the addon's build analyser, whose explain() text
 * is then shown. Whether the addon is already bought is read from the page's structure record
 * afterwards, so a bought addon shows the bought label in its own colour. isEnabled repeats the
 * buildable test from getView, so the two must change together.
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
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.serialised.Addon;
import com.dalralix.zombiesrun2.fml.FMLAnalyser;
import com.dalralix.zombiesrun2.ui.libgdx.BaseWidgetAddonPage;
import com.dalralix.zombiesrun2.ui.views.ScrollingTextView;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;

import java.io.IOException;
import java.io.InputStream;

public class AddonRowAdapter extends ArrayAdapter<Addon> {

    private static final String TAG = "AddonRowAdapter";

    /**
     * Activity used to resolve colours and to open the thumbnail assets.
     */
    ZombiesRunMainActivity mZombiesRun;
    private BaseWidgetAddonPage addonPage;
    /**
     * Level of the structure these addons belong to; an addon whose level is higher than this is
     * shown locked and cannot be selected.
     */
    private int structureLevel;
    private int selectedTextColour;
    private int detailTextColour;
    private int detailTextErrorColour;
    private int disabledTextColour;
    private int normalTextColour;
    private int addedTextColour;

    public AddonRowAdapter(ZombiesRunMainActivity activity, int structureLevel, BaseWidgetAddonPage addonPage) {
        // Resource id 0 is passed because getView inflates its own layout instead of letting
        // ArrayAdapter do it.
        super(activity, 0);
        this.mZombiesRun = activity;
        this.addonPage = addonPage;
        this.structureLevel = structureLevel;
        // Colours are resolved once here so each getView call only applies stored ints.
        this.selectedTextColour = mZombiesRun.getResources().getColor(R.color.colour_text_selected);
        this.detailTextColour = mZombiesRun.getResources().getColor(R.color.text_color);
        this.detailTextErrorColour = mZombiesRun.getResources().getColor(R.color.colour_text_error);
        this.disabledTextColour = mZombiesRun.getResources().getColor(R.color.colour_text_disabled);
        this.normalTextColour = mZombiesRun.getResources().getColor(R.color.colour_text_normal);
        this.addedTextColour = mZombiesRun.getResources().getColor(R.color.holo_green_light);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);

        ScrollingTextView titleView = (ScrollingTextView) workingView.findViewById(R.id.title);
        TextView descriptionView = (TextView) workingView.findViewById(R.id.description);
        ImageView imageView = (ImageView) workingView.findViewById(R.id.image);
        TextView costView = (TextView) workingView.findViewById(R.id.cost);

        Addon addon = getItem(position);

        titleView.setText(addon.getName());
        titleView.startScrolling();
        FMLAnalyser buildAnalyser = addon.getBuildAnalyser();
        // Both the analyser and the level must pass for the normal look; an addon of level 3 under
        // a level 2 structure fails here even when its analyser passes.
        if (buildAnalyser.result() && addon.getLevel() <= structureLevel) {
            descriptionView.setText(addon.getEffects().getBonusesDescription());

            titleView.setTextColor(normalTextColour);
            descriptionView.setTextColor(detailTextColour);
            costView.setTextColor(detailTextColour);
            imageView.setAlpha(1.0f);
        } else {
            // The level check comes first, so a locked addon shows the upgrade message even when
            // its analyser would also fail.
            if (addon.getLevel() > structureLevel) {
                descriptionView.setText("Upgrade to level " + addon.getLevel() + " to unlock");
                costView.setTextColor(selectedTextColour);
            } else {
                descriptionView.setText(buildAnalyser.explain());
                costView.setTextColor(detailTextColour);
            }

            // Title, description and image colour and alpha are set again here because a recycled
            // row may still carry the enabled look.
            titleView.setTextColor(disabledTextColour);
            descriptionView.setTextColor(detailTextErrorColour);
            imageView.setAlpha(0.5f);
        }
        StructureRecord structureRecord = addonPage.getStructureRecord();
        // Runs after the colour choice, so for a bought addon this text and colour replace
        // whatever the branches above set on the cost view.
        if (structureRecord.isAddonBought(addon.getCode())) {
            costView.setText("Added");
            costView.setTextColor(addedTextColour);
        } else {
            // Otherwise shows the supply cost, then the material cost, each followed by a fixed
            // marker character.
            costView.setText(String.format("%s Ç  %s À ", addon.getSupplyCost(), addon.getMaterialCost()));
        }
        costView.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansBold());

        try {
            // The thumbnail file name joins the parent structure's code and the addon's code.
            String path = String.format("addons/thumb-80/%s-%s.png", addon.getStructure().getCode(), addon.getCode());
            InputStream stream = mZombiesRun.getAssets().open(path);
            try {
                imageView.setImageDrawable(Drawable.createFromStream(stream, null));
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return workingView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Same condition as the normal-look branch in getView; a row that is not enabled ignores
        // taps in the list.
        return getItem(position).getBuildAnalyser().result() && getItem(position).getLevel() <= structureLevel;
    }

    private View getWorkingView(View convertView) {
        // The workingView is basically just the convertView re-used if possible
        // or inflated new if not possible
        View workingView = null;

        // Inflated without a parent; the list view attaches the returned row itself.
        if(null == convertView) {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.addon_row, null);

        } else {
            workingView = convertView;
        }

        return workingView;
    }

}
