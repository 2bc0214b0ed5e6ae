package com.dalralix.zombiesrun2.ui.views.generators;

import android.content.Context;
import android.view.View;

import com.dalralix.listview.RowViewGenerator;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.ui.views.MissionCellDownload;

/**
 * This class creates a new view used to display
 * a cell in the mission fragment download section,
 *
 * and configures the cell to show the given data.
 *
 */
public class MissionRowViewGenerator implements RowViewGenerator<MissionRowData>
{
    @SuppressWarnings("unused")
    public static final String         TAG         = "DownloadRowViewGenerator";
    public static final boolean        DLOG        = true;

    private Context mContext;


    public MissionRowViewGenerator(Context context)
    {
        mContext = context;
    }


    @Override
    public View createView()
    {
        return new MissionCellDownload(mContext);
    }


    @Override
    public void updateView(View view, MissionRowData data)
    {
        MissionCellDownload cell = (MissionCellDownload)view;
        cell.setData(data);
    }

}
