/*
 * Builds a list row for radio missions. The title is the upper-cased mission name with its first
 * two words removed, and MissionCell's adjustRowViewByMissionState sets up the row for the mission
 * state. For a mission in progress, a second progress bar shows how far the last played scene is
 * through the mission's scenes. If the mission has an asset pack but no scenes yet, the mission
 * script is loaded through MissionProvider first.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;

import java.util.Locale;

public class MissionCellRadio extends MissionCell {

    private static final boolean DLOG = true;
    private static final String TAG = "MissionCellRadio";

    Context mContext;
    MissionRowAdapter mMissionRowAdapter;

    public MissionCellRadio(Context context, MissionRowAdapter missionRowAdapter) {
        super(context, missionRowAdapter);
        mContext = context;
        mMissionRowAdapter = missionRowAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //inflate the layout from xml
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View workingView = inflater.inflate(R.layout.zr3_mission_row_radio, null);

        //get the view holder
        ViewHolder viewHolder = getViewHolder(workingView);
        MissionRowData missionRowData = mMissionRowAdapter.getItem(position);
        Mission mission = missionRowData.getMission();

        String missionName = mission.getName();
        // The limit of 3 splits at the first two spaces only. Example: "Radio Mission 5 Signal"
        // gives the title "5 SIGNAL". The name needs at least two spaces for index 2 to exist.
        String statusAndTitle[] = missionName.toUpperCase(Locale.getDefault()).split(" ", 3);
        viewHolder.titleView.setText(statusAndTitle[2]);

        // The shared setup runs before the scene progress code, so the scene bar settings below
        // are applied last.
        super.adjustRowViewByMissionState(missionRowData, viewHolder, position);

        //if in progress, show how far through the mission's scenes the player is
        if (missionRowData.getMissionState() == MissionRowData.MissionState.IN_PROGRESS) {

            Mission radioMission = missionRowData.getMission();
            Log.i(TAG, "mission in progress, attempting to build brogress bar");
            // Scenes are only looked at for missions with an asset pack. Without one, the scene
            // bar is left as it is.
            if (radioMission.hasAssetPack()) {
                if (!radioMission.hasScenes()) {
                    MissionProvider.INSTANCE.loadMissionScript(mMissionRowAdapter.getActivity(), radioMission.getCode());
                }
                // hasScenes is checked again because loading the script may still leave the
                // mission without scenes.
                if (radioMission.hasScenes()) {
                    // The count is held as a float so the division below is done in floating point
                    // and does not truncate to zero.
                    float totalCount = missionRowData.getMission().getSceneCount();

                    String sceneCode = mMissionRowAdapter.getLastPlayedSceneCode(radioMission.getCode());
                    Scene scene = missionRowData.getMission().getScene(sceneCode);
                    if (scene != null) {
                        int sceneSeq = scene.getSeq();
                        viewHolder.missionProgressBarView.setVisibility(View.VISIBLE);
                        // Example: scene seq 3 of 12 scenes gives 3 / 12 * 100 = 25. The int cast
                        // truncates, so seq 1 of 3 gives 33.
                        viewHolder.missionProgressBarView.setProgress((int) (sceneSeq / totalCount * 100));
                        Log.d(TAG, "scene seq = " + sceneSeq);
                        Log.d(TAG, "total scenes = " + totalCount);
                        Log.d(TAG, "Setting progress bar to " + (int) (sceneSeq / totalCount * 100.f));
                    } else {
                        Log.i(TAG, "get scene returned null for " + sceneCode);
                        // If the last played scene code does not resolve to a scene, the bar is
                        // still shown, but at 0.
                        viewHolder.missionProgressBarView.setVisibility(View.VISIBLE);
                        viewHolder.missionProgressBarView.setProgress(0);
                    }
                } else {
                    Log.d(TAG, "No Radio: Still no scenes after possibly loading mission script for radioMissionCode: " + radioMission.getCode());
                }
            } else {
                Log.d(TAG, "No Radio: No AssetPack for radioMissionCode: " + radioMission.getCode());
            }
        }
        return workingView;
    }

    /**
     * This reuses a holder from the view's tag or builds one. It fills in the title, the scene
     * progress bar, the action button and the download bar; the holder's status and description
     * fields are left unset.
     */
    private ViewHolder getViewHolder(View workingView) {
        ViewHolder viewHolder = null;

        //find reuse viewHolder if it's there
        Object tag = workingView.getTag();
        if ((tag != null) && (tag instanceof ViewHolder)) {
            viewHolder = (ViewHolder) tag;
        } else {
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) workingView.findViewById(R.id.mission_row_title);
            viewHolder.missionProgressBarView = (ProgressBar) workingView.findViewById(R.id.mission_row_progress_bar);
            viewHolder.buttonView = (ImageView) workingView.findViewById(R.id.mission_row_action_button);
            viewHolder.progressBarView = (ProgressBar) workingView.findViewById(R.id.mission_row_download_progress);
            workingView.setTag(viewHolder);
        }

        return viewHolder;
    }
}
