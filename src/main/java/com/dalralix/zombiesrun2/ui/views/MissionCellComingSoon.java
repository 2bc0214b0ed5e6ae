/*
 * Builds a placeholder list row that shows one line of message text. Callers store the message
 * with setMessage, and each getView call inflates a new row and copies the stored message into it.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;

public class MissionCellComingSoon extends MissionCell {

    private String mMessage;

    public MissionCellComingSoon(Context context, MissionRowAdapter missionRowAdapter) {
        super(context, missionRowAdapter);
    }

    /**
     * A null argument is ignored, so whatever message was stored before stays in place.
     */
    public void setMessage(String message) {
        if (message != null) {
            mMessage = message;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //inflate the layout from xml
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View workingView = inflater.inflate(R.layout.zr3_mission_row_coming_soon, null);

        //set the message text on the row view
        TextView comingSoonTextView = (TextView)workingView.findViewById(R.id.coming_soon_text);
        comingSoonTextView.setText(mMessage);

        return workingView;
    }
}
