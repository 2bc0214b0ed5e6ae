/*
 * Builds a list row holding a header image and a caption, both given at construction. Each getView
 * inflates a new row and sizes the image view to the full display width, scaling the height by the
 * same factor so that the image keeps its aspect ratio.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;

public class MissionCellHeaderImage extends MissionCell {

    //the header image and its caption
    private Bitmap mImage;
    private String mCaption;

    public MissionCellHeaderImage(Context context, MissionRowAdapter missionRowAdapter, Bitmap image, String caption) {
        super(context, missionRowAdapter);

        mImage = image;
        mCaption = caption;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //inflate the layout from xml
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View workingView = inflater.inflate(R.layout.zr3_mission_row_image, null);

        ImageView missionHeaderImageView = (ImageView) workingView.findViewById(R.id.mission_header_image);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        //scale the image to the screen width, keeping its aspect ratio
        float bmapWidth = mImage.getWidth();
        float bmapHeight = mImage.getHeight();
        // Example: on a 1080-pixel-wide display, a 540x300 bitmap gives wRatio 2.0, so the view is
        // laid out at 1080x600. The int casts drop any fractional pixels.
        float wRatio = width/bmapWidth;

        int newBmapWidth = (int)(bmapWidth*wRatio);
        int newBmapHeight = (int)(bmapHeight*wRatio);

        // These params replace any width and height the image view had in the XML layout.
        missionHeaderImageView.setLayoutParams(new RelativeLayout.LayoutParams(newBmapWidth, newBmapHeight));
        missionHeaderImageView.setImageBitmap(mImage);

        TextView annotation = (TextView) workingView.findViewById(R.id.mission_header_text);
        annotation.setText(mCaption);

        return workingView;
    }

}
