package com.dalralix.zombiesrun2.ui.libgdx;

import android.view.View;
import android.widget.Button;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

/**
 * Page with one button that asks the activity to demolish the structure at the record's location
 * and then closes the dialog.
 */
public class BaseWidgetDemolishPage extends BaseWidgetPage {

    /**
     * Creates a new demolish page for a building dialog.
     *
     * @param dialog the dialog that contains this page.
     */
    public BaseWidgetDemolishPage(final BuildingDialogFragment dialog) {
        super(dialog);

        mView = dialog.getActivity().getLayoutInflater().inflate(R.layout.base_widget_demolish_page, null);

        // Init demolish button
        Button btnDemolish = ((Button) mView.findViewById(R.id.demolishButton));

        btnDemolish.setOnClickListener(new View.OnClickListener() {
            // Uses mRecord as captured when the page was built. The dialog is dismissed right
            // after the request is made.
            @Override
            public void onClick(View v) {
                // Prompt the base layout to demolish the structure
                ((ZombiesRunMainActivity) dialog.getActivity()).doClickDemolishStructure(mRecord.getLocation_b(), mRecord.getLocation_d());
                // Close the dialog
                dialog.dismiss();
            }
        });
    }

    @Override
    public String getName() {
        return "Demolish";
    }
}
