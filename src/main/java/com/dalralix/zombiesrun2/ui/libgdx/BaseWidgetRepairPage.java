/*
 * Builds the repair tab of a building dialog. It inflates the layout, shows the record's damage as
 * a whole percentage, and sets the repair button's label, font and enabled state from that
 * percentage. A click asks the main activity to repair the structure, then dismisses the dialog.
 */
package com.dalralix.zombiesrun2.ui.libgdx;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.base.Effects;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;

public class BaseWidgetRepairPage extends BaseWidgetPage{
    public BaseWidgetRepairPage(final BuildingDialogFragment dialog) {
        super(dialog);
        mView  = dialog.getActivity().getLayoutInflater().inflate(R.layout.base_widget_repair_page, null);

        TextView damageText = (TextView) mView.findViewById(R.id.damage_text);
        Button btnRepair = (Button) mView.findViewById(R.id.repairButton);
        btnRepair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ZombiesRunMainActivity) dialog.getActivity()).doClickRepairStructure();
                dialog.dismiss();
            }
        });
        // Damage is a fraction, and the cast truncates it: 0.257 gives 25.7, which becomes 25.
        int percentage = (int)(mRecord.getDamage()*100);
        damageText.setText(percentage+"% DAMAGED");
        // The cost text comes from an Effects object whose only nonzero field is supplies at -5.
        Effects effect = new Effects();
        effect.defence = 0;
        effect.materials = 0;
        effect.morale = 0;
        effect.popcap=0;
        effect.population=0;
        effect.supplies=-5;
        String cost = effect.getCostsSupplies();
        // Damage of 0.009 gives 0 and disables the button, damage of 0.105 gives 10 and offers a
        // full repair, and damage of 0.11 gives 11 and offers a 10% reduction.
        if ( percentage <1){
            btnRepair.setText("There is no damage to be repaired.");
            btnRepair.setEnabled(false);
        }
        else if(percentage <11){
            btnRepair.setText("Fully repair your base, cost "+cost);
            btnRepair.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());
            btnRepair.setEnabled(true);
        }else{
            btnRepair.setText("Repair: decrease damage by 10%"+", cost "+cost);
            btnRepair.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());
            btnRepair.setEnabled(true);
        }

    }

    @Override
    public String getName() {
        return "Repair";
    }
}
