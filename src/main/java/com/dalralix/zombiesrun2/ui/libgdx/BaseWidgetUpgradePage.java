/*
 * Builds the upgrade tab of a building dialog. If the structure defines the level one above the
 * record's level, the tab shows that level's image and its build requirement as text. The button
 * then shows that level's cost, and the effects text shows the bonuses gained over the current
 * level. Otherwise the button is disabled and a maximum-level notice appears. A click asks the
 * main activity to upgrade the structure at the record's location, then dismisses the dialog.
 */
package com.dalralix.zombiesrun2.ui.libgdx;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.base.Effects;
import com.dalralix.zombiesrun2.data.models.serialised.StructureLevel;
import com.dalralix.zombiesrun2.fml.FMLExplainer;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;

import java.io.IOException;
import java.io.InputStream;

public class BaseWidgetUpgradePage extends BaseWidgetPage {

        public BaseWidgetUpgradePage(final BuildingDialogFragment dialog) {
		super(dialog);
		
		mView  = dialog.getActivity().getLayoutInflater().inflate(R.layout.base_widget_upgrade_page, null);

		TextView description = (TextView)mView.findViewById(R.id.description);
		TextView effects = (TextView)mView.findViewById(R.id.upgradeEffects);
		TextView maxLevelText = (TextView)mView.findViewById(R.id.max_level_text);
		Button btnUpgrade = (Button)mView.findViewById(R.id.upgradeButton);
		btnUpgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((ZombiesRunMainActivity)dialog.getActivity()).doClickUpdateStructure(mRecord.getLocation_b(), mRecord.getLocation_d());
				dialog.dismiss();
			}
		});

		ImageView imageView = (ImageView)mView.findViewById(R.id.image);
		
		// This is the target level, so a record at level 2 is offered level 3.
		int level = mRecord.getLevel() + 1;
		
		// Whether an upgrade exists depends only on the structure's level map containing the next
		// level.
		if ( mStructure.getStructureLevels().containsKey(level) ) {

			StructureLevel currentLevel = mStructure.getLevel(mRecord.getLevel());
			StructureLevel upgradeLevel = mStructure.getLevel(level);

			try {
				
				// For example, code TOWR at target level 3 loads the asset
				// "structures/TOWR-3.png".
				String imageFile = "structures/" + mStructure.getCode() + "-" + level + ".png";
				InputStream stream = dialog.getActivity().getAssets().open(imageFile);
				// The inner finally closes the stream even if decoding throws. An IOException from
				// open or close is only logged, and the image view keeps its layout content.
				try {
					Drawable image = Drawable.createFromStream(stream, null);
					imageView.setImageDrawable(image);
				} finally {
					stream.close();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}		
			
			description.setText(FMLExplainer.explain(upgradeLevel.getCanBuild()));

			Effects upgradeLevelEffects = upgradeLevel.getEffects();
			// The bonus shown is the difference between the two levels, while the cost on the
			// button is the target level's full effects.
			Effects upgradeEffects = upgradeLevelEffects.subtract(currentLevel.getEffects());
			
			String upgradeCost = upgradeLevelEffects.getCostsIcons();
			String upgradeEffect = upgradeEffects.getBonusesIcons();
			btnUpgrade.setText("Upgrade: " + upgradeCost);
                        btnUpgrade.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());
			effects.setText("Adds " + upgradeEffect);
			effects.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansBold());

			// Visibility is set in both branches, so the max-level text's default in the layout
			// does not matter.
			maxLevelText.setVisibility(View.GONE);

		} else {

			btnUpgrade.setEnabled(false);
			effects.setVisibility(View.GONE);
			description.setText("This building is already at its maximum level!");

			maxLevelText.setVisibility(View.VISIBLE);

		}
						
	}
	
	@Override
	public String getName() {
		return "Upgrade";
	}
}
