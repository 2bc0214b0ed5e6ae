/*
 * Builds the Info tab of a building dialog, showing the structure's description and an image
 * loaded from the app assets.
 */
package com.dalralix.zombiesrun2.ui.libgdx;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;

import java.io.IOException;
import java.io.InputStream;

public class BaseWidgetInfoPage extends BaseWidgetPage {

    /**
     * Creates a new info page for a building dialog.
     *
     * @param dialog the dialog that contains this page.
     */
    public BaseWidgetInfoPage(final BuildingDialogFragment dialog) {
        super(dialog);

        mView = dialog.getActivity().getLayoutInflater().inflate(R.layout.base_widget_info_page, null);

        ((TextView) mView.findViewById(R.id.description)).setText(dialog.getStructure().getDescription());

        ImageView imageView = (ImageView) mView.findViewById(R.id.image);
        try {
            // The asset name combines the structure code and the record level; for example, code
            // "farm" at level 2 gives structures/farm-2.png.
            String path = "structures/" + dialog.getStructure().getCode() + "-" + dialog.getStructureRecord().getLevel() + ".png";
            InputStream is = dialog.getActivity().getAssets().open(path);
            // The inner try/finally closes the stream even when decoding throws.
            try {
                Drawable d = Drawable.createFromStream(is, null);
                imageView.setImageDrawable(d);
            }
            finally {
                is.close();
            }
        }
        catch(IOException ex){
            // A missing or unreadable asset only prints the trace; the page is still built and the
            // image view is left unchanged.
            ex.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "Info";
    }
}
