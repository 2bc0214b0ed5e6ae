/*
 * Supplies list rows for header items: createView inflates the row layout, and updateView finds
 * its image and caption views, sizes the image to the full screen width while keeping the bitmap's
 * aspect ratio, then sets the bitmap and caption text. The context given to the constructor is
 * used both to inflate and to read display metrics, so it must be an Activity for updateView's
 * cast to succeed.
 */
package com.dalralix.zombiesrun2.ui.views.generators;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralix.listview.RowViewGenerator;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.HeaderRowItem;

/**
 * This class creates a new view used to display
 * a header cell with an image and a caption,
 *
 * and configures the cell to show the given data.
 *
 */
public class HeaderRowViewGenerator implements RowViewGenerator<HeaderRowItem>
{
    @SuppressWarnings("unused")
    public static final String         TAG         = "HeaderRowAdapter";
    public static final boolean        DLOG        = true;

    private Context mContext;


    public HeaderRowViewGenerator(Context context)
    {
        mContext = context;
    }


    @Override
    public View createView()
    {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root returns the layout's own root view without applying that
        // root's XML layout params, since no parent is known yet.
        return inflater.inflate(R.layout.zr3_mission_row_image, null);
    }


    @Override
    public void updateView(View view, HeaderRowItem rowItemData)
    {
        ImageView imageView = (ImageView)view.findViewById(R.id.mission_header_image);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;

        float originalWidth = rowItemData.mHeaderImage.getWidth();
        float originalHeight = rowItemData.mHeaderImage.getHeight();

        // scale the image so that it fills the screen width
        float ratio = screenWidth / originalWidth;

        // Both sides are multiplied by the same ratio and truncated to int: a 540x200 bitmap on a
        // 1080-pixel-wide screen gives ratio 2.0 and a 1080x400 image area.
        int newBmapWidth = (int)(originalWidth * ratio);
        int newBmapHeight = (int)(originalHeight * ratio);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(newBmapWidth, newBmapHeight);
        imageView.setLayoutParams(relativeLayoutParams);
        imageView.setImageBitmap(rowItemData.mHeaderImage);

        TextView captionView = (TextView)view.findViewById(R.id.mission_header_text);
        captionView.setText(rowItemData.mHeaderCaption);
    }

}
